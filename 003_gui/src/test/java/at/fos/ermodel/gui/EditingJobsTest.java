package at.fos.ermodel.gui;

import static at.fos.ermodel.gui.FxDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javafx.event.Event;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.ContextMenu;
import javafx.scene.image.WritableImage;
import javafx.scene.input.KeyCode;
import javafx.scene.input.ScrollEvent;
import javafx.scene.paint.Color;
import javafx.scene.transform.Transform;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs: context menu, selection and moving, undo/redo, clipboard, zoom, visibility, redraw. */
class EditingJobsTest {

    private EditorController window;
    private DiagramCanvas canvas;
    private GraphicElement customer;
    private GraphicElement orders;
    private Connection line;

    /** Customer --(1,n)-- orders, drawn and joined by the user; Customer is the line's start. */
    @BeforeEach
    void drawCustomerOrders() {
        window = FxDriver.start();
        canvas = canvas(window);
        customer = draw(window, window.entitySetButton, 100, 100, "Customer");
        orders = draw(window, window.relationshipButton, 400, 100, "orders");
        line = connect(window, window.entitySetToRelationshipButton, customer, 3, orders, 1, "1", "n");
    }

    @AfterEach
    void closeProgram() {
        FxDriver.close(window);
    }

    private List<?> items() {
        return fx(() -> List.copyOf(canvas.getItems()));
    }

    @Test
    void contextMenuChangesNameTextMinMaxAndIsaType() {
        GraphicElement isa = draw(window, window.isaRelationshipButton, 100, 400, "pnd");
        GraphicElement note = draw(window, window.borderedTextButton, 400, 400, "Note");

        choose(contextMenu(window, 100, 100), "Change Name");
        answer(awaitWindow(NameDialog.class).getNameField(), "Client", KeyCode.ENTER);
        settle();
        assertEquals("Client", customer.describe());
        // the narrower box takes the start of its line along
        assertArrayEquals(anchor(customer, 3), new double[] { line.getXPos(), line.getYPos() });
        assertArrayEquals(anchor(orders, 1), new double[] { line.getXEnd(), line.getYEnd() });

        choose(contextMenu(window, 400, 400), "Change Text");
        answer(awaitWindow(TextAreaDialog.class).getTextArea(), "Memo", KeyCode.ENTER);
        settle();
        assertEquals("Memo", note.describe().strip());

        double[] a = anchor(customer, 3);
        choose(contextMenu(window, (a[0] + anchor(orders, 1)[0]) / 2, 100), "Change Min/Max");
        answerMinMax("0", "1");
        settle();
        assertEquals("Client(0,1)orders", line.describe());

        choose(contextMenu(window, 100, 400), "Change T-P/D-ND");
        answerPartialTotal("t", "d");
        settle();
        assertEquals("t", ((IsaElement) isa).getLeftLabel());
        assertEquals("d", ((IsaElement) isa).getRightLabel());
    }

    @Test
    void draggingAnElementMovesTheStartOfItsLine() {
        use(window.selectionModeButton);
        drag(canvas, 100, 100, 100, 180);
        assertEquals(180, customer.getYPos());
        assertArrayEquals(anchor(customer, 3), new double[] { line.getXPos(), line.getYPos() });
        assertArrayEquals(anchor(orders, 1), new double[] { line.getXEnd(), line.getYEnd() });
    }

    @Test
    void changeDockingPointKeepsTheOtherEndWhereItWas() {
        double[] ordersAnchor = anchor(orders, 1);
        ContextMenu menu = contextMenu(window, 250, 100);
        assertEquals("Change Docking Point at  Customer",
                fx(() -> menu.getItems().stream().filter(i -> i.isVisible() && i.getText().endsWith("Customer"))
                        .findFirst().get().getText()));
        // re-dock the Customer end: orders stays, the line is drawn again to Customer's top anchor
        choose(menu, "Change Docking Point at  Customer");
        settle();
        double[] top = anchor(customer, 2);
        click(canvas, top[0], top[1]);
        settle();
        Connection docked = (Connection) items().get(items().size() - 1);
        assertNotSame(line, docked);
        assertSame(orders, docked.getStartElement());
        assertSame(customer, docked.getEndElement());
        assertArrayEquals(ordersAnchor, new double[] { docked.getXPos(), docked.getYPos() });
        assertArrayEquals(top, new double[] { docked.getXEnd(), docked.getYEnd() });
        assertEquals("orders(1,n)Customer", docked.describe());
        assertTrue(fx(window.selectionModeButton::isSelected));

        // and the orders end of the new line: Customer stays at its top anchor
        choose(contextMenu(window, (top[0] + ordersAnchor[0]) / 2, (top[1] + ordersAnchor[1]) / 2),
                "Change Docking Point at  orders");
        settle();
        double[] bottom = anchor(orders, 4);
        click(canvas, bottom[0], bottom[1]);
        settle();
        Connection again = (Connection) items().get(items().size() - 1);
        assertSame(customer, again.getStartElement());
        assertArrayEquals(top, new double[] { again.getXPos(), again.getYPos() });
        assertArrayEquals(bottom, new double[] { again.getXEnd(), again.getYEnd() });
    }

