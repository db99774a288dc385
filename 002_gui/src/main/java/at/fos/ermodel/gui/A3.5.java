package at.fos.ermodel.gui;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import javafx.collections.ObservableList;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

public class A3 extends Canvas {

	private double canvasWidth = 2000;
	private double canvasHeight = 2000;
	
	private B3 view;
	private Graphic_Main_Elem sdadasd34535trertertret = null;
	private Graphic_Main_Elem anyElem1;

	private int selectCounterConnection = 0;
	//This list holds all elements from the model
	private ArrayList<Graphic_Main_Elem> graphicElements;
	private ObservableList<Graphic_Main_Elem> graphicElementsObservable;
	private long elementID;

	private MenuItem addText;
	private MenuItem addName;
	private MenuItem addMinMax;
	private MenuItem addISASpec;
	private MenuItem sadsadas4353453retretret;
	private MenuItem sdfsdfsdfsdfdsf324324;
	private double dialogXPos;
	private double dialogYPos;
	private boolean dsasadasd345435fghgfh;

	private MenuItem changeDockingPointAtFigure1;
	private MenuItem changeDockingPointAtFigure2;
	private String dockingPointText1;
	private String dockingPointText2;
	private Graphic_LINE_Elem connectionToChange;
	private Graphic_Figure_Elem figureToChange1;
	private Graphic_Figure_Elem figureToChange2;
	
	//Retrieve all elements when the mousecontrol is inside a rectangle
	private boolean rectangleSelection = false;
	private ArrayList<Graphic_Main_Elem> selectedElements;

	//This file holds the name of the diagram , if a save or a save as
	// has previously occurred
	private File modelSavedInFile;

