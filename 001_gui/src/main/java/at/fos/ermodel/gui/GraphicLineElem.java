/*
 * Draws a straight line between two connectable diagram elements on a JavaFX canvas, and erases
 * it, hit-tests it and describes it as text. The subclass decides the style. ArrowLink lines get
 * an arrowhead at each end that touches a BoxElem. DependencyRelation, AssociationLink,
 * ConnectorItem and CompositionLink lines are bare. Every other subclass gets a
 * "(minimum,maximum)" label at the midpoint. draw and erase take the same branches in the same
 * order, so erase clears the pixels that the matching draw style painted, using the stored
 * coordinates and labels. The drawn line uses the inherited x/y as its start and xEnd/yEnd as its
 * end, while containsPoint asks the attached elements for their connection points instead.
 */
package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;
import javafx.scene.transform.Affine;
import javafx.scene.transform.Transform;

public abstract class GraphicLineElem extends DiagramElement {

	/* Position des Linienendes */
	private double xEnd;
	private double yEnd;

	/* Mindest-Maximum-Wert für Zahl der Verbindungen */
	private String minimum = "0";
	/**
	 * Defaults used when no cardinality is given; setLabels falls back to them for null, and
	 * EsRsRelation replaces both with "1" in the constructor.
	 */
	private String maximum = "n";

	/**
	 * Side codes passed to getConnectionPoint of the attached elements; erase only clears arrow
	 * areas for codes 1 to 4. They are final, so setStart/setEnd can change the element but not
	 * the side.
	 */
	private final byte startSide;
	private final byte endSide;

	/**
	 * containsPoint and describe call methods on start and end, so both must be non-null before
	 * either is used.
	 */
	private ConnectableElem start;
	private ConnectableElem end;

	public GraphicLineElem(GraphicsContext gc, double xStart, double yStart, double xEnd, double yEnd,
			byte startConSide, byte endConSide, ConnectableElem startConnect, ConnectableElem endConnect,
			long elementId) {
		super(gc, elementId);
		this.x = xStart;
		this.y = yStart;
		this.startSide = startConSide;
		this.start = startConnect;
		this.xEnd = xEnd;
		this.yEnd = yEnd;
		this.endSide = endConSide;
		this.end = endConnect;
		// einen Text verlangt dieser Elementtyp nicht
		text = "";
		// The runtime class is already the subclass while this superclass constructor runs, so
		// this test sees EsRsRelation here.
		if (this instanceof EsRsRelation) { // feste Kardinalität (1,1)
			minimum = "1";
			maximum = "1";
		}
	}

	/**
	 * Stores the new labels, replaces null with the defaults, then erases and redraws. Because
	 * erase runs after the fields change, the cleared label box is measured from the new text; for
	 * example setLabels(null, "1") shows "(0,1)".
	 */
	protected final void setLabels(String minimum, String maximum) {
		this.minimum = minimum;
		this.maximum = maximum;
		if (minimum == null) {
			this.minimum = "0";
		}
		if (maximum == null) {
			this.maximum = "n";
		}
		erase();
		redraw();
	}
	
	/**
	 * Zeichnet eine Pfeilspitze bei (x2,y2), ausgerichtet von (x1,y1) nach (x2,y2)
	 * 
	 * @param c Farbe
	 * @param x1 Start x
	 * @param y1 Start y
	 * @param x2 Ziel x
	 * @param y2 Ziel y
	 */
	private void drawArrowHead(Color c, double x1, double y1, double x2, double y2 ) {
		gc.setStroke(c);
		// The arrow is built in a local frame: translate to (x1,y1) and rotate by the line angle,
		// so the target lies at (len,0). For (0,0) to (30,40), len is 50, the angle is about 53.13
		// degrees, and the local tip (50,0) maps back to (30,40).
		double dx = x2 - x1, dy = y2 - y1;
        double angle = Math.atan2( dy, dx );
        double len = Math.sqrt( dx * dx + dy * dy );
        // The current transform is saved and restored at the end; without the restore, all later
        // drawing on this context would stay rotated.
        Affine at = gc.getTransform();
        Transform transform = Transform.translate(x1, y1);
        transform = transform.createConcatenation(Transform.rotate(Math.toDegrees(angle), 0, 0));
		gc.setTransform( new Affine(transform) );
		gc.setFill(Utilities.darkBackgroundColor);
		// A triangle outline with its tip on the target and a base 8 px back and 16 px wide.
		gc.strokePolygon(new double[]{len, len - 8, len - 8}, 
			             new double[]{  0,  -8,   8}, 3);
		gc.setTransform(at);
	}
	
