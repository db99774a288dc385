/*
 * Holds the state for an attribute ellipse: the label and position from LabeledNode, plus the
 * column settings used when the diagram becomes tables, exposed through ColumnProperties under
 * differently named fields. The constructor and setName2 derive the column name from the label,
 * and for multi-valued attributes also the table name and prefix. Both reset most other settings
 * to their defaults, so a rename discards earlier edits to them. Subclasses choose the outline in
 * paint and set dashed, while erase and the colors are shared.
 */
package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

/**
 * The ColumnProperties accessors read fields with different names: getCreateColumn uses active,
 * getColumnPostfix uses comment, getColumnName uses sqlName, isKey uses keyAttribute,
 * isAutoincrement uses foreignKey, getAutoincrementStartAt uses elementId2, isUnique uses hidden,
 * isNullable uses derived, getMVRelationName uses mvtName, getMVRelationNamePraefix uses prefix,
 * getDataGenerationType uses label, getPar1 uses notes, getPar2 uses defaultValue, getPar1Label
 * uses constraintText, and getPar2Label uses checkConstraint.
 */
public abstract class AttributeShape extends LabeledNode implements ColumnProperties {
    // The value the class had before its accessors got their present names, so saved models still
    // open.
    private static final long serialVersionUID = -3453209806398026801L;

    protected boolean active;
    private String comment;
    private String sqlName;
    private String mvtName;
    private String prefix;
    private String dataType;
    private boolean keyAttribute;
    protected boolean foreignKey;
    private long elementId2;
    /**
     * This field is only written to false for key attributes. Otherwise a new shape has the Java
     * default false, and across a rename the field keeps its last value.
     */
    protected boolean derived;
    private boolean hidden;
    /**
     * Starts as "No" in the constructor. setName2 never touches it, and the same holds for the par
     * fields and elementId2, so those values survive a rename.
     */
    protected String label;
    /**
     * notes, defaultValue, constraintText and checkConstraint start null and only change through
     * their setters.
     */
    private String notes;
    private String defaultValue;
    private String constraintText;
    private String checkConstraint;
    /**
     * Subclass constructors set this after super returns; when it is true, paint strokes the
     * outline in 3-pixel dashes.
     */
    boolean dashed = false;

    public AttributeShape(final GraphicsContext g, final double x, final double y, final String name, long id) {

        super(g, name, id);
        this.xPos = x;
        this.yPos = y;
        this.active = true;
        this.label = "No";
        // The label is lowercased and passed through GuiUtils.sanitizeIdentifier, reading
        // this.name as LabeledNode left it after super.
        this.sqlName = GuiUtils.sanitizeIdentifier(this.name.toLowerCase());
        // Multi-valued attributes start with active false, so getCreateColumn reports false. Only they
        // get mvtName and prefix; other types leave both null.
        if(this instanceof MultiValueAttributeShape) {
            this.active = false;
            // For a sanitized name "phone" this gives mvtName "phone_mvt" and prefix "p_". mvtName
            // always ends in "_mvt", so it is never empty and charAt(0) cannot fail.
            this.mvtName = this.sqlName + "_mvt";
            this.prefix = this.mvtName.charAt(0) + "_";
        }
        this.comment = "";
        this.dataType = "varchar(100)";
        this.foreignKey = false;
        // The key flag follows the runtime subclass: KeyAttributeShape and WeakKeyAttributeShape
        // start with isKey true, and the other attribute types start with false.
        this.keyAttribute = (this instanceof KeyAttributeShape || this instanceof WeakKeyAttributeShape);
        if(this.keyAttribute)
            this.derived = false;
        this.hidden = false;
    }

    @Override
    protected final void setName2(String name) {
        // Unlike the constructor, sqlName is built from the argument. For types that are not
        // multi-valued, mvtName and prefix keep whatever values they held before.
        super.setName2(name);
        this.active = true;
        this.sqlName = GuiUtils.sanitizeIdentifier(name.toLowerCase());
        if(this instanceof MultiValueAttributeShape) {
            this.active = false;
            this.mvtName = this.sqlName + "_mvt";
            this.prefix = this.mvtName.charAt(0) + "_";
        }
        // From here the postfix, data type and autoincrement and unique flags return to their
        // construction values. The key flag is recomputed from the subclass, overwriting any value
        // set through setIsKey.
        this.comment = "";
        this.dataType = "varchar(100)";
        this.foreignKey = false;
        this.keyAttribute = (this instanceof KeyAttributeShape || this instanceof WeakKeyAttributeShape);
        if(this.keyAttribute)
            this.derived = false;
        this.hidden = false;
    }

    @Override
    public final void erase() {

        // The 2-pixel margin on each side reaches past the oval's bounding box, so the half of the
        // stroked outline that lies outside the box is cleared too.
        this.graphics.clearRect(xPos - (textWidth / 2) -2,
                yPos - (textHeight /2) - 2,
                textWidth + 4,
                textHeight + 4);

    }

