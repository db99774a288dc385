package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

/**
 * Plain line with the default (0,n) label. All drawing comes from the base class; only the colour
 * is chosen here.
 */
public class Graphic_LINE_RS_ES_Elem extends Graphic_LINE_Elem {

	private static final long serialVersionUID = 1L;

	public Graphic_LINE_RS_ES_Elem(GraphicsContext gc, double x, double y, double xEnd, double yEnd,
			byte lineConnectedWithPointAtStart, byte lineConnectedWithPointAtEnd, Graphic_Figure_Elem elemStart,
			Graphic_Figure_Elem elemEnd, long elementID) {
		super(gc, x, y, xEnd, yEnd, lineConnectedWithPointAtStart, lineConnectedWithPointAtEnd, elemStart, elemEnd,
				elementID);
	}

	@Override
	protected Color getConnColor() {
		return C2.ERMRSConnColor;
	}

}
