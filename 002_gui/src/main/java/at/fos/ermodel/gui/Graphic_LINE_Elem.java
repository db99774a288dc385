package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;
import javafx.scene.transform.Affine;
import javafx.scene.transform.Transform;

/**
 * Connector between two figures, drawn from (xPos, yPos) to (xEnd, yEnd). The subclass type
 * decides whether an arrow head or a (min,max) label is drawn, cleared and named.
 */
public abstract class Graphic_LINE_Elem extends Graphic_Main_Elem {

	private static final long serialVersionUID = 1L;
	/**
	 * Arrow head size in pixels. The head reaches 8 back from the tip and 8 to each side of the
	 * line.
	 */
	private final int ARR_SIZE = 8;
	private double xEnd;
	private double yEnd;
	protected String minimum = "0";
	protected String maximum = "n";

	private Graphic_Figure_Elem connectedWithStart;
	/**
	 * Byte codes for the docking point of the start figure. The clearing code knows the values 1
	 * to 4.
	 */
	private byte lineConnectedWithPointAtStart;
	private Graphic_Figure_Elem connectedWithEnd;
	private byte lineConnectedWithPointAtEnd;

	public Graphic_LINE_Elem(GraphicsContext gc, double x, double y, double xEnd, double yEnd,
			byte lineConnectedWithPointAtStart, byte lineConnectedWithPointAtEnd, Graphic_Figure_Elem elemStart,
			Graphic_Figure_Elem elemEnd, long elementID) {
		super(gc, elementID);
		xPos = x;
		yPos = y;
		this.lineConnectedWithPointAtStart = lineConnectedWithPointAtStart;
		this.connectedWithStart = elemStart;
		this.xEnd = xEnd;
		this.yEnd = yEnd;
		this.lineConnectedWithPointAtEnd = lineConnectedWithPointAtEnd;
		this.connectedWithEnd = elemEnd;
		name = "";
		// Lines of this type start with (1,1) instead of the field defaults (0,n).
		if (this instanceof Graphic_LINE_RSID_ESWEAK_Elem) {
			minimum = "1";
			maximum = "1";
		}
	}

	/**
	 * Null arguments fall back to (0,n). The fields are set before clearing, so the clear box is
	 * sized from the new label text.
	 */
	protected void changeMinMax(String minimum, String maximum) {// if something is null set it to default. and clear screen and display it new
		this.minimum = minimum;
		this.maximum = maximum;
		if (minimum == null) {
			this.minimum = getDefaultMinimum();
		}
		if (maximum == null) {
			this.maximum = getDefaultMaximum();
		}
		clearElem();
		drawNormal();
	}

	private void drawArrow(Color c, double x1, double y1, double x2, double y2) {
		gc.setStroke(c);

		double dx = x2 - x1;
		double dy = y2 - y1;
		double angle = Math.atan2(dy, dx);
		double len = Math.sqrt(dx * dx + dy * dy);

		// The head is drawn in a frame moved to (x1, y1) and turned along the line, so the tip
		// lies at distance len on the x axis. For example, (0,0) to (30,40) gives len 50 and
		// corners (50,0), (42,-8) and (42,8).
		Affine oldTransform = gc.getTransform();
		Transform transform = Transform.translate(x1, y1);
		transform = transform.createConcatenation(Transform.rotate(Math.toDegrees(angle), 0.0, 0.0));
		gc.setTransform(new Affine(transform));
		gc.setFill(C2.ERMBackgroundColor);
		gc.strokePolygon(new double[] { len, len - ARR_SIZE, len - ARR_SIZE },
				new double[] { 0, -ARR_SIZE, ARR_SIZE }, 3);
		// Restore the transform so later drawing on the shared context is not rotated.
		gc.setTransform(oldTransform);
	}

