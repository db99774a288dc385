/*
 * Turns a list of ER diagram elements into the tables, columns and foreign keys of a
 * RelationalModel, and can also merge the diagrams saved behind several editor tabs into one
 * element list. transformToRelationalModel runs a fixed series of passes over the shared element
 * list: entity-set tables, ISA key propagation, relationship and multi-valued-attribute tables,
 * associative and weak entity sets, then binary and n-ary relationships. Later passes read key
 * columns that earlier passes wrote into the model by element number, so the pass order matters.
 * Every helper finds connections by scanning the line elements of the list for a line whose start
 * or end has a given element number. A validation failure shows an error dialog, resets the view
 * through handleTransformationError and returns false, leaving the model partly built.
 */
package at.fos.ermodel.gui;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.util.ArrayList;

import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Tab;

/**
 * Holds the element list and a few fields that transformToRelationalModel and its recursive
 * helpers share during one run; an instance is meant to be used from the JavaFX thread because it
 * creates dialogs and restyles controls of the view.
 */
public class ERModelTransformer {
	/**
	 * Source of the dark-mode flag passed to every error dialog and of the controls that
	 * handleTransformationError resets.
	 */
	private MainView view;
	/**
	 * Flat list of all figures and lines of the diagram; connections are derived from the lines in
	 * it, so figures and their lines must both be present for lookups to work.
	 */
	private ArrayList<Graphic_Main_Elem> graphicElements;
	/**
	 * Target of the transformation; its tables are replaced at the start of each
	 * transformToRelationalModel call.
	 */
	private RelationalModel relationalModel;
	/**
	 * Element numbers of ISA top entity sets already queued, so a hierarchy reached through
	 * several ISA nodes is traversed once.
	 */
	private ArrayList<Long> esTraversed;
	/**
	 * Written by every recursive call of getTopES; after the outermost call returns it holds the
	 * highest entity set reached.
	 */
	private Graphic_ES_Elem topES;
	/**
	 * Set by traverseThroughISA on an ISA problem; checked once after all hierarchies were
	 * traversed, because the recursive traversal returns void.
	 */
	private boolean isaTransformationError;
	

	/**
	 * Copies the element references into the own list, so adding to or removing from the caller's
	 * list later does not change this transformer; the elements themselves are shared objects.
	 */
	public ERModelTransformer(MainView view, ArrayList<Graphic_Main_Elem> graphicElements, RelationalModel relationalModel) {
		this(view);
		for (int i = 0; i< graphicElements.size(); i++) {
			this.graphicElements.add(graphicElements.get(i));
		}
		this.relationalModel = relationalModel;
	}

	/**
	 * Starts with an empty element list and sets no relational model; elements come from addModel
	 * or mergeAllModelsInPanes.
	 */
	public ERModelTransformer(MainView view) {
		this.view = view;
		graphicElements = new ArrayList<Graphic_Main_Elem>();
	}

	/**
	 * Appends every element as is, without checking for duplicates or element numbers already
	 * present.
	 */
	public void addModel(ArrayList<Graphic_Main_Elem> graphicElements) {
		for (int i = 0; i< graphicElements.size(); i++) {
			this.graphicElements.add(graphicElements.get(i));
		}
	}

