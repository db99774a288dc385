/*
 * Builds and shows a JavaFX Alert with a fixed look: an icon pane chosen by alert type, a grey
 * background, and labels kept at their preferred size. Every standard button present gets the same
 * styling, with hover and focus shadows. All work happens in the constructor, which ends by
 * showing the dialog. The chosen button can be read later through getResult only when the dialog
 * was shown with showAndWait.
 */
package at.fos.ermodel.gui;

import java.util.Optional;

import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

public final class StyledAlert {

    /**
     * Holds the button the user picked; stays null when the dialog was opened with show(), because
     * the constructor returns before any choice exists.
     */
    private Optional result;


    public StyledAlert(Window window, Alert.AlertType level, String titel, String headerText, String text,
                       Boolean isNonBlocking, Image icon, String okButtonText, String cancelButtonText,
                       Color buttonBaseColor, Color shadowColor, Color borderColorFocus) {

        final Alert popUp = new Alert(level);
        popUp.setTitle(titel);
        popUp.setHeaderText(headerText);
        popUp.setContentText(text);
        popUp.initOwner(window);
        popUp.initStyle(StageStyle.DECORATED);

        StackPane stackPane;

        // ERROR and INFORMATION get their own graphic panes from AppResources; WARNING,
        // CONFIRMATION and NONE all share the standard pane.
        switch (level) {
            case ERROR :
                stackPane = AppResources.errorPaneOne;
                break;
            case INFORMATION:
                stackPane = AppResources.errorPaneThree;
                break;
            default:
                stackPane = AppResources.StdErrorPane;
                break;
        }
        popUp.setGraphic(stackPane);

        // Pinning min height, min width and max width to the preferred size keeps each label at
        // the size its text asks for, so layout does not squeeze it.
        popUp.getDialogPane().getChildren().stream().filter(node -> node instanceof Label).forEach(node -> ((Label) node).setMinHeight(Region.USE_PREF_SIZE));
        popUp.getDialogPane().getChildren().stream().filter(node -> node instanceof Label).forEach(node -> ((Label) node).setMinWidth(Region.USE_PREF_SIZE));
        popUp.getDialogPane().getChildren().stream().filter(node -> node instanceof Label).forEach(node -> ((Label) node).setMaxWidth(Region.USE_PREF_SIZE));


        popUp.getDialogPane().setBackground(new Background(new BackgroundFill(Color.GAINSBORO, CornerRadii.EMPTY, Insets.EMPTY)));

        Stage stage = (Stage) popUp.getDialogPane().getScene().getWindow();
        if (icon != null) {
            stage.getIcons().add(icon);
        }
        // Consuming each close request keeps the window's close control from shutting the dialog,
        // leaving its buttons as the way to end it.
        stage.setOnCloseRequest(event -> {
            event.consume();
        });

        stage.centerOnScreen();
        stage.setAlwaysOnTop(true);



        // Each lookup returns null when the alert type added no such button, so only present
        // buttons are styled; only OK and Cancel take caller text, and a null text keeps the
        // default label.
        Button okButton = (Button) popUp.getDialogPane().lookupButton(ButtonType.OK);
        if (okButton != null) {
            styleButton(okButton, okButtonText, buttonBaseColor, shadowColor, borderColorFocus);
        }

        Button cancelButton = (Button) popUp.getDialogPane().lookupButton(ButtonType.CANCEL);
        if (cancelButton != null) {
            styleButton(cancelButton, cancelButtonText, buttonBaseColor, shadowColor, borderColorFocus);
        }

        Button applyButton = (Button) popUp.getDialogPane().lookupButton(ButtonType.APPLY);
        if (applyButton != null) {
            styleButton(applyButton,null, buttonBaseColor, shadowColor, borderColorFocus);
        }

        Button closeButton = (Button) popUp.getDialogPane().lookupButton(ButtonType.CLOSE);
        if (closeButton != null) {
            styleButton(closeButton,null, buttonBaseColor, shadowColor, borderColorFocus);
        }

        Button finishButton = (Button) popUp.getDialogPane().lookupButton(ButtonType.FINISH);
        if (finishButton != null) {
            styleButton(finishButton,null, buttonBaseColor, shadowColor, borderColorFocus);
        }

        Button nextButton = (Button) popUp.getDialogPane().lookupButton(ButtonType.NEXT);
        if (nextButton != null) {
            styleButton(nextButton,null, buttonBaseColor, shadowColor, borderColorFocus);
        }

        Button noButton = (Button) popUp.getDialogPane().lookupButton(ButtonType.NO);
        if (noButton != null) {
            styleButton(noButton,null, buttonBaseColor, shadowColor, borderColorFocus);
        }

        Button previousButton = (Button) popUp.getDialogPane().lookupButton(ButtonType.PREVIOUS);
        if (previousButton != null) {
            styleButton(previousButton,null, buttonBaseColor, shadowColor, borderColorFocus);
        }

        Button yesButton = (Button) popUp.getDialogPane().lookupButton(ButtonType.YES);
        if (yesButton != null) {
            styleButton(yesButton,null, buttonBaseColor, shadowColor, borderColorFocus);
        }

        // A true flag waits for the user via showAndWait and stores the choice in result; false
        // opens the dialog with show() and returns at once, leaving result null.
        if (isNonBlocking) {
            result = popUp.showAndWait();
        }
        else {
            popUp.show();
        }
    }

    /**
     * Gives the button a rounded fill in the base colour and wires three handlers. Entering shows
     * a hand cursor and a shadowColor shadow. Leaving restores the default cursor and keeps a
     * borderColorFocus shadow only while the button holds focus. Focus changes add a shadowColor
     * shadow or clear the effect.
     */
    private static void styleButton(Button button, String text, Color buttonBaseColor, Color shadowColor, Color borderColorFocus) {
        button.setBackground(new Background(new BackgroundFill(buttonBaseColor, new CornerRadii(5), Insets.EMPTY)));
        button.setOnMouseEntered(ev -> {
            // The cursor is set on the scene root, so the exit handler must reset it there or the
            // hand would stay over the whole dialog.
            button.getScene().getRoot().setCursor(Cursor.HAND);
            GuiUtil.applyDropShadow(button, shadowColor);
        });
        button.setOnMouseExited(ev -> {
            button.getScene().getRoot().setCursor(Cursor.DEFAULT);
            button.setEffect(null);
            if (button.isFocused()) {
                GuiUtil.applyDropShadow(button, borderColorFocus);
            }
            else {
                button.setEffect(null);
            }
        });
        button.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (button.isFocused()) {
                GuiUtil.applyDropShadow(button, shadowColor);
            }
            else {
                button.setEffect(null);
            }
        });
        if (text != null) {
            button.setText(text);
        }
    }

    public final Optional getResult() {
        return result;
    }
}
