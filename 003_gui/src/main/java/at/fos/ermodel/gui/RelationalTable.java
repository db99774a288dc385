package at.fos.ermodel.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Equality, hash code and ordering all depend only on the table name.
 */
public final class RelationalTable implements Comparable {
	private final ArrayList	columns;
	private final ArrayList	references;
	private final   HashMap columnIndex;
	private final long referencedElementId;
	private final boolean weak;
	private String name;
	private final String namePrefix;
	private long order;

	/**
	 * Create a physical table
	 * 
	 * @param tablename the table name
	 * @param tablenamePraefix the table name namePrefix
	 * @param referencedElementId the element id
	 */
	public RelationalTable(final String tablename, final String tablenamePraefix, final long referencedElementId, final boolean weak, long order) {
		this.name = tablename;
		this.namePrefix = tablenamePraefix;
		this.referencedElementId = referencedElementId;
		this.weak = weak;
		this.order = order;
		this.columns = new ArrayList();
		this.references = new ArrayList();
		this.columnIndex = new HashMap();
	}

	/**
	 * Add a physical column of a table
	 * @param colInfo column info
	 */
	public final void addColumn(final ColumnInfo colInfo) {
		this.columns.add(colInfo);
		// Columns are re-sorted after each add, so they stay in ColumnInfo's natural order; each
		// add costs a full sort.
		Collections.sort(columns);
	}

	public final void addReference(final RelationalTable rm_Table) {
		references.add(rm_Table);
	}

	/**
	 * @return the tablename
	 */
	public final String getName() {
		return this.name;
	}

	/**
	 * @param tablename the tablename to set
	 */
	public final void setName(final String tablename) {
		this.name = tablename;
	}

	/**
	 * @return the columns
	 */
	public final ArrayList getColumns() {
		// Returns the live list. Items added through it skip the sort in addColumn.
		return this.columns;
	}

	

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public final int hashCode() {
	    final int prime = 31;
	    int result = 1;
	    // Two tables with the same name are equal even if they refer to different elements.
	    result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
	    return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public final boolean equals(final Object obj) {
	    if (this == obj) { return true; }
	    if (obj == null) { return false; }
	    if (getClass() != obj.getClass()) { return false; }
	    final RelationalTable other = (RelationalTable) obj;
	    if (this.name == null) {
		if (other.name != null) { return false; }
	    } else if (!this.name.equals(other.name)) { return false; }
	    return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public final String toString() {
		return "RM_Table [tablename=" + this.name + ", tablenamePraefix=" + this.namePrefix
				+ ", referstoGraphicalElement=" + this.referencedElementId + ", columns=" + this.columns + "]";
	}

	/**
	 * @return the namePrefix
	 */
	public final String getNamePrefix() {
		return this.namePrefix;
	}

	/**
	 * @return the referenceToGraphicElement
	 */
	public final long getReferencedElementId() {
		return this.referencedElementId;
	}

	/**
	 * Returns a new list of the key columns, in column order.
	 */
	public final ArrayList getKeyColumns() {
		final ArrayList result = new ArrayList();
		for (final Iterator iterator = this.columns.iterator(); iterator.hasNext();) {
			final ColumnInfo colInfo = (ColumnInfo) iterator.next();
			if(colInfo.isKey()) {
				result.add(colInfo);
			}
		}
		
		return result;
	}

	/**
	 * Returns true only if some column is auto-increment.
	 */
	public final boolean hasAutoIncrementColumn() {
		for (final Iterator iterator = this.columns.iterator(); iterator.hasNext();) {
			final ColumnInfo colInfo = (ColumnInfo) iterator.next();
			if(colInfo.isAutoIncrement()) {
				return true;
			}
		}
		
	    return false;
    }

	public final boolean hasColumn(final String name2) {
		// The result depends on ColumnInfo.equals matching a column built from this name alone.
		return this.columns.contains(new ColumnInfo(name2));
    }

	/**
	 * @return the weak
	 */
	public final boolean isWeak() {
		return this.weak;
	}

	/**
	 * @return the order
	 */
	public final long getOrder() {
		return this.order;
	}

	/**
	 * @param order the order to set
	 */
	public final void setOrder(final long order) {
		this.order = order;
	}

	/**
	 * @return the references
	 */
	public final ArrayList getReferences() {
		return this.references;
	}

	/**
	 * @return the columnIndex
	 */
	public final HashMap getIndex() {
		return this.columnIndex;
	}

	@Override
	public final int compareTo(final Object arg0) {
		final RelationalTable arg = (RelationalTable)arg0;
	    // A null name here throws NullPointerException, although equals accepts null names.
	    return this.name.compareTo(arg.name);
	}
}
