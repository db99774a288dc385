/*
 * Turns a list of relational tables into a DDL script for SQL Server or MySQL, with optional
 * generated test rows. Each generator rebuilds the shared script buffer in a fixed order: database
 * drop and create, one create table per table, then inserts if requested, then foreign key alter
 * statements, and finally a commit. Before inserts are written, the generator validates the model.
 * writeInserts then calls createColumnValues, which fills a map from "table.column" to one list of
 * string values per column, removes rows with repeated primary key combinations and writes the
 * insert statements. Progress text is posted to the JavaFX thread through Platform.runLater, and
 * lookup helpers find tables by element or column id.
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
import java.util.Iterator;

import javafx.application.Platform;
import lombok.SneakyThrows;

/**
 * Holds the tables of one model together with the database name. Both generator methods read and
 * rewrite the name and the script field.
 */
public class Database {
  private String databaseName;
  /**
   * Raw list whose elements are cast to RmTable everywhere, so it must only ever hold RmTable
   * instances.
   */
  private ArrayList tables;
  /**
   * Replaced by a new buffer on each generator call; it holds the script of the most recent call,
   * including a partial one if that call threw.
   */
  private StringBuffer script;

  public Database(String databaseName) {
    this.databaseName = databaseName;
    tables = new ArrayList();
  }

  /**
   * Returns true when an equal table is already present, so no duplicate is added, and false after
   * a new table has been appended.
   */
  public final boolean addTable(RmTable rmTable) {
    if (tables.contains(rmTable)) return true;
    if (!tables.add(rmTable)) return true;
    return false;
  }

  /**
   * Removes the first equal table and does nothing if none is present.
   */
  public final void removeTable(RmTable rmTable) {
    tables.remove(rmTable);
  }

  public final String getDatabaseName() {
    return databaseName;
  }

  public final void setDatabaseName(String databaseName) {
    this.databaseName = databaseName;
  }

  @Override
  public String toString() {
    return "RM_Database [databaseName=" + databaseName + ", tables=" + tables + "]";
  }

  /**
   * Returns the live list, not a copy, so changes made by callers show up in the next generated
   * script.
   */
  public final ArrayList getTables() {
    return tables;
  }

  /**
   * The new list must contain only RmTable elements, because every generator and lookup casts its
   * entries.
   */
  public final void setTables(ArrayList tables) {
    this.tables = tables;
  }

  /**
   * Uses natural ordering, so RmTable must be Comparable. The resulting order decides the order of
   * create table, insert and foreign key statements.
   */
  public final void sortTables() {
    Collections.sort(tables);
  }

  /**
   * Five spaces placed in front of each column line and the primary key clause.
   */
  private static String indent() {
    return " ".repeat(5);
  }

