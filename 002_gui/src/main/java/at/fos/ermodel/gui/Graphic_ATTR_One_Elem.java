package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

public class Graphic_ATTR_One_Elem extends Graphic_ATTR_Elem {

	private static final long serialVersionUID = 1L;
	/**
	 * Only affects the stroke style of the single oval.
	 */
	private boolean derived; // derived attributes are drawn with a dashed outline
	
	public Graphic_ATTR_One_Elem(GraphicsContext gc, double x,
			double y, String name, boolean derived, long elementID) {
		super(gc, x,
				y, name, elementID);
		this.derived = derived;
	}

	@Override
	protected void drawShape(Color c) {
		if (isVisible==false) {
			return; // not visible
		}
		gc.beginPath();
		// The oval fills the full text box, so its size follows calculateTextWidthHeight.
		gc.setStroke(c);
		if (derived) {
			gc.setLineWidth(1);
			gc.setLineDashes(3);
		}
		gc.strokeOval(xPos-textWidth/2, yPos-textHeight/2,
				textWidth, textHeight);		
		// Dashes are reset so that later strokes on the shared context are not dashed.
		gc.setLineDashes(null);
		gc.setFill(C2.ERMTextColor);
		gc.fillText(name, xPos-(textWidth/2)+10, yPos+(textHeight/2)-15);
		gc.closePath();
	}

	@Override
	public String getTypeCode() {
		return "A";
	}
	


}
