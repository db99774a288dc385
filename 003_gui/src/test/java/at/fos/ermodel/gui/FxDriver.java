package at.fos.ermodel.gui;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Drives the program from a test thread the way a user does: clicks and keys go to the nodes as
 * events on the JavaFX thread, and the modal dialogs they open are answered while they block.
 */
final class FxDriver {

    static {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyRunning) {
        }
        Platform.setImplicitExit(false);
    }

    private FxDriver() {
    }

    /** Runs the code on the JavaFX thread and waits for its result. */
    static <T> T fx(Callable<T> code) {
        if (Platform.isFxApplicationThread()) {
            try {
                return code.call();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(code.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            return result.get(20, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e.getCause() != null ? e.getCause() : e);
        }
    }

    static void fx(Runnable code) {
        fx(() -> {
            code.run();
            return null;
        });
    }

    /** Queues code that may open a modal dialog; the dialog is then answered with awaitWindow. */
    static void later(Runnable code) {
        Platform.runLater(code);
    }

    /** Lets the JavaFX thread finish what is queued, including a dialog's close. */
    static void settle() {
        fx(() -> null);
        fx(() -> null);
    }

    /** Waits until a window of the given type shows and matches. */
    static <T extends Window> T awaitWindow(Class<T> type, Predicate<T> match) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            T found = fx(() -> Window.getWindows().stream().filter(w -> type.isInstance(w) && w.isShowing())
                    .map(type::cast).filter(match).reduce((a, b) -> b).orElse(null));
            if (found != null) {
                return found;
            }
            pause(50);
        }
        fail("no " + type.getSimpleName() + " opened");
        return null;
    }

    /** Waits until no window of the type shows any more. */
    static void awaitClosed(Class<? extends Window> type) {
        long end = System.currentTimeMillis() + 30000;
        while (fx(() -> Window.getWindows().stream().anyMatch(w -> type.isInstance(w) && w.isShowing()))) {
            if (System.currentTimeMillis() > end) {
                fail(type.getSimpleName() + " stays open");
            }
            pause(100);
        }
        settle();
    }

    static <T extends Window> T awaitWindow(Class<T> type) {
        return awaitWindow(type, w -> true);
    }

    /** Starts the program through MainApp and returns its main window. */
    static EditorController start() {
        fx(() -> new MainApp().start(new Stage()));
        return awaitWindow(EditorController.class);
    }

    /** Hides the main window and whatever else the test left open. */
    static void close(EditorController window) {
        fx(() -> Window.getWindows().stream().filter(Window::isShowing).toList().forEach(Window::hide));
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A mouse event at the node's local coordinates, built as the scene would deliver it. */
    static MouseEvent mouse(Node node, javafx.event.EventType<MouseEvent> type, MouseButton button,
            double x, double y) {
        Point2D scene = node.localToScene(x, y);
        Point2D screen = node.localToScreen(x, y);
        return new MouseEvent(type, scene.getX(), scene.getY(), screen.getX(), screen.getY(), button, 1,
                false, false, false, false, button == MouseButton.PRIMARY, false,
                button == MouseButton.SECONDARY, false, false, false, null);
    }

    /**
     * Queues a move to the point, a press, a release and a click there; a dialog opened by the
     * press blocks the queue.
     */
    static void click(Node node, MouseButton button, double x, double y) {
        later(() -> {
            Event.fireEvent(node, mouse(node, MouseEvent.MOUSE_MOVED, MouseButton.NONE, x, y));
            Event.fireEvent(node, mouse(node, MouseEvent.MOUSE_PRESSED, button, x, y));
            Event.fireEvent(node, mouse(node, MouseEvent.MOUSE_RELEASED, button, x, y));
            Event.fireEvent(node, mouse(node, MouseEvent.MOUSE_CLICKED, button, x, y));
        });
    }

    static void click(Node node, double x, double y) {
        click(node, MouseButton.PRIMARY, x, y);
    }

    static void move(Node node, double x, double y) {
        fx(() -> Event.fireEvent(node, mouse(node, MouseEvent.MOUSE_MOVED, MouseButton.NONE, x, y)));
    }

    /** Presses the primary button at the start, drags in steps of one pixel and releases. */
    static void drag(Node node, double x0, double y0, double x1, double y1) {
        fx(() -> {
            Event.fireEvent(node, mouse(node, MouseEvent.MOUSE_MOVED, MouseButton.NONE, x0, y0));
            Event.fireEvent(node, mouse(node, MouseEvent.MOUSE_PRESSED, MouseButton.PRIMARY, x0, y0));
            int steps = (int) Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
            for (int i = 1; i <= steps; i++) {
                Event.fireEvent(node, mouse(node, MouseEvent.MOUSE_DRAGGED, MouseButton.PRIMARY,
                        x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps));
            }
            Event.fireEvent(node, mouse(node, MouseEvent.MOUSE_RELEASED, MouseButton.PRIMARY, x1, y1));
        });
    }

    static KeyEvent key(KeyCode code, boolean control) {
        return new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, control, false, false);
    }

    /** Queues a key press on the node. */
    static void press(Node node, KeyCode code, boolean control) {
        later(() -> Event.fireEvent(node, key(code, control)));
    }

    /** The active tab's canvas, once the tab pane shows it. */
    static DiagramCanvas canvas(EditorController window) {
        DiagramCanvas canvas = fx(() -> window.getActiveTab().editor);
        for (int i = 0; i < 200 && fx(() -> canvas.localToScreen(0, 0) == null); i++) {
            pause(50);
        }
        return canvas;
    }

    /** Picks a toolbar button or menu item as a click on it does. */
    static void use(ButtonBase tool) {
        fx(tool::fire);
    }

    /** The main window's menu item with the text, as the menu bar shows it. */
    static MenuItem menuItem(EditorController window, String text) {
        return fx(() -> ((MenuBar) ((Parent) window.getScene().getRoot()).getChildrenUnmodifiable().get(0)).getMenus()
                .stream().flatMap(m -> m.getItems().stream()).filter(i -> text.equals(i.getText())).findFirst().get());
    }

    /** Clicks a menu item; a radio item is selected first, as the menu does on a click. */
    static void use(MenuItem item) {
        fx(() -> {
            if (item instanceof RadioMenuItem radio) {
                radio.setSelected(radio.getToggleGroup() != null || !radio.isSelected());
            }
            item.fire();
        });
    }

    /** Clicks the tool's place on the canvas and answers the dialog that asks for its name. */
    static GraphicElement draw(EditorController window, ButtonBase tool, double x, double y, String name) {
        use(tool);
        DiagramCanvas canvas = canvas(window);
        click(canvas, x, y);
        if (tool == window.isaRelationshipButton) {
            answerPartialTotal(name.substring(0, 1), name.substring(1));
        } else if (tool == window.borderedTextButton || tool == window.plainTextButton) {
            answer(awaitWindow(TextAreaDialog.class).getTextArea(), name, KeyCode.ENTER);
        } else {
            answer(awaitWindow(NameDialog.class).getNameField(), name, KeyCode.ENTER);
        }
        settle();
        return fx(() -> (GraphicElement) canvas.getItems().stream()
                .max((a, b) -> Long.compare(((GraphicElement) a).getElementId(), ((GraphicElement) b).getElementId()))
                .get());
    }

    /** Types the marks into the open partial/total dialog and presses Enter in its last field. */
    static void answerPartialTotal(String partial, String disjunct) {
        PartialTotalDialog dialog = awaitWindow(PartialTotalDialog.class);
        fx(() -> {
            dialog.getPartialField().setText(partial);
            dialog.getDisjunctField().setText(disjunct);
            Event.fireEvent(dialog.getDisjunctField(), key(KeyCode.ENTER, false));
        });
    }

    /** Types the cardinality into the open min/max dialog and presses Enter in its last field. */
    static void answerMinMax(String min, String max) {
        MinMaxDialog dialog = awaitWindow(MinMaxDialog.class);
        fx(() -> {
            dialog.getMinField().setText(min);
            dialog.getMaxField().setText(max);
            Event.fireEvent(dialog.getMaxField(), key(KeyCode.ENTER, false));
        });
    }

    /** Where a node's anchor (1 left, 2 top, 3 right, 4 bottom) lies on the canvas. */
    static double[] anchor(GraphicElement node, int side) {
        return fx(() -> ((LabeledNode) node).getAnchorPoint((byte) side));
    }

    /**
     * Connects two nodes with the tool by two clicks on their anchors; a min/max dialog is answered
     * with the given cardinality. Returns the connection made, or null when none was.
     */
    static Connection connect(EditorController window, ButtonBase tool, GraphicElement from, int fromSide,
            GraphicElement to, int toSide, String min, String max) {
        use(tool);
        DiagramCanvas canvas = canvas(window);
        int before = fx(() -> canvas.getItems().size());
        double[] a = anchor(from, fromSide);
        double[] b = anchor(to, toSide);
        click(canvas, a[0], a[1]);
        click(canvas, b[0], b[1]);
        if (min != null) {
            answerMinMax(min, max);
        }
        settle();
        return fx(() -> canvas.getItems().size() > before ? (Connection) canvas.getItems().stream()
                .filter(e -> e instanceof Connection).max((x, y) -> Long.compare(((GraphicElement) x).getElementId(),
                        ((GraphicElement) y).getElementId())).get() : null);
    }

    /** Hovers the element in selection mode, which selects it, and opens its context menu. */
    static ContextMenu contextMenu(EditorController window, double x, double y) {
        use(window.selectionModeButton);
        DiagramCanvas canvas = canvas(window);
        move(canvas, x, y);
        click(canvas, MouseButton.SECONDARY, x, y);
        return awaitWindow(ContextMenu.class);
    }

    /** Clicks the visible menu item whose text starts with the label; its dialog may then block. */
    static void choose(ContextMenu menu, String label) {
        MenuItem item = fx(() -> menu.getItems().stream().filter(i -> i.isVisible() && i.getText().startsWith(label))
                .findFirst().get());
        later(() -> {
            menu.hide();
            item.fire();
        });
    }

    /** Picks the attribute's data generation type in its Attribute Transformation dialog. */
    static void generate(EditorController window, GraphicElement attribute, String type) {
        choose(contextMenu(window, attribute.getXPos(), attribute.getYPos()), "Attribute Transformation");
        ColumnDialog dialog = awaitWindow(ColumnDialog.class);
        fx(() -> dialog.getDataGenerationBox().getSelectionModel().select(type));
        press(dialog, "Ok");
        settle();
    }

    /** Presses the button with the caption in the window. */
    static void press(Window window, String caption) {
        later(() -> window.getScene().getRoot().lookupAll(".button").stream()
                .filter(n -> caption.equals(((Button) n).getText())).findFirst().map(Button.class::cast).get().fire());
    }

    /**
     * Answers the native file chooser with the title: the path is typed into it and Enter pressed,
     * as a user does (xdotool sends the keys through the X server).
     */
    static void chooseFile(String title, File file, boolean save) {
        String keys = (save ? "xdotool key ctrl+a; " : "") + "xdotool type --delay 15 '" + file.getAbsolutePath()
                + "'; sleep 0.5; xdotool key Return";
        try {
            Process p = new ProcessBuilder("bash", "-c", "timeout 20 xdotool search --sync --name '" + title
                    + "' windowfocus --sync && sleep 0.5 && " + keys).inheritIO().start();
            if (!p.waitFor(40, TimeUnit.SECONDS) || p.exitValue() != 0) {
                fail("file chooser '" + title + "' not answered");
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Types the text into the field and presses the key there, as a user answers a dialog. */
    static void answer(TextInputControl field, String text, KeyCode key) {
        fx(() -> {
            field.setText(text);
            field.positionCaret(text.length());
            Event.fireEvent(field, key(key, false));
        });
    }
}
