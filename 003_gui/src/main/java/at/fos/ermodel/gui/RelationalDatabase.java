/*
 * Turns the table model into a SQL script for SQL Server or for MySQL. The script drops and
 * recreates the database, creates each table with its primary key and autoincrement column, and
 * can add generated insert rows, then writes the foreign keys. For insert rows, a build method
 * checks the tables and columns, and appendInserts asks generateColumnValues for per-column value
 * lists. generateColumnValues repeats passes until every column has values, copying foreign-key
 * values from the tables they reference. appendInserts then drops rows with repeated keys and
 * writes the insert statements. A build changes databaseName and lowers each table's order for a
 * while, and it uses the word-list and reader caches in GuiUtils and Resources.
 */
package at.fos.ermodel.gui;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import javafx.application.Platform;
import javafx.scene.control.Labeled;

/**
 * Holds the tables of one database model and renders them as script text. A build method replaces
 * the script field and changes databaseName and table orders, so two builds running on one
 * instance would share that state.
 */
public class RelationalDatabase {
    /**
     * Changed by each build to the sanitized, lowercased form of itself.
     */
    private String            databaseName;
    /**
     * Raw list whose elements the code casts to RelationalTable when it iterates. Its order sets
     * the order of the create table statements, the insert blocks and the foreign key statements.
     */
    private ArrayList         tables;
    /**
     * Buffer of the most recent build. Each build method assigns a new buffer here and returns it.
     */
    private StringBuffer      script;
    
    public RelationalDatabase(String name) {
        this.databaseName = name;
        tables = new ArrayList();
    }
    
    /**
     * Returns true without adding when the list already contains an equal table, as judged by
     * equals. It returns false once the table has been appended.
     */
    public final boolean addTable(RelationalTable table) {
       if (tables.contains(table))
           return true;
       
       if (tables.add(table))
           return false;
       return true;
    }

    /**
     * Removes the first element equal to the table. Nothing changes if there is none.
     */
    public final void removeTable(RelationalTable table) {
        tables.remove(table);
    }

    public final String getDatabaseName() {
        return databaseName;
    }

    public final void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    @Override
    public String toString() {
        return "RM_Database [databaseName=" + this.databaseName + ", tables=" + this.tables + "]";
    }

    /**
     * Returns the field list itself, so tables that callers add or remove through it appear in
     * later scripts.
     */
    public final ArrayList getTables() {
        return tables;
    }

    /**
     * Stores the given list as it is. Later builds cast every element to RelationalTable.
     */
    public final void setTables(ArrayList tables) {
        this.tables = tables;
    }