  /**
   * Builds a SQL Server script. withInserts runs both validations and adds generated rows, and
   * insertPerLine selects one insert statement per row instead of a single multi-row statement.
   * Throws SqlException when a table has more than one identity column or when validation or value
   * generation fails.
   */
  public final StringBuffer generateSqlServerScript(boolean withInserts, boolean appendDate, boolean insertPerLine) throws SqlException {
    LocalDate today = LocalDate.now();
    // Zero-pads month and day so the suffix is always eight digits. For example, month 3 becomes
    // "03", while day 11 stays "11".
    String sToday = "" + today.getYear() + (today.getMonthValue() < 10 ? "0" + today.getMonthValue() : today.getMonthValue()) + (today.getDayOfMonth() < 10 ? "0" + today.getDayOfMonth() : today.getDayOfMonth());
    // SQL Server appends the date, while MySQL puts it in front. The cleaned name is stored back
    // in the field, and the date is only added to the name used in this script.
    databaseName = GuiUtil.toAsciiIdentifier(databaseName);
    databaseName = databaseName.toLowerCase();
    // The combined name goes through toAsciiIdentifier and lowercasing once more, so that result,
    // not the raw concatenation, is the name used in every statement below.
    String dbName = appendDate ? GuiUtil.toAsciiIdentifier(databaseName + sToday).toLowerCase() : databaseName;
    script = new StringBuffer();

    script.append("-- #######################################################\n");
    script.append("-- auto generated ddl-script ###########################\n");
    script.append("-- generated sql creation script for ER model\n");

    // switch autocommit off
    script.append("-- switch autocommit off\n");
    script.append("set implicit_transactions off;\n");
    script.append("-- database-#############################################\n");
    // Switching to master first lets the target database be dropped, since SQL Server will not
    // drop the database a session is using.
    script.append("use master;\n");
    script.append("drop database if exists ").append(dbName).append(";\n");
    script.append("create database ").append(dbName).append(";\n");
    // The batch separator makes the create database run to completion before the following use
    // statement switches to it.
    script.append("go \n");
    script.append("use ").append(dbName).append(";\n");

    // --create tables
    script.append("-- tables-#################################################\n");
    // Walks the tables in list order, so calling sortTables beforehand changes the order of the
    // create statements.
    Iterator t = tables.iterator();
    while (t.hasNext()) {
      RmTable rmTable = (RmTable) t.next();
      // Counts identity columns in this table so that more than one can be rejected after the
      // table has been written.
      int countAutoIncrementValues = 0;
      script = script.append("-- table ").append(rmTable.getTableName()).append("\n");
      script = script.append("create table ").append(rmTable.getTableName()).append("(\n");
      StringBuilder primaryColumnNames = new StringBuilder("primary key(");

      Iterator i = rmTable.getColumns().iterator();
      while (i.hasNext()) {
        AttributeNode column = (AttributeNode) i.next();
        primaryColumnNames.append(column.isPrimaryKey() ? column.getName() + "," : "");
        // Every column line ends with a comma, because the primary key clause always follows. The
        // identity seed is the column's auto-increment value with a step of 1.
        script = script.
          append(indent()).
          append(column.getName()).append(" ").
          append(column.getType()).
          append(column.isPrimaryKey() ? " not null" : "").
          append((!column.isPrimaryKey() && !column.isOptional() ? " not null" : "")).
          append(column.isAutoIncrement() ? " identity (" + column.getAutoIncrementValue() + ",1) " : "").
          append(column.isUnique() ? " unique" : "").
          append(",\n");
        countAutoIncrementValues += column.isAutoIncrement() ? 1 : 0;
      }
      StringBuilder s = new StringBuilder(primaryColumnNames.substring(0, primaryColumnNames.length() - 1));
      s.append(")\n");
      primaryColumnNames = s;
      script = script.append(indent()).append(primaryColumnNames).append(")");
      script.append(";\n\n");

      // A table with two or more identity columns stops generation here, after its create
      // statement has already been appended to the buffer.
      if (countAutoIncrementValues != 1 && countAutoIncrementValues > 1)
        throw new SqlException("There is only one autoincrement value allowed, and it must be the key. Table: " + rmTable.getTableName());
    }//gen Tables

    // generate insert statements
    if (withInserts) {
      // Both checks must pass before any value is generated; their message is passed on unchanged
      // in a new SqlException.
      try {
        validateTableSettings();
        validateColumns();
      } catch (SqlException e) {
        throw new SqlException(e.getMessage());
      }
      // Inserts are written before any foreign key constraint exists, so rows of a referencing
      // table may come before the rows they point to.
      writeInserts(script, insertPerLine, false);
    }

    // --foreign keys
    script.append("\n-- foreign keys-#################################################\n");
    t = tables.iterator();
    while (t.hasNext()) {
      RmTable rmTable = (RmTable) t.next();
      // Collects the columns of this table that carry a foreign key.
      ArrayList fkColumns = new ArrayList();

      // only foreignKeyColumns
      Iterator i = rmTable.getColumns().iterator();
      while (i.hasNext()) {
        AttributeNode column = (AttributeNode) i.next();
        if (column.getForeignKey() != null) {
          fkColumns.add(column);
        }
      }

      // remove multiple entries of same refTable
      if (fkColumns.size() != 0) {
        // Holds one entry per referenced table name, however many columns point to that table.
        HashSet refTables = new HashSet();

        i = fkColumns.iterator();
        while (i.hasNext()) {
          AttributeNode tmp = (AttributeNode) i.next();
          refTables.add(tmp.getForeignKey().getName());
        }

        // handle references with more than one fk to the same pk
        ArrayList foreignKeysWalkedTroug = new ArrayList();
        for (int m = 0; m < fkColumns.size(); m++) {
          for (int n = m + 1; n < fkColumns.size(); n++) {
            if (((AttributeNode) fkColumns.get(m)).getForeignKey().getName().equals(((AttributeNode) fkColumns.get(n)).getForeignKey().getName())
              && ((AttributeNode) fkColumns.get(m)).getForeignKey().getColumnName().equals(((AttributeNode) fkColumns.get(n)).getForeignKey().getColumnName())) {
              foreignKeysWalkedTroug.add(fkColumns.get(m));
              foreignKeysWalkedTroug.add(fkColumns.get(n));
            }
          }
        }
        Iterator j = foreignKeysWalkedTroug.iterator();
        while (j.hasNext()) {
          AttributeNode column = (AttributeNode) j.next();
          script = script.append("alter table ").append(rmTable.getTableName()).append("\n");
          script.append("add foreign key (");
          script = script.
            append(column.getName()).
            append(") references ").
            append(column.getForeignKey().getName()).
            append("(").
            append(column.getForeignKey().getColumnName()).
            append(") on delete no action on update no action;\n");
          // Removing the referenced table name here keeps the grouped pass below from writing a
          // second constraint for that table.
          refTables.remove(((AttributeNode) column).getForeignKey().getName());
        }

        // add all foreign keys to referenced table
        j = refTables.iterator();
        while (j.hasNext()) {
          String refTable = (String) j.next();
          script = script.append("alter table ").append(rmTable.getTableName()).append("\n");
          script.append("add foreign key (");
          StringBuilder s = new StringBuilder();
          StringBuilder s2 = new StringBuilder(" references " + refTable + "(");
          Iterator k = fkColumns.iterator();
          while (k.hasNext()) {
            AttributeNode tmp = (AttributeNode) k.next();
            if (refTable.equals(tmp.getForeignKey().getName())) {
              s.append(tmp.getName()).append(",");
              s2.append(tmp.getForeignKey().getColumnName()).append(",");
            }
          }
          // Strips the trailing comma from both column lists before closing them.
          s = new StringBuilder(s.substring(0, s.length() - 1));
          s.append(")");
          s2 = new StringBuilder(s2.substring(0, s2.length() - 1));
          s2.append(")");

          script.append(s).append(s2).append(" on delete no action on update no action;\n");
        }
        script.replace(script.length() - 2, script.length(), ";\n");
      }//if fkColumns.size()
    }// for all tables
    script.append("-- commit all changes\n");
    // Ends the script with an explicit commit, matching the implicit transaction setting at the
    // top.
    script.append("commit;");


    return script;
  }//sqlServer