	@Override
	protected final void draw(Color color) {
		// Invisible elements paint nothing at all, not even the line.
		if (visible == false)
			return;
		if (text == null)
			text = "";

		gc.beginPath();
		gc.setStroke(color);
		// Linie vom Ausgangspunkt zum Endpunkt
		gc.strokeLine(x, y, xEnd, yEnd);
		// in Beziehung-Option gibt es nur Pfeile ohne Texte
		if (this instanceof ArrowLink) {
			// If the start is a box, the head is drawn at (x,y) and points into the start box; if
			// both ends are boxes, both heads are drawn.
			if (start instanceof BoxElem) {
				drawArrowHead(color, xEnd, yEnd, x, y);
			}
			if (end instanceof BoxElem) {
				drawArrowHead(color, x, y, xEnd, yEnd);
			}
			return;
		}
		// These types stop after the plain line, without a cardinality label.
		if (this instanceof DependencyRelation) {
			return;
		}
		if (this instanceof AssociationLink) {
			return;
		}
		if (this instanceof ConnectorItem) {
			return;
		}
		if (this instanceof CompositionLink) {
			return;
		}

		/*
		 * Start- und Endpositionen der Kantenbeschriftungen ohne Pfeile schreiben
		 */
		double xs = x;
		double xe = xEnd;
		double ys = y;
		double ye = yEnd;
		gc.setFill(Utilities.lightTextColor);
		// Ordering the ends does not move the midpoint. For (100,50) to (20,150), the label is
		// drawn at (60,95), 5 px above the midpoint.
		if (xEnd < x) {
			xs = xEnd;
			xe = x;
		}
		if (yEnd < y) {
			ys = yEnd;
			ye = y;
		}
		gc.fillText("(" + minimum + "," + maximum + ")", xs + (xe - xs) / 2, ys + (ye - ys) / 2 - 5);
		gc.closePath();
	}

	@Override
	public final void erase() {
		gc.beginPath();
		// Linie löschen -> Hintergrundfarbe!
		gc.setStroke(Utilities.darkBackgroundColor);
		// A 3 px stroke in the background color covers the 1 px line, including its anti-aliased
		// edges.
		gc.setLineWidth(3);
		gc.strokeLine(x, y, xEnd, yEnd);
		/* zum Abschluss noch alles auf Strichstärke 1 setzen */
		gc.setLineWidth(1);

		// in Beziehung-Option gibt es nur Pfeile ohne Texte
		if (this instanceof ArrowLink) {
			// This clears the area around the arrowhead at the box's connection point. When both
			// ends are boxes, both areas are cleared. At least one end must be a BoxElem. A
			// side other than 1 to 4 leaves a 0x0 rectangle, so nothing is cleared.
			assert start instanceof BoxElem || end instanceof BoxElem;
			for (int pass = 0; pass < 2; pass++) {
				double xStart = 0, yStart = 0, h = 0, w = 0;
				BoxElem box = null;
				byte side = 0;
				if (pass == 0 && start instanceof BoxElem) {
					box = (BoxElem) start;
					side = startSide;
				}
				if (pass == 1 && end instanceof BoxElem) {
					box = (BoxElem) end;
					side = endSide;
				}
				if (box == null) {
					continue;
				}
				double[] point = box.getConnectionPoint(side);
				// Cases 1 and 2 clear a 29x29 square starting 16 px up and left of the point. Case
				// 3 starts at the point's x and 13 px above it. Case 4 starts 13 px left and 1 px
				// below it. For example, side 3 at (200,100) clears (200,87) to (228,115).
				switch (side) {
					case 1:
					case 2: {
						xStart = point[0] - 16;
						yStart = point[1] - 16;
						w = 29;
						h = 29;
						break;
					}
					case 3: {
						xStart = point[0];
						yStart = point[1] - 8 - 5;
						w = 28;
						h = 28;
						break;
					}
					case 4: {
						xStart = point[0] - 8 - 5;
						yStart = point[1] + 1;
						w = 28;
						h = 28;
						break;
					}
				}
				gc.clearRect(xStart, yStart, w, h);
			}
			return;
		}
		if (this instanceof DependencyRelation) {
			return;
		}
		if (this instanceof AssociationLink) {
			return;
			}
		if (this instanceof ConnectorItem) {
			return;
			}
		if (this instanceof CompositionLink) {
			return;
			}

		/*
		 * Start- und Endpositionen der Kantenbeschriftungen ohne Pfeile schreiben
		 */
		double xs = x;
		double xe = xEnd;
		double ys = y;
		double ye = yEnd;
		if (xEnd < x) {
			xs = xEnd;
			xe = x;
		}
		if (yEnd < y) {
			ys = yEnd;
			ye = y;
		}
		// The cleared box starts 6 px left of and 15 px above the midpoint, and it is 12 px wider
		// and taller than the label text, so it covers text drawn 5 px above the midpoint.
		double width = Utilities.measureTextWidth(
				"(" + minimum + "," + maximum + ")", 2000) + 12;
		gc.clearRect(xs + (xe - xs) / 2 - 6, ys + (ye - ys) / 2 - 5 - 10, width, Utilities.fontSize() + 12);
		gc.closePath();
	}