    //---------------------------------------------------------------------------------
    public final void sortTables() {
        // Sorts by the natural ordering of the elements, so RelationalTable must be Comparable.
        // This changes the order of every section of later scripts.
        Collections.sort(this.tables);
    }
    /**
     * Five spaces placed before each column line and before the primary key line of a create table
     * statement.
     */
    private static String          indent() {
        return " ".repeat(5);
    }
    /**
     * Builds a SQL Server script: header, drop/create/use database, one create table per table,
     * optional inserts, then foreign keys. It ends with a commit only when inserts were written.
     * It throws GuiException when a table has more than one autoincrement column or when insert
     * validation fails.
     */
    public final StringBuffer      buildMsSqlScript(boolean createInserts, boolean random, boolean forOracle) throws GuiException {
        HashSet<String>                 tableNames;
        ArrayList<ColumnInfo>           copyColumns;
        ArrayList<ColumnInfo>           foundColumns;
        StringBuilder                   tmpReference;
        StringBuilder                   tmpData;
        StringBuilder                   tmpColumns;
        LocalDate                       date = LocalDate.now();
        String                          suffix;
        int                             outernIdentity;
        
        
        // Year, then month and day padded to two digits, so a month of 3 becomes 03 and the suffix
        // always has eight digits.
        suffix = String.valueOf(date.getYear()) + (date.getMonthValue() < 10 ? "0" + date.getMonthValue() : String.valueOf(date.getMonthValue())) + (date.getDayOfMonth() < 10 ? "0" + date.getDayOfMonth() : String.valueOf(date.getDayOfMonth()));
        
        String dbName = this.databaseName;
        // With random set, the database name gets the date digits appended after it, so each day
        // gives a new database name.
        if (random)
            dbName = dbName + suffix;
        // The field keeps the sanitized, lowercased name without the suffix; only the script
        // uses the suffixed name.
        this.databaseName = GuiUtils.sanitizeIdentifier(this.databaseName);
        this.databaseName = this.databaseName.toLowerCase();
        // The suffixed name is sanitized after the suffix is added, so the suffix goes through the
        // same sanitizing as the name.
        dbName = GuiUtils.sanitizeIdentifier(dbName).toLowerCase();
        
        script = new StringBuffer();
        
        script.append("-- #######################################################\n")
              .append("-- auto generated ddl-script ###########################\n")
              .append("-- generated sql creation script for ER model\n")
              .append("-- switch autocommit off\n")
              .append("set implicit_transactions off;\n");
    
        script.append("-- database-#############################################\n");
        // The drop runs while master is the current database, not the database it removes.
        script.append("use master;\n");
        script.append("drop database if exists ").append(dbName).append(";\n");
        script.append("create database ").append(dbName).append(";\n");
        // In SQL Server client tools, go ends a batch, so create database is sent before the use
        // statement that needs it.
        script.append("go \n");
        script.append("use ").append(dbName).append(";\n");
        
        script.append("-- tables-#################################################\n");
        //---------------------------------------------------------------------------------
        for (RelationalTable table : (ArrayList<RelationalTable>) this.tables) {
            script = script.append("-- table ").append(table.getName()).append("\n");
            script = script.append("create table ").append(table.getName()).append("(\n");
            // Collects the key column names, each followed by a comma; the comma after the last
            // one is removed below.
            tmpColumns = new StringBuilder("primary key(");
            outernIdentity = 0;
            for (final ColumnInfo column : (ArrayList<ColumnInfo>) table.getColumns()) {
                 tmpColumns.append(column.isKey() ? column.getColumnName() + "," : "");
                 // Builds one column line. Example: key autoincrement column id of type int with
                 // reference id 100 gives "id int not null identity (100,1) ,". Every line ends
                 // with a comma because the primary key line always follows.
                 script = script.append(indent()).append(column.getColumnName()).append(" ")
                                   .append(column.getDatatype()).append(column.isKey() ? " not null" : "")
                                   .append((!column.isKey() && !column.isNullable() ? " not null" : ""))
                                   .append(column.isAutoIncrement() ? " identity ("+ column.getReferenceId() + ",1) " : "")
                                   .append(column.isUnique() ? " unique" : "").append(",\n");
                 if (column.isAutoIncrement())
                     outernIdentity++;
            }
            // Cuts the trailing comma: "primary key(id,nr," becomes "primary key(id,nr)", which
            // closes the column list.
            tmpData = new StringBuilder(tmpColumns.substring(0, tmpColumns.length() - 1));
            tmpData.append(")\n");
            script = script.append(indent()).append(tmpData).append(")");
            script.append(";\n\n");
            // Checked after the table's text is appended; the throw ends the build, so the caller
            // gets no script.
            if (outernIdentity > 1)
                throw new GuiException("There is only one autoincrement value allowed, and it must be the key. Table: " + table.getName());
        }
        //---------------------------------------------------------------------------------
        if (createInserts) {
            try {
                // Insert generation needs every table to be marked for inserts and every required
                // column to have a way to get values.
                this.validateTablesSet();
                this.validateColumnsSet();
            } catch (GuiException e) {
                // Rethrows a new GuiException that carries only the message of the caught one.
                throw new GuiException(e.getMessage());
            }
            // The second argument, forOracle, picks one insert statement per row (true) or one
            // multi-row insert per table (false). The third is false, so begin transaction and
            // identity_insert lines are written.
            appendInserts(script, forOracle, false);
        }
        //---------------------------------------------------------------------------------
        script.append("\n-- foreign keys-#################################################\n");
        for (final RelationalTable table : (ArrayList<RelationalTable>) this.tables) {
            // find all referenced columns
            foundColumns = new ArrayList<>();
            // Only columns that reference another table take part in the foreign key section.
            for (final ColumnInfo column : (ArrayList<ColumnInfo>) table.getColumns()) {
                if (column.getReferencesTo() != null) {
                    foundColumns.add(column);
                }
            }
            
            // Tables without referencing columns get no alter table statement.
            if (foundColumns.size() == 0)
                continue;
            
            // collect columns with the same reference, so that the reference statement is split into 
            // one statement for each of these columns
            copyColumns = new ArrayList<>();
            // Compares every pair of referencing columns once (j starts after i). Two columns
            // match when both the referenced table name and the referenced columns are equal.
            // Example: buyer and seller both referencing person's id each get their own statement.
            for (int i = 0; i < foundColumns.size(); i++) 
                for (int j = i + 1; j < foundColumns.size(); j++) 
                    if ((foundColumns.get(i).getReferencesTo().getName().equals(foundColumns.get(j).getReferencesTo().getName())) && (foundColumns.get(i).getReferencesTo().getColumns().equals(foundColumns.get(j).getReferencesTo().getColumns()))) {
                        // The contains checks keep a column once even when it matches several
                        // others.
                        if (!copyColumns.contains(foundColumns.get(i)))
                            copyColumns.add(foundColumns.get(i));
                        if (!copyColumns.contains(foundColumns.get(j)))
                            copyColumns.add(foundColumns.get(j));
                    }
                    
            // write extra lines for each reference individually
            for (final ColumnInfo column : copyColumns) {
                // In this dialect each separated column gets a complete alter table statement
                // ending with ";\n".
                script = script.append("alter table ").append(table.getName()).append("\n");
                script.append("add foreign key (");
                script = script.append(column.getColumnName()).append(")");
                script = script.append(" references ").append(column.getReferencesTo().getName())
                               .append("(")
                               .append(column.getReferencesTo().getColumns()).append(")");
                script = script.append(" on delete no action");
                script = script.append(" on update no action;\n");
            }
            // collect the names of the tables referenced by the remaining columns
            tableNames = new HashSet<>();
            for (final ColumnInfo column : foundColumns)
                if (!copyColumns.contains(column))
                    tableNames.add(column.getReferencesTo().getName());
            
            // now write one combined foreign key for each remaining 
            // referenced table
            for (final String tbl : tableNames) {
                script = script.append("alter table ").append(table.getName()).append("\n");
                script.append("add foreign key (");
                tmpColumns = new StringBuilder();
                tmpReference = new StringBuilder(" references " + tbl + "(");  
                // Gathers the remaining columns that point to tbl, in column order, together with
                // their referenced columns. Example: a_id and a_nr referencing a's id and nr give
                // "add foreign key (a_id,a_nr) references a(id,nr)".
                for (final ColumnInfo column : (ArrayList<ColumnInfo>) foundColumns) {
                    if (tbl.equals(column.getReferencesTo().getName()) && !copyColumns.contains(column)) {
                        tmpColumns.append(column.getColumnName()).append(",");
                        tmpReference.append(column.getReferencesTo().getColumns()).append(",");
                    }
                }
                // Removes the comma after the last referenced column before the closing
                // parenthesis.
                tmpReference = new StringBuilder(tmpReference.substring(0, tmpReference.length() - 1));
                tmpReference = tmpReference.append(")");
                script.append(tmpColumns.substring(0, tmpColumns.length() - 1)).append(")");
                script.append(tmpReference);
                script.append(" on delete no action");
                script.append(" on update no action;\n");
            }
            
            // Replaces the last two characters with ";\n". Every statement here already ends that
            // way, so the text stays the same.
            script.replace(script.length() - 2, script.length(), ";\n");
        }
        // The commit is written only when an insert section was written.
        if (createInserts) {
            script.append("-- commit all changes\n");
            script.append("commit;");
        }
        return script;
    }
    
