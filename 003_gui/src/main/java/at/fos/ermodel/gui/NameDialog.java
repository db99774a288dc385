/*
 * Modal, undecorated popup for editing one name. The constructor places it near a given point and
 * blocks until the popup closes. Callers then read the result from getNameField() and check
 * isCancelled(). ESC and ENTER in the field are the only ways the code shown here closes it.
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

public final class NameDialog extends Stage {

    private final NameDialog dialog;
    private final TextField nameField;
    private final String originalName;

    public NameDialog(DiagramCanvas canvas, double X, double Y, String originalName) {
        String title = "Enter Name";
        this.originalName = originalName;

        this.cancelled = false;
        this.dialog = this;
        this.setTitle(title);
        this.initModality(Modality.APPLICATION_MODAL);

        // The field starts with the original name so that ESC can put it back.
        nameField = new TextField(originalName);
        nameField.setOnMouseEntered(event -> {
            GuiUtils.applyShadow(nameField, Resources.redColor);
        });
        nameField.setOnMouseExited(event -> {
            nameField.setEffect(null);
        });

        nameField.setOnKeyPressed(event -> {
            switch (event.getCode()) {
                // ESC restores the original name and sets cancelled, so isCancelled() is true only
                // after ESC.
                case ESCAPE:
                    nameField.setText(this.originalName);
                    cancelled = true;
                    dialog.close();
                    break;
                case ENTER:
                    // An empty name keeps the dialog open; only an accepted name marks the tab
                    // with "*".
                    if (this.nameField.getText() != null && this.nameField.getText().length() != 0) {
                        dialog.close();
                    }
                    // isShowing() is false only right after the close above, so the mark is tied
                    // to that close. The contains check keeps it to one star: "Diagram1" becomes
                    // "Diagram1*" and then stays that way.
                    if (!dialog.isShowing() && !canvas.getTab().getText().contains("*")) {
                        canvas.getTab().setText(canvas.getTab().getText() + "*");
                    }
                    break;
            }
        });

        // Use a grid layout in dialog
        GridPane grid = new GridPane();
        grid.setPadding(new Insets(5, 5, 5, 5));
        grid.setVgap(2);
        grid.setHgap(2);
        grid.add(new Label("ESC->Cancel"), 0, 0, 2, 1);
        grid.add(new Label("Name:"), 0, 1);
        grid.add(nameField, 1, 1);

        // The 220 by 75 scene size feeds the edge checks below. If the bottom would pass the
        // toolbar height minus 5, the popup moves 95 pixels above the point (75 plus 20); the same
        // rule applies to the right edge.
        Scene popupScene = new Scene(grid, 220, 75);
        this.setX(X);
        this.setY(Y);

        if (Y + popupScene.getHeight() > canvas.getToolbar().getHeight() - 5) {
            this.setY((Y - popupScene.getHeight()) - 20);
        }

        if (X + popupScene.getWidth() > canvas.getToolbar().getWidth() - 5) {
            this.setX((X - popupScene.getWidth()) - 20);
        }
        this.nameField.requestFocus();
        this.nameField.selectPositionCaret(0);
        this.nameField.selectEndOfNextWord();
        // The stage style must be set before the stage is first shown, so this stays ahead of
        // showAndWait.
        this.initStyle(StageStyle.UNDECORATED);
        this.setScene(popupScene);
        this.sizeToScene();
        // Blocks the constructor until ESC or an accepted ENTER closes the popup.
        this.showAndWait();
    }

    private boolean cancelled;

    public TextField getNameField() {
        return nameField;
    }

    public boolean isCancelled() {
        return cancelled;
    }

}
