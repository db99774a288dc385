package at.fos.ermodel.gui;

import java.io.Serializable;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

/**
 * Base of all canvas figures and lines. Equality, hash and ordering go by the element ID only, so
 * the ID must differ between elements.
 */
public abstract class Graphic_Main_Elem implements Serializable, Comparable<Graphic_Main_Elem> {

	private static final long serialVersionUID = 1L;
	protected long graphicMainElemID; // should be unique
	protected double xPos;
	protected double yPos;
	protected String name;

	/**
	 * Transient fields are not serialized. After reading back, gc is null and isVisible is false
	 * until they are set again.
	 */
	transient protected GraphicsContext gc;
	protected transient boolean isVisible;
	protected transient boolean isConnectable;
	transient U4 undoRedoAction;

	public Graphic_Main_Elem(GraphicsContext gc, long elementID) {
		graphicMainElemID = elementID;
		this.gc = gc;
		isVisible = true;
	}

	public GraphicsContext getGc() {
		return gc;
	}

	public void setGc(GraphicsContext gc) {
		this.gc = gc;
	}

	public void setxPos(double xPos) {
		this.xPos = xPos;
	}

	public void setyPos(double yPos) {
		this.yPos = yPos;
	}

	public void drawNormal() {
		drawElem(getConnColor());
	}

	public void drawSelected() {
		drawElem(getColorSelected());
	}

	public void doNothing() {
	}

	/**
	 * Is used to get the color of the line. For examples from Rectangle-figure
	 * or line
	 */
	protected abstract Color getConnColor();

	protected Color getColorSelected() {
		return C2.ERMSelectedColor;
	}

	protected Color getColorDockable(boolean darkmode) {
		if (!darkmode) {
			return C2.ERMDockablePointColor;
		} else {
			return C2.ERMDarkModeDockablePointColor;
		}
	}

	public abstract void clearElem();

	protected abstract void drawElem(Color c);

	public abstract double getWidth();

	public abstract double getHeight();

	/**
	 * Clear before drawing so the old image does not stay under the new one.
	 */
	public void refresh() {
		clearElem();
		drawElem(getConnColor());
	}

	public abstract boolean isHit(double mouseX, double mouseY);

	/**
	 * r = RS-Object, l = Line-/Connection Object
	 */
	public abstract char getTypeCode();

	public double getxPos() {
		return xPos;
	}

	public double getyPos() {
		return yPos;
	}

	public void select() {
		selectElem();
	}

	/**
	 * Clearing must run before the position changes, since it erases at the old coordinates. The
	 * element is then drawn as selected.
	 */
	public void moveTo(double newX, double newY) {
		clearElem();
		xPos = newX;
		yPos = newY;
		drawElem(getColorSelected());
	}

	public void selectElem() {
		drawElem(getColorSelected());
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (graphicMainElemID ^ (graphicMainElemID >>> 32));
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
		// Exact class match, so elements of different classes with the same ID are not equal.
		if (getClass() != obj.getClass()) {
			return false;
		}
		Graphic_Main_Elem other = (Graphic_Main_Elem) obj;
		if (graphicMainElemID != other.graphicMainElemID) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "Graphic_Main_Elem [graphicMainElemID=" + graphicMainElemID + ", xPos=" + xPos + ", yPos=" + yPos
				+ ", name=" + name + "]";
	}

	public long getID() {
		return graphicMainElemID;
	}

	public void setID(long graphicMainElemID) {
		this.graphicMainElemID = graphicMainElemID;
	}

	public String getUsedName() {
		// Attention: connected ATTR-Objects again have the @ USERNAME -added, this will never be shown by an object.
		return name;
	}

	/**
	 * @return the undoRedoAction
	 */
	public U4 getUndoRedoAction() {
		return undoRedoAction;
	}

	/**
	 * @param undoRedoAction
	 *            the undoRedoAction to set
	 */
	public void setUndoRedoAction(U4 undoRedoAction) {
		this.undoRedoAction = undoRedoAction;
	}

	@Override
	public int compareTo(Graphic_Main_Elem other) {
		// Orders by ascending element ID, consistent with equals for elements of one class.
		return new Long(this.graphicMainElemID).compareTo(new Long(other.graphicMainElemID));
	}

}
