/*
 * Change listener on the main window's tab selection. It makes the newly selected diagram the
 * current model and refreshes the element list, the optional tree view and the canvas for it.
 */
package at.fos.ermodel.gui;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Tab;

final class TabSelectionListener implements ChangeListener
{
	private MainWindow mainWin;

	@Override
	@SuppressWarnings("unchecked")
	public void changed(ObservableValue observable, Object oldv, Object newv)
	{
		final Tab oldSelectedTab = (Tab) oldv;
		final Tab newSelectedTab = (Tab) newv;

		// Reads the selection model rather than the listener arguments. Every tab in modelTabs
		// must be a DiagramTab, or this cast fails.
		mainWin.currentModel = (DiagramTab) mainWin.modelTabs.getSelectionModel().getSelectedItem();

		// When no tab is selected, or the selected tab has no canvas, the model panel and the list
		// are emptied and nothing is drawn.
		if (mainWin.currentModel == null || mainWin.currentModel.canvas == null)
		{
			mainWin.modelPanel.getChildren().clear();
			mainWin.elementList.getItems().clear();
			return;
		}

		mainWin.elementList.getItems().clear();
		if (mainWin.dataGenCheck.isSelected())
		{
			mainWin.elementList.getItems().addAll(mainWin.currentModel.canvas.getSortedEntities());
		} else
		{
			mainWin.elementList.getItems().addAll(mainWin.currentModel.canvas.getElements());
		}

		if (mainWin.relationalModelCheck.isSelected())
		{
			mainWin.currentModel.canvas.showTreeView();
		}

		mainWin.currentModel.canvas.updateSelectionFlags();
		mainWin.currentModel.canvas.redraw(true);
	}

	TabSelectionListener(MainWindow mainWindow)
	{
		mainWin = mainWindow;
	}
}
