/*
 * Single-outline diamond node centered on (xPos, yPos) and sized by the inherited textWidth and
 * textHeight; paint strokes the outline and writes the name, and erase clears its box.
 */
package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

public final class RelationshipElement extends NamedElement {

    public RelationshipElement(GraphicsContext gc, double xPos, double yPos, String text, long elementId) {
        super(gc, text, elementId);
        this.xPos = xPos;
        this.yPos = yPos;
        selected2 = true;
    }

    @Override
    protected final void paint(Color col) {
        if (!visible) {
            return;
        }

        graphics.beginPath();
        graphics.setStroke(col);

        graphics.strokePolygon(new double[] { xPos - textWidth / 2, xPos, xPos + textWidth / 2, xPos }, new double[] { yPos, yPos - textHeight / 2, yPos,
                yPos + textHeight / 2 }, 4);

        graphics.setFill(Resources.textColor);
        // The text baseline is 18 pixels above the bottom vertex, one pixel higher than in the
        // other diamond nodes.
        graphics.fillText(name, xPos - textWidth / 2 + 10, yPos + textHeight / 2 - 18);
        graphics.closePath();
    }

    @Override
    public final String getDefaultName() {
        return "RS";
    }

    @Override
    public final void erase() {
        // A two-pixel margin on every side removes the outline strokes at the box edges; for
        // example, textWidth 60 clears a rectangle 64 pixels wide.
        graphics.clearRect(xPos - (textWidth / 2) - 2, yPos - (textHeight / 2) - 2, textWidth + 4, textHeight + 4);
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
