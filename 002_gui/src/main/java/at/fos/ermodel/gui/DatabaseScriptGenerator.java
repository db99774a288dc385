/*
 * Turns an in-memory list of tables into one SQL script for either Microsoft SQL Server or MySQL.
 * The script drops and recreates the database, creates each table with its columns and primary
 * key, then adds data, then foreign keys, and ends with a commit. The data part is either random
 * test data written as insert statements, or a per-table CSV load command, or nothing. For test
 * data, createColumnValues fills a map keyed "table.column" with one string per row. It keeps
 * making passes over all tables until every column has a list, so foreign key columns wait until
 * the keys they copy exist. Lookup helpers and CSV header and load-command builders share the same
 * table list.
 */
package at.fos.ermodel.gui;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import javafx.application.Platform;

public class DatabaseScriptGenerator {
	
	/**
	 * Each create_* call rewrites this field in place (date added, special characters replaced,
	 * lowercased), so a second call with addCDToDBName adds the date a second time.
	 */
	private String databaseName;
	/**
	 * List order sets the order of create table blocks, insert blocks and foreign key statements.
	 * Foreign keys are added only after all tables and inserts, so this order never has to follow
	 * the references.
	 */
	private ArrayList<Table> tables;
	/**
	 * Only addTable fills this map, and only getColumnsGivenTable reads it; setTables and
	 * removeTable leave it unchanged.
	 */
	private HashMap<String,Table> tablesAsHashmap;
	/**
	 * Rebuilt from scratch by each create_* call, handed to the insert and load helpers, and
	 * returned to the caller.
	 */
	private StringBuffer sqlScript;

	public DatabaseScriptGenerator(String databaseName) {
		this.databaseName = databaseName;
		tables = new ArrayList<Table>();
		tablesAsHashmap = new HashMap<String,Table>();
	}
	
	/**
	 * A table the list already contains (by equals) is rejected with false. The map is keyed by
	 * table name, so a different table with the same name replaces the earlier map entry.
	 */
	public boolean addTable(Table table) {
		if (tables.contains(table))  return false;
		boolean added = tables.add(table);
		tablesAsHashmap.put(table.getTablename(), table);
		return added;
	}
	
	/**
	 * Removes the table only from the list; the name map keeps its entry.
	 */
	public boolean removeTable(Table table) {
		return tables.remove(table);
	}

	public String getDatabaseName() {return databaseName;	}
	public void setDatabaseName(String databaseName) {	this.databaseName = databaseName;}
	
	@Override
	public String toString() {
		return "RM_Database [databaseName=" + databaseName + ", tables=" + tables + "]";
	}

	
	public ArrayList<Table> getTables() {return tables;}
	/**
	 * Replaces the list wholesale; the name map used by getColumnsGivenTable is not rebuilt.
	 */
	public void setTables(ArrayList<Table> tables) {this.tables = tables;}
	/**
	 * Needs Table to be Comparable; the new order carries through to every later generated script.
	 */
	public void sortByTableName() {Collections.sort(tables);}
	
	/**
	 * Repeats ch number times; zero or a negative number gives an empty string. Used here only for
	 * the five-space column indent.
	 */
	private String addChars(char ch, int number) {
		String what="";
		for (int i=0; i < number; i++) what+=ch;
		return what;
	}
	
	
	
