/*
 * Declares paired getters and setters for relation settings: whether it is created, its prefix and
 * name, whether inserts are generated and for how many rows, and CSV loading with path and
 * command.
 */
package at.fos.ermodel.gui;

/**
 * Interface for accessing the relation settings.
 */
public interface U3 {

	boolean getCreateRelation();

	void setCreateRelation(boolean bool);

	String getRelationPraefix();

	void setRelationPraefix(String stri);

	String getRelationName();

	void setRelationName(String stri);

	boolean getCreateInserts();

	void setCreateInserts(boolean bool);

	long getNumberRowsToInsert();

	void setNumberRowsToInsert(long lon);

	boolean isLoadDataFromCSV();

	void setLoadDataFromCSV(boolean b);

	String getPathAndfilenameOfCSV();

	void setPathAndfilenameOfCSV(String pathStr);

	String getLoadDataCommand();

	void setLoadDataCommand(String loadDataCommandStr);

}
