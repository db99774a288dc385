/*
 * Declares paired getters and setters for how one field maps to a table column: whether a column
 * is created, its name, postfix and datatype, the MV relation name and its prefix, the key,
 * autoincrement, unique and nullable flags, and a data generation type with two string parameters
 * and their labels. The autoincrement start value is a long.
 */
package at.fos.ermodel.gui;

/**
 * Interface for accessing the column settings of a field.
 */
public interface U2 {

	boolean getCreateColumn();

	void setCreateColumn(boolean bool);

	String getColumnPostfix();

	void setColumnPostfix(String stri);

	String getColumnName();

	void setColumnName(String stri);

	String getMVRelationName();

	void setMVRelationName(String stri);

	String getMVRelationNamePraefix();

	void setMVRelationNamePraefix(String stri);

	String getDatatype();

	void setDatatype(String stri);

	boolean isKey();

	void setIsKey(boolean bool);

	boolean isAutoincrement();

	void setIsAutoincrement(boolean bool);

	long getAutoincrementStartAt();

	void setAutoincrementStartAt(long lon);

	boolean isUnique();

	void setIsUnique(boolean bool);

	boolean isNullable();

	void setIsNullable(boolean bool);

	String getDataGenerationType();

	void setDataGenerationType(String string);

	String getPar1();

	void setPar1(String string);

	String getPar2();

	void setPar2(String string);

	String getPar1_label();

	void setPar1_label(String string);

	String getPar2_label();

	void setPar2_label(String string);

}