    /**
     * Builds a MySQL script: the date digits come before the name, autocommit is turned off,
     * autoincrement uses auto_increment with a table start value, foreign keys are grouped into
     * one alter table per table using restrict, and it ends with a commit.
     */
    public final StringBuffer      buildMySqlScript(boolean createInserts, boolean random, boolean forOracle) throws GuiException {
        HashSet<String>                 tableNames;
        ArrayList<ColumnInfo>           copyColumns;
        ArrayList<ColumnInfo>           foundColumns;
        StringBuilder                   tmpReference;
        StringBuilder                   tmpData;
        StringBuilder                   tmpColumns;
        LocalDate                       date = LocalDate.now();
        String                          suffix;
        int                             outernIdentity;
        long                            identityStartValue;
        
        suffix = String.valueOf(date.getYear()) + (date.getMonthValue() < 10 ? "0" + date.getMonthValue() : String.valueOf(date.getMonthValue())) + (date.getDayOfMonth() < 10 ? "0" + date.getDayOfMonth() : String.valueOf(date.getDayOfMonth()));
        
        String dbName = this.databaseName;
        // With random set, the date digits come before the name here, unlike the SQL Server build.
        if (random)
            dbName = suffix + dbName;
        this.databaseName = GuiUtils.sanitizeIdentifier(this.databaseName);
        this.databaseName = this.databaseName.toLowerCase();
        dbName = GuiUtils.sanitizeIdentifier(dbName).toLowerCase();
        
        script = new StringBuffer();
        script.append("-- #######################################################\n");
        script.append("-- auto generated ddl-script ###########################\n");
        script.append("-- generated sql creation script for ER model\n");
        
        script.append("-- database-#############################################\n");
        script.append("drop database if exists ").append(dbName).append(";\n");
        script.append("create database ").append(dbName).append(";\n");
        script.append("use ").append(dbName).append(";\n");
        script.append("-- switch autocommit off\n");
        // With autocommit off, the inserts and foreign keys stay in one transaction until the
        // final commit.
        script.append("set autocommit=0;\n");
        
        //---------------------------------------------------------------------------------
        script.append("-- tables-#################################################\n");
        for (RelationalTable table : (ArrayList<RelationalTable>) this.tables) {
            script = script.append("-- table ").append(table.getName()).append("\n");
            script = script.append("create table ").append(table.getName()).append("(\n");
            tmpColumns = new StringBuilder("primary key(");
            outernIdentity=0;
            // Default start value; it is only written when the table has exactly one autoincrement
            // column.
            identityStartValue=1;
            for (final ColumnInfo column : (ArrayList<ColumnInfo>) table.getColumns()) {
                tmpColumns.append(column.isKey() ? column.getColumnName() + "," : "");

                // Same column line as the SQL Server build, but with the auto_increment keyword
                // and no start value on the column.
                script = script.append(indent()).append(column.getColumnName()).append(" ")
                                   .append(column.getDatatype()).append(column.isKey() ? " not null" : "")
                                   .append((!column.isKey() && !column.isNullable() ? " not null" : ""))
                                   .append(column.isAutoIncrement() ? " auto_increment " : "")
                                   .append(column.isUnique() ? " unique" : "").append(",\n");
                if (column.isAutoIncrement()) {
                    outernIdentity++;
                    // The start value is the autoincrement column's reference id.
                    identityStartValue = column.getReferenceId();
                }
            }
            tmpData = new StringBuilder(tmpColumns.substring(0, tmpColumns.length() - 1));
            tmpData.append(")\n");
            
            script = script.append(indent()).append(tmpData).append(")");

            // Added as a table option after the closing parenthesis. Example: start value 100
            // gives ")auto_increment=100;".
            if (outernIdentity == 1)
                script.append("auto_increment=").append(identityStartValue);
            else if (outernIdentity > 1) 
                throw new GuiException("There is only one autoincrement value allowed, and it must be the key. Table: " + table.getName());
            
            script.append(";\n\n");
        }
        //---------------------------------------------------------------------------------
        if (createInserts) {
            try {
                this.validateTablesSet();
                this.validateColumnsSet();
            } catch (GuiException e) {
                throw new GuiException(e.getMessage());
            }

            // The third argument is true, so neither begin transaction nor identity_insert lines
            // are written.
            this.appendInserts(script, forOracle, true);
        }
        //---------------------------------------------------------------------------------
        script.append("\n-- foreign keys-#################################################\n");
        for (final RelationalTable table : (ArrayList<RelationalTable>) this.tables) {
            // find all referenced columns
            foundColumns = new ArrayList<>();
            for (final ColumnInfo column : (ArrayList<ColumnInfo>) table.getColumns()) {
                if (column.getReferencesTo() != null) {
                    foundColumns.add(column);
                }
            }
            
            if (foundColumns.size() == 0)
                continue;
            
            // One alter table header per referencing table; every add clause below belongs to it.
            script = script.append("alter table ").append(table.getName()).append("\n");
            
            // collect columns with the same reference, so that the reference statement is split into 
            // one statement for each of these columns
            copyColumns = new ArrayList<>();
            for (int i = 0; i < foundColumns.size(); i++) 
                for (int j = i + 1; j < foundColumns.size(); j++) 
                    if ((foundColumns.get(i).getReferencesTo().getName().equals(foundColumns.get(j).getReferencesTo().getName())) && (foundColumns.get(i).getReferencesTo().getColumns().equals(foundColumns.get(j).getReferencesTo().getColumns()))) {
                        if (!copyColumns.contains(foundColumns.get(i)))
                            copyColumns.add(foundColumns.get(i));
                        if (!copyColumns.contains(foundColumns.get(j)))
                            copyColumns.add(foundColumns.get(j));
                    }
                    
            // write extra lines for each reference individually
            for (final ColumnInfo column : copyColumns) {
                // Separate clauses end with ",\n" so that further clauses can follow in the same
                // statement.
                script.append("add foreign key (");
                script = script.append(column.getColumnName()).append(")");
                   script = script.append(" references ").append(column.getReferencesTo().getName())
                                  .append("(")
                                  .append(column.getReferencesTo().getColumns()).append(")");
                script = script.append(" on delete restrict");
                script = script.append(" on update restrict,\n");
            }
            // collect the names of the tables referenced by the remaining columns
            tableNames = new HashSet<>();
            for (final ColumnInfo column : foundColumns)
                if (!copyColumns.contains(column))
                    tableNames.add(column.getReferencesTo().getName());
            
            // now write one combined foreign key for each remaining 
            // referenced table
            for (final String tbl : tableNames) {
                // Combined clauses use the same grouping by referenced table as the SQL Server
                // build.
                script.append("add foreign key (");
                tmpColumns = new StringBuilder();
                tmpReference = new StringBuilder(" references " + tbl + "(");  
                for (final ColumnInfo column : (ArrayList<ColumnInfo>) foundColumns) {
                    if (tbl.equals(column.getReferencesTo().getName()) && !copyColumns.contains(column)) {
                        tmpColumns.append(column.getColumnName()).append(",");
                        tmpReference.append(column.getReferencesTo().getColumns()).append(",");
                    }
                }
                tmpReference = new StringBuilder(tmpReference.substring(0, tmpReference.length() - 1));
                tmpReference = tmpReference.append(")");
                script.append(tmpColumns.substring(0, tmpColumns.length() - 1)).append(")");
                script.append(tmpReference);
                script.append(" on delete restrict");
                script.append(" on update restrict,\n");
            }
            
            // Turns the last clause's ",\n" into ";\n", which closes the alter table statement.
            // Example: "on update restrict,\n" becomes "on update restrict;\n".
            script.replace(script.length() - 2, script.length(), ";\n");
        }
        // Unlike the SQL Server build, the commit is written even without inserts, matching the
        // autocommit=0 line above.
        script.append("-- commit all changes\n");
        script.append("commit;");
        return script;
    }
    //---------------------------------------------------------------------------------
    private void validateColumnsSet() throws GuiException {
        // Checks every column of every table and stops at the first one that needs a value but has
        // no source. Such a column is not nullable, not autoincrement, references nothing, and has
        // mode null or "No". Nullable columns pass, since skipsValues leaves them out of the
        // inserts.
        for (RelationalTable table : (ArrayList<RelationalTable>) this.tables) 
            for (ColumnInfo column : (ArrayList<ColumnInfo>) table.getColumns()) 
                if (!column.isNullable() && !column.isAutoIncrement() && column.getReferencesTo() == null && (column.dataGenerationType == null || column.dataGenerationType.equals("No")))
                    throw new GuiException("There are unset columns for insert statement generation:" + column.getColumnName());
    }
    
