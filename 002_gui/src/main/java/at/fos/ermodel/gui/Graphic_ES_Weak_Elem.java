package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

public class Graphic_ES_Weak_Elem extends Graphic_ES_Main_Elem {

	private static final long serialVersionUID = 1L;
	
	public Graphic_ES_Weak_Elem(GraphicsContext gc, double x,
			double y, String name, long elementID) {
		super(gc, name, elementID);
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
		// Weak entity set: a double rectangle. The inner one is inset 3 px per side.
		gc.strokeRect(xPos-textWidth/2, yPos-textHeight/2,
				textWidth, textHeight);
		gc.strokeRect(xPos-textWidth/2+3, yPos-textHeight/2+3,
							textWidth-6, textHeight-6);		
		gc.setFill(C2.ERMTextColor);
		gc.fillText(name, xPos-(textWidth/2)+10, yPos+(textHeight/2)-15);	
		gc.closePath();
	}

	@Override
	public String getTypeCode() {
		return "ES-W";
	}

	@Override
	public void clearBackground() {
		// One extra pixel per side so the stroked outer border is also cleared.
		gc.clearRect(xPos-textWidth/2-1, yPos-textHeight/2-1, 
				textWidth+2, textHeight+2);		
	}

	@Override
	public char getTypeChar() {
		return 'e';
	}

	@Override
	protected Color getElemColor() {
		return C2.ERMESColor;
	}

	
	
}
