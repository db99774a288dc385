package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;
import javafx.scene.transform.Affine;
import javafx.scene.transform.Transform;
import javafx.scene.transform.Translate;

/**
 * Abstract superclass for all types of Connections between the graphic Nodes in
 * the Graph
 * 
 */
public abstract class Connection extends GraphicElement {

    /**
     * Anchor numbers as understood by LabeledNode.getAnchorPoint: 0 center, 1 left, 2 top, 3
     * right, 4 bottom.
     */
    private final byte startAnchorIndex;
    private final byte endAnchorIndex;
    /**
     * Cardinality shown as "(minimum,maximum)" near the line midpoint. It defaults to 0 and n, or
     * to 1 and 1 for OneToOneConnection.
     */
    private String minimum = "0";
    private String maximum = "n";
    private double xEnd, yEnd;
    private LabeledNode startElement, endElement;

    /**
     * Creates a new {@code Connection} with the given {@code gc},
     * {@code xPos}, {@code yPos}, {@code xEnd}, {@code yEnd},
     * {@code startAnchorIndex}, {@code endAnchorIndex}, {@code startElement},
     * {@code endElement}, and {@code elementId}
     * 
     * @param gc
     * @param xPos
     * @param yPos
     * @param xEnd
     * @param yEnd
     * @param startAnchorIndex
     * @param endAnchorIndex
     * @param startElement
     * @param endElement
     * @param elementId
     */
    public Connection(GraphicsContext gc, double xPos, double yPos, double xEnd, double yEnd, byte startAnchorIndex, byte endAnchorIndex,
            LabeledNode startElement, LabeledNode endElement, long elementId) {
        super(gc, elementId);
        this.xPos = xPos;
        this.yPos = yPos;
        this.startAnchorIndex = startAnchorIndex;
        this.startElement = startElement;
        this.xEnd = xEnd;
        this.yEnd = yEnd;
        this.endAnchorIndex = endAnchorIndex;
        this.endElement = endElement;

        // Normally an empty Name
        name = "";

        // Determine Cardinality
        if (this instanceof OneToOneConnection) {
            minimum = "1";
            maximum = "1";
        }
    }

    /**
     * Set new Minimal- and Max-cardinality to the given String-values
     * 
     * @param newMin
     *            New minimal-value
     * @param newMax
     *            New maximal-value
     */
    protected final void setCardinality(String newMin, String newMax) {
        minimum = newMin;
        maximum = newMax;

        // Fall back to the defaults
        if (newMin == null) {
            minimum = "0";
        }
        if (newMax == null) {
            maximum = "n";
        }

        // Erase the old line and old text and draw again
        erase();
        redraw();
    }

    /**
     * Draws the arrows at the ends of {@code this} {@link Connection}, from the
     * start point {@code beginX}, {@code beginY} to the end point {@code endX},
     * {@code endY}. The arrow is drawn in the color {@code col}
     * 
     * @param col
     *            Color of this arrow
     * @param beginX
     *            X-position of the starting point
     * @param beginY
     *            Y-position of the starting point
     * @param endX
     *            X-position of the end point
     * @param endY
     *            Y-position of the end point
     */
    private void drawArrow(Color col, double beginX, double beginY, double endX, double endY) {
        double xDiff, yDiff, lineAngle, absDiff;
        Transform at;
        Affine savedAt;

        graphics.setStroke(col);

        // The arrow tip lands on (endX, endY). The triangle is drawn along the positive x axis at
        // distance absDiff, then moved to the begin point and rotated by the line angle. Example:
        // from (0,0) to (30,40) the angle is about 53.13 degrees and absDiff is 50, so the tip
        // sits at (30,40) with its base 8 units back.
        xDiff = endX - beginX;
        yDiff = endY - beginY;
        lineAngle = Math.atan2(yDiff, xDiff);
        absDiff = Math.sqrt(xDiff * xDiff + yDiff * yDiff);

        // Restoring the saved transform afterwards keeps later drawing on this context unrotated.
        savedAt = graphics.getTransform();

        // we draw a line facing east, then rotate it into place
        Translate translate = Transform.translate(beginX, beginY);
        at = translate.createConcatenation(Transform.rotate(Math.toDegrees(lineAngle), 0, 0));
        graphics.setTransform(new Affine(at));

        graphics.setFill(Resources.darkColor);

        // arrow tip at the end of the line
        graphics.strokePolygon(new double[] { absDiff, absDiff - 8, absDiff - 8 }, new double[] { 0, -8, 8 }, 3);

        graphics.setTransform(savedAt);
    }

