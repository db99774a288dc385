/*
 * Draws a key attribute as an ellipse with its label underlined. The column settings come from
 * AttributeShape, with isKey starting true.
 */
package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

public final class KeyAttributeShape extends AttributeShape {


    public KeyAttributeShape(final GraphicsContext g, final double x, final double y, final String name, long id) {
        super(g, x, y, name, id);
    }


    @Override
    public final void paint(Color color) {

        if(!this.visible) {
            return;
        }

        this.graphics.beginPath();
        this.graphics.setStroke(color);
        this.graphics.strokeOval(xPos - (textWidth / 2),
                yPos - (textHeight /2),
                textWidth,
                textHeight);
        this.graphics.setFill(Resources.textColor);
        // The white stroke only affects the underline, because the text is drawn with fill.
        this.graphics.setStroke(Color.WHITE);
        this.graphics.fillText(name, xPos - (textWidth / 2) + 10, yPos + (textHeight / 2) - 15);
        // The underline runs 2 pixels below the text baseline, from 10 pixels inside the left edge
        // to 10 inside the right. With a 100 by 40 box centered at (200,100), it goes from
        // (160,107) to (240,107).
        this.graphics.strokeLine(xPos - (textWidth / 2) + 10,
                yPos + (textHeight / 2) - 13,
                xPos + (textWidth / 2) - 10,
                yPos + (textHeight / 2) - 13);
        this.graphics.closePath();

    }


    @Override
    public final String getDefaultName() {
        return "A-K";
    }
}