	/**
	 * Builds the SQL Server script in this order: header, database, tables, data, foreign keys,
	 * commit. Inserts are made when createInsertStatements or singeInserts is set, and
	 * singeInserts also picks one statement per row. Only when neither is set does loaddatafromcsv
	 * add load commands. Any GenerationException from validation or generation aborts the whole
	 * call.
	 */
	public StringBuffer  create_MS_SQL_Script (boolean createInsertStatements,
											   boolean addCDToDBName,
											   boolean singeInserts,
											   boolean loaddatafromcsv) throws GenerationException {
		LocalDate today = LocalDate.now();
		// Builds year, month and day as yyyyMMdd, padding month and day below 10 with a leading
		// zero; month 3 and day 7 become "03" and "07".
		String currentDate = ""+today.getYear()+((today.getMonthValue() < 10) ? "0"+today.getMonthValue() : today.getMonthValue())+
				 	 		 ((today.getDayOfMonth() < 10) ? "0"+today.getDayOfMonth() : today.getDayOfMonth());
		// SQL Server puts the date after the name, so "shop" becomes "shop" followed by the eight
		// date digits.
		if (addCDToDBName) this.databaseName = this.databaseName+currentDate;
		// The cleaned, lowercased name is the one used in the drop, create and use statements
		// below.
		this.databaseName = SCTools.replaceSpecialChars(this.databaseName);
		this.databaseName = this.databaseName.toLowerCase();
		sqlScript = new StringBuffer();
		sqlScript = sqlScript.append("-- #######################################################\n");
		sqlScript = sqlScript.append("-- auto generated ddl-script ###########################\n");
		sqlScript = sqlScript.append("-- generated sql creation script for ER model\n");
		sqlScript = sqlScript.append("-- switch autocommit off\n");
		sqlScript = sqlScript.append("set implicit_transactions off;\n");
		sqlScript = sqlScript.append("-- database-#############################################\n");
		sqlScript = sqlScript.append("use master;\n");
		sqlScript = sqlScript.append("drop database if exists "+databaseName+";"+"\n");
		sqlScript = sqlScript.append("create database "+databaseName+";"+"\n");
		// "go" ends the batch so the new database exists before the following "use" switches to
		// it.
		sqlScript = sqlScript.append("go \n");
		sqlScript = sqlScript.append("use "+databaseName+";"+"\n");
		sqlScript = sqlScript.append("-- tables-#################################################\n");
		// BEGIN FOR TABLES
		for (Table table : tables) {
			sqlScript = sqlScript.append("-- table "+  table.getTablename() + "\n");
			sqlScript = sqlScript.append("create table " +  table.getTablename() +"(" + "\n");
			// Collects key column names, each followed by a comma. Keys id and nr give "primary
			// key(id,nr,", which the trim after the loop turns into "primary key(id,nr)".
			String keypart = "primary key(";
			int autoincrementCounter = 0;
			long holdAutoincrementStartAt = 1;
			for (Column column : table.getColumns()) {
				keypart = keypart + (
							   (column.isKey()) ?
							   column.getColumnName() + ","
							   : 
							   ""
							  ) ;
				// Key columns get "not null" from the first test, and non-key columns only if not
				// nullable, so no column gets it twice. An autoincrement column becomes
				// identity(start,1). Every column line ends with a comma because the primary key
				// clause always follows.
				sqlScript = sqlScript.append(addChars(' ',5)
						     + column.getColumnName() 
							+ " " + column.getDatatype() 
							+ ((column.isKey()) ? " not null" : "") 
							+ (( ! column.isKey() && ! column.isNullable()) ? " not null" : "")  
							+ ((column.isAutoincrement()) ? " identity (" + column.getAutoincrementStartAt() + ",1) "  : "" )
							+ ((column.isUnique()) ? " unique" : "")
							+ "," + "\n");
				if (column.isAutoincrement()) {
					autoincrementCounter++;
				}
			}
			keypart = keypart.substring(0, keypart.length()-1);
			keypart = keypart + ")"+"\n";
			// The primary key clause also closes the create table bracket.
			sqlScript = sqlScript.append(addChars(' ',5) + keypart+ ")");
			sqlScript = sqlScript.append(";"+"\n");
			sqlScript = sqlScript.append("\n");
			// Zero or one autoincrement column passes; a second one aborts generation after this
			// table's create statement has been appended.
			if (autoincrementCounter == 1 || autoincrementCounter <= 1) {
				// continue
			} else {
				throw new GenerationException("There is only one autoincrement value allowed, and it must be the key. Table: "+
						table.getTablename());
			}
			// END TABLE
		}
		
		
		// begin load data or insert from csv
		
		// if the flag (either insert from cv or load data from csv is set,
		// then insert or load the data, else the table creation only and import the data from the outside
		if (createInsertStatements || singeInserts) {
			// Validates before any values are drawn: every table must be flagged for inserts, and
			// every required column must have a generation type. The exception is rethrown with
			// the same message.
			try {
				allTablesSetForGeneration();
				allColumnsSetForGeneration();
			} catch (GenerationException ex) {
				throw new GenerationException(ex.getMessage());
			}
			// false selects the SQL Server insert dialect: a begin transaction line and
			// identity_insert switching around tables with autoincrement.
			sqlScript = createInsertStatements(sqlScript,singeInserts, false);
		} else if (loaddatafromcsv) {
			// With false, every table's load command must contain "bulk ".
			sqlScript = createLoadStatements(sqlScript, false);
		}
		// end insert
		
		// foreign key begin
		sqlScript = sqlScript.append("\n-- foreign keys-#################################################\n");
		// Foreign keys are emitted per table, one alter table statement per constraint.
		for (Table table : tables) {
			ArrayList<Column> fkColumns = new ArrayList<Column>();
			for (Column column : table.getColumns()) {
				if (column.getReferencesTo()!= null) fkColumns.add(column);
			}
			if (fkColumns.size() == 0) continue;
			// Each referenced table name here becomes one composite constraint below, unless it is
			// removed as a same-column case.
			HashSet<String> tableNamesInfkColumns = new HashSet<String>(); 
 			for (Column fksamecol : fkColumns) tableNamesInfkColumns.add(fksamecol.getReferencesTo().getTablename());
			
 			// Finds pairs of foreign key columns that point at the same table and the same column,
 			// such as two columns both referencing person.id. These cannot form one composite key,
 			// so each gets its own single-column constraint.
 			ArrayList<Column> equalColumnsBecauseRecursive = new ArrayList<Column>();
			for (int i=0; i< fkColumns.size(); i++) {
				for (int j=i+1; j< fkColumns.size();j++) {
					if (fkColumns.get(i).getReferencesTo().getTablename()
							.equals(fkColumns.get(j).getReferencesTo().getTablename())
							&&
							fkColumns.get(i).getReferencesTo().getColumnname()
							.equals(fkColumns.get(j).getReferencesTo().getColumnname()))
					{
						equalColumnsBecauseRecursive.add(fkColumns.get(i));
						equalColumnsBecauseRecursive.add(fkColumns.get(j));
					}
				}
			}
			
			for (Column col : equalColumnsBecauseRecursive) {
				sqlScript = sqlScript.append("alter table "+table.getTablename()+"\n");
				sqlScript = sqlScript.append("add foreign key (");
				
				sqlScript = sqlScript.append(col.getColumnName() + ")" 
						+ " references " 
						+ col.getReferencesTo().getTablename()+"(" 
						+col.getReferencesTo().getColumnname()+")"
						+ " on delete no action on update no action;\n"
						);
				
				// Drops the referenced table from the grouping set, so the grouped loop below
				// writes no second constraint for it.
				tableNamesInfkColumns.remove(col.getReferencesTo().getTablename());
			}
			
			// All foreign key columns pointing at one table join a single composite constraint in
			// column order. For example, cust_nr and cust_branch both referencing customer give
			// "(cust_nr,cust_branch) references customer(nr,branch)".
			for (String tableName : tableNamesInfkColumns) {
				sqlScript = sqlScript.append("alter table "+table.getTablename()+"\n");
 				sqlScript = sqlScript.append("add foreign key (");
				String columnsOrig = "";
				String refColumns = " references "+ tableName + "(";
				for (Column fkcolumn : fkColumns) {
					if (tableName.equals(fkcolumn.getReferencesTo().getTablename())) {
						columnsOrig = columnsOrig + fkcolumn.getColumnName()+",";
						refColumns  = refColumns + fkcolumn.getReferencesTo().getColumnname()+",";
					}
				}
				// remove last ,
				columnsOrig = columnsOrig.substring(0, columnsOrig.length()-1);
				columnsOrig = columnsOrig + ")";
				refColumns = refColumns.substring(0,refColumns.length()-1);
				refColumns  = refColumns+ ")";
				sqlScript = sqlScript.append(columnsOrig + refColumns + " on delete no action on update no action;"+"\n");
			}
			// Every SQL Server statement above already ends in ";\n", so replacing the last two
			// characters with ";\n" leaves the text as it was. The same step matters in the MySQL
			// variant.
			sqlScript = sqlScript.replace(sqlScript.length()-2,sqlScript.length(),";"+"\n");
		}
		// end fk constraint
		sqlScript = sqlScript.append("-- commit all changes\n");
		sqlScript = sqlScript.append("commit;");
		return sqlScript;
	}
	
	
	
