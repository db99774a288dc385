/*
 * Opens a modal, undecorated window near a given point to edit a name that may span several lines.
 * The constructor blocks in showAndWait, so callers read getTextArea and isCancelled after it
 * returns. All key handling sits on the text area: Alt-Enter inserts a line break, Enter accepts
 * non-empty text and marks the canvas tab modified with an asterisk, and Escape restores the
 * opening text, sets the cancelled flag and closes.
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

public final class TextAreaDialog extends Stage {

    // Enables linefeed on Alt-Return
    private KeyCombination newlineShortcut = new KeyCodeCombination(KeyCode.ENTER, KeyCombination.ALT_DOWN);

    private final TextAreaDialog dialog;
    private final TextArea textArea;
    /**
     * Restored on Escape, so a caller reading the area after a cancel sees the unchanged name.
     */
    private final String initialText;

    /**
     * Set only by the Escape branch.
     */
    private boolean cancelled = false;

    public TextAreaDialog(final DiagramCanvas canvas,
                          final double x,
                          final double y,
                          final String name) {

        this.initialText = name;
        final String dialogTitle = "Enter Name";

        this.dialog = this;
        this.setTitle(dialogTitle);
        this.initModality(Modality.APPLICATION_MODAL);

        this.textArea = new TextArea(name);
        textArea.setPrefWidth(350);
        textArea.setPrefHeight(100);

        textArea.setOnMouseEntered(event -> GuiUtils.applyShadow(textArea, Resources.redColor));
        textArea.setOnMouseExited(event -> textArea.setEffect(null));
        textArea.setOnKeyPressed(event -> {

            // Checked before the switch, which would otherwise treat Alt-Enter as plain Enter. The
            // newline goes at the caret, and the event is consumed so it is not processed further.
            if (this.newlineShortcut.match(event)) {
                textArea.insertText(textArea.getCaretPosition(), "\n");
                event.consume();
                return;
            }

            switch (event.getCode()) {
                case ENTER:
                    // Empty text keeps the dialog open; only accepted text marks the tab modified.
                    event.consume();
                    if(textArea.getText() == null || textArea.getText().length() == 0){
                        textArea.setText("");
                    } else {
                        dialog.close();
                    }
                    // isShowing is false here only when the else branch above has just closed the
                    // window, so this test reuses the empty-text decision.
                    if(!dialog.isShowing() && !canvas.getTab().getText().contains("*")){
                        canvas.getTab().setText(canvas.getTab().getText() + "*");
                    }
                    break;
                case ESCAPE:
                    dialog.textArea.setText(dialog.initialText);
                    dialog.cancelled = true;
                    dialog.close();
                    break;
            }


        });

        final GridPane root = new GridPane();
        root.setPadding(new Insets(10, 10, 10, 10));
        root.setHgap(4);

        // The hint label spans two grid columns above the text area.
        root.add(new Label("ESC->Cancel, Alt-Enter->Linefeed"), 0, 0, 2, 1);
        root.add(this.textArea, 0, 1);

        this.initStyle(StageStyle.UNDECORATED);

        final Scene scene = new Scene(root, 370, 150);

        this.setScene(scene);

        this.setX(x);
        this.setY(y);

        // With scene height 150, y=450 and toolbar height 580, 600 > 575, so the window moves up
        // to y=280.
        if (y + scene.getHeight() > canvas.getToolbar().getHeight() - 5) {
            this.setY(y - scene.getHeight() - 20);
        }

        // If the right edge would pass the toolbar width minus 5, the window moves 390 pixels to
        // the left of x.
        if (x + scene.getWidth() > canvas.getToolbar().getWidth() - 5) {
            this.setX(x - scene.getWidth() - 20);
        }

        this.textArea.requestFocus();
        this.sizeToScene();
        // This blocks until Enter with text or Escape closes the window.
        this.showAndWait();
    }

    public final TextArea getTextArea() {
        return this.textArea;
    }

    public final boolean isCancelled() {
        return this.cancelled;
    }

}
