/*
 * A modal, undecorated popup for editing a minimum and a maximum as text. The constructor blocks
 * in showAndWait, so the caller reads getMinField and getMaxField only after the popup has closed.
 * The minimum field keeps digits only, while the maximum field keeps digits or the letter n. ESC
 * in either field restores the initial values. ENTER in the minimum field moves focus to the
 * maximum field, and ENTER in the maximum field fills empty fields, closes the popup and marks the
 * tab title.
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

public final class MinMaxDialog extends Stage {
    /**
     * A reference to this dialog that the key handlers use to close it and to reach maxField.
     */
    private final MinMaxDialog self;
    private final TextField minField;
    private final TextField maxField;
    /**
     * These are the values passed in, and cancel writes them back.
     */
    private final String initialMin;
    private final String initialMax;
    /**
     * Starts false; only cancel sets it to true.
     */
    private boolean confirmed;


    /**
     * Shared by the ESC handlers of both fields.
     */
    private void cancel() {
        minField.setText(initialMin);
        maxField.setText(initialMax);
        confirmed = true;
        self.close();
    }


    public MinMaxDialog(DiagramCanvas diagramCanvas, double x, double y, String min, String max) {

        String title = "Enter Min-Max";
        initialMin = min;
        initialMax = max;
        confirmed = false;
        self = this;
        this.setTitle(title);
        this.initModality(Modality.APPLICATION_MODAL);

        minField = new TextField(min);
        // Strips leading zeros and non-digits: "007" becomes "7", "00" becomes "0", and "1a2"
        // becomes "12". Each setText fires this listener again with the cleaned text, which then
        // passes unchanged.
        minField.textProperty().addListener((observable, oldValue, newValue) -> {
            String newText = newValue;
            if (newText.length() > 1 && newText.charAt(0) == '0') {
                newText = newText.replaceAll("^0*", "");
                if (newText.length() == 0) {
                    newText = "0";
                }
                minField.setText(newText);
            }
            if (!newText.matches("\\d*")) {
                newText = newText.replaceAll("[^\\d]", "");
                minField.setText(newText);
            }
        });

        minField.setPrefWidth(50);
        minField.setOnMouseEntered(event -> GuiUtil.applyDropShadow(minField, AppResources.redColor));
        minField.setOnMouseExited(event -> minField.setEffect(null));


        minField.setOnKeyPressed(event -> {
            switch (event.getCode()) {
                case ESCAPE:
                    cancel();
                    break;
                case ENTER:
                    // maxField is assigned further down, so it is read through this
                    self.maxField.requestFocus();
                    break;
            }

        });

        maxField = new TextField(max);
        maxField.setPrefWidth(50);
        // The checks run in order: a single "0" becomes "n", longer text with any non-digit
        // becomes "n", a single "n" stays, and leading zeros are stripped. For example, typing 5
        // after n gives "n5", which becomes "n"; "007" becomes "7"; and a single "x" becomes
        // empty.
        maxField.textProperty().addListener((observable, oldValue, newValue) -> {
            String newText = newValue;
            if (newText.length() == 1 && newText.charAt(0) == '0') {
                newText = "n";
                maxField.setText(newText);
                return;
            }
            if (newText.length() > 1 && !newText.matches("\\d*")) {
                newText = "n";
                maxField.setText(newText);
                return;
            }
            if (newText.length() == 1 && newText.charAt(0) == 'n') {
                newText = "n";
                maxField.setText(newText);
                return;
            }
            if (newText.length() > 1 && newText.charAt(0) == '0') {
                newText = newText.replaceAll("^0*", "");
                if (newText.length() == 0) {
                    newText = "0";
                }
                maxField.setText(newText);
            } else if (!newText.matches("\\d*")) {
                newText = newText.replaceAll("[^\\d]", "");
                maxField.setText(newText);
            }
        });

        maxField.setOnMouseEntered(event -> GuiUtil.applyDropShadow(maxField, AppResources.redColor));
        maxField.setOnMouseExited(event -> maxField.setEffect(null));

        maxField.setOnKeyPressed(event -> {
            switch (event.getCode()) {
                case ESCAPE: {
                    cancel();
                    break;
                }
                case ENTER: {
                    // Empty fields get the values "m" and "n", so neither bound is left blank.
                    if (minField.getText() == null || minField.getText().length() == 0) {
                        minField.setText("m");
                    }
                    if (maxField.getText() == null || maxField.getText().length() == 0) {
                        maxField.setText("n");
                    }
                    self.close();
                    // A trailing * is added to the tab title once, even if neither value changed.
                    if (!diagramCanvas.getTab().getText().contains("*")) {
                        diagramCanvas.getTab().setText(diagramCanvas.getTab().getText() + "*");
                    }
                    break;
                }
            }
        });

        GridPane gridPane = new GridPane();

        gridPane.setPadding(new Insets(10, 10, 10, 10));

        gridPane.setHgap(4);

        gridPane.add(new Label("ESC->Cancel"), 0, 0, 2, 1);

        gridPane.add(new Label("Minimum:"), 0, 1);
        gridPane.add(minField, 1, 1);
        gridPane.add(new Label("Maximum:"), 0, 2);
        gridPane.add(maxField, 1, 2);

        // JavaFX accepts initStyle only before the stage is first shown, so it must come before
        // showAndWait.
        this.initStyle(StageStyle.UNDECORATED);
        Scene scene = new Scene(gridPane, 130, 90);
        this.setScene(scene);

        this.setX(x);
        this.setY(y);
        // If the popup would reach within 5 pixels of the window's edge, it opens above or to the
        // left of the point. For example, with a window height of 600, y = 550 and a scene height
        // of 90, 640 is greater than 595, so y becomes 550 - 90 - 20 = 440.
        if (y + scene.getHeight() > diagramCanvas.getWindow().getHeight() - 5) {
            this.setY(y - scene.getHeight() - 20);
        }
        if (x + scene.getWidth() > diagramCanvas.getWindow().getWidth() - 5) {
            this.setX(x - scene.getWidth() - 20);
        }

        minField.requestFocus();
        // Selecting the first word lets typing replace the current minimum at once.
        minField.selectPositionCaret(0);
        minField.selectEndOfNextWord();

        this.sizeToScene();
        // Blocks until the popup closes, so the constructor returns only after the user has
        // finished.
        this.showAndWait();


    }

    public final TextField getMinField() {
        return minField;
    }

    public final TextField getMaxField() {
        return maxField;
    }

    public final boolean isConfirmed() {
        return confirmed;
    }
}
