package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;

/**
 * The ColumnSettings accessors read fields with different names: isNullable uses active, getName
 * uses prefix, getComment uses sqlName, isUnique uses foreignKey, and getSize3 uses elementId3.
 */
public abstract class BaseEntityShape extends LabeledNode implements ColumnSettings {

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
     * setComment and setName, and sets active back to true.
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
    public final boolean isNullable() {
        return this.active;
    }

    @Override
    public final void setNullable(boolean nullable) {
        this.active = nullable;
    }

    /**
     * @return the prefix
     */
    @Override
    public final String getName() {
        return this.prefix;
    }

    /**
     * @param prefix the prefix to set
     */
    @Override
    public final void setName(String prefix) {
        this.prefix = prefix;
    }

    /**
     * @return the sqlName
     */
    @Override
    public final String getComment() {
        return this.sqlName;
    }

    /**
     * @param sqlName the sqlName to set
     */
    @Override
    public final void setComment(String sqlName) {
        this.sqlName = sqlName;
    }

    @Override
    public final boolean isUnique() {
        return this.foreignKey;
    }


    @Override
    public final void setUnique(boolean isUnique) {
        this.foreignKey = isUnique;
    }

    @Override
    public final long getSize3() {
        return this.elementId3;
    }

    @Override
    public final void setSize(long size) {
        this.elementId3 = size;
    }


    @Override
    public final String describe() {
        return super.describe();
    }

}
