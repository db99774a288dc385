package at.fos.ermodel.gui;
import java.util.ArrayList;
import javafx.collections.ObservableList;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Alert;

/**
 * Canvas on which connection lines between ER figures are built by two clicks. The connection type
 * codes follow the switch in handleElementClick: 0 is attribute-attribute, 1 is attribute-ES, 2 is
 * attribute-RS, 3 is RS-ES, 4 is ISA generalization, 5 is ISA specialization, 6 is identifying RS
 * with weak ES, and 7 is identifying RS with ES.
 */
public class ERMDrawCanvas extends Canvas{

	private ERMDrawCanvas thisERMDrawCanvas;
	private ERMView view;
	private GraphicsContext gc;

	private Graphic_Main_Elem anyElem1, anyElem2;
	/**
	 * Dock coordinates of the two picked elements. They are valid only while a connection is being
	 * built and are reset to 0 afterwards.
	 */
	double dockXAnyElem1 = 0, dockYAnyElem1 = 0, dockXAnyElem2 = 0, dockYAnyElem2 = 0;
	// specify the point of docking for an axis which intersects with actual an element 
	byte dockAtPointAnyElem1 = 0, dockAtPointAnyElem2 = 0;
	/**
	 * 0 means nothing is picked, 1 means the start element is picked, 2 means both are picked and
	 * the line is about to be created.
	 */
	private int selectCounterConnection = 0;
	private ArrayList<Graphic_Main_Elem> graphicElements;
	private ArrayList<Graphic_Main_Elem> attributeElements;
	private ObservableList<Graphic_Main_Elem> graphicElementsObservable;

	private long elementID;
	/**
	 * Set while an existing line is being re-docked. In that case its minimum and maximum are
	 * reused and the elements view is not refreshed.
	 */
	private boolean changeDockingPoint; // true means that the docking point must be changed, uses with remembrance of previous minimum and maximums

	// is set if a line is to be changed
	private Graphic_LINE_Elem connectionToChange;