	/**
	 * Returns true when every pass succeeded; the model's tables are then sorted by name. Returns
	 * false right after the first failing check, with an error dialog already shown. Element
	 * numbers are used as table identifiers throughout, so they must be unique in graphicElements.
	 */
	public boolean transformToRelationalModel() {
		// Starts from an empty table list so a repeated call does not keep tables of an earlier
		// run.
		relationalModel.setTables(new ArrayList<Table>());
		// get all tables of entity sets
		this.esTraversed = new ArrayList<Long>();
		// First pass: one table per entity set whose createRelation flag is set, with its own
		// attribute columns only; foreign keys come in later passes.
		for (Graphic_Main_Elem gme : graphicElements) {
			Table table = null;
			String relationName = null;
			Graphic_ES_Main_Elem entitySet = null;
			if (gme instanceof Graphic_ES_Main_Elem) {
				entitySet = (Graphic_ES_Main_Elem) gme;
				// Entity sets marked to create no relation get no table, so later lookups of their
				// table by element number find none.
				if (entitySet.getCreateRelation() != true)
					continue;
				// The table name is the prefix plus the relation name, e.g. prefix "t_" and name
				// "Person" give "t_Person"; an empty prefix leaves the name alone.
				relationName = entitySet.getRelationName();
				if (entitySet.getRelationPraefix().length() > 0)
					relationName = entitySet.getRelationPraefix() + entitySet.getRelationName();
				// Besides the name and prefix the table keeps the element number it stems from,
				// which later passes use to find it again, and the insert and CSV loading settings
				// of the entity set.
				table = new Table(relationName, entitySet.getRelationPraefix(), gme.getElementNr(), entitySet.getCreateInserts(), entitySet.getNumberRowsToInsert(), entitySet.isLoadDataFromCSV(), entitySet.getPathAndfilenameOfCSV(), entitySet.getLoadDataCommand());
				// Key attr could be 0 or 1 for entity-sets
				ArrayList<Graphic_Main_Elem> keyAttributes = getKeyAttributes(gme);
				// More than one full key attribute aborts the whole transformation, not just this
				// entity set.
				if (keyAttributes.size() > 1) {
					new MessageDialog(null, AlertType.ERROR, "Transformation error", "","Only one full key is allowed: " + gme.getName(), true, AppSettings.applicationImageIconAsICO, "OK", "Cancel", AppSettings.ButtonBackgroundColor, AppSettings.MouseSelectedColor, AppSettings.FocusOnComponentColor, this.view.menuDarkMode.isSelected());
					handleTransformationError();
					return false;
				}
				// Weak key attributes are counted separately; for entity sets that are not weak or
				// associative, exactly one weak key is rejected, while two or more are accepted.
				ArrayList<Graphic_Main_Elem> weakkeyAttributes = getWeakKeyAttributes(gme);
				if (!(gme instanceof Graphic_ES_Weak_Elem) && !(gme instanceof Graphic_RS_Main_Elem) && !(gme instanceof Graphic_ES_Assoc_Elem)) {
					// a single weak key is not allowed for ordinary entity sets
					if (weakkeyAttributes.size() == 1) {
						new MessageDialog(null, AlertType.ERROR, "Transformation error", "","One weak key alone is not allowed: " + gme.getName(), true, AppSettings.applicationImageIconAsICO, "OK", "Cancel", AppSettings.ButtonBackgroundColor, AppSettings.MouseSelectedColor, AppSettings.FocusOnComponentColor, this.view.menuDarkMode.isSelected());
						handleTransformationError();
						return false;
					}
				}
				// An entity set may use full keys or weak keys but not both.
				if (weakkeyAttributes.size() > 0 && keyAttributes.size() > 0) {
					new MessageDialog(null, AlertType.ERROR, "Transformation error", "","There is a mix between key and weak key: " + gme.getName(), true, AppSettings.applicationImageIconAsICO, "OK", "Cancel", AppSettings.ButtonBackgroundColor, AppSettings.MouseSelectedColor, AppSettings.FocusOnComponentColor, this.view.menuDarkMode.isSelected());
					handleTransformationError();
					return false;
				}
				// Key attributes are among these, so their columns get the key flag from the
				// attribute itself; composite attributes without an own column contribute their
				// sub-attributes instead.
				ArrayList<Graphic_Main_Elem> attributes = getAttributes(gme);
				table = addColumnsToTable(table, attributes);
			}
			// table stays null for every element that is not an entity set or that was skipped, so
			// only entity-set tables are added here.
			if (table != null) {
				boolean tableAdded = false;
				// addTable returns false for a name already taken; the entity set's relation name
				// then gets "_1" appended and the add is retried, e.g. "Person" becomes
				// "Person_1", then "Person_1_1". The new name is written back to the diagram
				// element.
				while (tableAdded == false) {
					if (relationalModel.addTable(table) == false) {
						// table not added because already exists. table could become renamed because relation should be unique
						new MessageDialog(null, AlertType.ERROR, "Transformation error", "","Relation name must be unqiue: \n" + "Entity set: " + entitySet.getName() + "\n" + "There is a table with this name " + table.getTablename() + " - postfix added", true, AppSettings.applicationImageIconAsICO, "OK", "Cancel", AppSettings.ButtonBackgroundColor, AppSettings.MouseSelectedColor, AppSettings.FocusOnComponentColor, this.view.menuDarkMode.isSelected());
						entitySet.setRelationName(entitySet.getRelationName() + "_1");
						relationName = entitySet.getRelationPraefix() + entitySet.getRelationName();
						table.setTablename(relationName);
					}
					else
						tableAdded = true;
				}
			}
		}
		// collect the top entity sets of all ISA hierarchies
		ArrayList<Graphic_ES_Elem> topESets = new ArrayList<Graphic_ES_Elem>();
		// Second pass: for each ISA node, walk up the hierarchy to its top entity set and collect
		// each top once.
		for (Graphic_Main_Elem gme : graphicElements) {
			if (gme instanceof Graphic_RS_ISA_Elem) {
				Graphic_RS_ISA_Elem grsisae = (Graphic_RS_ISA_Elem) gme;
				// go upwards to find the toppest ES
				this.topES = null;
				try {
					this.topES = getTopES(grsisae);
					// Several ISA nodes of one hierarchy lead to the same top; the element number
					// check keeps one entry per top.
					if (this.esTraversed.contains(this.topES.getElementNr()) == false) {
						this.esTraversed.add(this.topES.getElementNr());
						topESets.add(this.topES);
					}
				} catch (StackOverflowError e) {
					new MessageDialog(null, AlertType.ERROR, "Transformation error", "","ISA Problem, e.g. cycle in hierarchy: " + grsisae.getName(), true, AppSettings.applicationImageIconAsICO, "OK", "Cancel", AppSettings.ButtonBackgroundColor, AppSettings.MouseSelectedColor, AppSettings.FocusOnComponentColor, this.view.menuDarkMode.isSelected());
					handleTransformationError();
					return false;
				}
			} else
				continue;
		}
		// add the key columns of the top entity sets to their specializations
		isaTransformationError = false;
		// Pushes the key columns of each top down into all specializations before relationships
		// are handled, so later passes that copy keys of a specialization already see them.
		for (Graphic_ES_Elem gme : topESets) {
			traverseThroughISA((Graphic_ES_Elem) gme);
		}
		// Checked once after all tops, since traverseThroughISA only sets the flag and stops its
		// own branch.
		if (isaTransformationError) {
			handleTransformationError();
			return false;
		}
		// create tables for relationship types; tables of 1:1 and 1:n relationships are removed later
		for (Graphic_Main_Elem gme : graphicElements) {
			// Third pass: one table per relationship with createRelation set, holding the
			// relationship's own attribute columns; the foreign key columns are added later.
			Table table = null;
			String relationName = null;
			Graphic_RS_Main_Elem relationshipType = null;
			if (gme instanceof Graphic_RS_Main_Elem) {
				relationshipType = (Graphic_RS_Main_Elem) gme;
				if (relationshipType.getCreateRelation() != true)
					continue;
				relationName = relationshipType.getRelationName();
				if (relationshipType.getRelationPraefix().length() > 0)
					relationName = relationshipType.getRelationPraefix() + relationshipType.getRelationName();
				table = new Table(relationName, relationshipType.getRelationPraefix(), gme.getElementNr(), relationshipType.getCreateInserts(), relationshipType.getNumberRowsToInsert(), relationshipType.isLoadDataFromCSV(), relationshipType.getPathAndfilenameOfCSV(), relationshipType.getLoadDataCommand());
				ArrayList<Graphic_Main_Elem> attributes = getAttributes(gme);
				// For 1:1 and 1:n relationships these attribute columns are rebuilt in an
				// entity-set table later and this table is then removed.
				table = addColumnsToTable(table, attributes);
			}
			if (table != null) {
				boolean tableAdded = false;
				while (tableAdded == false) {
					if (relationalModel.addTable(table) == false) {
						// table not added because already exists. table could become renamed because relation should be unique
						new MessageDialog(null, AlertType.ERROR, "Transformation error", "","Relation name must be unqiue: \n" + "Entity set: " + relationshipType.getName() + "\n" + "There is a table with this name " + table.getTablename() + " - postfix added", true, AppSettings.applicationImageIconAsICO, "OK", "Cancel", AppSettings.ButtonBackgroundColor, AppSettings.MouseSelectedColor, AppSettings.FocusOnComponentColor, this.view.menuDarkMode.isSelected());
						relationshipType.setRelationName(relationshipType.getRelationName() + "_1");
						relationName = relationshipType.getRelationPraefix() + relationshipType.getRelationName();
						table.setTablename(relationName);
					}
					else
						tableAdded = true;
				}
			}
		}
		// construct tables for multi value attributes ...
		for (Graphic_Main_Elem gme : graphicElements) {
			// Fourth pass: each multi-valued attribute gets its own table, whose key is the
			// attribute column plus the key columns copied from its owner entity set.
			Table table = null;
			String relationName = null;
			Graphic_ATTR_Multi_Elem mvAttribute = null;
			if (gme instanceof Graphic_ATTR_Multi_Elem) {
				mvAttribute = (Graphic_ATTR_Multi_Elem) gme;
				relationName = mvAttribute.getMVRelationName();
				if (mvAttribute.getMVRelationNamePraefix().length() > 0)
					relationName = mvAttribute.getMVRelationNamePraefix() + mvAttribute.getMVRelationName();
				// Tables of multi-valued attributes never get generated inserts or CSV loading.
				table = new Table(relationName, mvAttribute.getMVRelationNamePraefix(), gme.getElementNr(), false, 0, false, null, null);
				// The value column is the table prefix, column name and optional postfix, e.g.
				// "mv_" + "phone" + "_nr" gives "mv_phone_nr"; it is a non-nullable key column.
				Column column = new Column(mvAttribute.getMVRelationNamePraefix() + mvAttribute.getColumnName()
						+ (mvAttribute.getColumnPostfix() != null && mvAttribute.getColumnPostfix().length()>0 ? mvAttribute.getColumnPostfix() : ""), 
						mvAttribute.getDatatype(), true, false, false, false, mvAttribute.getAutoincrementStartAt(), null, table.getReferstoGraphicalElement(), null, null, null);
				table.addColumn(column);
				// now add foreign key attributes
				Graphic_ES_Main_Elem gesme = getESGivenNumber(gme.getElementNr());
				Table tableForgemse = relationalModel.getTableGivenNumber(gesme.getElementNr());
				// Only the key columns of the owner are copied; each becomes a non-nullable column
				// with a foreign key to the owner table under the same column name.
				ArrayList<Column> keyColumns = relationalModel.getKeyColumnsGivenRelation(gesme.getElementNr());
				for (Column refcolumn : keyColumns) {
					column = new Column(mvAttribute.getMVRelationNamePraefix() + refcolumn.getColumnName(), refcolumn.getDatatype(), false, false,
							false, false, refcolumn.getAutoincrementStartAt(), new ForeignKey(tableForgemse.getTablename(), refcolumn.getColumnName()), gme.getElementNr(), null, null, null);
					table.addColumn(column);
				}
			}
			if (table != null) {
				boolean tableAdded = false;
				while (tableAdded == false) {
					if (relationalModel.addTable(table) == false) {
						// table not added because already exists. table could become renamed because relation should be unique
						new MessageDialog(null, AlertType.ERROR, "Transformation error", "","Relation name must be unqiue: \n" + "Entity set: " + mvAttribute.getName() + "\n" + "There is a table with this name " + table.getTablename() + " - postfix added", true, AppSettings.applicationImageIconAsICO, "OK", "Cancel", AppSettings.ButtonBackgroundColor, AppSettings.MouseSelectedColor, AppSettings.FocusOnComponentColor, this.view.menuDarkMode.isSelected());
						mvAttribute.setMVRelationName(mvAttribute.getMVRelationName() + "_1");
						relationName = mvAttribute.getMVRelationNamePraefix() + mvAttribute.getMVRelationName();
						table.setTablename(relationName);
					}
					else
						tableAdded = true;
				}
			}
		}
		// associative entity sets: add the key columns of all connected entity sets
		for (Graphic_Main_Elem gme : graphicElements) {
			// Fifth pass: associative entity sets receive the key columns of every entity set
			// connected to them as foreign key columns.
			if (gme instanceof Graphic_ES_Assoc_Elem) {
				Graphic_ES_Assoc_Elem grsem = (Graphic_ES_Assoc_Elem) gme;
				// Lines to attributes are skipped, so only entity sets reached by other lines
				// count as connected.
				ArrayList<Graphic_ES_Main_Elem> gesme = getConnectedESToAssociativeESGivenElemNumber(grsem.getElementNr());
				// get all key attributes
				boolean partPrimary = true;
				// The copied columns become part of the primary key only when the associative
				// entity set has no full key of its own.
				ArrayList<Graphic_Main_Elem> keys = getKeyAttributes(grsem);
				if ((keys.size() > 0)) 
					partPrimary = false;
				keys = getWeakKeyAttributes(grsem);
				if ((partPrimary == false && keys.size() > 0)) {
					// error cannot transform; mixed keys
					new MessageDialog(null, AlertType.ERROR, "Transformation error", "","There is a mix, key and weak key: " + grsem.getName(), true, AppSettings.applicationImageIconAsICO, "OK", "Cancel", AppSettings.ButtonBackgroundColor, AppSettings.MouseSelectedColor, AppSettings.FocusOnComponentColor, this.view.menuDarkMode.isSelected());
					handleTransformationError();
					return false;
				}
				// now put columns into the RS
				for (Graphic_ES_Main_Elem gesme_conn : gesme) {
					Table tableES = relationalModel.getTableGivenNumber(gesme_conn.getElementNr());	
					ArrayList<Column> keyColumns = relationalModel.getKeyColumnsGivenRelation(gesme_conn.getElementNr());
					// The associative entity set's own table, created in the first pass under its
					// element number.
					Table tableRS = relationalModel.getTableGivenNumber(grsem.getElementNr());
					for (Column refcolumn : keyColumns) {
						// A name already used in the table gets "_1" appended, e.g. two connected
						// entity sets both keyed by "id" give "id" and "id_1"; a third would again
						// try "id_1".
						boolean colExists = tableRS.columnExist(tableRS.getTablenamePraefix() + refcolumn.getColumnName());
						Column column = new Column(tableRS.getTablenamePraefix() + refcolumn.getColumnName()
									+ (colExists == true ? "_1" : ""), 
									refcolumn.getDatatype(), partPrimary, false, false, false, refcolumn.getAutoincrementStartAt(), 
									new ForeignKey(tableES.getTablename(), refcolumn.getColumnName()), tableRS.getReferstoGraphicalElement(), null, null, null);
						tableRS.addColumn(column);	
					}
				}
			}
		}
		// identifying relationships: the key columns of the owner go into the weak table
		ArrayList<Graphic_Main_Elem> doneWeakElements = new ArrayList<Graphic_Main_Elem>();
		// Sixth pass: identifying relationships with one weak side and one owner that is not weak
		// copy the owner's keys into the weak table; doneWeakElements records which weak entity
		// sets already have their owner keys.
		for (Graphic_Main_Elem gme : graphicElements) {
			if (gme instanceof Graphic_RS_Main_Elem) {
				Graphic_RS_Main_Elem grsem = (Graphic_RS_Main_Elem) gme;
				if (grsem instanceof Graphic_RS_Identifying_Elem) {
					Graphic_RS_Identifying_Elem grsie = (Graphic_RS_Identifying_Elem) grsem;
					ArrayList<Graphic_ES_Main_Elem> connectedES = getConnectedESToRelationshipGivenElemNumber(grsie.getElementNr());
					// only binary relationships are considered
					if (connectedES.size() >= 2 && connectedES.size() <= 2) {
						Graphic_ES_Main_Elem gw_es = null;
						Graphic_ES_Main_Elem ges = null;
						// Weak-to-weak relationships are left for the iterative pass below, which
						// needs to know which weak side is already complete.
						if (connectedES.get(0) instanceof Graphic_ES_Weak_Elem && connectedES.get(1) instanceof Graphic_ES_Weak_Elem) {
							// nothing to do
							continue;
						}
						// The four checks pick the weak side and the owner regardless of the order
						// the lines appear in the element list.
						if (connectedES.get(0) instanceof Graphic_ES_Weak_Elem && connectedES.get(1) instanceof Graphic_ES_Elem) {
							gw_es = (Graphic_ES_Weak_Elem) connectedES.get(0);
							ges = (Graphic_ES_Elem) connectedES.get(1);
						}
						if (connectedES.get(1) instanceof Graphic_ES_Weak_Elem && connectedES.get(0) instanceof Graphic_ES_Elem) {
							gw_es = (Graphic_ES_Weak_Elem) connectedES.get(1);
							ges = (Graphic_ES_Elem) connectedES.get(0);
						}
						if (connectedES.get(0) instanceof Graphic_ES_Weak_Elem && connectedES.get(1) instanceof Graphic_ES_Assoc_Elem) {
							gw_es = (Graphic_ES_Weak_Elem) connectedES.get(0);
							ges = (Graphic_ES_Assoc_Elem) connectedES.get(1);
						}
						if (connectedES.get(1) instanceof Graphic_ES_Weak_Elem && connectedES.get(0) instanceof Graphic_ES_Assoc_Elem) {
							gw_es = (Graphic_ES_Weak_Elem) connectedES.get(1);
							ges = (Graphic_ES_Assoc_Elem) connectedES.get(0);
						}
						// Marks the weak entity set as complete so weak entity sets identified by
						// it can be resolved later.
						doneWeakElements.add(gw_es);
						// get all key attributes
						boolean partPrimary = true;
						// Owner key columns become part of the weak table's primary key only when
						// the weak entity set has no full key; otherwise they are nullable non-key
						// columns.
						ArrayList<Graphic_Main_Elem> keys = getKeyAttributes(gw_es);
						if ((keys.size() > 0)) 
							partPrimary = false;
						keys = getWeakKeyAttributes(gw_es);
						if ((partPrimary == false && keys.size() > 0)) {
							new MessageDialog(null, AlertType.ERROR, "Transformation error", "","There is a mix between key and weak key: " + gw_es.getName(), true, AppSettings.applicationImageIconAsICO, "OK", "Cancel", AppSettings.ButtonBackgroundColor, AppSettings.MouseSelectedColor, AppSettings.FocusOnComponentColor, this.view.menuDarkMode.isSelected());
							handleTransformationError();
							return false;						
						}						
						// now put columns into the weak table
						Table tableForges = relationalModel.getTableGivenNumber(ges.getElementNr());	
						// Key columns of the owner as they are now, including columns copied there
						// by the ISA pass.
						ArrayList<Column> keyColumns = relationalModel.getKeyColumnsGivenRelation(ges.getElementNr());
						Table tableForgwes = relationalModel.getTableGivenNumber(gw_es.getElementNr());
						for (Column refcolumn : keyColumns) {
							// The column keeps the owner's column name with the weak table's
							// prefix and references the owner table's column of that name.
							Column column = new Column(tableForgwes.getTablenamePraefix() + refcolumn.getColumnName(), 
										refcolumn.getDatatype(), partPrimary, !partPrimary, false, false, refcolumn.getAutoincrementStartAt(), 
										new ForeignKey(tableForges.getTablename(), refcolumn.getColumnName()), tableForgwes.getReferstoGraphicalElement(), null, null, null);
							tableForgwes.addColumn(column);	
						}
					} else {
						// Reached for identifying relationships connected to fewer or more than
						// two entity sets.
						new MessageDialog(null, AlertType.ERROR, "Transformation error", "","There is a problem to transform an identifying rs: " + grsie.getName(), true, AppSettings.applicationImageIconAsICO, "OK", "Cancel", AppSettings.ButtonBackgroundColor, AppSettings.MouseSelectedColor, AppSettings.FocusOnComponentColor, this.view.menuDarkMode.isSelected());
						handleTransformationError();
						return false;
					}
				}
			}
		}
		// count identifying relationships between two weak entity sets
		int countNotTransformedWeakES = 0;
		// Counts identifying relationships between two weak entity sets; each must be resolved in
		// the loop below.
		for (Graphic_Main_Elem gme : graphicElements) {
			if (gme instanceof Graphic_RS_Main_Elem) {
				Graphic_RS_Main_Elem grsem = (Graphic_RS_Main_Elem) gme;
				if (grsem instanceof Graphic_RS_Identifying_Elem) {
					Graphic_RS_Identifying_Elem grsie = (Graphic_RS_Identifying_Elem) grsem;
					ArrayList<Graphic_ES_Main_Elem> connectedES = getConnectedESToRelationshipGivenElemNumber(grsie.getElementNr());
					// only binary relationships are considered
					if (connectedES.size() >= 2 && connectedES.size() <= 2) {
						Graphic_ES_Weak_Elem gw_es = null;
						Graphic_ES_Weak_Elem ges = null;
						// Any pair that is not weak on both sides was handled in the previous
						// pass.
						if (!(connectedES.get(0) instanceof Graphic_ES_Weak_Elem && connectedES.get(1) instanceof Graphic_ES_Weak_Elem)) 
							// nothing to do, skip
							continue;
						countNotTransformedWeakES++;
					} else {
						new MessageDialog(null, AlertType.ERROR, "Transformation error", "","There is a problem to transform an identifying rs: " + grsie.getName(), true, AppSettings.applicationImageIconAsICO, "OK", "Cancel", AppSettings.ButtonBackgroundColor, AppSettings.MouseSelectedColor, AppSettings.FocusOnComponentColor, this.view.menuDarkMode.isSelected());
						handleTransformationError();
						return false;
					}
				}
			}
		}
		// now go through and handle every case ...
		ArrayList<Graphic_Main_Elem> doneIdentifyingRS = new ArrayList<Graphic_Main_Elem>();
		// Starts at -1 so the first iteration is never mistaken for a pass without progress.
		int countBeforePass = -1;
		// Each pass resolves the weak-to-weak relationships whose owner side is already complete,
		// e.g. E owns W1 and W1 owns W2: W1 is complete after the previous pass, so W2 is resolved
		// here, and any weak set owned by W2 in this or a later pass.
		while (countNotTransformedWeakES > 0) {
			// A pass that resolved nothing means no remaining relationship has a complete side,
			// e.g. two weak sets identifying each other, so the loop would never end; it is
			// reported as an error.
			if (countNotTransformedWeakES == countBeforePass) {
				new MessageDialog(null, AlertType.ERROR, "Transformation error", "","There is a problem to transform identifying rs between weak entity sets", true, AppSettings.applicationImageIconAsICO, "OK", "Cancel", AppSettings.ButtonBackgroundColor, AppSettings.MouseSelectedColor, AppSettings.FocusOnComponentColor, this.view.menuDarkMode.isSelected());
				handleTransformationError();
				return false;
			}
			countBeforePass = countNotTransformedWeakES;
			for (Graphic_Main_Elem gme : graphicElements) {
				if (gme instanceof Graphic_RS_Main_Elem) {
					Graphic_RS_Main_Elem grsem = (Graphic_RS_Main_Elem) gme;
					if (grsem instanceof Graphic_RS_Identifying_Elem) {
						Graphic_RS_Identifying_Elem grsie = (Graphic_RS_Identifying_Elem) grsem;
						ArrayList<Graphic_ES_Main_Elem> connectedES = getConnectedESToRelationshipGivenElemNumber(grsie.getElementNr());
						// only binary relationships are considered
						if (connectedES.size() >= 2 && connectedES.size() <= 2) {
							Graphic_ES_Weak_Elem gw_es = null;
							Graphic_ES_Weak_Elem ges = null;
							if (!(connectedES.get(0) instanceof Graphic_ES_Weak_Elem && connectedES.get(1) instanceof Graphic_ES_Weak_Elem)) 
								// nothing to do, skip
								continue;
							// Already resolved in an earlier pass.
							if (doneIdentifyingRS.contains(grsie))
								continue;
							// The side already in doneWeakElements is the owner, the other side
							// receives the keys; if both are complete, index 0 is taken as the
							// owner.
							if (doneWeakElements.contains(connectedES.get(0))) {
								ges = (Graphic_ES_Weak_Elem) connectedES.get(0);
								gw_es = (Graphic_ES_Weak_Elem) connectedES.get(1);
							}
							else
								if (doneWeakElements.contains(connectedES.get(1))) {
									gw_es = (Graphic_ES_Weak_Elem) connectedES.get(0);
									ges = (Graphic_ES_Weak_Elem) connectedES.get(1);
								}
							// Neither side complete yet; the relationship stays counted and is
							// tried again in the next pass.
							if (gw_es == null)
								// owner not transformed yet, retry in the next pass
								continue;
							// Counting down and recording both the relationship and the newly
							// completed weak set lets the next pass build on it.
							countNotTransformedWeakES--;
							doneIdentifyingRS.add(grsie);
							doneWeakElements.add(gw_es);
							// get all key attributes
							boolean partPrimary = true;
							ArrayList<Graphic_Main_Elem> keys = getKeyAttributes(gw_es);
							if ((keys.size() > 0)) 
								partPrimary = false;
							keys = getWeakKeyAttributes(gw_es);
							if ((partPrimary == false && keys.size() > 0)) {
								new MessageDialog(null, AlertType.ERROR, "Transformation error", "","There is a mix between key and weak key: " + gw_es.getName(), true, AppSettings.applicationImageIconAsICO, "OK", "Cancel", AppSettings.ButtonBackgroundColor, AppSettings.MouseSelectedColor, AppSettings.FocusOnComponentColor, this.view.menuDarkMode.isSelected());
								handleTransformationError();
								return false;						
							}						
							// now put columns into the weak table
							Table tableForges = relationalModel.getTableGivenNumber(ges.getElementNr());	
							ArrayList<Column> keyColumns = relationalModel.getKeyColumnsGivenRelation(ges.getElementNr());
							Table tableForgwes = relationalModel.getTableGivenNumber(gw_es.getElementNr());
							for (Column refcolumn : keyColumns) {
								Column column = new Column(tableForgwes.getTablenamePraefix() + refcolumn.getColumnName(), 
											refcolumn.getDatatype(), partPrimary, !partPrimary, false, false, refcolumn.getAutoincrementStartAt(), 
											new ForeignKey(tableForges.getTablename(), refcolumn.getColumnName()), tableForgwes.getReferstoGraphicalElement(), null, null, null);
								tableForgwes.addColumn(column);	
							}
						} else {
							new MessageDialog(null, AlertType.ERROR, "Transformation error", "","There is a problem to transform an identifying rs: " + grsie.getName(), true, AppSettings.applicationImageIconAsICO, "OK", "Cancel", AppSettings.ButtonBackgroundColor, AppSettings.MouseSelectedColor, AppSettings.FocusOnComponentColor, this.view.menuDarkMode.isSelected());
							handleTransformationError();
							return false;
						}
					}
				}
			}		
		}
		// now handle normal relationships ...
		for (Graphic_Main_Elem gme : graphicElements) {
			// Last pass: ordinary relationships, classified by how many entity sets they connect
			// and by the maximum cardinalities on their lines.
			if (gme instanceof Graphic_RS_Main_Elem) {
				Graphic_RS_Main_Elem grsem = (Graphic_RS_Main_Elem) gme;
				if (grsem instanceof Graphic_RS_Elem) {
					ArrayList<Graphic_ES_Main_Elem> gesme = getConnectedESToRelationshipGivenElemNumber(grsem.getElementNr());
					// Fewer than two connected entity sets cannot be turned into foreign keys.
					if (gesme.size() < 2) {
						new MessageDialog(null, AlertType.ERROR, "Transformation error", "","At least two entity-sets must be connected: " + grsem.getName(), true, AppSettings.applicationImageIconAsICO, "OK", "Cancel", AppSettings.ButtonBackgroundColor, AppSettings.MouseSelectedColor, AppSettings.FocusOnComponentColor, this.view.menuDarkMode.isSelected());
						handleTransformationError();
						return false;						
					}
					// Binary relationships, including recursive ones where both lines end at the
					// same entity set.
					if (gesme.size() == 2) {
						// 1:1 or 1:n or n:m
						String minMax0[] = null, 
						       minMax1[] = null;
						String max0=null, max1=null, min0=null, min1=null;	
						// A recursive relationship has two lines to one entity set, so the
						// connected list holds that set twice.
						if (gesme.get(0).equals(gesme.get(1))) {
						    // recursive relationship
							String[] minMaxRecursive = getMinMaxForGivenESRSIfRecursive(grsem.getElementNr(), gesme.get(0).getElementNr());
							min0 = minMaxRecursive[0];
							max0 = minMaxRecursive[1];
							min1 = minMaxRecursive[2];
							max1 = minMaxRecursive[3];
						}
						else {
							// Each array is [minimum, maximum] of the line between the
							// relationship and that entity set.
							minMax0 = getMinMaxForGivenESRS(grsem.getElementNr(), gesme.get(0).getElementNr());
							minMax1 = getMinMaxForGivenESRS(grsem.getElementNr(), gesme.get(1).getElementNr());
							max0 = minMax0[1];
							max1 = minMax1[1];
							min0 = minMax0[0];
							min1 = minMax1[0];
						}
						// Any maximum other than "1" counts as many, e.g. max0 "1" and max1 "n"
						// give 1:n, "n" and "m" give n:m, "1" and "1" give 1:1; exactly one of the
						// three flags ends up true.
						boolean manyToMany = false;
						if (!max0.equals("1") && !max1.equals("1"))
							manyToMany = true;
						boolean oneToMany = false;
						if (max0.equals("1") && !max1.equals("1") || !max0.equals("1") && max1.equals("1"))
							oneToMany = true;
						boolean oneToOne = false;
						if (max0.equals("1") && max1.equals("1"))
							oneToOne = true;
						// 1:1 relationships get no table of their own: foreign key columns and the
						// relationship attributes go into entity-set tables and the relationship
						// table is removed.
						if (oneToOne) {
							// key is not allowed
							boolean keyCorrect = true;
							// A relationship key cannot be kept once the relationship table
							// disappears, so full and weak keys are both rejected.
							ArrayList<Graphic_Main_Elem> keys = getKeyAttributes(grsem);
							if ((keys.size() > 0)) keyCorrect = false;
							if (keyCorrect == true) {
								keys = getWeakKeyAttributes(grsem);
								if ((keys.size() > 0)) keyCorrect = false;
							}
							if (!keyCorrect) {
								new MessageDialog(null, AlertType.ERROR, "Transformation error", "","In 1:1 relationship key is not allowed: " + grsem.getName(), true, AppSettings.applicationImageIconAsICO, "OK", "Cancel", AppSettings.ButtonBackgroundColor, AppSettings.MouseSelectedColor, AppSettings.FocusOnComponentColor, this.view.menuDarkMode.isSelected());
								handleTransformationError();
								return false;						
							}
							// the fk to the min 0 side goes into the table of the min 1 side; if both sides have min 1, each table gets a fk to the other
							Graphic_ES_Main_Elem es_min_1_side = null;
							Graphic_ES_Main_Elem es_min_0_side = null;
							boolean bothSides_min_1 = false;
							// The side with minimum "1" receives the foreign key to the other
							// side, e.g. min0 "1", min1 "0" puts a reference to entity set 1 into
							// the table of entity set 0. With both minimums "1" each table
							// references the other; in every other case, such as "0" and "0",
							// entity set 0 references entity set 1.
							if (min0.equals("1") && min1.equals("0")) {
								es_min_1_side = gesme.get(0);
								es_min_0_side = gesme.get(1);
							} else if (min1.equals("1") && min0.equals("0")) {
								es_min_1_side = gesme.get(1);
								es_min_0_side = gesme.get(0);						
							} else if (min1.equals("1") && min0.equals("1")) {
								es_min_1_side = gesme.get(1);
								es_min_0_side = gesme.get(0);						
								bothSides_min_1 = true; 
							} else {
								es_min_1_side = gesme.get(0);
								es_min_0_side = gesme.get(1);
							} 
							// The relationship table supplies the infix of the new column names
							// and is removed afterwards.
							Table tableRS = relationalModel.getTableGivenNumber(grsem.getElementNr());	
							Table tableES = relationalModel.getTableGivenNumber(es_min_0_side.getElementNr());	
							ArrayList<Column> keyColumns = relationalModel.getKeyColumnsGivenRelation(es_min_0_side.getElementNr());
							Table table_1_side = relationalModel.getTableGivenNumber(es_min_1_side.getElementNr());
							// Column name is prefix, relationship table name, underscore and
							// referenced key name, e.g. "" + "leads_" + "id" gives "leads_id"; the
							// columns are nullable and unique non-key columns.
							for (Column refcolumn : keyColumns) {
								Column column = new Column(table_1_side.getTablenamePraefix() 
										+ (tableRS != null && tableRS.getTablename().length()>0 ? tableRS.getTablename() + "_" : "") 
																 + refcolumn.getColumnName(), 
								   refcolumn.getDatatype(), false, true, true, false, refcolumn.getAutoincrementStartAt(), 
										new ForeignKey(tableES.getTablename(), refcolumn.getColumnName()), table_1_side.getReferstoGraphicalElement(), null, null, null);
								table_1_side.addColumn(column);	
							}
							// With both minimums "1" the other table gets the mirrored foreign key
							// columns as well.
							if (bothSides_min_1) {
								Table tableES_1 = relationalModel.getTableGivenNumber(es_min_1_side.getElementNr());	
								ArrayList<Column> keyColumns_1 = relationalModel.getKeyColumnsGivenRelation(es_min_1_side.getElementNr());
								Table table_0_side = relationalModel.getTableGivenNumber(es_min_0_side.getElementNr());
								for (Column refcolumn : keyColumns_1) {
									Column column = new Column(table_0_side.getTablenamePraefix() 
										+ (tableRS != null && tableRS.getTablename().length()>0 ? tableRS.getTablename() + "_" : "") 
												+ refcolumn.getColumnName(), 
										refcolumn.getDatatype(), false, true, true, false, 
										refcolumn.getAutoincrementStartAt(), new ForeignKey(tableES_1.getTablename(), refcolumn.getColumnName()), 
											table_0_side.getReferstoGraphicalElement(), null, null, null);
									table_0_side.addColumn(column);	
								}
							}
							// add attributes of RS to the side tables
							relationalModel.getNoKeyColumnsGivenRelation(grsem.getElementNr());
							// The relationship attributes are added with the same name infix; with
							// both minimums "1" they are added to both tables. The relationship
							// table is then removed, since its content now lives in the entity-set
							// tables.
							ArrayList<Graphic_Main_Elem> attributes = getAttributes(grsem);
							table_1_side = addColumnsToTable(table_1_side, attributes, (tableRS != null && tableRS.getTablename().length()>0 ? tableRS.getTablename() + "_" : ""));
							if (bothSides_min_1) {
								Table table_0_side = relationalModel.getTableGivenNumber(es_min_0_side.getElementNr());
								attributes = getAttributes(grsem);
								table_0_side = addColumnsToTable(table_0_side, attributes, (tableRS != null && tableRS.getTablename().length()>0 ? tableRS.getTablename() + "_" : ""));
							}
							// remove RS table now
							relationalModel.removeTable(tableRS);
						}
						// 1:n relationships are folded into one entity-set table like 1:1, but the
						// foreign key columns are not unique.
						if (oneToMany) {
							// key is not allowed
							boolean keyCorrect = true;
							ArrayList<Graphic_Main_Elem> keys = getKeyAttributes(grsem);
							if ((keys.size() > 0)) keyCorrect = false;
							if (keyCorrect == true) {
								keys = getWeakKeyAttributes(grsem);
								if ((keys.size() > 0)) keyCorrect = false;
							}
							if (!keyCorrect) {
								new MessageDialog(null, AlertType.ERROR, "Transformation error", "","In 1:n relationship key is not allowed: " + grsem.getName(), true, AppSettings.applicationImageIconAsICO, "OK", "Cancel", AppSettings.ButtonBackgroundColor, AppSettings.MouseSelectedColor, AppSettings.FocusOnComponentColor, this.view.menuDarkMode.isSelected());
								handleTransformationError();
								return false;						
							}
							// table of RS is removed and fk columns are added to the table of the side with max 1
							Table tableRS = relationalModel.getTableGivenNumber(grsem.getElementNr());
							Graphic_ES_Main_Elem es_n_side = null;
							Graphic_ES_Main_Elem es_1_side = null;
							// The entity set whose line has maximum "1" receives the foreign key
							// to the other one, e.g. max0 "1" puts a reference to entity set 1
							// into the table of entity set 0.
							if (max0.equals("1")) {
								es_n_side = gesme.get(1);		
								es_1_side = gesme.get(0);
							} else {
								es_n_side = gesme.get(0);	
								es_1_side = gesme.get(1);
							}
							Table tableES = relationalModel.getTableGivenNumber(es_n_side.getElementNr());	
							ArrayList<Column> keyColumns = relationalModel.getKeyColumnsGivenRelation(es_n_side.getElementNr());
							Table table_1_side = relationalModel.getTableGivenNumber(es_1_side.getElementNr());
							// Same naming as in the 1:1 case; the columns are nullable, non-unique
							// and not part of a key.
							for (Column refcolumn : keyColumns) {
								Column column = new Column(table_1_side.getTablenamePraefix() 
										+ (tableRS != null && tableRS.getTablename().length()>0 ? tableRS.getTablename() + "_" : "") 
																							 + refcolumn.getColumnName(), 
									refcolumn.getDatatype(), false, true, false, false, 
									refcolumn.getAutoincrementStartAt(), new ForeignKey(tableES.getTablename(), refcolumn.getColumnName()), 
									table_1_side.getReferstoGraphicalElement(), null, null, null);
								table_1_side.addColumn(column);	
							}
							// add attributes of RS
							relationalModel.getNoKeyColumnsGivenRelation(grsem.getElementNr());
							ArrayList<Graphic_Main_Elem> attributes = getAttributes(grsem);
							// Attributes move into the receiving table with the relationship name
							// as infix; then the relationship table is dropped.
							table_1_side = addColumnsToTable(table_1_side, attributes, (tableRS != null && tableRS.getTablename().length()>0 ? tableRS.getTablename() + "_" : ""));
							relationalModel.removeTable(tableRS);
						}
						// n:m relationships keep their own table, which gets the key columns of
						// both entity sets as foreign keys.
						if (manyToMany) {
							// look if key attribute or not
							boolean partPrimary = true;
							// The copied columns form the primary key only when the relationship
							// has no full key of its own; otherwise they are nullable non-key
							// columns.
							ArrayList<Graphic_Main_Elem> keys = getKeyAttributes(grsem);
							if ((keys.size() > 0)) 
								partPrimary = false;
							keys = getWeakKeyAttributes(grsem);
							if ((partPrimary == false && keys.size() > 0)) {
								// error cannot transform; mixed keys
								new MessageDialog(null, AlertType.ERROR, "Transformation error", "","There is a mix key and weak key: " + grsem.getName(), true, AppSettings.applicationImageIconAsICO, "OK", "Cancel", AppSettings.ButtonBackgroundColor, AppSettings.MouseSelectedColor, AppSettings.FocusOnComponentColor, this.view.menuDarkMode.isSelected());
								handleTransformationError();
								return false;						
							}
							// a single weak key alone is not allowed
							if (!(grsem instanceof Graphic_RS_Elem)) {
								if (keys.size() == 1) {
									System.out.println("hier");
									new MessageDialog(null, AlertType.ERROR, "Transformation error", "","One weak key alone is not allowed: " + grsem.getName(), true, AppSettings.applicationImageIconAsICO, "OK", "Cancel", AppSettings.ButtonBackgroundColor, AppSettings.MouseSelectedColor, AppSettings.FocusOnComponentColor, this.view.menuDarkMode.isSelected());
									handleTransformationError();
									return false;						
								}
							}
							// in case of recrusive one relation, add a suffix to the new columns
							boolean recursiveRelationship = gesme.get(0).getElementNr() == gesme.get(1).getElementNr();
							// add all primary key columns of elem1
							Table tableES = relationalModel.getTableGivenNumber(gesme.get(0).getElementNr());	
							// For a recursive relationship both sides reference the same table, so
							// the copied columns get "_1" here and "_2" below, e.g. "id_1" and
							// "id_2".
							ArrayList<Column> keyColumns = relationalModel.getKeyColumnsGivenRelation(gesme.get(0).getElementNr());
							Table tableRS = relationalModel.getTableGivenNumber(grsem.getElementNr());
							for (Column refcolumn : keyColumns) {
								Column column = new Column(tableRS.getTablenamePraefix() + refcolumn.getColumnName() 
										+ (recursiveRelationship == true ? "_1" : ""), 
									   refcolumn.getDatatype(), partPrimary, !partPrimary, false, false, refcolumn.getAutoincrementStartAt(), 
											new ForeignKey(tableES.getTablename(), refcolumn.getColumnName()), tableRS.getReferstoGraphicalElement(), null, null, null);
								tableRS.addColumn(column);	
							}
							// add all primary key columns of elem2
							tableES = relationalModel.getTableGivenNumber(gesme.get(1).getElementNr());	
							// Second entity set, same flags; for a recursive relationship this is
							// the same table as the first one.
							keyColumns = relationalModel.getKeyColumnsGivenRelation(gesme.get(1).getElementNr());
							tableRS = relationalModel.getTableGivenNumber(grsem.getElementNr());
							for (Column refcolumn : keyColumns) {
								Column column = new Column(tableRS.getTablenamePraefix() + refcolumn.getColumnName()
										+ (recursiveRelationship == true ? "_2" : ""), 
									   refcolumn.getDatatype(), partPrimary, !partPrimary, false, false, refcolumn.getAutoincrementStartAt(), 
											new ForeignKey(tableES.getTablename(), refcolumn.getColumnName()), tableRS.getReferstoGraphicalElement(), null, null, null);
								tableRS.addColumn(column);	
							}
						}
					}
					// n-ary relationships always keep their table, with one set of foreign key
					// columns per connected entity set.
					if (gesme.size() > 2) {
						// more than two connected entity sets
						// look if key attribute or not
						boolean partPrimary = true;
						ArrayList<Graphic_Main_Elem> keys = getKeyAttributes(grsem);
						if ((keys.size() > 0)) 
							partPrimary = false;
						keys = getWeakKeyAttributes(grsem);
						if ((partPrimary == false && keys.size() > 0)) {
							// error cannot transform; mixed keys
							new MessageDialog(null, AlertType.ERROR, "Transformation error", "","There is a mix, key and weak key: " + grsem.getName(), true, AppSettings.applicationImageIconAsICO, "OK", "Cancel", AppSettings.ButtonBackgroundColor, AppSettings.MouseSelectedColor, AppSettings.FocusOnComponentColor, this.view.menuDarkMode.isSelected());
							handleTransformationError();
							return false;						
						}
						// now put columns into the RS
						for (Graphic_ES_Main_Elem gesme_conn : gesme) {
							// Each connected entity set's key columns are copied into the
							// relationship table.
							Table tableES = relationalModel.getTableGivenNumber(gesme_conn.getElementNr());	
							ArrayList<Column> keyColumns = relationalModel.getKeyColumnsGivenRelation(gesme_conn.getElementNr());
							Table tableRS = relationalModel.getTableGivenNumber(grsem.getElementNr());
							// A maximum of "1" on this entity set's line makes its copied columns
							// unique.
							String[] minMax = getMinMaxForGivenESRS(grsem.getElementNr(), gesme_conn.getElementNr());
							for (Column refcolumn : keyColumns) {
								// Same "_1" suffix rule as for associative entity sets, applied
								// when two entity sets share a key column name.
								boolean colExists = tableRS.columnExist(tableRS.getTablenamePraefix() + refcolumn.getColumnName());
								Column column = new Column(tableRS.getTablenamePraefix() + refcolumn.getColumnName()
											+ (colExists == true ? "_1" : ""), 
										   refcolumn.getDatatype(), partPrimary, !partPrimary, minMax[1].equals("1"), false, refcolumn.getAutoincrementStartAt(), 
												new ForeignKey(tableES.getTablename(), refcolumn.getColumnName()), tableRS.getReferstoGraphicalElement(), null, null, null);
								tableRS.addColumn(column);	
							}
						}
					}
				}
			}
		}
		// Sorting is the last step, so table order in the model depends only on names, not on pass
		// order.
		this.relationalModel.sortByTableName();
		return true;
	}

