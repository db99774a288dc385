package at.fos.ermodel.gui;

import static at.fos.ermodel.gui.FxDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javafx.scene.input.KeyCode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs: draw every element kind by its toolbar button; connect the eight connection kinds. */
class DrawingJobsTest {

    private EditorController window;

    @BeforeEach
    void startProgram() {
        window = FxDriver.start();
    }

    @AfterEach
    void closeProgram() {
        FxDriver.close(window);
    }

    @Test
    void eachToolbarButtonDrawsItsElement() {
        EditorController w = window;
        Object[][] tools = {
                { w.entitySetButton, "Customer", EntityShape.class },
                { w.weakEntitySetButton, "Room", WeakEntityShape.class },
                { w.associativeEntitySetButton, "Booking", AssociativeEntityShape.class },
                { w.relationshipButton, "orders", RelationshipElement.class },
                { w.identifyingRelationshipButton, "has", IdentifyingRelationshipElement.class },
                { w.isaRelationshipButton, "td", IsaElement.class },
                { w.primaryKeyButton, "id", KeyAttributeShape.class },
                { w.weakKeyButton, "nr", WeakKeyAttributeShape.class },
                { w.valueAttributeButton, "name", SimpleAttributeShape.class },
                { w.multiValueAttributeButton, "phone", MultiValueAttributeShape.class },
                { w.derivedValueAttributeButton, "age", SimpleAttributeShape.class },
                { w.derivedMultiValueAttributeButton, "tags", MultiValueAttributeShape.class },
                { w.borderedTextButton, "Note", TextFigure.class },
                { w.plainTextButton, "Plain", TextFigure.class } };
        for (int i = 0; i < tools.length; i++) {
            GraphicElement drawn = draw(w, (javafx.scene.control.ButtonBase) tools[i][0], 100 + (i % 4) * 200,
                    100 + (i / 4) * 150, (String) tools[i][1]);
            assertInstanceOf((Class<?>) tools[i][2], drawn);
            assertEquals(100 + (i % 4) * 200, drawn.getXPos());
        }
        DiagramCanvas canvas = canvas(w);
        List<?> items = fx(() -> List.copyOf(canvas.getItems()));
        assertEquals(14, items.size());
        assertEquals(items, fx(() -> List.copyOf(w.elementList.getItems())));
        assertEquals("Customer", ((GraphicElement) items.get(0)).describe());
        assertEquals("name@varchar(100)", ((GraphicElement) items.get(8)).describe());
        // the ISA element carries the typed partial/total and disjoint marks
        assertEquals("t", ((IsaElement) items.get(5)).getLeftLabel());
        assertEquals("d", ((IsaElement) items.get(5)).getRightLabel());
        assertEquals("erm0.erm*", fx(() -> w.getActiveTab().getText()));
    }

    @Test
    void nameDialogEscapeDrawsNothing() {
        use(window.entitySetButton);
        DiagramCanvas canvas = canvas(window);
        click(canvas, 300, 300);
        answer(awaitWindow(NameDialog.class).getNameField(), "Gone", KeyCode.ESCAPE);
        settle();
        assertEquals(0, fx(() -> canvas.getItems().size()));
    }

    @Test
    void eachConnectionToolJoinsItsPair() {
        EditorController w = window;
        GraphicElement customer = draw(w, w.entitySetButton, 100, 100, "Customer");
        GraphicElement orders = draw(w, w.relationshipButton, 400, 100, "orders");
        GraphicElement product = draw(w, w.entitySetButton, 700, 100, "Product");
        GraphicElement name = draw(w, w.valueAttributeButton, 100, 300, "name");
        GraphicElement first = draw(w, w.valueAttributeButton, 100, 450, "first");
        GraphicElement amount = draw(w, w.valueAttributeButton, 400, 300, "amount");
        GraphicElement person = draw(w, w.entitySetButton, 700, 300, "Person");
        GraphicElement isa = draw(w, w.isaRelationshipButton, 700, 450, "pd");
        GraphicElement staff = draw(w, w.entitySetButton, 700, 600, "Staff");
        GraphicElement room = draw(w, w.weakEntitySetButton, 100, 750, "Room");
        GraphicElement has = draw(w, w.identifyingRelationshipButton, 400, 750, "has");
        GraphicElement house = draw(w, w.entitySetButton, 700, 750, "House");

        assertInstanceOf(PlainConnectionA.class, connect(w, w.compositeAttributeButton, name, 4, first, 2, null, null));
        assertInstanceOf(PlainConnectionB.class, connect(w, w.attributeToEntityButton, name, 2, customer, 4, null, null));
        assertInstanceOf(PlainConnectionC.class, connect(w, w.attributeToRelationshipButton, amount, 2, orders, 4, null, null));
        Connection esRs = connect(w, w.entitySetToRelationshipButton, customer, 3, orders, 1, "1", "n");
        assertInstanceOf(OptionalConnection.class, esRs);
        assertEquals("Customer(1,n)orders", esRs.describe());
        assertInstanceOf(GeneralizationConnection.class, connect(w, w.isaGeneralizationButton, isa, 2, person, 4, null, null));
        assertInstanceOf(SpecializationConnection.class, connect(w, w.isaSpecializationButton, isa, 4, staff, 2, null, null));
        Connection weak = connect(w, w.weakEntityIdentifyingButton, room, 3, has, 1, null, null);
        assertInstanceOf(OneToOneConnection.class, weak);
        assertEquals("Room(1,1)has", weak.describe());
        Connection ident = connect(w, w.entitySetIdentifyingButton, has, 3, house, 1, "0", "5");
        assertInstanceOf(ConditionalConnection.class, ident);
        assertEquals("has(0,5)House", ident.describe());
        assertSame(house, ident.getEndElement());
        assertEquals(anchor(house, 1)[0], ident.getXEnd());

        // an entity set cannot be joined to another entity set by the ES-RS tool
        assertNull(connect(w, w.entitySetToRelationshipButton, product, 4, person, 2, null, null));
        DiagramCanvas canvas = canvas(w);
        press(canvas, KeyCode.ESCAPE, false);
        settle();
        assertFalse(fx(w.toolGrid::isDisabled));
        assertEquals(20, fx(() -> canvas.getItems().size()));
    }
}
