package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

/**
 * An Identifying-Relationship-Element is drawn as a double diamond
 */
public class Graphic_RS_Identifying_Elem extends Graphic_RS_Main_Elem {

	private static final long serialVersionUID = 1L;

	public Graphic_RS_Identifying_Elem(GraphicsContext gc, double x, double y,String name, long elementID) {
		// Unlike the ISA element, the name is passed on, so the relation name is derived from it.
		super(gc, name,elementID);
		xPos = x;
		yPos = y;
		createRelation = false;
		createInserts = true;
		numberRowsToInsert = 1;
	}

	@Override
	protected void drawFigure(Color c) {
		if (isVisible == false) {
			return;
		}

		gc.beginPath();
		// Draw the outer diamond
		gc.setStroke(c);
		gc.strokePolygon(new double[] { xPos - textWidth / 2, xPos, xPos + textWidth / 2, xPos },
				new double[] { yPos, yPos - textHeight / 2, yPos, yPos + textHeight / 2 }, 4);
		// and then the inner diamond, inset by 3 pixels

		gc.strokePolygon(
				new double[] { xPos - textWidth / 2 + 3, xPos, xPos + textWidth / 2 - 3, xPos },
				new double[] { yPos, yPos - textHeight / 2 + 3, yPos, yPos + textHeight / 2 - 3 }, 4);

		gc.setFill(C2.ERMTextColor);
		gc.fillText(name, xPos + (-textWidth / 2) + 10, yPos + (textHeight / 2) - 17);

		gc.closePath();
	}

	/**
	 * Get the type of element
	 */
	@Override
	public String getType() {
		return "RS-ID";
	}

	@Override
	public void clearBounds() {
		// Only the outer diamond plus 1 pixel is cleared, because the inner diamond lies inside
		// it.
		gc.clearRect(xPos - textWidth / 2 - 1, yPos - textHeight / 2 - 1, textWidth + 2, textHeight + 2);
	}

	/**
	 * Get the width of the element
	 */
	@Override
	public double getWidth() {
		return textWidth;
	}

	/**
	 * Get the height of the element
	 */
	@Override
	public double getHeight() {
		return textHeight;
	}

	@Override
	public char getShapeCode() {
		return 'r';
	}

	@Override
	protected Color getBorderColor() {
		return C2.ERMRSColor;
	}
}
