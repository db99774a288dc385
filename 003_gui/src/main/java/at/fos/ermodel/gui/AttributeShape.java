package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

/**
 * The ColumnProperties accessors read fields with different names: isNullable uses active,
 * getSchema uses comment, getTableName uses sqlName, isUnique uses keyAttribute, isIndexed uses
 * foreignKey, getSize2 uses elementId2, isReadOnly uses hidden, isVisible uses derived, getComment
 * uses mvtName, getAlias uses prefix, getDefaultValue uses label, getTarget uses notes, getLabel
 * uses defaultValue, getPrefix uses constraintText, and getSuffix uses checkConstraint.
 */
public abstract class AttributeShape extends LabeledNode implements ColumnProperties {

    protected boolean active;
    private String comment;
    private String sqlName;
    private String mvtName;
    private String prefix;
    private String dataType;
    private boolean keyAttribute;
    protected boolean foreignKey;
    private long elementId2;
    protected boolean derived;
    private boolean hidden;
    protected String label;
    private String notes;
    private String defaultValue;
    private String constraintText;
    private String checkConstraint;
    boolean dashed = false;

    public AttributeShape(final GraphicsContext g, final double x, final double y, final String name, long id) {

        super(g, name, id);
        this.xPos = x;
        this.yPos = y;
        this.active = true;
        this.label = "No";
        this.sqlName = GuiUtils.sanitizeIdentifier(this.name.toLowerCase());
        // Multi-valued attributes start with active false, so isNullable reports false. Only they
        // get mvtName and prefix; other types leave both null.
        if(this instanceof MultiValueAttributeShape) {
            this.active = false;
            // Example: sqlName "phone" gives mvtName "phone_mvt" and prefix "p_".
            this.mvtName = this.sqlName + "_mvt";
            this.prefix = this.mvtName.charAt(0) + "_";
        }
        this.comment = "";
        this.dataType = "varchar(100)";
        this.foreignKey = false;
        // keyAttribute is true only for key and weak-key shapes.
        this.keyAttribute = (this instanceof KeyAttributeShape || this instanceof WeakKeyAttributeShape);
        if(this.keyAttribute)
            this.derived = false;
        this.hidden = false;
    }

    /**
     * Renaming resets active, comment, dataType, foreignKey, keyAttribute and hidden, which
     * discards values set through the setters. label, notes and the other text fields are kept.
     */
    @Override
    protected final void setName2(String name) {
        super.setName2(name);
        this.active = true;
        this.sqlName = GuiUtils.sanitizeIdentifier(name.toLowerCase());
        if(this instanceof MultiValueAttributeShape) {
            this.active = false;
            this.mvtName = this.sqlName + "_mvt";
            this.prefix = this.mvtName.charAt(0) + "_";
        }
        this.comment = "";
        this.dataType = "varchar(100)";
        this.foreignKey = false;
        this.keyAttribute = (this instanceof KeyAttributeShape || this instanceof WeakKeyAttributeShape);
        // derived is reset only for key shapes; other attributes keep their current derived value
        // across a rename.
        if(this.keyAttribute)
            this.derived = false;
        this.hidden = false;
    }

    @Override
    public final void erase() {

        // Clears a 2-pixel margin around the oval's box. Example: a 100x32 oval centred at
        // (200,100) clears x 148..252 and y 82..118.
        this.graphics.clearRect(xPos - (textWidth / 2) -2,
                yPos - (textHeight /2) - 2,
                textWidth + 4,
                textHeight + 4);

    }

    @Override
    protected final Color getColor() {
        return Resources.greenYellowColor;
    }

    @Override
    protected final Color getDefaultColor() {
        return Resources.selectedColor;
    }

    @Override
    public final boolean isNullable() {
        return this.active;
    }

    @Override
    public final void setNullable(final boolean nullable) {
        this.active = nullable;
    }

    /**
     * @return the schema
     */
    @Override
    public final String getSchema() {
        return this.comment;
    }

    /**
     * @param schema the schema to set
     */
    @Override
    public final void setSchema(final String schema) {
        this.comment = schema;
    }


    /**
     * @return the table
     */
    @Override
    public final String getTableName() {
        return this.sqlName;
    }

    /**
     * @param table the table to set
     */
    @Override
    public final void setTableName(final String table) {
        this.sqlName = table;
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
    public final boolean isUnique() {
        return this.keyAttribute;
    }

    @Override
    public final void setUnique(final boolean isUnique) {
        this.keyAttribute = isUnique;
    }


    /**
     * @return the isIndexed
     */
    @Override
    public final boolean isIndexed() {
        return this.foreignKey;
    }

    /**
     * @param isIndexed the isIndexed to set
     */
    @Override
    public final void setIndexed(final boolean isIndexed) {
        this.foreignKey = isIndexed;
    }

    @Override
    public final long getSize2() {
        return this.elementId2;
    }

    @Override
    public final void setSize(final long size) {
        this.elementId2 = size;
    }


    /**
     * @return the isReadOnly
     */
    @Override
    public final boolean isReadOnly() {
        return this.hidden;
    }

    /**
     * @param isReadOnly the isReadOnly to set
     */
    @Override
    public final void setReadOnly(final boolean isReadOnly) {
        this.hidden = isReadOnly;
    }


    @Override
    public final boolean isVisible() {
        return this.derived;
    }


    @Override
    public final void setVisible(final boolean isVisible) {
        this.derived = isVisible;
    }


    @Override
    public final String getComment() {
        return this.mvtName;
    }

    @Override
    public final void setComment(final String comment) {
        this.mvtName = comment;
    }


    @Override
    public final String getAlias() {
        return this.prefix;
    }

    @Override
    public final void setAlias(final String alias) {
        this.prefix = alias;
    }

    @Override
    public final String describe() {
        return this.name + "@" + this.dataType;
    }

    @Override
    public final String getDefaultValue() {
        return this.label;
    }

    @Override
    public final void setDefaultValue(String defaultValue) {
        this.label = defaultValue;
    }


    @Override
    public final String getTarget() {
        return this.notes;
    }

    @Override
    public final void setTarget(String target) {
        this.notes = target;
    }


    @Override
    public final String getLabel() {
        return this.defaultValue;
    }

    @Override
    public final void setLabel(String label) {
        this.defaultValue = label;
    }


    @Override
    public final String getPrefix() {
        return this.constraintText;
    }

    @Override
    public final void setPrefix(String prefix) {
        this.constraintText = prefix;
    }


    @Override
    public final  String getSuffix() {
        return this.checkConstraint;
    }

    @Override
    public final void setSuffix(String suffix) {
        this.checkConstraint = suffix;
    }


    @Override
    public void paint(Color color) {

        if(!this.visible)
            return;

        this.graphics.beginPath();
        this.graphics.setStroke(color);
        if(this.dashed) {
            // The 1.0 line width is set only when dashed and is not restored, so later strokes on
            // this context keep it.
            this.graphics.setLineWidth(1.0);
            this.graphics.setLineDashes(3.0);
        }
        this.graphics.strokeOval(xPos - (textWidth / 2),
                yPos - (textHeight /2),
                textWidth,
                textHeight);
        // Resetting the dashes makes the next shape drawn on the shared context solid.
        this.graphics.setLineDashes();
        this.graphics.setFill(Resources.textColor);
        // The text starts 10 pixels in from the left edge, with its baseline 15 pixels above the
        // bottom edge. Example: height 32 centred at y=100 puts the baseline at 101.
        this.graphics.fillText(name, xPos - (textWidth / 2) + 10, yPos + (textHeight / 2) - 15);
        this.graphics.closePath();

    }
}
