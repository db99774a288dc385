package at.fos.ermodel.gui;

import javafx.scene.canvas.GraphicsContext;

public abstract class Graphic_ES_Main_Elem extends Graphic_Figure_Elem  implements U3 {

	protected boolean createRelation;
	protected String relationPraefix;
	protected String relationName;
	protected boolean createInserts ;
	
	// ******** START: Fields for Export - Start ********** 
	protected long numberRowsToInsert = 1; //default=1
	protected boolean loadDataFromCSV=false; //default=no
	protected String pathAndfilenameOfCSV; //path + filename
	protected String loadDataCommand;
	// ******** END: Fields for Export - End ********** 
	
	private static final long serialVersionUID = 1L;
	
	public Graphic_ES_Main_Elem(GraphicsContext gc, String name, long elementID) {
		super(gc, name, elementID);
		createRelation = true;
		// this.name is used instead of the parameter, because the base constructor replaces a null
		// name with the type code.
		relationName = this.name.toLowerCase();
		relationName = SCTools.replaceSpecialChars(relationName);
		// For a name with nothing to replace, "Customer" gives relation "customer" and prefix
		// "c_". An empty result would make charAt(0) throw.
		relationPraefix = relationName.charAt(0)+"_";
		createInserts = true;		
	}

	@Override
	protected void changeName(String name) {
		// Renaming always re-enables relation creation. It also overwrites any relation name or
		// prefix set through the setters.
		super.changeName(name);
		createRelation = true;
		relationName = SCTools.replaceSpecialChars(this.name.toLowerCase());
		relationPraefix = relationName.charAt(0)+"_";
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
	
	// ******** START: Fields for Export - Start ********** 
	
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
	// ******** END: Fields for Export - End ********** 
	
	
	@Override
	public String getSqlName() {
		// Adds nothing to the inherited behaviour.
		return super.getSqlName();
	}
	

	
}
