package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

/**
 * Class to represent an ISA-Element
 */
public class Graphic_RS_ISA_Elem extends Graphic_RS_Main_Elem {

	private static final long serialVersionUID = 1L;

	/**
	 * Both stay null until set. Only changeP_T_D_ND replaces null with the defaults "p" and "nd";
	 * the plain setters store null as given.
	 */
	private String partial_or_total;
	private String disjunct_or_notdisjunct;
	
	public Graphic_RS_ISA_Elem(GraphicsContext gc, double x, double y,String name, long elementID) {
		super(gc, null,elementID);
		xPos = x;
		yPos = y;
		//Per default do not create relations
		createRelation = false;
		//and create inserts
		createInserts = true;
		//and a default number of 1
		numberRowsToInsert = 1;
	}

	@Override
	protected void drawFigure(Color c) {
		if (isVisible == false) {
			return;
		}

		gc.beginPath();
		gc.setStroke(c);
		// The diamond is centred on xPos/yPos with corners left, top, right and bottom. With
		// textWidth 100 at xPos 200 it spans x 150 to 250.
		gc.strokePolygon(new double[] { xPos - textWidth / 2, xPos, xPos + textWidth / 2, xPos },
				new double[] { yPos, yPos - textHeight / 2, yPos, yPos + textHeight / 2 }, 4);

		gc.setFill(C2.ERMTextColor);
		gc.fillText(name, xPos + (-textWidth / 2) + 10, yPos + (textHeight / 2) - 17);

		// the (p/t,d/nd) label is drawn to the right of the diamond
		gc.fillText("(" + partial_or_total + "," + disjunct_or_notdisjunct + ")", xPos + (textWidth / 2)
				+ 5, //position right ()
				yPos - 5);

		gc.closePath();
	}

	/**
	 * Get the type of element
	 */
	@Override
	public String getType() {
		return "ISA";
	}

	@Override
	public void clearBounds() {
		gc.clearRect(xPos - textWidth / 2 - 1, yPos - textHeight / 2 - 1, textWidth + 2, textHeight + 2);

		// Clear also the P_T D/ND String
		double width = C2.computeTextWidth("(" + partial_or_total + "," + disjunct_or_notdisjunct + ")", 2000);
		width += 10;//for some pixels left and right space

		// The cleared area starts 3 pixels left of the label's x and 10 pixels above its baseline
		// at yPos - 5, with 12 pixels of extra height.
		gc.clearRect(xPos + (textWidth / 2) + 5 - 3, // position right ()
				yPos - 15,
				width,
				C2.computeTextHeight() + 12);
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
		return C2.ERMRSISAColor;
	}

	public String getPartial_or_total() {
		return partial_or_total;
	}

	public void setPartial_or_total(String partial_or_total) {
		this.partial_or_total = partial_or_total;
	}

	public String getDisjunct_or_notdisjunct() {
		return disjunct_or_notdisjunct;
	}

	public void setDisjunct_or_notdisjunct(String disjunct_or_notdisjunct) {
		this.disjunct_or_notdisjunct = disjunct_or_notdisjunct;
	}
	
	/**
	 * Change the partial/total disjunct !disjunct aspect of the ISA-element
	 * 
	 * @param partial_or_total
	 * @param disjunct_or_notdisjunct
	 */
	protected void changeP_T_D_ND(String partial_or_total, String disjunct_or_notdisjunct) {
		this.partial_or_total = partial_or_total;
		this.disjunct_or_notdisjunct = disjunct_or_notdisjunct;
		
		//if values are null, set defaults
		if (partial_or_total == null) {
			this.partial_or_total = getDefaultPartial_or_total();
		}
		if (disjunct_or_notdisjunct == null) {
			this.disjunct_or_notdisjunct = getDefaultDisjunct_or_notdisjunct();
		}
		// Erases the diamond and the label area before updateBounds runs.
		clearBounds();
		updateBounds();
	}

	private String getDefaultPartial_or_total() {
		return "p";
	}

	private String getDefaultDisjunct_or_notdisjunct() {
		return "nd";
	}
	
	@Override
	public String getLabel() {
		// With the defaults this gives "ISA(p,nd)".
		return getType() + "(" + partial_or_total + "," + disjunct_or_notdisjunct + ")";
	}
}
