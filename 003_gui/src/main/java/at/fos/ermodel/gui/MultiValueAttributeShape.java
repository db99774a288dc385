/*
 * Draws a multi-valued attribute as two nested ellipses around its label. AttributeShape's
 * constructor marks it as creating no column and derives its table name and prefix.
 */
package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

public final class MultiValueAttributeShape extends AttributeShape {

    public MultiValueAttributeShape(final GraphicsContext g, final double x, final double y,
                                    final String name, boolean dashed, long id) {
        super(g, x, y, name, id);
        this.dashed = dashed;
    }

    @Override
    public final void paint(Color color) {

        if(!this.visible)
            return;

        this.graphics.beginPath();
        this.graphics.setStroke(color);
        if(this.dashed) {
            this.graphics.setLineWidth(1.0);
            this.graphics.setLineDashes(3);
        }
        this.graphics.strokeOval(xPos - (textWidth / 2),
                yPos - (textHeight /2),
                textWidth,
                textHeight);
        // The inner ellipse is inset 3 pixels on every side, so a 100 by 40 box gives a 94 by 34
        // inner ellipse. Both ellipses share the same dash setting.
        this.graphics.strokeOval(xPos - (textWidth / 2) + 3,
                yPos - (textHeight / 2) + 3,
                textWidth - 6,
                textHeight - 6);
        // Resetting the dashes here keeps the text and later drawings solid.
        this.graphics.setLineDashes();
        this.graphics.setFill(Resources.textColor);
        this.graphics.fillText(name, xPos - (textWidth / 2) + 10, yPos + (textHeight / 2) - 15);
        this.graphics.closePath();

    }


    @Override
    public final String getDefaultName() {
        return "A-M";
    }

}