    //---------------------------------------------------------------------------------
    private void validateTablesSet() throws GuiException {
        // Stops at the first table whose isWeak() is false, so insert generation requires it to be
        // true for every table.
        for (RelationalTable table : (ArrayList<RelationalTable>) this.tables) 
            if (!table.isWeak()) 
                throw new GuiException("Table is not set for generating inserts:" + table.getName());
    }
    //---------------------------------------------------------------------------------
    private static String generateValue(final ColumnInfo column) throws GuiException {
        String           tmp;
        
        try {
            // Picks the generator by mode name. par1 and par2 hold the mode's parameters as text.
            switch (column.dataGenerationType) {
                // par1 is also the key under which generateColumnValues caches this column's
                // opened reader.
                case "Extern":      tmp = GuiUtils.randomWord(column.dataGenerationType, column.par1);
                                    break;
    
                // par1 is read as the length of the text.
                case "Random Text": tmp = GuiUtils.randomText(Integer.parseInt(column.par1));
                                    break;
    
                // par1 and par2 are read as integers and passed to the decimal generator.
                case "Random Decimal":      tmp = GuiUtils.randomDecimal(Integer.parseInt(column.par1), Integer.parseInt(column.par2));
                                    break;
    
                case "Random Boolean":      tmp = GuiUtils.randomUnit();
                                    break;
    
                // Requires from < till: par1 5 with par2 5 throws, while par1 1 with par2 10
                // passes.
                case "Random Integer":      if (Integer.parseInt(column.par1) >= Integer.parseInt(column.par2)) 
                                                throw new GuiException("Column: " + column.getColumnName() + "\nFor Random Integer generation: from < till");
                                            tmp = GuiUtils.randomNumber(Integer.parseInt(column.par1), Integer.parseInt(column.par2));
                                    break;
    
                // Dates are written as day.month.year and split on dots, so parts [d, m, y] give
                // LocalDate.of(y, m, d).
                case "Random Date": String[] parts1 = column.par1.split("\\.");
                                    LocalDate date1 = LocalDate.of(Integer.parseInt(parts1[2]), Integer.parseInt(parts1[1]), Integer.parseInt(parts1[0]));
                                    String[] parts2 = column.par2.split("\\.");
                                    LocalDate date2 = LocalDate.of(Integer.parseInt(parts2[2]), Integer.parseInt(parts2[1]), Integer.parseInt(parts2[0]));
                                    tmp = GuiUtils.randomDate(date1, date2);
                                    break;
                // Any other mode name is passed on as the name of a bundled word list, with no
                // parameter.
                default:            tmp = GuiUtils.randomWord(column.dataGenerationType, null);
                                    break;
            }
        } catch (NumberFormatException e) {
            throw new GuiException("Column: " + column.getColumnName() + "\nThere is a data conversion problem: " + column.par1 + "/" + column.par2);
        }
        
        return tmp;
    }
    //---------------------------------------------------------------------------------
    private static void checkForeignValues(final RelationalTable fromTable, final HashMap<String, ArrayList<String>> generatedValues) {
         for (final RelationalTable table : (Iterable<RelationalTable>) fromTable.getReferences()) {
             for (final ColumnInfo column : (ArrayList<ColumnInfo>) table.getColumns()) {
                 if (!column.isKey())
                     continue;
                 
                 if (generatedValues.get(table.getName() + "." + column.getColumnName()) == null)
                     return;
             }
         }
    }
    //---------------------------------------------------------------------------------
    private HashMap<String, ArrayList<String>> generateColumnValues() {
        HashMap<String, ArrayList<String>>          resultMap;
        HashSet<String>                             keys;
        boolean                                     done;
        
        // checked exceptions are passed on undeclared
        try {
            // runLater queues the label change on the JavaFX application thread, where JavaFX
            // controls are changed.
            Platform.runLater(() -> {
                ((Labeled) ProgressDialog.instance.getStatusLabel()).setText("create column values");
            });
            
            // Maps "table.column" to that column's generated values; a null entry means the values
            // are not generated yet.
            resultMap = new HashMap<String, ArrayList<String>>();
        
            // creating a map with all column names and the initial value: null
            keys = new HashSet<String>();
            for (final RelationalTable table : (ArrayList<RelationalTable>) tables) {
                if (table.isWeak()) {
                    for (ColumnInfo column : (ArrayList<ColumnInfo>) table.getColumns()) {
                        if (skipsValues(column))
                            continue;
                        // Every insert-table column gets a "table.column" key, except the columns
                        // skipsValues leaves out. The number of keys is the target for the loop's
                        // end condition.
                        keys.add(table.getName() + "." + column.getColumnName());
                    }
                }
            }
            // Every key starts at null. The number of keys set here is what the pass loop compares
            // its count against.
            for (final String key : keys)
                resultMap.put(key, null);
            
            // open the external datasources which are not yet cached
            for (final RelationalTable table : (ArrayList<RelationalTable>) this.tables) 
                for (ColumnInfo column : (ArrayList<ColumnInfo>) table.getColumns()) 
                    if (column.dataGenerationType != null)
                        if (column.dataGenerationType.equals("Extern")) {
                            // Readers are cached under par1 while the file path comes from par2; a
                            // source already in the cache is not opened again. Files are read as
                            // UTF-8.
                            BufferedReader tmp = (BufferedReader) Resources.resourceCache.get(column.par1);
                            if (tmp == null)
                                try {
                                    tmp = new BufferedReader(new InputStreamReader(new FileInputStream(column.par2), StandardCharsets.UTF_8));
                                    Resources.resourceCache.put(column.par1, tmp);
                                } catch (FileNotFoundException e) {
                                    // Checked exception, passed to the caller unchanged by the
                                    // catch at the end of the method.
                                    throw new GuiException("There is a problem with an external datasource:" + column.getColumnName());
                                }
                        }
            //---------------------------------------------------------------------------------
            done = false;
            RelationalTable them = null;
            for (final RelationalTable table : (ArrayList<RelationalTable>) this.tables) 
                for (final ColumnInfo column : (ArrayList<ColumnInfo>) table.getColumns()) 
                    if (column.getReferencesTo() != null) {
                        // Looks up the referenced table by name in this model, records it as a
                        // reference of the referencing table, and stores its key columns in that
                        // table's index under it.
                        them = null;
                        for (RelationalTable t : (ArrayList<RelationalTable>) this.tables) 
                            if (t.getName().equals(column.getReferencesTo().getName())) {
                               them = t;
                               break;
                            }
                        table.addReference(them);
                        assert(them != null);
                        ArrayList<String> referencingColumns = them.getKeyColumns();
                        table.getIndex().put(them, referencingColumns);
                    }
            
            // Each pass fills the columns whose sources are ready. Example: if order references
            // customer and comes first in the list, the first pass fills customer.id and the
            // second copies it into order.customer_id.
            while (!done) {
            
                for (final RelationalTable table : (ArrayList<RelationalTable>) this.tables) {
                    for (ColumnInfo column : (ArrayList<ColumnInfo>) table.getColumns()) {
                        // nullable columns without a generation mode get no values
                        if (skipsValues(column))
                            continue;
                        
                        ArrayList<String> values = new ArrayList<String>();
                        boolean hasData = true;
        
                        // Already filled columns have hasData true, match none of the branches
                        // below, and keep their values.
                        ArrayList<String> list = resultMap.get(table.getName() + "." + column.getColumnName());
                        if (list == null) 
                            hasData = false;
        
                        // Counts up from the reference id: reference id 100 with order 3 gives
                        // 100, 101, 102.
                        if (column.isKey() && column.isAutoIncrement() && !hasData) {
                            // keys using autoincrement
                            long generateId = column.getReferenceId();
                            for (int r = 0; r < table.getOrder(); r++)
                                values.add(String.valueOf(generateId++));
                        } else if (column.isKey() && column.getReferencesTo() == null && !hasData) {
                            // keys using no autoincrement
                            for (int r = 0; r < table.getOrder(); r++)
                                values.add(String.valueOf(generateValue(column)));
                        } else if (column.isKey() && column.getReferencesTo() != null && !hasData) {
                            // this column is a key and it references another table
                            // fill it with values from the referenced table
                            HashMap<String, ArrayList<String>> referencedValues = fillReferencedValues(resultMap, table, column, values);
                            if (referencedValues != null)
                                return referencedValues;
                        } else if (column.getReferencesTo() != null && !hasData) {
                            // Non-key reference columns are filled the same way, from the
                            // referenced table's values.
                            fillReferencedValues(resultMap, table, column, values);
                        } else if (!hasData) {        
                            // Little helper, in case we are dealing with unique values, make sure there are enough
                            // different values inside the cached word list.
                            if (column.isUnique()) {
                                // The capacity check for unique columns counts the values a mode
                                // can give. Word-list modes need a cached word list. For "Extern"
                                // it is keyed by par1, for the bundled lists by the mode name; both
                                // are loaded on demand. Modes with neither a list nor a range
                                // leave maxSize at -1 and nothing is checked. A list of 50 words
                                // and an order of 80 throw.
                                int maxSize = -1;
                                ArrayList<String> tmp = null;
                                if (column.dataGenerationType.equals("Extern")) {
                                    tmp = (ArrayList<String>) GuiUtils.cache.get(column.par1);
                                    if (tmp == null) {
                                        GuiUtils.loadWordList("Extern", column.par1);
                                        tmp = (ArrayList<String>) GuiUtils.cache.get(column.par1);
                                    }
                                } else {
                                    tmp = (ArrayList<String>) GuiUtils.cache.get(column.dataGenerationType);
                                    if (tmp == null && Resources.randomDataMap.get(column.dataGenerationType) != null) {
                                        GuiUtils.loadWordList(column.dataGenerationType, null);
                                        tmp = (ArrayList<String>) GuiUtils.cache.get(column.dataGenerationType);
                                    }
                                }
                                
                                if (tmp != null) 
                                    maxSize = (int) tmp.size();
                                // The range modes hold as many values as their generators draw:
                                // till - from integers, 0 and 1, the days from .. till - 1,
                                // 10^n - 1 on each side of the point, and 26^length texts.
                                // Parameters that cannot be read are left to generateValue, which
                                // reports them.
                                try {
                                    switch (column.dataGenerationType) {
                                        // Example: from 1 till 10 gives 9, so a unique column with
                                        // order 10 throws.
                                        case "Random Integer":  maxSize = Integer.parseInt(column.par2) - Integer.parseInt(column.par1);
                                                                break;
                                        case "Random Boolean":  maxSize = 2;
                                                                break;
                                        // Example: ten days between the two dates give 10.
                                        case "Random Date":     maxSize = (int) (LocalDate.parse(column.par2, DateTimeFormatter.ofPattern("d.M.y")).toEpochDay()
                                                                        - LocalDate.parse(column.par1, DateTimeFormatter.ofPattern("d.M.y")).toEpochDay());
                                                                break;
                                        // Example: par1 2 and par2 1 give 99 * 9 = 891.
                                        case "Random Decimal":  maxSize = (int) ((Math.pow(10, Integer.parseInt(column.par1)) - 1) * (Math.pow(10, Integer.parseInt(column.par2)) - 1));
                                                                break;
                                        // Example: length 3 gives 26^3 = 17576.
                                        case "Random Text":     maxSize = (int) Math.pow(26, Integer.parseInt(column.par1));
                                                                break;
                                    }
                                } catch (NumberFormatException | DateTimeException e) {
                                }
                                // Example: maxSize 9 with order 20 throws before any value is
                                // drawn.
                                if (maxSize != -1 && maxSize < table.getOrder()) 
                                    throw new GuiException("Column " + column.getColumnName() + " is defined as unique. \nNot enough values for generation mode" + "\n"
                                                           + "Max numbers allowed: " + maxSize + "\n"
                                                           + column.dataGenerationType + "/" + column.par1 + "/" + column.par2);
                            }
                            
                            // random data
                            for (int r = 0; r < table.getOrder(); r++) {
                                // For unique columns a value is drawn again while it is already in
                                // this column's list.
                                String value = generateValue(column);
                                while (column.isUnique()) {
                                    if (values.contains(value))
                                        value = generateValue(column);
                                    else 
                                        break;
                                }
                                values.add(String.valueOf(value));
                            }
                        }
                        // Empty lists are not stored unless the table has no rows, so a reference
                        // column that found no source values stays null and is retried on the next
                        // pass.
                        if (values.size() > 0 || table.getOrder() == 0)
                            resultMap.put(table.getName() + "." + column.getColumnName(), values);
                    }
                }
                
                // count the columns of the insert tables which already have values
                int foundValues = 0;
                // Only tables marked for inserts are counted, and columns that skipsValues leaves
                // out have no entry.
                for (final RelationalTable table : (ArrayList<RelationalTable>) this.tables) {
                    if (!table.isWeak())
                        continue;
                    for (final ColumnInfo column : (ArrayList<ColumnInfo>) table.getColumns()) {
                        ArrayList<String> values = resultMap.get(table.getName() + "." + column.getColumnName());
                        if (values != null)
                            foundValues++;
                    }
                }

                // Example: with 6 keys, a pass that leaves 5 filled starts another pass.
                done = foundValues >= resultMap.size();
            }
            return resultMap;
        } catch (Throwable e) {
            // Rethrows the caught throwable unchanged, checked ones included.
            throw sneakyThrow(e);
        }
    }
    
