package at.fos.ermodel.gui;

import static at.fos.ermodel.gui.FxDriver.fx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.scene.canvas.GraphicsContext;

/**
 * Builds a diagram from the program's own element classes on the active canvas of a started
 * program, for the rule tests; the job tests draw theirs with mouse and dialogs instead.
 */
final class DiagramBuilder {

    final EditorController window;
    final DiagramCanvas canvas;
    private final GraphicsContext graphics;
    private final List<GraphicElement> pending = new ArrayList<>();
    private long nextId = 1;
    private double x = 100;

    DiagramBuilder() {
        window = FxDriver.start();
        canvas = FxDriver.canvas(window);
        graphics = fx(canvas::getGraphicsContext2D);
    }

    private <T extends GraphicElement> T add(T element) {
        pending.add(element);
        return element;
    }

    private double nextX() {
        return x += 150;
    }

    EntityShape entity(String name) {
        return add(new EntityShape(graphics, nextX(), 100, name, nextId++));
    }

    WeakEntityShape weakEntity(String name) {
        return add(new WeakEntityShape(graphics, nextX(), 100, name, nextId++));
    }

    RelationshipElement relationship(String name) {
        return add(new RelationshipElement(graphics, nextX(), 300, name, nextId++));
    }

    IdentifyingRelationshipElement identifying(String name) {
        return add(new IdentifyingRelationshipElement(graphics, nextX(), 300, name, nextId++));
    }

    IsaElement isa() {
        return add(new IsaElement(graphics, nextX(), 300, nextId++));
    }

    /** A key attribute joined to its owner. */
    KeyAttributeShape key(String name, LabeledNode owner) {
        KeyAttributeShape key = add(new KeyAttributeShape(graphics, nextX(), 500, name, nextId++));
        line(PlainConnectionB.class, key, owner);
        return key;
    }

    WeakKeyAttributeShape weakKey(String name, LabeledNode owner) {
        WeakKeyAttributeShape key = add(new WeakKeyAttributeShape(graphics, nextX(), 500, name, nextId++));
        line(PlainConnectionB.class, key, owner);
        return key;
    }

    SimpleAttributeShape attribute(String name, LabeledNode owner) {
        SimpleAttributeShape attribute = add(new SimpleAttributeShape(graphics, nextX(), 500, name, false, nextId++));
        line(PlainConnectionB.class, attribute, owner);
        return attribute;
    }

    MultiValueAttributeShape multiValued(String name, LabeledNode owner) {
        MultiValueAttributeShape attribute = add(new MultiValueAttributeShape(graphics, nextX(), 500, name, false, nextId++));
        if (owner != null) {
            line(PlainConnectionB.class, attribute, owner);
        }
        return attribute;
    }

    /** A connection of the kind from one node to the other, as placeRelation builds it. */
    <T extends Connection> T line(Class<T> kind, LabeledNode from, LabeledNode to) {
        try {
            return add(kind.getConstructor(GraphicsContext.class, double.class, double.class, double.class, double.class,
                    byte.class, byte.class, LabeledNode.class, LabeledNode.class, long.class)
                    .newInstance(graphics, from.getXPos(), from.getYPos(), to.getXPos(), to.getYPos(), (byte) 3, (byte) 1,
                            from, to, nextId++));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** An entity-relationship line with its (min,max). */
    Connection link(LabeledNode entity, LabeledNode relationship, String min, String max) {
        Class<? extends Connection> kind = relationship instanceof IdentifyingRelationshipElement
                ? ConditionalConnection.class : OptionalConnection.class;
        Connection c = line(kind, entity, relationship);
        c.setMinimum(min);
        c.setMaximum(max);
        return c;
    }

    /**
     * Puts the elements on the canvas and switches the relational model on, as the check box
     * does; returns whether the model was built.
     */
    boolean resolve() {
        return fx(() -> {
            canvas.addItems(new ArrayList<>(pending));
            pending.clear();
            window.selectionModeButton.setSelected(true);
            window.relationalModelCheckBox.setSelected(true);
            return canvas.showTree();
        });
    }

    /** Each table of the model with its columns as "name key/fk/null". */
    Map<String, List<String>> tables() {
        return fx(() -> ((List<RelationalTable>) canvas.getModel().getTables()).stream().collect(Collectors.toMap(
                RelationalTable::getName,
                t -> ((List<ColumnInfo>) t.getColumns()).stream().map(DiagramBuilder::describe).toList(),
                (a, b) -> a, java.util.TreeMap::new)));
    }

    private static String describe(ColumnInfo c) {
        return c.getColumnName() + (c.isKey() ? " key" : "") + (c.isNullable() ? " null" : "")
                + (c.getReferencesTo() != null ? " ->" + c.getReferencesTo().getName() + "." + c.getReferencesTo().getColumns() : "");
    }

    void close() {
        FxDriver.close(window);
    }
}
