/*
 * Draws a canvas text element centred on xPos, yPos, sized from the measured text width and the
 * number of lines. The constructor and setText both count lines and call computeSize. setText
 * erases the old box first, so shorter text leaves nothing behind, and then redraws. paint strokes
 * a border only for bordered figures or when drawing in the selected color.
 */
package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

public final class TextFigure extends GraphicElement {

	private double textWidth;
	private double textHeight;
	private boolean bordered;
	private int lineCount;

	public TextFigure(final GraphicsContext graphics, final double x,
			final double y, String name, final boolean bordered, final long id) {
		super(graphics, id);
		this.name = name;
		// A null name falls back to the text Text, so line counting and measuring never see null.
		if (name==null) this.name = "Text";
		this.bordered = bordered;
		this.xPos = x;
		this.yPos = y;
		lineCount = this.name.split("\n").length;
		computeSize();
	}

	@Override
	public final double getWidth() {
		return textWidth;
	}

	@Override
	public final double getHeight() {
		return textHeight;
	}

	protected final void setText(final String name) {
		this.name = name;
		if (name==null) this.name = "Text";
		erase();
		lineCount = this.name.split("\n").length;
		computeSize();
		redraw();
	}

	@Override
	public final boolean containsPoint(final double x, final double y) {
		return (x >= xPos - textWidth / 2 && x <= xPos + textWidth / 2
				&& y >= yPos - textHeight / 2 && y <= yPos + textHeight / 2);
	}

	/**
	 * Width adds 10 pixels of padding on each side of the measured width, matching the +10 text
	 * offset in paint. Height is the bold font size per line plus 30, so size 12 with 2 lines
	 * gives 54.
	 */
	private void computeSize() {
		textWidth = Resources.measureTextWidth(name, 2000.0);

		textWidth = textWidth + 20;
		
		graphics.setFont(Resources.boldFont);
		textHeight = graphics.getFont().getSize();
		textHeight = textHeight * lineCount + 30;

	}

	@Override
	public final String toString() {
		return "Graphic_Figure_Elem [textWidth=" + textWidth
				+ ", textHeight=" + textHeight + ", toString()="
				+ super.toString() + "]";
	}

	@Override
	protected final Color getColor() {
		return Resources.greyColor;
	}

	@Override
	public final void erase() {
		// Clears one pixel past each edge so the stroked border is removed too.
		graphics.clearRect(xPos - textWidth / 2 - 1, yPos - textHeight / 2 - 1,
				textWidth + 2, textHeight + 2);
	}

	@Override
	protected final void paint(final Color color) {

		if (!visible) return;
		
		graphics.beginPath();
		if (this.bordered || color.equals(Resources.selectedColor)) {
			graphics.setStroke(color);
			graphics.strokeRect(xPos - textWidth / 2, yPos - textHeight / 2,
					textWidth, textHeight);
		}
		graphics.setFill(Resources.textColor);
		if (lineCount == 1) {
			graphics.fillText(name, xPos - textWidth / 2 + 10, yPos
					+ textHeight / 2 - 15);
		} else {
			graphics.fillText(name, xPos - textWidth / 2 + 10, yPos
					- textHeight / 2 + textHeight / lineCount);
		}
		graphics.closePath();

	}
}
