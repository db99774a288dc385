package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

public class Graphic_ES_Assoc_Elem extends Graphic_ES_Main_Elem {

	private static final long serialVersionUID = 1L;
	
	public Graphic_ES_Assoc_Elem(GraphicsContext gc, double x,
			double y, String name, long elementID) {
		super(gc, name, elementID);
		// The position is set after super() because the base constructor takes no coordinates.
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
		// Associative entity: a rectangle with a diamond inside it.
		gc.strokeRect(xPos-textWidth/2, yPos-textHeight/2,
				textWidth, textHeight);
		// The diamond's corners are the midpoints of the rectangle's four edges.
		gc.strokePolygon(
				new double[] {xPos-textWidth/2, xPos, xPos+textWidth/2, xPos},
				new double[] {yPos,yPos-textHeight/2, yPos, yPos+textHeight/2},
				4);
		gc.setFill(C2.ERMTextColor);		
		gc.fillText(name, xPos-(textWidth/2)+10, yPos+(textHeight/2)-15);	
		gc.closePath();
	}

	@Override
	public String getTypeCode() {
		return "ES-A";
	}

	@Override
	public void clearBackground() {
		// Clears 1 px beyond the box on each side so the stroked outline, which straddles the
		// edge, is erased too.
		gc.clearRect(xPos-textWidth/2-1, yPos-textHeight/2-1, 
				textWidth+2, textHeight+2);		
	}

	@Override
	public char getTypeChar() {
		return '@';
	}
	
	
	
}
