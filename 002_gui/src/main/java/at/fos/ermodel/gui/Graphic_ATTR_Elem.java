package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

/**
 * Base for attribute figures on the canvas. Besides drawing, it carries the column settings (name,
 * type, key, nullability, data generation) used when the attribute becomes a table column.
 */
public abstract class Graphic_ATTR_Elem extends Graphic_Figure_Elem implements ColumnAttribute {

	private static final long serialVersionUID = 1L;
	
	protected boolean createColumn;
	protected String columnPostfix;
	protected String columnName;
    protected String mvRelationname;
    protected String mvRelationnamePraefix;
	protected String datatype;
	protected boolean isKey;
	protected boolean isAutoincrement;
	protected long autoincrementStartAt;
	protected boolean isNullable;
	protected boolean isUnique;
	
	protected String dataGenerationType;
	protected String par1;
	protected String par2;
	protected String par1_label;
	protected String par2_label;
	
	/**
	 * Defaults derive from the name given to the superclass. The instanceof checks see the
	 * concrete subclass even though they run in this constructor.
	 */
	public Graphic_ATTR_Elem(GraphicsContext gc, double x, double y, String name, long elementID) {
		super(gc, name, elementID);
		this.xPos = x;
		this.yPos = y;	
		
		this.createColumn = true;
		
		this.columnName = SCTools.replaceSpecialChars(this.name.toLowerCase());
		this.columnPostfix = "";
		
		// Multi-valued attributes get no column but a relation name of their own, e.g. columnName
		// "phone" gives "phone_mvt" and prefix "p_". An empty columnName still works: "_mvt" gives
		// prefix "__".
		if (this instanceof Graphic_ATTR_Multi_Elem) {
			this.mvRelationname = columnName + "_mvt";
	        this.mvRelationnamePraefix = mvRelationname.charAt(0) + "_";
	        this.createColumn = false;
		}

		this.datatype = "varchar(100)";
		this.isAutoincrement = false;
		
		this.isKey = false;
		
		if (this instanceof Graphic_ATTR_Key_Elem || this instanceof Graphic_ATTR_Weak_Key_Elem) {
			this.isKey = true;
		}
		
		// Only keys are forced non-nullable. Other attributes keep isNullable as it is: false for
		// a new element, the previous value after a rename.
		if (this.isKey) {
			this.isNullable = false;
		}
		
		this.isUnique = false;
		
		// changeName does not reset this, so data-generation settings survive a rename.
		this.dataGenerationType = "No";
	}
	
	@Override
	protected void changeName(String name) {
		// A rename resets column name, postfix, datatype, autoincrement, key and uniqueness to the
		// defaults derived from the new name, discarding earlier edits.
		super.changeName(name);	
		
		this.createColumn = true;
		
		this.columnName = SCTools.replaceSpecialChars(name.toLowerCase());
		this.columnPostfix = "";
		
		if (this instanceof Graphic_ATTR_Multi_Elem) {
			this.createColumn = false;
			this.mvRelationname = columnName + "_mvt";
	        this.mvRelationnamePraefix = mvRelationname.charAt(0) + "_";
		}
		
		this.datatype = "varchar(100)";
		this.isAutoincrement = false;

		this.isKey = false;
		
		if (this instanceof Graphic_ATTR_Key_Elem || this instanceof Graphic_ATTR_Weak_Key_Elem) {
			this.isKey = true;
		}
		
		if (this.isKey) {
			this.isNullable = false;
		}
		
		this.isUnique = false;
	}
	
	@Override
	public void clearTextArea() {
		// Clears the text box centred on (xPos, yPos) with a 2-pixel margin. With textWidth 40 and
		// textHeight 12 at (100, 50) this clears x 78 to 122 and y 42 to 58.
		gc.clearRect(xPos - textWidth / 2 - 2, yPos - textHeight / 2 - 2, textWidth + 4, textHeight + 4);
	}

	@Override
	public char getTypeCode() {
		return 'a';
	}
	  
    @Override
    protected Color getDefaultColor() {
    	return ERMSettings.ERMATTRColor;
    }
    
    @Override
    protected Color getColorSelected() {
    	return ERMSettings.ERMSelectedColor;
    }

	/**
	 * @return the createColumn
	 */
	public boolean getCreateColumn() {
		return createColumn;
	}

	/**
	 * @param createColumn the createColumn to set
	 */
	public void setCreateColumn(boolean createColumn) {
		this.createColumn = createColumn;
	}

	/**
	 * @return the columnPostfix
	 */
	public String getColumnPostfix() {
		return columnPostfix;
	}

	/**
	 * @param columnPraefix the columnPostfix to set
	 */
	public void setColumnPostfix(String columnPraefix) {
		this.columnPostfix = columnPraefix;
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
	public void setIsKey(boolean isKey) {
		// Unlike the constructor, this does not force isNullable to false for a key.
		this.isKey = isKey;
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
	public void setIsAutoincrement(boolean isAutoincrement) {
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
	 * @return the isUnique
	 */
	public boolean isUnique() {
		return isUnique;
	}

	/**
	 * @param isUnique the isUnique to set
	 */
	public void setIsUnique(boolean isUnique) {
		this.isUnique = isUnique;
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
	public void setIsNullable(boolean isNullable) {
		this.isNullable = isNullable;
	}

	/**
	 * @return the mvRelationname
	 */
	@Override
	public String getMVRelationName() {
		return mvRelationname;
	}

	/**
	 * @param mvRelationname the mvRelationname to set
	 */
	@Override
	public void setMVRelationName(String mvRelationname) {
		this.mvRelationname = mvRelationname;
	}

	/**
	 * @return the mvRelationnamePraefix
	 */
	@Override
	public String getMVRelationNamePraefix() {
		return mvRelationnamePraefix;
	}

	/**
	 * @param mvRelationnamePraefix the mvRelationnamePraefix to set
	 */
	@Override
	public void setMVRelationNamePraefix(String mvRelationnamePraefix) {
		this.mvRelationnamePraefix = mvRelationnamePraefix;
	}

	@Override
	public String getLabelWithType() {
		// Example: name "age" with the default type gives "age@varchar(100)".
		return this.name + "@" + this.datatype;
	}

	/**
	 * @return the dataGenerationType
	 */
	@Override
	public String getDataGenerationType() {
		return dataGenerationType;
	}

	/**
	 * @param dataGenerationType the dataGenerationType to set
	 */
	@Override
	public void setDataGenerationType(String dataGenerationType) {
		this.dataGenerationType = dataGenerationType;
	}

	/**
	 * @return the par1
	 */
	@Override
	public String getPar1() {
		return par1;
	}

	/**
	 * @param par1 the par1 to set
	 */
	@Override
	public void setPar1(String par1) {
		this.par1 = par1;
	}

	/**
	 * @return the par2
	 */
	@Override
	public String getPar2() {
		return par2;
	}

	/**
	 * @param par2 the par2 to set
	 */
	@Override
	public void setPar2(String par2) {
		this.par2 = par2;
	}
	
	/**
	 * @return the par1_label
	 */
	@Override
	public String getPar1_label() {
		return par1_label;
	}

	/**
	 * @param par1_label the par1_label to set
	 */
	@Override
	public void setPar1_label(String par1_label) {
		this.par1_label = par1_label;
	}

	/**
	 * @return the par2_label
	 */
	@Override
	public String getPar2_label() {
		return par2_label;
	}

	/**
	 * @param par2_label the par2_label to set
	 */
	@Override
	public void setPar2_label(String par2_label) {
		this.par2_label = par2_label;
	}
}