	/**
	 * Adjust the creation context menu on the given location
	 * 
	 * @param xPos
	 * @param yPos
	 * @return if creating a context menu is useful or not
	 */
	private boolean setContextMenuItems(double xPos, double yPos) {
		//Create the position of the scene for the popup dialogs to open there
		this.dialogXPos = xPos;
		this.dialogYPos = yPos;
		// Everything is hidden first so that each branch below only has to turn on its own items.
		this.addText.setVisible(false);
		this.addName.setVisible(false);
		this.addMinMax.setVisible(false);
		this.addISASpec.setVisible(false);
		this.sadsadas4353453retretret.setVisible(false);
		this.sdfsdfsdfsdfdsf324324.setVisible(false);

		this.changeDockingPointAtFigure1.setVisible(false);
		this.changeDockingPointAtFigure2.setVisible(false);

		//If the selected element is a text element, only the text can be changed
		if (sdadasd34535trertertret instanceof Graphic_Text_Elem) {
			this.addText.setVisible(true);
			this.addName.setVisible(false);
			this.addMinMax.setVisible(false);
			this.addISASpec.setVisible(false);
			this.sadsadas4353453retretret.setVisible(false);
			this.sdfsdfsdfsdfdsf324324.setVisible(false);
			return true;
		} else if (sdadasd34535trertertret instanceof Graphic_ES_Main_Elem) {
			//In relation model mode the name item is not offered for an entitytype
			this.addText.setVisible(false);
			this.addMinMax.setVisible(false);
			this.addISASpec.setVisible(false);
			this.sdfsdfsdfsdfdsf324324.setVisible(false);
			if (view.relationModelModeBTN.isSelected()) {
				this.sadsadas4353453retretret.setVisible(true);
			} else {
				this.addName.setVisible(true);
				this.sadsadas4353453retretret.setVisible(true);
			}
			return true;
		} else if (sdadasd34535trertertret instanceof Graphic_RS_Identifying_Elem) {
			//If the selected element is an iRelationship, we can only give a Name to that relationship
			this.addText.setVisible(false);
			this.addMinMax.setVisible(false);
			this.addISASpec.setVisible(false);
			this.sadsadas4353453retretret.setVisible(false);
			this.sdfsdfsdfsdfdsf324324.setVisible(false);
			if (view.relationModelModeBTN.isSelected()) {
				return false;
			} else {
				this.addName.setVisible(true);
				return true;
			}
		} else if (sdadasd34535trertertret instanceof Graphic_RS_ISA_Elem) {
			//If the selected element is an iSA Relationship, we can only set the ISA specification
			this.addText.setVisible(false);
			this.addName.setVisible(false);
			this.addMinMax.setVisible(false);
			this.sadsadas4353453retretret.setVisible(false);
			this.sdfsdfsdfsdfdsf324324.setVisible(false);
			if (view.relationModelModeBTN.isSelected()) {
				return false;
			} else {
				this.addISASpec.setVisible(true);
			return true;
			}
		} else if (sdadasd34535trertertret instanceof Graphic_RS_Main_Elem) {
			this.addText.setVisible(false);
			this.addMinMax.setVisible(false);
			this.addISASpec.setVisible(false);
			this.sdfsdfsdfsdfdsf324324.setVisible(false);
			
			if (view.relationModelModeBTN.isSelected()) {
				//Get all lines connected with the selected relationship
				ArrayList<Graphic_LINE_Elem> connectionsToEnd = sdfsdfds23432rwefsd(sdadasd34535trertertret);
				ArrayList<Graphic_LINE_Elem> connectionsToStart = dsfdsfdsjhkj456456(sdadasd34535trertertret);
				ArrayList<Graphic_LINE_RS_ES_Elem> lineRS_ES = new ArrayList<Graphic_LINE_RS_ES_Elem>();
				for (Graphic_LINE_Elem gle : connectionsToEnd) {
					if (gle instanceof Graphic_LINE_RS_ES_Elem)
						lineRS_ES.add((Graphic_LINE_RS_ES_Elem) gle);
				}
				for (Graphic_LINE_Elem gle : connectionsToStart) {
					if (gle instanceof Graphic_LINE_RS_ES_Elem)
						lineRS_ES.add((Graphic_LINE_RS_ES_Elem) gle);
				}
				
				// Only a relationship with exactly two entity lines is checked; with any other
				// count the item is shown whatever the maximums are.
				if (lineRS_ES.size() == 2) {
					for (Graphic_LINE_RS_ES_Elem line : lineRS_ES) {
						//No menu for a binary relationship with a maximum of 1 on one of its lines
						if (line.getMaximum().equals("1"))
							return false;
					}
				}
				this.sadsadas4353453retretret.setVisible(true);
			} else {
				this.addName.setVisible(true);
				this.sadsadas4353453retretret.setVisible(true);
			}
			return true;
		} else if (sdadasd34535trertertret instanceof Graphic_ATTR_Elem) {
			this.addText.setVisible(false);
			this.addMinMax.setVisible(false);
			this.addISASpec.setVisible(false);
			this.sadsadas4353453retretret.setVisible(false);
			if (view.relationModelModeBTN.isSelected()) {
				this.sdfsdfsdfsdfdsf324324.setVisible(true);
			} else {
				this.addName.setVisible(true);
				this.sdfsdfsdfsdfdsf324324.setVisible(true);
			}
			
			return true;
		} else {
			//If some other element is selected, be sure there is no old connection selected
			connectionToChange = null;
			if (sdadasd34535trertertret instanceof Graphic_LINE_Elem
					&& !(sdadasd34535trertertret instanceof Graphic_LINE_RSISAG_ES_Elem)
					&& !(sdadasd34535trertertret instanceof Graphic_LINE_RSISAS_ES_Elem)
					&& !(sdadasd34535trertertret instanceof Graphic_LINE_RSID_ESWEAK_Elem)
					&& !(sdadasd34535trertertret instanceof Graphic_LINE_Attr_Attr_Elem)
					&& !(sdadasd34535trertertret instanceof Graphic_LINE_Attr_ES_Elem)
					&& !(sdadasd34535trertertret instanceof Graphic_LINE_Attr_RS_Elem)) {
				if (view.relationModelModeBTN.isSelected()) {
					return false;
				}
				//For a normal line min/max can be set and the docking points can be changed
				this.addText.setVisible(false);
				this.addName.setVisible(false);
				this.addMinMax.setVisible(true);
				this.addISASpec.setVisible(false);
				this.sadsadas4353453retretret.setVisible(false);
				this.sdfsdfsdfsdfdsf324324.setVisible(false);

				this.connectionToChange = (Graphic_LINE_Elem) sdadasd34535trertertret;

				this.figureToChange1 = connectionToChange.getConnectedWithEnd();
				this.figureToChange2 = connectionToChange.getConnectedWithStart();

				if (this.dockingPointText1 == null) this.dockingPointText1 = this.changeDockingPointAtFigure1.getText();
				if (this.dockingPointText2 == null) this.dockingPointText2 = this.changeDockingPointAtFigure2.getText();
				this.changeDockingPointAtFigure1.setVisible(true);
				String elementToUndock1 = figureToChange1.sdfsdfsd32234243();
				this.changeDockingPointAtFigure1
						.setText(this.dockingPointText1 + " " + elementToUndock1);
				this.changeDockingPointAtFigure2.setVisible(true);
				String elementToUndock2 = figureToChange2.sdfsdfsd32234243();
				this.changeDockingPointAtFigure2
						.setText(this.dockingPointText2 + " " + elementToUndock2);
				return true;
			}
			// Every line type not handled above has been returned already, so only the excluded
			// six types reach this point. Anything that is not a line ends here with false. These
			// lines get only the docking point items, never min/max.
			if (!(sdadasd34535trertertret instanceof Graphic_LINE_RSISAG_ES_Elem)
					&& !(sdadasd34535trertertret instanceof Graphic_LINE_RSISAS_ES_Elem)
					&& !(sdadasd34535trertertret instanceof Graphic_LINE_Attr_Attr_Elem)
					&& !(sdadasd34535trertertret instanceof Graphic_LINE_Attr_ES_Elem)
					&& !(sdadasd34535trertertret instanceof Graphic_LINE_Attr_RS_Elem)
					&& !(sdadasd34535trertertret instanceof Graphic_LINE_RSID_ESWEAK_Elem)) {
				return false;
			}
			//Do not allow a change of docking points for these lines on a Relationship model
			if (view.relationModelModeBTN.isSelected()) {
				return false;
			}
			this.addText.setVisible(false);
			this.addName.setVisible(false);
			this.addMinMax.setVisible(false);
			this.addISASpec.setVisible(false);
			this.sadsadas4353453retretret.setVisible(false);
			this.sdfsdfsdfsdfdsf324324.setVisible(false);
			this.connectionToChange = (Graphic_LINE_Elem) sdadasd34535trertertret;

			this.figureToChange1 = connectionToChange.getConnectedWithEnd();
			this.figureToChange2 = connectionToChange.getConnectedWithStart();

			if (this.dockingPointText1 == null) this.dockingPointText1 = this.changeDockingPointAtFigure1.getText();
			if (this.dockingPointText2 == null) this.dockingPointText2 = this.changeDockingPointAtFigure2.getText();
			this.changeDockingPointAtFigure1.setVisible(true);
			String elementToUndock1 = figureToChange1.sdfsdfsd32234243();
			this.changeDockingPointAtFigure1
					.setText(this.dockingPointText1 + " " + elementToUndock1);
			this.changeDockingPointAtFigure2.setVisible(true);
			String elementToUndock2 = figureToChange2.sdfsdfsd32234243();
			this.changeDockingPointAtFigure2
					.setText(this.dockingPointText2 + " " + elementToUndock2);
			return true;
		}
	}

