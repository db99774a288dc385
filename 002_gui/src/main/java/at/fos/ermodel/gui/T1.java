/*
 * T1 holds one table description: its name and prefix, a numeric link to a graphical element, and
 * its C3 entries, which stay sorted. It also records tables it depends on, per-table C3 lists for
 * those dependencies, and settings for generating rows or loading them from a CSV file. Identity
 * rests on tablename alone: equals, hashCode and compareTo all use it. getKeyColumns,
 * getNoKeyColumns and the name lookups work on the shared columns list. The getters for lists and
 * maps return the live collections, so callers that change them change the table.
 */
package at.fos.ermodel.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class T1 implements Comparable<T1> {

	private String tablename;
	private String tablenamePraefix;
	private long referstoGraphicalElement;
	private ArrayList<C3> columns;

	private ArrayList<T1> dependsOnTable;
	/**
	 * Keyed by T1, whose hash depends on tablename. Renaming a table already used as a key here
	 * leaves its entry unreachable by lookup.
	 */
	private HashMap<T1, ArrayList<C3>> columnsOfDependentOnTable;
	
	private boolean createInserts;
	
	//Contains the desired number of values
	private long numberValues;
	
	//Determines if the data should be loaded from a CSV file
	private boolean loadDataFromCSV;
	
	//Contains the path and the filename of the csv file, if option loadDataFromCSV is selected
	private String pathAndfilenameOfCSV;
    
	private String loadDataCommand;
	
	public T1(String tablename, String tablenamePraefix, long referstoGraphicalElement, boolean createInserts, long numberValues, boolean loadDataFromCSV, String pathAndfilenameOfCSV, String loadDataCommand) {
		super();
		this.tablename = tablename;
		this.tablenamePraefix = tablenamePraefix;
		this.referstoGraphicalElement = referstoGraphicalElement;
		this.createInserts = createInserts;
		this.numberValues = numberValues;
		this.loadDataFromCSV = loadDataFromCSV;
		this.pathAndfilenameOfCSV = pathAndfilenameOfCSV;
		this.loadDataCommand = loadDataCommand;
		columns = new ArrayList<C3>();
		dependsOnTable = new ArrayList<T1>();
        columnsOfDependentOnTable = new HashMap<T1, ArrayList<C3>>();
	}
	
	public boolean addColumn(C3 column) {
			columns.add(column);
			// Re-sorting after each insert keeps columns in C3's natural order for every reader.
			// Duplicates are not rejected, and the method always returns true.
			Collections.sort(columns);
			return true;
	}
	
	
	public boolean addTableDepdendentOn( T1 table){
                // No duplicate or self check is made; the same table can be listed more than once.
                dependsOnTable.add(table);
                return true;
	}
	
	

	public boolean removeColumn(C3 column) {
		return columns.remove(column);
	}

	public String getTablename() {
		return tablename;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

	public ArrayList<C3> getColumns() {
		return columns;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash and equality use only tablename, so two instances with the same name but different
		// columns are equal and collide in sets and maps.
		result = prime * result + ((tablename == null) ? 0 : tablename.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		T1 other = (T1) obj;
		if (tablename == null) {
			if (other.tablename != null)
				return false;
		} else if (!tablename.equals(other.tablename))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "RM_Table [tablename=" + tablename + ", tablenamePraefix=" + tablenamePraefix
				+ ", referstoGraphicalElement=" + referstoGraphicalElement + ", columns=" + columns + "]";
	}

	public String getTablenamePraefix() {
		return tablenamePraefix;
	}

	public void setTablenamePraefix(String tablenamePraefix) {
		this.tablenamePraefix = tablenamePraefix;
	}

	@Override
	public int compareTo(T1 other) {
		// A null tablename on either side throws NullPointerException here, although equals
		// accepts null names.
		return this.getTablename().compareTo(other.getTablename());
	}

	public long getReferstoGraphicalElement() {
		return referstoGraphicalElement;
	}

	public void setReferstoGraphicalElement(long referstoGraphicalElement) {
		this.referstoGraphicalElement = referstoGraphicalElement;
	}

	public ArrayList<C3> getKeyColumns() {
		ArrayList<C3> keyColumns = new ArrayList<C3>();
		// The result keeps the sorted order of columns, and getNoKeyColumns returns the complement
		// in the same order.
		for (C3 column : columns) {
			if (column.isKey())
				keyColumns.add(column);
		}
		return keyColumns;
	}
	
	public ArrayList<C3> getNoKeyColumns() {
		ArrayList<C3> nokeyColumns = new ArrayList<C3>();
		for (C3 column : columns) {
			if (!column.isKey())
				nokeyColumns.add(column);
		}
		return nokeyColumns;
	}
	
	public C3 getColumnGivenColumnName(String columnName) {
		Iterator<C3> iterator = this.columns.iterator();
		while (iterator.hasNext()) {
			C3 column = iterator.next();
			// Matching goes through C3.equals against a probe built from the name alone, so the
			// lookup finds what that equals treats as the same name. Returns null when nothing
			// matches.
			if (column.equals(new C3(columnName)))
				return column;
		}
		return null;
	}
	
	public boolean hasAutoincrement() {
		for (C3 column : this.columns) {
			if (column.isAutoincrement())
				return true;
		}
		return false;
	}
	
	public boolean columnExist (String colName) {
		// Uses the same probe comparison as getColumnGivenColumnName via contains.
		if (columns.contains(new C3(colName)))
			return true;
				
		return false;
	}

	public boolean isCreateInserts() {
		return createInserts;
	}

	public long getNumberValues() {
		return numberValues;
	}

	public void setNumberValues(long numberValues) {
		this.numberValues = numberValues;
	}
	
	public ArrayList<T1> getDependsOnTable() {
                return dependsOnTable;
            }

	public HashMap<T1, ArrayList<C3>> getColumnsOfDependentOnTable() {
                return columnsOfDependentOnTable;
            }

	public String getLoadDataCommand() {
		return loadDataCommand;
	}

	public void setLoadDataCommand(String loadDataCommand) {
		this.loadDataCommand = loadDataCommand;
	}

	public boolean isLoadDataFromCSV() {
		return loadDataFromCSV;
	}

	public void setLoadDataFromCSV(boolean loadDataFromCSV) {
		this.loadDataFromCSV = loadDataFromCSV;
	}

	public String getPathAndfilenameOfCSV() {
		return pathAndfilenameOfCSV;
	}

	public void setPathAndfilenameOfCSV(String pathAndfilenameOfCSV) {
		this.pathAndfilenameOfCSV = pathAndfilenameOfCSV;
	}
	
}
