/*
 * Builds a tab that holds a DiagramCanvas inside a StackPane wrapped in a ScrollPane. Key events
 * from the pane, the scroll pane and the canvas all go to the canvas's key handler. Closing the
 * tab asks for confirmation, and the last remaining tab cannot be closed. The tab title is the
 * file name when a file is given and the supplied name otherwise.
 */
package at.fos.ermodel.gui;

import java.io.File;
import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.StackPane;

public final class DiagramTab extends Tab {
    public final StackPane pane;
    public final DiagramCanvas canvas;
    private ScrollPane scrollPane;

    public DiagramTab(ERModelingWindow erModelingWindow, String name, File file) {
        pane = new StackPane();
        pane.setBackground(AppResources.darkBackground);
        canvas = new DiagramCanvas(erModelingWindow, file, this);
        pane.getChildren().add(canvas);
        scrollPane = new ScrollPane(pane);
        pane.setFocusTraversable(true);
        scrollPane.setFocusTraversable(true);
        // The scroll values run from 0 to 2000 on both axes instead of the default 0 to 1.
        scrollPane.setVmin(0);
        scrollPane.setVmax(2000.0);
        scrollPane.setHmin(0);
        scrollPane.setHmax(2000.0);
        // These filters run before the handlers, so any key event first moves focus to the scroll
        // pane.
        pane.addEventFilter(KeyEvent.ANY, event -> scrollPane.requestFocus());
        scrollPane.addEventFilter(KeyEvent.ANY, event -> scrollPane.requestFocus());

        setOnCloseRequest(event -> {
            // Consuming the close event cancels it, so at least one tab always stays open.
            if (this.getTabPane().getTabs().size() <= 1) {
                event.consume();
            } else {
                StyledAlert result = new StyledAlert(null, Alert.AlertType.CONFIRMATION,
                        "Close Tab", "", "Do you really want to close", true,
                        AppResources.logoImage, "OK", "Cancel", AppResources.mediumGrayColor, AppResources.redColor, AppResources.blueColor);
                Optional<ButtonType> optional = result.getResult();

                // Only an explicit OK lets the close go ahead, after switching the window back to
                // selection mode; Cancel or a dismissed dialog consumes the event.
                if (optional.isPresent() && optional.get() == ButtonType.OK) {
                    erModelingWindow.selectionModeButton.setSelected(true);
                } else {
                    event.consume();
                }
            }
        });
        scrollPane.setOnKeyPressed(canvas::onKeyPressed);
        pane.setOnKeyPressed(canvas::onKeyPressed);
        canvas.setOnKeyPressed(canvas::onKeyPressed);
        setContent(scrollPane);
        if (file == null) {
            setText(name);
        } else {
            setText(file.getName());
        }
        canvas.requestFocus();
    }


}