    @Override
    protected final void paint(Color col) {
        if (!visible) {
            return;
        }

        // Normally an empty Name
        if (name == null) {
            name = "";
        }

        // Recolor
        graphics.beginPath();
        graphics.setStroke(col);

        graphics.strokeLine(xPos, yPos, xEnd, yEnd);

        // The arrow points at whichever end is an EntityShape. Both ends get one if both are, and
        // neither does if neither is.
        if (this instanceof GeneralizationConnection) {

            if (startElement instanceof EntityShape) {
                drawArrow(col, xEnd, yEnd, xPos, yPos);
            }

            if (endElement instanceof EntityShape) {
                drawArrow(col, xPos, yPos, xEnd, yEnd);
            }

            return;

        } // if

        // These types carry no cardinality label, so painting stops after the line.
        if (this instanceof SpecializationConnection) {
            return;
        } // if

        if (this instanceof PlainConnectionA) {
            return;
        }

        if (this instanceof PlainConnectionB) {
            return;
        }

        if (this instanceof PlainConnectionC) {
            return;
        }

        // The label starts at the segment midpoint, 5 units above it. Example: (100,50) to
        // (20,150) gives midpoint (60,100) and a text baseline at y 95.
        double startX = xPos, endX = xEnd, startY = yPos, endY = yEnd;

        graphics.setFill(Resources.textColor);

        if (xEnd < xPos) {
            startX = xEnd;
            endX = xPos;
        }

        if (yEnd < yPos) {
            startY = yEnd;
            endY = yPos;
        }

        graphics.fillText("(" + minimum + "," + maximum + ")", startX + (endX - startX) / 2., startY + (endY - startY) / 2. - 5);
        graphics.closePath();
    }

    @Override
    public final void erase() {
        graphics.beginPath();
        // Overdrawing 3 wide in darkColor fully covers the 1-wide line. The width is reset to 1 so
        // later strokes are unaffected.
        graphics.setStroke(Resources.darkColor);
        graphics.setLineWidth(3.0);
        graphics.strokeLine(xPos, yPos, xEnd, yEnd);
        graphics.setLineWidth(1.0);

        // Erase Arrows first
        if (this instanceof GeneralizationConnection) {

            double rectX = 0, rectY = 0, rectWidth = 0, rectHeight = 0;
            LabeledNode p = null;
            byte aI = 0;

            // When both ends are EntityShape the end element wins, so only the arrow area at its
            // anchor is cleared.
            if (startElement instanceof EntityShape) {
                p = (EntityShape) startElement;
                aI = startAnchorIndex;
            }

            if (endElement instanceof EntityShape) {
                p = (EntityShape) endElement;
                aI = endAnchorIndex;
            }

            assert (p != null);

            double[] trCon = p.getAnchorPoint(aI);

            // The cleared square of about 28 to 29 units is offset around the anchor depending on
            // its side. For anchor 0 or any other number it stays 0 x 0 and nothing is cleared.
            switch (aI) {
            case 1:
                rectX = trCon[0] - 16;
                rectY = trCon[1] - 16;
                rectWidth = 29;
                rectHeight = 29;
                break;
            case 2:
                rectX = trCon[0] - 16;
                rectY = trCon[1] - 16;
                rectWidth = 29;
                rectHeight = 29;
                break;
            case 3:
                rectX = trCon[0];
                rectY = trCon[1] - 8 - 5;
                rectWidth = 18 + 10;
                rectHeight = 18 + 10;
                break;
            case 4:
                rectX = trCon[0] - 8 - 5;
                rectY = trCon[1] + 1;
                rectWidth = 18 + 10;
                rectHeight = 18 + 10;
                break;
            }

            graphics.clearRect(rectX, rectY, rectWidth, rectHeight);
            return;

        }

        if (this instanceof SpecializationConnection) {
            return;
        }

        if (this instanceof PlainConnectionA) {
            return;
        }

        if (this instanceof PlainConnectionB) {
            return;
        }

        if (this instanceof PlainConnectionC) {
            return;
        }

        double startX = xPos, endX = xEnd, startY = yPos, endY = yEnd;

        if (xEnd < xPos) {
            startX = xEnd;
            endX = xPos;
        }

        if (yEnd < yPos) {
            startY = yEnd;
            endY = yPos;
        }

        // Covers the label drawn by paint(): it starts 6 left of the text start and 15 above the
        // midpoint, and is the text width plus 12 wide and the font size plus 12 high.
        graphics.clearRect((startX + (endX - startX) / 2.) - 6, (startY + (endY - startY) / 2.) - 5 - 10,
                Resources.measureTextWidth("(" + minimum + "," + maximum + ")", 2000) + 12, Resources.getFontSize() + 12);

        graphics.closePath();
    }

