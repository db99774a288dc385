/*
 * Connection subtype that adds nothing but its color; Connection draws the line with a centered
 * cardinality label, "(0,n)" until setCardinality changes it.
 */
package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

public final class ConditionalConnection extends Connection {

    public ConditionalConnection(GraphicsContext gc, double xPos, double yPos, double xEnd, double yEnd, byte trueStart, byte trueEnd, LabeledNode from,
            LabeledNode to, long elementId) {
        super(gc, xPos, yPos, xEnd, yEnd, trueStart, trueEnd, from, to, elementId);
    }

    @Override
    protected final Color getColor() {
        // This color is used by redraw and refresh.
        return Resources.aquaColorB;
    }
}