    @Test
    void selectionBandArrowKeysAndDeleteOnCanvasAndList() {
        use(window.selectionModeButton);
        // hovering selects the element in the element list
        move(canvas, 400, 100);
        assertSame(orders, fx(() -> window.elementList.getSelectionModel().getSelectedItem()));
        move(canvas, 700, 700);

        // a band around both nodes, then a drag moves all of them and the line follows
        drag(canvas, 20, 20, 500, 160);
        drag(canvas, 300, 300, 300, 340);
        assertEquals(140, customer.getYPos());
        assertEquals(140, orders.getYPos());
        assertArrayEquals(anchor(customer, 3), new double[] { line.getXPos(), line.getYPos() });
        assertArrayEquals(anchor(orders, 1), new double[] { line.getXEnd(), line.getYEnd() });
        press(canvas, KeyCode.ESCAPE, false);

        // arrow keys move every element
        press(canvas, KeyCode.RIGHT, false);
        press(canvas, KeyCode.DOWN, false);
        settle();
        assertEquals(105, customer.getXPos());
        assertEquals(145, orders.getYPos());

        // DEL on the hovered node removes it with its line
        move(canvas, 105, 145);
        press(canvas, KeyCode.DELETE, false);
        settle();
        assertEquals(List.of(orders), items());
        assertEquals(List.of(orders), fx(() -> List.copyOf(window.elementList.getItems())));

        // DEL in the element list removes the element chosen there
        fx(() -> window.elementList.getSelectionModel().select(orders));
        press(window.elementList, KeyCode.DELETE, false);
        settle();
        assertEquals(List.of(), items());
    }

    @Test
    void undoAndRedo() {
        GraphicElement product = draw(window, window.entitySetButton, 700, 100, "Product");
        press(canvas, KeyCode.Z, true);
        settle();
        assertFalse(items().contains(product));
        assertEquals(3, fx(() -> window.elementList.getItems().size()));
        press(canvas, KeyCode.Z, true);
        settle();
        assertEquals(List.of(customer, orders), items());
        press(canvas, KeyCode.Y, true);
        settle();
        assertEquals(List.of(customer, orders, line), items());
        // undo after a redo takes back the redone line
        press(canvas, KeyCode.Z, true);
        settle();
        assertEquals(List.of(customer, orders), items());
    }

    @Test
    void selectAllCopyPasteAndCut() {
        press(canvas, KeyCode.A, true);
        press(canvas, KeyCode.C, true);
        press(canvas, KeyCode.V, true);
        settle();
        List<?> all = items();
        assertEquals(6, all.size());
        Connection pasted = (Connection) all.get(5);
        assertEquals(6, pasted.getElementId());
        // the pasted line joins the pasted nodes, not the originals
        assertSame(all.get(3), pasted.getStartElement());
        assertSame(all.get(4), pasted.getEndElement());
        assertEquals("Customer(1,n)orders", pasted.describe());

        press(canvas, KeyCode.A, true);
        press(canvas, KeyCode.X, true);
        settle();
        assertEquals(List.of(), items());
        // the cut ends the selection, so undo works again
        press(canvas, KeyCode.Z, true);
        settle();
        assertEquals(1, items().size());
        press(canvas, KeyCode.V, true);
        settle();
        assertEquals(7, items().size());
    }

    @Test
    void controlWheelZoomsAndControlZeroResets() {
        fx(() -> Event.fireEvent(canvas, new ScrollEvent(ScrollEvent.SCROLL, 100, 100, 100, 100, false, true, false,
                false, false, false, 0, 40, 0, 40, ScrollEvent.HorizontalTextScrollUnits.NONE, 0,
                ScrollEvent.VerticalTextScrollUnits.NONE, 0, 0, null)));
        assertEquals(1.05, fx(() -> scale(canvas.getTransforms())), 1e-9);
        press(canvas, KeyCode.DIGIT0, true);
        settle();
        assertEquals(1.0, fx(() -> scale(canvas.getTransforms())), 1e-9);
    }

    private static double scale(List<Transform> transforms) {
        return transforms.stream().reduce(Transform::createConcatenation).map(Transform::getMxx).orElse(1.0);
    }

    @Test
    void visibilityMenuShowsEntitiesRelationshipsKeysAndText() {
        GraphicElement id = draw(window, window.primaryKeyButton, 100, 300, "id");
        GraphicElement name = draw(window, window.valueAttributeButton, 300, 300, "name");
        GraphicElement note = draw(window, window.plainTextButton, 600, 300, "Note");
        Connection idLine = connect(window, window.attributeToEntityButton, id, 2, customer, 4, null, null);
        connect(window, window.attributeToEntityButton, name, 2, customer, 4, null, null);
        use(window.selectionModeButton);
        assertFalse(fx(window.visibilityMenu::isDisable));

        use(window.esRsVisibilityItem);
        assertTrue(customer.visible && orders.visible && line.visible && note.visible);
        assertFalse(id.visible || name.visible || idLine.visible);

        use(window.esRsKeysVisibilityItem);
        assertTrue(id.visible && idLine.visible);
        assertFalse(name.visible);

        use(window.textVisibilityItem);
        assertFalse(note.visible);

        use(window.allVisibilityItem);
        assertTrue(id.visible && name.visible);
        assertFalse(note.visible);
        use(window.textVisibilityItem);
        assertTrue(note.visible);
    }

    @Test
    void redrawPaintsTheDiagramAgain() {
        fx(() -> canvas.getGraphicsContext2D().clearRect(0, 0, 2000, 2000));
        assertEquals(0, borderAlpha());
        use(window.redrawItem);
        assertTrue(borderAlpha() > 0);
    }

    /** Opacity of the canvas pixel on Customer's left border. */
    private int borderAlpha() {
        return fx(() -> {
            SnapshotParameters transparent = new SnapshotParameters();
            transparent.setFill(Color.TRANSPARENT);
            WritableImage image = canvas.snapshot(transparent, null);
            return image.getPixelReader().getArgb((int) anchor(customer, 1)[0], 100) >>> 24;
        });
    }
}
