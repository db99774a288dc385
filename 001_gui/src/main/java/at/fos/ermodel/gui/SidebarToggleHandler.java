/*
 * Action handler for the info toggle that expands or collapses the right-hand sidebar. It swaps
 * the toggle's icon and tooltip and shows or hides the data-generation check box.
 */
package at.fos.ermodel.gui;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;

final class SidebarToggleHandler implements EventHandler
{
	private MainWindow mainWin;

	@Override
	public void handle(Event event)
	{
		final ActionEvent actionEvent = (ActionEvent) event;

		if (mainWin.infoToggle.isSelected())
		{
			ImageView infoImg = new ImageView(AppResources.treeCloseIcon);
			infoImg.setFitHeight(10);
			infoImg.setFitWidth(8);
			mainWin.infoToggle.setGraphic(infoImg);

			// Expanded: the pane is 200 wide, and the check box is pinned at 150 by setting its
			// minimum, maximum and preferred widths together.
			mainWin.rightPane.setPrefWidth(200);

			mainWin.dataGenCheck.setVisible(true);

			mainWin.toolbar.setPrefWidth(50);
			mainWin.dataGenCheck.setMinWidth(150);
			mainWin.dataGenCheck.setMaxWidth(150);
			mainWin.dataGenCheck.setPrefWidth(150);

			mainWin.infoToggle.setTooltip(new Tooltip("Click to close"));
		} else
		{
			ImageView infoImg = new ImageView(AppResources.treeOpenIcon);
			infoImg.setFitHeight(10);
			infoImg.setFitWidth(8);
			mainWin.infoToggle.setGraphic(infoImg);

			// Collapsed: the pane shrinks to 8, and the hidden check box drops to a preferred
			// width of zero.
			mainWin.rightPane.setPrefWidth(8);

			mainWin.dataGenCheck.setVisible(false);
			mainWin.dataGenCheck.setPrefWidth(0);

			mainWin.infoToggle.setTooltip(new Tooltip("Click to expand"));
		}
	}

	SidebarToggleHandler(MainWindow mainWindow)
	{
		mainWin = mainWindow;
	}
}