	@Override
	public final double getWidth() {
		// Returns the end coordinates, not a size, so callers that treat this as an extent get the
		// end point.
		return this.xEnd;
	}

	@Override
	public final double getHeight() {
		return this.yEnd;
	}

	@Override
	public final boolean containsPoint(double x, double y) {
		// Punkt liegt auf der Linie, wenn die Summe der Abstände zu beiden Enden der Linienlänge entspricht
		double xS, xE, yS, yE;
		// The sum of the distances from the point to both ends equals the segment length only on
		// the segment. For (0,0) to (100,0), point (50,2) gives about 0.08 and is a hit, and point
		// (50,4) gives about 0.32 and is a miss. The tolerance band is therefore a thin ellipse
		// around the line.
		double[] point = start.getConnectionPoint(this.startSide);
		xS = point[0];
		yS = point[1];
		point = end.getConnectionPoint(this.endSide);
		xE = point[0];
		yE = point[1];
		double max = 0.3;
		double dist = Math.abs(distance(xS, yS, x, y)
				+ distance(x, y, xE, yE)
				- distance(xS, yS, xE, yE));
		if (dist <= max)
			return true;
		return false;
	}

	public final ConnectableElem getStart() {
		return start;
	}

	public final void setStart(ConnectableElem start) {
		this.start = start;
	}

	public final ConnectableElem getEnd() {
		return end;
	}

	public final void setEnd(ConnectableElem end) {
		this.end = end;
	}

	public final double getXEnd() {
		return xEnd;
	}

	public final void setXEnd(double xEnd) {
		this.xEnd = xEnd;
	}

	public final double getYEnd() {
		return yEnd;
	}

	public final void setYEnd(double yEnd) {
		this.yEnd = yEnd;
	}

	private static double distance(double x1, double y1, double x2, double y2) {
		return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}

	public final String getMinimum() {
		return minimum;
	}

	/**
	 * Unlike setLabels, this setter and setMaximum keep null and do not repaint.
	 */
	public final void setMinimum(String minimum) {
		this.minimum = minimum;
	}

	public final String getMaximum() {
		return maximum;
	}

	public final void setMaximum(String maximum) {
		this.maximum = maximum;
	}

	@Override
	public String toString() {
		return "Graphic_LINE_Elem [xEnd=" + xEnd + ", yEnd=" + yEnd
				+ ", minimum=" + minimum + ", maximum=" + maximum
				+ ", connectedWithStart=" + start
				+ ", connectedWithEnd=" + end
				+ ", toString()=" + super.toString() + "]";
	}

	public final byte getStartSide() {
		return startSide;
	}

	public final byte getEndSide() {
		return endSide;
	}

	@Override
	public final String describe() {
		if (this instanceof ArrowLink) {
			return start.describe() + "[G]" + end.describe();
		}
		if (this instanceof DependencyRelation) {
			return start.describe() + "[Sp]" + end.describe();
		}
		// Attribute descriptions are cut at the first '@'; if there is none, substring(0, -1)
		// throws StringIndexOutOfBoundsException.
		if (this instanceof ConnectorItem || this instanceof AssociationLink || this instanceof CompositionLink) {
			String o1 = start.describe();
			if (start instanceof Attribute) {
				o1 = o1.substring(0, o1.indexOf('@'));
			}
			String o2 = end.describe();
			if (end instanceof Attribute) {
				o2 = o2.substring(0, o2.indexOf('@'));
			}
			return o1 + "[-]" + o2;
		}
		// Cardinality lines put the label between the end descriptions, for example start +
		// "(1,n)" + end.
		return start.describe() + "(" + minimum + "," + maximum + ")" + end.describe();
	}
}