	/**
	 * Builds the MySQL script in the same order as the SQL Server variant. It differs in the date
	 * position, autocommit=0, local_infile, the auto_increment keyword with a start-value table
	 * option, and restrict actions. It also gathers all of a table's foreign keys into one alter
	 * table statement.
	 */
	public StringBuffer create_MySQL_Script (boolean createInsertStatements,
			 								 boolean addCDToDBName,
			 								 boolean singeInserts,
			 								 boolean loaddatafromcsv) throws GenerationException {
			LocalDate today = LocalDate.now();
			String currentDate = ""+today.getYear()+((today.getMonthValue() < 10) ? "0"+today.getMonthValue() : today.getMonthValue())+""+
					(today.getDayOfMonth() < 10 ? "0"+today.getDayOfMonth() : today.getDayOfMonth())+"";
			// MySQL puts the date before the name, so "shop" becomes the eight date digits
			// followed by "shop".
			if (addCDToDBName) databaseName = currentDate + databaseName;
			
			databaseName = SCTools.replaceSpecialChars(databaseName);
			databaseName = databaseName.toLowerCase();
			
			sqlScript = new StringBuffer();
			sqlScript = sqlScript.append("-- #######################################################\n");
			sqlScript = sqlScript.append("-- auto generated ddl-script ###########################\n");
			sqlScript = sqlScript.append("-- generated sql creation script for ER model\n");
			sqlScript = sqlScript.append("-- database-#############################################\n");
			sqlScript = sqlScript.append("drop database if exists "+databaseName+";"+"\n");
			sqlScript = sqlScript.append("create database "+databaseName+";"+"\n");
			sqlScript = sqlScript.append("use "+databaseName+";"+"\n");
			sqlScript = sqlScript.append("-- switch autocommit off\n");
			sqlScript = sqlScript.append("set autocommit=0;\n");
			sqlScript = sqlScript.append("-- to allow load data from any directory\n");
			// Allows the "load data local infile" commands that generateLoadDataCommand builds.
			sqlScript = sqlScript.append("set global local_infile=1;\n");
			sqlScript = sqlScript.append("-- tables-#################################################\n");
			for (Table table : tables) {
				sqlScript = sqlScript.append("-- table "+ table.getTablename() +"\n");
				sqlScript = sqlScript.append("create table " +  table.getTablename() +"(" + "\n");
				String keypart = "primary key(";
				int autoincrementCounter = 0;
				long holdAutoincrementStartAt = 1;
				for (Column column : table.getColumns()) {
					keypart = keypart + (
								   (column.isKey()) ?
								   column.getColumnName() + ","
								   : 
								   ""
								  ) ;
					
					sqlScript = sqlScript.append(addChars(' ',5) 
								+ column.getColumnName() + " " + column.getDatatype() 
								+ ((column.isKey()) ? " not null" : "") 
								+ (( ! column.isKey() && ! column.isNullable()) ? " not null" : "") 
								+ ((column.isAutoincrement()) ? " auto_increment " : "")
								+ ((column.isUnique()) ? " unique" : "")
								+ "," + "\n");
					
					if (column.isAutoincrement()) {
						autoincrementCounter++;
						// Remembers the start value of the table's autoincrement column for the
						// table option written after the bracket.
						holdAutoincrementStartAt = column.getAutoincrementStartAt();
					}
				}
				keypart = keypart.substring(0, keypart.length()-1);
				keypart = keypart + ")"+"\n";
				sqlScript = sqlScript.append(addChars(' ',5) + keypart+ ")");
				// Exactly one autoincrement column adds the start value as a table option. Start
				// 100 gives ")auto_increment=100;".
				if (autoincrementCounter == 1) {
					sqlScript = sqlScript.append("auto_increment="+holdAutoincrementStartAt);
				} else if (autoincrementCounter > 1) {
					throw new GenerationException("There is only one autoincrement value allowed, and it must be the key. Table: "+
							table.getTablename());
				}
				sqlScript = sqlScript.append(";"+"\n");
				sqlScript = sqlScript.append("\n");
			}
			
			// begin load data or insert from csv
			
			// if the flag (either insert from cv or load data from csv is set,
			// then insert or load the data, else the table creation only and import the data from the outside
			if (createInsertStatements || singeInserts) {
				try {
					allTablesSetForGeneration();
					allColumnsSetForGeneration();
				} catch (GenerationException ex) {
					throw new GenerationException(ex.getMessage());
				}
				sqlScript = createInsertStatements(sqlScript,singeInserts, true);
			} else if (loaddatafromcsv) {
				sqlScript = createLoadStatements(sqlScript, true);
			}
			// end insert
			
			
			// begin fk constraint
			sqlScript = sqlScript.append("\n-- foreign keys-#################################################\n");
			for (Table table : tables) {
				ArrayList<Column> fkColumns = new ArrayList<Column>();
				for (Column column : table.getColumns()) {
					if (column.getReferencesTo()!= null) fkColumns.add(column);
				}
				if (fkColumns.size() == 0) continue;
				// One alter table statement per table with foreign keys. Each "add foreign key"
				// clause below ends with ",\n", and the replace after the loops turns the last one
				// into ";\n".
				sqlScript = sqlScript.append("alter table "+table.getTablename()+"\n");
				// prüfe ob fk auf gleiche table mit einer unterscheidung column
				HashSet<String> tableNamesInfkColumns = new HashSet<String>(); 
	 			for (Column fksamecol : fkColumns) tableNamesInfkColumns.add(fksamecol.getReferencesTo().getTablename());
				
	 			ArrayList<Column> equalColumnsBecauseRecursive = new ArrayList<Column>();
				for (int i=0; i< fkColumns.size(); i++) {
					for (int j=i+1; j< fkColumns.size();j++) {
						if (fkColumns.get(i).getReferencesTo().getTablename()
								.equals(fkColumns.get(j).getReferencesTo().getTablename())
								&&
								fkColumns.get(i).getReferencesTo().getColumnname()
								.equals(fkColumns.get(j).getReferencesTo().getColumnname()))
						{
							equalColumnsBecauseRecursive.add(fkColumns.get(i));
							equalColumnsBecauseRecursive.add(fkColumns.get(j));
						}
					}
				}
				
				for (Column col : equalColumnsBecauseRecursive) {
					sqlScript = sqlScript.append("add foreign key (");
					
					sqlScript = sqlScript.append(col.getColumnName() + ")" 
						+ " references "  
						+col.getReferencesTo().getTablename()+"("
						+col.getReferencesTo().getColumnname()+")"
						+ " on delete restrict on update restrict,"+"\n"
					);
					
					tableNamesInfkColumns.remove(col.getReferencesTo().getTablename());
				}
				for (String tableName : tableNamesInfkColumns) {
 					sqlScript = sqlScript.append("add foreign key (");
					String columnsOrig = "";
					String refColumns = " references "+ tableName + "(";
					for (Column fkcolumn : fkColumns) {
						if (tableName.equals(fkcolumn.getReferencesTo().getTablename())) {
							columnsOrig = columnsOrig + fkcolumn.getColumnName()+",";
							refColumns  = refColumns + fkcolumn.getReferencesTo().getColumnname()+",";
						}
					}
					// remove last ,
					columnsOrig = columnsOrig.substring(0, columnsOrig.length()-1);
					columnsOrig = columnsOrig + ")";
					refColumns = refColumns.substring(0,refColumns.length()-1);
 					refColumns  = refColumns + ")";
 					sqlScript = sqlScript.append(columnsOrig + refColumns + " on delete restrict on update restrict,"+"\n");
				}
				// end for
				sqlScript = sqlScript.replace(sqlScript.length()-2,sqlScript.length(),";"+"\n");
			}
			sqlScript = sqlScript.append("-- commit all changes\n");
			sqlScript = sqlScript.append("commit;");
			return sqlScript;
		}
	
	/**
	 * Runs only for tables not loaded from CSV. A column needs a generation type only if it is not
	 * nullable, not autoincrement and references nothing, because the others are left empty,
	 * numbered, or copied from referenced keys. A missing type or "No" throws and names the
	 * column.
	 */
	private void allColumnsSetForGeneration() throws GenerationException {
		for (Table table : tables) {
			if (table.isLoadDataFromCSV()) continue;
			for (Column column : table.getColumns()) {
				if (column.isNullable()) continue;
				if (column.isAutoincrement()) continue;
				if (column.getReferencesTo()!= null) continue;
				if (column.dataGenerationType == null) 
					throw 
						new GenerationException("There are unset columns for insert statement generation:"+
								column.getColumnName());
				if (column.dataGenerationType.equals("No"))
					throw 
						new GenerationException("There are unset columns for insert statement generation:"+
								column.getColumnName());
			}
		}
	}
	