	/**
	 * checks if connection between two elements is allowed
	 * @param connectionType
	 * @param anyElem1
	 * @param anyElem2
	 * @return true if connection is okay
	 */
	private boolean isConnectionAllowed(int connectionType, final Graphic_Main_Elem anyElem1,
			final Graphic_Main_Elem anyElem2) {

		boolean connectionAllowed = true;

		// Generalization (4) and specialization (5) share one rule. Only pairs whose first element
		// is an ISA RS or an ES are constrained; any other pair passes.
		if (connectionType == 4 || connectionType == 5) {

			// ISA and ES
			connectionAllowed = true;

			if (anyElem1 instanceof Graphic_RS_ISA_Elem && !(anyElem2 instanceof Graphic_ES_Elem))
				connectionAllowed = false;

			if (anyElem1 instanceof Graphic_ES_Elem && !(anyElem2 instanceof Graphic_RS_ISA_Elem))
				connectionAllowed = false;

			if (!connectionAllowed) {
				new AlertDialog(null, Alert.AlertType.ERROR, "Creation error", "",
						"Connection selected -> ISA with ES", true, AppStyle.applicationImageIconAsICO, "OK", "Cancel",
						AppStyle.ButtonBackgroundColor, AppStyle.MouseSelectedColor, AppStyle.FocusOnComponentColor,
						view.menuDarkMode.isSelected());
			}

			return connectionAllowed;
		}

		if (connectionType == 3) {

			// ES and RS
			connectionAllowed = true;

			if (anyElem1 instanceof Graphic_RS_Elem && !(anyElem2 instanceof Graphic_ES_Main_Elem))
				connectionAllowed = false;

			if (anyElem1 instanceof Graphic_ES_Main_Elem && !(anyElem2 instanceof Graphic_RS_Elem))
				connectionAllowed = false;

			// These two checks run after the rejections above. An association ES paired with a
			// main ES, in either order, ends up allowed even if an earlier check set false.
			if (anyElem1 instanceof Graphic_ES_Assoc_Elem && anyElem2 instanceof Graphic_ES_Main_Elem)
				connectionAllowed = true;

			if (anyElem1 instanceof Graphic_ES_Main_Elem && anyElem2 instanceof Graphic_ES_Assoc_Elem)
				connectionAllowed = true;

			if (!connectionAllowed) {
				new AlertDialog(null, Alert.AlertType.ERROR, "Creation error", "",
						"Connection selected -> RS with ES", true, AppStyle.applicationImageIconAsICO, "OK", "Cancel",
						AppStyle.ButtonBackgroundColor, AppStyle.MouseSelectedColor, AppStyle.FocusOnComponentColor,
						view.menuDarkMode.isSelected());
			}

			return connectionAllowed;
		}


		if (connectionType == 7) {

			// ES and Identifying RS
			connectionAllowed = true;

			if (anyElem1 instanceof Graphic_RS_Identifying_Elem && !(anyElem2 instanceof Graphic_ES_Main_Elem))
				connectionAllowed = false;

			if (anyElem1 instanceof Graphic_ES_Main_Elem && !(anyElem2 instanceof Graphic_RS_Identifying_Elem))
				connectionAllowed = false;

			// Duplicates are checked only after the type rules. connectionExists ignores
			// direction, so A-B and B-A count as the same connection.
			connectionAllowed = connectionAllowed && !connectionExists(anyElem1, anyElem2);

			if (!connectionAllowed) {
				new AlertDialog(null, Alert.AlertType.ERROR, "Creation error", "",
						"Connection selected -> ES with Identifying RS\nRestriction: Only one connection allowed!", true, AppStyle.applicationImageIconAsICO,
						"OK", "Cancel", AppStyle.ButtonBackgroundColor, AppStyle.MouseSelectedColor,
						AppStyle.FocusOnComponentColor, view.menuDarkMode.isSelected());
			}

			return connectionAllowed;
		}

		if (connectionType == 6) {

			// RS ID and ES Weak
			connectionAllowed = true;

			if (anyElem1 instanceof Graphic_RS_Identifying_Elem && !(anyElem2 instanceof Graphic_ES_Weak_Elem))
				connectionAllowed = false;

			if (anyElem1 instanceof Graphic_ES_Weak_Elem && !(anyElem2 instanceof Graphic_RS_Identifying_Elem))
				connectionAllowed = false;

			connectionAllowed = connectionAllowed && !connectionExists(anyElem1, anyElem2);

			if (!connectionAllowed) {
				new AlertDialog(null, Alert.AlertType.ERROR, "Creation error", "",
						"Connection selected -> Identifying RS with Weak ES\nRestriction: Only one connection allowed!", true, AppStyle.applicationImageIconAsICO,
						"OK", "Cancel", AppStyle.ButtonBackgroundColor, AppStyle.MouseSelectedColor,
						AppStyle.FocusOnComponentColor, view.menuDarkMode.isSelected());
			}

			return connectionAllowed;
		}

		boolean firstIsESRS = false;

		// RS and attribute
		if (connectionType == 2) {

			connectionAllowed = true;

			if (anyElem1 instanceof Graphic_RS_Elem) {
				firstIsESRS = true;
				if (!(anyElem2 instanceof Graphic_ATTR_Elem)) {
					connectionAllowed = false;
				}
			}

			if (anyElem1 instanceof Graphic_ATTR_Elem) {
				if (anyElem2 instanceof Graphic_RS_Elem) {

				} else {
					connectionAllowed = false;
				}
			}

			if (!connectionAllowed) {
				new AlertDialog(null, Alert.AlertType.ERROR, "Creation error", "",
						"Connection selected -> Attribute with RS", true, AppStyle.applicationImageIconAsICO, "OK",
						"Cancel", AppStyle.ButtonBackgroundColor, AppStyle.MouseSelectedColor,
						AppStyle.FocusOnComponentColor, view.menuDarkMode.isSelected());
			}

			if (!connectionAllowed)
				return connectionAllowed;
		}

		// ES and attribute
		else if (connectionType == 1) {

			// is ES with attribute selected
			connectionAllowed = true;

			if (anyElem1 instanceof Graphic_ES_Main_Elem) {
				firstIsESRS = true;
				if (!(anyElem2 instanceof Graphic_ATTR_Elem)) {
					connectionAllowed = false;
				}
			}

			if (anyElem1 instanceof Graphic_ATTR_Elem == true) {
				if (anyElem2 instanceof Graphic_ES_Main_Elem) {

				} else {
					connectionAllowed = false;
				}
			}

			if (!connectionAllowed) {

				new AlertDialog(null, Alert.AlertType.ERROR, "Creation error", "",
						"Connection selected -> Attribute with ES", true, AppStyle.applicationImageIconAsICO, "OK",
						"Cancel", AppStyle.ButtonBackgroundColor, AppStyle.MouseSelectedColor,
						AppStyle.FocusOnComponentColor, view.menuDarkMode.isSelected());
			}

			if (!connectionAllowed)
				return connectionAllowed;

		}

		// ES or RS and attribute 
		// also only one Full Key attribute is allowed
		if (connectionType == 1 || connectionType == 2) {
			connectionAllowed = true;
			if (anyElem1 instanceof Graphic_ATTR_Key_Elem || anyElem2 instanceof Graphic_ATTR_Key_Elem) {
				if (firstIsESRS) { // ES or RS and Key Attribute 

					if (getKeyAttributesForVisibility(anyElem1).size() > 0) {
						connectionAllowed = false; // one full key already in ES or RS
					}

					if (getWeakKeyAttributesForVisibility(anyElem1).size() > 0) {
						connectionAllowed = false; // if a weak key attribute exists in ES (RS) a full Key attribute is not allowed
					}

				} else {

					if (getKeyAttributesForVisibility(anyElem2).size() > 0) {
						connectionAllowed = false; // one full key already in ES or RS
					}

					if (getWeakKeyAttributesForVisibility(anyElem2).size() > 0) {
						connectionAllowed = false; // if a weak key attribute exists in ES (RS) a full Key attribute is not allowed
					}
				}

				if (!connectionAllowed) {
					new AlertDialog(null, Alert.AlertType.ERROR, "Creation error", "",
							"Connection selected -> Only ONE Full Key attribute allowed in ES", true, AppStyle.applicationImageIconAsICO,
							"OK", "Cancel", AppStyle.ButtonBackgroundColor, AppStyle.MouseSelectedColor,
							AppStyle.FocusOnComponentColor, view.menuDarkMode.isSelected());
				}

			} else if (anyElem1 instanceof Graphic_ATTR_Weak_Key_Elem || anyElem2 instanceof Graphic_ATTR_Weak_Key_Elem){
				// Weak Key Attribute

				if (firstIsESRS) { // ES or RS and Key Attribute

					if (getKeyAttributesForVisibility(anyElem1).size() > 0) {
						connectionAllowed = false; // if a full key attribute exists in ES (RS) a Weak Key attribute is not allowed

					}

				} else {

					if (getKeyAttributesForVisibility(anyElem2).size() > 0) {
						connectionAllowed = false; // if a full key attribute exists in ES (RS) a Weak Key attribute is not allowed
					}

				}


				if (!connectionAllowed) {
					new AlertDialog(null, Alert.AlertType.ERROR, "Creation error", "",
							"Connection selected -> A mix Full Key-Weak Key attribute is not allowed", true, AppStyle.applicationImageIconAsICO,
							"OK", "Cancel", AppStyle.ButtonBackgroundColor, AppStyle.MouseSelectedColor,
							AppStyle.FocusOnComponentColor, view.menuDarkMode.isSelected());
				}
			}
			return connectionAllowed;
		}

		// Attribute-to-attribute checks only for a duplicate line. Which attributes may take part
		// is limited beforehand by setConnectivityForFigures.
		if (connectionType == 0) {

			// attribute -> attribute
			connectionAllowed = !connectionExists(anyElem1, anyElem2);

			if (!connectionAllowed) {
				new AlertDialog(null, Alert.AlertType.ERROR, "Creation error", "",
						"Connection selected -> Attribute with attribute\nRestriction: Only one connection allowed!", true,
						AppStyle.applicationImageIconAsICO, "OK", "Cancel", AppStyle.ButtonBackgroundColor,
						AppStyle.MouseSelectedColor, AppStyle.FocusOnComponentColor, view.menuDarkMode.isSelected());
			}
			return connectionAllowed;
		}

		// An unknown connection type is allowed.
		return connectionAllowed;
	}

