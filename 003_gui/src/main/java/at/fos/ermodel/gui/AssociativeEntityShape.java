/*
 * Draws an associative entity as a rectangle with a diamond inscribed in it, both sized by the
 * label's text box and centered on the node position, and clears that box again. Naming and
 * relation settings come from BaseEntityShape.
 */
package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

public final class AssociativeEntityShape extends BaseEntityShape {

    public AssociativeEntityShape(final GraphicsContext g, final double x, final double y, final String name, long id) {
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
        // The diamond's corners are the midpoints of the rectangle's sides, listed left, top,
        // right, bottom. For example, center (200,100) with a 100 by 40 box gives (150,100),
        // (200,80), (250,100) and (200,120).
        this.graphics.strokePolygon(new double[]{xPos - (textWidth / 2), xPos, xPos + (textWidth / 2), xPos},
                                    new double[]{yPos, yPos - (textHeight / 2), yPos, yPos + (textHeight / 2)},
                                    4);
        this.graphics.setFill(Resources.textColor);
        this.graphics.fillText(name, xPos - (textWidth / 2) + 10, yPos + (textHeight / 2) - 15);
        this.graphics.closePath();


    }

    @Override
    public final String getDefaultName() {
        return "ES-A";
    }

    @Override
    public final void erase() {

        this.graphics.clearRect(xPos - (textWidth / 2)-1,
                yPos - (textHeight /2)-1,
                textWidth+2,
                textHeight+2);

    }

}