	/**
	 * Nullable columns that get no values: generation type "No", or none on a column that is no
	 * autoincrement key and references nothing.
	 */
	private static boolean isLeftOut(Column column) {
		// Columns that are not nullable are never left out; a missing generation type on one of
		// them is caught by allColumnsSetForGeneration.
		if (!column.isNullable()) return false;
		// A nullable column with no type still gets values when it is a foreign key (copied from
		// the referenced key) or an autoincrement key (numbered).
		if (column.dataGenerationType == null) return column.getReferencesTo() == null && !(column.isKey() && column.isAutoincrement());
		return column.dataGenerationType.equals("No");
	}

	/**
	 * Throws at the first table not flagged for inserts, so insert generation needs every table
	 * flagged.
	 */
	private void allTablesSetForGeneration() throws GenerationException {
		for (Table table : tables) {
			if (table.isCreateInserts()) continue;
			throw 
				new GenerationException("Table is not set for generating inserts:"+
									table.getTablename());
		}
	}

	
	/**
	 * Draws one value per call according to dataGenerationType. The string parameters par1 and
	 * par2 are parsed again on each call, and a NumberFormatException becomes a
	 * GenerationException naming the column and both parameters. Unknown type names fall to the
	 * default branch, which passes the type itself as the data source key.
	 */
	private String generateRandomValue(Column column) throws GenerationException {
		String randomValue = "";
		try {
			switch (column.dataGenerationType) {
				case "No": throw new GenerationException("Generation is not set for attribute: "+column.getColumnName());
				case "Random Text":randomValue = SCTools.getRandomTextGivenLength(
						 									Integer.parseInt(column.par1));
									break;
				case "Random Integer":	
									// The from < till rule is checked on every draw; from 5 till 5
									// fails.
									if (Integer.parseInt(column.par1) >= Integer.parseInt(column.par2)) 
										throw new GenerationException(
															"Column: "+ column.getColumnName() +"\n"+
															"For Random Integer generation: from < till");
									randomValue = SCTools.getRandomInteger(
															Integer.parseInt(column.par1),
															Integer.parseInt(column.par2));
									break;
				case "Random Decimal":randomValue = SCTools.getRandomDecimal		(
															Integer.parseInt(column.par1),
															Integer.parseInt(column.par2));
									break;	
				case "Random Boolean":randomValue = SCTools.getRandomBoolean();
									break;
				// par1 and par2 are split at dots as day.month.year, so part 2 is the year, part 1
				// the month and part 0 the day. A day or month out of range makes LocalDate.of
				// throw a DateTimeException, which this catch does not convert.
				case "Random Date":String[] datumteil = column.par1.split("\\.");
								   LocalDate from  = LocalDate.of( 
														Integer.parseInt(datumteil[2]), 
														Integer.parseInt(datumteil[1]), 
														Integer.parseInt(datumteil[0]));
								   datumteil = column.par2.split("\\.");
								   LocalDate till = LocalDate.of( 
														Integer.parseInt(datumteil[2]), 
														Integer.parseInt(datumteil[1]), 
														Integer.parseInt(datumteil[0]));
								   randomValue = SCTools.getRandomDate			(
																		from,	
																		till);
								   break;
				// External sources are keyed by par1, the same key the file readers and cached
				// lists use.
				case "Extern": randomValue = SCTools.getRandomData			(
											column.dataGenerationType,
											column.par1);
								break;
			default: randomValue = SCTools.getRandomData			(
											column.dataGenerationType,
											null);
			}
			} catch (NumberFormatException nfe) {
			throw new GenerationException(
										"Column: "+ column.getColumnName() +"\n"+
										"There is a data conversion problem: "+column.par1+"/"+column.par2);
		}
		return randomValue;
	}
		
	/**
	 * Returns how many values a list-based source or a range holds, or -1 when the type has
	 * neither. Extern lists are cached under par1, so columns sharing par1 read the file only once.
	 */
	private int getNumberValuesOfRandomData(Column column) {
		// Ranges hold as many values as their generators draw: till - from integers, 0 and 1,
		// 10^n values on each side of the point, 26^length texts and the days from .. till - 1.
		// Parameters that cannot be read are left to generateRandomValue, which reports them.
		try {
			// Range types return here; list-based types leave the switch and are counted from
			// their loaded list.
			switch (column.dataGenerationType) {
				// from 1 till 11 gives 10 possible values.
				case "Random Integer": return Integer.parseInt(column.par2) - Integer.parseInt(column.par1);
				case "Random Boolean": return 2;
				// par1 = 2 and par2 = 1 give 100 * 10 = 1000. A product beyond the int range
				// becomes Integer.MAX_VALUE through the cast.
				case "Random Decimal": return (int) (Math.pow(10, Integer.parseInt(column.par1)) * Math.pow(10, Integer.parseInt(column.par2)));
				// A length of 3 gives 26^3 = 17576.
				case "Random Text": return (int) Math.pow(26, Integer.parseInt(column.par1));
				// Dates are read with the pattern d.M.y; par2 ten days after par1 gives 10.
				case "Random Date": return (int) (LocalDate.parse(column.par2, DateTimeFormatter.ofPattern("d.M.y")).toEpochDay()
												- LocalDate.parse(column.par1, DateTimeFormatter.ofPattern("d.M.y")).toEpochDay());
			}
		} catch (NumberFormatException | DateTimeException e) {
			return -1;
		}
		ArrayList<String> randomDataAsList = null;
		// set an fill randomDataAsList
		if (column.dataGenerationType.equals("Extern")) {
			// for multi use extern data files (par1 is the hashmap name)
			randomDataAsList = SCTools.randomData.get(column.par1);
			// the datasource is already in memory
			if (randomDataAsList != null) {
				// number of values
				// already in randomDataAsList;
			} else {
				// Loads the external list on first use, so a following lookup under par1 finds it.
				SCTools.readRandomData(
							"Extern",
							column.par1);
				randomDataAsList = SCTools.randomData.get(column.par1);
				// now in randomDataAsList;
			}
		} else {
			// Built-in lists are cached under the type name; a type with no cached list gives -1
			// below.
			randomDataAsList = SCTools.randomData.get(column.dataGenerationType);
		}
		if (randomDataAsList != null) {
			return randomDataAsList.size();
		} else {
			return -1;
		}
	}

	/**
	 * Opens the file named by par2 as UTF-8 for each external column whose par1 has no reader yet,
	 * and stores it under par1. Columns sharing par1 share one reader. A missing file or an
	 * unsupported encoding throws and names the column.
	 */
	private void createFilehandleForExternalDataSources() throws GenerationException {
		for (Table table : tables) {
			for (Column column : table.getColumns()) {
				
				if (column.dataGenerationType == null) continue;
				
				if (!column.dataGenerationType.equals("Extern")) continue;
				// test explixit if for mulit external source there exists a file pointer
				BufferedReader br = ExternDataSources.randomDataFilesExtern.get(column.par1);
				// if not exists
				
				if ( br == null) {
					BufferedReader fr=null;
					try {
						fr = new BufferedReader(new InputStreamReader(
	    		                     new FileInputStream(column.par2), "UTF-8"));
						// so the next time a file reader for one external datasource exists
						ExternDataSources.randomDataFilesExtern.put(column.par1, fr);
					} catch (UnsupportedEncodingException e) {
						throw new GenerationException("There is a problem with an external datasource:"+
								column.getColumnName());
					} catch (FileNotFoundException e) {
						throw new GenerationException("There is a problem with an external datasource:"+
								column.getColumnName());
					}
				}
			}
		}		
	}
	
	
	/**
	 * For each foreign key column, registers the referenced table as a dependency and maps that
	 * table to its key columns. createColumnValues and allDependentCreated rely on this before
	 * checking whether referenced keys are ready. Always returns true.
	 */
	public boolean createDependency() {
		for (Table table : tables) {
			
			// check if an fk-column, in this case a table refers to another table
			for (Column column : table.getColumns()) {
				
				if (column.getReferencesTo() != null) {
					String tablename = column.getReferencesTo().getTablename();
					Table dependsOn = getTableGivenTablename(tablename);
					table.addTableDepdendentOn(dependsOn);
					ArrayList<Column> keyColumns = dependsOn.getKeyColumns();
					// error check not necessary because referesto is a pk
					ArrayList<Column> dependsOnColumn = keyColumns;
					table.getColumnsOfDependentOnTable().put(dependsOn, dependsOnColumn);
				}
			}
		}
		return true;
	}
	
