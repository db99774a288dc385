package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

public class Graphic_ES_Elem extends Graphic_ES_Main_Elem {

	private static final long serialVersionUID = 1L;
	
	public Graphic_ES_Elem(GraphicsContext gc, double x,
			double y, String name, long elementID) {
		super(gc, name, elementID);
		// Set after super() because the base constructor takes no coordinates.
		xPos = x;
		yPos = y;
	}

	@Override
	protected void drawShape(Color c) {
		if (isVisible==false) {
			return; // not visible
		}
		gc.beginPath();
		gc.setStroke(c);		
		// Plain entity set: a single rectangle around the name.
		gc.strokeRect(xPos-textWidth/2, yPos-textHeight/2,
				textWidth, textHeight);
		gc.setFill(C2.ERMTextColor);
		gc.fillText(name, xPos-(textWidth/2)+10, yPos+(textHeight/2)-15);	
		gc.closePath();
	}

	@Override
	public String getTypeCode() {
		return "ES";
	}
	
	@Override
	public void clearBackground() {
		// One extra pixel per side so the stroked border is also cleared.
		gc.clearRect(xPos-textWidth/2-1, yPos-textHeight/2-1, 
								textWidth+2, textHeight+2);		
	}

	@Override
	public char getTypeChar() {
		return 'e';
	}
	
	
	
}
