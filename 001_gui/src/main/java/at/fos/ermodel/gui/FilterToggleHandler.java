/*
 * Action handler that switches the main window's element list between all canvas elements and the
 * canvas entities sorted by name, following the data-generation check box.
 */
package at.fos.ermodel.gui;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;

final class FilterToggleHandler implements EventHandler
{
	private MainWindow mainWin;

	@Override
	public void handle(Event event)
	{
		final ActionEvent actionEvent = (ActionEvent) event;

		if (mainWin.dataGenCheck.isSelected())
		{
			// Sorted mode requires selection mode; otherwise the box is unchecked again and the
			// list is left as it was.
			if (!mainWin.selectionModeButton.isSelected())
			{
				mainWin.dataGenCheck.setSelected(false);
				return;
			}

			mainWin.currentModel.canvas.sortEntitiesByName();
			mainWin.elementList.getItems().clear();
			mainWin.elementList.getItems().addAll(mainWin.currentModel.canvas.getSortedEntities());
		} else
		{
			mainWin.elementList.getItems().clear();
			mainWin.elementList.getItems().addAll(mainWin.currentModel.canvas.getElements());
		}
	}

	FilterToggleHandler(MainWindow mainWindow)
	{
		mainWin = mainWindow;
	}
}
