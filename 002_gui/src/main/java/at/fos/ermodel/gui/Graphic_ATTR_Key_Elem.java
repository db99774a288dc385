package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

/**
 * Key attribute: an oval with the name underlined by a solid line.
 */
public class Graphic_ATTR_Key_Elem extends Graphic_ATTR_Elem {

	private static final long serialVersionUID = 1L;
	
	public Graphic_ATTR_Key_Elem(GraphicsContext gc, double x,
			double y, String name, long elementID) {
		super(gc, x,
				y, name, elementID);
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
		// Stroke is switched to the text colour so the underline matches the name, not the outline
		// colour c.
		gc.setFill(C2.ERMTextColor);
		gc.setStroke(C2.ERMTextColor);
		gc.fillText(name, xPos-(textWidth/2)+10, yPos+(textHeight/2)-15);
		// The underline sits 2 px below the text baseline and is inset 10 px at each end, like the
		// text.
		gc.strokeLine( xPos-(textWidth/2)+10, 
						yPos+(textHeight/2)-13,
						xPos+(textWidth/2)-10, 
						yPos+(textHeight/2)-13
						);		
		gc.closePath();
	}

	@Override
	public String getTypeCode() {
		return "A-K";
	}
	
	
}
