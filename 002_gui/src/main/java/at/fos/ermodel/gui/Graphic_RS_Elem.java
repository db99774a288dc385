package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

public class Graphic_RS_Elem extends Graphic_RS_Main_Elem {

	private static final long serialVersionUID = 1L;

	public Graphic_RS_Elem(GraphicsContext gc, double x, double y, String name, long elementID) {
		super(gc, name, elementID);
		xPos = x;
		yPos = y;
		createRelation = true;
	}

	@Override
	protected void drawElem(Color c) {
		if (!isVisible) {
			return; // dont draw
		} else {
			gc.beginPath();
			gc.setStroke(c);
			// Diamond with corners half the text width and height from the centre. For example,
			// width 100 and height 60 at (200,150) puts corners at x 150 and 250, y 120 and 180.
			gc.strokePolygon(new double[] { xPos - textWidth / 2, xPos, xPos + textWidth / 2, xPos },
					new double[] { yPos, yPos - textHeight / 2, yPos, yPos + textHeight / 2 }, 4);
			gc.setFill(C2.ERMTextColor);
			gc.fillText(name, xPos - textWidth / 2 + 10, yPos + textHeight / 2 - 18);
			gc.closePath();
		}
	}

	@Override
	public String getTypeName() {
		return "RS";
	}

	@Override
	public void clearElem() {
		// The clear box reaches 5 px past the left and top corners but only 1 px past the right
		// and bottom.
		gc.clearRect(xPos - textWidth / 2 - 5, yPos - textHeight / 2 - 5, textWidth + 6, textHeight + 6);
	}

	@Override
	public double getWidth() {
		return textWidth;
	}

	@Override
	public double getHeight() {
		return textHeight;
	}

	@Override
	public char getTypeCode() {
		return 'r';
	}

	@Override
	protected Color getConnColor() {
		return C2.ERMRSColor;
	}
}