	/**
	 * One null entry per generated column of every insert table. Null means "not generated yet",
	 * and the entry count is the target allColumnValuesCreated compares against.
	 */
	private HashMap<String,ArrayList<String>> initializeColumns() {
		HashMap<String,ArrayList<String>> holdValues = new HashMap<>();
		for (Table table : tables) {
			if (!table.isCreateInserts()) continue;
			for (Column column : table.getColumns()) {
				// no generate attribut and nullable
				if (isLeftOut(column)) continue;
				holdValues.put(table.getTablename()+"."+column.getColumnName(), null);
			}
		}
		return holdValues;
	}
	
	/**
	 * Linear search; returns the first table with that name, or null.
	 */
	public Table getTableGivenTablename(String tablename) {
		for (Table table : tables) {
			if (table.getTablename().equals(tablename)) return table;
 		}
		return null;
	}
	
	
	/**
	 * Done when the number of columns with a stored list reaches the number of map entries.
	 */
	private boolean allColumnValuesCreated(HashMap<String,ArrayList<String>> columnValues) {
		// Counts lists under the same table.column keys that initializeColumns created, so the
		// result turns true once every entry has been filled.
		int counter=0;
		for (Table table : tables) {
			if (!table.isCreateInserts()) continue;
			for (Column column : table.getColumns()) {

				ArrayList<String> values = columnValues.get(table.getTablename()+"."+column.getColumnName());
				
				if (values!=null) counter++;
			}
		}
		int key =  columnValues.size();
		if (counter >= key) return true; else return false;
	}
	
	/**
	 * True only when every key column of every table this one depends on already has a stored
	 * list. It returns false at the first missing one, which defers this table's foreign key
	 * columns to a later pass.
	 */
	private boolean allDependentCreated(Table table, HashMap<String,ArrayList<String>> createdColumns) {
		boolean allDependentCreated = true;
		for (Table dependsOn : table.getDependsOnTable()) {
			for (Column column : dependsOn.getColumns()) {
				if (column.isKey()) {
					ArrayList<String> values = createdColumns.get(dependsOn.getTablename()+"."+column.getColumnName());
					if (values==null) {
						allDependentCreated=false;
						return allDependentCreated;
					}
				}
			}
		}
		return allDependentCreated;
	}
	
	/**
	 * Needs the order shown: the target map, then the external file readers, then the dependency
	 * links, and then passes until every entry is filled. In each pass, a column whose entry is
	 * still null is filled one of four ways. Autoincrement keys are numbered, other keys are drawn
	 * at random, foreign keys copy referenced key values once those exist, and the remaining
	 * columns are drawn with redraws for unique columns.
	 */
	private HashMap<String,ArrayList<String>> createColumnValues () throws GenerationException {
		
		// runLater queues the status text change to run on the JavaFX application thread.
		Platform.runLater(() -> ActionDialogs.thisActionMessageDialog.getShowFilename().
				setText("create column values")
				);
		
		HashMap<String,ArrayList<String>> columnValues = initializeColumns();
		
		createFilehandleForExternalDataSources();
		
		boolean done = false;
		
		// create dependent tables
		createDependency();
		
		while(!done) {
			for (Table table : tables) {
				for (Column column : table.getColumns()) {
					
					if (isLeftOut(column)) continue;
					
					ArrayList<String> values = new ArrayList<String>();
					boolean valuesExist = true;
					ArrayList<String> checkValues = columnValues.get(table.getTablename()+"."+column.getColumnName()); 
					if (checkValues == null) valuesExist=false; 
					
					// Numbers from the start value upward; start 1 and 3 rows give "1", "2", "3".
					if (column.isKey() && column.isAutoincrement() && ! valuesExist) {
						long autoincrementStartAt = column.getAutoincrementStartAt();
						for (int i=0; i < table.getRowCount(); i++) {
							values.add(String.valueOf(autoincrementStartAt++));
						}
					} else if 	(column.isKey() && column.getReferencesTo() == null && ! valuesExist) {
						for (int i=0; i < table.getRowCount(); i++) {
							String randomValue = generateRandomValue(column);
							values.add(String.valueOf(randomValue));
						}
					} else if (column.isKey() && (column.getReferencesTo() != null) && ! valuesExist) {
						// use the values of all PK which refers to pk
						// does this attribute alone refers to a tablename
						// test of all referred pk are already created
						if (allDependentCreated(table, columnValues)) {
							// all dependent pk are created
							for (int i=0; i < table.getRowCount(); i++) {
							// Row i takes the referenced value at i mod its size. Five rows
							// referencing the keys [a, b] give a, b, a, b, a.
							ArrayList<String> values_pk = (columnValues.get(column.getReferencesTo().getTablename()+"."+column.getReferencesTo().getColumnname()));
								// A referenced list that is missing leaves values empty, so the
								// entry stays null and is retried next pass.
								if (values_pk == null) break;
								String randomValue = (values_pk.get(i % (values_pk.size())));
								values.add(String.valueOf(randomValue));
							}
						}
					} else if ((column.getReferencesTo() != null) && ! valuesExist) {
						// use the values of all PK which refers to pk
						// does this attribute alone refers to a tablename
						// test of all referred pk are already created
						if (allDependentCreated(table, columnValues)) {
							// all dependent pk are created
							for (int i=0; i < table.getRowCount(); i++) {
							// Same cycling copy as for key columns: row i takes referenced value i
							// mod size.
							ArrayList<String> values_pk = (columnValues.get(column.getReferencesTo().getTablename()+"."+column.getReferencesTo().getColumnname()));
								if (values_pk == null) break;
								String randomValue = (values_pk.get(i % (values_pk.size())));
								values.add(String.valueOf(randomValue));
							}
						}
					} else if (! valuesExist) {
						// not pk
						// is unique
						if (column.isUnique()) {
							// For list-based sources and ranges, a unique column needs at least
							// as many values as rows, or the redraw loop below could not finish. -1
							// means neither and no check.
							int numberPossibleValues = getNumberValuesOfRandomData(column);
							// The row count must not exceed the number of possible values. With
							// Random Integer from 1 till 11 (10 values), 11 rows throw here.
							if (numberPossibleValues==-1) {
								// nothing to check: neither a list nor a range
							} else if (numberPossibleValues < table.getRowCount()) {
								throw new GenerationException("Column "+column.getColumnName()+" is defined as unique. \n"+
															  "Not enough values for generation mode\n"+
															  "Max numbers allowed: "+numberPossibleValues+"\n"+
															  column.dataGenerationType+"/"+column.par1+"/"+column.par2);
							} else {
								// number values ore maxxed generated value
							}
						}
						// for all rows of a table
						for (int i=0; i < table.getRowCount(); i++) {
							// Each draw is compared against all values drawn so far, and this
							// column redraws until it finds an unseen one. The count check above
							// keeps this loop finite for ranges and lists.
							String randomValue = generateRandomValue(column);
							// while unique generate a newValue and test
							while (column.isUnique() && values.contains(randomValue)) {
								randomValue = generateRandomValue(column);
							};
							// set in values-list
							values.add(String.valueOf(randomValue));
						}
					}
					// Empty lists are not stored unless the table has no rows, so otherwise the
					// entry stays null and the column is processed again in the next pass.
					if (values.size() > 0 || table.getRowCount() == 0) columnValues.put(table.getTablename()+"."+column.getColumnName(), values);
				}
			}
			// The outer loop repeats the full pass over all tables until every target entry holds
			// a list.
			if (allColumnValuesCreated(columnValues)) done=true;
		}
		return columnValues;
	}
	
