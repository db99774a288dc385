package at.fos.ermodel.gui;

import static at.fos.ermodel.gui.FxDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TreeItem;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs: new model, tabs, info area, Help > Version, Edit menu, Exit. */
class MenuJobsTest {

    private EditorController window;

    @BeforeEach
    void startProgram() {
        window = FxDriver.start();
    }

    @AfterEach
    void closeProgram() {
        FxDriver.close(window);
    }

    private List<?> listed() {
        return fx(() -> List.copyOf(window.elementList.getItems()));
    }

    @Test
    void newModelOpensAnEmptySelectedTab() {
        draw(window, window.entitySetButton, 100, 100, "Customer");
        use(window.newItem);
        assertEquals(2, fx(() -> window.modelTabs.getTabs().size()));
        EditorTab tab = fx(window::getActiveTab);
        assertEquals("erm1.erm", fx(tab::getText));
        assertSame(tab, fx(() -> window.modelTabs.getSelectionModel().getSelectedItem()));
        assertEquals(List.of(), fx(() -> List.copyOf(tab.editor.getItems())));
        assertEquals(List.of(), listed());
    }

    /** Clicks the close button on the selected tab's header. */
    private void clickTabClose() {
        Node close = null;
        for (int i = 0; i < 100 && close == null; i++) {
            pause(50);
            close = fx(() -> {
                window.modelTabs.applyCss();
                window.modelTabs.layout();
                return window.modelTabs.lookupAll(".tab-close-button").stream().filter(Node::isVisible)
                        .findFirst().orElse(null);
            });
        }
        Node button = close;
        later(() -> {
            Event.fireEvent(button, mouse(button, MouseEvent.MOUSE_PRESSED, MouseButton.PRIMARY, 2, 2));
            Event.fireEvent(button, mouse(button, MouseEvent.MOUSE_RELEASED, MouseButton.PRIMARY, 2, 2));
        });
    }

    private String treeTables() {
        return fx(() -> window.elementTreeItem.getChildren().stream()
                .map(i -> ((RelationalTable) ((TreeItem<?>) i).getValue()).getName()).toList().toString());
    }

    @Test
    void tabsSwitchListAndTreeAndCloseAfterConfirmation() {
        GraphicElement customer = draw(window, window.entitySetButton, 100, 100, "Customer");
        Tab first = fx(window::getActiveTab);
        use(window.newItem);
        GraphicElement product = draw(window, window.entitySetButton, 100, 100, "Product");
        use(window.selectionModeButton);
        use(window.relationalModelCheckBox);
        assertEquals("[p_product]", treeTables());

        fx(() -> window.modelTabs.getSelectionModel().select(first));
        assertEquals(List.of(customer), listed());
        assertEquals("[c_customer]", treeTables());

        // closing asks first; Cancel keeps the tab, OK closes it
        clickTabClose();
        press(awaitWindow(Stage.class, s -> s.getScene().getRoot() instanceof DialogPane), "Cancel");
        settle();
        assertEquals(2, fx(() -> window.modelTabs.getTabs().size()));
        clickTabClose();
        press(awaitWindow(Stage.class, s -> s.getScene().getRoot() instanceof DialogPane), "OK");
        settle();
        assertFalse(fx(() -> window.modelTabs.getTabs().contains(first)));
        assertEquals(List.of(product), listed());

        // the last tab stays, without asking
        clickTabClose();
        settle();
        assertEquals(1, fx(() -> window.modelTabs.getTabs().size()));
    }

    @Test
    void infoAreaExpandsAndCollapses() {
        use(window.expandToggle);
        assertEquals(200, fx(window.infoPane::getPrefWidth));
        assertTrue(fx(window.dataCheckBox::isVisible));
        use(window.expandToggle);
        assertEquals(8, fx(window.infoPane::getPrefWidth));
        assertFalse(fx(window.dataCheckBox::isVisible));
    }

    @Test
    void helpVersionNamesProgramAndJavaRuntime() {
        later(() -> window.versionItem.fire());
        Stage alert = awaitWindow(Stage.class, s -> s.getScene().getRoot() instanceof DialogPane);
        DialogPane pane = (DialogPane) alert.getScene().getRoot();
        String title = fx(window::getTitle);
        assertEquals(title.substring(0, title.indexOf(" ~ ")), fx(pane::getHeaderText));
        assertEquals("jre-" + System.getProperty("java.version"), fx(pane::getContentText));
        assertTrue(title.contains("[jre-" + System.getProperty("java.version") + " "));
        press(alert, "OK");
        settle();
        assertFalse(fx(alert::isShowing));
    }

    @Test
    void editMenuItemsDoWhatTheirShortcutsDo() {
        DiagramCanvas canvas = canvas(window);
        GraphicElement customer = draw(window, window.entitySetButton, 100, 100, "Customer");
        GraphicElement orders = draw(window, window.relationshipButton, 400, 100, "orders");
        use(window.undoItem);
        assertEquals(List.of(customer), fx(() -> List.copyOf(canvas.getItems())));
        assertEquals(List.of(customer), listed());

        draw(window, window.relationshipButton, 400, 100, "orders");
        use(window.selectAllItem);
        assertTrue(fx(window.selectionModeButton::isSelected));
        use(window.copyItem);
        use(window.pasteItem);
        assertEquals(4, fx(() -> canvas.getItems().size()));
        press(canvas, KeyCode.ESCAPE, false);

        use(window.selectAllItem);
        use(window.cutItem);
        assertEquals(List.of(), fx(() -> List.copyOf(canvas.getItems())));
        use(window.pasteItem);
        assertEquals(4, fx(() -> canvas.getItems().size()));
        assertNotSame(orders, fx(() -> canvas.getItems().get(1)));
    }

    @Test
    void exitClosesTheWindow() {
        use(window.exitItem);
        assertFalse(fx(window::isShowing));
    }
}
