/*
 * Builds and shows a JavaFX Alert through one of three constructors. The first loads a window icon
 * from a file path. The second takes an Image and applies the shared setAlert defaults. The third
 * adds dark-mode styling, custom OK and Cancel texts and hover and focus effects on top of those
 * defaults. Each constructor either blocks in showAndWait and stores the outcome, or calls show
 * and returns at once; callers read the outcome through getResult after construction.
 */
package at.fos.ermodel.gui;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Optional;

import javafx.embed.swing.SwingFXUtils;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import javax.imageio.ImageIO;

public class AlertDialog {
    /**
     * Stays null when the dialog was shown with show rather than showAndWait, so getResult then
     * returns null, not an empty Optional.
     */
    private Optional<ButtonType> result;
    /**
     * Assigned by setAlert and by the third constructor; the first constructor uses a local Alert,
     * so this field stays null there.
     */
    private Alert alert;
    
    /**
     * Reads the icon file through ImageIO and converts it with SwingFXUtils; a missing file's
     * IOException is ignored and a null image is skipped, so the default icon remains.
     */
    public AlertDialog(Window window,
            Alert.AlertType alertType,
            String title,
            String header,
            String contentText,Boolean showAndWait,String imageNameInclPath) {
        
        Alert alert = new Alert(alertType);
        alert.initOwner(window);
        alert.setTitle(title);
        alert.setHeaderText(header);              
        alert.setContentText(contentText);
        
        if(imageNameInclPath!=null) {
            File iconImageFile = new File(imageNameInclPath);
            BufferedImage bi = null;
            try {
                bi = ImageIO.read(iconImageFile);
            } catch (IOException ex) {
                
            }
            if(bi!=null) {
                Image image = SwingFXUtils.toFXImage(bi, null);
                ((Stage)alert.getDialogPane().getScene().getWindow()).getIcons().add(image);
            }
        }
        ((Stage)alert.getDialogPane().getScene().getWindow()).setAlwaysOnTop(true);
        
        // showAndWait blocks until the dialog closes, so the result is ready when the constructor
        // returns; show returns immediately.
        if(showAndWait) {
            result = alert.showAndWait();
        } else {
            alert.show();
        }
    }
    
    public AlertDialog(Window window,
            Alert.AlertType alertType,
            String title,
            String header,
            String contentText,Boolean showAndWait,
            Image image) {
        
        // Gets the type graphic, grey background, blocked window close and always-on-top placement
        // from setAlert, but leaves the buttons in their default look.
        Alert alert = setAlert(window,alertType,title,header,contentText,image);
                      
        if(showAndWait) {
            result = alert.showAndWait();
        } else {
            alert.show();
        }
    }
    public AlertDialog(Window window,
            Alert.AlertType alertType,
            String title,
            String header,
            String contentText,
            Boolean showAndWait,
            Image image,
            String okBtnText, 
            String cancelBtnText,
            Color btnBackgroundColor,
            Color btnSelectedColor,
            Color btnFocusColor,boolean darkmode) {
        
        // setAlert also stores the Alert in the field, so this assignment keeps the field and the
        // returned dialog the same.
        alert = setAlert(window,alertType,title,header,contentText,image);
        
          
        // Color.toString gives 0xRRGGBBAA, so substring(2,8) keeps the six RGB digits; for example
        // 0x202020ff becomes #202020, which becomes the pane's -fx-base.
        if(darkmode) {
            String hexBg = new StringBuilder("#")
                    .append(C2.ERMBackgroundColor.toString().substring(2,8)).toString();

            alert.getDialogPane().setStyle(new StringBuilder("-fx-base: ").append(hexBg).toString());
        }
        
        // lookupButton returns null for button types the alert does not contain, so each type is
        // checked before styling; only OK and CANCEL get the caller's texts, and the other types
        // keep their default labels.
        Button button = (Button) alert.getDialogPane().lookupButton(ButtonType.OK);
        if(button!=null) {
            setButtonLookAndFeel(alert,
                button,
                okBtnText,
                btnBackgroundColor,
                btnSelectedColor,
                btnFocusColor);
        }
        
        button = (Button) alert.getDialogPane().lookupButton(ButtonType.CANCEL);
        if(button!=null) {   
            setButtonLookAndFeel(alert,
                button,
                cancelBtnText,
                btnBackgroundColor,
                btnSelectedColor,
                btnFocusColor);
        }
        button = (Button) alert.getDialogPane().lookupButton(ButtonType.APPLY);
        if(button!=null) {   
            setButtonLookAndFeel(alert,
                button,
                null,
                btnBackgroundColor,
                btnSelectedColor,
                btnFocusColor);
        }
        button = (Button) alert.getDialogPane().lookupButton(ButtonType.CLOSE);
        if(button!=null) {   
            setButtonLookAndFeel(alert,
                button,
                null,
                btnBackgroundColor,
                btnSelectedColor,
                btnFocusColor);
        }
        button = (Button) alert.getDialogPane().lookupButton(ButtonType.FINISH);
        if(button!=null) {   
            setButtonLookAndFeel(alert,
                button,
                null,
                btnBackgroundColor,
                btnSelectedColor,
                btnFocusColor);
        }
        button = (Button) alert.getDialogPane().lookupButton(ButtonType.NEXT);
        if(button!=null) {   
            setButtonLookAndFeel(alert,
                button,
                null,
                btnBackgroundColor,
                btnSelectedColor,
                btnFocusColor);
        }
        button = (Button) alert.getDialogPane().lookupButton(ButtonType.NO);
        if(button!=null) {   
            setButtonLookAndFeel(alert,
                button,
                null,
                btnBackgroundColor,
                btnSelectedColor,
                btnFocusColor);
        }
        button = (Button) alert.getDialogPane().lookupButton(ButtonType.PREVIOUS);
        if(button!=null) {   
            setButtonLookAndFeel(alert,
                button,
                null,
                btnBackgroundColor,
                btnSelectedColor,
                btnFocusColor);
        }
        button = (Button) alert.getDialogPane().lookupButton(ButtonType.YES);
        if(button!=null) {   
            setButtonLookAndFeel(alert,
                button,
                null,
                btnBackgroundColor,
                btnSelectedColor,
                btnFocusColor);
        }
        
        if(showAndWait) {
            result = alert.showAndWait();
        } else {
            alert.show();
        }
    }