  /**
   * Builds a MySQL script. When the first flag is true, the model is validated and inserts are
   * written, and insertPerLine picks one statement per row. Throws SqlException for more than one
   * auto_increment column per table or for failing validation or generation.
   */
  public final StringBuffer generateMySqlScript(boolean dropTables, boolean appendDate, boolean insertPerLine) throws SqlException {
    LocalDate today = LocalDate.now();
    String sToday = "" + today.getYear() + (today.getMonthValue() < 10 ? "0" + today.getMonthValue() : today.getMonthValue()) + (today.getDayOfMonth() < 10 ? "0" + today.getDayOfMonth() : today.getDayOfMonth());
    databaseName = GuiUtil.toAsciiIdentifier(databaseName);
    databaseName = databaseName.toLowerCase();
    String dbName = appendDate ? GuiUtil.toAsciiIdentifier(sToday + databaseName).toLowerCase() : databaseName;
    script = new StringBuffer();

    script.append("-- #######################################################\n");
    script.append("-- auto generated ddl-script ###########################\n");
    script.append("-- generated sql creation script for ER model\n");

    //database
    script.append("-- database-#############################################\n");
    script.append("drop database if exists ").append(dbName).append(";\n");
    script.append("create database ").append(dbName).append(";\n");
    script.append("use ").append(dbName).append(";\n");
    script.append("-- switch autocommit off\n");
    // Turns off autocommit for the session, so the generated rows wait for the commit at the end
    // of the script.
    script.append("set autocommit=0;\n");

    // --create tables
    script.append("-- tables-#################################################\n");
    Iterator t = tables.iterator();
    while (t.hasNext()) {
      RmTable rmTable = (RmTable) t.next();
      int countAutoIncrementValues = 0;
      // Defaults to 1 and takes the auto-increment value of the auto-increment column. It is
      // written as a table option because the column clause has no seed.
      long startAutoIncrementValue = 1L;
      script = script.append("-- table ").append(rmTable.getTableName()).append("\n");
      script = script.append("create table ").append(rmTable.getTableName()).append("(\n");
      StringBuilder primaryColumnNames = new StringBuilder("primary key(");

      Iterator i = rmTable.getColumns().iterator();
      while (i.hasNext()) {
        AttributeNode column = (AttributeNode) i.next();
        primaryColumnNames.append(column.isPrimaryKey() ? column.getName() + "," : "");
        script = script.
          append(indent()).
          append(column.getName()).append(" ").
          append(column.getType()).
          append(column.isPrimaryKey() ? " not null" : "").
          append((!column.isPrimaryKey() && !column.isOptional() ? " not null" : "")).
          append(column.isAutoIncrement() ? " auto_increment " : "").
          append(column.isUnique() ? " unique" : "").
          append(",\n");
        countAutoIncrementValues += column.isAutoIncrement() ? 1 : 0;
        if (column.isAutoIncrement()) {
          startAutoIncrementValue = column.getAutoIncrementValue();
        }
      }

      StringBuilder s = new StringBuilder(primaryColumnNames.substring(0, primaryColumnNames.length() - 1));
      s.append(")\n");
      primaryColumnNames = s;

      // With one auto-increment column, the table option follows the closing parenthesis. For
      // example, a start value of 100 gives ")auto_increment=100;".
      script = script.append(indent()).append(primaryColumnNames).append(")");
      if (countAutoIncrementValues == 1)
        script.append("auto_increment=").append(startAutoIncrementValue);
        else if (countAutoIncrementValues > 1)
          throw new SqlException("There is only one autoincrement value allowed, and it must be the key. Table: " + rmTable.getTableName());

      script.append(";\n\n");
    }//gen Tables

    // generate insert statements
    if (dropTables) {
      try {
        validateTableSettings();
        validateColumns();
      } catch (SqlException e) {
        throw new SqlException(e.getMessage());
      }
      writeInserts(script, insertPerLine, true);
    }

    // --foreign keys
    script.append("\n-- foreign keys-#################################################\n");
    t = tables.iterator();
    while (t.hasNext()) {
      RmTable rmTable = (RmTable) t.next();
      ArrayList fkColumns = new ArrayList();

      // only foreignKeyColumns
      Iterator i = rmTable.getColumns().iterator();
      while (i.hasNext()) {
        AttributeNode column = (AttributeNode) i.next();
        if (column.getForeignKey() != null) {
          fkColumns.add(column);
        }
      }

      // remove multiple entries of same refTable
      if (fkColumns.size() != 0) {
        // MySQL gets one alter table per table, with all add foreign key clauses separated by
        // commas.
        script = script.append("alter table ").append(rmTable.getTableName()).append("\n");
        HashSet refTables = new HashSet();

        i = fkColumns.iterator();
        while (i.hasNext()) {
          AttributeNode tmp = (AttributeNode) i.next();
          refTables.add(tmp.getForeignKey().getName());
        }

        // handle references with more than one fk to the same pk
        ArrayList foreignKeysWalkedTroug = new ArrayList();
        for (int m = 0; m < fkColumns.size(); m++) {
          for (int n = m + 1; n < fkColumns.size(); n++) {
            if (((AttributeNode) fkColumns.get(m)).getForeignKey().getName().equals(((AttributeNode) fkColumns.get(n)).getForeignKey().getName())
              && ((AttributeNode) fkColumns.get(m)).getForeignKey().getColumnName().equals(((AttributeNode) fkColumns.get(n)).getForeignKey().getColumnName())) {
              foreignKeysWalkedTroug.add(fkColumns.get(m));
              foreignKeysWalkedTroug.add(fkColumns.get(n));
            }
          }
        }

        Iterator j = foreignKeysWalkedTroug.iterator();
        while (j.hasNext()) {
          AttributeNode column = (AttributeNode) j.next();
          script.append("add foreign key (");
          script = script.
            append(column.getName()).
            append(") references ").
            append(column.getForeignKey().getName()).
            append("(").
            append(column.getForeignKey().getColumnName()).
            append(") on delete restrict on update restrict,\n");
          refTables.remove(((AttributeNode) column).getForeignKey().getName());
        }

        // add all foreign keys to referenced table
        j = refTables.iterator();
        while (j.hasNext()) {
          String refTable = (String) j.next();
          script.append("add foreign key (");
          StringBuilder s = new StringBuilder();
          StringBuilder s2 = new StringBuilder(" references " + refTable + "(");
          Iterator k = fkColumns.iterator();
          while (k.hasNext()) {
            AttributeNode tmp = (AttributeNode) k.next();
            if (refTable.equals(tmp.getForeignKey().getName())) {
              s.append(tmp.getName()).append(",");
              s2.append(tmp.getForeignKey().getColumnName()).append(",");
            }
          }
          s = new StringBuilder(s.substring(0, s.length() - 1));
          s.append(")");
          s2 = new StringBuilder(s2.substring(0, s2.length() - 1));
          s2.append(")");

          script.append(s).append(s2).append(" on delete restrict on update restrict,\n");
        }
        // Turns the comma after the last clause into the terminating semicolon. For example,
        // "restrict,\n" becomes "restrict;\n".
        script.replace(script.length() - 2, script.length(), ";\n");
      }//if fkColumns.size()
    }
    script.append("-- commit all changes\n");
    script.append("commit;");

    return script;
  }//mySql

