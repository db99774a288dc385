/*
 * A plain single-valued attribute: it keeps AttributeShape's single-ellipse paint, dashed when
 * dashed is set, and only adds its default name.
 */
package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;

public final class SimpleAttributeShape extends AttributeShape {

    public SimpleAttributeShape(final GraphicsContext g, final double x, final double y,
                                 final String name, boolean dashed, long id) {

        super(g, x, y, name, id);
        this.dashed = dashed;

    }


    @Override
    public final String getDefaultName() {
        return "A";
    }
}