	/**
	 * draw the line
	 */
	@Override
	protected void drawElem(Color c) {
		if (!isVisible) {
			return; // dont draw anything
		} else {
			if (name == null) {
				name = "";
			}
			gc.beginPath();
			gc.setStroke(c);
			gc.strokeLine(xPos, yPos, xEnd, yEnd);

			// G+ lines draw an arrow head at each end docked to an ES figure. These line types and
			// the Attr lines show no (min,max) label.
			if (this instanceof Graphic_LINE_RSISAG_ES_Elem) {
				// G+
				if (connectedWithStart instanceof Graphic_ES_Elem) {
					// Arguments are reversed so the tip lands on the start point.
					drawArrow(c, xEnd, yEnd, xPos, yPos);
				}
				if (connectedWithEnd instanceof Graphic_ES_Elem) {
					drawArrow(c, xPos, yPos, xEnd, yEnd);
				}
				return; // dont draw (min,max)
			} else if (this instanceof Graphic_LINE_RSISAS_ES_Elem) {
				// Sp+
				return; // dont draw (min,max)
			} else if (this instanceof Graphic_LINE_Attr_Attr_Elem) {
				// Attr - Attr
				return; // dont draw (min,max)
			} else if (this instanceof Graphic_LINE_Attr_ES_Elem) {
				// Attr - ES
				return; // dont draw (min,max)
			} else if (this instanceof Graphic_LINE_Attr_RS_Elem) {
				// Attr - RS
				return; // dont draw (min,max)
			}

			double helpXStart = xPos;
			double helpXEnd = xEnd;
			double helpYStart = yPos;
			double helpYEnd = yEnd;
			gc.setFill(C2.ERMTextColor);

			// Ordering the ends gives low + (high - low) / 2, the plain midpoint. For example, x
			// from 100 to 40 gives 70. The label baseline sits 5 px above it.
			if (xEnd < xPos) {
				helpXStart = xEnd;
				helpXEnd = xPos;
			}
			if (yEnd < yPos) {
				helpYStart = yEnd;
				helpYEnd = yPos;
			}
			gc.fillText("(" + minimum + "," + maximum + ")", helpXStart + (helpXEnd - helpXStart) / 2,
					helpYStart + (helpYEnd - helpYStart) / 2 - 5);
			gc.closePath();
		}
	}

	/**
	 * Removes the rectangular-areas from the canvas
	 */
	@Override
	public void clearElem() {
		gc.beginPath();
		gc.setStroke(C2.ERMBackgroundColor);
		// Overpaint wider than the drawn line so its edge pixels go too, then reset the width to 1
		// for later strokes.
		gc.setLineWidth(3);
		gc.strokeLine(xPos, yPos, xEnd, yEnd);
		gc.setLineWidth(1);

		if (this instanceof Graphic_LINE_RSISAG_ES_Elem) {

			double helpXStart = 0;
			double helpYStart = 0;
			double helpWidth = 0;
			double helpHeight = 0;

			Graphic_ES_Elem helpElem = null;
			byte helpConnectedWithPoint = 0;
			if (connectedWithStart instanceof Graphic_ES_Elem) {
				helpElem = (Graphic_ES_Elem) connectedWithStart;
				helpConnectedWithPoint = lineConnectedWithPointAtStart;
			}
			// If both ends are ES figures, this check runs last, so only the end side's arrow box
			// is cleared.
			if (connectedWithEnd instanceof Graphic_ES_Elem) {
				helpElem = (Graphic_ES_Elem) connectedWithEnd;
				helpConnectedWithPoint = lineConnectedWithPointAtEnd;
			}
			double[] dockedPoints = helpElem.getXYForGivenPoint(helpConnectedWithPoint);

			// clear the area of the arrow head around the docked point
			switch (helpConnectedWithPoint) {
			case 1:
				helpXStart = dockedPoints[0] - 16;
				helpYStart = dockedPoints[1] - 16;
				helpWidth = 29;
				helpHeight = 29;
				break;
			case 2:
				helpXStart = dockedPoints[0] - 16;
				helpYStart = dockedPoints[1] - 16;
				helpWidth = 29;
				helpHeight = 29;
				break;
			case 3:
				helpXStart = dockedPoints[0];
				helpYStart = dockedPoints[1] - 8 - 5;
				helpWidth = 28;
				helpHeight = 28;
				break;
			case 4:
				helpXStart = dockedPoints[0] - 8 - 5;
				helpYStart = dockedPoints[1] + 1;
				helpWidth = 28;
				helpHeight = 28;
				break;
			}
			gc.clearRect(helpXStart, helpYStart, helpWidth, helpHeight);

			return; // dont clear rectangle with (min,max) note
		} else if (this instanceof Graphic_LINE_RSISAS_ES_Elem) {

			return; // dont clear rectangle with (min,max) note
		} else if (this instanceof Graphic_LINE_Attr_Attr_Elem) {
			// Attr - Attr
			return; // dont clear rectangle with (min,max) note
		} else if (this instanceof Graphic_LINE_Attr_ES_Elem) {
			// Attr - ES
			return; // dont clear rectangle with (min,max) note
		} else if (this instanceof Graphic_LINE_Attr_RS_Elem) {
			// Attr - RS
			return; // dont clear rectangle with (min,max) note
		}

		double helpXStart = xPos;
		double helpXEnd = xEnd;
		double helpYStart = yPos;
		double helpYEnd = yEnd;

		if (xEnd < xPos) {
			helpXStart = xEnd;
			helpXEnd = xPos;
		}
		if (yEnd < yPos) {
			helpYStart = yEnd;
			helpYEnd = yPos;
		}

		// The box starts 6 px left of the midpoint and 15 px above it (the 5 px baseline offset
		// plus 10). It is padded by 12 in width and height.
		gc.clearRect(
				helpXStart + (helpXEnd - helpXStart) / 2 - 6, helpYStart + (helpYEnd - helpYStart) / 2 - 5 - 10, C2
						.computeTextWidth("(" + minimum + "," + maximum + ")", 2000.0D) + 12, C2.computeTextHeight() + 12);
		gc.closePath();
	}