    /**
     * Gives the button a rounded background and three listeners: entering shows the
     * selected-colour border, leaving falls back to the focus border if the button still has
     * focus, and focus changes toggle the focus border. A null buttonText keeps the current label.
     */
    private void setButtonLookAndFeel(Alert alert,
            Button button,String buttonText,
            Color btnBackgroundColor,
            Color btnSelectedColor,
            Color btnFocusColor) {
        
        button.setBackground(new Background(
                new BackgroundFill(btnBackgroundColor,
                        new CornerRadii(5),
                        Insets.EMPTY)));

        button.setOnMouseEntered(new EventHandler<MouseEvent>(){
            @Override
            public void handle(MouseEvent event) {
                // The cursor is set on the scene root, so it stays a hand over the whole dialog
                // until the exit handler resets it.
                button.getScene().getRoot().setCursor(Cursor.HAND);
                SCTools.BorderToNode(button,btnSelectedColor,10);
            }
        });
        button.setOnMouseExited(new EventHandler<MouseEvent>(){
            @Override
            public void handle(MouseEvent event) {
                button.getScene().getRoot().setCursor(Cursor.DEFAULT);
                // Clears any effect before deciding whether to redraw the focus border.
                button.setEffect(null);
                if(button.isFocused()) 
                    SCTools.BorderToNode(button,btnFocusColor,10);
                else 
                    button.setEffect(null);
            }
        });
        button.focusedProperty().addListener((observable,oldValue,newValue)->{
            if(button.isFocused()) 
                SCTools.BorderToNode(button,btnFocusColor,10);
            else 
                button.setEffect(null);
        });
        if(buttonText!=null)
            button.setText(buttonText); 
    }

    /**
     * Creates the Alert, stores it in the field and returns it without showing it, so the caller
     * can still style buttons before show or showAndWait.
     */
    private Alert setAlert(Window window,
            Alert.AlertType alertType,
            String title,
            String header,
            String contentText, Image image) {
        
        alert = new Alert(alertType);
        alert.setTitle(title);
        alert.setHeaderText(header);              
        alert.setContentText(contentText);
        // initOwner and initStyle are only permitted before the dialog is first shown, which is
        // why they run here during construction.
        alert.initOwner(window);
        alert.initStyle(StageStyle.DECORATED);
        ImageView iv = null;
        // INFORMATION, CONFIRMATION and ERROR get a classpath image scaled to 30 by 30 pixels.
        switch (alertType) {
            case INFORMATION:
                iv = new ImageView(new Image(getClass().getResourceAsStream("/applicationimages/alertinformation.png")));
                break;
            case CONFIRMATION:
                iv = new ImageView(new Image(getClass().getResourceAsStream("/applicationimages/alertconfirmation.png")));
                break;
            case ERROR:
                iv = new ImageView(new Image(getClass().getResourceAsStream("/applicationimages/alerterror.png")));
                break;
            default:
                break;
        }

        // WARNING and NONE alerts have no own image
        if(iv!=null) {
            iv.setFitWidth(30);
            iv.setFitHeight(30);
        }
        alert.setGraphic(iv);
        // The three passes pin the min height, min width and max width of the pane's direct Label
        // children to their preferred size, so a label neither shrinks below its text nor
        // stretches beyond it.
        alert.getDialogPane().getChildren().stream()
                .filter(node -> node instanceof Label)
                .forEach(node -> ((Label)node).setMinHeight(Region.USE_PREF_SIZE));

        alert.getDialogPane().getChildren().stream().filter(node -> node instanceof Label)
                .forEach(node -> ((Label)node).setMinWidth(Region.USE_PREF_SIZE));

        alert.getDialogPane().getChildren().stream().filter(node -> node instanceof Label)
                .forEach(node -> ((Label)node).setMaxWidth(Region.USE_PREF_SIZE));

        alert.getDialogPane().setBackground(new Background(
                new BackgroundFill(Color.GAINSBORO, CornerRadii.EMPTY, Insets.EMPTY)));

        
        Stage stage = (Stage)alert.getDialogPane().getScene().getWindow();

        if(image!=null) 
            stage.getIcons().add(image);

        // Consuming every close request makes the window's close button do nothing; the dialog is
        // dismissed through its buttons.
        stage.setOnCloseRequest(new EventHandler<WindowEvent>(){
            @Override
            public void handle(WindowEvent event) {
                event.consume();
            }
        });

        stage.centerOnScreen();
        stage.setAlwaysOnTop(true);
        
        return alert;
    }

    /**
     * Null when the dialog was shown without waiting; otherwise an Optional that is empty if no
     * button produced a result.
     */
    public Optional<ButtonType> getResult() {
        return this.result;
    }
    public Alert getAlert() {
        return this.alert;
    }
}
