/*
 * Shows a modal, undecorated text box for editing a diagram element's name, placed near a point on
 * the canvas. The constructor builds the layout, places the window and then blocks in showAndWait
 * until a key closes it. Callers therefore read getTextArea and isCancelled only after
 * construction returns. Enter with non-empty text closes the dialog, Alt+Enter inserts a line
 * break, and Escape restores the starting text and marks the dialog cancelled.
 */
package at.fos.ermodel.gui;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.GridPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public final class NameInputDialog extends Stage {

	/**
	 * Checked before the plain switch, because the ENTER case ignores modifiers and would
	 * otherwise close the dialog on Alt+Enter.
	 */
	private KeyCombination newlineKeys = new KeyCodeCombination(KeyCode.ENTER, KeyCombination.ALT_DOWN);

	private final NameInputDialog dialog;
	private final TextArea textArea;
	private final String originalText;
	private boolean cancelled = false;

	/**
	 * @param canvas
	 * @param x
	 * @param y
	 * @param name
	 */
	public NameInputDialog(final DiagramCanvas canvas, final double x, final double y, final String name) {
		super();

		final String title = "Enter Name";
		originalText = name;
		cancelled = false;

		dialog = this;
		setTitle(title);
		initModality(Modality.APPLICATION_MODAL);

		// layout
		textArea = new TextArea(name);
		textArea.setPrefWidth(350);
		textArea.setPrefHeight(100);
		textArea.setOnMouseEntered(event -> GuiUtil.applyDropShadow(textArea, AppResources.redColor));
		textArea.setOnMouseExited(event -> textArea.setEffect(null));

		textArea.setOnKeyPressed(event -> {
			if (newlineKeys.match(event)) {
				textArea.appendText("\n");
				event.consume();
			} else {
				switch (event.getCode()) {
					case ENTER:
						event.consume();
						// an empty name keeps the dialog open
						if (textArea.getText() != null && textArea.getText().length() != 0) {
							dialog.close();
						} else {
							textArea.setText("");
						}

						// Enter marks the canvas tab as modified by appending one asterisk, even
						// when empty text keeps the dialog open.
						if (!canvas.getTab().getText().contains("*")) {
							canvas.getTab().setText(canvas.getTab().getText() + "*");
						}

						break;
					case ESCAPE:
						textArea.setText(originalText);
						// The text is already reset to the original, and callers use this flag to
						// tell that the edit was abandoned.
						cancelled = true;
						dialog.close();
						break;
				}
			}
		});

		final GridPane pane = new GridPane();
		pane.setPadding(new Insets(10, 10, 10, 10));
		pane.setHgap(4);
		pane.add(new Label("ESC->Cancel, Alt-Enter->Linefeed"), 0, 0, 2, 1);
		pane.add(textArea, 0, 1);

		this.initStyle(StageStyle.UNDECORATED);

		final Scene scene = new Scene(pane, 370, 150);
		this.setScene(scene);

		this.setX(x);
		this.setY(y);
		// check bounds
		if (y + scene.getHeight() > canvas.getWindow().getHeight() - 5) {
			this.setY(y - scene.getHeight() - 20);
		}
		if (x + scene.getWidth() > canvas.getWindow().getWidth() - 5) {
			this.setX(x - scene.getWidth() - 20);
		}

		textArea.requestFocus();

		sizeToScene();
		showAndWait();
	}

	/**
	 * @return the textArea
	 */
	public final TextArea getTextArea() {
		return textArea;
	}

	/**
	 * @return the cancelled
	 */
	public final boolean isCancelled() {
		return cancelled;
	}

}
