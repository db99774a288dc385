/*
 * Holds one table of a derived relational model: its name, its prefix, the id of the diagram
 * element it came from, a weak flag, a sequence number, its columns, the tables it references and
 * a per-table attribute map. equals, hashCode and compareTo all depend only on tableName. Calling
 * setTableName on a table held in a hash-based collection or a sorted list therefore breaks
 * lookups and ordering there.
 */
package at.fos.ermodel.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public final class RmTable implements Comparable {
	private final String prefix;
	private final long graphicalElementId;
	/**
	 * Raw lists and map; columns holds Column objects, as the casts in the loops below rely on.
	 */
	private final ArrayList columns;
	private final ArrayList referencedTables;
	private final HashMap attributesByName;
	private final boolean weak;
	private String tableName;
	private long sequence;

	public RmTable(String tableName, String prefix, long graphicalElementId, boolean weak, long sequenceCode) {
		this.tableName = tableName;
		this.prefix = prefix;
		this.graphicalElementId = graphicalElementId;
		this.weak = weak;
		this.sequence = sequenceCode;
		this.columns = new ArrayList<>();
		this.referencedTables = new ArrayList<>();
		this.attributesByName = new HashMap<>();
	}

	public final void addColumn(Column column) {
		this.columns.add(column);
		// The list is re-sorted after every insert, using Column's ordering, so getColumns sees
		// sorted order only for columns added through this method.
		Collections.sort(this.columns);
	}

	public final void addReferencedTable(RmTable table) {
		this.referencedTables.add(table);
	}

	public final String getTableName() {
		return tableName;
	}

	public final void setTableName(String newName) {
		tableName = newName;
	}

	/**
	 * Returns the live list, not a copy; elements added directly to it are not sorted.
	 */
	public final ArrayList getColumns() {
		return columns;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((tableName == null) ? 0 : tableName.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (this.getClass() != obj.getClass())
			return false;
		RmTable other = (RmTable) obj;
		// Two tables with null names count as equal, which matches hashCode returning 31 for both.
		if (tableName == null) {
			if (other.tableName == null)
				return true;
		} else if (tableName.equals(other.tableName))
			return true;
		return false;
	}

	@Override
	public final String toString() {
		return "RM_Table [tablename=" + tableName + ", tablenamePraefix="
				+ prefix + ", referstoGraphicalElement=" + graphicalElementId + ", columns="
				+ columns + "]";
	}

	public final String getPrefix() {
		return prefix;
	}

	public final long getGraphicalElementId() {
		return graphicalElementId;
	}

	public final ArrayList getPrimaryKeyColumns() {
		ArrayList pKs = new ArrayList<>();
		for (Column c : (ArrayList<Column>)columns) {
			if (c.isPrimaryKey()) {
				pKs.add(c);
			}
		}
		return pKs;
	}

	public final boolean hasForeignKeyColumn() {
		for (Column c : (ArrayList<Column>)columns) {
			if (c.isForeignKey()) {
				return true;
				}
			}
		return false;
	}

	public final boolean containsColumn(String columnName) {
		// A probe Column built from the name alone is matched through Column.equals.
		return this.columns.contains(new Column(columnName));
	}

	public final boolean isWeak() {
		return weak;
	}

	public final long getSequence() {
		return sequence;
	}

	public final void setSequence(long newSequenceCode) {
		this.sequence = newSequenceCode;
	}

	public final ArrayList getReferencedTables() {
		return this.referencedTables;
	}

	/**
	 * The map is created empty here and is only filled by callers through this live reference.
	 */
	public final HashMap getAttributeIndex() {
		return this.attributesByName;
	}

	@Override
	public final int compareTo(Object o) {
		RmTable table = (RmTable) o;
		// A null tableName on either side throws NullPointerException.
		return this.tableName.compareTo(table.tableName);
	}
}