  /**
   * Checks every column of every table. A column passes only if it is optional, auto-increment, a
   * foreign key, or has a generator other than "No". The first column that fails raises
   * SqlException.
   */
  private void validateColumns() throws SqlException {
    Iterator t = tables.iterator();
    while (t.hasNext()) {
      RmTable rmTable = (RmTable) t.next();
      Iterator i = rmTable.getColumns().iterator();
      while (i.hasNext()) {
        AttributeNode column = (AttributeNode) i.next();
        if (column.isOptional()) continue;
        if (column.isAutoIncrement()) continue;
        if (column.getForeignKey() != null) continue;
        if (column.generator != null && !column.generator.equals("No")) continue;
        throw new SqlException("There are unset columns for insert statement generation:" + column.getName());
      }
    }
  }// validate

  /**
   * Requires every table to carry the weak flag, so the isWeak checks in createColumnValues and
   * writeInserts hold for every table when reached through the generators.
   */
  private void validateTableSettings() throws SqlException {
    Iterator t = tables.iterator();
    while (t.hasNext()) {
      RmTable rmTable = (RmTable) t.next();
      if (!rmTable.isWeak()) {
        throw new SqlException("Table is not set for generating inserts:" + rmTable.getTableName());
      }
    }
  }

  /**
   * Picks the generator by name and reads from and till as its parameters. Parse failures become
   * SqlException naming the column and both raw parameters.
   */
  private static String generateValue(AttributeNode column) throws SqlException {
    try {
      return switch (column.generator) {
        case "Random Integer" -> {
          // The range must be strictly increasing, so from 5 and till 5 are rejected.
          if (Integer.parseInt(column.from) < Integer.parseInt(column.till)) {
            String s = GuiUtil.randomIntegerInRange(Integer.parseInt(column.from), Integer.parseInt(column.till));
            yield s;
          }
          throw new SqlException("Column: " + column.getName() + "\nFor Random Integer generation: from < till");
        }

        case "Random Decimal" -> GuiUtil.randomDecimalWithScale(Integer.parseInt(column.from), Integer.parseInt(column.till));
        case "Random Text" -> GuiUtil.randomText(Integer.parseInt(column.from));
        case "Random Boolean" -> GuiUtil.randomUnit();
        case "Random Date" -> {
          // Dates are split on dots and read in the order day, month, year.
          String[] dtFrom = column.from.split("\\.");
          String[] dtTill = column.till.split("\\.");
          LocalDate fromDate = LocalDate.of(Integer.parseInt(dtFrom[2]), Integer.parseInt(dtFrom[1]), Integer.parseInt(dtFrom[0]));
          LocalDate tillDate = LocalDate.of(Integer.parseInt(dtTill[2]), Integer.parseInt(dtTill[1]), Integer.parseInt(dtTill[0]));
          yield GuiUtil.randomDate(fromDate, tillDate);
        }
        //string by extern stream
        case "Extern" -> GuiUtil.randomListEntry(column.generator, column.from);
        // Any other generator name is itself passed on as the name of the list to draw from.
        default -> GuiUtil.randomListEntry(column.generator, null);
      };
    } catch (NumberFormatException ne) {
      throw new SqlException("Column: " + column.getName() + "\nThere is a data conversion problem: " + column.from + "/" + column.till);
    }
  }// generateValue