	/**
	 * Every table must be flagged for CSV loading. Its stored command is appended before the
	 * dialect check, so a mismatch throws after that table's text has been added. The check is a
	 * case-insensitive substring test for "load data" (MySQL) or "bulk " (SQL Server).
	 */
	private StringBuffer createLoadStatements(StringBuffer sqlScript, boolean mysql) throws GenerationException {
		sqlScript = sqlScript.append("-- load from csv -#################################################\n");
		for (Table table : tables) {
			if (!table.isLoadDataFromCSV()) throw new GenerationException(
												   "The table is not set for load data from csv:"+
														   table.getTablename());
			sqlScript = sqlScript.append("\n"+table.getLoadDataCommand()+"\n");
			// test if we have front end mysql or mssql and the code for the load command
			// mysql
			if (mysql) {
				if (!table.getLoadDataCommand().toLowerCase().contains("load data"))
					throw new GenerationException(
							"The selected code style is MySQL, \n"+
							"but the load command is not mysql style:\n"+
							table.getLoadDataCommand()
						  );
			} else {
				if (!table.getLoadDataCommand().toLowerCase().contains("bulk "))
					throw new GenerationException(
							"The selected code style is MSSQL, \n"+
							"but the load command is not mssql style:\n"+
							table.getLoadDataCommand()
						  );
			}
		}
		return sqlScript;
	}
	
	/**
	 * Generates all column values, then removes rows whose composite key repeats, then writes
	 * insert statements per table. singleInserts picks one statement per row instead of one
	 * multi-row statement. The mysql flag leaves out the SQL Server transaction and
	 * identity_insert lines.
	 */
	private StringBuffer createInsertStatements(StringBuffer sqlScript, boolean singleInserts, boolean mysql) throws GenerationException {
		// by generation, generate also values for the fk and afterwards create the insert statements
		HashMap<String,ArrayList<String>> holdPKValuesForFK = createColumnValues();
		// hier müssen nochmals alle indexe geprüft werden, ob diese eindeutig sind
		// mögliche gelöscht werden
		for (Table table : tables) {
			// Key columns are tracked by their table.column map keys so their value lists can be
			// read row by row.
			ArrayList<String> keyColumns = new ArrayList<String>();
			for (Column column : table.getColumns()) {
				if (column.isKey()) {
					keyColumns.add(table.getTablename()+"."+column.getColumnName());
				}
			}
			
			String concatKeyValue = "";
			ArrayList<String> concatKeyValues = new ArrayList<String>();
			
			// for getting the number of deleted pk
			int deleted = 0;
			
			// for all lines 
			try {
					for (int i=0; i < table.getRowCount();i++) {
						// join all key values
						concatKeyValue = "";
						for (String key : keyColumns) {
							ArrayList<String> valuesPK = holdPKValuesForFK.get(key);
							// Each key value is prefixed by its length and a colon, so splits
							// cannot collide. Keys "1" and "23" give "1:12:23", while "12" and "3"
							// give "2:121:3".
							concatKeyValue = concatKeyValue + valuesPK.get(i).length() + ":" + valuesPK.get(i);
						}
						
						// test if contains
						if (concatKeyValues.contains(concatKeyValue)) {
							// delete all values (columns) of this row
							for (Column column : table.getColumns()) {
								// The row is removed from every stored column list, and the loop then
								// steps i back because the later rows have moved down by one.
								ArrayList<String> valuesPK = holdPKValuesForFK.get(table.getTablename()+"."+column.getColumnName());
								// Left-out columns have no list, so there is nothing to remove for
								// them.
								if (valuesPK == null) continue;
								valuesPK.remove(i);
								holdPKValuesForFK.put(table.getTablename()+"."+column.getColumnName(), valuesPK);
							}
							// decrements because of elements was removed
							i--;
							deleted++;
						} else {
							concatKeyValues.add(concatKeyValue);
						}
					}
			} catch (IndexOutOfBoundsException ioex) {
				// nothing todo
			}
			// correct rowCount
			table.setRowCount(table.getRowCount()-deleted);
		}
		// inserts
		sqlScript = sqlScript.append("-- insert-#################################################\n");
		// begin transaction for mssql
		if (!mysql) sqlScript = sqlScript.append("begin transaction;\n");
		
		for (Table table : tables) {
			if (table.isCreateInserts()) {
				Platform.runLater(() -> ActionDialogs.thisActionMessageDialog.getShowFilename().
						setText(
								table.getTablename()+ " ... "+"create"
									)
							);
				sqlScript = sqlScript.append("\n"+"-- table "+ table.getTablename());
				// set identity insert
				if (table.hasAutoincrement()) {
					// identity_insert on lets explicit values be written into the identity column;
					// it is turned off again after the table's rows.
					if (!mysql) sqlScript = sqlScript.append("\n"+"set identity_insert "+table.getTablename()+" on;\n");
				}
				
				for (int i=0; i < table.getRowCount(); i++) {
					// use the first insert data instead of values tupple (multiple inserts)
					if (!singleInserts) {
						if (i==0) {
							sqlScript = sqlScript.append("\n"+"insert into "+table.getTablename()+"(");
							
							String columnspart = "";
							for (Column column : table.getColumns()) {
								// if nullable, the attribute is null and no generate -> skip
								if (isLeftOut(column)) continue;
								columnspart = columnspart + column.getColumnName() + "," ;
							}
							// Removes the trailing comma left by the column loop.
							columnspart = columnspart.substring(0,columnspart.length()-1);
							columnspart =columnspart + ")";
							
							sqlScript = sqlScript.append(columnspart+" values"+"\n");
						}
						
						sqlScript = sqlScript.append("\t\t(");
						
						String valuespart = "";
						for (Column column : table.getColumns()) {
							// if nullable, the attribute is null and no generate -> skip
							if (isLeftOut(column)) continue;
							
							ArrayList<String> values = holdPKValuesForFK.get(table.getTablename()+"."+column.getColumnName());
							// Every value is written as a quoted string literal, numbers included.
							valuespart = valuespart + "'"+values.get(i)+"'"+ "," ;
						}
						valuespart = valuespart.substring(0,valuespart.length()-1);
						valuespart =valuespart + ")";
						
						// put in koma for first
						sqlScript = sqlScript.append(valuespart+(((i < table.getRowCount()-1)) ? "," : ";") + "\n");
					} else {
						// Single-row form: each row repeats the insert header and ends with ");".
						// The next statement starts with its own newline.
						sqlScript = sqlScript.append("\n"+"insert into "+table.getTablename()+"(");
						
						String columnspart = "";
						for (Column column : table.getColumns()) {
							// if nullable, the attribute is null and no generate -> skip
							if (isLeftOut(column)) continue;
							
							columnspart = columnspart + column.getColumnName() +"," ;
						}
						columnspart = columnspart.substring(0,columnspart.length()-1);
						columnspart =columnspart +")";
						
						sqlScript = sqlScript.append(columnspart+" values"+"\n");
						
						sqlScript = sqlScript.append("\t\t(");
						
						String valuespart = "";
						for (Column column : table.getColumns()) {
							// if nullable, the attribute is null and no generate -> skip
							if (isLeftOut(column)) continue;
							
							ArrayList<String> values = holdPKValuesForFK.get(table.getTablename()+"."+column.getColumnName());
							valuespart = valuespart + "'"+values.get(i)+"'"+ "," ;
						}
						valuespart = valuespart.substring(0,valuespart.length()-1);
						valuespart =valuespart + ");";
						
						sqlScript = sqlScript.append(valuespart);
					}
				}
				// hold identity insert
				if (table.hasAutoincrement()) {
					if (!mysql) sqlScript = sqlScript.append("\n"+"set identity_insert "+table.getTablename()+" off;\n");
				}
			} // end if
			// The "done" status is posted for every table, including those skipped above.
			Platform.runLater(() -> ActionDialogs.thisActionMessageDialog.getShowFilename().
					setText(
							table.getTablename()+ " ... "+"done"
								)
						);
		}
		return sqlScript;
	}
	
