/*
 * Connection subtype for which the Connection constructor sets the cardinality to "1" and "1", so
 * its midpoint label reads "(1,1)" until setCardinality changes it.
 */
package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

public final class OneToOneConnection extends Connection {

    public OneToOneConnection(GraphicsContext gc, double xPos, double yPos, double xEnd, double yEnd, byte trueStart, byte trueEnd, LabeledNode from,
            LabeledNode to, long elementId) {
        super(gc, xPos, yPos, xEnd, yEnd, trueStart, trueEnd, from, to, elementId);
    }

    @Override
    protected final Color getColor() {
        return Resources.aquaColorB;
    }
}
