/*
 * Diamond node drawn with a second diamond inset 3 pixels inside the first, sized from the
 * inherited textWidth and textHeight around its center (xPos, yPos). paint strokes both outlines
 * in the given color and writes the name; erase clears the bounding box.
 */
package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

public final class IdentifyingRelationshipElement extends NamedElement {

    public IdentifyingRelationshipElement(GraphicsContext gc, double xPos, double yPos, String name, long elementId) {
        super(gc, name, elementId);
        this.xPos = xPos;
        this.yPos = yPos;
        selected2 = false;
        enabled = true;
        order = 1;
    }

    @Override
    protected final void paint(Color col) {
        if (!visible) {
            return;
        }

        graphics.beginPath();
        graphics.setStroke(col);

        // The vertices are the left, top, right and bottom midpoints of the bounding box; with
        // textWidth 60 and textHeight 40 at (100, 100) they are (70,100), (100,80), (130,100) and
        // (100,120).
        graphics.strokePolygon(new double[] { xPos - textWidth / 2, xPos, xPos + textWidth / 2, xPos }, new double[] { yPos, yPos - textHeight / 2, yPos,
                yPos + textHeight / 2 }, 4);

        // Inner frame of the diamond
        graphics.strokePolygon(new double[] { xPos - textWidth / 2 + 3, xPos, xPos + textWidth / 2 - 3, xPos },
                new double[] { yPos, yPos - textHeight / 2 + 3, yPos, yPos + textHeight / 2 - 3 }, 4);

        graphics.setFill(Resources.textColor);
        graphics.fillText(name, xPos - textWidth / 2 + 10, yPos + textHeight / 2 - 17);
        graphics.closePath();
    }

    @Override
    public final String getDefaultName() {
        return "RS-ID";
    }

    @Override
    public final void erase() {
        // Clears one pixel beyond the box on every side so the outline strokes on its edge are
        // removed too; anything else inside that area is cleared as well.
        graphics.clearRect(xPos - textWidth / 2 - 1, yPos - textHeight / 2 - 1, textWidth + 2, textHeight + 2);
    }

    @Override
    public final double getWidth() {
        return textWidth;
    }

    @Override
    public final double getHeight() {
        return textHeight;
    }

    @Override
    protected final Color getColor() {
        return Resources.aquaColor;
    }
}