	/**
	 * Puts the view back into ER-model mode after a failed transformation: the relational model
	 * display is cleared, the mode toggles are switched, the ER mode button is marked red and DDL
	 * creation is disabled.
	 */
	private void handleTransformationError() {
		view.verticalBox.getChildren().clear();
		view.relationModelModeBTN.setSelected(false);
		view.ermodelModeBTN.setSelected(true);
		view.ermodelModeBTN.setStyle("-fx-text-fill:red");
		view.createddl.setDisable(true);
		// The other labels are recoloured to the text colour of the current theme.
		if (this.view.menuDarkMode.isSelected()) {
			this.view.creationModelabel.setStyle("-fx-text-fill:white");
			this.view.relationModelModeBTN.setStyle("-fx-text-fill:white");
		} else {
			this.view.creationModelabel.setStyle("-fx-text-fill:black");
			this.view.relationModelModeBTN.setStyle("-fx-text-fill:black");
		}
	}

	/**
	 * Collects the attributes connected by a line to the given element, whichever end of the line
	 * it is on; an attribute without an own column is replaced by the attributes connected to it,
	 * recursively, so composite attributes yield their parts.
	 */
	private ArrayList<Graphic_Main_Elem> getAttributes(Graphic_Main_Elem gme) {
		ArrayList<Graphic_Main_Elem> attributes = new ArrayList<Graphic_Main_Elem>();
		for (Graphic_Main_Elem gmLooking : graphicElements) {
			if (gmLooking instanceof Graphic_LINE_Elem) {
				// Any attribute type matches, so key and weak key attributes are included along
				// with plain ones.
				if (((Graphic_LINE_Elem)gmLooking).getConnectedWithEnd().getElementNr() == gme.getElementNr() && ((Graphic_LINE_Elem)gmLooking).getConnectedWithStart() instanceof Graphic_ATTR_Elem) {
					Graphic_ATTR_Elem gae = (Graphic_ATTR_Elem) ((Graphic_LINE_Elem)gmLooking).getConnectedWithStart();
					if (gae.getCreateColumn()) {
						attributes.add(gae);						
					} else {
						// no own column: collect its sub-attributes
						attributes.addAll(getAttributes(gae));
					}
				}
				if (((Graphic_LINE_Elem)gmLooking).getConnectedWithStart().getElementNr() == gme.getElementNr() && ((Graphic_LINE_Elem)gmLooking).getConnectedWithEnd() instanceof Graphic_ATTR_Elem) {
					Graphic_ATTR_Elem gae = (Graphic_ATTR_Elem) ((Graphic_LINE_Elem)gmLooking).getConnectedWithEnd();
					if (gae.getCreateColumn()) {
						attributes.add(gae);						
					} else {
						// no own column: collect its sub-attributes
						attributes.addAll(getAttributes(gae));
					}
				}
			}
		}
		return attributes;
	}