	/**
	 * Returns the key columns of the first table linked to that graphical element number, or null.
	 */
	public ArrayList<Column> getKeyColumnsGivenRelation(long referstoGraphicalElement) {
		for (Table table : tables) {
			if (table.getReferstoGraphicalElement() == referstoGraphicalElement) return table.getKeyColumns();
 		}
		return null;
	}
	
	/**
	 * Returns the non-key columns of the first table linked to that graphical element number, or
	 * null.
	 */
	public ArrayList<Column> getNoKeyColumnsGivenRelation(long referstoGraphicalElement) {
		for (Table table : tables) {
			if (table.getReferstoGraphicalElement() == referstoGraphicalElement) return table.getNoKeyColumns();
 		}
		return null;
	}

	
	/**
	 * Returns the first table whose graphical element number matches, or null.
	 */
	public Table getTableGivenNumber(long referstoGraphicalElement) {
		for (Table table : tables) {
			if (table.getReferstoGraphicalElement() == referstoGraphicalElement) return table;
 		}
		return null;
	} 
	
	/**
	 * Searches the column numbers and returns the table that holds the matching column, not the
	 * column itself; null if none matches.
	 */
	public Table getColumnGivenNumber(long referstoGraphicalElement) {
		for (Table table : tables) {
				for (Column column : table.getColumns()) {
					if (column.getReferstoGraphicalElement() == referstoGraphicalElement) return table;
				}
 		}
		return null;
	}
	
	
	/**
	 * Tables with no column that references another table.
	 */
	public ArrayList<Table> getTablesWithoutFK() {
		ArrayList<Table> tablesWithoutFK = new ArrayList<Table>();
		for (Table table : tables) {
			boolean hasFK = false;
			for (Column column : table.getColumns()) {
				if (column.getReferencesTo() != null) {
					hasFK = true;
					break;
				}
			}
			if (hasFK) continue;
			tablesWithoutFK.add(table);
		 
		}
		return tablesWithoutFK;
	}
	
	/**
	 * Tables where no key column is also a foreign key; getTablesWherePKsAreFK returns exactly the
	 * other tables.
	 */
	public ArrayList<Table> getTablesWherePKsNotFK() {
		ArrayList<Table> tablesTemp = new ArrayList<Table>();
		for (Table table : tables) {
			boolean hasPKasFK = false;
			for (Column column : table.getColumns()) {
				if (column.isKey() && column.getReferencesTo() != null) { 
					hasPKasFK = true;
					break;
				}
			}
			if (hasPKasFK) continue;
			tablesTemp.add(table);
		 
		}
		return tablesTemp;
	}
	
	/**
	 * Tables with at least one key column that is also a foreign key.
	 */
	public ArrayList<Table> getTablesWherePKsAreFK() {
		ArrayList<Table> tablesTemp = new ArrayList<Table>();
		for (Table table : tables) {
			boolean hasPKasFK = false;
			for (Column column : table.getColumns()) {
				if (column.isKey() && column.getReferencesTo() != null) {
					hasPKasFK = true;
					break;
				}
			}
			if (!hasPKasFK) continue;
			tablesTemp.add(table);
		 
		}
		return tablesTemp;
	}
	
	/**
	 * Tables with at least one foreign key column that is not part of the key.
	 */
	public ArrayList<Table> getTablesWithFKButNotPartOfPK() {
		ArrayList<Table> tablesWithFK = new ArrayList<Table>();
		for (Table table : tables) {
			boolean hasFK = false;
			for (Column column : table.getColumns()) {
				if (column.getReferencesTo() != null && !column.isKey()) {
					hasFK = true;
					break;
				}
			}
			if (! hasFK) continue;
			tablesWithFK.add(table);
		 
		}
		return tablesWithFK;
	}
	
	/**
	 * The name must have been registered through addTable, because the lookup goes through the
	 * name map. The columns are copied into a new list, so changing that list leaves the table
	 * unchanged.
	 */
	public ArrayList<Column> getColumnsGivenTable(String tablename) {
		ArrayList <Column> columns = new ArrayList<Column>();
		Table table = tablesAsHashmap.get(tablename);
		for (Column column : table.getColumns()) {
			columns.add(column);
		}
		return columns;
	}
	
