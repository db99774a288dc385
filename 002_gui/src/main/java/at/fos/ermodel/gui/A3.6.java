/*
 * A JavaFX canvas that keeps the diagram's graphic elements and, while the view's relation-model
 * toggle is selected, turns them into a relational model whose tables it shows in a tree view.
 * dsfdsdfssdf45645re runs a ZZ30 over the view, graphicElements and the current relationalModel.
 * On success it keeps the resulting model and rebuilds the tree. A key release, a mouse click or
 * the first automatic selection in the tree all take the same steps: call sdfsdfds3465er(true),
 * select the graphic element whose id the table refers to, then pass the table to
 * sfdsfsfdss324243wer. The private helpers scan graphicElements for line elements to find the
 * attributes linked to an element at either end.
 */
package at.fos.ermodel.gui;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Alert;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;

public class A3 extends Canvas  {



	/**
	 * The tree handlers call canvas methods through this reference rather than through the
	 * anonymous class's own this.
	 */
	private A3 thisERMDrawCanvas;

	private U1 u1;

	private B3 view;

	private boolean connectionModeSet;

	/**
	 * The id lookups and attribute helpers scan this list; asdadsa32432rweewr sorts it in place by
	 * the elements' natural order.
	 */
	private ArrayList<Graphic_Main_Elem> graphicElements;

	
	private ArrayList<Graphic_Main_Elem> attributeElements;

	private ObservableList<Graphic_Main_Elem> graphicElementsObservable;

	/**
	 * Passed into each ZZ30 and replaced by its result only when transform() succeeds;
	 * dsfdsfd45645zr returns it.
	 */
	private C4 relationalModel;

	
	/**
	 * Kept as a field because the tree-building loop reads its tables after the try block.
	 */
	private ZZ30 mergedModel;

	private String initialDirectory;




