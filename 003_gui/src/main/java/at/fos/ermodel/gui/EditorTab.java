/*
 * Puts one DiagramCanvas in a StackPane inside a ScrollPane and shows it as a tab titled with the
 * file's name or, without a file, the given name. Key presses on the scroll pane, the pane and the
 * canvas all go to the canvas's onKeyPressed. Any key event on the pane or scroll pane first pulls
 * focus to the scroll pane. Closing asks for confirmation, and the last tab in its pane cannot be
 * closed.
 */
package at.fos.ermodel.gui;

import java.io.File;
import java.util.Optional;

import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.StackPane;

public final class EditorTab extends Tab {

    public final DiagramCanvas editor;

    /**
     * stack pane holding the canvas, wrapped by the scroll pane
     */
    public final StackPane pane = new StackPane();

    private ScrollPane scroll;

    /**
     * constructor
     *
     * @param name name of tab
     * @param file data to be shown on canvas
     */
    public EditorTab(EditorController mainWindow, String name, File file) {
        pane.setBackground(Resources.darkBackground);
        // The canvas gets this tab, so dialogs can reach it through canvas.getTab() and append "*"
        // to its title.
        this.editor = new DiagramCanvas(mainWindow, file, this);
        pane.getChildren().add(this.editor);
        this.scroll = new ScrollPane(pane);
        this.pane.setFocusTraversable(true);
        this.scroll.setFocusTraversable(true);
        // Scroll values run from 0 to 2000 on both axes instead of the default 0 to 1.
        this.scroll.setVmin(0);
        this.scroll.setVmax(2000);
        this.scroll.setHmin(0);
        this.scroll.setHmax(2000);
        //set focus
        this.pane.addEventFilter(KeyEvent.ANY, keyEvent -> this.scroll.requestFocus());

        //set focus
        this.scroll.addEventFilter(KeyEvent.ANY, keyEvent -> this.scroll.requestFocus());

        // Consuming the close event keeps the tab open; a lone tab is refused without a prompt.
        this.setOnCloseRequest(windowEvent -> {
            if (this.getTabPane().getTabs().size() > 1) {
                final StyledAlert alert = new StyledAlert(null,
                        AlertType.CONFIRMATION, "Close Tab", "", "Do you really want to close",
                        true, Resources.erdLogoImage, "OK", "Cancel", Resources.lightGrayColor,
                        Resources.redColor, Resources.blueColor);
                Optional<ButtonType> result = alert.getResult();
                if (result.isPresent() && result.get() == ButtonType.OK) {
                    // On OK the main window goes back to selection mode, and the event is left
                    // unconsumed so the tab closes.
                    mainWindow.selectionModeButton.setSelected(true);
                } else {
                    windowEvent.consume();
                }
            } else {
                windowEvent.consume();
            }
        });

        this.scroll.setOnKeyPressed(this.editor::onKeyPressed);
        this.pane.setOnKeyPressed(this.editor::onKeyPressed);
        this.editor.setOnKeyPressed(this.editor::onKeyPressed);
        this.setContent(this.scroll);
        if (file == null) {
            this.setText(name);
        } else {
            // getName() gives only the last element of the path.
            this.setText(file.getName());
        }
        this.editor.requestFocus();
    }
}