	/**
	 * Creates one column per attribute in the order given, named table prefix + column name +
	 * optional postfix, e.g. "t_" + "name" + "" gives "t_name"; key, nullable, unique,
	 * autoincrement and data generation settings come from the attribute and no foreign key is
	 * set.
	 */
	private Table addColumnsToTable(Table table, ArrayList<Graphic_Main_Elem> attributes) {
		Column column;
		for (Graphic_Main_Elem gme : attributes) {
			Graphic_ATTR_Elem gae = (Graphic_ATTR_Elem) gme;
			column = new Column(table.getTablenamePraefix() + gae.getColumnName() + (gae.getColumnPostfix() != null && gae.getColumnPostfix().length()>0 ? gae.getColumnPostfix() : ""), gae.getDatatype(), gae.isKey(),
											gae.isNullable(), gae.isUnique(), gae.isAutoincrement(), gae.getAutoincrementStartAt(), null, table.getReferstoGraphicalElement(), gae.getDataGenerationType(), gae.getPar1(), gae.getPar2());
			table.addColumn(column);	
		}
		return table;
	}


	/**
	 * Finds the entity set joined to the ISA node by a generalization line, then, if that entity
	 * set is itself a specialization of another ISA node, recurses upward through it. Each level
	 * overwrites the topES field, so the highest entity set is returned; a cycle keeps recursing
	 * until the stack overflows.
	 */
	private Graphic_ES_Elem getTopES(Graphic_RS_ISA_Elem grsisae) {
		for (Graphic_Main_Elem gme : graphicElements) {
			if (gme instanceof Graphic_LINE_RSISAG_ES_Elem) {
				// Either end of the line may be the ISA node; the other end is cast to an entity
				// set.
				if (((Graphic_LINE_RSISAG_ES_Elem)gme).getConnectedWithStart().getElementNr() == grsisae.getElementNr()) {
					topES = (Graphic_ES_Elem)((Graphic_LINE_RSISAG_ES_Elem)gme).getConnectedWithEnd();
				}
				if (((Graphic_LINE_RSISAG_ES_Elem)gme).getConnectedWithEnd().getElementNr() == grsisae.getElementNr()) {
					topES = (Graphic_ES_Elem)((Graphic_LINE_RSISAG_ES_Elem)gme).getConnectedWithStart();
				}
			}
		}
		// Specialization lines touching the current top lead to a parent ISA node, whose own
		// generalization is searched next.
		for (Graphic_Main_Elem gme : graphicElements) {
			if (gme instanceof Graphic_LINE_RSISAS_ES_Elem) {
				if (((Graphic_LINE_RSISAS_ES_Elem)gme).getConnectedWithStart().getElementNr() == topES.getElementNr()) {
					// The return value is not used; the recursive call leaves its result in the
					// topES field.
					getTopES((Graphic_RS_ISA_Elem)((Graphic_LINE_RSISAS_ES_Elem)gme).getConnectedWithEnd());
				}
				if (((Graphic_LINE_RSISAS_ES_Elem)gme).getConnectedWithEnd().getElementNr() == topES.getElementNr()) {
					getTopES((Graphic_RS_ISA_Elem)((Graphic_LINE_RSISAS_ES_Elem)gme).getConnectedWithStart());
				}
			}
		}
		return topES;
	}

