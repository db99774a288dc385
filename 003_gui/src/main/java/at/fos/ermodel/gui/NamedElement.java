package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;

/**
 * The column accessors map onto fields with other names: the relation prefix is prefix, the
 * relation name is name2, create relation is selected2, create inserts is enabled, the number of
 * rows is order.
 */
public abstract class NamedElement extends LabeledNode implements ColumnSettings {
    // The value the class had before its accessors got their present names, so saved models still
    // open.
    private static final long serialVersionUID = 5806507086963716246L;
    protected boolean selected2;
    private  String prefix;
   private String name2;
    protected boolean enabled;
    /**
     * The default number of rows is 1; getNumberRowsToInsert returns it.
     */
    protected long order = 1;
    public NamedElement(final GraphicsContext graphics, final String name, final long id) {
       
       

        super(graphics, name, id);
        // The name is lower-cased and sanitized. The prefix is its first character plus "_", e.g.
        // "Kunde" gives "kunde" and "k_". A name that is empty after sanitizing makes charAt(0)
        // throw.
        this.name2 = this.name.toLowerCase();
        this.name2 = GuiUtils.sanitizeIdentifier(name2);
        this.prefix = name2.charAt(0) + "_";
        
        this.enabled = true;
    }

    /**
     * Repeats the constructor's derivation. This overwrites any values set earlier through
     * setRelationPraefix or setRelationName.
     */
    @Override
    protected final void setName2(final String name2) {
        super.setName2(name2);
        this.name2 = name2.toLowerCase();
        this.name2 = GuiUtils.sanitizeIdentifier(this.name2);
        this.prefix = this.name2.charAt(0) + "_";
    }

    @Override
    public final boolean getCreateRelation() {
        return selected2;
    }

    @Override
    public final void setCreateRelation(final boolean createRelation) {
        this.selected2 = createRelation;
       
    }

    /**
     * Returns the derived prefix, not the displayed name.
     */
    @Override
    public final String getRelationPraefix() {
        return prefix;
    }

    @Override
    public final void setRelationPraefix(final String relationPraefix) {
        this.prefix = relationPraefix;
      
    }

    @Override
    public final String getRelationName() {
        return name2;
    }

    @Override
    public final void setRelationName(final String relationName) {
        this.name2 = relationName;
       
    }

    @Override
    public final boolean getCreateInserts() {
        return enabled;
    }

    @Override
    public final void setCreateInserts(final boolean createInserts) {
        this.enabled = createInserts;
        
    }

    @Override
    public final long getNumberRowsToInsert() {
        return order;
    }

    @Override
    public final void setNumberRowsToInsert(final long numberRowsToInsert) {
        this.order = numberRowsToInsert;
       
    }

    @Override
    public String describe() {
        return super.describe();
    }
}