	@Override
	public double getWidth() {
		// For lines the reported width and height are the end coordinates, not a span.
		return xEnd;
	}

	@Override
	public double getHeight() {
		return yEnd;
	}

	/**
	 * Checks whether the given mouse position lies on the line between the two
	 * docked points.
	 */
	@Override
	public boolean isHit(double mouseX, double mouseY) {

		// The hit test uses the docking points of both connected figures, not xPos/xEnd, so both
		// figures must be set.
		Graphic_Figure_Elem aHelp = getConnectedWithStart();
		double[] dockablePointsAHelp = aHelp.getXYForGivenPoint(getLineConnectedWithPointAtStart());
		Graphic_Figure_Elem bHelp = getConnectedWithEnd();
		double[] dockablePointsBHelp = bHelp.getXYForGivenPoint(getLineConnectedWithPointAtEnd());

		double distStartToMouse = distP1_P2(dockablePointsAHelp[0], dockablePointsAHelp[1], mouseX, mouseY);
		double distMouseToEnd = distP1_P2(mouseX, mouseY, dockablePointsBHelp[0], dockablePointsBHelp[1]);
		double distStartToEnd = distP1_P2(dockablePointsAHelp[0], dockablePointsAHelp[1], dockablePointsBHelp[0],
				dockablePointsBHelp[1]);

		// on the segment, the distances via the mouse add up to the length of the line
		if (Math.abs(distStartToMouse + distMouseToEnd - distStartToEnd) <= 0.3) {
			return true;
		}
		return false;
	}

	/**
	 * @return the connectedWithStart
	 */
	public Graphic_Figure_Elem getConnectedWithStart() {
		return connectedWithStart;
	}

	/**
	 * @param connectedWithStart
	 *            the connectedWithStart to set
	 */
	public void setConnectedWithStart(Graphic_Figure_Elem connectedWithStart) {
		this.connectedWithStart = connectedWithStart;
	}

	/**
	 * @return the connectedWithEnd
	 */
	public Graphic_Figure_Elem getConnectedWithEnd() {
		return connectedWithEnd;
	}

	/**
	 * @param connectedWithEnd
	 *            the connectedWithEnd to set
	 */
	public void setConnectedWithEnd(Graphic_Figure_Elem connectedWithEnd) {
		this.connectedWithEnd = connectedWithEnd;
	}

	public double getxEnd() {
		return xEnd;
	}

