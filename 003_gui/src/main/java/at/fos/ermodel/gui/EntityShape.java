/*
 * Draws a plain entity as one rectangle around its label's text box, centered on the node
 * position, and clears that box with a 1-pixel margin. Relation settings come from
 * BaseEntityShape.
 */
package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

public final class EntityShape extends BaseEntityShape {

    public EntityShape(final GraphicsContext g, final double x, final double y, final String name, long id) {

        super(g, name, id);
        this.xPos = x;
        this.yPos = y;

    }

    @Override
    protected final void paint(Color color) {

        if(!this.visible)
            return;

        this.graphics.beginPath();
        this.graphics.setStroke(color);
        this.graphics.strokeRect(xPos - (textWidth / 2),
                yPos - (textHeight /2),
                textWidth,
                textHeight);
        this.graphics.setFill(Resources.textColor);
        this.graphics.fillText(name, xPos - (textWidth / 2) + 10, yPos + (textHeight / 2) - 15);
        this.graphics.closePath();

    }


    @Override
    public final String getDefaultName() {
        return "ES";
    }


    @Override
    public final void erase() {

        // The 1-pixel margin on each side covers the half of the stroked border that lies outside
        // the rectangle.
        this.graphics.clearRect(xPos - (textWidth / 2)-1,
                yPos - (textHeight /2)-1,
                textWidth+2,
                textHeight+2);

    }

}