  /**
   * Decides whether a column appears in inserts at all. Required columns always appear. An
   * optional column without a generator is left out unless it is a foreign key or an
   * auto-increment primary key, and an optional column with a generator is left out only when that
   * generator is "No".
   */
  private static boolean isLeftOut(AttributeNode column) {
    if (!column.isOptional()) return false;
    if (column.generator == null) return column.getForeignKey() == null && !(column.isPrimaryKey() && column.isAutoIncrement());
    return column.generator.equals("No");
  }

  private static void checkColumnValues(RmTable rmTable, HashMap columnValues) {
    Iterator l = rmTable.getReferencedTables().iterator();
    while (l.hasNext()) {
      RmTable referencedTable = (RmTable) l.next();
      Iterator r = referencedTable.getColumns().iterator();
      while (r.hasNext()) {
        AttributeNode referencedColumn = (AttributeNode) r.next();
        if (!referencedColumn.isPrimaryKey()) {
          continue;
        }
        ArrayList values = (ArrayList) columnValues.get(referencedTable.getTableName() + "." + referencedColumn.getName());
        if (values == null) {
          return;
        }
      }
    }
  }

  /**
   * SneakyThrows lets SqlException from generation escape without a declaration, so it reaches the
   * generator methods through writeInserts. Returns a map from "table.column" to a list of string
   * values, one per row.
   */
  @SneakyThrows
  private HashMap createColumnValues() {
    Platform.runLater(() -> {
      ScriptProgressStage.instance.getStatusLabel().setText("create column values");
    });
    HashMap columnValueMap = new HashMap();
//fill first values with weak tables, eleminate requests from the beginning
    Database rmDb = this;
    Iterator t = rmDb.tables.iterator();
    while (t.hasNext()) {
      RmTable rmTable = (RmTable) t.next();
      if (rmTable.isWeak()) {
        Iterator i = rmTable.getColumns().iterator();
        while (i.hasNext()) {
          AttributeNode column = (AttributeNode) i.next();
          if (isLeftOut(column)) continue;
          columnValueMap.put(rmTable.getTableName() + "." + column.getName(), null);
        }
      }
    }//weak tables

    HashMap columnValues2Fill = columnValueMap;
    boolean columnValuesComplete = false;

    // remember externalDataInputSources
    rmDb = this;
    t = rmDb.tables.iterator();
    while (t.hasNext()) {
      RmTable rmTable = (RmTable) t.next();
      Iterator i = rmTable.getColumns().iterator();
      while (i.hasNext()) {
        AttributeNode column = (AttributeNode) i.next();
        // External sources open the file named in till as UTF-8 and cache the reader under the key
        // in from, so columns with the same key share one reader.
        if (column.generator != null) {
          if (column.generator.equals("Extern")) {
            BufferedReader fisExtern = AppResources.randomDataCache.get(column.from);
            if (fisExtern == null)
              try {
                fisExtern = new BufferedReader(new InputStreamReader(new FileInputStream(column.till), StandardCharsets.UTF_8));
                AppResources.randomDataCache.put(column.from, fisExtern);
              } catch (FileNotFoundException e) {
                throw new SqlException("There is a problem with an external datasource:" + column.getName());
              }
          }
        }

      }
    }// remember external DataInputSource

    //work with keys
    rmDb = this;
    // Links each foreign key column's table to its referenced table, matched by exact name, and
    // records that table's primary key columns in the attribute index.
    t = rmDb.tables.iterator();
    while (t.hasNext()) {
      RmTable rmTable = (RmTable) t.next();
      Iterator i = rmTable.getColumns().iterator();
      while (i.hasNext()) {
        AttributeNode referencedColumn = (AttributeNode) i.next();
        if (referencedColumn.getForeignKey() != null) {
          String refTableName = referencedColumn.getForeignKey().getName();
          RmTable rmRefTable = null;
          Iterator k = rmDb.tables.iterator();
          while (k.hasNext()) {
            RmTable tmpTable = (RmTable) k.next();
            if (tmpTable.getTableName().equals(refTableName)) {
              rmRefTable = tmpTable;
              break;
            }
          }
          rmTable.addReferencedTable(rmRefTable);
          assert rmRefTable != null;
          ArrayList refTableColumns = rmRefTable.getPrimaryKeyColumns();
          rmTable.getAttributeIndex().put(rmRefTable, refTableColumns);
        }
      }
    }//fill table references

    // Repeats full passes until every seeded column has values. A foreign key column whose
    // referenced list does not exist yet gets nothing in a pass and is retried in the next, so
    // tables listed before the tables they reference are still filled.
    while (!columnValuesComplete) {
      Iterator t2 = tables.iterator();
      while (t2.hasNext()) {
        RmTable rmTable = (RmTable) t2.next();
        Iterator i = rmTable.getColumns().iterator();
        while (i.hasNext()) {
          AttributeNode column = (AttributeNode) i.next();

          //skip manuel inserted values
          if (isLeftOut(column)) {
            continue;
          }
          // A column that already has a list is skipped in later passes. Lists are stored only
          // when non-empty, so unfilled columns stay null and are retried.
          boolean valueAlreadySet = true;
          ArrayList columnValues = new ArrayList();
          ArrayList oValues = (ArrayList) columnValues2Fill.get(rmTable.getTableName() + "." + column.getName());
          if (oValues == null) valueAlreadySet = false;

          // PK + autoIncrement ?
          if (column.isPrimaryKey() && column.isAutoIncrement() && valueAlreadySet == false) {// generate sequence
            // Numbers the rows from the column's auto-increment value. For example, a start of 100
            // with sequence 3 gives "100", "101", "102".
            long autoIncrementValue = column.getAutoIncrementValue();
            //generate sequence
            for (int c = 0; c < rmTable.getSequence(); c++) {
              columnValues.add(String.valueOf(autoIncrementValue++));
            }
          } else if (column.isPrimaryKey() && column.getForeignKey() == null && valueAlreadySet == false) {
            // Values for generated primary keys may repeat; writeInserts removes rows whose key
            // combination repeats.
            for (int c = 0; c < rmTable.getSequence(); c++) {
              columnValues.add(String.valueOf(generateValue(column)));
            }
          } else if (column.isPrimaryKey() && column.getForeignKey() != null && valueAlreadySet == false) {
            HashMap ret = fillForeignValues(columnValues2Fill, rmTable, column, columnValues);
            if (ret != null) {
              return ret;
            }
          } // pk
          else if (column.getForeignKey() != null && valueAlreadySet == false) {
            fillForeignValues(columnValues2Fill, rmTable, column, columnValues);
          }
          // other columns
          else if (valueAlreadySet == false) {
            //check for contains
            if (column.isUnique()) {
              // Unique columns draw until an unseen value appears. When the cached value list or
              // the range has fewer values than rows, this fails early instead of drawing forever.
              // Other generators get no such check.
              int maxNumber = -1;
              ArrayList inputList = null;
              AttributeNode copyOfColumn = column;
              if (copyOfColumn.generator.equals("Extern")) {
                inputList = GuiUtil.cache.get(copyOfColumn.from);
                if (inputList == null) {
                  GuiUtil.loadList("Extern", copyOfColumn.from);
                  inputList = GuiUtil.cache.get(copyOfColumn.from);
                }
              } else {
                inputList = GuiUtil.cache.get(copyOfColumn.generator);
              }
              // A cached list size bounds the distinct values, and -1 means no bound is known.
              maxNumber = inputList != null ? inputList.size() : -1;
              // Ranges hold as many values as their generators draw: till - from + 1 integers,
              // 10^n values on each side of the point, 26^length texts and the days from .. till - 1.
              // Parameters that cannot be read are left to generateValue, which reports them.
              try {
                switch (copyOfColumn.generator) {
                  // For example, from 1 till 10 gives 10 values, so a unique column with sequence
                  // 20 is rejected.
                  case "Random Integer" -> maxNumber = Integer.parseInt(copyOfColumn.till) - Integer.parseInt(copyOfColumn.from) + 1;
                  // For example, from 2 and till 2 gives 100 times 100, or 10000 values.
                  case "Random Decimal" -> maxNumber = (int) (Math.pow(10, Integer.parseInt(copyOfColumn.from)) * Math.pow(10, Integer.parseInt(copyOfColumn.till)));
                  // For example, a length of 3 gives 26 cubed, or 17576 texts.
                  case "Random Text" -> maxNumber = (int) Math.pow(26, Integer.parseInt(copyOfColumn.from));
                  case "Random Date" -> maxNumber = (int) (LocalDate.parse(copyOfColumn.till, DateTimeFormatter.ofPattern("d.M.y")).toEpochDay()
                      - LocalDate.parse(copyOfColumn.from, DateTimeFormatter.ofPattern("d.M.y")).toEpochDay());
                  default -> { }
                }
              } catch (NumberFormatException | DateTimeException e) {
              }
              if (maxNumber != -1) {
                if (maxNumber < rmTable.getSequence()) {
                  throw new SqlException("Column " + column.getName() + " is defined as unique. \nNot enough values for generation mode\nMax numbers allowed: " + maxNumber + "\n" + column.generator + "/" + column.from + "/" + column.till);
                }
              }
            }

            // For unique columns, draws again while the value is already in this column's list.
            // The check only compares against rows generated for this column in this pass.
            for (int c = 0; c < rmTable.getSequence(); c++) {
              String tmpValue = generateValue(column);
              while (column.isUnique()) {
                if (!columnValues.contains(tmpValue)) {
                  break;
                }
                tmpValue = generateValue(column);
              }
              columnValues.add(String.valueOf(tmpValue));
            }
          }

          // An empty list is not stored, so a foreign key column whose source was missing stays
          // unset and is tried again.
          if (columnValues.size() > 0) {
            columnValues2Fill.put(rmTable.getTableName() + "." + column.getName(), columnValues);
          }

        }//columns
      }//tables

      // check
      // row values for every weak table must available to proceed
      boolean isRowReady = true;
      rmDb = this;
      int available = 0;
      t = rmDb.tables.iterator();
      while (t.hasNext()) {
        RmTable rmTable = (RmTable) t.next();
        if (rmTable.isWeak()) {
          Iterator i = rmTable.getColumns().iterator();
          while (i.hasNext()) {
            AttributeNode column = (AttributeNode) i.next();
            ArrayList columnValuest = (ArrayList) columnValues2Fill.get(rmTable.getTableName() + "." + column.getName());
            if (columnValuest != null) {
              if (columnValuest.size() > 0) {
                available++;
              }
            }
          }
        }
      }// weak tables
      // The pass is complete once the number of filled weak-table columns reaches the number of
      // keys in the map.
      if (available < columnValues2Fill.size()) {
        isRowReady = false;
      }

      if (isRowReady) {
        columnValuesComplete = true;
      }

    } //while not complete
    return columnValues2Fill;
  }// createColumnValues


