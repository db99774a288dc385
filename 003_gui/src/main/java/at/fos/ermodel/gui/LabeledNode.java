package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

/**
 * Abstract superclass for all named/labeled possible Nodes in the Graph
 * 
 */
public abstract class LabeledNode extends GraphicElement {

    /**
     * Bounding box of the node, centered on (xPos, yPos). Both values are set only by
     * measureText(): the name width plus 20, and the bold font size plus 30.
     */
    protected double textWidth;
    protected double textHeight;

    /**
     * Creates a new {@code LabeledNode} with the given {@code gc},
     * {@code name}, and {@code elementId}
     * 
     * @param gc
     * @param name
     * @param elementId
     */
    public LabeledNode(GraphicsContext gc, String name, long elementId) {
        super(gc, elementId);
        this.name = name;

        // Fall back to the default name
        if (name == null) {
            this.name = getDefaultName();
        }

        // Runs after the null fallback so the box is sized for the text that will actually be
        // drawn.
        measureText();
    }

    /**
     * Get the nodes default-{@code name}
     * 
     * @return
     */
    public abstract String getDefaultName();

    @Override
    public double getWidth() {
        return textWidth;
    }

    @Override
    public double getHeight() {
        return textHeight;
    }

    /**
     * Draw possible Connection-handles around this Element. They are drawn when
     * this Element is selected.
     */
    protected final void drawHandles() {
        Color c = Resources.paleColor;

        if (selected) {
            graphics.setFill(c);
            // Four 6 x 6 handles sit just inside the box at its left, top, right and bottom
            // midpoints. This is the same 1..4 order used by drawHandle, findAnchor and
            // getAnchorPoint.
            graphics.fillOval(xPos - textWidth / 2, yPos - 3, 6, 6);
            graphics.fillOval(xPos - 3, yPos - textHeight / 2, 6, 6);
            graphics.fillOval(xPos + textWidth / 2 - 6, yPos - 3, 6, 6);
            graphics.fillOval(xPos - 3, yPos + textHeight / 2 - 6, 6, 6);
        }
    }

    /**
     * Set's a new {@link GraphicElement#name} and redraws this element
     * 
     * @param newName
     *            New {@link GraphicElement#name} to set
     */
    protected void setName2(String newName) {
        this.name = newName;

        // Fall back to the default name
        if (newName == null) {
            this.name = getDefaultName();
        }

        // Erase the old text and draw again
        erase();
        measureText();
        redraw();
    }

    @Override
    public final boolean containsPoint(double xPos, double yPos) {
        // Bounds are inclusive, so a point exactly on the edge counts as inside.
        if (xPos >= this.xPos - getWidth() / 2 && xPos <= this.xPos + getWidth() / 2 && yPos >= this.yPos - getHeight() / 2
                && yPos <= this.yPos + getHeight() / 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Correctly measure name so that the bounding box can be maintained and
     * anchor points work correctly
     */
    public final void measureText() {
        // Example: a name measuring 60 wide with a 12-point bold font gives an 80 x 42 box.
        textWidth = Resources.measureTextWidth(name, 2000);
        textWidth += 20;
        // The font stays set on the shared context, so text drawn afterwards also uses the bold
        // font.
        graphics.setFont(Resources.boldFont);
        textHeight = graphics.getFont().getSize();
        textHeight += 30;
    }

    @Override
    public String toString() {
        return "Graphic_Figure_Elem [textWidth=" + textWidth + ", textHeight=" + textHeight + ", toString()=" + super.toString() + "]";
    }

    /**
     * Draw optional Connection-handle number {@code nr} in the color
     * {@code col}.
     * 
     * @param col
     *            Color of this handle
     * @param nr
     *            Number of this handle
     */
    protected final void drawHandle(Color col, int nr) {
        graphics.setFill(col);
        // For nr outside 1..4 nothing is drawn, but the fill color has already been changed.
        switch (nr) {
        case 1:
            graphics.fillOval(xPos - textWidth / 2, yPos - 3, 6, 6);
            break;

        case 2:
            graphics.fillOval(xPos - 3, yPos - textHeight / 2, 6, 6);
            break;

        case 3:
            graphics.fillOval(xPos + textWidth / 2 - 6, yPos - 3, 6, 6);
            break;

        case 4:
            graphics.fillOval(xPos - 3, yPos + textHeight / 2 - 6, 6, 6);
            break;
        }
    }

    /**
     * Find the nearest Connection-anchor when a connection is drawn. It returns
     * null if no handle is close to the given coordinate
     * 
     * @param xPos
     *            X-position to test
     * @param yPos
     *            Y-position to test
     * @return data[] Coordinates of the found anchor
     */
    public final double[] findAnchor(double xPos, double yPos) {
        // Each anchor accepts points within 5 units of it on both axes. The checks do not exclude
        // each other, so where zones overlap on a small box the later anchor wins. The result is
        // {x, y, anchor number 1..4}, or null when no zone matches.
        double[] data = null;

        if (xPos >= this.xPos - textWidth / 2 - 5 && xPos <= this.xPos - textWidth / 2 + 5 && yPos >= this.yPos - 5 && yPos <= this.yPos + 5) {
            data = new double[3];
            data[0] = this.xPos - textWidth / 2;
            data[1] = this.yPos;
            data[2] = 1;
        } // if

        if (xPos >= this.xPos - 5 && xPos <= this.xPos + 5 && yPos >= this.yPos - textHeight / 2 - 5 && yPos <= this.yPos - textHeight / 2 + 5) {
            data = new double[3];
            data[0] = this.xPos;
            data[1] = this.yPos - textHeight / 2;
            data[2] = 2;
        } // if

        if (xPos >= this.xPos + textWidth / 2 - 5 && xPos <= this.xPos + textWidth / 2 + 5 && yPos >= this.yPos - 5 && yPos <= this.yPos + 5) {
            data = new double[3];
            data[0] = this.xPos + textWidth / 2;
            data[1] = this.yPos;
            data[2] = 3;
        } // if

        if (xPos >= this.xPos - 5 && xPos <= this.xPos + 5 && yPos >= this.yPos + textHeight / 2 - 5 && yPos <= this.yPos + textHeight / 2 + 5) {
            data = new double[3];
            data[0] = this.xPos;
            data[1] = this.yPos + textHeight / 2;
            data[2] = 4;
        } // if

        return data;
    }

    /**
     * Get the Connection-anchor that is associated with the byte value
     * {@code number}
     * 
     * @param number
     *            Number of this anchor
     * @return anchor Returned anchor-coordinates
     */
    public final double[] getAnchorPoint(byte number) {
        // Anchor 0 is the center. Numbers outside 0..4 leave the result at (0, 0).
        double[] anchor = new double[2];

        switch (number) {
        case 0:
            anchor[0] = xPos;
            anchor[1] = yPos;
            break;

        case 1:
            anchor[0] = xPos - textWidth / 2;
            anchor[1] = yPos;
            break;

        case 2:
            anchor[0] = xPos;
            anchor[1] = yPos - textHeight / 2;
            break;

        case 3:
            anchor[0] = xPos + textWidth / 2;
            anchor[1] = yPos;
            break;

        case 4:
            anchor[0] = xPos;
            anchor[1] = yPos + textHeight / 2;
            break;
        }

        return anchor;
    }

    @Override
    protected Color getColor() {
        return Resources.greenColor;
    }
}
