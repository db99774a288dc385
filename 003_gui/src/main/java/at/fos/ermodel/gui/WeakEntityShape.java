/*
 * Draws a weak entity as two nested rectangles around its label, clears them with a 1-pixel margin
 * and reports green as its color. Relation settings come from BaseEntityShape.
 */
package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

public final class WeakEntityShape extends BaseEntityShape {

    public WeakEntityShape(final GraphicsContext g, final double x, final double y,
                           final String name, long id) {

        super(g, name, id);
        this.xPos = x;
        this.yPos = y;

    }

    @Override
    protected final void paint(Color color) {

        if(!this.visible) return;

        this.graphics.beginPath();
        this.graphics.setStroke(color);
        this.graphics.strokeRect(xPos - (textWidth / 2),
                yPos - (textHeight /2),
                textWidth,
                textHeight);
        // The inner rectangle is inset 3 pixels on each side. A 100 by 40 box centered at
        // (200,100) gives a 94 by 34 inner border starting at (153,83).
        this.graphics.strokeRect(xPos - (textWidth / 2) + 3,
                yPos - (textHeight / 2) + 3,
                textWidth - 6,
                textHeight - 6);
        this.graphics.setFill(Resources.textColor);
        this.graphics.fillText(name, xPos - (textWidth / 2) + 10, yPos + (textHeight / 2) - 15);
        this.graphics.closePath();


    }

    @Override
    public final String getDefaultName() {
        return "ES-W";
    }


    @Override
    public final void erase() {

        this.graphics.clearRect(xPos - (textWidth / 2)-1,
                yPos - (textHeight /2)-1,
                textWidth+2,
                textHeight+2);

    }


    @Override
    protected final Color getColor() {
        // Replaces the inherited color with Resources.greenColor, a shared static field that can
        // be reassigned.
        return Resources.greenColor;
    }
}
