/*
 * Modal, undecorated popup for editing a minimum and a maximum. The constructor opens it near a
 * given point and blocks until it closes; callers then read getMinField(), getMaxField() and
 * isCancelled(). ENTER in the min field moves focus to the max field. ENTER in the max field fills
 * empty values with "m" and "n", closes the popup and marks the canvas tab title with "*". ESC in
 * either field restores the start values and closes.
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
     * Lets the key handlers close the popup from inside their lambdas.
     */
    private final MinMaxDialog dialog;
    private final TextField minField;
    private TextField maxField;
    private final String minValue;
    private final String maxValue;

    /**
     * X and Y are the popup's top-left corner, moved up or left when it would pass the toolbar's
     * edge.
     */
    public MinMaxDialog(DiagramCanvas canvas, double X, double Y, String minValue, String maxValue) {
        String title = "Enter Min-Max";
        this.minValue = minValue;
        this.maxValue = maxValue;

        this.dialog = this;
        this.setTitle(title);
        this.initModality(Modality.APPLICATION_MODAL);

        // Set true only by cancel(), so isCancelled() reports that ESC was pressed.
        this.cancelled = false;

        minField = new TextField(minValue);
        // Keeps digits only (or a lone "m"), without leading zeros: "007" gives "7", "000" gives "0", "1a2" gives
        // "12". Each setText fires this listener again. The start value is set before the listener
        // exists and is not checked.
        minField.textProperty().addListener((obs, oldValue, newValue) -> {
            //remove leading zeros
            if (newValue.length() > 1 && newValue.charAt(0) == '0') {
                newValue = newValue.replaceAll("^0*", "");
                if (newValue.length() == 0) {
                    newValue = "0";
                }
                minField.setText(newValue);
            }
            if (!newValue.equals("m") && !newValue.matches("\\d*")) {
                minField.setText(newValue.replaceAll("[^\\d]", ""));
            }
        });
        minField.setPrefWidth(50);
        minField.setOnMouseEntered(event -> {
            GuiUtils.applyShadow(minField, Resources.redColor);
        });
        minField.setOnMouseExited(event -> {
            minField.setEffect(null);
        });

        minField.setOnKeyPressed(event -> {
            switch (event.getCode()) {
                case ESCAPE:
                    cancel();
                    break;
                case ENTER:
                    this.maxField.requestFocus();
                    break;
            }
        });

        maxField = new TextField(maxValue);
        maxField.setPrefWidth(50);
        // Rules for the max field are checked in order: "0" becomes "n", and any text longer than
        // one character with a non-digit becomes "n", so "1a" gives "n". A leading-zero number
        // loses its zeros, so "007" gives "7". A single other non-digit such as "x" is stripped to
        // "". Because "00" first becomes "0", it then ends as "n".
        maxField.textProperty().addListener((obs, oldValue, newValue) -> {
            if (newValue.length() == 1 && newValue.charAt(0) == '0') {
                maxField.setText("n");
            } else if (newValue.length() > 1 && !newValue.matches("\\d*")) {
                maxField.setText("n");
            } else if (newValue.length() == 1 && newValue.charAt(0) == 'n') {
                maxField.setText("n");
            } else if (newValue.length() > 1 && newValue.charAt(0) == '0') {
                newValue = newValue.replaceAll("^0*", "");
                if (newValue.length() == 0) {
                    newValue = "0";
                }
                maxField.setText(newValue);
            } else if (!newValue.matches("\\d*")) {
                maxField.setText(newValue.replaceAll("[^\\d]", ""));
            }
        });

        maxField.setOnMouseEntered(event -> {
            GuiUtils.applyShadow(maxField, Resources.redColor);
        });
        maxField.setOnMouseExited(event -> {
            maxField.setEffect(null);
        });

        maxField.setOnKeyPressed(event -> {
            switch (event.getCode()) {
                case ESCAPE:
                    cancel();
                    break;
                case ENTER:
                    // Empty fields get "m" and "n" as defaults before the popup closes.
                    if (this.minField.getText() == null || this.minField.getText().length() == 0) {
                        minField.setText("m");
                    }
                    if (this.maxField.getText() == null || this.maxField.getText().length() == 0) {
                        this.maxField.setText("n");
                    }
                    this.dialog.close();
                    // Only one "*" is appended, and it is added on every ENTER even when the
                    // values are the same as before.
                    if (!canvas.getTab().getText().contains("*")) {
                        canvas.getTab().setText(canvas.getTab().getText() + "*");
                    }
                    break;
            }
        });
        // Use a grid layout in dialog
        GridPane grid = new GridPane();
        grid.setPadding(new Insets(10, 10, 10, 10));
        grid.setHgap(4);
        grid.add(new Label("ESC->Cancel"), 0, 0, 2, 1);
        grid.add(new Label("Minimum:"), 0, 1);
        grid.add(minField, 1, 1);
        grid.add(new Label("Maximum:"), 0, 2);
        grid.add(maxField, 1, 2);

        this.initStyle(StageStyle.UNDECORATED);

        // The popup size of 130 by 90 is what the edge checks below measure against.
        Scene popupScene = new Scene(grid, 130, 90);

        this.setScene(popupScene);
        this.setX(X);

        this.setY(Y);

        // If the bottom edge would pass the toolbar height minus 5, the popup is moved above the
        // point. With Y=500 and a toolbar height of 550, 590 > 545, so Y becomes 500-90-20=390.
        if (Y + popupScene.getHeight() > canvas.getToolbar().getHeight() - 5) {
            this.setY((Y - popupScene.getHeight()) - 20);
        }

        if (X + popupScene.getWidth() > canvas.getToolbar().getWidth() - 5) {
            this.setX((X - popupScene.getWidth()) - 20);
        }
        // Selecting the first word lets typing replace the start value at once.
        this.minField.requestFocus();
        this.minField.selectPositionCaret(0);
        this.minField.selectEndOfNextWord();
        this.sizeToScene();
        //Show dialog
        this.showAndWait();

    }

    // restores the original values and closes the dialog
    private void cancel() {
        this.minField.setText(this.minValue);
        this.maxField.setText(this.maxValue);
        // Set after the texts are restored, so callers can tell ESC from ENTER even when the
        // values did not change.
        cancelled = true;
        dialog.close();
    }

    private boolean cancelled;

    public TextField getMinField() {
        return minField;
    }

    public TextField getMaxField() {
        return maxField;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
