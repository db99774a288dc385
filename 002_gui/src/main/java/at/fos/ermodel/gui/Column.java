package at.fos.ermodel.gui;

/**
 * Column definition for a generated table. Identity is the column name alone, while ordering looks
 * only at the key flag.
 */
public class Column implements Comparable<Column>{
    
    private String columnName;
    private String datatype;
    private boolean isKey;
    private boolean isNullable;
    private boolean isUnique;
    private boolean isAutoincrement;
    private long autoincrementStartAt;
    private ERMTable referencesTo;
    private long referstoGraphicalElement;
    
	protected String dataGenerationType;
	protected String par1;
	protected String par2;
    
    
    public Column(String columnName, String datatype, boolean isKey, boolean isNullable, boolean isUnique, boolean isAutoincrement, long autoincrementStartAt, ERMTable referencesTo, long referstoGraphicalElement, String dataGenerationType, String par1, String par2) {
        this.columnName = columnName;
        this.datatype = datatype;
        this.isKey = isKey;
        this.isNullable = isNullable;
        this.isUnique = isUnique;
        this.isAutoincrement = isAutoincrement;
        this.autoincrementStartAt = autoincrementStartAt;
        this.referencesTo = referencesTo;
        this.referstoGraphicalElement = referstoGraphicalElement;
        this.dataGenerationType = dataGenerationType;
    	this.par1 = par1;
    	this.par2 = par2;
    }
    
    /**
     * All other fields keep their defaults (false, 0 and null). Since equals uses only the name,
     * this form works as a lookup key.
     */
    public Column(String columnName) {
        this.columnName = columnName;
    }

    

	/**
     * @return the columnName
     */
    public String getColumnName() {
        return columnName;
    }

    /**
     * @param columnName the columnName to set
     */
    public void setColumnName(String columnName) {
        // The hash depends on the name, so renaming a column that sits in a hash-based set or map
        // makes it unreachable there.
        this.columnName = columnName;
    }

    /**
     * @return the datatype
     */
    public String getDatatype() {
        return datatype;
    }

    /**
     * @param datatype the datatype to set
     */
    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    /**
     * @return the isKey
     */
    public boolean isKey() {
        return isKey;
    }

    /**
     * @param isKey the isKey to set
     */
    public void setKey(boolean isKey) {
        this.isKey = isKey;
    }

    /**
     * @return the isNullable
     */
    public boolean isNullable() {
        return isNullable;
    }

    /**
     * @param isNullable the isNullable to set
     */
    public void setNullable(boolean isNullable) {
        this.isNullable = isNullable;
    }

    /**
     * @return the isUnique
     */
    public boolean isUnique() {
        return isUnique;
    }

    /**
     * @param isUnique the isUnique to set
     */
    public void setUnique(boolean isUnique) {
        this.isUnique = isUnique;
    }

    /**
     * @return the isAutoincrement
     */
    public boolean isAutoincrement() {
        return isAutoincrement;
    }

    /**
     * @param isAutoincrement the isAutoincrement to set
     */
    public void setAutoincrement(boolean isAutoincrement) {
        this.isAutoincrement = isAutoincrement;
    }

	/**
	 * @return the autoincrementStartAt
	 */
	public long getAutoincrementStartAt() {
		return autoincrementStartAt;
	}

	/**
	 * @param autoincrementStartAt the autoincrementStartAt to set
	 */
	public void setAutoincrementStartAt(long autoincrementStartAt) {
		this.autoincrementStartAt = autoincrementStartAt;
	}

	


	/**
	 * @return the referencesTo
	 */
	public ERMTable getReferencesTo() {
		return referencesTo;
	}

	/**
	 * @param referencesTo the referencesTo to set
	 */
	public void setReferencesTo(ERMTable referencesTo) {
		this.referencesTo = referencesTo;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only columnName feeds the hash, matching equals; a null name hashes to 31.
		result = prime * result + ((columnName == null) ? 0 : columnName.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Column other = (Column) obj;
		// Two columns with null names count as equal.
		if (columnName == null) {
			if (other.columnName != null)
				return false;
		} else if (!columnName.equals(other.columnName))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "RM_Column [columnName=" + columnName + ", datatype=" + datatype + ", isKey=" + isKey + ", isNullable="
				+ isNullable + ", isUnique=" + isUnique + ", isAutoincrement=" + isAutoincrement + ", referencesTo="
				+ referencesTo + ", referstoGraphicalElement=" + referstoGraphicalElement + ", dataGenerationType=" + dataGenerationType + ", par1=" + par1 + ", par2=" + par2 + "]";
	}

	@Override
	public int compareTo(Column o) {
		// Key columns sort before non-key ones. Two keys or two non-keys compare as 0 even with
		// different names, so compareTo disagrees with equals and a sorted set would keep only one
		// of them. A stable sort keeps the existing order within each group.
		if (this.isKey && !o.isKey)
			return -1;
		else if (!this.isKey && o.isKey)
			return 1;
		else
			return 0;
	}

	/**
	 * @return the referstoGraphicalElement
	 */
	public long getReferstoGraphicalElement() {
		return referstoGraphicalElement;
	}

}
