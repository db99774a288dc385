package at.fos.ermodel.gui;

import static org.junit.jupiter.api.Assertions.fail;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.geometry.Point2D;
import javafx.scene.Node;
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

    static <T extends Window> T awaitWindow(Class<T> type) {
        return awaitWindow(type, w -> true);
    }

    /** Starts the program through MainApp and returns its main window. */
    static EditorController start() {
        fx(() -> new MainApp().start(new Stage()));
        return awaitWindow(EditorController.class);
    }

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

    /** Queues a press and a release on the node; a dialog opened by the press blocks the queue. */
    static void click(Node node, MouseButton button, double x, double y) {
        later(() -> {
            Event.fireEvent(node, mouse(node, MouseEvent.MOUSE_PRESSED, button, x, y));
            Event.fireEvent(node, mouse(node, MouseEvent.MOUSE_RELEASED, button, x, y));
        });
    }

    static void click(Node node, double x, double y) {
        click(node, MouseButton.PRIMARY, x, y);
    }

    static void move(Node node, double x, double y) {
        fx(() -> Event.fireEvent(node, mouse(node, MouseEvent.MOUSE_MOVED, MouseButton.NONE, x, y)));
    }

    static KeyEvent key(KeyCode code, boolean control) {
        return new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, control, false, false);
    }

    /** Queues a key press on the node. */
    static void press(Node node, KeyCode code, boolean control) {
        later(() -> Event.fireEvent(node, key(code, control)));
    }

    /** Types the text into the field and presses the key there, as a user answers a dialog. */
    static void answer(TextInputControl field, String text, KeyCode key) {
        fx(() -> {
            field.setText(text);
            Event.fireEvent(field, key(key, false));
        });
    }
}
