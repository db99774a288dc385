/*
 * Carries one table column: its name, type, key, null, unique and autoincrement flags, reference
 * data and data-generation settings, all fixed at construction except the three protected
 * generation fields. Equality and hashing use only the column name, while ordering uses only the
 * key flag.
 */
package at.fos.ermodel.gui;

public final class ColumnInfo implements Comparable {

    private final String columnName;
    protected String dataGenerationType;

    protected String par1;
    protected String par2;
    private String datatype;
    private boolean key;
    private boolean nullable;
    private boolean unique;
    private boolean autoIncrement;
    private long referenceId;
    private ColumnRef referencesTo;
    /**
     * When the name-only constructor is used, this id stays 0.
     */
    private long graphicalElementId; // Reference to graphical element

    public ColumnInfo(final String columnName, String datatype, boolean isKey, boolean isNullable,
                      boolean isUnique, boolean isAutoincrement, long refId, ColumnRef referencesTo,
                      long refToGraphicalElement, String dataGenerationType, String par1, String par2) {
        this.columnName = columnName;
        this.datatype = datatype;
        this.key = isKey;
        this.nullable = isNullable;
        this.unique = isUnique;
        this.autoIncrement = isAutoincrement;
        this.referenceId = refId;
        this.referencesTo = referencesTo;
        this.graphicalElementId = refToGraphicalElement;
        this.dataGenerationType = dataGenerationType;
        this.par1 = par1;
        this.par2 = par2;

    }

    // Minimal constructor
    public ColumnInfo(final String name) {
        // Every other field keeps its Java default: null strings and reference, false flags and
        // zero ids.
        this.columnName = name;
    }

    public final String getColumnName() {
        return columnName;
    }

    public final String getDatatype() {
        return datatype;
    }

    public final boolean isKey() {
        return key;
    }

    public final boolean isNullable() { return nullable; }

    public final boolean isUnique() {
        return unique;
    }

    public final boolean isAutoIncrement() { return autoIncrement; }

    public final long getReferenceId() { return this.referenceId; }

    public final ColumnRef getReferencesTo() {
        return referencesTo;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the name is hashed, which matches equals: the result is 31 + name.hashCode(), or 31
        // when the name is null.
        result = prime * result + ((columnName == null) ? 0 : columnName.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {

        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;

        final ColumnInfo other = (ColumnInfo) obj;
        // Two columns with null names are equal. Type and flags are ignored, so a hash set keeps
        // one column per name.
        if (columnName == null) return other.columnName == null;
        return columnName.equals(other.columnName);

    }

    @Override
    public final String toString() {
        // referenceId is the one field left out of this text.
        return "RM_Column [columnName=" + columnName + ", datatype=" + datatype + ", isKey=" + key
                + ", isNullable=" + nullable + ", isUnique=" + unique + ", isAutoincrement="
                + autoIncrement + ", referencesTo=" + referencesTo + ", referstoGraphicalElement="
                + this.graphicalElementId + ", dataGenerationType=" + this.dataGenerationType
                + ", par1=" + this.par1 +", par2=" + this.par2 + "]";
    }

    public final long getGraphicalElementId() {
        return this.graphicalElementId;
    }

    @Override
    public final int compareTo(Object o) {

        // The cast throws ClassCastException for anything that is not a ColumnInfo.
        ColumnInfo other = (ColumnInfo) o;
        ColumnInfo other1 = this;

        // Key columns sort before non-key ones, and every other pair compares as 0. A stable sort
        // such as Collections.sort therefore keeps the original order within each group; for
        // example, [a, K, b] becomes [K, a, b].
        if((other1.key) && (!other.key)) return -1;
        if((!other1.key) && (other.key)) return 1;
        else return 0;

    }
}
