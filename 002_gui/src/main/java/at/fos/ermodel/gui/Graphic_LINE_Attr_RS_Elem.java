package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

/**
 * Only the colour differs from Graphic_LINE_Elem. Geometry, end points and attached figures are
 * passed through unchanged.
 */
public class Graphic_LINE_Attr_RS_Elem extends Graphic_LINE_Elem {

	private static final long serialVersionUID = 1L;
	
	public Graphic_LINE_Attr_RS_Elem(GraphicsContext gc, double x, double y,
											double xEnd, double yEnd, byte lineConnectedWithPointAtStart, 
											byte lineConnectedWithPointAtEnd, 
											Graphic_Figure_Elem elemStart, 
											Graphic_Figure_Elem elemEnd, 
											long elementID) {
		super(gc, x, y, xEnd, yEnd, lineConnectedWithPointAtStart,
				lineConnectedWithPointAtEnd, elemStart, elemEnd, elementID);
	}

	@Override
	protected Color getElemColor() {
		return C2.ERMLINEColor;
	}

}
