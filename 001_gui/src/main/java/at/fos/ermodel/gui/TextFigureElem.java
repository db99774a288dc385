/*
 * A text element centered on (x,y) whose box is sized from its content. The width is the measured
 * text width plus 10 px on each side, and the height is the line count times the bold font size
 * plus 30 px. draw, erase and containsPoint all use that centered box. setText erases the old box
 * before recomputing the size and redraws after.
 */
package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

public final class TextFigureElem extends DiagramElement {

	private double textWidth;
	private double textHeight;
	private boolean bordered;
	/** Anzahl der Textzeilen */
	private int lineCount;

	/**
	 * reale Groesse des Textfeldes im Speicher --> mehrzeilige Texte IN Figure, Position ist i.R. Mittelpunkt des Textes
	 */
	public TextFigureElem(GraphicsContext gc, double x, double y, String text,
			boolean bordered, long generatedId) {
		super(gc, generatedId);
		this.text = text;
		if (text == null)
			this.text = "Text";
		this.bordered = bordered;
		this.x = x;
		this.y = y;
		// String.split drops trailing empty parts, so "a\n" counts as 1 line and "" counts as 1.
		this.lineCount = this.text.split("\n").length;
		updateSize();
	}

	@Override
	public final double getWidth() {
		return textWidth;
	}

	@Override
	public final double getHeight() {
		return textHeight;
	}

	protected final void setText(String text) {
		this.text = text;
		if (text == null)
			this.text = "Text";
		// The old box is erased while the old size is still stored; after updateSize the cleared
		// area would not match.
		erase();
		this.lineCount = this.text.split("\n").length;
		updateSize();
		redraw();
	}

	@Override
	protected final Color getHighlightColor() {
		return Utilities.highlightColor;
	}

	@Override
	public final boolean containsPoint(double x, double y) {
		// Hit test against the centered box, with its edges counting as inside.
		if (x >= this.x - textWidth / 2 && x <= this.x + textWidth / 2) {
			if (
			y >= this.y - textHeight / 2 && y <= this.y + textHeight / 2) {
				return true;
			}
		}
		return false;
	}
	
	private void updateSize() {
		textWidth = Utilities.measureTextWidth(text, 2000);
		textWidth += 2 * 10; // lr border
		// As a side effect, this leaves the shared context on the bold font. For text 80 px wide
		// with 2 lines at font size 12, the box is 100 by 54.
		gc.setFont(Utilities.boldFont);
		textHeight = gc.getFont().getSize();
		textHeight = (lineCount * textHeight) + 3 * 10; // tb border
	}

	@Override
	public final String toString() {
		return "Graphic_Figure_Elem ["
				+ "textWidth=" + textWidth
				+ ", textHeight=" + textHeight
				+ ", toString()=" + super.toString()
				+ "]";
	}

	@Override
	public final void erase() {
		// One extra pixel on every side also removes the 1 px border stroke.
		gc.clearRect(
				x - textWidth / 2 - 1,
				y - textHeight / 2 - 1,
				textWidth + 2,
				textHeight + 2
				);
	}

	@Override
	protected final void draw(Color color) {
		if (visible == false)
			return;
		gc.beginPath();
		// A border is also drawn in the error color even for borderless text, so the error state
		// stays visible.
		if (bordered || color.equals(Utilities.errorColor)) {
			gc.setStroke(color);
			gc.strokeRect(x - textWidth / 2, y - textHeight / 2, textWidth, textHeight);
		}
		gc.setFill(Utilities.lightTextColor);
		// A single line sits on a baseline 15 px above the bottom edge; for center y 100 and
		// height 42, that is y 106. Multi-line text starts one line's share of the height below
		// the top.
		if (lineCount == 1) {
			gc.fillText(text, x - textWidth / 2 + 10, y + textHeight / 2 - 15);
		} else {
			gc.fillText(text, x - textWidth / 2 + 10, y - textHeight / 2 + textHeight / lineCount);
		}
		gc.closePath();
	}
}
