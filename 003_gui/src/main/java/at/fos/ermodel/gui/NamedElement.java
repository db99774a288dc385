package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;

/**
 * The column accessors map onto fields with other names: name is the prefix, comment is name2,
 * nullable is selected2, unique is enabled, size is order.
 */
public abstract class NamedElement extends LabeledNode implements ColumnSettings {
    protected boolean selected2;
    private  String prefix;
   private String name2;
    protected boolean enabled;
    /**
     * The default size is 1; getSize3 returns it.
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
     * Repeats the constructor's derivation. This overwrites any values set earlier through setName
     * or setComment.
     */
    @Override
    protected final void setName2(final String name2) {
        super.setName2(name2);
        this.name2 = name2.toLowerCase();
        this.name2 = GuiUtils.sanitizeIdentifier(this.name2);
        this.prefix = this.name2.charAt(0) + "_";
    }

    @Override
    public final boolean isNullable() {
        return selected2;
    }

    @Override
    public final void setNullable(final boolean nullable) {
        this.selected2 = nullable;
       
    }

    /**
     * Returns the derived prefix, not the displayed name.
     */
    @Override
    public final String getName() {
        return prefix;
    }

    @Override
    public final void setName(final String name) {
        this.prefix = name;
      
    }

    @Override
    public final String getComment() {
        return name2;
    }

    @Override
    public final void setComment(final String comment) {
        this.name2 = comment;
       
    }

    @Override
    public final boolean isUnique() {
        return enabled;
    }

    @Override
    public final void setUnique(final boolean unique) {
        this.enabled = unique;
        
    }

    @Override
    public final long getSize3() {
        return order;
    }

    @Override
    public final void setSize(final long size) {
        this.order = size;
       
    }

    @Override
    public String describe() {
        return super.describe();
    }
}
