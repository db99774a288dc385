/*
 * Builds the right-click menu for an ER diagram canvas and applies each menu item's edits to the
 * element held in sdadasd34535trertertret. Each editing item constructs a form object from the
 * element's current values, reads the form's fields right after construction, and writes them back
 * through the element's setters. It then refreshes view.graphicElemLV and, when
 * relationModelModeBTN is selected, reruns dsfdsdfssdf45645re, clearing view.verticalBox if that
 * returns false. The two docking items call prepareForDockingChange, which takes the selected line
 * off the diagram and puts the canvas back into connection mode with one end already fixed. The
 * selected element, the dialog position fields and the docking fields must all be set before an
 * item fires.
 */
package at.fos.ermodel.gui;
import java.util.ArrayList;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.stage.WindowEvent;

/**
 * Canvas that holds the diagram's selection, connection-drawing state and context menu, all shared
 * between the menu handlers and prepareForDockingChange.
 */
public class A3 extends Canvas 
{

	/**
	 * The anonymous handlers reach this canvas's flags through this reference, so it has to be
	 * non-null before any menu item fires.
	 */
	private A3 thisERMDrawCanvas;
	private B3 view;
	
	/**
	 * Element the menu acts on; every handler reads or casts it, so a null here makes any item
	 * throw.
	 */
	private Graphic_Main_Elem sdadasd34535trertertret = null;
	/**
	 * Set to true by prepareForDockingChange to restart line drawing.
	 */
	private boolean connectionModeSet;
	/**
	 * First figure of a connection being drawn; anyElem2 is the second and is cleared while the
	 * first end is pending.
	 */
	private Graphic_Main_Elem anyElem1;
	private Graphic_Main_Elem anyElem2;
	/**
	 * Coordinates and point code where the first end docks; prepareForDockingChange copies them
	 * from the line being redocked.
	 */
	double dockXAnyElem1 = 0;
	double dockYAnyElem1 = 0;
	byte dockAtPointAnyElem1 = 0;
	
	/**
	 * Count of connection ends already chosen; prepareForDockingChange sets it to 1 because the
	 * kept end counts as the first pick.
	 */
	private int selectCounterConnection = 0;
	
	private ObservableList<Graphic_Main_Elem> graphicElementsObservable;
	private C4 relationalModel;
	
	
	// **************************** context menu ************************
		private ContextMenu contextMenu = new ContextMenu();
		private MenuItem addText, addName, addMinMax, addISASpec, sadsadas4353453retretret, sdfsdfsdfsdfdsf324324;
		private double dialogXPos, dialogYPos;
		/**
		 * Cleared when the menu hides and again at the end of each editing handler.
		 */
		private boolean dsasadasd345435fghgfh;
		private boolean changeDockingPoint;
		private MenuItem changeDockingPointAtFigure1, changeDockingPointAtFigure2;

		/**
		 * Line and its two figures that the docking items work on; they must be set before those
		 * items fire.
		 */
		private Graphic_LINE_Elem connectionToChange;
		private Graphic_Figure_Elem figureToChange1, figureToChange2;

