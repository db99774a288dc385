/*
 * A modal, undecorated popup with a single name field, whose constructor blocks in showAndWait
 * until it closes. ESC writes the original name back, sets confirmed and closes the popup. ENTER
 * closes it only when the field is not empty, but marks the tab title with a trailing * either
 * way. The popup is placed at the given point, or above or to the left of it when it would reach
 * the window's edge.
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
    private final NameDialog self;
    private final TextField nameField;
    /**
     * The name passed in, which ESC writes back into the field.
     */
    private final String name;
    private boolean confirmed;

    public NameDialog(DiagramCanvas diagramCanvas, double x, double y, String name) {
        String title = "Enter Name";
        this.name = name;
        confirmed = false;
        self = this;
        this.setTitle(title);
        this.initModality(Modality.APPLICATION_MODAL);

        nameField = new TextField(name);
        nameField.setOnMouseEntered(event -> GuiUtil.applyDropShadow(nameField, AppResources.redColor));
        nameField.setOnMouseExited(event -> nameField.setEffect(null));
        nameField.setOnKeyPressed(event -> {
            switch (event.getCode()) {
                case ESCAPE:
                    nameField.setText(this.name);
                    confirmed = true;
                    self.close();
                    break;
                case ENTER:
                    // With an empty field the popup stays open, so the user must type a name or
                    // press ESC.
                    if (nameField.getText() != null && nameField.getText().length() != 0) {
                        self.close();
                    }
                    if (!diagramCanvas.getTab().getText().contains("*")) {
                        diagramCanvas.getTab().setText(diagramCanvas.getTab().getText() + "*");
                    }
                    break;

            }

        });

        GridPane gridPane = new GridPane();

        gridPane.setPadding(new Insets(5, 5, 5, 5));

        gridPane.setVgap(2);
        gridPane.setHgap(2);
        gridPane.add(new Label("ESC->Cancel"), 0, 0, 2, 1);
        gridPane.add(new Label("Name:"), 0, 1);
        gridPane.add(nameField, 1, 1);
        // The placement below uses this fixed 220 by 75 scene size, even though sizeToScene runs
        // later.
        Scene scene = new Scene(gridPane, 220, 75);
        this.setX(x);
        this.setY(y);
        if (y + scene.getHeight() > diagramCanvas.getWindow().getHeight() - 5) {
            this.setY(y - scene.getHeight() - 20);
        }
        if (x + scene.getWidth() > diagramCanvas.getWindow().getWidth() - 5) {
            this.setX(x - scene.getWidth() - 20);
        }
        nameField.requestFocus();
        nameField.selectPositionCaret(0);
        nameField.selectEndOfNextWord();
        // This must be called before the stage is shown, so it comes before showAndWait.
        this.initStyle(StageStyle.UNDECORATED);
        this.setScene(scene);
        this.sizeToScene();
        this.showAndWait();
    }

    public final TextField getNameField() {
        return nameField;
    }

    public final boolean isConfirmed() {
        return confirmed;
    }

}
