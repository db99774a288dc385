package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;

/**
 * The ColumnSettings accessors read fields with different names: getCreateRelation uses active,
 * getRelationPraefix uses prefix, getRelationName uses sqlName, getCreateInserts uses foreignKey,
 * and getNumberRowsToInsert uses elementId3.
 */
public abstract class BaseEntityShape extends LabeledNode implements ColumnSettings {
    // The value the class had before its accessors got their present names, so saved models still
    // open.
    private static final long serialVersionUID = -1291156155269818773L;

    private boolean active;
    private String prefix; // Initially the first letter of the SQL name followed by "_"
    private String sqlName;
    protected boolean foreignKey;
    protected long elementId3;

    public BaseEntityShape(final GraphicsContext g, final String name, long id) {
        super(g, name, id);
        // elementId3 starts at 1 and foreignKey starts true; renaming keeps both values.
        this.elementId3 = 1;
        this.active = true;
        this.sqlName = this.name.toLowerCase();
        this.sqlName = GuiUtils.sanitizeIdentifier(this.sqlName);
        // Example: sqlName "customer" gives prefix "c_". An empty sanitized name makes charAt(0)
        // throw.
        this.prefix = this.sqlName.charAt(0) + "_";
        this.foreignKey = true;

    }

    /**
     * Renaming recomputes sqlName and prefix from the new name, discarding values set through
     * setRelationName and setRelationPraefix, and sets active back to true.
     */
    @Override
    protected final void setName2(String name) {
        super.setName2(name);
        this.active = true;
        this.sqlName = name.toLowerCase();
        this.sqlName = GuiUtils.sanitizeIdentifier(this.sqlName);
        this.prefix = this.sqlName.charAt(0) + "_";
    }

    @Override
    public final boolean getCreateRelation() {
        return this.active;
    }

    @Override
    public final void setCreateRelation(boolean createRelation) {
        this.active = createRelation;
    }

    /**
     * @return the prefix
     */
    @Override
    public final String getRelationPraefix() {
        return this.prefix;
    }

    /**
     * @param prefix the prefix to set
     */
    @Override
    public final void setRelationPraefix(String relationPraefix) {
        this.prefix = relationPraefix;
    }

    /**
     * @return the sqlName
     */
    @Override
    public final String getRelationName() {
        return this.sqlName;
    }

    /**
     * @param sqlName the sqlName to set
     */
    @Override
    public final void setRelationName(String relationName) {
        this.sqlName = relationName;
    }

    @Override
    public final boolean getCreateInserts() {
        return this.foreignKey;
    }


    @Override
    public final void setCreateInserts(boolean createInserts) {
        this.foreignKey = createInserts;
    }

    @Override
    public final long getNumberRowsToInsert() {
        return this.elementId3;
    }

    @Override
    public final void setNumberRowsToInsert(long numberRowsToInsert) {
        this.elementId3 = numberRowsToInsert;
    }


    @Override
    public final String describe() {
        return super.describe();
    }

}
