/*
 * Base type for every element drawn on the shared canvas: subclasses supply paint, erase,
 * getColor, size and hit-testing, and the final methods here call them in a fixed order. redraw
 * and refresh paint in getColor, while draw, drawDefault and setPosition paint in getDefaultColor;
 * refresh and setPosition erase first. Equality, hashing and ordering depend on elementId alone.
 * The canvas context and display flags are transient, so after default deserialization graphics is
 * null and visible is false until they are set again.
 */
package at.fos.ermodel.gui;

import java.io.Serializable;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

public abstract class GraphicElement implements Serializable, Comparable {

    /**
     * This is the only key for equals, hashCode and compareTo; coordinates and name play no part.
     */
    protected long elementId;
    protected double xPos, yPos;
    protected String name;
    /**
     * Not serialized: call setGraphics on a restored element before drawing, since paint and erase
     * write through this context.
     */
    protected transient GraphicsContext graphics;
    /**
     * The constructor sets this to true; the shown paint implementations return at once when it is
     * false.
     */
    protected transient boolean visible;
    protected transient boolean selected;

    transient ChangeAction lastChange;

    /**
     * Creates a new {@code GraphicElement} with the given {@code gc} and
     * {@code elementId}
     * 
     * @param gc
     * @param elementID
     */
    public GraphicElement(GraphicsContext gc, long elementID) {
        this.elementId = elementID;
        this.graphics = gc;
        visible = true;
    }

    /**
     * Set the new {@link GraphicElement#graphics}
     * 
     * @param newContext
     *            new {@link GraphicElement#graphics}
     */
    public final void setGraphics(GraphicsContext newContext) {
        this.graphics = newContext;
    }

    /**
     * Redraw the graphical element in its default color
     */
    public final void redraw() {
        // Paints over the current pixels without erasing, so a moved or shrunk shape leaves its
        // old outline; use refresh to clear first.
        paint(getColor());
    }

    protected Color getDefaultColor() {
        return Resources.selectedColor;
    }

    /**
     * Erase the current GraphicElement and draw newly again
     */
    public final void refresh() {
        erase();
        paint(getColor());
    }

    public final double getXPos() {
        return xPos;
    }

    public final void setXPos(double xPos) {
        this.xPos = xPos;
    }

    public final double getYPos() {
        return yPos;
    }

    public final void setYPos(double yPos) {
        this.yPos = yPos;
    }

    public final void draw() {
        drawDefault();
    }

    /**
     * Sets the current position to the given Coordinate (xPos |yPos)
     * 
     * @param xPos
     * @param yPos
     */
    public final void setPosition(double xPos, double yPos) {
        // Erase must run before the coordinates change, because it clears the area around the
        // current position; run afterwards, it would clear the new spot and leave the old drawing.
        erase();

        this.xPos = xPos;
        this.yPos = yPos;

        paint(getDefaultColor());
    }

    /**
     * Draw this object in its default color
     */
    public final void drawDefault() {
        paint(getDefaultColor());
    }

    @Override
    public int hashCode() {
        int prime = 31;
        int result = 1;
        // Folds the 64-bit id into an int by xoring its halves; for id 5 this gives 31 * 1 + 5 =
        // 36.
        result = prime * result + (int) (this.elementId ^ (this.elementId >>> 32));

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so a connection and a node sharing an id are not equal,
        // though compareTo returns 0 for them.
        if (getClass() != obj.getClass()) {
            return false;
        }
        GraphicElement other = (GraphicElement) obj;
        if (this.elementId != other.elementId) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "Graphic_Main_Elem [graphicMainElemID=" + elementId + ", xPos=" + xPos + ", yPos=" + yPos + ", name=" + name + "]";
    }

    public final long getElementId() {
        return elementId;
    }

    public final void setElementId(long graphicMainElemID) {
        this.elementId = graphicMainElemID;
    }

    public String describe() {
        return name;
    }

    public abstract double getWidth();

    public abstract double getHeight();

    protected abstract Color getColor();

    public abstract void erase();

    protected abstract void paint(Color col);

    public abstract boolean containsPoint(double xPos, double yPos);

    @Override
    public int compareTo(Object o) {
        GraphicElement other = (GraphicElement) o;
        // Long.compare avoids the overflow that subtracting ids could cause; an argument that is
        // not a GraphicElement fails the cast with a ClassCastException.
        return Long.compare(elementId, other.elementId);
    }
}