	/**
	 * checks if between two Elements a connection exists
	 * @param anyElem1
	 * @param anyElem2
	 * @return true if connection exists
	 */
	private boolean connectionExists(Graphic_Main_Elem anyElem1, Graphic_Main_Elem anyElem2) {

		// Elements are compared by reference, not by equality. Only line elements are inspected,
		// and the scan is linear in the number of elements.
		for (Graphic_Main_Elem gme : graphicElements) {
			if (gme instanceof Graphic_LINE_Elem) {
				Graphic_LINE_Elem gmeline = (Graphic_LINE_Elem)gme;
				// check for start and end vice versa
				if (gmeline.getConnectedWithEnd() == anyElem1 && gmeline.getConnectedWithStart() == anyElem2) {
					return true;
				} else if (gmeline.getConnectedWithEnd() == anyElem2 && gmeline.getConnectedWithStart() == anyElem1) {
					return true;
				}
			}
		}

		return false;
	}


	/**
	 * set the connectivity for given elements
	 */
	public void setConnectivityForFigures() {


		// All flags are cleared first so that a previously selected mode leaves no stale
		// connectable elements. Without this, figures from an earlier mode would stay clickable.
		for (Graphic_Main_Elem gme : graphicElements) {
			// reset previously connectable elements
			gme.isConnectable = false;
		}


		for (Graphic_Main_Elem gme : graphicElements) {

			// Lines and other non-figure elements are never flagged, and handleElementClick
			// depends on that for its cast. If several mode buttons are selected, their flags add
			// up.
			if (gme instanceof Graphic_Figure_Elem) {

				if (view.attrToAttrBTN.isSelected()) {
					// attribute to attribute all not key attributes
					if (gme instanceof Graphic_ATTR_Elem && !((Graphic_ATTR_Elem) gme).isKey()) {
						gme.isConnectable = true;
					}
				}

				if (view.attrToESBTN.isSelected()) {
					// es and attribute
					if (gme instanceof Graphic_ATTR_Elem || gme instanceof Graphic_ES_Main_Elem) {
						gme.isConnectable = true;

						if (gme instanceof Graphic_ATTR_Elem) {
							// An attribute already attached to an ES or RS cannot be attached
							// again, so each attribute has at most one owner.
							if (attributeHasESRSConnection((Graphic_ATTR_Elem) gme)) {
								gme.isConnectable = false;
							}
						}
					}
				}

				if (view.attrToRSBTN.isSelected()) {
					// rs and attribute
					// only allowed to choose normal Relationship 
					// not ISA and not identifying
					if ((gme instanceof Graphic_ATTR_Elem || gme instanceof Graphic_RS_Main_Elem)
							&& !(gme instanceof Graphic_RS_ISA_Elem) && !(gme instanceof Graphic_RS_Identifying_Elem)) {
						gme.isConnectable = true;

						if (gme instanceof Graphic_ATTR_Elem) {
							if (attributeHasESRSConnection((Graphic_ATTR_Elem) gme)) {
								gme.isConnectable = false;
							}
						}
					}
				}

				if (view.rsToESBTN.isSelected()) {
					// es and relation
					if (gme instanceof Graphic_ES_Main_Elem || gme instanceof Graphic_RS_Elem) {
						gme.isConnectable = true;
					}
				}

				if (view.rsidToESWeakBTN.isSelected()) {
					// es weak to identifying relation
					if (gme instanceof Graphic_ES_Weak_Elem || gme instanceof Graphic_RS_Identifying_Elem) {
						gme.isConnectable = true;
					}
				}

				if (view.rsidToESBTN.isSelected()) {
					// es and identifying relation
					if (gme instanceof Graphic_ES_Elem || gme instanceof Graphic_ES_Assoc_Elem 
							|| gme instanceof Graphic_RS_Identifying_Elem || gme instanceof Graphic_ES_Weak_Elem) {
						gme.isConnectable = true;
					}
				}

				if (view.rsisaGeToESBTN.isSelected()) {
					// es and generalization
					if (gme instanceof Graphic_ES_Elem || gme instanceof Graphic_RS_ISA_Elem) {
						gme.isConnectable = true;
					}
				}

				if (view.rsisaSpToESBTN.isSelected()) {
					// es and specialization
					if (gme instanceof Graphic_ES_Elem || gme instanceof Graphic_RS_ISA_Elem) {
						gme.isConnectable = true;
					}
				}

			}
		}
	}