	public String generateLoadDataCommand(String csvFile,
										  String tablename,
										  boolean mysql) {
		
		String loadDataCommand = "";
		if (mysql) {
			loadDataCommand = "load data local infile '"+csvFile+"'"+"\n";
			loadDataCommand =  
					loadDataCommand+
					"into table "+
					tablename+"\n"+
					"fields terminated by ';' enclosed by '\"' lines terminated by '\\r\\n' ignore 1 lines "+"\n";
			loadDataCommand = loadDataCommand + "(";
			 ArrayList<Column> columns = getColumnsGivenTable(tablename);
			 String setcommandIfDate = "\n"+"set ";
			 for (Column column : columns) {
				// The formats match the hints generateHeaderLineAndFirstEmptyRow writes into the
				// CSV header, such as dd-mm-yyyy for date.
				if (column.getDatatype().toLowerCase().equals("date")) {
					loadDataCommand = loadDataCommand+"@"+column.getColumnName()+",";
					setcommandIfDate =setcommandIfDate+ 
							 column.getColumnName()+"= STR_TO_DATE(@"+column.getColumnName()+",'%d-%m-%Y'"+")"+","+"\n"; 
					} else if (column.getDatatype().toLowerCase().equals("datetime")) {
					loadDataCommand =  loadDataCommand +"@"+column.getColumnName()+",";
					setcommandIfDate = setcommandIfDate +  
							column.getColumnName()+"= STR_TO_DATE(@"+column.getColumnName()+",'%d-%m-%Y %H:%i:%s'"+")"+","+"\n";
					} else if (column.getDatatype().toLowerCase().equals("time"))  {
					loadDataCommand =  loadDataCommand +"@"+column.getColumnName()+",";
					setcommandIfDate = setcommandIfDate + 
							column.getColumnName()+"= STR_TO_DATE(@"+column.getColumnName()+",'%H:%i:%s'"+")"+","+"\n"; 
					} else if (column.getDatatype().toLowerCase().equals("timestamp")) {
					loadDataCommand =  loadDataCommand+"@"+column.getColumnName()+",";
					setcommandIfDate = setcommandIfDate + 
							 column.getColumnName()+"= STR_TO_DATE(@"+column.getColumnName()+",'%d-%m-%Y %H:%i:%s'"+")"+","+"\n";
					} else if (column.getDatatype().toLowerCase().equals("year")) {
					loadDataCommand =  loadDataCommand+"@"+column.getColumnName()+",";
					setcommandIfDate =  setcommandIfDate + 
							column.getColumnName()+"= STR_TO_DATE(@"+column.getColumnName()+",'%Y'"+")"+","+"\n"; 
					} else if (column.getDatatype().toLowerCase().equals("boolean")) {
					// A boolean column becomes true only when the CSV text is exactly True.
					loadDataCommand =  loadDataCommand+"@"+column.getColumnName()+",";
					setcommandIfDate =  setcommandIfDate + 
							column.getColumnName()+"= (@"+column.getColumnName()+"='True'"+")"+","+"\n"; 
					} else if (column.getDatatype().toLowerCase().contains("decimal")) {
					loadDataCommand =  loadDataCommand+"@"+column.getColumnName()+",";
					setcommandIfDate =  setcommandIfDate + 
							column.getColumnName()+"= CAST(@"+column.getColumnName()+" as "+column.getDatatype()+")"+","+"\n";					
					} else if (column.getDatatype().toLowerCase().equals("decimal")) {
					loadDataCommand =  loadDataCommand+"@"+column.getColumnName()+",";
					setcommandIfDate =  setcommandIfDate + 
							column.getColumnName()+"= CAST(@"+column.getColumnName()+" as "+column.getDatatype()+")"+","+"\n";					
					} else if (column.getDatatype().toLowerCase().contains("double")) {
					// double and float columns are cast to decimal(10,2).
					loadDataCommand =  loadDataCommand+"@"+column.getColumnName()+",";
					setcommandIfDate =  setcommandIfDate + 
							column.getColumnName()+"= CAST(@"+column.getColumnName()+" as "+"decimal(10,2)"+")"+","+"\n";									
					} else if (column.getDatatype().toLowerCase().contains("float")) {
					loadDataCommand =  loadDataCommand+"@"+column.getColumnName()+",";
					setcommandIfDate =  setcommandIfDate + 
							column.getColumnName()+"= CAST(@"+column.getColumnName()+" as "+"decimal(10,2)"+")"+","+"\n";
					} else {
					loadDataCommand =  loadDataCommand+column.getColumnName()+",";
				}
			}
			// setcommandIfDate kürzen um die letzte koma
			int lastCommaIndex = setcommandIfDate.lastIndexOf(",");
			if (lastCommaIndex >= 0) setcommandIfDate = setcommandIfDate.substring(0, lastCommaIndex);
			// loadDataCommand und up end bracket
			int lastSlashIndex = loadDataCommand.lastIndexOf(",");
			loadDataCommand = loadDataCommand.substring(0,lastSlashIndex);
			loadDataCommand = loadDataCommand+")";
			// "\nset " is 5 characters long, so the set clause is added only when at least one
			// conversion was appended to it.
			if (setcommandIfDate.length() > 5) loadDataCommand = loadDataCommand + setcommandIfDate;
		} else {
			// The bulk insert options mirror the MySQL separators: ';' between fields, '"' as
			// quote, CRLF at line ends.
			loadDataCommand = loadDataCommand + "bulk insert "+tablename+"\n";
			loadDataCommand = loadDataCommand + "from '"+csvFile+"'"+"\n";
			loadDataCommand = loadDataCommand + "with "+
					                    "(format = CSV, quoting_delimiter = '\"', fieldterminator = "+
					                    "';',"+"   rowterminator = '\\r\\n'"+")";
			

		}
		return loadDataCommand+";";
	}
	
	
	// get the type of the column
	public String generateHeaderLineAndFirstEmptyRow(String tablename) {
		String firstLine = "";
		ArrayList<Column> columns = getColumnsGivenTable(tablename);
		// for generating ;; i test the number of columns
		int counterColumns=0;
		for (Column column : columns) {
			firstLine =  firstLine+column.getColumnName()+"[" 
					+ column.getDatatype() 
					+ ((column.getDatatype().toLowerCase().equals("date")) ? " dd-mm-yyyy"  	: "") 
					+ ((column.getDatatype().toLowerCase().equals("datetime")) ? " dd-mm-yyyy hh:mm:ss"  	: "") 
					+ ((column.getDatatype().toLowerCase().equals("time")) ? " hh:mm:ss"  	: "") 
					+ ((column.getDatatype().toLowerCase().equals("timestamp")) ? " dd-mm-yyyy hh:mm:ss"  	: "") 
					+ ((column.getDatatype().toLowerCase().equals("year")) ? " yyyy"  	: "") 
					+ ((column.getDatatype().toLowerCase().equals("boolean")) ? " True/False"  : "")
					+ ((column.getDatatype().toLowerCase().contains("decimal")) ? " ^-?\\d+(\\.\\d+)?"  	: "") 
					+ ((column.getDatatype().toLowerCase().equals("decimal")) ? " ^-?\\d+"  	: "") 
					+ ((column.getDatatype().toLowerCase().contains("double")) ? " ^-?\\d+(\\.\\d+)?"  	: "") 
					+ ((column.getDatatype().toLowerCase().contains("float")) ? " ^-?\\d+(\\.\\d+)?"  	: "") 
							+ "];" ;
			counterColumns++;
		}
		
		// cut the last semicolon
		int lastCommaIndex = firstLine.lastIndexOf(";");
		// Removes the ';' after the last header field and ends the line.
		firstLine = firstLine.substring(0,lastCommaIndex)+"\r\n";

		// Adds one empty quoted field per column, counting the column total back down to zero.
		for (;counterColumns >0 ; counterColumns--) {
			firstLine =  firstLine + ("\"\"" + ";" );
		}
		
		// cut the last semicolon
		lastCommaIndex = firstLine.lastIndexOf(";");
		// Removes the last ';' of the empty row and ends the line.
		firstLine = firstLine.substring(0,lastCommaIndex)+"\r\n";
		return firstLine;
	}
	
}
