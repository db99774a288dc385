/*
 * Connection subtype whose inherited paint and erase stop after the line, so no label appears;
 * describe joins the ends with "[-]", cutting AttributeShape descriptions at '@'.
 */
package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

public final class PlainConnectionC extends Connection {

    public PlainConnectionC(GraphicsContext gc, double xPos, double yPos, double xEnd, double yEnd, byte trueStart, byte trueEnd, LabeledNode from,
            LabeledNode to, long elementId) {
        super(gc, xPos, yPos, xEnd, yEnd, trueStart, trueEnd, from, to, elementId);
    }

    @Override
    protected final Color getColor() {
        return Resources.chartreuseColor;
    }
}