	/**
	 * checks if attribute is connected to an ES or RS
	 * @param gmeAttribute
	 * @return true if so else false
	 */
	private boolean attributeHasESRSConnection(Graphic_ATTR_Elem gmeAttribute){

		boolean found = false;

		for (Graphic_Main_Elem gme : graphicElements) {

			// Only attribute-ES and attribute-RS lines count. Attribute-attribute lines do not
			// make an attribute owned.
			if (gme instanceof Graphic_LINE_Attr_ES_Elem || gme instanceof Graphic_LINE_Attr_RS_Elem) {


				Graphic_LINE_Elem gmeline = (Graphic_LINE_Elem)gme;

				if (gmeline.getConnectedWithEnd() == gmeAttribute || gmeline.getConnectedWithStart() == gmeAttribute) {
					return true;
				}
			}
		}

		return found;
	}


	/**
	 * checks if attribute is connected to another attribute
	 * @param gmeAttribute
	 * @return true if so else false
	 */
	private boolean attributeHasAttributeConnection(Graphic_ATTR_Elem gmeAttribute){

		boolean found = false;

		for (Graphic_Main_Elem gme : graphicElements) {

			if (gme instanceof Graphic_LINE_Attr_Attr_Elem) {


				Graphic_LINE_Elem gmeline = (Graphic_LINE_Elem)gme;

				if (gmeline.getConnectedWithEnd() == gmeAttribute || gmeline.getConnectedWithStart() == gmeAttribute) {
					return true;
				}
			}
		}

		return found;
	}