    @Override
    protected final Color getColor() {
        // Both color getters return shared, non-final Resources fields, so reassigning those
        // statics recolors every attribute.
        return Resources.greenYellowColor;
    }

    @Override
    protected final Color getDefaultColor() {
        return Resources.selectedColor;
    }

    @Override
    public final boolean getCreateColumn() {
        return this.active;
    }

    @Override
    public final void setCreateColumn(final boolean createColumn) {
        this.active = createColumn;
    }

    /**
     * @return the column postfix
     */
    @Override
    public final String getColumnPostfix() {
        return this.comment;
    }

    /**
     * @param columnPostfix the column postfix to set
     */
    @Override
    public final void setColumnPostfix(final String columnPostfix) {
        this.comment = columnPostfix;
    }


    /**
     * @return the column name
     */
    @Override
    public final String getColumnName() {
        return this.sqlName;
    }

    /**
     * @param columnName the column name to set
     */
    @Override
    public final void setColumnName(final String columnName) {
        this.sqlName = columnName;
    }


    @Override
    public final String getDataType() {
        return this.dataType;
    }

    @Override
    public final void setDataType(final String dataType) {
        this.dataType = dataType;
    }

    @Override
    public final boolean isKey() {
        return this.keyAttribute;
    }

    @Override
    public final void setIsKey(final boolean key) {
        this.keyAttribute = key;
    }


    /**
     * @return the autoincrement flag
     */
    @Override
    public final boolean isAutoincrement() {
        return this.foreignKey;
    }

    /**
     * @param autoincrement the autoincrement flag to set
     */
    @Override
    public final void setIsAutoincrement(final boolean autoincrement) {
        this.foreignKey = autoincrement;
    }

    @Override
    public final long getAutoincrementStartAt() {
        return this.elementId2;
    }

    @Override
    public final void setAutoincrementStartAt(final long autoincrementStartAt) {
        this.elementId2 = autoincrementStartAt;
    }


    /**
     * @return the unique flag
     */
    @Override
    public final boolean isUnique() {
        return this.hidden;
    }

    /**
     * @param unique the unique flag to set
     */
    @Override
    public final void setIsUnique(final boolean unique) {
        this.hidden = unique;
    }


    @Override
    public final boolean isNullable() {
        return this.derived;
    }


    @Override
    public final void setIsNullable(final boolean nullable) {
        this.derived = nullable;
    }


    @Override
    public final String getMVRelationName() {
        return this.mvtName;
    }

    @Override
    public final void setMVRelationName(final String mvRelationName) {
        this.mvtName = mvRelationName;
    }


    @Override
    public final String getMVRelationNamePraefix() {
        return this.prefix;
    }

    @Override
    public final void setMVRelationNamePraefix(final String mvRelationNamePraefix) {
        this.prefix = mvRelationNamePraefix;
    }

    @Override
    public final String describe() {
        // Joins the label and the data type with @; for example, a fresh shape labeled Phone gives
        // "Phone@varchar(100)".
        return this.name + "@" + this.dataType;
    }

    @Override
    public final String getDataGenerationType() {
        return this.label;
    }

    @Override
    public final void setDataGenerationType(String dataGenerationType) {
        this.label = dataGenerationType;
    }


    @Override
    public final String getPar1() {
        return this.notes;
    }

    @Override
    public final void setPar1(String par1) {
        this.notes = par1;
    }


    @Override
    public final String getPar2() {
        return this.defaultValue;
    }

    @Override
    public final void setPar2(String par2) {
        this.defaultValue = par2;
    }


    @Override
    public final String getPar1Label() {
        return this.constraintText;
    }

    @Override
    public final void setPar1Label(String par1Label) {
        this.constraintText = par1Label;
    }


    @Override
    public final  String getPar2Label() {
        return this.checkConstraint;
    }

    @Override
    public final void setPar2Label(String par2Label) {
        this.checkConstraint = par2Label;
    }


    @Override
    public void paint(Color color) {

        if(!this.visible)
            return;

        this.graphics.beginPath();
        this.graphics.setStroke(color);
        // Dashes are only turned on when dashed is set. The line width is also set to 1 here and
        // is not restored afterwards.
        if(this.dashed) {
            this.graphics.setLineWidth(1.0);
            this.graphics.setLineDashes(3.0);
        }
        this.graphics.strokeOval(xPos - (textWidth / 2),
                yPos - (textHeight /2),
                textWidth,
                textHeight);
        // Clearing the dash pattern before the text keeps later strokes on the shared
        // GraphicsContext solid.
        this.graphics.setLineDashes();
        this.graphics.setFill(Resources.textColor);
        // The text starts 10 pixels in from the left edge, with its baseline 15 pixels above the
        // bottom. For example, center (200,100) with a 100 by 40 box puts it at (160,105).
        this.graphics.fillText(name, xPos - (textWidth / 2) + 10, yPos + (textHeight / 2) - 15);
        this.graphics.closePath();

    }
}