    @Override
    public final double getWidth() {
        return xEnd;
    }

    @Override
    public final double getHeight() {
        return yEnd;
    }

    @Override
    public final boolean containsPoint(double xPos, double yPos) {
        // Endpoints come from the connected elements' current anchors, not from xPos/xEnd. A point
        // is a hit when its distances to both ends add up to the segment length. Example: ends
        // (0,0) and (100,0); point (50,1) gives 100.02 - 100 = 0.02, a hit; point (50,4) gives
        // about 0.32, a miss.
        double[] firstPoint, endPoint;

        // Get the first- and last-Point
        firstPoint = this.startElement.getAnchorPoint(startAnchorIndex);
        endPoint = this.endElement.getAnchorPoint(endAnchorIndex);

        // Hit tolerance is 0.3
        if (Math.abs(distance(firstPoint[0], firstPoint[1], xPos, yPos) + distance(xPos, yPos, endPoint[0], endPoint[1])
                - distance(firstPoint[0], firstPoint[1], endPoint[0], endPoint[1])) <= 0.3) {
            return true;
        } else {
            return false;
        }
    }

    public final LabeledNode getStartElement() {
        return startElement;
    }

    public final void setStartElement(LabeledNode startElement) {
        this.startElement = startElement;
    }

    public final LabeledNode getEndElement() {
        return endElement;
    }

    public final void setEndElement(LabeledNode endElement) {
        this.endElement = endElement;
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

    /**
     * Get the distance between two points defined by (x1, y1) and (x2, y2)
     * 
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @return absolute Distance between these two points
     */
    private static double distance(double x1, double y1, double x2, double y2) {
        return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    public final String getMinimum() {
        return minimum;
    }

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
        return "Graphic_LINE_Elem [xEnd=" + xEnd + ", yEnd=" + yEnd + ", minimum=" + minimum + ", maximum=" + maximum + ", connectedWithStart="
                + startElement + ", connectedWithEnd=" + endElement + ", toString()=" + super.toString() + "]";
    }

    public final byte getStartAnchor() {
        return startAnchorIndex;
    }

    public final byte getEndAnchor() {
        return endAnchorIndex;
    }

    /*
     * (non-Javadoc)
     * 
     * @see at.fos.ermodel.gui.GraphicElement#describe()
     */
    @Override
    public final String describe() {
        // The kind of connection is marked between the two element descriptions as [G], [Sp], [-],
        // or the cardinality.
        if (this instanceof GeneralizationConnection) {
            return startElement.describe() + "[G]" + endElement.describe();
        }
        if (this instanceof SpecializationConnection) {
            return startElement.describe() + "[Sp]" + endElement.describe();
        }
        if ((this instanceof PlainConnectionB) || (this instanceof PlainConnectionA) || (this instanceof PlainConnectionC)) {
            // For an AttributeShape, cut its description off at the '@'
            String startString = startElement.describe();

            if (startElement instanceof AttributeShape) {
                startString = startString.substring(0, startString.indexOf('@'));
            }

            String endString = endElement.describe();

            if (endElement instanceof AttributeShape) {
                endString = endString.substring(0, endString.indexOf('@'));
            }

            return startString + "[-]" + endString;
        }
        return startElement.describe() + "(" + minimum + "," + maximum + ")" + endElement.describe();
    }

}
