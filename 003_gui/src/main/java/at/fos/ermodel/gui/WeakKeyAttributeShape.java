/*
 * Draws a weak key attribute as an ellipse whose label has a dashed underline. AttributeShape
 * starts it with isKey true.
 */
package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

public final class WeakKeyAttributeShape extends AttributeShape {


    public WeakKeyAttributeShape(final GraphicsContext g, final double x, final double y,
                                 final String name, long id) {
        super(g, x, y, name, id);
    }


    @Override
    public final void paint(Color color) {

        if(!this.visible)
            return;

        this.graphics.beginPath();
        this.graphics.setStroke(color);
        this.graphics.strokeOval(xPos - (textWidth / 2),
                yPos - (textHeight /2),
                textWidth,
                textHeight);
        this.graphics.setFill(Resources.textColor);
        this.graphics.setStroke(Color.WHITE);
        this.graphics.fillText(name, xPos - (textWidth / 2) + 10, yPos + (textHeight / 2) - 15);
        // The underline is drawn 1 pixel wide in 3-pixel dashes, 2 pixels below the baseline and
        // 10 pixels inside each edge. The oval was stroked before the dashes were set, so it stays
        // solid.
        this.graphics.setLineWidth(1.0);
        this.graphics.setLineDashes(3.0);
        this.graphics.strokeLine(xPos - (textWidth / 2) + 10,
                yPos + (textHeight / 2) - 13,
                xPos + (textWidth / 2) - 10,
                yPos + (textHeight / 2) - 13);
        // Clearing the dash pattern keeps later drawings solid, though the line width stays at 1.
        this.graphics.setLineDashes();
        this.graphics.closePath();

    }


    @Override
    public final String getDefaultName() {
        return "A-WK";
    }

}
