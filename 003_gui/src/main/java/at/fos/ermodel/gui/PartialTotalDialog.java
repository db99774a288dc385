/*
 * Shows a small window near a given point for editing two short codes, a partial/total value and a
 * disjunct value. Listeners on both text fields rewrite typed text back toward the allowed values.
 * Enter in the first field moves focus to the second through PartialTotalKeyHandler. Enter in the
 * second field fills any empty field with its default, closes the window and marks the canvas tab
 * as modified with a trailing asterisk. Escape in either field calls cancel, which restores the
 * opening values and sets the flag that isCancelled reports.
 */
package at.fos.ermodel.gui;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Modal, undecorated editor for a "p"/"t" value and a "d"/"nd" value. The constructor blocks in
 * showAndWait, so callers read the fields and isCancelled after it returns.
 */
public final class PartialTotalDialog extends Stage {

    /**
     * Always refers to this instance; the Enter handler and cancel close the window through it.
     */
    private final PartialTotalDialog dialog;
    private final TextField partialField;
    /**
     * Package-visible so PartialTotalKeyHandler can move focus here when Enter is pressed in the
     * partial field.
     */
    final TextField disjunctField;

    /**
     * Never changed after the constructor sets them; only cancel reads them.
     */
    private final String partialValue;
    private final String disjunctValue;

    private boolean cancelled = false;

    public PartialTotalDialog(final DiagramCanvas canvas,
                              final double x,
                              final double y,
                              String partial,
                              String disjunct) {
        final String dialogTitle = "Enter P-T-D-ND";

        // Null inputs fall back to "p" and "nd". These defaulted values are what cancel() puts
        // back.
        if (partial == null) {
            partial = "p";
        }
        if (disjunct == null) {
            disjunct = "nd";
        }


        this.partialValue = partial;
        this.disjunctValue = disjunct;

        this.dialog = this;
        this.setTitle(dialogTitle);
        this.initModality(Modality.APPLICATION_MODAL);

        this.partialField = new TextField(partial);
        partialField.setPrefWidth(50);
        // A single character other than p or t becomes "p", and text longer than one character
        // reverts to the previous text. A single p or t is set again unchanged. Typing "x" into an
        // empty field gives "p", and typing "t" after "p" gives "pt", which reverts to "p". Empty
        // text matches no branch, so the field can be left empty until Enter fills it.
        partialField.textProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue.length() == 1 && newValue.charAt(0) != 'p' && newValue.charAt(0) != 't'){
                partialField.setText("p");
            } else if(newValue.length() > 1){
                partialField.setText(oldValue);
            } else if (newValue.length() == 1 && (newValue.charAt(0) == 'p' || newValue.charAt(0) == 't')){
                partialField.setText(newValue);
            }
        });
        partialField.setOnMouseEntered(event -> GuiUtils.applyShadow(partialField, Resources.redColor));
        partialField.setOnMouseExited(event -> partialField.setEffect(null));
        // Enter and Escape in this field are handled by PartialTotalKeyHandler, which calls back
        // into this dialog.
        partialField.setOnKeyPressed(new PartialTotalKeyHandler(this));

        this.disjunctField = new TextField(disjunct);
        disjunctField.setPrefWidth(50);
        // A single character other than d becomes "d", two characters other than "nd" become "nd",
        // and anything longer reverts to the previous text. Typing "n" into an empty field gives
        // "d", and typing "n" after that "d" gives "dn", which becomes "nd". Empty text is left as
        // it is.
        disjunctField.textProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue.length() == 1 && newValue.charAt(0) != 'd'){
                disjunctField.setText("d");
            } else if(newValue.length() == 2 && !newValue.equals("nd")){
                disjunctField.setText("nd");
            } else if(newValue.length() > 2){
                disjunctField.setText(oldValue);
            } else if (newValue.length() == 1 && (newValue.charAt(0) == 'd')){
                disjunctField.setText(newValue);
            }
        });
        disjunctField.setOnMouseEntered(event -> GuiUtils.applyShadow(disjunctField, Resources.redColor));
        disjunctField.setOnMouseExited(event -> disjunctField.setEffect(null));
        disjunctField.setOnKeyPressed(event -> {

            switch (event.getCode()) {
                case ENTER:
                    // The defaults are filled in before closing, so after Enter neither field is
                    // empty.
                    if(partialField.getText() == null || partialField.getText().length() == 0){
                        partialField.setText("p");
                    }

                    if(disjunctField.getText() == null || disjunctField.getText().length() == 0){
                        disjunctField.setText("nd");
                    }
                    dialog.close();
                    // The contains check means repeated edits add only one asterisk to the tab
                    // title.
                    if(!canvas.getTab().getText().contains("*")){
                        canvas.getTab().setText(canvas.getTab().getText() + "*");
                    }
                    break;
                case ESCAPE:
                    cancel();
                    break;
            }
        });


        final GridPane root = new GridPane();
        root.setPadding(new Insets(10, 10, 10, 10));
        root.setHgap(4);

        root.add(new Label("ESC->Cancel"), 0, 0);
        root.add(new Label("Partial[p]/Total[t]:"), 0, 1);
        root.add(this.partialField, 1, 1);
        root.add(new Label("Disjunct[d]/Not disjunct[nd]:"), 0, 2);
        root.add(this.disjunctField, 1, 2);

        this.initStyle(StageStyle.UNDECORATED);

        final Scene scene = new Scene(root, 230, 90);

        this.setScene(scene);

        this.setX(x);
        this.setY(y);

        // If the window would come within 5 pixels of the height reported by canvas.getToolbar(),
        // it is moved above the point by its own height plus 20. With y=500, scene height 90 and
        // that height 550, 590 > 545, so y becomes 390.
        if (y + scene.getHeight() > canvas.getToolbar().getHeight() - 5) {
            this.setY(y - scene.getHeight() - 20);
        }

        // With x=1000, scene width 230 and a toolbar width of 1100, 1230 > 1095, so x becomes 750.
        if (x + scene.getWidth() > canvas.getToolbar().getWidth() - 5) {
            this.setX(x - scene.getWidth() - 20);
        }

        this.partialField.requestFocus();

        // Selecting from position 0 to the end of the next word highlights the opening value, so
        // the first typed key replaces it.
        this.partialField.selectPositionCaret(0);
        this.partialField.selectEndOfNextWord();

        this.sizeToScene();


        // This blocks until the window closes, so every listener and the position must be set
        // before this call.
        this.showAndWait();
    }

    /**
     * Puts back the opening values, after null defaults, sets the flag isCancelled reports, and
     * closes.
     */
    void cancel(){
        this.partialField.setText(partialValue);
        this.disjunctField.setText(disjunctValue);
        this.cancelled = true;
        this.dialog.close();
    }

    public final TextField getPartialField() {
        return this.partialField;
    }

    public final TextField getDisjunctField() {
        return this.disjunctField;
    }

    /**
     * True only after cancel has run; closing with Enter leaves it false.
     */
    public final boolean isCancelled() {
        return this.cancelled;
    }

}
