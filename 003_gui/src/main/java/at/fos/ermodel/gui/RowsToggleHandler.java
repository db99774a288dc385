/*
 * On each action of the create-inserts checkbox, enables TransformationDialog's row-count field
 * exactly when the box is selected.
 */
package at.fos.ermodel.gui;

import javafx.event.Event;
import javafx.event.EventHandler;

final class RowsToggleHandler implements EventHandler {

    private TransformationDialog dialog;

    RowsToggleHandler(TransformationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void handle(Event event) {
        this.dialog.numberRowsField.setDisable(!this.dialog.createInsertsBox.isSelected());
    }

}
