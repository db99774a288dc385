/*
 * Diamond node that also shows a "(left,right)" label to the right of its right vertex. Both
 * labels start null, so until setLabels or the setters run, the label and describe show "null".
 * setLabels replaces a null argument with "p" or "nd", then erases and redraws. erase clears the
 * diamond box and a separate box measured from the current labels.
 */
package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

public final class IsaElement extends NamedElement {

    private String leftLabel;
    private String rightLabel;

    public IsaElement(GraphicsContext gc, double xPos, double yPos, long graphicMainElemID) {
        // Passes no name, so the drawn text comes from the superclass; describe ignores the name
        // and returns "ISA" with the labels.
        super(gc, null, graphicMainElemID);
        this.xPos = xPos;
        this.yPos = yPos;
        selected2 = false;
        enabled = true;
        order = 1;

    }

    @Override
    protected final void paint(Color col) {
        if (!visible) {
            return;
        }

        graphics.beginPath();
        graphics.setStroke(col);

        graphics.strokePolygon(new double[] { xPos - textWidth / 2, xPos, xPos + textWidth / 2, xPos }, new double[] { yPos, yPos - textHeight / 2, yPos,
                yPos + textHeight / 2 }, 4);
        graphics.setFill(Resources.textColor);
        graphics.fillText(name, xPos - textWidth / 2 + 10, yPos + textHeight / 2 - 17);

        // The label baseline sits 5 pixels above the center and starts 5 pixels right of the right
        // vertex; for xPos 100 and textWidth 60 that is x = 130 + 5 = 135.
        graphics.fillText("(" + leftLabel + "," + rightLabel + ")", xPos + textWidth / 2 + 5, yPos - 5);
        graphics.closePath();
    }

    @Override
    public final String getDefaultName() {
        return "ISA";
    }

    @Override
    public final void erase() {
        graphics.clearRect(xPos - textWidth / 2 - 1, yPos - textHeight / 2 - 1, textWidth + 2, textHeight + 2);

        // The box starts 3 pixels left of the label and 10 above its baseline, with 10 extra
        // pixels of width and the font size plus 12 of height; its width follows the labels held
        // at the time of the call.
        graphics.clearRect((xPos + textWidth / 2 + 5) - 3, yPos - 15, Resources.measureTextWidth("(" + leftLabel + "," + rightLabel + ")", 2000) + 10,
                Resources.getFontSize() + 12);
    }

    @Override
    public final double getWidth() {
        return textWidth;
    }

    @Override
    public final double getHeight() {
        return textHeight;
    }

    @Override
    protected final Color getColor() {
        return Resources.violetColor;
    }

    public final String getLeftLabel() {
        return leftLabel;
    }

    public final void setLeftLabel(String leftLabel) {
        this.leftLabel = leftLabel;
    }

    public final String getRightLabel() {
        return rightLabel;
    }

    public final void setRightLabel(String rightLabel) {
        this.rightLabel = rightLabel;
    }

    /**
     * New value for the leftLabel and rightLabel of an Isa-Element
     * 
     * @param newLeftLabel
     * @param newRightLabel
     */
    protected final void setLabels(String newLeftLabel, String newRightLabel) {
        this.leftLabel = newLeftLabel;
        this.rightLabel = newRightLabel;

        // Fall back to the defaults
        if (newLeftLabel == null) {
            this.leftLabel = "p";
        }
        if (newRightLabel == null) {
            this.rightLabel = "nd";
        }

        // Erase the old line and old text and draw again
        erase();
        redraw();
    }

    @Override
    public final String describe() {
        return "ISA" + "(" + leftLabel + "," + rightLabel + ")";
    }
}