	/**
	 * Creates a List of Graphic_Main_Elem in a specified area (to allow Rectangle
	 * selection)
	 * 
	 * @param xStart
	 * @param yStart
	 * @param xEnd
	 * @param yEnd
	 * 
	 * @return the List of elements in the rectangle
	 */
	private ArrayList<Graphic_Main_Elem> sdfsdf21321456456(double xStart, double yStart, double xEnd, double yEnd) {
		ArrayList<Graphic_Main_Elem> selected = new ArrayList<Graphic_Main_Elem>();
		for (Graphic_Main_Elem gme : this.graphicElements) {
			//Check whether the elements position is in the rectangle
			if (gme.xPos >= xStart && gme.yPos >= yStart && gme.xPos <= xEnd && gme.yPos <= yEnd) {
				gme.safdsadasds32432456456();
				gme.selectElem();
				selected.add(gme);
			}
		}
		return selected;
	}

	public void sfsdfsfds4343(long elementID) {
		for (int i = 0; i < this.graphicElements.size(); i++) {
			if (this.graphicElements.get(i).sdfsdfsdfd() == elementID) {
				// The index is found in graphicElements but removed from the observable list, so
				// both lists must keep the same order. Only the first match is removed, and an
				// unknown id removes nothing.
				this.graphicElementsObservable.remove(i);
				break;
			}
		}

	}

