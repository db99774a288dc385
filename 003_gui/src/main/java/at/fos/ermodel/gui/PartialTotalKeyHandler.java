/*
 * Handles keys in the partial/total field of PartialTotalDialog: Enter moves focus to the disjunct
 * field and Escape cancels the whole dialog. Other keys are ignored.
 */
package at.fos.ermodel.gui;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.KeyEvent;

final class PartialTotalKeyHandler implements EventHandler {

    private PartialTotalDialog dialog;

    PartialTotalKeyHandler(PartialTotalDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void handle(Event event) {
        KeyEvent keyEvent = (KeyEvent) event;
        switch (keyEvent.getCode()) {

            case ENTER:
                dialog.disjunctField.requestFocus();
                break;
            case ESCAPE:
                dialog.cancel();
                break;
            default:
                break;
        }
    }

}
