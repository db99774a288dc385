package at.fos.ermodel.gui;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;

/**
 * Canvas for the ER diagram. It holds the diagram elements, their undo and redo history, and the
 * relational model named after the model file.
 */
public class A3 extends Canvas {

	private A3 thisERMDrawCanvas;
	private U1 u1;

	// Daten
	private double canvasWidth = 2000.0;
	private double canvasHeight = 2000.0;

	// Who is using the GUI of this class?
	private B3 view;

	// Wird immer benötigt
	private GraphicsContext gc;

	// Is an element currently selected with the mouse?
	private boolean elementIsSelected = false;
	//
	// Element selected by using the mouse
	private Graphic_Main_Elem sdadasd34535trertertret = null;
	//
	// Offsets used while dragging
	private double xOffset;
	private double yOffset;

	// Do we want to draw a line? -> Connection of two elements
	private boolean connectionModeSet;
	private Graphic_Main_Elem anyElem1;
	private Graphic_Main_Elem anyElem2;
	double dockXAnyElem1 = 0;
	double dockYAnyElem1 = 0;
	double dockXAnyElem2 = 0;
	double dockYAnyElem2 = 0;
	byte dockAtPointAnyElem1 = 0;
	// Docking point at the second element
	byte asdasdsad435435etertret = 0;

	// Counter for selected connections
	private int selectCounterConnection = 0;

	// Store elements (also lines)
	private ArrayList<Graphic_Main_Elem> graphicElements; 	// Graphic Elements
	private ArrayList<Graphic_Main_Elem> attributeElements; // Graphic Elements (attributes, ES and RS main elements)
	private ObservableList<Graphic_Main_Elem>  graphicElementsObservable; // Observable list for binding

	// Model for generating sql code
	private C4 relationalModel;
	
	// All relations will be merged into that model-SQL 
	private ZZ30 mergedModel;

	// Handling that each element has its own unique identifier
	private long elementID;

	// Store ContextMenu Items
	private ContextMenu		contextMenu = new ContextMenu();
	private MenuItem		addText;
	private MenuItem		addName;
	private MenuItem		addMinMax;
	private MenuItem		addISASpec;
	private MenuItem		sadsadas4353453retretret;
	private MenuItem		sdfsdfsdfsdfdsf324324;
	private double 			dialogXPos;
	private double 			dialogYPos;
	private boolean			dsasadasd345435fghgfh;
	private boolean			changeDockingPoint;
	private MenuItem		changeDockingPointAtFigure1;
	private MenuItem		changeDockingPointAtFigure2;
	private Graphic_LINE_Elem	connectionToChange;
	private Graphic_Figure_Elem figureToChange1;
	private Graphic_Figure_Elem figureToChange2;
	
	// Store information about the area the user has selected with a mouse rectangle
	private boolean rectangleSelection = false;
	private double selectRecX;
	private double selectRecY;
	private double selectRecXEnd;
	private double selectRecYEnd;

	// Store selected elements (using mouse or ctrl key)
	private ArrayList<Graphic_Main_Elem> selectedElements;

	// File to which the model was/is stored (eg from the filechooser)
	private File modelSavedInFile;

	// Start directory for file dialogs
	private String initialDirectory;

	// Layer aka zooming
	private ArrayList<Double> zooming = new ArrayList<Double>();

	// Key combinations for the different shortcuts
	final KeyCombination sdfsdfds4564556 = new KeyCodeCombination(KeyCode.DIGIT0, KeyCombination.CONTROL_DOWN); // CTRL+0
	final KeyCombination keyCombinationCTRL_R = new KeyCodeCombination(KeyCode.R, KeyCombination.CONTROL_DOWN);
	final KeyCombination keyCombinationCTRL_O = new KeyCodeCombination(KeyCode.O, KeyCombination.CONTROL_DOWN);
	final KeyCombination keyCombinationCTRL_E = new KeyCodeCombination(KeyCode.E, KeyCombination.CONTROL_DOWN);
	final KeyCombination keyCombinationCTRL_N = new KeyCodeCombination(KeyCode.N, KeyCombination.CONTROL_DOWN);
	final KeyCombination dsfsdfdsf56456 = new KeyCodeCombination(KeyCode.S, KeyCombination.CONTROL_DOWN); // CTRL+S
	final KeyCombination sadsdsadsad213213 = new KeyCodeCombination(KeyCode.C, KeyCombination.CONTROL_DOWN); // CTRL+C
	final KeyCombination dsfsfdsfd456456 = new KeyCodeCombination(KeyCode.X, KeyCombination.CONTROL_DOWN); // CTRL+X
	final KeyCombination dfgsdd456456 = new KeyCodeCombination(KeyCode.V, KeyCombination.CONTROL_DOWN); // CTRL+V
	final KeyCombination asdadsa324324 = new KeyCodeCombination(KeyCode.A, KeyCombination.CONTROL_DOWN); // CTRL+A
	final KeyCombination keyCombinationCTRL_Z = new KeyCodeCombination(KeyCode.Z, KeyCombination.CONTROL_DOWN);
	final KeyCombination dsfsdfds67678768 = new KeyCodeCombination(KeyCode.Y, KeyCombination.CONTROL_DOWN); // CTRL+Y

	// Undo/Redo: Past and future actions
	private ArrayList<Graphic_Main_Elem> pastActions; 	// Store actions for undo
	private ArrayList<Graphic_Main_Elem> futureActions; // Store actions for redo

	// Store all ES elements already traversed (in order to prevent cycles
	// when drawing lines).
	private ArrayList<Long> esTraversed;

	// Store ES element which is found (our search up the hierarchy tree)
	private Graphic_ES_Elem topES;