	/**
	 * Depth first from a top entity set: each specialization of its ISA node gets the top's key
	 * columns as foreign key columns, then becomes the top for its own specializations. Errors set
	 * isaTransformationError and stop the current branch.
	 */
	private void traverseThroughISA(Graphic_ES_Elem topES) {
		// The ISA node reached by a generalization line from this entity set; none means this
		// entity set has no further specializations.
		Graphic_RS_ISA_Elem topESConnectedWithISA = getISAOfTop(topES);
		if (topESConnectedWithISA == null)
			return;
		ArrayList<Graphic_ES_Elem> specializationsOfTopES = new ArrayList<Graphic_ES_Elem>();
		specializationsOfTopES = getSpecializationsOfTopES(topESConnectedWithISA);
		// An ISA node without any specialization is reported as an error.
		if (specializationsOfTopES.size() == 0) {
			new MessageDialog(null, AlertType.ERROR, "Transformation error", "","ISA Problem, e.g. no specialization: " + topES.getName(), true, AppSettings.applicationImageIconAsICO, "OK", "Cancel", AppSettings.ButtonBackgroundColor, AppSettings.MouseSelectedColor, AppSettings.FocusOnComponentColor, this.view.menuDarkMode.isSelected());
			isaTransformationError = true;
			return;
		}
		for (Graphic_ES_Elem specialization : specializationsOfTopES) {
			// look if key attribute or not
			boolean partPrimary = true;
			// Copied keys form the specialization's primary key only when it has neither a full
			// key nor two or more weak keys.
			ArrayList<Graphic_Main_Elem> keys = getKeyAttributes(specialization); 
			if ((keys.size() > 0)) 
				partPrimary = false;
			ArrayList<Graphic_Main_Elem> weakKeys = getWeakKeyAttributes(specialization);
			if (weakKeys.size() == 1) {
				new MessageDialog(null, AlertType.ERROR, "Transformation error", "","ISA Problem, one weak key not allowed in specialization : " + specialization.getName(), true, AppSettings.applicationImageIconAsICO, "OK", "Cancel", AppSettings.ButtonBackgroundColor, AppSettings.MouseSelectedColor, AppSettings.FocusOnComponentColor, this.view.menuDarkMode.isSelected());
				isaTransformationError = true;
				return;
			} else if (weakKeys.size() > 1)
				partPrimary = false;
			// now put columns into the specialization
 			Table tableES = relationalModel.getTableGivenNumber(topES.getElementNr());	
			// Key columns of the current top, which below the first level include columns copied
			// from higher levels.
			ArrayList<Column> keyColumns = relationalModel.getKeyColumnsGivenRelation(topES.getElementNr());
			Table tableRS = relationalModel.getTableGivenNumber(specialization.getElementNr());
			for (Column refcolumn : keyColumns) {
				// An attribute whose column name equals the new column name supplies the data
				// generation type and parameters; otherwise they stay null.
				Graphic_ATTR_Elem gattre = getAttrElemGivenColumnName(tableRS.getTablenamePraefix() + refcolumn.getColumnName());
				// Columns are never nullable; when they are not part of the primary key they are
				// unique, so each specialization row maps to one general row.
				Column column = new Column(tableRS.getTablenamePraefix() + refcolumn.getColumnName(), 
							refcolumn.getDatatype(), partPrimary, false, !partPrimary, false, refcolumn.getAutoincrementStartAt(), 
							new ForeignKey(tableES.getTablename(), refcolumn.getColumnName()), tableRS.getReferstoGraphicalElement(), gattre != null ? gattre.getDataGenerationType() : null, gattre != null ? gattre.getPar1() : null, gattre != null ? gattre.getPar2() : null);
				tableRS.addColumn(column);	
			}
			// traverse further
			traverseThroughISA(specialization);
		}
	}

