/*
 * Connection subtype whose inherited paint and erase stop after the line, so it shows no label or
 * arrow; describe joins its ends with "[Sp]".
 */
package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

public final class SpecializationConnection extends Connection {

    public SpecializationConnection(GraphicsContext gc, double xPos, double yPos, double xEnd, double yEnd, byte trueStart, byte trueEnd, LabeledNode from,
            LabeledNode to, long elementId) {
        super(gc, xPos, yPos, xEnd, yEnd, trueStart, trueEnd, from, to, elementId);
    }

    @Override
    protected final Color getColor() {
        return Resources.aquaColorC;
    }
}
