package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;

/**
 * Class to represent a graphic-element from a relational schema. 
 * 
 */
public abstract class Graphic_RS_Main_Elem extends Graphic_Figure_Elem
	implements U3{

	private static final long serialVersionUID = 1L;

	/**
	 * Boolean indication if a relation (table) should be created for
	 * the element or not.
	 */
	protected boolean createRelation;
	
	/**
	 * Praefix to use in the output of the relation.
	 * By default the first character of the relationName followed by "_".
	 */
	protected String relationPraefix;
	
	
	/**
	 * The name of the relation, derived from the element name.
	 */
	protected String relationName;
	
	/**
	 * Should Insert Statements be created or not
	 */
	protected boolean createInserts;
	
	/**
	 * Number of rows to insert if inserts should be created
	 */
	protected long numberRowsToInsert = 1;
	
	/**
	 * If Data should be imported from a CSV or not
	 */
	protected boolean loadDataFromCSV = false;
		
	/**
	 * Path and filename of the CSV
	 */
	protected String pathAndfilenameOfCSV;
	
	/**
	 * Command to execute for import
	 */
	protected String loadDataCommand;
	
	/**
	 * this.name must be non-null once the superclass constructor returns, since it is lowercased
	 * here.
	 */
	public Graphic_RS_Main_Elem(GraphicsContext gc, String name,long elementID) {
		super(gc, name,elementID);
		//Set RelatioNname by default to the Elementname
		relationName = this.name.toLowerCase();
		//Replace special characters
		relationName = SCTools.replaceSpecialChars(relationName);		
		// An empty cleaned name makes charAt(0) throw StringIndexOutOfBoundsException. A
		// relationName of "customer" gives the prefix "c_".
		relationPraefix = relationName.charAt(0) + "_";
		//Per default createInserts is true
		createInserts = true;
	}
	
	
	@Override
	protected void changeName(String name) {
		// The superclass change runs first. Afterwards relationName and relationPraefix are
		// derived again, overwriting any values set through the setters.
		super.changeName(name);
		// This lowercases the argument, not this.name, so name must not be null here.
		relationName = SCTools.replaceSpecialChars(name.toLowerCase());
		relationPraefix = relationName.charAt(0) + "_";
	}

	@Override
	public boolean getCreateRelation() {
		return createRelation;
	}

	@Override
	public void setCreateRelation(boolean createRelation) {
		this.createRelation = createRelation;
	}
	
	@Override
	public String getRelationPraefix() {
		return relationPraefix;
	}

	@Override
	public void setRelationPraefix(String relationPraefix) {
		// A prefix set here lasts only until the next changeName.
		this.relationPraefix = relationPraefix;
	}
	
	@Override
	public String getRelationName() {
		return relationName;
	}
	
	@Override
	public void setRelationName(String relationName) {		
		this.relationName = relationName;
	}	
	
	@Override
	public boolean getCreateInserts() {
		return createInserts;
	}

	@Override
	public void setCreateInserts(boolean createInserts) {
		this.createInserts = createInserts;
	}


	@Override
	public long getNumberRowsToInsert() {
		return numberRowsToInsert;
	}

	@Override
	public void setNumberRowsToInsert(long numberRowsToInsert) {
		this.numberRowsToInsert = numberRowsToInsert;
	}

	@Override
	public boolean isLoadDataFromCSV() {
		return loadDataFromCSV;
	}

	@Override
	public void setLoadDataFromCSV(boolean loadDataFromCSV) {
		// The flag, path and command are stored independently. Nothing here checks that a path is
		// set when the flag is true.
		this.loadDataFromCSV = loadDataFromCSV;
	}

	@Override
	public String getPathAndfilenameOfCSV() {
		return pathAndfilenameOfCSV;
	}

	@Override
	public void setPathAndfilenameOfCSV(String pathAndfilenameOfCSV) {
		this.pathAndfilenameOfCSV = pathAndfilenameOfCSV;
	}

	@Override
	public String getLoadDataCommand() {
		return loadDataCommand;
	}

	@Override
	public void setLoadDataCommand(String loadDataCommand) {
		this.loadDataCommand = loadDataCommand;
	}



	@Override
	public String getLabel() {		
		return super.getLabel();
	}	
	
}