	/** 
	 * build for a clicked graphical element a connection line from 
	 * figure to figure
	 * @param gme
	 * @param connectionType
	 * @param mouseX
	 * @param mouseY
	 * @param screenX
	 * @param screenY
	 */
	private void handleElementClick(final Graphic_Main_Elem gme, final int connectionType, final double mouseX, final double mouseY, final double screenX, final double screenY) {


		// Clicks on non-connectable elements are ignored and the selection state is left
		// unchanged.
		if (!gme.isConnectable) {
			return;
		}


		// The cast relies on isConnectable being set only for Graphic_Figure_Elem instances, which
		// is what setConnectivityForFigures does. The returned array holds dock x, dock y and a
		// docking point code that is narrowed to byte.
		double[] dockablePoints = ((Graphic_Figure_Elem)gme).getDockablePoint(mouseX, mouseY);

		if (dockablePoints == null) {
			// click was not within the area where a connection is allowed
			return;
		}



		// Two-click state machine. The first click stores the start element and its dock. The
		// second click validates the pair and stores the end element. The button pane stays
		// disabled in between so the connection mode cannot change halfway through.
		switch (selectCounterConnection) {

		case 0:
			anyElem1 = gme;
			selectCounterConnection++;


			// Re-enabled once the second element has been accepted.
			view.buttonPane.setDisable(true);
			gme.markSelected();

			dockXAnyElem1 = dockablePoints[0];
			dockYAnyElem1 = dockablePoints[1];
			dockAtPointAnyElem1 = (byte) dockablePoints[2];

			return;

		case 1:

			// A rejected second click leaves the counter at 1 and the first element still
			// selected, so the user can pick another end element without starting over.
			if (!isConnectionAllowed(connectionType, anyElem1, gme)) {
				return;
			}

			anyElem2 = gme;
			// The same-element check runs after isConnectionAllowed, so a different error dialog
			// may appear first. On rejection anyElem2 is already assigned, but the counter stays
			// at 1.
			if (anyElem1 == anyElem2) {
				new AlertDialog(null, Alert.AlertType.ERROR, "Creation error", "",
						"To click on the same graphical element is not allowed", true, AppStyle.applicationImageIconAsICO, "OK", "Cancel",
						AppStyle.ButtonBackgroundColor, AppStyle.MouseSelectedColor, AppStyle.FocusOnComponentColor, view.menuDarkMode.isSelected());
				// return back to main functionality and do nothing
				return;
			}

			selectCounterConnection++;

			gme.markSelected();
			dockXAnyElem2 = dockablePoints[0];
			dockYAnyElem2 = dockablePoints[1];
			dockAtPointAnyElem2 = (byte) dockablePoints[2];

			break;
		}

		if(selectCounterConnection >= 2) {

			view.buttonPane.setDisable(false);

			Graphic_Main_Elem gese = null;


			switch (connectionType) {
			case 0:

				gese = new Graphic_LINE_Attr_Attr_Elem(gc, dockXAnyElem1, dockYAnyElem1, dockXAnyElem2, dockYAnyElem2,
						dockAtPointAnyElem1, dockAtPointAnyElem2, (Graphic_Figure_Elem) anyElem1,
						(Graphic_Figure_Elem) anyElem2, thisERMDrawCanvas.getLineProperties());

				break;

			case 1:

				gese = new Graphic_LINE_Attr_ES_Elem(gc, dockXAnyElem1, dockYAnyElem1, dockXAnyElem2, dockYAnyElem2,
						dockAtPointAnyElem1, dockAtPointAnyElem2, (Graphic_Figure_Elem) anyElem1,
						(Graphic_Figure_Elem) anyElem2, thisERMDrawCanvas.getLineProperties());

				break;

			case 2:

				gese = new Graphic_LINE_Attr_RS_Elem(gc, dockXAnyElem1, dockYAnyElem1, dockXAnyElem2, dockYAnyElem2,
						dockAtPointAnyElem1, dockAtPointAnyElem2, (Graphic_Figure_Elem) anyElem1,
						(Graphic_Figure_Elem) anyElem2, thisERMDrawCanvas.getLineProperties());

				break;

			case 3:
			case 7:

				// minimum and maximum details
				String minimum, maximum;

				// When only the docking point of an existing line is being changed, its minimum
				// and maximum are carried over instead of asking again.
				if (!changeDockingPoint) {

					// The dialog opens at the screen position of the click with the defaults "0"
					// and "n".
					MinMaxDialog minMaxDialog = new MinMaxDialog(thisERMDrawCanvas, screenX, screenY, "0", "n", view.menuDarkMode.isSelected());

					// Cancelling the dialog must undo the whole selection, including the counter.
					// Otherwise the next click would be taken as a further end element.
					if (minMaxDialog.isDoNothing()) {
						// no minimum and maximum taken over:
						// remove both elements from mouse selection again		
						selectCounterConnection = 0;
						anyElem1.unmarkSelected();
						anyElem2.unmarkSelected();
						anyElem1 = null;
						anyElem2 = null;
						dockXAnyElem1 = 0;
						dockYAnyElem1 = 0;
						dockXAnyElem2 = 0;
						dockYAnyElem2 = 0;
						dockAtPointAnyElem1 = 0;
						dockAtPointAnyElem2 = 0;

						resetConnectionState(true);
						refreshElementsView();

						return;
					} else {

						minimum = minMaxDialog.getMinTF().getText();
						maximum = minMaxDialog.getMaxTF().getText();

					}

				} else {
					minimum = connectionToChange.getMinimum();
					maximum = connectionToChange.getMaximum();
				}

				// Types 3 and 7 differ only in the line class. Both carry minimum and maximum.
				if (connectionType == 3) {
					gese = new Graphic_LINE_RS_ES_Elem(gc, dockXAnyElem1, dockYAnyElem1, dockXAnyElem2, dockYAnyElem2,
							dockAtPointAnyElem1, dockAtPointAnyElem2, (Graphic_Figure_Elem) anyElem1,
							(Graphic_Figure_Elem) anyElem2, thisERMDrawCanvas.getLineProperties());
				}

				if (connectionType == 7) {
					gese = new Graphic_LINE_RSID_ES_Elem(gc, dockXAnyElem1, dockYAnyElem1, dockXAnyElem2, dockYAnyElem2,
							dockAtPointAnyElem1, dockAtPointAnyElem2, (Graphic_Figure_Elem) anyElem1,
							(Graphic_Figure_Elem) anyElem2, thisERMDrawCanvas.getLineProperties());
				}

				((Graphic_LINE_Elem)gese).setMinimum(minimum);
				((Graphic_LINE_Elem)gese).setMaximum(maximum);

				break;

			case 4:	

				gese = new Graphic_LINE_RSISAG_ES_Elem(gc, dockXAnyElem1, dockYAnyElem1, dockXAnyElem2, dockYAnyElem2,
						dockAtPointAnyElem1, dockAtPointAnyElem2, (Graphic_Figure_Elem) anyElem1,
						(Graphic_Figure_Elem) anyElem2, thisERMDrawCanvas.getLineProperties());

				break;

			case 5:	

				gese = new Graphic_LINE_RSISAS_ES_Elem(gc, dockXAnyElem1, dockYAnyElem1, dockXAnyElem2, dockYAnyElem2,
						dockAtPointAnyElem1, dockAtPointAnyElem2, (Graphic_Figure_Elem) anyElem1,
						(Graphic_Figure_Elem) anyElem2, thisERMDrawCanvas.getLineProperties());

				break;
			case 6:
				gese = new Graphic_LINE_RSID_ESWEAK_Elem(gc, dockXAnyElem1, dockYAnyElem1, dockXAnyElem2, dockYAnyElem2,
						dockAtPointAnyElem1, dockAtPointAnyElem2, (Graphic_Figure_Elem) anyElem1,
						(Graphic_Figure_Elem) anyElem2, thisERMDrawCanvas.getLineProperties());

			default:
				break;
			}

			graphicElementsObservable.add(gese);

			// The reset returns the counter to 0 so the next click starts a new connection. It
			// matches the cancel path above.
			selectCounterConnection = 0;
			anyElem1.unmarkSelected();
			anyElem2.unmarkSelected();
			anyElem1 = null;
			anyElem2 = null;
			dockXAnyElem1 = 0;
			dockYAnyElem1 = 0;
			dockXAnyElem2 = 0;
			dockYAnyElem2 = 0;
			dockAtPointAnyElem1 = 0;
			dockAtPointAnyElem2 = 0;

			resetConnectionState(true);

			// changeDockingPoint is one-shot and is cleared after the replacement line has been
			// added.
			if (changeDockingPoint) {

				// don't refresh the elements view because only the docking point has been changed 

				changeDockingPoint = false;

			} else {
				refreshElementsView();
			}


			// In relation model mode, the vertical box is emptied when no relation model is
			// active.
			if (view.relationModelModeBTN.isSelected() 
					&& !isRelationModelActive()) {

				view.verticalBox.getChildren().clear();

			}


		}
	}

	/**
	 * clears the ermdrawcanvas from content
	 */
	public void clearERMDrawCanvas() {
		// The pixels are cleared first, then the element lists. The element IDs start again at 1.
		gc.clearRect(0, 0, getWidth(), getHeight());

		graphicElementsObservable.clear();
		attributeElements.clear();
		elementID = 1;
	}


}