	/**
	 * Returns the entity set at the other end of the first attribute-to-entity-set line touching
	 * the given element number, or null when there is none; used to find the owner of a
	 * multi-valued attribute.
	 */
	public Graphic_ES_Main_Elem getESGivenNumber(long elementNr) {
		Graphic_ES_Main_Elem gesme = null; 
		for (Graphic_Main_Elem gme:graphicElements) {
			if (gme instanceof Graphic_LINE_Attr_ES_Elem) {
				Graphic_LINE_Attr_ES_Elem glaese = (Graphic_LINE_Attr_ES_Elem) gme;
				if (glaese.getConnectedWithEnd().getElementNr() == elementNr)
					return (Graphic_ES_Main_Elem)glaese.getConnectedWithStart();
				else if (glaese.getConnectedWithStart().getElementNr() == elementNr)
					return (Graphic_ES_Main_Elem)glaese.getConnectedWithEnd();
			}
		}
		return gesme;
	}

	/**
	 * Lists the element at the other end of every line touching the given element, except lines to
	 * attributes; each is cast to an entity set, and a recursive relationship yields the same
	 * entity set once per line.
	 */
	private ArrayList<Graphic_ES_Main_Elem> getConnectedESToRelationshipGivenElemNumber(long elementNr) {
		ArrayList<Graphic_ES_Main_Elem> connections = new ArrayList<Graphic_ES_Main_Elem>();
		for (Graphic_Main_Elem gme:graphicElements) {
			// only direct lines to ES
			if (gme instanceof Graphic_LINE_Attr_Attr_Elem || gme instanceof Graphic_LINE_Attr_ES_Elem || gme instanceof Graphic_LINE_Attr_RS_Elem)
				continue;
			if (gme instanceof Graphic_LINE_Elem) {
				Graphic_LINE_Elem gle = (Graphic_LINE_Elem) gme;
				if (gle.getConnectedWithEnd().getElementNr() == elementNr)
					connections.add((Graphic_ES_Main_Elem)gle.getConnectedWithStart());
				if (gle.getConnectedWithStart().getElementNr() == elementNr)
					connections.add((Graphic_ES_Main_Elem)gle.getConnectedWithEnd());
			}
		}
		return connections;
	}

