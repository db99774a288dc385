/*
 * Builds and shows a JavaFX Alert with a gray background, an icon pane picked by alert type,
 * labels held at their preferred size, and custom-colored buttons. The constructor does all the
 * work: it configures the dialog, its window and each of nine standard button types the alert
 * holds, then either blocks until the user answers and stores that answer, or shows the dialog and
 * returns at once. The static helper styleButton wires each button's background, cursor and glow
 * to mouse and focus events, and getResult hands back the stored answer.
 */
package at.fos.ermodel.gui;

import java.util.Optional;

import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

public final class StyledAlert {

    /**
     * Assigned only on the modal path; after a non-modal construction it stays null rather than an
     * empty Optional.
     */
    private Optional result;

    /**
     * The modal flag is unboxed in the final if, so passing null throws a NullPointerException
     * after the dialog is fully built.
     */
    public StyledAlert(final Window window, final Alert.AlertType alertType, final String title, final String headerText, final String contentText, final Boolean modal, final Image applicationImage, final String acceptButtonCaption, final String declineButtonCaption, final Color buttonsBackColor, final Color buttonsGlowColor, final Color buttonsExitGlowColor) {
        Dialog dialog = new Alert(alertType);
        dialog.setTitle(title);
        dialog.setHeaderText(headerText);
        dialog.setContentText(contentText);
        dialog.initOwner(window);
        dialog.initStyle(StageStyle.DECORATED);

        StackPane errorFace;
        // ERROR and INFORMATION get their own panes; WARNING, CONFIRMATION and NONE all fall to
        // the default pane.
        switch (alertType) {
            case ERROR: {
                errorFace = Resources.errorPaneA;
                break;
            }
            case INFORMATION: {
                errorFace = Resources.errorPaneC;
                break;
            }
            default: {
                errorFace = Resources.errorPaneB;
                break;
            }
        }
        dialog.setGraphic(errorFace);

        ((Pane) dialog.getDialogPane()).getChildren().stream().filter(node -> node instanceof Label).forEach(node -> ((Label) node).setMinHeight(Region.USE_PREF_SIZE));

        ((Pane) dialog.getDialogPane()).getChildren().stream().filter(node -> node instanceof Label).forEach(node -> ((Label) node).setMinWidth(Region.USE_PREF_SIZE));

        ((Pane) dialog.getDialogPane()).getChildren().stream().filter(node -> node instanceof Label).forEach(node -> ((Label) node).setMaxWidth(Region.USE_PREF_SIZE));

        // A flat Gainsboro fill with no rounding or insets replaces the dialog pane's default
        // background.
        dialog.getDialogPane().setBackground(new Background(new BackgroundFill[]{new BackgroundFill(Color.GAINSBORO, CornerRadii.EMPTY, Insets.EMPTY)}));

        // The dialog's window already exists before it is shown, so icon, close handling and
        // placement are set up ahead of display.
        Stage stage = (Stage) dialog.getDialogPane().getScene().getWindow();
        if (applicationImage != null) {
            stage.getIcons().add(applicationImage);
        }
        // Consuming every close request disables the window's close control, so the dialog can
        // only be dismissed through its buttons.
        stage.setOnCloseRequest(evt -> evt.consume());
        stage.centerOnScreen();
        stage.setAlwaysOnTop(true);

        // lookupButton returns null for a type the alert lacks; an ERROR alert has only OK, so the
        // Cancel lookup below yields null and is skipped.
        Button OKButton = (Button) dialog.getDialogPane().lookupButton(ButtonType.OK);
        if (OKButton != null) {
            styleButton(OKButton, acceptButtonCaption, buttonsBackColor, buttonsGlowColor, buttonsExitGlowColor);
        }

        Button CancelButton = (Button) dialog.getDialogPane().lookupButton(ButtonType.CANCEL);
        if (CancelButton != null) {
            styleButton(CancelButton, declineButtonCaption, buttonsBackColor, buttonsGlowColor, buttonsExitGlowColor);
        }

        // From here on no caption is passed, so these buttons keep their default text and only the
        // colors and handlers change.
        Button ApplyButton = (Button) dialog.getDialogPane().lookupButton(ButtonType.APPLY);
        if (ApplyButton != null) {
            styleButton(ApplyButton, null, buttonsBackColor, buttonsGlowColor, buttonsExitGlowColor);
        }

        Button CloseButton = (Button) dialog.getDialogPane().lookupButton(ButtonType.CLOSE);
        if (CloseButton != null) {
            styleButton(CloseButton, null, buttonsBackColor, buttonsGlowColor, buttonsExitGlowColor);
        }

        Button FinishButton = (Button) dialog.getDialogPane().lookupButton(ButtonType.FINISH);
        if (FinishButton != null) {
            styleButton(FinishButton, null, buttonsBackColor, buttonsGlowColor, buttonsExitGlowColor);
        }

        Button NextButton = (Button) dialog.getDialogPane().lookupButton(ButtonType.NEXT);
        if (NextButton != null) {
            styleButton(NextButton, null, buttonsBackColor, buttonsGlowColor, buttonsExitGlowColor);
        }

        Button NoButton = (Button) dialog.getDialogPane().lookupButton(ButtonType.NO);
        if (NoButton != null) {
            styleButton(NoButton, null, buttonsBackColor, buttonsGlowColor, buttonsExitGlowColor);
        }

        Button PreviousButton = (Button) dialog.getDialogPane().lookupButton(ButtonType.PREVIOUS);
        if (PreviousButton != null) {
            styleButton(PreviousButton, null, buttonsBackColor, buttonsGlowColor, buttonsExitGlowColor);
        }

        Button YesButton = (Button) dialog.getDialogPane().lookupButton(ButtonType.YES);
        if (YesButton != null) {
            styleButton(YesButton, null, buttonsBackColor, buttonsGlowColor, buttonsExitGlowColor);
        }

        // showAndWait blocks until a button closes the dialog and returns the chosen ButtonType;
        // show returns immediately and leaves result unset.
        if (modal) {
            result = dialog.showAndWait();
        } else {
            dialog.show();
        }
    }

    /**
     * The cursor is set on the scene root, so it changes for the whole dialog, not just the
     * button. On exit the cursor resets and the effect is cleared, then a focused button gets the
     * exit glow instead, so it keeps a distinct glow after the pointer leaves.
     */
    private static void styleButton(Button button, String text, Color buttonsBackColor, Color buttonsGlowColor, Color buttonsExitGlowColor) {
        button.setBackground(new Background(new BackgroundFill[]{new BackgroundFill(buttonsBackColor, new CornerRadii(5.0), Insets.EMPTY)}));

        button.setOnMouseEntered(event -> {
            button.getScene().getRoot().setCursor(Cursor.HAND);
            GuiUtils.applyShadow(button, buttonsGlowColor);
        });

        button.setOnMouseExited(event -> {
            button.getScene().getRoot().setCursor(Cursor.DEFAULT);
            button.setEffect(null);
            if (button.isFocused()) {
                GuiUtils.applyShadow(button, buttonsExitGlowColor);
            } else {
                button.setEffect(null);
            }
        });

        // Reads isFocused instead of newValue; both carry the new state, so gaining focus applies
        // the hover glow and losing it clears any effect.
        button.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (button.isFocused()) {
                GuiUtils.applyShadow(button, buttonsGlowColor);
            } else {
                button.setEffect(null);
            }
        });
        // A null caption leaves the button's existing text in place.
        if (text != null) {
            button.setText(text);
        }
    }

    /**
     * Returns null when the alert was shown non-modally.
     */
    public final Optional getResult() {
        return result;
    }
}
