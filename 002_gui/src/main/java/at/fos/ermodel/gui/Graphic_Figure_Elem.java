package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

/**
 * Box size and dock points are derived from the name's text size. The element is centred on
 * xPos/yPos.
 */
public abstract class Graphic_Figure_Elem extends Graphic_Main_Elem {

	private static final long serialVersionUID = 1L;
	
	protected double textWidth;
	protected double textHeight;
	
	// abstract methods must be implemented by subclasses
	public abstract String getTypeCode();

	@Override
	public double getWidth() {
		return textWidth;
	}
	@Override
	public double getHeight() {
		return textHeight;
	}
		
	protected void dockablePointsAtElem(boolean darkmode) {
		drawDockablePoints(getColorDockable(darkmode));
	}

	
	public Graphic_Figure_Elem(GraphicsContext gc, String name, long elementID) {
		super(gc, elementID);
		this.name = name;
		// getTypeCode runs here, before subclass fields are set, so overrides must return
		// constants.
		if (name==null) {
			this.name = getTypeCode();
		}
				
		// This sets the font on the shared context as a side effect.
		calculateTextWidthHeight();
	}

	protected void changeName(String name) {
		this.name = name;
		if (name==null) {
			this.name = getTypeCode();
		}
		// The old extent is cleared before the size is recomputed. Otherwise a shorter name would
		// leave the previous outline behind.
		clearBackground();
		calculateTextWidthHeight();
		refreshLayout();
	}
	
	@Override
	public boolean isHit(double mouseX, double mouseY) {
		// An inclusive bounding-box test, so the corners outside an oval also count as hits.
		if (mouseX>=xPos-getWidth()/2 && mouseX<=xPos+getWidth()/2 &&
				mouseY>=yPos-getHeight()/2 && mouseY<=yPos+getHeight()/2) {
			return true;
		} else {
			return false;
		}
	}
	
	public void calculateTextWidthHeight() {		
		textWidth = C2.computeTextWidth(name, 2000.0);
		// 10 px padding on each side, matching the +10 text offset used in drawShape.
		textWidth += 20;
		gc.setFont(C2.ERMFont);
		Font f = gc.getFont();
		textHeight = f.getSize(); 
		// Font size 12 gives a height of 42. drawShape places the baseline 15 px above the bottom
		// edge.
		textHeight = textHeight + 30;
	}

	@Override
	public String toString() {
		return "Graphic_Figure_Elem [textWidth=" + textWidth
				+ ", textHeight=" + textHeight + ", toString()="
				+ super.toString() + "]";
	}
			
	protected void drawDockablePoints(Color c) {		
		// The 6x6 dots sit inside the box: the left dot starts at the left edge and the right dot
		// ends at the right edge.
		if (!isConnectable) return;
		gc.setFill(c);
		gc.fillOval(xPos-textWidth/2, yPos-3,
					6, 6);
		gc.fillOval(xPos-3, yPos-textHeight/2,
					6, 6);
		gc.fillOval(xPos+textWidth/2-6, yPos-3,
					6, 6);
		gc.fillOval(xPos-3, yPos+textHeight/2-6,
					6, 6);
	}
	
	/**
	 * Numbering is the same as getDockablePoint. Values other than 1 to 4 draw nothing.
	 */
	protected void drawDockablePoint(Color c, int point) {
		gc.setFill(c);
		switch (point) {
			case 1:
				gc.fillOval(xPos-textWidth/2, yPos-3,
						6, 6);
				break;
			case 2:
				gc.fillOval(xPos-3, yPos-textHeight/2,
						6, 6);
				break;
			case 3:
				gc.fillOval(xPos+textWidth/2-6, yPos-3,
						6, 6);
				break;
			case 4:
				gc.fillOval(xPos-3, yPos+textHeight/2-6,
						6, 6);
				break;
		}
	}
					
	/**
	 * Returns {x, y, point} for a hit within ±5 px of a dock point, or null for no hit. Later
	 * checks override earlier ones when the areas overlap.
	 */
	public double[] getDockablePoint(double mouseX, double mouseY) {
		 // left 1, top 2, right 3 or bottom 4 point
		 double[] selected=null;
		 // 1: left point
		 if (mouseX>=xPos-textWidth/2-5 && mouseX<=xPos-textWidth/2+5 &&
			 mouseY>=yPos-5 && mouseY<=yPos+5) {			 
			selected = new double[3];
			selected[0] = xPos-textWidth/2;
			selected[1] = yPos;			
			selected[2] = (byte) 1;
		 }	
		 // 2: top point
		 if (mouseX>=xPos-5 && mouseX<=xPos+5 &&
			 mouseY>=yPos-textHeight/2-5 && mouseY<=yPos-textHeight/2+5) {			 
			 selected = new double[3];
			 selected[0] = xPos;
			 selected[1] = yPos-textHeight/2;			
			 selected[2] = (byte) 2;
		 }
		 // 3: right point
		 if (mouseX>=xPos+textWidth/2-5 && mouseX<=xPos+textWidth/2+5 &&
			 mouseY>=yPos-5 && mouseY<=yPos+5) {			 
			 selected = new double[3];
			 selected[0] = xPos+textWidth/2;
			 selected[1] = yPos;			
			 selected[2] = (byte) 3;
		 }
		 // 4: bottom point
		 if (mouseX>=xPos-5 && mouseX<=xPos+5 &&
			 mouseY>=yPos+textHeight/2-5 && mouseY<=yPos+textHeight/2+5) {			 
			 selected = new double[3];
			 selected[0] = xPos;
			 selected[1] = yPos+textHeight/2;			
			 selected[2] = (byte) 4;
		 }
		return selected;		
	}
	
	public double[] getXYForGivenPoint(byte dockedAt) {
		double[] xyAtPoint= new double[2];
				 
		// Values other than 0 to 4 leave the result at {0, 0}.
		switch (dockedAt) {
			case 0: // point in center
				xyAtPoint[0] =  xPos;
				xyAtPoint[1] =  yPos;
				break;
			case 1: // left point
				xyAtPoint[0] =  xPos-textWidth/2;
				xyAtPoint[1] =  yPos;
				break;
			case 2: // top point
				xyAtPoint[0] =  xPos;
				xyAtPoint[1] =  yPos-textHeight/2;
				break;
			case 3: // right point
				xyAtPoint[0] =  xPos+textWidth/2;
				xyAtPoint[1] =  yPos;
				break;
			case 4: // bottom point
				xyAtPoint[0] =  xPos;
				xyAtPoint[1] =  yPos+textHeight/2;
				break;
		}
		return xyAtPoint;		
	}

	@Override
	protected Color getElemColor() {
		return C2.ERMESColor;
	}
	
}