		/**
		 * Replaces contextMenu on every call, and two item labels depend on relationModelModeBTN
		 * at call time, so the menu has to be rebuilt for the labels to follow that toggle.
		 */
		public void createContextMenu() {

			contextMenu = new ContextMenu();
			// Runs on every hide, whether or not an item was chosen, so the flag cannot stay set
			// after the menu closes.
			contextMenu.setOnHiding(new EventHandler<WindowEvent>() {

				@Override
				public void handle(WindowEvent event) {
					if (thisERMDrawCanvas.dsasadasd345435fghgfh)
						thisERMDrawCanvas.dsasadasd345435fghgfh = false;

				}
			});

			addText = new MenuItem("Change Text");
			addText.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent e) {

					e.consume();

					// The text field is read right after construction, so its content at that
					// moment is what gets applied.
					A7 textDialog = new A7(thisERMDrawCanvas, dialogXPos, dialogYPos, sdadasd34535trertertret.name, view.menuDarkMode.isSelected());
					// Only text elements take the new text; for any other type the object is still
					// built, but nothing changes.
					if (sdadasd34535trertertret instanceof Graphic_Text_Elem) {
						((Graphic_Text_Elem) sdadasd34535trertertret).changeName(textDialog.getTextTA().getText());


						view.graphicElemLV.refresh();
						// Shared tail of the handlers: only in relation-model mode is
						// dsfdsdfssdf45645re rerun, and a false result empties verticalBox.
						if (view.relationModelModeBTN.isSelected() == true) {
							if (dsfdsdfssdf45645re() == false) {
								view.verticalBox.getChildren().clear();
							}
						}
					}
					thisERMDrawCanvas.dsasadasd345435fghgfh = false;
				}
			});

			addName = new MenuItem("Change Name");
			addName.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent e) {

					e.consume();

					A5 nameDialog = new A5(thisERMDrawCanvas, dialogXPos, dialogYPos, sdadasd34535trertertret.name, view.menuDarkMode.isSelected());
					if (sdadasd34535trertertret instanceof Graphic_Figure_Elem) {
						// Lines whose start is attached to this figure are gathered first; after
						// the rename each one's start is moved to the figure's coordinates for the
						// point code the line stores.
						ArrayList<Graphic_LINE_Elem> gleListStart = dsfdsfdsjhkj456456((sdadasd34535trertertret));
						((Graphic_Figure_Elem) sdadasd34535trertertret).changeName(nameDialog.getNameTF().getText());


						view.graphicElemLV.refresh();
						if (gleListStart.size() > 0) {
							for (Graphic_LINE_Elem gle : gleListStart) {
								// Each coordinate update sits between dsfsdfsfd and
								// safdsadasds32432456456, in that order, for every attached line.
								gle.dsfsdfsfd();
								gle.setxPos(((Graphic_Figure_Elem) sdadasd34535trertertret).getXYForGivenPoint(gle.getLineConnectedWithPointAtStart())[0]);
								gle.setyPos(((Graphic_Figure_Elem) sdadasd34535trertertret).getXYForGivenPoint(gle.getLineConnectedWithPointAtStart())[1]);
								gle.safdsadasds32432456456();
							}
						}
						// Same update for lines whose end is attached, using the end point code
						// and setxEnd/setyEnd.
						ArrayList<Graphic_LINE_Elem> gleListEnd = sdfsdfds23432rwefsd((sdadasd34535trertertret));
						if (gleListEnd.size() > 0) {
							for (Graphic_LINE_Elem gle : gleListEnd) {
								gle.dsfsdfsfd();
								gle.setxEnd(((Graphic_Figure_Elem) sdadasd34535trertertret).getXYForGivenPoint(gle.getLineConnectedWithPointAtEnd())[0]);
								gle.setyEnd(((Graphic_Figure_Elem) sdadasd34535trertertret).getXYForGivenPoint(gle.getLineConnectedWithPointAtEnd())[1]);
								gle.safdsadasds32432456456();
							}
						}

						if (view.relationModelModeBTN.isSelected() == true) {
							if (dsfdsdfssdf45645re() == false) {
								view.verticalBox.getChildren().clear();
							}
						}
					}
					thisERMDrawCanvas.dsasadasd345435fghgfh = false;
				}
			});

			addMinMax = new MenuItem("Change Min/Max");
			addMinMax.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent e) {

					e.consume();

					// The cast assumes the selection is a line; any other element throws
					// ClassCastException here.
					Graphic_LINE_Elem gle = (Graphic_LINE_Elem) sdadasd34535trertertret;
					A4 minMaxDialog = new A4(thisERMDrawCanvas, dialogXPos, dialogYPos, gle.getMinimum(), gle.getMaximum(), view.menuDarkMode.isSelected());

					// Both field texts are passed unchanged; changeMinMax receives the raw
					// strings.
					gle.changeMinMax(minMaxDialog.getMinTF().getText(), minMaxDialog.getMaxTF().getText());
					view.graphicElemLV.refresh();

					thisERMDrawCanvas.dsasadasd345435fghgfh = false;

					if (view.relationModelModeBTN.isSelected() == true) {
						if (dsfdsdfssdf45645re() == false) {
							view.verticalBox.getChildren().clear();
						}
					}

				}
			});

			addISASpec = new MenuItem("Change T-P/D-ND");
			addISASpec.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent e) {

					e.consume();

					// The cast assumes the selection is a Graphic_RS_ISA_Elem.
					Graphic_RS_ISA_Elem gle = (Graphic_RS_ISA_Elem) sdadasd34535trertertret;
					A6 isaDialog = new A6(thisERMDrawCanvas, dialogXPos, dialogYPos, gle.getPartial_or_total(), gle.getDisjunct_or_notdisjunct(), view.menuDarkMode.isSelected());

					gle.changeP_T_D_ND(isaDialog.getP_tTF().getText(), isaDialog.getD_ndTF().getText());
					view.graphicElemLV.refresh();

					thisERMDrawCanvas.dsasadasd345435fghgfh = false;

					if (view.relationModelModeBTN.isSelected() == true) {
						if (dsfdsdfssdf45645re() == false) {
							view.verticalBox.getChildren().clear();
						}
					}

				}
			});

			// Label is chosen once, when the menu is built: "ES/RS Generation/Load" in
			// relation-model mode, otherwise "ES/RS Transformation".
			String menuItemText = "ES/RS Transformation";
			if (view.relationModelModeBTN.isSelected() == true)
				menuItemText = "ES/RS Generation/Load";
			sadsadas4353453retretret = new MenuItem(menuItemText);
			sadsadas4353453retretret.setOnAction(new EventHandler<ActionEvent>() {


				@Override
				public void handle(ActionEvent e) {

					e.consume();


					// The selection must implement U3, or the cast throws before any form object
					// is built.
					U3 transform =  (U3) sdadasd34535trertertret;

					boolean setCreationRelationChangeable = true;
					if (sdadasd34535trertertret instanceof Graphic_RS_Identifying_Elem) {
						setCreationRelationChangeable = false;
					}

					setCreationRelationChangeable = false;


					A9 relationDialog = new A9(thisERMDrawCanvas, dialogXPos, dialogYPos, sdadasd34535trertertret.name, transform.getCreateRelation(),  
							transform.getRelationName(), transform.getRelationPraefix(),
							transform.getCreateInserts(), transform.getNumberRowsToInsert(), transform.isLoadDataFromCSV(), transform.getPathAndfilenameOfCSV(), transform.getLoadDataCommand(),  setCreationRelationChangeable, 
							view.menuDarkMode.isSelected(), view.relationModelModeBTN.isSelected(), relationalModel, view.mySqlStyle.isSelected());

					transform.setCreateRelation(relationDialog.getCreateRelationCB().isSelected());
					transform.setRelationName(relationDialog.getRelationNameTF().getText());
					// A null prefix is stored as an empty string, so later string use of the
					// prefix sees "" rather than null.
					transform.setRelationPraefix(relationDialog.getRelationPraefixTF().getText()==null?"":relationDialog.getRelationPraefixTF().getText());
					transform.setCreateInserts(relationDialog.getCreateInsertStatementsCB().isSelected());
					// Long.parseLong throws NumberFormatException on empty or non-numeric text.
					// The previous row count is then kept and the setters below still run.
					try {
						transform.setNumberRowsToInsert(Long.parseLong(relationDialog.getNumberRowsToInsertTF().getText().trim()));
					} catch (NumberFormatException | NullPointerException nfe) {
						// keep the previous row count
					}
					transform.setLoadDataFromCSV(relationDialog.getLoadDataFromCSVCB().isSelected());


					// Path and file name are joined with "/" only when the file name is non-empty:
					// "data" and "x.csv" give "data/x.csv", "data" and "" give "data", and a null
					// path with "x.csv" gives "/x.csv".
					String pathAndFilename = relationDialog.getPathnameOfCSVTF().getText()==null?"":relationDialog.getPathnameOfCSVTF().getText();
					pathAndFilename += ( (relationDialog.getFilenameOfCSVTF().getText()!=null && relationDialog.getFilenameOfCSVTF().getText().length()!=0)? "/":"");
					pathAndFilename += (relationDialog.getFilenameOfCSVTF().getText()!=null && relationDialog.getFilenameOfCSVTF().getText().length()!=0)?relationDialog.getFilenameOfCSVTF().getText():"";

					transform.setPathAndfilenameOfCSV(pathAndFilename);
					// A null command is stored as "".
					transform.setLoadDataCommand(relationDialog.getLoadDataCommandTA().getText()==null?"" : relationDialog.getLoadDataCommandTA().getText());


					thisERMDrawCanvas.dsasadasd345435fghgfh = false;
					view.graphicElemLV.refresh();

					if (view.relationModelModeBTN.isSelected() == true) {
						if (dsfdsdfssdf45645re() == false) {
							view.verticalBox.getChildren().clear();
						}
					}

				}
			});


			// Label is fixed at build time, like the transformation item above.
			menuItemText = "Attribute Transformation";
			if (view.relationModelModeBTN.isSelected() == true)
				menuItemText = "Attribute Generation";
			sdfsdfsdfsdfdsf324324 = new MenuItem(menuItemText);
			sdfsdfsdfsdfdsf324324.setOnAction(new EventHandler<ActionEvent>() {


				@Override
				public void handle(ActionEvent e) {

					e.consume();


					// The selection must implement U2; both branches below write through this
					// cast.
					U2 transform =  (U2) sdadasd34535trertertret;


					// Graphic_ATTR_Multi_Elem gets B1, which adds relation-name and prefix fields
					// and leaves out the dark-mode, autoincrement-start and data-generation values
					// used by A8 in the other branch.
					if (sdadasd34535trertertret instanceof Graphic_ATTR_Multi_Elem) {

						B1 attributeDialog = new B1(thisERMDrawCanvas, dialogXPos, dialogYPos, sdadasd34535trertertret.name, transform.getCreateColumn(),  
								transform.getColumnName(), transform.getMVRelationName(), 
								transform.getMVRelationNamePraefix(), transform.getColumnPostfix(), transform.getDatatype(), 
								transform.isAutoincrement(), transform.isKey(), 
								transform.isNullable(), transform.isUnique());

						transform.setCreateColumn(attributeDialog.getCreateColumnCB().isSelected());
						transform.setColumnName(attributeDialog.getColumnNameTF().getText());
						transform.setMVRelationName(attributeDialog.getRelationNameTF().getText());
						transform.setMVRelationNamePraefix(attributeDialog.getRelationNamePraefixTF().getText());
						transform.setColumnPostfix(attributeDialog.getColumnPostfixTF().getText());
						transform.setDatatype(attributeDialog.getDatatypeTF().getText());
						transform.setIsAutoincrement(attributeDialog.getIsAutoincrementCB().isSelected());
						transform.setIsKey(attributeDialog.getIsKeyCB().isSelected());
						transform.setIsNullable(attributeDialog.getIsNullableCB().isSelected());
						transform.setIsUnique(attributeDialog.getIsUniqueCB().isSelected());

					} else {

						// The weak-key flag comes from the element's own type rather than from a
						// stored setting.
						A8 attributeDialog = new A8(thisERMDrawCanvas, dialogXPos, dialogYPos, sdadasd34535trertertret.name, transform.getCreateColumn(),  transform.getColumnName(),  
								transform.getColumnPostfix(), transform.getDatatype(), sdadasd34535trertertret instanceof Graphic_ATTR_Weak_Key_Elem, transform.isAutoincrement(), transform.getAutoincrementStartAt(), transform.isKey(), 
								transform.isNullable(), transform.isUnique(), transform.getDataGenerationType(), transform.getPar1(), transform.getPar1_label(), transform.getPar2(), transform.getPar2_label(), view.menuDarkMode.isSelected(),
								view.relationModelModeBTN.isSelected());

						transform.setCreateColumn(attributeDialog.getCreateColumnCB().isSelected());
						transform.setColumnName(attributeDialog.getColumnNameTF().getText());
						transform.setColumnPostfix(attributeDialog.getColumnPostfixTF().getText());
						transform.setDatatype(attributeDialog.getDatatypeTF().getText());
						transform.setIsAutoincrement(attributeDialog.getIsAutoincrementCB().isSelected());
						// Bad text throws here after the earlier setters have run, and the later
						// ones are skipped.
						transform.setAutoincrementStartAt(Long.parseLong(attributeDialog.getAutoincrementStartAtTF().getText()));
						transform.setIsKey(attributeDialog.getIsKeyCB().isSelected());
						transform.setIsNullable(attributeDialog.getIsNullableCB().isSelected());
						transform.setIsUnique(attributeDialog.getIsUniqueCB().isSelected());
						// getSelectedItem returns null when nothing is selected in the combo box,
						// and that null is stored as is.
						transform.setDataGenerationType(attributeDialog.getDataGenerationTypeCoB().getSelectionModel().getSelectedItem());
						transform.setPar1(attributeDialog.getPar1TF().getText());
						transform.setPar1_label(attributeDialog.getPar1LBL().getText());
						transform.setPar2(attributeDialog.getPar2TF().getText());
						transform.setPar2_label(attributeDialog.getPar2LBL().getText());
					}

					// The list view refresh runs for both branches.
					view.graphicElemLV.refresh();

					thisERMDrawCanvas.dsasadasd345435fghgfh = false;
					if (view.relationModelModeBTN.isSelected() == true) {
						if (dsfdsdfssdf45645re() == false) {
							view.verticalBox.getChildren().clear();
						}
					}

				}
			});

			// *********** changeDockingPoint ******************************
			changeDockingPointAtFigure1 = new MenuItem("Change Docking Point at ");
			// This item keeps figureToChange2 as the held figure and passes the line's start
			// coordinates and start point code.
			changeDockingPointAtFigure1.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent e) {

					e.consume();

					prepareForDockingChange(figureToChange2, connectionToChange.getxPos(), connectionToChange.getyPos(), connectionToChange.getLineConnectedWithPointAtStart());

				}
			});

			// Mirror of the item above: it keeps figureToChange1 and passes the line's end
			// coordinates and end point code.
			changeDockingPointAtFigure2 = new MenuItem("Change Docking Point at ");
			changeDockingPointAtFigure2.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent e) {

					e.consume();

					prepareForDockingChange(figureToChange1, connectionToChange.getxEnd(), connectionToChange.getyEnd(), connectionToChange.getLineConnectedWithPointAtEnd());


				}
			});



			// Items are added in this order, so the menu shows name before text and the two
			// docking items last.
			contextMenu.getItems().addAll(addName, addText, addMinMax, addISASpec, sadsadas4353453retretret,  
					sdfsdfsdfsdfdsf324324, changeDockingPointAtFigure1, changeDockingPointAtFigure2);
		}
		
		// ************************* changeDockingPoint *************************************** 
		private void prepareForDockingChange(Graphic_Figure_Elem figureHold, double x, double y, byte pointAt) {
					// The selection must be the line being redocked; dsfsdfsfd runs on it before
					// it is taken out of graphicElementsObservable.
					sdadasd34535trertertret.dsfsdfsfd();
					
					// a) delete old connection
							graphicElementsObservable.remove(sdadasd34535trertertret);
							
					// b) switch to correspondent lineMode (button)
							connectionModeSet = true;
							// Each check stands alone with no else, so every type the line matches
							// selects its button, and a line matching none leaves the buttons
							// unchanged.
							if (sdadasd34535trertertret instanceof Graphic_LINE_RSISAG_ES_Elem)
								view.rsisaGeToESBTN.setSelected(true);
							if (sdadasd34535trertertret instanceof Graphic_LINE_RSISAS_ES_Elem)
								view.rsisaSpToESBTN.setSelected(true);
							if (sdadasd34535trertertret instanceof Graphic_LINE_Attr_Attr_Elem)
								view.attrToAttrBTN.setSelected(true);
							if (sdadasd34535trertertret instanceof Graphic_LINE_Attr_ES_Elem)
								view.attrToESBTN.setSelected(true);
							if (sdadasd34535trertertret instanceof Graphic_LINE_Attr_RS_Elem)
								view.attrToRSBTN.setSelected(true);
							if (sdadasd34535trertertret instanceof Graphic_LINE_RSID_ESWEAK_Elem)
								view.rsidToESWeakBTN.setSelected(true);
							if (sdadasd34535trertertret instanceof Graphic_LINE_RSID_ES_Elem)
								view.rsidToESBTN.setSelected(true);
							if (sdadasd34535trertertret instanceof Graphic_LINE_RS_ES_Elem)
								view.rsToESBTN.setSelected(true);
							
					// c) save point to establish connection
							anyElem1 = figureHold;
							// Clearing the second figure makes the next figure the user picks
							// complete the new connection.
							anyElem2 = null;
							dockXAnyElem1 = x;
							dockYAnyElem1 = y;
							dockAtPointAnyElem1 = pointAt;
							
					// d) wait for the second figure and disable the button pane meanwhile
							selectCounterConnection = 1;
							// Marks that the connection now being drawn replaces a removed line
							// rather than adding a new one.
							changeDockingPoint = true;
							// The button pane stays disabled while the second figure is awaited,
							// so the line type selected above can't be switched in the meantime.
							view.buttonPane.setDisable(true);	
							
				}
		
}
