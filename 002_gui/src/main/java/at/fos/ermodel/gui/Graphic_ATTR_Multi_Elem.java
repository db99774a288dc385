package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

public class Graphic_ATTR_Multi_Elem extends Graphic_ATTR_Elem {

	private static final long serialVersionUID = 1L;
	/**
	 * Only affects the stroke style of the two ovals.
	 */
	private boolean derived; // derived attributes are drawn with a dashed outline
	
	public Graphic_ATTR_Multi_Elem(GraphicsContext gc, double x,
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
		// Multi-valued attribute: a double oval.
		gc.setStroke(c);
		if (derived) {
			gc.setLineWidth(1);
			gc.setLineDashes(3);
		}
		gc.strokeOval(xPos-textWidth/2, yPos-textHeight/2,
				textWidth, textHeight);
		// The inner oval is inset 3 px on every side, so both dimensions shrink by 6.
		gc.strokeOval(xPos-textWidth/2+3, yPos-textHeight/2+3,
				textWidth-6, textHeight-6);		
		// Dashes are reset before the text so later strokes on the shared context are solid.
		gc.setLineDashes(null);
		gc.setFill(C2.ERMTextColor);
		gc.fillText(name, xPos-(textWidth/2)+10, yPos+(textHeight/2)-15);
		gc.closePath();
	}
	
	@Override
	public String getTypeCode() {
		return "A-M";
	}

}