    //---------------------------------------------------------------------------------
    private HashMap<String, ArrayList<String>> fillReferencedValues(final HashMap<String, ArrayList<String>> generatedValues, final RelationalTable table, final ColumnInfo column, final ArrayList<String> values) {
        ArrayList<String> referencingColumn;
        checkForeignValues(table, generatedValues);
        // there is a foreign key, so generate the same values
        for (int r = 0; r < table.getOrder(); r++) {
            // fill this column with values of the foreign key, repeating them cyclically
            referencingColumn = generatedValues.get(column.getReferencesTo().getName() + "." + column.getReferencesTo().getColumns());
            // The referenced column has no values yet; values stays empty, so the caller does not
            // store it and retries on the next pass.
            if (referencingColumn == null)
                return null;
            // Repeats the referenced values in a cycle: values 7, 8, 9 with order 5 give 7, 8, 9,
            // 7, 8.
            values.add(String.valueOf(referencingColumn.get(r % referencingColumn.size())));
        }
        return null;
    }
    
    //---------------------------------------------------------------------------------
    private void appendInserts(StringBuffer sb, boolean random, boolean oracle) {
        // All value lists are generated first; any exception from generation ends the method
        // before text is appended.
        HashMap<String, ArrayList<String>>      generatedValues = generateColumnValues();
        ArrayList<String>                       keys;
        ArrayList<String>                       keyValues;
        // Rows removed per table, used to restore each table's order at the end.
        HashMap<RelationalTable, Integer>       removedRows = new HashMap<>();
        
        // loop over all tables, collect all key columns and drop rows with duplicate key values
        for (final RelationalTable table : (ArrayList<RelationalTable>) this.tables) {
            // Holds the "table.column" keys of this table's key columns.
            keys = new ArrayList<>();
            for (final ColumnInfo column : (ArrayList<ColumnInfo>) table.getColumns()) 
                if (column.isKey()) 
                    keys.add(table.getName() + "." + column.getColumnName());
            
            keyValues = new ArrayList<>();
            int removed = 0;
            try {
                // The bound is the table's order while the lists shrink, so after a removal get(i)
                // past the list end throws IndexOutOfBoundsException, which the catch swallows,
                // ending the scan for this table.
                for (int i = 0; i < table.getOrder(); i++) {
                    StringBuilder value = new StringBuilder();
                    for (final String key : keys) {
                        // Example: key values 1 and 23 give "1:12:23".
                        value.append(generatedValues.get(key).get(i).length()).append(':').append(generatedValues.get(key).get(i));
                    }

                    // Each key column value is prefixed with its length, so key values 1 and 23
                    // give a different string than 12 and 3.
                    if (!keyValues.contains(value.toString())) 
                        keyValues.add(value.toString());
                    else {
                        // Removes row i from every stored list of the table so the columns stay
                        // aligned row by row.
                        for (final ColumnInfo column : (ArrayList<ColumnInfo>) table.getColumns()) {
                            ArrayList<String> list = generatedValues.get(table.getName() + "." + column.getColumnName());
                            // a column that gets no values (nullable, mode "No") has no row to drop
                            if (list == null)
                                continue;
                            list.remove(i);
                            generatedValues.put(table.getName() + "." + column.getColumnName(), list);
                        }
                        // Index i is checked again, since the next row has moved into it.
                        i--;
                        removed++;
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                
            }
            // getOrder() is lowered by the removed rows so the insert loop below matches the
            // shortened lists; it is raised again once the table's rows are written.
            table.setOrder(table.getOrder() - removed);
            removedRows.put(table, removed);
        }
        
        sb.append("-- insert-#################################################\n");
        // The begin transaction line depends only on the oracle flag.
        if (!oracle)
            sb.append("begin transaction;\n");
        
        for (RelationalTable table : (ArrayList<RelationalTable>) this.tables) {
            // Only tables whose isWeak() is true get insert statements.
            if (table.isWeak()) {
                // needed for progress monitor
                Platform.runLater(() -> {
                    ((Labeled) ProgressDialog.instance.getStatusLabel()).setText(table.getName() + " ... create");
                });
                sb.append("\n-- table ").append(table.getName());
                
                // In SQL Server, identity_insert on lets explicit values go into an identity
                // column; it is turned off after the table's rows.
                if (table.hasAutoIncrementColumn()) {
                    if (!oracle)
                        sb.append("\nset identity_insert ").append(table.getName()).append(" on;\n");
                }
                
                for (int i = 0; i < table.getOrder(); i++) {
                    if (!random) {
                        // The multi-row form writes the header once, before the first row.
                        if (i == 0) 
                            appendInsertHeader(sb, table);
                        
                        sb.append("\t\t(");
                        StringBuilder columnvalues = new StringBuilder();
                        for (ColumnInfo column : (ArrayList<ColumnInfo>) table.getColumns()) {
                            if (skipsValues(column))
                                continue;
                            ArrayList<String> values = generatedValues.get(table.getName() + "." + column.getColumnName());
                            // Every value is written as a quoted string with single quotes
                            // doubled, so it's becomes 'it''s'. Columns are skipped by the same
                            // skipsValues rule as in appendInsertHeader, which keeps values
                            // aligned with the header.
                            columnvalues.append("'").append(String.valueOf(values.get(i)).replace("'", "''")).append("',");
                        }
                        columnvalues = new StringBuilder((columnvalues.substring(0, columnvalues.length() - 1)));
                        columnvalues.append(")");
                        // Rows are separated by commas and the last ends the statement: order 3
                        // gives ",", "," and ";".
                        sb.append(columnvalues).append(i < (table.getOrder() - 1) ? "," : ";").append("\n");
                    } else {
                        // The per-row form repeats the header before every row.
                        appendInsertHeader(sb, table);

                        sb.append("\t\t(");
                        StringBuilder columnvalues = new StringBuilder();
                        for (ColumnInfo column : (ArrayList<ColumnInfo>) table.getColumns()) {
                            if (skipsValues(column))
                                continue;
                            ArrayList<String> values = generatedValues.get(table.getName() + "." + column.getColumnName());
                            columnvalues.append("'").append(String.valueOf(values.get(i)).replace("'", "''")).append("',");
                        }
                        columnvalues = new StringBuilder((columnvalues.substring(0, columnvalues.length() - 1)));
                        // The next header starts with a newline, so each statement begins on its
                        // own line.
                        columnvalues.append(");");
                        sb.append(columnvalues);
                    }
                }
                
                if (table.hasAutoIncrementColumn()) {
                    if (!oracle)
                        sb.append("\nset identity_insert ").append(table.getName()).append(" off;\n");
                }
            }
            
            // progress monitor text
            Platform.runLater(() -> {
                ((Labeled) ProgressDialog.instance.getStatusLabel()).setText(table.getName() + " ... done");
            });
            // Runs for every table, also those without inserts, and restores the order lowered
            // above.
            table.setOrder(table.getOrder() + removedRows.get(table));
        }
    }
    
    /**
     * Lists the columns that get values, skipping them by the same skipsValues rule as the
     * value rows, and ends with " values".
     */
    private static void appendInsertHeader(StringBuffer sb, RelationalTable table) {
        // Example: columns id and name give "\ninsert into person(id,name) values\n".
        sb.append("\ninsert into ").append(table.getName()).append("(");
        StringBuilder columnNames = new StringBuilder();
        for (ColumnInfo column : (ArrayList<ColumnInfo>) table.getColumns()) {
            if (skipsValues(column))
                continue;
            columnNames.append(column.getColumnName()).append(",");
        }
        // Cuts the trailing comma after the last column name.
        columnNames = new StringBuilder((columnNames.substring(0, columnNames.length() - 1)));
        columnNames.append(")");
        sb.append(columnNames).append(" values\n");
    }
    //---------------------------------------------------------------------------------
    /**
     * True for nullable columns that get no values: mode "No", or no mode on a column that is not
     * a key, not autoincrement and references nothing.
     */
    private static boolean skipsValues(final ColumnInfo column) {
        // Non-nullable columns always get values.
        if (!column.isNullable())
            return false;
        if (column.dataGenerationType == null)
            return !column.isKey() && !column.isAutoIncrement() && column.getReferencesTo() == null;
        // A nullable column with any mode other than "No" gets values.
        return column.dataGenerationType.equals("No");
    }
    //---------------------------------------------------------------------------------
    public final ArrayList getRowsByTableId(long id) {
        // Returns the key columns of the first table whose referenced element id equals id, or
        // null if no table matches.
        for (RelationalTable t : (ArrayList<RelationalTable>) tables) 
            if (t.getReferencedElementId() == id) 
                return t.getKeyColumns();

        return null;
    }
    //---------------------------------------------------------------------------------
    public final RelationalTable getTableById(long id) {
        // Returns the first table whose referenced element id equals id, or null.
        for (RelationalTable t : (ArrayList<RelationalTable>) tables) 
            if (t.getReferencedElementId() == id)
                 return t;
        
        return null;
    }
    //---------------------------------------------------------------------------------
    public final RelationalTable getTableByColumnId(long id) {
        // Returns the first table that has a column whose graphical element id equals id, or null.
        for (RelationalTable t : (ArrayList<RelationalTable>) this.tables) 
            for (ColumnInfo column : (ArrayList<ColumnInfo>) t.getColumns()) 
                if (column.getGraphicalElementId() == id) 
                    return t;    
        
        return null;
    }
    //---------------------------------------------------------------------------------
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original throwable is thrown as it is. At the call
        // site T is inferred as an unchecked type, so no throws clause is needed. The
        // RuntimeException return type lets callers write throw sneakyThrow(e), though the method
        // never returns.
        throw (T) thrown;
    }
}