  /**
   * Fills one row value per sequence step by cycling through the referenced column's list. For
   * example, a referenced list a, b, c with sequence 5 gives a, b, c, a, b. If that list does not
   * exist yet, nothing is added. Returns null.
   */
  private HashMap fillForeignValues(HashMap columnValues2Fill, RmTable rmTable, AttributeNode column, ArrayList columnValues) {
    HashMap ret = null;
    checkColumnValues(rmTable, columnValues2Fill);
    for (int i = 0; i < rmTable.getSequence(); i++) {
      ArrayList columnValuesFromRefTable = (ArrayList) columnValues2Fill.get(column.getForeignKey().getName() + "." + column.getForeignKey().getColumnName());
      if (columnValuesFromRefTable == null) break;
      columnValues.add(String.valueOf(columnValuesFromRefTable.get(i % columnValuesFromRefTable.size())));
    }
    return ret;
  }// fillReferences

  /**
   * Generates all values first, removes rows with repeated primary key combinations, then writes
   * the inserts of every weak table into the given buffer.
   */
  private void writeInserts(StringBuffer script, boolean insertPerLine, boolean generateMysql) {// inserts
    HashMap columnValues = createColumnValues();

//check for existing PK doubled pk's
    for (RmTable rmTable : (ArrayList<RmTable>) tables) {
      ArrayList pkColumnList = new ArrayList();
      for (AttributeNode colum : (ArrayList<AttributeNode>) rmTable.getColumns()) {
        if (colum.isPrimaryKey()) {
          pkColumnList.add(rmTable.getTableName()+"."+colum.getName());
        }
      }
      ArrayList comboList = new ArrayList();
      int correctionCount = 0;
      try {
        for (int i = 0; i < rmTable.getSequence(); i++) {
          StringBuilder pks = new StringBuilder();
          for (String p : (ArrayList<String>) pkColumnList) {
            // Concatenates the row's primary key values into one string, which is compared against
            // the combinations already seen.
            pks.append((String) ((ArrayList) columnValues.get(p)).get(i));
          }
          if (!comboList.contains(pks.toString())) {
            comboList.add(pks.toString());
          } else {
            // A repeated combination removes row i from every column list of the table. Then i is
            // stepped back so that the row now shifted into position i is checked too.
            for (AttributeNode colum : (ArrayList<AttributeNode>) rmTable.getColumns()) {
              ArrayList l = ((ArrayList) columnValues.get(rmTable.getTableName() + "." + colum.getName()));
              if (l == null) continue;
              l.remove(i);
              columnValues.put(rmTable.getTableName() + "." + colum.getName(),l);
            }
            i--;
            correctionCount++;
          } // doubled combination in pk
        } // every row for table
      } catch (IndexOutOfBoundsException ie) {
        //omit
      }// for every pk
      // adapt sequence
      rmTable.setSequence(rmTable.getSequence()-correctionCount);
    }

    script.append("-- insert-#################################################\n");
    // SQL Server gets an explicit transaction around the rows, which the final commit of the
    // script closes.
    if (generateMysql==false) script.append("begin transaction;\n");

    for (RmTable rmTablex : (ArrayList<RmTable>) this.tables) {
      final RmTable rmTable = rmTablex;
      if (rmTable.isWeak()) {
        Platform.runLater(() -> {
          ScriptProgressStage.instance.getStatusLabel().setText(rmTable.getTableName() + " ... create");
        });

        // allow explicit values for identity columns
        script.append("\n-- table ").append(rmTable.getTableName());
        // Only SQL Server tables that have a foreign key column get identity_insert switched on
        // around their rows; MySQL gets nothing here.
        if (!rmTable.hasForeignKeyColumn() || generateMysql == true) ;
        else {
          script.append("\nset identity_insert ").append(rmTable.getTableName()).append(" on;\n");
        }
        for (int i = 0; i < rmTable.getSequence(); i++) {
          if (insertPerLine == false) {
            //write every line
            if (i == 0) {
              // The multi-row form writes the header once, then one parenthesised row per line.
              // Rows are separated by commas, and the last row ends with a semicolon.
              writeInsertHeader(script, rmTable);
            }

            script.append("\t\t(");
            StringBuilder values = new StringBuilder();
            // columns values tmp
            for (AttributeNode colum : (ArrayList<AttributeNode>) rmTable.getColumns()) {
              AttributeNode column = colum;
              if (!isLeftOut(column)) {
                ArrayList values2 = (ArrayList) columnValues.get(rmTable.getTableName() + "." + column.getName());
                // Every value is written as a quoted string literal with single quotes doubled.
                // For example, it's becomes 'it''s'. The column filter matches the header, so
                // positions line up.
                values.append("'").append(((String) values2.get(i)).replace("'", "''")).append("',");
              }
            }
            values = new StringBuilder(values.substring(0, values.length() - 1));
            values.append(")");
            script.append(values).append((i < rmTable.getSequence() - 1 ? "," : ";")).append("\n");
          } else { // if insertpperline.
            // The per-row form repeats the header for each row. Each statement ends with ");" and
            // the next header starts on a new line.
            writeInsertHeader(script, rmTable);
            script.append("\t\t(");
            StringBuilder values = new StringBuilder();
            // columns values tmp
            for (AttributeNode colum : (ArrayList<AttributeNode>) rmTable.getColumns()) {
              AttributeNode column = colum;
              if (!isLeftOut(column)) {
                ArrayList values2 = (ArrayList) columnValues.get(rmTable.getTableName() + "." + column.getName());
                values.append("'").append(((String) values2.get(i)).replace("'", "''")).append("',");
              }
            }
            values = new StringBuilder(values.substring(0, values.length() - 1));
            values.append(");");
            script.append(values);
          }
        }//for sequences
        // disable identity insert
        if (rmTable.hasForeignKeyColumn() && generateMysql==false) {
          script.append("\nset identity_insert ").append(rmTable.getTableName()).append(" off;\n");
        }

      }//weak table

     // Posts the done status for every table, weak or not.
     Platform.runLater(() -> {
        ScriptProgressStage.instance.getStatusLabel().setText(rmTable.getTableName() + " ... done");
      });
    }
  }

