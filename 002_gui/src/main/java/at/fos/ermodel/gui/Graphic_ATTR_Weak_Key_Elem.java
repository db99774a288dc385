package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

/**
 * Weak key attribute: an oval whose name has a dashed underline.
 */
public class Graphic_ATTR_Weak_Key_Elem extends Graphic_ATTR_Elem {

	private static final long serialVersionUID = 1L;

	public Graphic_ATTR_Weak_Key_Elem(GraphicsContext gc, double x,
			double y, String name, long elementID) {
		super(gc, x, y, name, elementID);
	}

	@Override
	protected void drawShape(Color c) {
		if (isVisible==false) {
			return; // not visible
		}
		gc.beginPath();
		gc.setStroke(c);			
		gc.strokeOval(xPos-textWidth/2, yPos-textHeight/2,
				textWidth, textHeight);
		gc.setFill(C2.ERMTextColor);
		gc.setStroke(C2.ERMTextColor);
		gc.fillText(name, xPos-(textWidth/2)+10, yPos+(textHeight/2)-15);	
		
		// The dash is set only for the underline and cleared right after, so the oval stays solid.
		gc.setLineWidth(1.0);
		gc.setLineDashes(3);
		// The underline is 2 px below the baseline and inset 10 px at each end, matching the text
		// padding.
		gc.strokeLine( xPos-(textWidth/2)+10, 
						yPos+(textHeight/2)-13,
						xPos+(textWidth/2)-10, 
						yPos+(textHeight/2)-13
						);		
		gc.setLineDashes(null);

		
		
		gc.closePath();
	}

	@Override
	public String getTypeCode() {
		return "A-WK";
	}
	

}