	// Concrete Relations & Relation Groups
	private HashMap<String, Integer> treeItemCorrespRelation;
	
	
	public A3( B3 view, final File modelSavedInFile, final U1 u1 ) {

		this.thisERMDrawCanvas = this;

		// Setting the size of the canvas
		this.setWidth(this.canvasWidth);
		this.setHeight(this.canvasHeight);

		// Graphic elements
		this.graphicElements = new ArrayList<>();
		this.attributeElements = new ArrayList<>();
		// The observable list wraps graphicElements, so only changes made through
		// graphicElementsObservable reach the listener. Direct edits to graphicElements skip the
		// view list, attributeElements and the undo history.
		this.graphicElementsObservable = FXCollections.observableList( this.graphicElements );
		this.graphicElementsObservable.addListener(
				new ListChangeListener<Graphic_Main_Elem>() {
					// Marks u1 as modified with one "*". If its text already contains a "*"
					// anywhere, nothing is appended, so repeated changes never stack asterisks.
					@Override
					public void onChanged(Change<? extends Graphic_Main_Elem> change) {

						// Mark the model as modified
						if ( !u1.getText().contains( "*" ) )
							u1.setText( u1.getText() + "*" );

						// Every change is handled
						while ( change.next() ) {

						// Each sub-change of a batch is read. Added elements go to the
						// view list, then to attributeElements if they qualify, then onto
						// pastActions.
						if ( change.wasAdded() ) {

							// Update view list
							view.graphicElemLV.getItems().addAll( change.getAddedSubList() );

							// Update arraylist for attribute elements
							for ( Graphic_Main_Elem gme : change.getAddedSubList() ) {
								// attributeElements only ever holds elements that are also in
								// graphicElements, and only of the ATTR, ES main or RS main kinds.
								if ( ( gme instanceof Graphic_ATTR_Elem )
										|| ( gme instanceof Graphic_ES_Main_Elem )
										|| ( gme instanceof Graphic_RS_Main_Elem ) )
									attributeElements.add( gme );
							} // for

							// Update undo/redo lists
							for ( Graphic_Main_Elem gme : change.getAddedSubList() ) {
								// Each added element receives U4.ADD before it is pushed, so the
								// undo history records what kind of action it was.
								gme.sfdsfsfsddf123234435( U4.ADD );
								pastActions.add( gme );
							} // for

							// Any new edit empties the redo list, because redo only applies
							// directly after undo steps.
							futureActions.clear();

						} // if ( change.wasAdded() )


						change.wasUpdated();


						if ( change.wasRemoved() ) {

							// Update view list
							view.graphicElemLV.getItems().removeAll( change.getRemoved() );

							// Update arraylist for attribute elements
							for ( Graphic_Main_Elem gme : change.getRemoved() ) {
								if ( ( gme instanceof Graphic_ATTR_Elem )
										|| ( gme instanceof Graphic_ES_Main_Elem )
										|| ( gme instanceof Graphic_RS_Main_Elem ) )
									attributeElements.remove( gme );
							} // for

							// Update arraylist for attribute elements
							for ( Graphic_Main_Elem gme : change.getAddedSubList() ) {
								if ( ( gme instanceof Graphic_ATTR_Elem )
										|| ( gme instanceof Graphic_ES_Main_Elem )
										|| ( gme instanceof Graphic_RS_Main_Elem ) )
									if ( !attributeElements.contains( gme ) )
										attributeElements.add( gme );
							} // for

							// Update undo/redo lists
							for ( Graphic_Main_Elem gme : change.getRemoved() ) {
								// Removals are also pushed onto pastActions, tagged U4.REMOVE, so
								// one undo list holds both adds and removes in the order they
								// happened.
								gme.sfdsfsfsddf123234435( U4.REMOVE );
								pastActions.add( gme );
							} // for

							futureActions.clear();
						} // if ( change.wasRemoved() )
						} // while ( change.next() )
						
               			// Update all elements and the connection to relations
               			asdadsa32432rweewr();

               			// Sort graphicElements Array-List by class-name
               			sortGraphicElementsByName();

               			
               			// If relation model is selected but has not been called yet
               			if ( view.relationModelModeBTN.isSelected() 
               					&& !dsfdsdfssdf45645re() ) {	
               				
               				// Clean verticalBox
               				view.verticalBox.getChildren().clear();
               				
               			} // if ( view.relationModelModeBTN.isSelected() && dsfdsdfssdf45645re() == false ) 
               			               			
					} // onChanged

				}); // addListener

		// Undo/Redo
		this.pastActions = new ArrayList<Graphic_Main_Elem>();
		// The listener reads pastActions and futureActions but is registered before they exist.
		// graphicElementsObservable must not change before this point.
		this.futureActions = new ArrayList<Graphic_Main_Elem>();

		// Set counter for elements to zero
		this.elementID = 0;

		// Who is using the GUI of this class ?
		this.view = view;

		// GraphicsContext für Zeichnen Element
		this.gc = this.getGraphicsContext2D();

		// Event-Handler für die Maus etc.
		this.setHandler();

		this.createContextMenu();

		// A null file means an unsaved model. The database name then falls back to "erdb".
		this.modelSavedInFile = modelSavedInFile;

		// Example: "Library.erm" gives "Librarydb", and then "librarydb" after lowercasing. A name
		// without ".erm" simply gets "db" appended.
		String dbname = "erdb";
		if ( null != modelSavedInFile )
			dbname = modelSavedInFile.getName().replace( ".erm", "" ) + "db";

		this.relationalModel = new C4( dbname.toLowerCase() );

		// The listener uses the constructor parameter u1 rather than this field, so assigning the
		// field last does not affect change handling.
		this.u1 = u1;

	} // A3

} // class A3
