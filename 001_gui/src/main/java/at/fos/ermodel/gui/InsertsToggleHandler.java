/*
 * Action handler for the dialog's create-inserts box: the row-count field is enabled exactly while
 * the box is checked.
 */
package at.fos.ermodel.gui;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;

final class InsertsToggleHandler implements EventHandler
{
	private EsRsTransformationDialog dialog;

	@Override
	public void handle(Event event)
	{
		final ActionEvent actionEvent = (ActionEvent) event;

		dialog.numberRowsField.setDisable(!dialog.createInsertsBox.isSelected());
	}

	InsertsToggleHandler(EsRsTransformationDialog dialog1)
	{
		dialog = dialog1;
	}
}
