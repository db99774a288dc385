/*
 * Connection subtype whose inherited paint draws the line plus an arrowhead at each end attached
 * to an EntityShape, with no cardinality label. Its describe joins the ends with "[G]".
 */
package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

public final class GeneralizationConnection extends Connection {

    public GeneralizationConnection(GraphicsContext gc, double xPos, double yPos, double xEnd, double yEnd, byte trueStart, byte trueEnd, LabeledNode from,
            LabeledNode to, long elementId) {
        super(gc, xPos, yPos, xEnd, yEnd, trueStart, trueEnd, from, to, elementId);
    }

    @Override
    protected final Color getColor() {
        return Resources.violetColorB;
    }
}