	/**
	 * Returns false and leaves the tree alone when the toggle is off or the transform fails. It
	 * returns true once the tree is built, even when the model has no tables.
	 */
	public boolean dsfdsdfssdf45645re() {
		if (!view.relationModelModeBTN.isSelected())
			return false;

		try {
		mergedModel = new ZZ30(view, graphicElements, relationalModel);
		if(!mergedModel.transform())
			return false;
		relationalModel=mergedModel.getRelationalModel();
		}
		catch (StackOverflowError e) {

			// A StackOverflowError during the transform is shown as a composite-attribute problem.
			// The panel is then cleared and the toggle deselected, and relationalModel keeps its
			// earlier value because the assignment above never runs.
			new C1(null, Alert.AlertType.ERROR, "Transformation error", "",
					"Problem to transform composite attributes" + "\n"
					+ "e.g. no leaf exists (creation column is not set)",
					true, C2.applicationImageIconAsICO, "OK", "Cancel", C2.ButtonBackgroundColor,
					C2.MouseSelectedColor, C2.FocusOnComponentColor, view.menuDarkMode.isSelected());


			view.verticalBox.getChildren().clear();

			view.relationModelModeBTN.setSelected(false);



			return false;
		}



		ImageView treeviewImg = new ImageView(C2.esImage);
		treeviewImg.setFitHeight(20);
		treeviewImg.setFitWidth(20);

		// The root holds no value and is hidden, so each table shows up as a top-level row.
		view.rootTableNode = new TreeItem<>(null, null);
		view.treeTableView = new TreeView<>(view.rootTableNode);

		view.treeTableView.setPrefHeight(600);
		view.treeTableView.setShowRoot(false);

		// Keyboard navigation changes the selection without a click, so the same sync with the
		// canvas runs on key release.
		view.treeTableView.setOnKeyReleased(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				TreeView<T1> tv = (TreeView<T1>) event.getSource();
				TreeItem<T1> selectedItem = tv.getSelectionModel().getSelectedItem();
				if(selectedItem != null){
					T1 selectedRelation = selectedItem.getValue();

					thisERMDrawCanvas.sdfsdfds3465er(true);
					thisERMDrawCanvas.dsfdsfsdf43543refds(selectedRelation.getReferstoGraphicalElement());

					sfdsfsfdss324243wer(selectedRelation);
				}

			}
		});


		view.treeTableView.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				TreeView<T1> tv = (TreeView<T1>) event.getSource();
				TreeItem<T1> selectedItem = tv.getSelectionModel().getSelectedItem();
				if(selectedItem != null){
					T1 selectedRelation = selectedItem.getValue();

					thisERMDrawCanvas.sdfsdfds3465er(true);
					thisERMDrawCanvas.dsfdsfsdf43543refds(selectedRelation.getReferstoGraphicalElement());

					sfdsfsfdss324243wer(selectedRelation);
				}

				// The click is consumed so that it does not go on to the tree's parents.
				event.consume();
			}
		});


		// Putting the new tree in slot 0 means repeated calls replace the old tree instead of
		// stacking trees; any later children are kept.
		if(view.verticalBox.getChildren().size()>0)
			view.verticalBox.getChildren().set(0, view.treeTableView);
		else
			view.verticalBox.getChildren().add(view.treeTableView);

		view.treeTableView.setCellFactory( tv -> _lambda$1((TreeView) tv) );

		view.rootTableNode.setExpanded(true);
		view.rootTableNode.getChildren().clear();


		TreeItem<T1> element = null;
		// Every table is compared with every table, by name. Example: if B has a column
		// referencing A, B is listed under A and is also shown at the top level. A table that
		// references itself is listed as its own child.
		for(T1 table : mergedModel.getRelationalModel().getTables()) {
			element = new TreeItem<T1> (table);
			view.rootTableNode.getChildren().add(element);
			boolean isfkTable;
			// tables with a column referencing this table become its children
			for(T1 fktable : mergedModel.getRelationalModel().getTables()) {
				isfkTable=false;
				for (C3 column : fktable.getColumns())
					if(column.getReferencesTo()!=null)
						if(column.getReferencesTo().getTablename().equals(table.getTablename()))
					{
						isfkTable=true;
						// Stopping at the first matching column adds a table only once, even if it
						// has two columns referencing the same table.
						break;
					}
				if(isfkTable)
				{
					TreeItem<T1> fkTreeItem = new TreeItem<>(fktable);
					element.getChildren().add(fkTreeItem);
					
				}
			}
		}
		
		
		

		// The first top-level table is selected automatically so the canvas highlights its element
		// at once. With no tables the panel is cleared, but the method still returns true.
		if(view.rootTableNode.getChildren().size()>0) {
			view.treeTableView.getSelectionModel().select(0);
			T1 selectedRelation = view.treeTableView.getSelectionModel().getSelectedItem().getValue();
			thisERMDrawCanvas.sdfsdfds3465er(true);
			thisERMDrawCanvas.dsfdsfsdf43543refds(selectedRelation.getReferstoGraphicalElement());

			sfdsfsfdss324243wer(selectedRelation);
		}
		else {
			view.verticalBox.getChildren().clear();
		}

		return true;
	}
	


	public C4 dsfdsfd45645zr() {
		return relationalModel;
	}


	/**
	 * Ids are compared rather than references. An attribute joined to gme by two lines is added
	 * twice, and the order follows graphicElements.
	 */
	private ArrayList<Graphic_Main_Elem> getAttributesForVisibility(Graphic_Main_Elem gme) {
		ArrayList<Graphic_Main_Elem> attributes = new ArrayList<Graphic_Main_Elem>();

		for (Graphic_Main_Elem gmLooking : graphicElements) {
			if (gmLooking instanceof Graphic_LINE_Elem) {
				if (((Graphic_LINE_Elem) gmLooking).getConnectedWithEnd().getId() == gme.getId()) {
					if (((Graphic_LINE_Elem) gmLooking).getConnectedWithStart() instanceof Graphic_ATTR_Elem) {
						Graphic_ATTR_Elem gae = (Graphic_ATTR_Elem) ((Graphic_LINE_Elem) gmLooking)
								.getConnectedWithStart();
						attributes.add(gae);
					}
				}
				if (((Graphic_LINE_Elem) gmLooking).getConnectedWithStart().getId() == gme.getId()) {
					if (((Graphic_LINE_Elem) gmLooking).getConnectedWithEnd() instanceof Graphic_ATTR_Elem) {
						Graphic_ATTR_Elem gae = (Graphic_ATTR_Elem) ((Graphic_LINE_Elem) gmLooking)
								.getConnectedWithEnd();
						attributes.add(gae);
					}
				}
			}
		}

		return attributes;
	}

	/**
	 * Same scan as getAttributesForVisibility, but it keeps only ends that are
	 * Graphic_ATTR_Key_Elem.
	 */
	private ArrayList<Graphic_Main_Elem> getKeyAttributesForVisibility(Graphic_Main_Elem gme) {
		ArrayList<Graphic_Main_Elem> attributes = new ArrayList<Graphic_Main_Elem>();

		for (Graphic_Main_Elem gmLooking : graphicElements) {
			if (gmLooking instanceof Graphic_LINE_Elem) {
				if (((Graphic_LINE_Elem) gmLooking).getConnectedWithEnd().getId() == gme.getId()) {
					if (((Graphic_LINE_Elem) gmLooking).getConnectedWithStart() instanceof Graphic_ATTR_Key_Elem) {
						Graphic_ATTR_Elem gae = (Graphic_ATTR_Elem) ((Graphic_LINE_Elem) gmLooking)
								.getConnectedWithStart();
						attributes.add(gae);
					}
				}
				if (((Graphic_LINE_Elem) gmLooking).getConnectedWithStart().getId() == gme.getId()) {
					if (((Graphic_LINE_Elem) gmLooking).getConnectedWithEnd() instanceof Graphic_ATTR_Key_Elem) {
						Graphic_ATTR_Elem gae = (Graphic_ATTR_Elem) ((Graphic_LINE_Elem) gmLooking)
								.getConnectedWithEnd();
						attributes.add(gae);
					}
				}
			}
		}

		return attributes;
	}

	/**
	 * Same scan again, keeping only Graphic_ATTR_Weak_Key_Elem ends.
	 */
	private ArrayList<Graphic_Main_Elem> getWeakKeyAttributesForVisibility(Graphic_Main_Elem gme) {
		ArrayList<Graphic_Main_Elem> attributes = new ArrayList<Graphic_Main_Elem>();

		for (Graphic_Main_Elem gmLooking : graphicElements) {
			if (gmLooking instanceof Graphic_LINE_Elem) {
				if (((Graphic_LINE_Elem) gmLooking).getConnectedWithEnd().getId() == gme.getId()) {
					if (((Graphic_LINE_Elem) gmLooking).getConnectedWithStart() instanceof Graphic_ATTR_Weak_Key_Elem) {
						Graphic_ATTR_Elem gae = (Graphic_ATTR_Elem) ((Graphic_LINE_Elem) gmLooking)
								.getConnectedWithStart();
						attributes.add(gae);
					}
				}
				if (((Graphic_LINE_Elem) gmLooking).getConnectedWithStart().getId() == gme.getId()) {
					if (((Graphic_LINE_Elem) gmLooking).getConnectedWithEnd() instanceof Graphic_ATTR_Weak_Key_Elem) {
						Graphic_ATTR_Elem gae = (Graphic_ATTR_Elem) ((Graphic_LINE_Elem) gmLooking)
								.getConnectedWithEnd();
						attributes.add(gae);
					}
				}
			}
		}

		return attributes;
	}


	/**
	 * Only the first element with the matching id is selected; if no id matches, nothing happens.
	 */
	public void dsfdsfsdf43543refds(long refersToElement) {
		for (Graphic_Main_Elem gme : graphicElements) {
			if(gme.getId()==refersToElement) {
				gme.selectElem();
				break;
			}
		}
	}

	public B3 getView() {
		return view;
	}

	/**
	 * Collapses the item and all its descendants depth-first; a null item or a leaf is left as it
	 * is.
	 */
	private void dsfsdfds7687683rew(TreeItem<?> item){
		if(item != null && !item.isLeaf()){
			item.setExpanded(false);
			for(TreeItem<?> child:item.getChildren()){
				dsfsdfds7687683rew(child);
			}
		}
	}



	public String sdfdsfds23432rewfds() {
		return initialDirectory;
	}

	public void sadasads234234wer(String initialDirectory) {
		this.initialDirectory = initialDirectory;
	}

	public ObservableList<Graphic_Main_Elem> fsdfdsfds1231278() {
		return graphicElementsObservable;
	}

	public void asdadsa32432rweewr() {
		Collections.sort(this.graphicElements);
	}

	public void sortGraphicElementsByName() {

		// Comparing lowercase names puts "alpha" before "Zeta". A plain compareTo would put "Zeta"
		// first, because uppercase letters sort before lowercase.
		Collections.sort(this.attributeElements, new Comparator<Graphic_Main_Elem>() {
			@Override
			public int compare(Graphic_Main_Elem a1, Graphic_Main_Elem a2) {
				return a1.getName().toLowerCase().compareTo(a2.getName().toLowerCase());
			}
		});
	}

	public ArrayList<Graphic_Main_Elem> getAttributeElements() {
		return attributeElements;
	}

	public boolean isConnectionModeSet() {
		return connectionModeSet;
	}

	public void setConnectionModeSet(boolean connectionModeSet) {
		this.connectionModeSet = connectionModeSet;
	}

	public U1 getTabWithCanvas() {
		return u1;
	}

}