  /**
   * Lists the included columns in table order, using the same isLeftOut filter as the value rows,
   * so the header and the values always have the same length.
   */
  private static void writeInsertHeader(StringBuffer script, RmTable rmTable) {
    script.append("\ninsert into ").append(rmTable.getTableName()).append("(");
    StringBuilder columns = new StringBuilder();
    for (AttributeNode colum : (ArrayList<AttributeNode>) rmTable.getColumns()) {
      AttributeNode column = colum;
      if (!isLeftOut(column)) {
        columns.append(column.getName()).append(",");
      }
    }
    columns = new StringBuilder(columns.substring(0, columns.length() - 1));
    columns.append(")");
    script.append(columns).append(" values\n");
  }

  /**
   * Returns the primary key columns of the table whose graphical element id matches, or null when
   * no table matches.
   */
  public final ArrayList getRowsByTableId(long id) {
    for (RmTable table : (ArrayList<RmTable>) tables) {
      RmTable rmTable = table;
      if (rmTable.getGraphicalElementId() == id) return rmTable.getPrimaryKeyColumns();
    }
    return null;
  }

  /**
   * Returns the first table with the given graphical element id, or null.
   */
  public final RmTable findTableById(long id) {
    for (RmTable table : (ArrayList<RmTable>) tables) {
      RmTable rmTable = table;
      if (rmTable.getGraphicalElementId() == id) return rmTable;
    }
    return null;
  }

  /**
   * Searches every column of every table and returns the table that owns the first column with the
   * given id, or null.
   */
  public final RmTable findTableByColumnId(long id) {
    for (RmTable table : (ArrayList<RmTable>) tables) {
      RmTable rmTable = table;
      for (AttributeNode colum : (ArrayList<AttributeNode>) rmTable.getColumns()) {
        AttributeNode column = colum;
        if (column.getId() == id) {
          return rmTable;
        }
      }
    }
    return null;
  }

}