	/**
	 * Weak key attributes connected to the element on either end of a line; attributes with
	 * createColumn unset are left out.
	 */
	private ArrayList<Graphic_Main_Elem> getWeakKeyAttributes(Graphic_Main_Elem gme) {
		ArrayList<Graphic_Main_Elem> attributes = new ArrayList<Graphic_Main_Elem>();
		for (Graphic_Main_Elem gmLooking : graphicElements) {
			if (gmLooking instanceof Graphic_LINE_Elem) {
				if (((Graphic_LINE_Elem)gmLooking).getConnectedWithEnd().getElementNr() == gme.getElementNr() && ((Graphic_LINE_Elem)gmLooking).getConnectedWithStart() instanceof Graphic_ATTR_Weak_Key_Elem) {
					Graphic_ATTR_Elem gae = (Graphic_ATTR_Elem) ((Graphic_LINE_Elem)gmLooking).getConnectedWithStart();
					if (gae.getCreateColumn())
						attributes.add(gae);
				}
				if (((Graphic_LINE_Elem)gmLooking).getConnectedWithStart().getElementNr() == gme.getElementNr() && ((Graphic_LINE_Elem)gmLooking).getConnectedWithEnd() instanceof Graphic_ATTR_Weak_Key_Elem) {
					Graphic_ATTR_Elem gae = (Graphic_ATTR_Elem) ((Graphic_LINE_Elem)gmLooking).getConnectedWithEnd();
					if (gae.getCreateColumn())
						attributes.add(gae);
				}
			}
		}
		return attributes;
	}

	/**
	 * Full key attributes connected to the element on either end of a line; attributes with
	 * createColumn unset are left out.
	 */
	private ArrayList<Graphic_Main_Elem> getKeyAttributes(Graphic_Main_Elem gme) {
		ArrayList<Graphic_Main_Elem> attributes = new ArrayList<Graphic_Main_Elem>();
		for (Graphic_Main_Elem gmLooking : graphicElements) {
			if (gmLooking instanceof Graphic_LINE_Elem) {
				if (((Graphic_LINE_Elem)gmLooking).getConnectedWithEnd().getElementNr() == gme.getElementNr() && ((Graphic_LINE_Elem)gmLooking).getConnectedWithStart() instanceof Graphic_ATTR_Key_Elem) {
					Graphic_ATTR_Elem gae = (Graphic_ATTR_Elem) ((Graphic_LINE_Elem)gmLooking).getConnectedWithStart();
					if (gae.getCreateColumn())
						attributes.add(gae);
				}
				if (((Graphic_LINE_Elem)gmLooking).getConnectedWithStart().getElementNr() == gme.getElementNr() && ((Graphic_LINE_Elem)gmLooking).getConnectedWithEnd() instanceof Graphic_ATTR_Key_Elem) {
					Graphic_ATTR_Elem gae = (Graphic_ATTR_Elem) ((Graphic_LINE_Elem)gmLooking).getConnectedWithEnd();
					if (gae.getCreateColumn())
						attributes.add(gae);
				}
			}
		}
		return attributes;
	}

	/**
	 * Like the relationship lookup, but only line ends that are entity sets are taken, so other
	 * figures connected to the associative entity set are ignored.
	 */
	private ArrayList<Graphic_ES_Main_Elem> getConnectedESToAssociativeESGivenElemNumber(long elementNr) {
		ArrayList<Graphic_ES_Main_Elem> connections = new ArrayList<Graphic_ES_Main_Elem>();
		for (Graphic_Main_Elem gme:graphicElements) {
			// only direct lines to ES
			if (gme instanceof Graphic_LINE_Attr_Attr_Elem || gme instanceof Graphic_LINE_Attr_ES_Elem || gme instanceof Graphic_LINE_Attr_RS_Elem)
				continue;
			if (gme instanceof Graphic_LINE_Elem) {
				Graphic_LINE_Elem gle = (Graphic_LINE_Elem) gme;
				if (gle.getConnectedWithEnd().getElementNr() == elementNr && (gle.getConnectedWithStart() instanceof Graphic_ES_Main_Elem))
					connections.add((Graphic_ES_Main_Elem)gle.getConnectedWithStart());
				if (gle.getConnectedWithStart().getElementNr() == elementNr && (gle.getConnectedWithEnd() instanceof Graphic_ES_Main_Elem))
					connections.add((Graphic_ES_Main_Elem)gle.getConnectedWithEnd());
			}
		}
		return connections;
	}