	/**
	 * This method clears the elements in the rectangle, that are still highlighted.
	 */
	public void sdfdsfdsdf43543ref() {
		if (this.rectangleSelection) {
			this.rectangleSelection = false;
			for (Graphic_Main_Elem ge : this.selectedElements){
				ge.safdsadasds32432456456();
			}
			// The list is dropped after use, so rectangleSelection must stay the guard against a
			// null list.
			this.selectedElements = null;
		}
	}

	/**
	 * This clears the entire canvas
	 */
	public void sfdsfsd43543() {
		// Clears only the fixed canvasWidth by canvasHeight area, 2000 by 2000.
		this.getGraphicsContext2D().clearRect(0, 0, canvasWidth, canvasHeight);
	}

	/**
	 * Checks whether the given position is valid for every selected element
	 * @param xdiff
	 * @param ydiff
	 * @param selectedElements
	 * @return
	 */
	private boolean dsfsdfds435345esfsfd(double xdiff, double ydiff, ArrayList<Graphic_Main_Elem> selectedElements) {
		for (Graphic_Main_Elem gme:selectedElements){
			if (!dsfdsf43534dfdfhg(gme.getxPos()+xdiff,gme.getyPos()+ydiff, gme)) return false;
		}
		return true;
	}

	/**
	 * This checks if all elements, when moved, are still within the limits
	 * @param xdiff
	 * @param ydiff
	 * @return
	 */
	private boolean dsfdsfds4354354fdhf(double xdiff, double ydiff) {
		for (Graphic_Main_Elem gme:this.graphicElements){
			// Each element is tested at its shifted position, and the first one that would leave
			// the drawing rejects the whole move. A figure 100 wide at x = 60 moved by -20 ends at
			// 40, and 40 - 50 < 0 fails.
			if (!dsfdsf43534dfdfhg(gme.getxPos()+xdiff,gme.getyPos()+ydiff,gme)) return false;
		}
		return true;
	}

	/**
	 * If the element is a figure or a text, half of its size has to stay inside the drawing
	 * @param xdiff
	 * @param ydiff
	 * @return
	 */
	private boolean dsfdsf43534dfdfhg(double xdiff, double ydiff, Graphic_Main_Elem gme) {
		if (gme instanceof Graphic_Figure_Elem || gme instanceof Graphic_Text_Elem){
			// Figures and texts must keep half their width and height left of and above the given
			// point, so a figure 80 wide at x = 30 fails (30 - 40 = -10). Any other element only
			// needs x and y >= 0. No right or bottom limit is checked.
			if (!(xdiff-(gme.dsfsfsd456457657()/2)>=0 && ydiff-(gme.getHeight()/2)>=0)) return false;
		} else {
			if (!(xdiff>=0 && ydiff>=0)) return false;
		}
		return true;
	}

	/**
	 * This returns the maximum right and bottom extent of all figures
	 * @return
	 */
	public double[] dssfsdfd43643634() {
		//Check every element of the canvas
		double []widthHeight = new double[2];
		double selectedMaxHeight = 0.0;
		// Starting at 0 means a diagram without figures yields {0, 0}. Texts and lines never widen
		// the extent.
		double selectedMaxWidth = 0.0;
		for (Graphic_Main_Elem gme:this.graphicElements){
			
			if (gme instanceof Graphic_Figure_Elem){
				//If width is more than current max
				if (selectedMaxWidth<(gme.getxPos()+gme.dsfsfsd456457657())){
					selectedMaxWidth = gme.getxPos()+gme.dsfsfsd456457657();
				}
				if (selectedMaxHeight<(gme.getyPos()+gme.getHeight())){
					selectedMaxHeight = gme.getyPos()+gme.getHeight();
				}
			}
		}
		widthHeight[0] =selectedMaxWidth;
		widthHeight[1] =selectedMaxHeight;
		return widthHeight;
	}

