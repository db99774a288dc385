package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

/**
 * Class to represent an text-element
 */
public class Graphic_Text_Elem extends Graphic_Main_Elem {

	private static final long serialVersionUID = 1L;

	/**
	 * Width of the element in pixels
	 */
	protected double textWidth;

	/**
	 * Height of the element in pixels
	 */
	protected double textHeight;
	
	/**
	 * Boolean indication if the element has an border
	 */
	protected boolean hasBorder;
	
	/**
	 * Number of Lines the text-Element has
	 */
	private int numberLines;
	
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

	public Graphic_Text_Elem(GraphicsContext gc, double x, double y,String name, boolean hasBorder, long elementID) {
		super(gc,elementID);
		this.name = name;
		if (name == null) {
			this.name = getDefaultName();
		}
		this.hasBorder = hasBorder;
		xPos = x;
		yPos = y;
		
		// split drops trailing empty strings, so "a\nb" counts 2 lines, "a\n" counts 1, and a name
		// made only of line breaks counts 0.
		String[] lines = this.name.split("\n");
		numberLines = lines.length;
		// numberLines must be set first, because the height depends on it.
		calculateTextWidthHeight();
	}
	
	/**
	 * Change the name - calculate textWidth and height again. Also update
	 * the bounds.
	 * 
	 * @param name
	 */
	protected void changeName(String name) {
		this.name = name;
		if (name == null) {
			this.name = getDefaultName();
		}
		// Clears with the old width and height before they are recalculated, so the whole previous
		// area is erased.
		clearBounds();
		
		String[] lines = this.name.split("\n");
		numberLines = lines.length; 
		
		calculateTextWidthHeight();
		updateBounds();
	}
	
	/**
	 * Points on the edges count as inside. With xPos 100 and width 60, x from 70 to 130 is
	 * accepted.
	 */
	@Override
	public boolean contains(double mouseX, double mouseY) {
		//Because we calculate width and height from the middle
		//We have to make sure now, if mouse-Cursor is within
		//+- width/2 and +- height/2 from xPos and yPos - because 
		//xPos and yPos is in the middle of the figure
		if (mouseX >=   xPos-(getWidth()/2) && 
			mouseX <= xPos+(getWidth()/2) &&
			mouseY >=  yPos-(getHeight()/2) && 
			mouseY <= yPos+(getHeight()/2)) {
			return true;
		}
		return false;
	}
		
	/**
	 * Sets ERMFont on the shared GraphicsContext as a side effect. The height is font size times
	 * lines plus 30, so size 12 with 2 lines gives 54.
	 */
	public void calculateTextWidthHeight() {
		//calc width
		textWidth = C2.computeTextWidth(name,2000);
		//horizontal padding
		textWidth += 20;
		//now calculate height
		//apply the common font
		gc.setFont(C2.ERMFont);
		//get the actal used font
		Font f = gc.getFont();
		//as the font-size equals the pixel-size
		textHeight = f.getSize();
		//multiply with the number of lines the text has
		textHeight = numberLines * textHeight + 30;
	}

	@Override
	public String toString() {
		return "Graphic_Figure_Elem [textWidth=" + textWidth + ", textHeight=" + textHeight + ", toString()="
				+ super.toString() + "]";
	}
	
	protected void drawDockablePoint(Color c, int point) {		
		//dont draw anything
	}
	
	@Override
	protected Color getBorderColor() {
		return C2.ERMTextBorderColor;
	}

	@Override
	/**
	 * Clear the bounds of the element
	 */
	public void clearBounds() {

		// Clears one pixel beyond the stroke rectangle on every side so its edge is erased too.
		gc.clearRect(
				xPos - textWidth / 2 -1,
				yPos - textHeight / 2 -1,
				textWidth + 2,
				textHeight + 2);
	}

	@Override
	protected void drawFigure(Color c) {				
		if (isVisible == false) {
			return;
		}
		
		gc.beginPath();

		//paint the rectangle only if hasBorder is true
		// or if the element is currently selected
		// (indicated by c being C2.ERMSelectedColor)
		if (hasBorder || c.equals(C2.ERMSelectedColor)) {						
			gc.setStroke(c);
			gc.strokeRect(
					xPos - textWidth / 2,
					yPos - textHeight / 2, 
					textWidth, 
					textHeight);
		}
		
		
		gc.setFill(C2.ERMTextColor);
		if (numberLines == 1) {
			//Draw text 15 pixels above the bottom
			gc.fillText(name, xPos + (-textWidth / 2) + 10, yPos + (textHeight / 2) - 15);
		} else {
			// The first baseline lies textHeight/numberLines below the top, so a height of 54 with
			// 2 lines gives 27.
			gc.fillText(name, xPos + (-textWidth / 2) + 10, yPos +  (-textHeight / 2) + (textHeight /numberLines ));			
		}
		
		gc.closePath();
	}
		
	@Override
	public char getShapeCode() {
		return 't';
	}

	public String getDefaultName() {		
		return "Text";
	}
	
}