	public void setxEnd(double xEnd) {
		this.xEnd = xEnd;
	}

	public double getyEnd() {
		return yEnd;
	}

	public void setyEnd(double yEnd) {
		this.yEnd = yEnd;
	}

	/**
	 * 'l' marks line objects in the base class type code scheme.
	 */
	@Override
	public char getTypeCode() {
		return 'l';
	}

	public double distP1_P2(double xP1, double yP1, double xP2, double yP2) {
		double dist = 0.0;
		dist = Math.sqrt((xP1 - xP2) * (xP1 - xP2) + (yP1 - yP2) * (yP1 - yP2));
		return dist;
	}

	/**
	 * @return the minimum
	 */
	public String getMinimum() {
		return minimum;
	}

	/**
	 * @param minimum
	 *            the minimum to set
	 */
	public void setMinimum(String minimum) {
		this.minimum = minimum;
	}

	/**
	 * @return the maximum
	 */
	public String getMaximum() {
		return maximum;
	}

	/**
	 * @param maximum
	 *            the maximum to set
	 */
	public void setMaximum(String maximum) {
		this.maximum = maximum;
	}

	/**
	 * Defaults that changeMinMax uses for null input. They match the field initialisers.
	 */
	private String getDefaultMinimum() {
		return "0";
	}

	private String getDefaultMaximum() {
		return "n";
	}

	@Override
	public String toString() {
		return "Graphic_LINE_Elem [xEnd=" + xEnd + ", yEnd=" + yEnd + ", minimum=" + minimum + ", maximum=" + maximum
				+ ", connectedWithStart=" + connectedWithStart + ", connectedWithEnd=" + connectedWithEnd
				+ ", toString()=" + super.toString() + "]";
	}

	public byte getLineConnectedWithPointAtStart() {
		return lineConnectedWithPointAtStart;
	}

	public void setLineConnectedWithPointAtStart(byte lineConnectedWithPointAtStart) {
		this.lineConnectedWithPointAtStart = lineConnectedWithPointAtStart;
	}

	public byte getLineConnectedWithPointAtEnd() {
		return lineConnectedWithPointAtEnd;
	}

	public void setLineConnectedWithPointAtEnd(byte lineConnectedWithPointAtEnd) {
		this.lineConnectedWithPointAtEnd = lineConnectedWithPointAtEnd;
	}

	/**
	 * Names take the form "A[G]B", "A[Sp]B", "A[-]B" for Attr lines, or "A(0,n)B" otherwise.
	 */
	@Override
	public String getUsedName() {

		if (this instanceof Graphic_LINE_RSISAG_ES_Elem) {
			return connectedWithStart.getUsedName() + "[G]" + connectedWithEnd.getUsedName();
		} else if (this instanceof Graphic_LINE_RSISAS_ES_Elem) {
			return connectedWithStart.getUsedName() + "[Sp]" + connectedWithEnd.getUsedName();
		} else if (this instanceof Graphic_LINE_Attr_ES_Elem || this instanceof Graphic_LINE_Attr_RS_Elem
				|| this instanceof Graphic_LINE_Attr_Attr_Elem || this instanceof Graphic_LINE_Attr_ES_Elem
				|| this instanceof Graphic_LINE_Attr_RS_Elem) {
			// no (min,max)
			// has the graphic-attribute an "attr identifier" - name, remove that because it is not needed
			String usedStartName = connectedWithStart.getUsedName();
			if (connectedWithStart instanceof Graphic_ATTR_Elem) {
				// Attribute names carry a suffix starting at '@'. It is cut off here.
				usedStartName = usedStartName.substring(0, usedStartName.indexOf('@'));
			}

			String usedEndName = connectedWithEnd.getUsedName();
			if (connectedWithEnd instanceof Graphic_ATTR_Elem) {
				usedEndName = usedEndName.substring(0, usedEndName.indexOf('@'));
			}
			return usedStartName + "[-]" + usedEndName;
		} else {
			return connectedWithStart.getUsedName() + "(" + minimum + "," + maximum + ")" + connectedWithEnd.getUsedName();
		}
	}

}