	public ArrayList<Graphic_Main_Elem> sddsfsfsdf45645645() {
		return graphicElements;
	}

	public void safdsadsa65765ewthjk(ArrayList<Graphic_Main_Elem> graphicElements) {
		// Elements are added only through the observable list, so its listeners see every new
		// element.
		this.graphicElementsObservable.addAll(graphicElements);
	}

	public File sdfdsfsdf43534543() {
		return modelSavedInFile;
	}

	public void sfdsfds43543rew(File modelSavedInFile) {
		this.modelSavedInFile = modelSavedInFile;
	}


	public void sdfdsfdsdf34543erretwre(){
		// Connectivity is set before the docking points are redrawn, since those points are drawn
		// from it.
		setConnectivityForFigures();
		for (Graphic_Main_Elem gme:this.graphicElements){
			if (gme instanceof Graphic_Figure_Elem){
				 ((Graphic_Figure_Elem) gme).dockablePointsAtElem(view.menuDarkMode.isSelected());
			}
		}
	}
	
	 /**
     * Resets the current selection state
     */
	public void sdfsdfds435634terf() {
		this.rectangleSelection = false;
		this.selectedElements = null;
		this.anyElem1 = null;
		this.anyElem1 = null;
		this.selectCounterConnection = 0;
	}


	public void modelVisibility() {
		// Without the visibility menu the flags are left as they are.
		if (view.menuVisibilityAllRMI == null)
			return;
		// All with text shows everything, and all without text hides only texts. In any other case
		// everything is hidden first and then shown by type.
		if (view.menuVisibilityAllRMI.isSelected() && view.menuVisibilityTEXTRMI.isSelected()) {
			for (Graphic_Main_Elem gme : this.graphicElements) {
				gme.isVisible = true;
			}
			return;
		}
		if (view.menuVisibilityAllRMI.isSelected() && !view.menuVisibilityTEXTRMI.isSelected()) {
			for (Graphic_Main_Elem gme : this.graphicElements) {
				gme.isVisible = true;
				if(gme instanceof Graphic_Text_Elem){
					gme.isVisible = false;
				}
			}
			return;
		}
		for (Graphic_Main_Elem gme : this.graphicElements) {
			gme.isVisible = false;
		}
		for (Graphic_Main_Elem gme : this.graphicElements) {
			if (view.menuVisibilityTEXTRMI.isSelected() && gme instanceof Graphic_Text_Elem) {
				gme.isVisible = true;
			}
			// All lines of an entity or relationship are shown, and then the lines of its
			// attributes are hidden again. Only connections to non-attributes stay visible.
			if ((view.menuVisibilityES_RSRMI.isSelected() || view.menuVisibilityES_RS_KEYRMI.isSelected())
					&& (gme instanceof Graphic_ES_Main_Elem || gme instanceof Graphic_RS_Main_Elem)) {
				gme.isVisible = true;
				for (Graphic_LINE_Elem line : this.sdfsdfds23432rwefsd(gme)) {
					line.isVisible = true;
				}
				for (Graphic_LINE_Elem line : this.dsfdsfdsjhkj456456(gme)) {
					line.isVisible = true;
				}
				for (Graphic_Main_Elem attributes : this.getAttributesForVisibility(gme)) {
					for (Graphic_LINE_Elem line : this.sdfsdfds23432rwefsd(attributes)) {
						line.isVisible = false;
					}
					for (Graphic_LINE_Elem line : this.dsfdsfdsjhkj456456(attributes)) {
						line.isVisible = false;
					}
				}

			}
			// Runs after the hiding above for the same element, so key and weak key attributes get
			// their lines back.
			if (view.menuVisibilityES_RS_KEYRMI.isSelected()) {
				for (Graphic_Main_Elem attributes : this.getKeyAttributesForVisibility(gme)) {
					attributes.isVisible = true;
					for (Graphic_LINE_Elem line : this.sdfsdfds23432rwefsd(attributes)) {
						line.isVisible = true;
					}
					for (Graphic_LINE_Elem line : this.dsfdsfdsjhkj456456(attributes)) {
						line.isVisible = true;
					}
				}
				for (Graphic_Main_Elem attributes : this.getWeakKeyAttributesForVisibility(gme)) {
					attributes.isVisible = true;
					for (Graphic_LINE_Elem line : this.sdfsdfds23432rwefsd(attributes)) {
						line.isVisible = true;
					}
					for (Graphic_LINE_Elem line : this.dsfdsfdsjhkj456456(attributes)) {
						line.isVisible = true;
					}
				}

			}
		}
	}