	/**
	 * Reads minimum and maximum of every relationship-to-entity-set line between the two elements
	 * into consecutive slots, in list order; for a recursive relationship the first four slots are
	 * filled and the rest stay null.
	 */
	private String[] getMinMaxForGivenESRSIfRecursive(long rs, long es) {
		String[] minMax = new String[100];
		int counter = 0;
		for (Graphic_Main_Elem gme:graphicElements) {
			if (gme instanceof Graphic_LINE_RS_ES_Elem) {
				Graphic_LINE_RS_ES_Elem glrsese = (Graphic_LINE_RS_ES_Elem) gme;
				if (glrsese.getConnectedWithEnd().getElementNr() == rs && glrsese.getConnectedWithStart().getElementNr() == es  
						|| glrsese.getConnectedWithStart().getElementNr() == rs && glrsese.getConnectedWithEnd().getElementNr() == es) {
					minMax[counter++] = glrsese.getMinimum();
					minMax[counter++] = glrsese.getMaximum();
				}
			}
		}
		return minMax;
		
	}
	/**
	 * Returns [minimum, maximum] of the line between the relationship and the entity set, or null
	 * when no such line exists; if several lines match, the last one in the list wins.
	 */
	private String[] getMinMaxForGivenESRS(long rs, long es) {
		String[] minMax = null; 
		for (Graphic_Main_Elem gme:graphicElements) {
			if (gme instanceof Graphic_LINE_RS_ES_Elem) {
				Graphic_LINE_RS_ES_Elem glrsese = (Graphic_LINE_RS_ES_Elem) gme;
				if (glrsese.getConnectedWithEnd().getElementNr() == rs && glrsese.getConnectedWithStart().getElementNr() == es  
						|| glrsese.getConnectedWithStart().getElementNr() == rs && glrsese.getConnectedWithEnd().getElementNr() == es) {
					minMax = new String[2];
					minMax[0] = glrsese.getMinimum();
					minMax[1] = glrsese.getMaximum();
				}
			}
		}
		return minMax;
	}

	
	/**
	 * Same as the two-argument version, but inserts a given infix between table prefix and column
	 * name, e.g. "" + "leads_" + "since" gives "leads_since".
	 */
	private Table addColumnsToTable(Table table, ArrayList<Graphic_Main_Elem> attributes, String inbetweenpraefix) {
		Column column;
		for (Graphic_Main_Elem gme : attributes) {
			Graphic_ATTR_Elem gae = (Graphic_ATTR_Elem) gme;
			column = new Column(table.getTablenamePraefix() + inbetweenpraefix + gae.getColumnName() + (gae.getColumnPostfix() != null && gae.getColumnPostfix().length()>0 ? gae.getColumnPostfix() : ""), gae.getDatatype(), gae.isKey(),
											gae.isNullable(), gae.isUnique(), gae.isAutoincrement(), gae.getAutoincrementStartAt(), null, table.getReferstoGraphicalElement(), gae.getDataGenerationType(), gae.getPar1(), gae.getPar2());
			table.addColumn(column);	
		}
		return table;
	}

	/**
	 * Returns the ISA node joined to the entity set by a generalization line, checking both line
	 * ends, or null; the first matching line wins.
	 */
	private Graphic_RS_ISA_Elem getISAOfTop(Graphic_ES_Elem topES) {
		for (Graphic_Main_Elem gme : graphicElements) {
			if (gme instanceof Graphic_LINE_RSISAG_ES_Elem) {
				if (((Graphic_LINE_RSISAG_ES_Elem)gme).getConnectedWithEnd().getElementNr() == topES.getElementNr()) {
					return (Graphic_RS_ISA_Elem)((Graphic_LINE_RSISAG_ES_Elem)gme).getConnectedWithStart();
				}
				if (((Graphic_LINE_RSISAG_ES_Elem)gme).getConnectedWithStart().getElementNr() == topES.getElementNr()) {
					return (Graphic_RS_ISA_Elem)((Graphic_LINE_RSISAG_ES_Elem)gme).getConnectedWithEnd();
				}
			}
		}
		return null;
	}
	
	/**
	 * Lists the entity sets joined to the ISA node by specialization lines, whichever end of the
	 * line the ISA node is on.
	 */
	private ArrayList<Graphic_ES_Elem> getSpecializationsOfTopES(Graphic_RS_ISA_Elem topESISA) {
		ArrayList<Graphic_ES_Elem> connectedES = new ArrayList<Graphic_ES_Elem>();
		for (Graphic_Main_Elem gme : graphicElements) {
			if (gme instanceof Graphic_LINE_RSISAS_ES_Elem) {
				Graphic_LINE_RSISAS_ES_Elem connectionToSpecialization = (Graphic_LINE_RSISAS_ES_Elem)gme;
				if (connectionToSpecialization.getConnectedWithEnd().getElementNr() == topESISA.getElementNr()) {
					connectedES.add((Graphic_ES_Elem) connectionToSpecialization.getConnectedWithStart());
				}
				if (connectionToSpecialization.getConnectedWithStart().getElementNr() == topESISA.getElementNr()) {
					connectedES.add((Graphic_ES_Elem) connectionToSpecialization.getConnectedWithEnd());
				}
			}
		}
		return connectedES;
	}


	/**
	 * Returns the first attribute in the list whose column name equals the given name exactly, or
	 * null when none matches.
	 */
	private Graphic_ATTR_Elem getAttrElemGivenColumnName(String columnName) {
		Graphic_ATTR_Elem gattre = null;
		for (Graphic_Main_Elem gme : graphicElements) {
			if (gme instanceof Graphic_ATTR_Elem) {
				gattre = (Graphic_ATTR_Elem) gme;
				if (gattre.getColumnName().equals(columnName))
					return gattre;
			}
		}
		return null;
	}
	public RelationalModel getRelationalModel() {
		return relationalModel;
	}

	/**
	 * Builds one element list from the files of all tabs that have elements and a file name,
	 * reading each model from its saved file rather than from the canvas. Entity sets are merged
	 * by name, every other element is added, and all element numbers are then reassigned. The
	 * result replaces graphicElements; returns whether any element was merged.
	 */
	public boolean mergeAllModelsInPanes() throws FileNotFoundException, IOException, ClassNotFoundException {
		ArrayList<Graphic_Main_Elem> graphicElements = new ArrayList<Graphic_Main_Elem>();
		for (Tab tab : view.tabPane.getTabs()) {
			ModelTab currentTab = (ModelTab) tab;
			ModelCanvas canvas = currentTab.canvas;
			// Tabs without elements or never saved are skipped.
			if (canvas.getElements().size() != 0 && canvas.getFileName() != null) {
				try (FileInputStream fileInput = new FileInputStream(canvas.getFileName());
						ObjectInputStream input = new ObjectInputStream(fileInput)) {
				// Only java.lang, java.util and at.fos.ermodel classes may be read; "!*" rejects the rest.
				input.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;at.fos.ermodel.**;!*"));
				// The file holds one serialized list of elements; a class rejected by the filter
				// makes readObject fail with an exception instead of returning.
				ArrayList<Graphic_Main_Elem> readModel = (ArrayList<Graphic_Main_Elem>) (input.readObject());
				for (Graphic_Main_Elem gme : readModel) {
					boolean elementExists = false;
					if (gme instanceof Graphic_ES_Main_Elem) {
						for (Graphic_Main_Elem gmemergeto : graphicElements) {
							// An entity set whose name is already in the merged list is not added;
							// the existing object takes its place.
							if (gmemergeto instanceof Graphic_ES_Main_Elem && gmemergeto.getName().equals(gme.getName())) {
								elementExists = true;
								// has to reconnect to new object (which is the existing one)
								for (Graphic_Main_Elem line : readModel) {
									if (line instanceof Graphic_LINE_Elem) {
										// Lines of the file being read that pointed at the dropped
										// entity set are re-pointed to the existing one, and their
										// end coordinates are recomputed for the connection point
										// on the existing figure.
										if (((Graphic_LINE_Elem)line).getConnectedWithEnd() == gme) {
											((Graphic_LINE_Elem)line).setConnectedWithEnd((Graphic_Figure_Elem)gmemergeto);
											double[] getxy = ((Graphic_ES_Main_Elem)gmemergeto).getXYForGivenPoint(((Graphic_LINE_Elem)line).getLineConnectedWithPointAtEnd());
											((Graphic_LINE_Elem)line).setxEnd(getxy[0]);
											((Graphic_LINE_Elem)line).setyEnd(getxy[1]);
										}
										if (((Graphic_LINE_Elem)line).getConnectedWithStart() == gme) {
											((Graphic_LINE_Elem)line).setConnectedWithStart((Graphic_Figure_Elem)gmemergeto);
											double[] getxy = ((Graphic_ES_Main_Elem)gmemergeto).getXYForGivenPoint(((Graphic_LINE_Elem)line).getLineConnectedWithPointAtStart());
											((Graphic_LINE_Elem)line).setxPos(getxy[0]);
											((Graphic_LINE_Elem)line).setyPos(getxy[1]);
										}
									}
								}
							}
						}
						// Only entity sets are merged by name; attributes, relationships and lines
						// from every file are always added.
						if (!elementExists)
							graphicElements.add(gme);
					} else
						graphicElements.add(gme);
				} 
				}
			}
		}
		// Each file numbers its elements independently, so numbers from two files can coincide;
		// numbering all merged elements 1, 2, 3 and so on makes them unique for the number-based
		// lookups of the transformation.
		long elementId = 1;
		// renumber the element ids of the merged model
		for (Graphic_Main_Elem gme : graphicElements) {
			gme.setElementNr(elementId++);
		}
		// Replaces the list from the constructor or addModel instead of adding to it.
		this.graphicElements = graphicElements;
		if (graphicElements.size() > 0)
			return true;
		else
			return false;
	}

	public ArrayList<Graphic_Main_Elem> getGraphicElements() {
		return graphicElements;
	}

}
