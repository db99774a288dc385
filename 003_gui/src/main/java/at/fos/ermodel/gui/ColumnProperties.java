package at.fos.ermodel.gui;

/**
 * Accessors for the properties of one column as edited in the GUI, from whether the column is
 * created and its data type to the data generation parameters and their labels.
 */
public interface ColumnProperties {

    boolean getCreateColumn();

    void setCreateColumn(boolean createColumn);

    String getColumnPostfix();

    void setColumnPostfix(String columnPostfix);

    String getColumnName();

    void setColumnName(String columnName);

    String getMVRelationName();

    void setMVRelationName(String mvRelationName);

    String getMVRelationNamePraefix();

    void setMVRelationNamePraefix(String mvRelationNamePraefix);

    String getDataType();

    void setDataType(String datatype);

    boolean isKey();

    void setIsKey(boolean key);

    boolean isAutoincrement();

    void setIsAutoincrement(boolean autoincrement);

    /**
     * Read side of setAutoincrementStartAt.
     */
    long getAutoincrementStartAt();

    void setAutoincrementStartAt(long autoincrementStartAt);

    boolean isUnique();

    void setIsUnique(boolean unique);

    boolean isNullable();

    void setIsNullable(boolean nullable);

    String getDataGenerationType();

    void setDataGenerationType(String dataGenerationType);

    String getPar1();

    void setPar1(String par1);

    String getPar2();

    void setPar2(String par2);

    String getPar1Label();

    void setPar1Label(String par1Label);

    String getPar2Label();

    void setPar2Label(String par2Label);
}