	public long getElementID() {
		return elementID;
	}

	public void dsfds124332(long elementID) {
		this.elementID = elementID;
	}

	public long sdfsddf345ersdf() {
		long lastId = 0;
		for (Graphic_Main_Elem gme:this.graphicElements){
			if (gme.sdfsdfsdfd()>lastId)
				lastId = gme.sdfsdfsdfd();
		}
		// Next id is the highest id plus one, so an empty diagram yields 1 and gaps left by
		// removed ids are never reused.
		return lastId+1;
	}

	public boolean sdfsdfds435345e() {
		return dsasadasd345435fghgfh;
	}

	public void setDsasadasd345435fghgfh(boolean changePropertyDialog) {
		this.dsasadasd345435fghgfh = changePropertyDialog;
	}

	private void dsfsfdsd3453efs(double xd, double yd) {
		//Update the position of all elements
		for (Graphic_Main_Elem gme:this.graphicElements){
			// Lines keep their start in xPos/yPos, so their end point is shifted as well. Figures
			// recompute their text size after the move.
			gme.setxPos(gme.getxPos()+xd);
			gme.setyPos(gme.getyPos()+yd);
			if (gme instanceof Graphic_Figure_Elem)	{
				Graphic_Figure_Elem gfe = (Graphic_Figure_Elem) gme;
				gfe.calculateTextWidthHeight();
			}
			if (gme instanceof Graphic_LINE_Elem){
				Graphic_LINE_Elem gle = (Graphic_LINE_Elem)gme;
				gle.setxEnd(gle.getxEnd()+xd);
				gle.setyEnd(gle.getyEnd()+yd);
			}
		}
	}
	
	private void sdfdsfsfds() {
	}

	public double getCanvasWidth() {
		return canvasWidth;
	}

	public double getCanvasHeight() {
		return canvasHeight;
	}
	
	/**
	 * This method creates a Tree with Treeitems and adds it to the stage
	 * @param table
	 */
	private void sfdsfsfdss324243wer(T1 table) {
		//First create the root treeitem
		view.rootColumnNode = new TreeItem<C3>(null);
		view.treeColumnView = new TreeView<C3>(view.rootColumnNode);
		//The root is not shown
		view.treeColumnView.setShowRoot(false);
		
		// Index 1 is replaced on later calls so that repeated calls never stack several tree
		// views.
		if (view.verticalBox.getChildren().size() > 1) {
			view.verticalBox.getChildren().set(1, view.treeColumnView);
		} else {
			view.verticalBox.getChildren().add(view.treeColumnView);
		}
		//By implementing a cell factory, we can individualize how the treecell is shown
		view.treeColumnView.setCellFactory(treeView -> _lambda$0((TreeView) treeView));
		//Expand the tree, so that root and its children are immediately shown
		view.rootColumnNode.setExpanded(true);
		// Rebuilt from scratch with one child per column in the table's order.
		view.rootColumnNode.getChildren().clear();
		for (C3 column:table.getSkjdfhgdskjf674534()){
			TreeItem<C3> element = null;
			element = new TreeItem<C3>(column);
			view.rootColumnNode.getChildren().add(element);
		}

	}
}
