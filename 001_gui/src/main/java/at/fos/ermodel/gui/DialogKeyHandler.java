/*
 * Routes key presses from the partial field of the P-T-D-ND dialog. Enter moves focus to the
 * disjunct field, and Escape calls the dialog's confirm().
 */
package at.fos.ermodel.gui;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.KeyEvent;

final class DialogKeyHandler implements EventHandler {

	private PtdInputDialog dialog;

	/**
	 * @param dialog
	 */
	DialogKeyHandler(final PtdInputDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * @see EventHandler#handle(Event)
	 */
	@Override
	public final void handle(Event inputEvent) {
		// The raw EventHandler type passes a plain Event, so this cast holds only while the
		// handler is registered for key events.
		KeyEvent event = (KeyEvent) inputEvent;
		switch (event.getCode()) {
			case ENTER:
				dialog.disjunctField.requestFocus();
				break;
			case ESCAPE:
				dialog.confirm();
				break;
		}
	}

}
