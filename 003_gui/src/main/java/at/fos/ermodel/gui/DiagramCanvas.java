/*
 * Provides the editing surface of an entity-relationship diagram on a JavaFX canvas, keeping every
 * element in one list that is wrapped by an observable list. The listener on that observable list
 * mirrors each add and remove into the main window's element list, a name-sorted list, the undo
 * stack and, when enabled, a relational tree rebuilt by showTree. Mouse handlers decide per event
 * whether to start or draw a rubber band, drag a selection, open the context menu, advance a
 * two-click connection through placeRelation or create a node for the active tool button.
 * onKeyPressed handles shortcuts, undo and redo, deletion and arrow moves. Single hover selection
 * (selected, hasSelection), multi-selection (selection, rubberBanding) and connection progress
 * (connectStep and the endpoint fields) are shared by all these handlers.
 */
package at.fos.ermodel.gui;

import java.awt.AWTException;
import java.awt.Robot;
import java.io.File;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.paint.Color;
import javafx.scene.transform.Scale;

/**
 * The canvas is created at a fixed 2000 by 2000 size, and clearBackground and the zoom reset use
 * the same size.
 */
public class DiagramCanvas extends Canvas {

	/**
	 * Each shortcut requires Control and is tested by onKeyPressed before the plain-key switch, in
	 * the order the handler checks them.
	 */
	private KeyCombination resetZoomKey = new KeyCodeCombination(KeyCode.DIGIT0, KeyCombination.CONTROL_DOWN);
	private KeyCombination refreshKey = new KeyCodeCombination(KeyCode.R, KeyCombination.CONTROL_DOWN);
	private KeyCombination openKey = new KeyCodeCombination(KeyCode.O, KeyCombination.CONTROL_DOWN);
	private KeyCombination exportKey = new KeyCodeCombination(KeyCode.E, KeyCombination.CONTROL_DOWN);
	private KeyCombination newKey = new KeyCodeCombination(KeyCode.N, KeyCombination.CONTROL_DOWN);
	private KeyCombination saveKey = new KeyCodeCombination(KeyCode.S, KeyCombination.CONTROL_DOWN);
	private KeyCombination copyKey = new KeyCodeCombination(KeyCode.C, KeyCombination.CONTROL_DOWN);
	private KeyCombination cutKey = new KeyCodeCombination(KeyCode.X, KeyCombination.CONTROL_DOWN);
	private KeyCombination pasteKey = new KeyCodeCombination(KeyCode.V, KeyCombination.CONTROL_DOWN);
	private KeyCombination selectAllKey = new KeyCodeCombination(KeyCode.A, KeyCombination.CONTROL_DOWN);
	private KeyCombination undoKey = new KeyCodeCombination(KeyCode.Z, KeyCombination.CONTROL_DOWN);
	private KeyCombination redoKey = new KeyCodeCombination(KeyCode.Y, KeyCombination.CONTROL_DOWN);

	/**
	 * Refers to this same object; the event lambdas use it to reach fields explicitly.
	 */
	private final DiagramCanvas canvas;
	private final EditorTab tab;
	private final EditorController mainWindow;
	private final GraphicsContext graphics;
	/**
	 * The backing list of all diagram elements. Changes made through observableItems fire the
	 * listener; undo and redo change this list directly, so they add no undo entries of their own.
	 */
	private final ArrayList items;
	/**
	 * Holds only AttributeShape, BaseEntityShape and NamedElement instances, kept in order by
	 * sortByName.
	 */
	private final ArrayList sortedItems;
	private final ObservableList observableItems;
	/**
	 * One inverse factor per Control-scroll step, replayed by the reset-zoom shortcut and then
	 * cleared.
	 */
	private final ArrayList zoomHistory = new ArrayList<>();

	/**
	 * Both stacks hold elements whose lastChange tells undo and redo whether the element was last
	 * added or removed.
	 */
	private final ArrayList undoStack;
	private final ArrayList redoStack;

	/**
	 * Anchor point of the first endpoint of a connection being drawn; pointX and pointY hold the
	 * second endpoint's anchor.
	 */
	private double anchorX = 0.0;
	private double anchorY = 0.0;
	private double pointX = 0.0;
	private double pointY = 0.0;

	/**
	 * The sides come from the third entry of the anchor array returned by findAnchor, cast to a
	 * byte.
	 */
	private byte anchorSide = 0;
	private byte pointSide = 0;

	/**
	 * Single hover selection, set by the mouse-moved handler in selection mode and cleared when
	 * the pointer leaves every element.
	 */
	private boolean hasSelection = false;
	private GraphicElement selected = null;
	/**
	 * The last mouse position seen while dragging. Each drag event moves by the difference to it
	 * and then overwrites it, so moves are incremental.
	 */
	private double dragStartX;
	private double dragStartY;
	/**
	 * Set by startEditing or setNeedsRefresh. While it is true, mouse moves with no connection in
	 * progress redraw the view and handles, and undo and redo recompute the eligibility states.
	 */
	private boolean needsRefresh;

	/**
	 * connectStep is 0 when idle, 1 after the first endpoint is accepted and 2 once both are
	 * accepted; placeRelation resets it to 0 after building the connection.
	 */
	private GraphicElement firstEndpoint;
	private GraphicElement secondEndpoint;
	private int connectStep = 0;
	/**
	 * The relational model shown in the tree; showTree replaces it with the resolver's registry
	 * after each successful resolve.
	 */
	private RelationalDatabase model;

	// Popup menu
	private ContextMenu contextMenu = new ContextMenu();
	/**
	 * These items are recreated by createContextMenu, and the mouse-pressed handler shows only
	 * those that fit the type of the selected element.
	 */
	private MenuItem changeTextItem;
	private MenuItem changeNameItem;
	private MenuItem changeMinMaxItem;
	private MenuItem changeTypeItem;
	private MenuItem transformEsRsItem;
	private MenuItem transformAttributeItem;
	/**
	 * Screen position where the menu was opened; the dialogs started from menu actions open there.
	 */
	private double menuX;
	private double menuY;
	/**
	 * True while the context menu is open. The drag, release and move handlers return at once
	 * while it is set.
	 */
	private boolean popupOpen;
	/**
	 * Set by startEditing while a connection is being redrawn. placeRelation then reuses the old
	 * cardinality instead of asking for one and switches back to selection mode when done.
	 */
	private boolean awaitingPlacement;
	private MenuItem changeDockStartItem;
	private MenuItem changeDockEndItem;
	/**
	 * The connection and its two endpoints, captured when the context menu is opened on a
	 * connection and used by the docking-point actions.
	 */
	private Connection selectedRelation;
	private LabeledNode relationStart;
	private LabeledNode relationEnd;

	// Selection
	private boolean rubberBanding = false;
	/**
	 * Corner of the rubber band where the button was pressed; dragX and dragY hold the opposite
	 * corner.
	 */
	private double pressX;
	private double pressY;
	private double dragX;
	private double dragY;
	/**
	 * Multi-selection built by the rubber band or select-all, or null when there is none.
	 * rubberBanding stays true while such a selection exists, and Delete and Escape rely on that.
	 */
	private ArrayList selection;

	private File file;
	private String title;

	/**
	 * Registers all mouse handlers and the list listener, then builds the context menu and derives
	 * the relational model name from the file.
	 */
	public DiagramCanvas(EditorController mainWindow, File file, EditorTab tab) {
		this.canvas = this;
		setWidth(2000.0);
		setHeight(2000.0);
		items = new ArrayList<GraphicElement>();
		sortedItems = new ArrayList();
		// FXCollections.observableList wraps the given list, so changes made through
		// observableItems show up in items and fire the listener below.
		observableItems = FXCollections.observableList(items);
		// Any add or remove marks the tab as modified by appending one asterisk, which is never
		// appended twice.
		observableItems.addListener((ListChangeListener<GraphicElement>) change -> {
			if (!tab.getText().contains("*"))
				tab.setText(tab.getText() + "*");
			// Only the first sub-change is read. Both branches are tested because a replacing
			// change reports both an addition and a removal.
			if (change.next()) {
				// Each added element is appended to the element list, added to sortedItems when it
				// has one of the three sortable kinds, and pushed onto the undo stack as ADD. Any
				// new edit empties the redo stack.
				if (change.wasAdded()) {
					mainWindow.elementList.getItems().addAll(change.getAddedSubList());
					change.getAddedSubList().forEach(ge -> {
						if (ge instanceof AttributeShape || ge instanceof BaseEntityShape || ge instanceof NamedElement)
							sortedItems.add(ge);
					});
					change.getAddedSubList().forEach(ge -> {
						ge.lastChange = ChangeAction.ADD;
						canvas.undoStack.add(ge);
					});
					canvas.redoStack.clear();

				}
				// Each removed element leaves the element list and sortedItems and is pushed onto
				// the undo stack as REMOVE, so clearCanvas and deletions can be undone element by
				// element.
				if (change.wasRemoved()) {
					mainWindow.elementList.getItems().removeAll(change.getRemoved());
					change.getRemoved().forEach(ge -> {
						if (ge instanceof AttributeShape || ge instanceof BaseEntityShape
								|| ge instanceof NamedElement)
							sortedItems.remove(ge);
					});
					change.getAddedSubList().forEach(ge -> {
						if (ge instanceof AttributeShape || ge instanceof BaseEntityShape
								|| ge instanceof NamedElement)
							sortedItems.remove(ge);
					});
					change.getRemoved().forEach(ge -> {
						ge.lastChange = ChangeAction.REMOVE;
						canvas.undoStack.add(ge);
					});
					canvas.redoStack.clear();
				}
				// items is sorted by the elements' natural ordering, which sets the order in which
				// hit tests and redraws visit them; sortedItems is then re-sorted by name.
				Collections.sort(items);
				sortByName();
				// When the relational view is enabled it is rebuilt; if showTree reports failure,
				// the view box is emptied.
				if (mainWindow.relationalModelCheckBox.isSelected()) {
					if (!showTree())
						mainWindow.relationalModelBox.getChildren().clear();
				}
			}
		});
		undoStack = new ArrayList();
		redoStack = new ArrayList();

		this.mainWindow = mainWindow;
		graphics = getGraphicsContext2D();

		// Control plus scroll zooms: a negative delta zooms out by 0.95, and any other delta, zero
		// included, zooms in by 1.05, recording 1/1.05 (about 0.952) for a later reset.
		setOnScroll(event -> {
			if (event.isControlDown()) {
				double factor = 1.05;
				double delta = 0;
				if ((delta = event.getDeltaY()) < 0)
					factor = 0.95;
				// remember the inverse factor so that the zoom can be reset later
				if (factor == 1.05)
					zoomHistory.add(1 / 1.05);
				else
					zoomHistory.add(1 / 0.95);
				// getScaleX reads the node's scaleX property, not the appended transforms, so each
				// step adds another Scale to the transform list rather than changing an existing
				// one.
				canvas.getTransforms().add(new Scale(canvas.getScaleX() * factor, canvas.getScaleY() * factor));
				event.consume();
			}
		});

		// A drag moves the multi-selection, moves the single hover-selected element, or draws the
		// rubber band, tried in that order.
		setOnMouseDragged(event -> {
			if (canvas.popupOpen)
				return;
			// All selected elements are tested first. If any of them would cross the left or top
			// edge, nothing moves and only the attached connections are re-anchored at their
			// current positions.
			if (selection != null && selection.size() > 0) {
				if (!tab.getText().contains("*"))
					tab.setText(tab.getText() + "*");
				for (Iterator it = selection.iterator(); it.hasNext();) {
					GraphicElement ge = (GraphicElement) it.next();
					double aX = ge.xPos + event.getX() - dragStartX;
					double aY = ge.yPos + event.getY() - dragStartY;
					for (Iterator it2 = selection.iterator(); it2.hasNext();) {
						if (it2.next() == ge && isOutOfBounds(aX, aY, ge)) {
							// the move would push an element off the canvas: keep the current positions
							event.consume();
							for (Iterator it3 = selection.iterator(); it3.hasNext();) {
								GraphicElement ge1 = (GraphicElement) it3.next();
								// setPosition is called with the unchanged coordinates, so the
								// elements stay put while their connections are redrawn.
								ge1.setPosition(ge1.xPos, ge1.yPos);
								AbstractCollection relations = incomingRelations(ge1);
								if (relations.size() > 0) {
									for (Iterator it4 = relations.iterator(); it4.hasNext();) {
										Connection c = (Connection) it4.next();
										c.erase();
										c.setXPos(((LabeledNode) ge1).getAnchorPoint(c.getStartAnchor())[0]);
										c.setYPos(((LabeledNode) ge1).getAnchorPoint(c.getStartAnchor())[1]);
										c.redraw();
									}
								}
								relations = outgoingRelations(ge1);
								if (relations.size() > 0) {
									for (Iterator it4 = relations.iterator(); it4.hasNext();) {
										Connection c = (Connection) it4.next();
										c.erase();
										c.setXEnd(((LabeledNode) ge1).getAnchorPoint(c.getEndAnchor())[0]);
										c.setYEnd(((LabeledNode) ge1).getAnchorPoint(c.getEndAnchor())[1]);
										c.redraw();
									}
								}
							}
							return;
						}
					}
				}

				// Second pass, reached only when no element would leave the canvas. For example,
				// an element at x 100 with dragStartX 50 and event x 60 moves to 110.
				for (Iterator it = selection.iterator(); it.hasNext();) {
					GraphicElement ge = (GraphicElement) it.next();
					// a selected connection is placed by the nodes it joins, not moved itself
					if (ge instanceof Connection)
						continue;
					double aX = ge.xPos + event.getX() - dragStartX;
					ge.setPosition(aX, ge.yPos + event.getY() - dragStartY);
					// incomingRelations returns connections whose start element is this one, so
					// their start point follows; outgoingRelations returns those ending here, so
					// their end point follows.
					AbstractCollection relations = incomingRelations(ge);
					if (relations.size() > 0) {
						for (Iterator it2 = relations.iterator(); it2.hasNext();) {
							Connection c = (Connection) it2.next();
							c.erase();
							// Connections attached to the dragged element are erased, set to its
							// moved anchor and drawn again, so their ends stay on the node.
							c.setXPos(((LabeledNode) ge).getAnchorPoint(c.getStartAnchor())[0]);
							c.setYPos(((LabeledNode) ge).getAnchorPoint(c.getStartAnchor())[1]);
							c.redraw();
						}
					}
					relations = outgoingRelations(ge);
					if (relations.size() > 0) {
						for (Iterator it2 = relations.iterator(); it2.hasNext();) {
							Connection c = (Connection) it2.next();
							c.erase();
							c.setXEnd(((LabeledNode) ge).getAnchorPoint(c.getEndAnchor())[0]);
							c.setYEnd(((LabeledNode) ge).getAnchorPoint(c.getEndAnchor())[1]);
							c.redraw();
						}
					}
				}
				// The new drag origin makes the next event move only by the distance covered since
				// this one.
				dragStartX = event.getX();
				dragStartY = event.getY();
				// Passing the selection redraws every element outside it, so the surrounding
				// diagram is painted again after the move.
				redrawEntities(selection);
				redrawRelations(selection);
				event.consume();
			} else if (hasSelection) {
				if (selected instanceof Connection) {
					event.consume();
					return;
				}
				if (!tab.getText().contains("*"))
					tab.setText(tab.getText() + "*");
				double aX = selected.xPos + event.getX() - dragStartX;
				double aY = selected.yPos + event.getY() - dragStartY;
				// An out-of-bounds step is dropped without consuming the event, and dragStartX
				// stays unchanged for the next event.
				if (isOutOfBounds(aX, aY, selected))
					return;
				ArrayList list;
				AbstractCollection relations;
				// The anchors are read before the node moves, so the drag delta is added by hand.
				// For example, an anchor at x 200 with event x 210 and dragStartX 205 places the
				// connection start at 205.
				if ((relations = incomingRelations(selected)).size() > 0) {
					for (Iterator it = relations.iterator(); it.hasNext();) {
						Connection c = (Connection) it.next();
						c.erase();
						c.setXPos(((LabeledNode) selected).getAnchorPoint(c.getStartAnchor())[0] + event.getX()
								- dragStartX);
						c.setYPos(((LabeledNode) selected).getAnchorPoint(c.getStartAnchor())[1] + event.getY()
								- dragStartY);
						c.redraw();
					}

				}
				if ((relations = outgoingRelations(selected)).size() > 0) {
					for (Iterator it = relations.iterator(); it.hasNext();) {
						Connection c = (Connection) it.next();
						c.erase();
						c.setXEnd(((LabeledNode) selected).getAnchorPoint(c.getEndAnchor())[0] + event.getX()
								- dragStartX);
						c.setYEnd(((LabeledNode) selected).getAnchorPoint(c.getEndAnchor())[1] + event.getY()
								- dragStartY);
						c.redraw();
					}

				}
				canvas.selected.setPosition(aX, aY);
				canvas.dragStartX = event.getX();
				canvas.dragStartY = event.getY();
				(list = new ArrayList()).add(canvas.selected);
				canvas.redrawSelected(list);
				event.consume();
			} else if (canvas.rubberBanding) {
				canvas.clearRubberBand();
				canvas.dragX = event.getX();
				canvas.dragY = event.getY();
				canvas.graphics.setLineWidth(1.0);
				canvas.graphics.setLineDashes(new double[] { 3 });
				canvas.graphics.setStroke(Color.RED);
				if (canvas.pressX < canvas.dragX)
					if (canvas.pressY < canvas.dragY)
						canvas.graphics.strokeRect(canvas.pressX, canvas.pressY,
								Math.abs(canvas.dragX - canvas.pressX),
								Math.abs(canvas.dragY - canvas.pressY));
					else
						canvas.graphics.strokeRect(canvas.pressX, canvas.dragY,
								Math.abs(canvas.dragX - canvas.pressX),
								Math.abs(canvas.pressY - canvas.dragY));
				else if (canvas.pressY < canvas.dragY)
					canvas.graphics.strokeRect(canvas.dragX, canvas.pressY,
							Math.abs(canvas.pressX - canvas.dragX),
							Math.abs(canvas.dragY - canvas.pressY));
				else
					canvas.graphics.strokeRect(canvas.dragX, canvas.dragY,
							Math.abs(canvas.pressX - canvas.dragX),
							Math.abs(canvas.pressY - canvas.dragY));
				// The dash pattern is reset so later strokes are solid. The view is redrawn
				// without clearing because clearRubberBand only wiped the band's area.
				canvas.graphics.setLineDashes(new double[0]);
				canvas.refreshView(false);
				event.consume();
			} else {
				event.consume();
			}
		});
		// Releasing the button ends a rubber band by collecting the elements it encloses; while a
		// multi-selection exists, releases are ignored.
		setOnMouseReleased(event -> {
			if (popupOpen)
				return;
			if (selection != null && selection.size() > 0) {
				event.consume();
				return;
			}
			if (rubberBanding) {
				dragX = event.getX();
				dragY = event.getY();
				clearRubberBand();
				// The margins are applied before the corners are normalised. For example, press
				// (100,100) and release (50,50) give left 99 and right 52, which are then swapped
				// to left 52 and right 99.
				double left = pressX - 1.0;
				double top = pressY - 1.0;
				double right = dragX + 2.0;
				double bottom = dragY + 2.0;
				if (right < left) {
					double temp = right;
					right = left;
					left = temp;
				}
				if (bottom < top) {
					double temp = bottom;
					bottom = top;
					top = temp;
				}
				selection = new ArrayList();
				// Only each element's reference point (xPos, yPos) must lie in the box; its full
				// extent is not tested.
				for (Iterator it = items.iterator(); it.hasNext();) {
					GraphicElement ge;
					if ((ge = (GraphicElement) it.next()).xPos >= left && ge.yPos >= top
							&& ge.xPos <= right && ge.yPos <= bottom) {
						ge.redraw();
						ge.drawDefault();
						selection.add(ge);
					}
				}

				// An empty result leaves band mode. Otherwise rubberBanding stays true and marks
				// the multi-selection as active.
				if (selection.size() == 0)
					rubberBanding = false;
				else
					redrawSelected(selection);
				event.consume();
			}
		});
		// Mouse moves drive the connection preview, the eligibility highlights and the hover
		// selection.
		setOnMouseMoved(event -> {
			if (popupOpen)
				return;
			requestFocus();
			if (selection != null && selection.size() > 0) {
				event.consume();
				return;
			} else if (rubberBanding) {
				event.consume();
				return;
			}
			// While a connection is in progress, the view is redrawn with a pale green line from
			// the first anchor to the cursor. A handle is shown on an eligible node under the
			// cursor whose anchor is found.
			if (connectStep == 1) {
				refreshView(true);
				refreshStates();
				firstEndpoint.drawDefault();
				graphics.setStroke(Resources.paleGreenColor);
				graphics.strokeLine(anchorX, anchorY, event.getX(), event.getY());
				for (GraphicElement ge : (ArrayList<GraphicElement>) items) {
					double[] anchor;
					if (firstEndpoint != ge && ge instanceof LabeledNode
							&& ge.containsPoint(event.getX(), event.getY())
							&& (anchor = ((LabeledNode) ge).findAnchor(event.getX(), event.getY())) != null
							&& ge.selected) {
						((LabeledNode) ge).drawHandle(Resources.paleGreenColor, (int) anchor[2]);
					}
				}
			}
			// After startEditing has set needsRefresh, idle moves redraw the view and eligibility
			// handles and highlight the anchor under the cursor.
			if (needsRefresh && connectStep == 0) {
				refreshView(true);
				refreshStates();
				GraphicElement ge;
				double[] anchor;
				for (Iterator it = items.iterator(); it.hasNext();)
					if ((ge = (GraphicElement) it.next()) instanceof LabeledNode
							&& ge.containsPoint(event.getX(), event.getY())
							&& (anchor = ((LabeledNode) ge).findAnchor(event.getX(), event.getY())) != null
							&& ge.selected)
						((LabeledNode) ge).drawHandle(Resources.paleGreenColor, (int) anchor[2]);

			}
			// Hover selection works only in selection mode; the first element in items order that
			// contains the point becomes selected.
			if (!mainWindow.selectionModeButton.isSelected())
				return;
			GraphicElement ge;
			for (Iterator it = items.iterator(); it.hasNext();)
				if ((ge = (GraphicElement) it.next()).containsPoint(event.getX(), event.getY())) {
					ge.draw();
					mainWindow.elementList.getSelectionModel().select(ge);
					mainWindow.elementList.scrollTo(mainWindow.elementList
							.getSelectionModel().getSelectedIndex());
					// The table is looked up by element id, then by column id, so hovering an
					// attribute finds the table that holds its column.
					if (mainWindow.relationalModelCheckBox.isSelected()) {
						RelationalTable table = model
								.getTableById(ge.getElementId());
						if (table == null)
							table = model.getTableByColumnId(
									ge.getElementId());
						if (table != null) {
							// find the position of the table in the element tree
							int i = 0;
							// The loop stops at the first child whose table name matches, leaving
							// i at its index. With children A, B, C and table B, i is 1; if
							// nothing matches, i equals the child count.
							for (Iterator it2 = mainWindow.elementTreeItem.getChildren().iterator(); it2.hasNext()
									&& !((RelationalTable) ((TreeItem) it2.next()).getValue()).getName()
											.equals(table.getName()); i++)
								;

							// The whole tree is collapsed, the root expanded again, and the
							// matching table selected, scrolled to and its columns listed.
							collapseTree(mainWindow.elementTreeItem);
							mainWindow.elementTreeItem.setExpanded(true);
							mainWindow.elementTree.getSelectionModel().select(i);
							mainWindow.elementTree.scrollTo(mainWindow.elementTree
									.getSelectionModel().getSelectedIndex());
							populateTree(table);
						}
					} else {
						mainWindow.relationalModelBox.getChildren().clear();
					}
					// The previously hovered element is refreshed so only the new one stays
					// highlighted.
					if (selected != null && ge != selected)
						selected.refresh();
					selected = ge;
					hasSelection = true;
					requestFocus();
					event.consume();
					return;
				}


			// Reached when no element is under the pointer: the hover selection is cleared and the
			// view redrawn.
			if (this.selected != null)
				selected.refresh();
			hasSelection = false;
			canvas.selected = null;
			canvas.refreshView(true);
			event.consume();
			return;
		});
		// A press first hands focus to the tab's pane, and most branches then request focus back
		// for the canvas.
		setOnMousePressed(event -> {
			tab.pane.requestFocus();
			// With a multi-selection active, a press only records the drag origin, so the
			// following drag moves the whole selection.
			if (rubberBanding) {
				pressX = event.getX();
				pressY = event.getY();
				dragStartX = event.getX();
				dragStartY = event.getY();
				event.consume();
				requestFocus();
				return;
			}
			// In selection mode a primary press starts a rubber band when nothing is hovered;
			// otherwise it records the origin for dragging the hovered element.
			if (event.getButton() == MouseButton.PRIMARY && mainWindow.selectionModeButton.isSelected()) {
				if (!hasSelection) {
					pressX = event.getX();
					pressY = event.getY();
					canvas.rubberBanding = true;
					event.consume();
					canvas.requestFocus();
					return;
				} else {
					dragStartX = event.getX();
					dragStartY = event.getY();
					event.consume();
					canvas.requestFocus();
					return;
				}
			}
			// A secondary press on a hovered element opens the menu. createContextMenu rebuilds
			// the items first, so the docking item labels get their endpoint text appended only
			// once.
			if (event.getButton() == MouseButton.SECONDARY && hasSelection) {
				canvas.popupOpen = true;
				if (!contextMenu.isShowing()) {
					createContextMenu();
					menuX = event.getScreenX() + 2;
					menuY = event.getScreenY();
					changeTextItem.setVisible(false);
					changeNameItem.setVisible(false);
					changeMinMaxItem.setVisible(false);
					changeTypeItem.setVisible(false);
					transformEsRsItem.setVisible(false);
					transformAttributeItem.setVisible(false);
					changeDockStartItem.setVisible(false);
					changeDockEndItem.setVisible(false);
					// The branches are tested in this order, so a class matching an earlier test
					// never reaches a later one.
					if (selected instanceof TextFigure) {
						changeTextItem.setVisible(true);
					} else if (selected instanceof BaseEntityShape) {
						changeNameItem.setVisible(true);
						transformEsRsItem.setVisible(true);
					} else if (selected instanceof IdentifyingRelationshipElement) {
						changeNameItem.setVisible(true);
					} else if (selected instanceof IsaElement) {
						changeTypeItem.setVisible(true);
					} else if (selected instanceof NamedElement) {
						changeNameItem.setVisible(true);
						transformEsRsItem.setVisible(true);
					} else if (selected instanceof AttributeShape) {
						changeNameItem.setVisible(true);
						transformAttributeItem.setVisible(true);
					} else {
						// Connections outside the six listed kinds carry a cardinality and also
						// get the Min/Max item; every connection gets the two docking-point items
						// labelled with its endpoints.
						selectedRelation = null;
						if (selected instanceof Connection && !(selected instanceof GeneralizationConnection)
								&& !(selected instanceof SpecializationConnection)
								&& !(selected instanceof OneToOneConnection)
								&& !(selected instanceof PlainConnectionA) && !(selected instanceof PlainConnectionB)
								&& !(selected instanceof PlainConnectionC)) {
							changeMinMaxItem.setVisible(true);
							selectedRelation = (Connection) selected;
							relationStart = selectedRelation.getStartElement();
							relationEnd = selectedRelation.getEndElement();
							changeDockStartItem.setVisible(true);
							String info = relationStart.describe();
							changeDockStartItem.setText(changeDockStartItem.getText() + " " + info);
							changeDockEndItem.setVisible(true);
							info = relationEnd.describe();
							changeDockEndItem.setText(changeDockEndItem.getText() + " " + info);
						} else if (selected instanceof GeneralizationConnection
								|| selected instanceof SpecializationConnection || selected instanceof PlainConnectionA
								|| selected instanceof PlainConnectionB || selected instanceof PlainConnectionC
								|| selected instanceof OneToOneConnection) {
							selectedRelation = (Connection) selected;
							relationStart = selectedRelation.getStartElement();
							relationEnd = selectedRelation.getEndElement();
							changeDockStartItem.setVisible(true);
							String info = relationStart.describe();
							changeDockStartItem.setText(changeDockStartItem.getText() + " " + info);
							changeDockEndItem.setVisible(true);
							info = relationEnd.describe();
							changeDockEndItem.setText(changeDockEndItem.getText() + " " + info);
						}
					}
					contextMenu.show(canvas, event.getScreenX() + 2, event.getScreenY());
					event.consume();
					requestFocus();
				}
				return;
			}
			// With a connection tool active, a primary click goes to placeRelation with the first
			// element under the cursor of an allowed type. The connectType numbers match the list
			// in placeRelation's description, and clicks elsewhere are ignored.
			if (event.getButton() == MouseButton.PRIMARY) {
				if (mainWindow.compositeAttributeButton.isSelected()) {
					for (Iterator it = items.iterator(); it.hasNext();) {
						GraphicElement ge;
						if ((ge = (GraphicElement) it.next()).containsPoint(event.getX(), event.getY())
								&& ge instanceof AttributeShape) {
							placeRelation(ge, 0, event.getX(), event.getY(), event.getScreenX(),
									event.getScreenY());
							requestFocus();
							return;
						}
					}

					return;
				}
				if (mainWindow.attributeToEntityButton.isSelected()) {
					for (Iterator it = items.iterator(); it.hasNext();) {
						GraphicElement ge;
						if ((ge = (GraphicElement) it.next()).containsPoint(event.getX(), event.getY())
								&& (ge instanceof AttributeShape || ge instanceof EntityShape
										|| ge instanceof AssociativeEntityShape || ge instanceof WeakEntityShape)) {
							placeRelation(ge, 1, event.getX(), event.getY(), event.getScreenX(),
									event.getScreenY());
							requestFocus();
							return;
						}
					}

					return;
				}
				if (mainWindow.attributeToRelationshipButton.isSelected()) {
					for (Iterator it = items.iterator(); it.hasNext();) {
						GraphicElement ge;
						if ((ge = (GraphicElement) it.next()).containsPoint(event.getX(), event.getY())
								&& (ge instanceof AttributeShape || ge instanceof RelationshipElement)) {
							placeRelation(ge, 2, event.getX(), event.getY(), event.getScreenX(),
									event.getScreenY());
							requestFocus();
							return;
						}
					}

					return;
				}
				if (mainWindow.weakEntityIdentifyingButton.isSelected()) {
					for (Iterator it = items.iterator(); it.hasNext();) {
						GraphicElement ge;
						if ((ge = (GraphicElement) it.next()).containsPoint(event.getX(), event.getY())
								&& (ge instanceof IdentifyingRelationshipElement
										|| ge instanceof WeakEntityShape)) {
							placeRelation(ge, 6, event.getX(), event.getY(), event.getScreenX(),
									event.getScreenY());
							requestFocus();
							return;
						}
					}

					return;
				}
				if (mainWindow.isaGeneralizationButton.isSelected()) {
					for (Iterator it = items.iterator(); it.hasNext();) {
						GraphicElement ge;
						if ((ge = (GraphicElement) it.next()).containsPoint(event.getX(), event.getY())
								&& (ge instanceof WeakEntityShape || ge instanceof EntityShape
										|| ge instanceof IsaElement)) {
							placeRelation(ge, 4, event.getX(), event.getY(), event.getScreenX(),
									event.getScreenY());
							requestFocus();
							return;
						}
					}

					return;
				}
				if (mainWindow.isaSpecializationButton.isSelected()) {
					for (Iterator it = items.iterator(); it.hasNext();) {
						GraphicElement ge;
						if ((ge = (GraphicElement) it.next()).containsPoint(event.getX(), event.getY())
								&& (ge instanceof EntityShape || ge instanceof IsaElement)) {
							placeRelation(ge, 5, event.getX(), event.getY(), event.getScreenX(),
									event.getScreenY());
							requestFocus();
							return;
						}
					}

					return;
				}
				if (mainWindow.entitySetToRelationshipButton.isSelected()) {
					for (Iterator it = items.iterator(); it.hasNext();) {
						GraphicElement ge;
						if ((ge = (GraphicElement) it.next()).containsPoint(event.getX(), event.getY())
								&& ge instanceof LabeledNode && !(ge instanceof IsaElement)) {
							placeRelation(ge, 3, event.getX(), event.getY(), event.getScreenX(),
									event.getScreenY());
							requestFocus();
							return;
						}
					}

					return;
				}
				if (mainWindow.entitySetIdentifyingButton.isSelected()) {
					for (Iterator it = items.iterator(); it.hasNext();) {
						GraphicElement ge;
						if ((ge = (GraphicElement) it.next()).containsPoint(event.getX(), event.getY())
								&& (ge instanceof IdentifyingRelationshipElement || ge instanceof EntityShape
										|| ge instanceof WeakEntityShape || ge instanceof AssociativeEntityShape)) {
							placeRelation(ge, 7, event.getX(), event.getY(), event.getScreenX(),
									event.getScreenY());
							requestFocus();
							return;
						}
					}

					return;
				}
				// Any other primary click creates a node at the cursor. Tools other than
				// selection, ISA and the two text tools first ask for a name, and a cancelled
				// dialog creates nothing.
				GraphicElement n = null;
				String name = null;
				if (!mainWindow.selectionModeButton.isSelected() && !mainWindow.isaRelationshipButton.isSelected()
						&& !mainWindow.borderedTextButton.isSelected() && !mainWindow.plainTextButton.isSelected()) {
					NameDialog nameDialog = new NameDialog(canvas, event.getScreenX(), event.getScreenY(), null);
					// When isCancelled() returns true, nothing is created.
					if (nameDialog.isCancelled())
						return;
					name = nameDialog.getNameField().getText();
				}
				// The bordered-text and plain-text tools both create a TextFigure and differ only
				// in the bordered flag.
				if (mainWindow.borderedTextButton.isSelected() || mainWindow.plainTextButton.isSelected()) {
					TextAreaDialog textDialog = new TextAreaDialog(canvas, event.getScreenX(), event.getScreenY(), null);
					if (textDialog.isCancelled())
						return;
					name = textDialog.getTextArea().getText();
					boolean bordered = true;
					if (mainWindow.plainTextButton.isSelected())
						bordered = false;
					n = new TextFigure(graphics, event.getX(), event.getY(), name, bordered, nextId());
				}
				// Each check can overwrite n, so the last matching button wins; the assert is
				// evaluated only when assertions are enabled.
				if (mainWindow.entitySetButton.isSelected())
					n = new EntityShape(graphics, event.getX(), event.getY(), name, nextId());
				if (mainWindow.weakEntitySetButton.isSelected())
					n = new WeakEntityShape(graphics, event.getX(), event.getY(), name, nextId());
				if (mainWindow.associativeEntitySetButton.isSelected())
					n = new AssociativeEntityShape(graphics, event.getX(), event.getY(), name, nextId());
				if (mainWindow.relationshipButton.isSelected())
					n = new RelationshipElement(graphics, event.getX(), event.getY(), name, nextId());
				if (mainWindow.identifyingRelationshipButton.isSelected())
					n = new IdentifyingRelationshipElement(graphics, event.getX(), event.getY(), name, nextId());
				// The ISA tool asks for the two labels instead of a name and stores them as the
				// node's left and right labels.
				if (mainWindow.isaRelationshipButton.isSelected()) {
					PartialTotalDialog partialTotalDialog = new PartialTotalDialog(canvas, event.getScreenX(), event.getScreenY(),
							null, null);
					if (partialTotalDialog.isCancelled())
						return;
					n = new IsaElement(graphics, event.getX(), event.getY(), nextId());
					((IsaElement) n).setLeftLabel(partialTotalDialog.getPartialField().getText());
					((IsaElement) n).setRightLabel(partialTotalDialog.getDisjunctField().getText());
				}
				if (mainWindow.valueAttributeButton.isSelected())
					n = new SimpleAttributeShape(graphics, event.getX(), event.getY(), name, false, nextId());
				if (mainWindow.multiValueAttributeButton.isSelected())
					n = new MultiValueAttributeShape(graphics, event.getX(), event.getY(), name, false, nextId());
				if (mainWindow.derivedValueAttributeButton.isSelected())
					n = new SimpleAttributeShape(graphics, event.getX(), event.getY(), name, true, nextId());
				if (mainWindow.derivedMultiValueAttributeButton.isSelected())
					n = new MultiValueAttributeShape(graphics, event.getX(), event.getY(), name, true, nextId());
				if (mainWindow.primaryKeyButton.isSelected())
					n = new KeyAttributeShape(graphics, event.getX(), event.getY(), name, nextId());
				if (mainWindow.weakKeyButton.isSelected())
					n = new WeakKeyAttributeShape(graphics, event.getX(), event.getY(), name, nextId());
				assert n != null;

				n.redraw();

				// Adding through observableItems fires the listener, which records the new node
				// for undo and lists it in the element list.
				observableItems.add(n);
				// On systems whose os.name does not contain "linux", a Tab key press and release
				// is synthesized through AWT Robot; if the Robot cannot be created, the step is
				// skipped.
				String OS = System.getProperty("os.name");
				if (!OS.toLowerCase().contains("linux")) {
					try {
						Robot robot = new Robot();
						robot.keyPress(java.awt.event.KeyEvent.VK_TAB);
						robot.keyRelease(java.awt.event.KeyEvent.VK_TAB);
					} catch (AWTException e2) {
					}
				}

				if (mainWindow.relationalModelCheckBox.isSelected()) {
					if (!showTree())
						mainWindow.relationalModelBox.getChildren().clear();
				}
				requestFocus();
				return;
			}
		});

		createContextMenu();
		this.file = file;
		// Example: a file named Shop.erm gives the model name "shopdb"; without a file the name is
		// "erdb". replace removes every occurrence of ".erm", not only the suffix.
		String model = "erdb";
		if (file != null)
			model = file.getName().replace(".erm", "") + "db";
		this.model = new RelationalDatabase(model.toLowerCase());
		this.tab = tab;
	}

	/**
	 * Clears the band rectangle plus one pixel on every side. For example, press (10,10) and drag
	 * (30,20) clear from (9,9) with width 22 and height 12.
	 */
	private void clearRubberBand() {
		if (pressX < dragX)
			if (pressY < dragY)
				graphics.clearRect(pressX - 1.0, pressY - 1.0, Math.abs(dragX - pressX) + 2.0,
						Math.abs(dragY - pressY) + 2.0);
			else
				graphics.clearRect(pressX - 1.0, dragY - 1.0, Math.abs(dragX - pressX) + 2.0,
						Math.abs(pressY - dragY) + 2.0);
		else if (pressY < dragY)
			graphics.clearRect(dragX - 1.0, pressY - 1.0, Math.abs(pressX - dragX) + 2.0, Math.abs(dragY - pressY) + 2.0);
		else
			graphics.clearRect(dragX - 1.0, dragY - 1.0, Math.abs(pressX - dragX) + 2.0, Math.abs(pressY - dragY) + 2.0);
	}

	/**
	 * Returns false when any connection already joins a and b in either direction, compared by
	 * object identity.
	 */
	private boolean canConnect(GraphicElement a, GraphicElement b) {
		// Only one connection per pair of nodes is permitted
		for (Iterator it = items.iterator(); it.hasNext();) {
			GraphicElement ge;
			if ((ge = (GraphicElement) it.next()) instanceof Connection) {
				Connection c = (Connection) ge;
				if (c.getStartElement() == a && c.getEndElement() == b)
					return false;
				if (c.getStartElement() == b && c.getEndElement() == a)
					return false;
			}
		}

		return true;
	}

	/**
	 * The selected flag of each element is used here as connection eligibility, separate from the
	 * canvas field of the same name. Every flag is cleared, then set for nodes the active tool may
	 * connect, and placeRelation rejects clicks on unflagged ones.
	 */
	private void applyFilters() {
		for (Iterator it = items.iterator(); it.hasNext();) {
			GraphicElement ge;
			(ge = (GraphicElement) it.next()).selected = false;
		}

		for (Iterator it = items.iterator(); it.hasNext();) {
			GraphicElement ge;
			if ((ge = (GraphicElement) it.next()) instanceof LabeledNode) {
				if (mainWindow.compositeAttributeButton.isSelected() && ge instanceof AttributeShape
						&& !((AttributeShape) ge).isKey())
					ge.selected = true;
				// For the attribute tools an entity or relationship is always eligible, while an
				// attribute is eligible only while isUnlinked holds for it.
				if (mainWindow.attributeToEntityButton.isSelected()
						&& (ge instanceof AttributeShape || ge instanceof BaseEntityShape))
					ge.selected = !(ge instanceof AttributeShape) || isUnlinked((AttributeShape) ge);
				if (mainWindow.attributeToRelationshipButton.isSelected()
						&& (ge instanceof AttributeShape || ge instanceof NamedElement) && !(ge instanceof IsaElement)
						&& !(ge instanceof IdentifyingRelationshipElement))
					ge.selected = !(ge instanceof AttributeShape) || isUnlinked((AttributeShape) ge);
				if (mainWindow.entitySetToRelationshipButton.isSelected()
						&& (ge instanceof BaseEntityShape || ge instanceof RelationshipElement))
					ge.selected = true;
				if (mainWindow.weakEntityIdentifyingButton.isSelected()
						&& (ge instanceof WeakEntityShape || ge instanceof IdentifyingRelationshipElement))
					ge.selected = true;
				if (mainWindow.entitySetIdentifyingButton.isSelected()
						&& (ge instanceof EntityShape || ge instanceof AssociativeEntityShape
								|| ge instanceof IdentifyingRelationshipElement || ge instanceof WeakEntityShape))
					ge.selected = true;
				if (mainWindow.isaGeneralizationButton.isSelected()
						&& (ge instanceof EntityShape || ge instanceof IsaElement))
					ge.selected = true;
				if (mainWindow.isaSpecializationButton.isSelected()
						&& (ge instanceof EntityShape || ge instanceof IsaElement))
					ge.selected = true;
			}
		}

	}

	/**
	 * True when no PlainConnectionB or PlainConnectionC touches the attribute, so an attribute
	 * already attached through one of them is not offered again.
	 */
	private boolean isUnlinked(AttributeShape as) {
		for (Iterator it = items.iterator(); it.hasNext();) {
			GraphicElement ge;
			Connection c;
			if (((ge = (GraphicElement) it.next()) instanceof PlainConnectionB
					|| ge instanceof PlainConnectionC) && ((c = (Connection) ge).getStartElement() == as
							|| c.getEndElement() == as))
				return false;
		}

		return true;
	}

	/**
	 * Builds a connection in two clicks. connectType selects the kind: 0 PlainConnectionA, 1
	 * PlainConnectionB, 2 PlainConnectionC, 3 OptionalConnection, 4 GeneralizationConnection, 5
	 * SpecializationConnection, 6 OneToOneConnection, 7 ConditionalConnection. Clicks
	 * on ineligible nodes or away from an anchor are ignored.
	 */
	private void placeRelation(GraphicElement ge, int connectType, double x, double y, double screenX, double screenY) {
		// Clicks on nodes that applyFilters did not flag, or away from any anchor, leave the
		// connection state unchanged.
		if (!ge.selected) {
			return;
		}
		double anchor[];
		if ((anchor = ((LabeledNode) ge).findAnchor(x, y)) == null) {
			return;
		}
		// First click: the node and its anchor are stored and the tool grid is disabled so the
		// tool cannot change until the connection is built or cancelled.
		switch (connectStep) {
		case 0: // '\0'
			firstEndpoint = ge;
			connectStep++;
			mainWindow.toolGrid.setDisable(true);
			ge.draw();
			anchorX = anchor[0];
			anchorY = anchor[1];
			anchorSide = (byte) anchor[2];
			break;

		// Second click: the pair is checked against the rules of the connection type. A rejected
		// pair returns early and keeps the first endpoint, so the user can click another node.
		case 1: // '\001'
			boolean connectionAllowed = true;
			// Generalization and specialization must join an ISA node with an EntityShape, in
			// either order.
			if (connectType == 4 || connectType == 5) {
				if (firstEndpoint instanceof IsaElement && !(ge instanceof EntityShape))
					connectionAllowed = false;
				if (firstEndpoint instanceof EntityShape && !(ge instanceof IsaElement))
					connectionAllowed = false;

			} else if (connectType == 3) {
				if (firstEndpoint instanceof RelationshipElement && !(ge instanceof BaseEntityShape))
					connectionAllowed = false;
				if (firstEndpoint instanceof BaseEntityShape && !(ge instanceof RelationshipElement))
					connectionAllowed = false;
				if (firstEndpoint instanceof AssociativeEntityShape && ge instanceof BaseEntityShape)
					connectionAllowed = true;
				if (firstEndpoint instanceof BaseEntityShape && ge instanceof AssociativeEntityShape)
					connectionAllowed = true;

			} else if (connectType == 7) {
				connectionAllowed = canConnect(firstEndpoint, ge);
			} else if (connectType == 6) {
				connectionAllowed = canConnect(firstEndpoint, ge);
			} else if (connectType == 2) {
				if (firstEndpoint instanceof RelationshipElement && !(ge instanceof AttributeShape))
					connectionAllowed = false;
				if (firstEndpoint instanceof AttributeShape && !(ge instanceof RelationshipElement))
					connectionAllowed = false;
			} else if (connectType == 1) {
				if (firstEndpoint instanceof BaseEntityShape && !(ge instanceof AttributeShape))
					connectionAllowed = false;
				if (firstEndpoint instanceof AttributeShape && !(ge instanceof BaseEntityShape))
					connectionAllowed = false;

			} else if (connectType == 0) {
				connectionAllowed = canConnect(firstEndpoint, ge);
			}
			if (!connectionAllowed) {
				return;
			}
			secondEndpoint = ge;
			// Clicking the first node again is ignored and leaves connectStep at 1.
			if (firstEndpoint == secondEndpoint)
				return;
			connectStep++;
			ge.draw();
			pointX = anchor[0];
			pointY = anchor[1];
			pointSide = (byte) anchor[2];
			break;
		}
		// Both endpoints are known: the tool grid is enabled again and the connection of the
		// requested kind is built from the two stored anchors and sides.
		if (connectStep >= 2) {
			mainWindow.toolGrid.setDisable(false);
			Connection b = null;
			switch (connectType) {
			case 0: // '\0'
				b = new PlainConnectionA(graphics, anchorX, anchorY, pointX, pointY, anchorSide, pointSide,
						(LabeledNode) firstEndpoint, (LabeledNode) secondEndpoint, nextId());
				break;

			case 1: // '\001'
				b = new PlainConnectionB(graphics, anchorX, anchorY, pointX, pointY, anchorSide, pointSide,
						(LabeledNode) firstEndpoint, (LabeledNode) secondEndpoint, nextId());
				break;

			case 2: // '\002'
				b = new PlainConnectionC(graphics, anchorX, anchorY, pointX, pointY, anchorSide, pointSide,
						(LabeledNode) firstEndpoint, (LabeledNode) secondEndpoint, nextId());
				break;

			case 6: // '\006'
				b = new OneToOneConnection(graphics, anchorX, anchorY, pointX, pointY, anchorSide, pointSide,
						(LabeledNode) firstEndpoint, (LabeledNode) secondEndpoint, nextId());
				break;

			// Types 3 and 7 carry a cardinality. It is asked for with defaults "0" and "n", or
			// taken from the connection being redrawn when awaitingPlacement is set.
			case 3: // '\003'
			case 7:
				String min = "";
				String max = "";
				if (!awaitingPlacement) {
					MinMaxDialog d = new MinMaxDialog(canvas, screenX, screenY, "0", "n");
					// When isCancelled() returns true, the connection is dropped and the whole
					// two-click state is reset.
					if (d.isCancelled()) {
						connectStep = 0;
						firstEndpoint.refresh();
						secondEndpoint.refresh();
						firstEndpoint = null;
						secondEndpoint = null;
						anchorX = 0.0;
						anchorY = 0.0;
						pointX = 0.0;
						pointY = 0.0;
						anchorSide = 0;
						pointSide = 0;
						refreshView(true);
						refreshStates();
						return;
					}
					min = d.getMinField().getText();
					max = d.getMaxField().getText();
				} else {
					min = selectedRelation.getMinimum();
					max = selectedRelation.getMaximum();
				}
				// For types 3 and 7, b is assigned by exactly one of these two checks before its
				// cardinality is set.
				if (connectType == 3)
					b = new OptionalConnection(graphics, anchorX, anchorY, pointX, pointY, anchorSide, pointSide,
							(LabeledNode) firstEndpoint, (LabeledNode) secondEndpoint, nextId());
				if (connectType == 7)
					b = new ConditionalConnection(graphics, anchorX, anchorY, pointX, pointY, anchorSide, pointSide,
							(LabeledNode) firstEndpoint, (LabeledNode) secondEndpoint, nextId());
				b.setMinimum(min);
				b.setMaximum(max);
				break;

			case 4: // '\004'
				b = new GeneralizationConnection(graphics, anchorX, anchorY, pointX, pointY, anchorSide, pointSide,
						(LabeledNode) firstEndpoint, (LabeledNode) secondEndpoint, nextId());
				break;

			case 5: // '\005'
				b = new SpecializationConnection(graphics, anchorX, anchorY, pointX, pointY, anchorSide, pointSide,
						(LabeledNode) firstEndpoint, (LabeledNode) secondEndpoint, nextId());
				break;
			}
			// Adding through observableItems records the connection for undo; the two-click state
			// is then reset to idle.
			observableItems.add(b);
			connectStep = 0;
			firstEndpoint.refresh();
			secondEndpoint.refresh();
			firstEndpoint = null;
			secondEndpoint = null;
			anchorX = 0.0;
			anchorY = 0.0;
			pointX = 0.0;
			pointY = 0.0;
			anchorSide = 0;
			pointSide = 0;
			refreshView(true);
			// A redrawn connection returns the editor to selection mode; otherwise the eligibility
			// handles are drawn again for another connection with the same tool.
			if (awaitingPlacement) {
				mainWindow.selectionModeButton.setSelected(true);
				awaitingPlacement = false;
			} else {
				refreshStates();
			}
			if (mainWindow.relationalModelCheckBox.isSelected()) {
				if (!showTree())
					mainWindow.relationalModelBox.getChildren().clear();
			}
		}
	}

	/**
	 * The listener records every removed element for undo, so a cleared diagram can be restored
	 * element by element.
	 */
	public final void clearCanvas() {
		graphics.clearRect(0.0, 0.0, getWidth(), getHeight());
		observableItems.clear();
		sortedItems.clear();
	}

	/**
	 * Nodes and text figures are painted before connections, so connections end up on top.
	 */
	public final void refreshView(boolean clearBackground) {
		if (clearBackground)
			clearBackground();
		redrawEntities(null);
		redrawRelations(null);
	}

	/**
	 * Redraws every element except those in the given list.
	 */
	private void redrawSelected(ArrayList selection) {
		redrawEntities(selection);
		redrawRelations(selection);
	}

	/**
	 * A null selection redraws all nodes and text figures; otherwise those in the selection are
	 * skipped.
	 */
	private void redrawEntities(ArrayList selection) {
		GraphicElement ge;
		for (Iterator it = items.iterator(); it.hasNext();)
			if (((ge = (GraphicElement) it.next()) instanceof LabeledNode || ge instanceof TextFigure)
					&& (selection == null || notIn(selection, ge)))
				ge.redraw();

	}

	private void redrawRelations(ArrayList selection) {
		GraphicElement ge;
		for (Iterator it = items.iterator(); it.hasNext();)
			if ((ge = (GraphicElement) it.next()) instanceof Connection
					&& (selection == null || notIn(selection, ge)))
				ge.redraw();

	}

	/**
	 * Membership is decided by the list's contains, which relies on the elements' equals.
	 */
	private static boolean notIn(ArrayList selection, GraphicElement ge) {
		if (selection.contains(ge))
			return false;
		return true;
	}

	/**
	 * Collects the connections whose start element has the same element id as ge, compared by id
	 * rather than identity; the list is new on each call.
	 */
	public final ArrayList incomingRelations(GraphicElement ge) {
		ArrayList relations = new ArrayList();
		GraphicElement e;
		for (Iterator it = items.iterator(); it.hasNext();)
			if ((e = (GraphicElement) it.next()) instanceof Connection
					&& ((Connection) e).getStartElement().getElementId() == ge.getElementId())
				relations.add((Connection) e);

		return relations;
	}

	/**
	 * Collects the connections whose end element has the same element id as ge; the list is new on
	 * each call.
	 */
	public final ArrayList outgoingRelations(GraphicElement ge) {
		ArrayList relations = new ArrayList();
		GraphicElement e;
		for (Iterator it = items.iterator(); it.hasNext();)
			if ((e = (GraphicElement) it.next()) instanceof Connection
					&& ((Connection) e).getEndElement().getElementId() == ge.getElementId())
				relations.add((Connection) e);

		return relations;
	}

	/**
	 * Keys are ignored while the context menu is showing. Ctrl+R and Ctrl+O do not return, so they
	 * also reach the key-code switch below, where R and O fall to the default branch.
	 */
	public void onKeyPressed(KeyEvent event) {
		if (contextMenu.isShowing())
			return;
		if (refreshKey.match(event)) {
			// Refreshes the editor of the active tab, which need not be this canvas.
			mainWindow.getActiveTab().editor.refreshView(true);
			event.consume();
		}
		if (openKey.match(event)) {
			mainWindow.open();
			event.consume();
		}
		if (exportKey.match(event)) {
			mainWindow.close();
			return;
		}
		if (newKey.match(event)) {
			mainWindow.setActiveTab(mainWindow.createTab(null));
			mainWindow.getActiveTab().editor.requestFocus();
			mainWindow.modelTabs.getSelectionModel().select(mainWindow.getActiveTab());
			event.consume();
			return;
		}
		if (saveKey.match(event)) {
			mainWindow.save();
			event.consume();
			return;
		}
		// The recorded inverse factors are applied newest first and the history is cleared, then
		// the canvas size is set back to 2000 by 2000.
		if (resetZoomKey.match(event)) {
			// apply the recorded inverse factors in reverse order
			Collections.reverse(zoomHistory);
			for (Iterator iterator = zoomHistory.iterator(); iterator.hasNext();) {
				double factor = (Double) iterator.next();
				// The reset adds transforms rather than removing any. For example, two zoom-in
				// steps recorded 1/1.05 twice, so two more Scale transforms of 1/1.05 are appended
				// here and the earlier ones stay in the list.
				canvas.getTransforms().add(new Scale(canvas.getScaleX() * factor, canvas.getScaleY() * factor));
			}
			canvas.zoomHistory.clear();
			setWidth(2000.0);
			setHeight(2000.0);
			event.consume();
			return;
		}
		// Cut fills a new clipboard list in the main window with clones, then erases each selected
		// element and removes it by id. Connections of a cut node stay unless they were selected
		// too.
		if (cutKey.match(event)) {
			requestFocus();
			if (selection != null) {
				mainWindow.setItems(new ArrayList());
				for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
					GraphicElement ge = (GraphicElement) iterator.next();
					mainWindow.getItems().add((GraphicElement) GuiUtils.cloneFigure(ge));
				}

				for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
					GraphicElement ge = (GraphicElement) iterator.next();
					ge.erase();
					removeById(ge.getElementId());
				}
				selection = null;
				rubberBanding = false;
				refreshView(true);
			}
			event.consume();
			return;
		}
		if (copyKey.match(event)) {
			requestFocus();
			if (selection != null) {
				mainWindow.setItems(new ArrayList());
				GraphicElement ge;
				// The loop body takes the next element and the update clause then adds its clone
				// to the clipboard.
				for (Iterator iterator = selection.iterator(); iterator.hasNext(); mainWindow.getItems()
						.add((GraphicElement) GuiUtils.cloneFigure(ge)))
					ge = (GraphicElement) iterator.next();

			}
			event.consume();
			return;
		}
		// Paste clones the clipboard again and then clears it, so each copy or cut can be pasted
		// once.
		if (pasteKey.match(event)) {
			requestFocus();
			if (mainWindow.getItems() != null) {
				AbstractCollection pasted = new ArrayList();
				for (Iterator it = mainWindow.getItems().iterator(); it.hasNext();) {
					GraphicElement ge = (GraphicElement) it.next();
					pasted.add((GraphicElement) GuiUtils.cloneFigure(ge));
				}

				// attach the copied connections to the copied nodes
				for (Iterator it = pasted.iterator(); it.hasNext();) {
					GraphicElement ge2;
					if ((ge2 = (GraphicElement) it.next()) instanceof Connection) {
						Connection c = (Connection) ge2;
						for (Iterator it2 = pasted.iterator(); it2.hasNext();) {
							GraphicElement existingItem;
							if ((existingItem = (GraphicElement) it2.next()) instanceof LabeledNode) {
								LabeledNode node = (LabeledNode) existingItem;
								if (c.getStartElement().getElementId() == node.getElementId())
									c.setStartElement(node);
								if (c.getEndElement().getElementId() == node.getElementId())
									c.setEndElement(node);
							}
						}
					}
				}

				// The pasted elements get consecutive ids after the current maximum. For example,
				// with a highest id of 7, three pasted elements get 8, 9 and 10.
				long id = nextId();
				for (Iterator it = pasted.iterator(); it.hasNext();) {
					GraphicElement ge = (GraphicElement) it.next();
					ge.setGraphics(graphics);
					ge.setElementId(id);
					ge.visible = true;
					id += 1L;
				}

				observableItems.addAll(pasted);
				refreshView(true);
				nextId();
				mainWindow.setItems(null);
			}
			event.consume();
			return;
		}
		// Select-all switches to selection mode, puts every element in the selection with its
		// default highlight, and sets rubberBanding so Delete and Escape treat it as a
		// multi-selection.
		if (selectAllKey.match(event)) {
			requestFocus();
			mainWindow.selectionModeButton.setSelected(true);
			selection = new ArrayList();
			GraphicElement ge;
			for (Iterator it = items.iterator(); it.hasNext(); ge.drawDefault())
				selection.add(ge = (GraphicElement) it.next());

			rubberBanding = true;
			event.consume();
			return;
		}
		// Undo is refused while any selection exists. It moves the newest entry to the redo stack
		// and reverses its lastChange directly on items: a removed element comes back, any other
		// is taken out.
		if (undoKey.match(event)) {
			requestFocus();
			if (selection != null || hasSelection) {
				return;
			}
			if (undoStack != null && undoStack.size() > 0) {
				// Example: after adding A the undo stack is [A as ADD]. Undo removes A and marks
				// it REMOVE with redo [A], and redo then adds A back and marks it ADD again.
				GraphicElement obj = (GraphicElement) undoStack.remove(undoStack.size() - 1);
				redoStack.add(obj);
				switch (obj.lastChange) {
				case REMOVE:
					items.add(obj);
					if (obj instanceof AttributeShape || obj instanceof BaseEntityShape || obj instanceof NamedElement)
						sortedItems.add(obj);
					obj.lastChange = ChangeAction.ADD;
					break;
				default:
					items.remove(obj);
					sortedItems.remove(obj);
					obj.lastChange = ChangeAction.REMOVE;
					break;

				}
				sortByName();
			}
			refreshView(true);
			if (mainWindow.relationalModelCheckBox.isSelected()) {
				if (!showTree())
					mainWindow.relationalModelBox.getChildren().clear();
			}

			// Because items was changed directly, the list is re-sorted and the element list
			// rebuilt by hand instead of through the listener.
			Collections.sort(items);
			mainWindow.elementList.getItems().clear();
			mainWindow.elementList.getItems().addAll(items);
			if (needsRefresh) {
				mainWindow.getActiveTab().editor.refreshStates();
			}
			event.consume();
			return;
		}
		// Redo uses the same flip as undo on the entry moved back from the redo stack, and it has
		// no selection check.
		if (redoKey.match(event)) {
			if (redoStack.size() > 0) {
				GraphicElement obj = (GraphicElement) redoStack.remove(redoStack.size() - 1);
				undoStack.add(obj);
				switch (obj.lastChange) {
				case REMOVE:
					items.add(obj);
					if (obj instanceof AttributeShape || obj instanceof BaseEntityShape || obj instanceof NamedElement)
						sortedItems.add(obj);
					obj.lastChange = ChangeAction.ADD;
					break;
				default:
					items.remove(obj);
					sortedItems.remove(obj);
					obj.lastChange = ChangeAction.REMOVE;
					break;

				}
				sortByName();
			}
			refreshView(true);
			if (mainWindow.relationalModelCheckBox.isSelected()) {
				if (!showTree())
					mainWindow.relationalModelBox.getChildren().clear();
			}

			Collections.sort(items);
			mainWindow.elementList.getItems().clear();
			mainWindow.elementList.getItems().addAll(items);
			if (needsRefresh) {
				mainWindow.getActiveTab().editor.refreshStates();
			}
			event.consume();
			return;
		}

		// Plain keys: F1 or S switches from selection mode to the default entity tool, clearing
		// every selection, or from any other tool to selection mode.
		switch (event.getCode()) {
		case F1:
		case S:
			refreshView(true);
			if (mainWindow.selectionModeButton.isSelected()) {
				selection = null;
				rubberBanding = false;
				hasSelection = false;
				selected = null;
				mainWindow.defaultEntityButton.fire();
			} else {
				mainWindow.selectionModeButton.fire();
			}
			event.consume();
			return;

		// In the multi-selection branch, each element is erased and a node's connections removed
		// in the loop body; the update clause then removes the element by id.
		case DELETE:
		case BACK_SPACE:
			if (rubberBanding) {
				GraphicElement ge;
				for (Iterator it = selection.iterator(); it.hasNext(); removeById(ge.getElementId())) {
					ge = (GraphicElement) it.next();
					ge.erase();
					if (ge instanceof LabeledNode)
						removeConnections(ge);
				}

				selection = null;
				rubberBanding = false;
				refreshView(true);
				return;
			}
			// For a single hover selection, its connections are removed first and then the
			// element, all through observableItems so each removal can be undone.
			if (!hasSelection)
				return;
			selected.erase();
			if (selected instanceof LabeledNode)
				removeConnections(selected);
			observableItems.remove(selected);
			hasSelection = false;
			selected = null;
			refreshView(true);
			break;

		// Escape clears the popup flag, then cancels a multi-selection or a connection in
		// progress, enabling the tool grid again in the latter case.
		case ESCAPE:
			if (popupOpen)
				popupOpen = false;
			if (rubberBanding) {
				rubberBanding = false;
				selection = null;
				refreshView(false);
				return;
			}
			if (connectStep > 0) {
				if (firstEndpoint != null)
					firstEndpoint.refresh();
				firstEndpoint = null;
				if (secondEndpoint != null)
					secondEndpoint.refresh();
				secondEndpoint = null;
				refreshView(true);
				refreshStates();
				mainWindow.toolGrid.setDisable(false);
				connectStep = 0;
				awaitingPlacement = false;
			}
			break;

		// Arrow keys shift every element by 5 pixels, not only the selection. isOutOfBounds tests
		// only the left and top edges, so only up and left moves are checked first.
		case UP:
			if (canMoveSelection(0.0D, -5D)) {
				moveAll(0.0D, -5D);
				refreshView(true);
			}
			break;

		case DOWN:
			moveAll(0.0D, 5D);
			refreshView(true);
			break;

		case LEFT:
			if (canMoveSelection(-5D, 0.0D)) {
				moveAll(-5D, 0.0D);
				refreshView(true);
			}
			break;

		case RIGHT:
			moveAll(5D, 0.0D);
			refreshView(true);
			break;

		default:
			break;
		}
		event.consume();
		return;
	}

	/**
	 * A fresh menu is built on each call, which resets the docking item labels that the
	 * mouse-pressed handler extends.
	 */
	private void createContextMenu() {
		contextMenu = new ContextMenu();
		// Hiding the menu in any way clears popupOpen, so the mouse handlers work again.
		contextMenu.setOnHiding(event -> {
			if (popupOpen)
				popupOpen = false;
		});

		changeTextItem = new MenuItem("Change Text");
		changeTextItem.setOnAction(event -> {
			event.consume();
			// The dialog's text is read right after the dialog is constructed and applied only
			// when the selection is a TextFigure.
			TextAreaDialog d = new TextAreaDialog(canvas, menuX, menuY, selected.name);
			if (selected instanceof TextFigure) {
				((TextFigure) selected).setText(d.getTextArea().getText());
				mainWindow.elementList.refresh();
				if (mainWindow.relationalModelCheckBox.isSelected()) {
					if (!showTree())
						mainWindow.relationalModelBox.getChildren().clear();
				}
			}
			popupOpen = false;
		});

		changeNameItem = new MenuItem("Change Name");
		changeNameItem.setOnAction(event -> {
			event.consume();
			// After renaming, connections at both ends are re-anchored from the node's anchor
			// points read again, then redrawn.
			NameDialog d = new NameDialog(canvas, menuX, menuY, selected.name);
			if (selected instanceof LabeledNode) {
				LabeledNode ln = (LabeledNode) selected;
				AbstractCollection relations = incomingRelations(selected);
				ln.setName2(d.getNameField().getText());
				mainWindow.elementList.refresh();
				if (relations.size() > 0) {
					Connection c;
					for (Iterator it = relations.iterator(); it.hasNext(); c.redraw()) {
						c = (Connection) it.next();
						c.erase();
						c.setXPos(ln.getAnchorPoint(c.getStartAnchor())[0]);
						c.setYPos(ln.getAnchorPoint(c.getStartAnchor())[1]);
					}

				}
				if ((relations = outgoingRelations(selected)).size() > 0) {
					Connection c;
					for (Iterator it = relations.iterator(); it.hasNext(); c.redraw()) {
						c = (Connection) it.next();
						c.erase();
						c.setXEnd(ln.getAnchorPoint(c.getEndAnchor())[0]);
						c.setYEnd(ln.getAnchorPoint(c.getEndAnchor())[1]);
					}

				}
				if (mainWindow.relationalModelCheckBox.isSelected()) {
					if (!showTree())
						mainWindow.relationalModelBox.getChildren().clear();
				}
			}
			popupOpen = false;
		});

		changeMinMaxItem = new MenuItem("Change Min/Max");
		changeMinMaxItem.setOnAction(event -> {
			event.consume();
			// The item is shown only for connections, so selected is cast to Connection here.
			Connection c = (Connection) selected;
			MinMaxDialog d = new MinMaxDialog(canvas, menuX, menuY, c.getMinimum(), c.getMaximum());
			c.setCardinality(d.getMinField().getText(), d.getMaxField().getText());
			mainWindow.elementList.refresh();
			popupOpen = false;
			if (mainWindow.relationalModelCheckBox.isSelected()) {
				if (!showTree())
					mainWindow.relationalModelBox.getChildren().clear();
			}
		});

		changeTypeItem = new MenuItem("Change T-P/D-ND");
		changeTypeItem.setOnAction(event -> {
			event.consume();
			IsaElement ie = (IsaElement) selected;
			PartialTotalDialog d = new PartialTotalDialog(canvas, menuX, menuY, ie.getLeftLabel(), ie.getRightLabel());
			ie.setLabels(d.getPartialField().getText(), d.getDisjunctField().getText());
			mainWindow.elementList.refresh();
			popupOpen = false;
			if (mainWindow.relationalModelCheckBox.isSelected()) {
				if (!showTree())
					mainWindow.relationalModelBox.getChildren().clear();
			}
		});

		transformEsRsItem = new MenuItem("ES/RS Transformation");
		transformEsRsItem.setOnAction(event -> {
			event.consume();
			// The item is shown for entity and relationship kinds, which are cast to
			// ColumnSettings. A null prefix from the dialog is stored as an empty string.
			ColumnSettings cs = (ColumnSettings) selected;
			TransformationDialog td = new TransformationDialog(canvas, menuX, menuY, selected.name, cs.getCreateRelation(),
					cs.getRelationName(), cs.getRelationPraefix(), cs.getCreateInserts(), cs.getNumberRowsToInsert(), false);
			cs.setCreateRelation(td.getCreateRelationBox().isSelected());
			cs.setRelationName(td.getRelationNameField().getText());
			cs.setRelationPraefix(
					td.getRelationPrefixField().getText() == null ? "" : td.getRelationPrefixField().getText());
			cs.setCreateInserts(td.getCreateInsertsBox().isSelected());
			// A row count that is not a whole number keeps the previous count.
			try {
				cs.setNumberRowsToInsert(Long.parseLong(td.getNumberRowsField().getText().trim()));
			} catch (NumberFormatException e) {
			}
			popupOpen = false;
			mainWindow.elementList.refresh();
			if (mainWindow.relationalModelCheckBox.isSelected()) {
				if (!showTree())
					mainWindow.relationalModelBox.getChildren().clear();
			}
		});

		transformAttributeItem = new MenuItem("Attribute Transformation");
		transformAttributeItem.setOnAction(event -> {
			event.consume();
			// Multi-value attributes get a dialog that also edits the name and prefix of a
			// separate relation; other attributes get the one with autoincrement start and
			// data-generation settings.
			ColumnProperties cp = (ColumnProperties) selected;
			if (selected instanceof MultiValueAttributeShape) {
				CreateColumnDialog cd = new CreateColumnDialog(canvas, menuX, menuY, selected.name, cp.getCreateColumn(),
						cp.getColumnName(), cp.getMVRelationName(), cp.getMVRelationNamePraefix(), cp.getColumnPostfix(), cp.getDataType(),
						cp.isAutoincrement(), cp.isKey(), cp.isNullable(), cp.isUnique());
				cp.setCreateColumn(cd.getCreateColumnBox().isSelected());
				cp.setColumnName(cd.getColumnNameField().getText());
				cp.setMVRelationName(cd.getRelationNameField().getText());
				cp.setMVRelationNamePraefix(cd.getRelationPraefixField().getText());
				cp.setColumnPostfix(cd.getColumnPostfixField().getText());
				cp.setDataType(cd.getColumnDatatypeField().getText());
				cp.setIsAutoincrement(cd.getAutoincrementBox().isSelected());
				cp.setIsKey(cd.getKeyBox().isSelected());
				cp.setIsNullable(cd.getNullableBox().isSelected());
				cp.setIsUnique(cd.getUniqueBox().isSelected());
			} else {
				ColumnDialog cd = new ColumnDialog(canvas, menuX, menuY, selected.name, cp.getCreateColumn(),
						cp.getColumnName(), cp.getColumnPostfix(), cp.getDataType(), selected instanceof WeakKeyAttributeShape,
						cp.isAutoincrement(), cp.getAutoincrementStartAt(), cp.isKey(), cp.isNullable(), cp.isUnique(),
						cp.getDataGenerationType(), cp.getPar1(), cp.getPar1Label(), cp.getPar2(), cp.getPar2Label());
				cp.setCreateColumn(cd.getCreateColumnBox().isSelected());
				cp.setColumnName(cd.getColumnNameField().getText());
				cp.setColumnPostfix(cd.getColumnPostfixField().getText());
				cp.setDataType(cd.getColumnDatatypeField().getText());
				cp.setIsAutoincrement(cd.getAutoIncrementBox().isSelected());
				cp.setAutoincrementStartAt(Long.parseLong(cd.getAutoIncrementValueField().getText()));
				cp.setIsKey(cd.getKeyBox().isSelected());
				cp.setIsNullable(cd.getNullableBox().isSelected());
				cp.setIsUnique(cd.getUniqueBox().isSelected());
				cp.setDataGenerationType((String) cd.getDataGenerationBox().getSelectionModel().getSelectedItem());
				cp.setPar1(cd.getParameter1Field().getText());
				cp.setPar1Label(cd.getParameter1Label().getText());
				cp.setPar2(cd.getParameter2Field().getText());
				cp.setPar2Label(cd.getParameter2Label().getText());
			}
			mainWindow.elementList.refresh();
			popupOpen = false;
			if (mainWindow.relationalModelCheckBox.isSelected()) {
				if (!showTree())
					mainWindow.relationalModelBox.getChildren().clear();
			}
		});

		// Keeps the end node and its anchor as the fixed point, so the redrawn connection will
		// start at the former end node and the next click picks the new other end.
		changeDockStartItem = new MenuItem("Change Docking Point at ");
		changeDockStartItem.setOnAction(event -> {
			startEditing(relationEnd, selectedRelation.getXEnd(), selectedRelation.getYEnd(),
					selectedRelation.getEndAnchor());
		});

		// Keeps the start node and its anchor as the fixed point, and the next click picks the new
		// other end.
		changeDockEndItem = new MenuItem("Change Docking Point at ");
		changeDockEndItem.setOnAction(event -> {
			startEditing(relationStart, selectedRelation.getXPos(), selectedRelation.getYPos(),
					selectedRelation.getStartAnchor());
		});

		contextMenu.getItems().addAll(changeNameItem, changeTextItem, changeMinMaxItem, changeTypeItem,
				transformEsRsItem, transformAttributeItem, changeDockStartItem, changeDockEndItem);
	}

	/**
	 * Removes the selected connection through observableItems, selects the tool button that fits
	 * its kind, and puts the editor at connectStep 1 with the kept endpoint, so the next accepted
	 * click rebuilds it.
	 */
	private void startEditing(LabeledNode firstEndpoint, double anchorX, double anchorY, byte anchorSide) {
		// remove the selected connection and let the user draw it again from the kept endpoint
		selected.erase();
		observableItems.remove(selected);
		needsRefresh = true;
		if (selected instanceof GeneralizationConnection)
			mainWindow.isaGeneralizationButton.setSelected(true);
		if (selected instanceof SpecializationConnection)
			mainWindow.isaSpecializationButton.setSelected(true);
		if (selected instanceof PlainConnectionA)
			mainWindow.compositeAttributeButton.setSelected(true);
		if (selected instanceof PlainConnectionB)
			mainWindow.attributeToEntityButton.setSelected(true);
		if (selected instanceof PlainConnectionC)
			mainWindow.attributeToRelationshipButton.setSelected(true);
		if (selected instanceof OneToOneConnection)
			mainWindow.weakEntityIdentifyingButton.setSelected(true);
		if (selected instanceof ConditionalConnection)
			mainWindow.entitySetIdentifyingButton.setSelected(true);
		if (selected instanceof OptionalConnection)
			mainWindow.entitySetToRelationshipButton.setSelected(true);
		// The parameter shadows the field of the same name, so this assigns the field.
		this.firstEndpoint = firstEndpoint;
		secondEndpoint = null;
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		this.anchorSide = anchorSide;
		connectStep = 1;
		awaitingPlacement = true;
		mainWindow.toolGrid.setDisable(true);
	}

	/**
	 * Erases the connections that end or start at the node and takes them out of the diagram.
	 */
	private void removeConnections(GraphicElement node) {
		// The relation lists are new on each call, so removing from observableItems while looping
		// over them is allowed; each removal is recorded for undo.
		for (Object c : outgoingRelations(node)) {
			((Connection) c).erase();
			observableItems.remove(c);
		}
		for (Object c : incomingRelations(node)) {
			((Connection) c).erase();
			observableItems.remove(c);
		}
	}

	/**
	 * Removes only the first element with the given id, by index through observableItems, so the
	 * listener records it.
	 */
	private void removeById(long id) {
		for (int i = 0; i < items.size(); i++) {
			if (((GraphicElement) items.get(i)).getElementId() == id) {
				observableItems.remove(i);
				return;
			}
		}

	}

	/**
	 * Ends a multi-selection by redrawing each member and dropping the list; it does nothing when
	 * no band is active.
	 */
	public final void cancelSelection() {
		if (rubberBanding) {
			rubberBanding = false;
			Iterator iterator = selection.iterator();
			do {
				if (!iterator.hasNext())
					break;
				GraphicElement ge = (GraphicElement) iterator.next();
				ge.redraw();
			} while (true);
			selection = null;
		}
	}

	/**
	 * Always clears a 2000 by 2000 area, whatever the current canvas size.
	 */
	private void clearBackground() {
		graphics.clearRect(0.0, 0.0, 2000.0, 2000.0);
	}

	/**
	 * Checks every element, matching moveAll, which moves every element.
	 */
	private boolean canMoveSelection(double dx, double dy) {
		GraphicElement ge;
		for (Iterator it = items.iterator(); it.hasNext();)
			if (isOutOfBounds((ge = (GraphicElement) it.next()).getXPos() + dx, ge.getYPos() + dy, ge))
				return false;

		return true;
	}

	/**
	 * Nodes and text figures are positioned by their centre. For example, width 80 at x 30 gives a
	 * left edge of -10, which is out; connections test only their own point.
	 */
	private static boolean isOutOfBounds(double x, double y, GraphicElement ge) {
		if (ge instanceof LabeledNode || ge instanceof TextFigure)
			if (x - ge.getWidth() / 2D < 0.0D || y - ge.getHeight() / 2D < 0.0D)
				return true;
			else
				return false;
		return x < 0.0D || y < 0.0D;
	}

	/**
	 * Returns the largest xPos plus width and yPos plus height over the nodes, or 0,0 when there
	 * are none. For example, nodes (100,50,w80,h40) and (300,20,w60,h30) give 360 and 90.
	 */
	public final double[] getExtent() {
		double d[] = new double[2];
		double right = 0.0D;
		double bottom = 0.0D;
		GraphicElement ge;
		for (Iterator it = items.iterator(); it.hasNext();) {
			if ((ge = (GraphicElement) it.next()) instanceof LabeledNode) {
				if (right < ge.getXPos() + ge.getWidth())
					right = ge.getXPos() + ge.getWidth();
				if (bottom < ge.getYPos() + ge.getHeight())
					bottom = ge.getYPos() + ge.getHeight();
			}
		}

		d[0] = right;
		d[1] = bottom;
		return d;
	}

	/**
	 * Returns the backing list itself; changes made to it directly bypass the listener and the
	 * undo stack.
	 */
	public final ArrayList getItems() {
		return items;
	}

	public final void addItems(ArrayList items) {
		observableItems.addAll(items);
	}

	public final File getFile() {
		return file;
	}

	public final void setFile(File file) {
		this.file = file;
	}

	/**
	 * Recomputes the eligibility flags for the active tool, then lets each node draw its handles.
	 */
	public final void refreshStates() {
		applyFilters();
		for (Iterator it = items.iterator(); it.hasNext();) {
			GraphicElement ge;
			if ((ge = (GraphicElement) it.next()) instanceof LabeledNode)
				((LabeledNode) ge).drawHandles();
		}

	}

	/**
	 * Drops the multi-selection and any connection in progress without redrawing.
	 */
	public final void reset() {
		rubberBanding = false;
		selection = null;
		firstEndpoint = null;
		connectStep = 0;
	}

	/**
	 * With all and text chosen every element is shown, with all but not text every element except
	 * text figures. Otherwise everything is hidden first and then shown selectively per element.
	 */
	public final void updateVisibility() {
		if (mainWindow.allVisibilityItem == null)
			return;
		if (mainWindow.allVisibilityItem.isSelected() && mainWindow.textVisibilityItem.isSelected()) {
			GraphicElement ge;
			for (Iterator it = items.iterator(); it.hasNext(); ge.visible = true)
				ge = (GraphicElement) it.next();

		} else if (mainWindow.allVisibilityItem.isSelected() && !mainWindow.textVisibilityItem.isSelected()) {
			GraphicElement ge;
			for (Iterator it = items.iterator(); it.hasNext(); ge.visible = !(ge instanceof TextFigure))
				ge = (GraphicElement) it.next();

		} else {
			GraphicElement ge;
			for (Iterator it = items.iterator(); it.hasNext(); ge.visible = false)
				ge = (GraphicElement) it.next();

			for (Iterator i = items.iterator(); i.hasNext();) {
				GraphicElement item = (GraphicElement) i.next();
				if (mainWindow.textVisibilityItem.isSelected() && (item instanceof TextFigure))
					item.visible = true;
				// For an entity E with key K and plain attribute A and nothing else, E and its
				// connections are shown and then the connections of A and K are hidden. The key
				// branch shows K and E-K again, leaving A and E-A hidden.
				if ((mainWindow.esRsVisibilityItem.isSelected() || mainWindow.esRsKeysVisibilityItem.isSelected())
						&& (item instanceof BaseEntityShape || item instanceof NamedElement)) {
					item.visible = true;
					for (Iterator j = outgoingRelations(item).iterator(); j.hasNext(); ((Connection) j.next()).visible = true)
						;
					for (Iterator j = incomingRelations(item).iterator(); j.hasNext(); ((Connection) j.next()).visible = true)
						;
					// attributes connected to the element keep their connections hidden
					ArrayList attributes = new ArrayList();
					for (Iterator j = items.iterator(); j.hasNext();) {
						GraphicElement e;
						if ((e = (GraphicElement) j.next()) instanceof Connection) {
							Connection c = (Connection) e;
							LabeledNode other;
							if (c.getStartElement().getElementId() == item.getElementId()
									&& (other = c.getEndElement()) instanceof AttributeShape)
								attributes.add(other);
							if (c.getEndElement().getElementId() == item.getElementId()
									&& (other = c.getStartElement()) instanceof AttributeShape)
								attributes.add(other);
						}
					}
					for (Iterator j = attributes.iterator(); j.hasNext();) {
						GraphicElement e = (GraphicElement) j.next();
						for (Iterator k = outgoingRelations(e).iterator(); k.hasNext(); ((Connection) k.next()).visible = false)
							;
						for (Iterator k = incomingRelations(e).iterator(); k.hasNext(); ((Connection) k.next()).visible = false)
							;
					}

				}
				// This branch runs for every element, but only connections touching the current
				// element are considered, so keys and weak keys are shown only beside their owner.
				if (mainWindow.esRsKeysVisibilityItem.isSelected()) {
					ArrayList keys = new ArrayList();
					for (Iterator j = items.iterator(); j.hasNext();) {
						GraphicElement e;
						if ((e = (GraphicElement) j.next()) instanceof Connection) {
							Connection c = (Connection) e;
							if (c.getStartElement().getElementId() == item.getElementId()
									&& c.getEndElement() instanceof KeyAttributeShape)
								keys.add(c.getEndElement());
							if (c.getEndElement().getElementId() == item.getElementId()
									&& c.getStartElement() instanceof KeyAttributeShape)
								keys.add(c.getStartElement());
						}
					}
					for (Iterator j = keys.iterator(); j.hasNext();) {
						GraphicElement e;
						(e = (GraphicElement) j.next()).visible = true;
						for (Iterator k = outgoingRelations(e).iterator(); k.hasNext(); ((Connection) k.next()).visible = true)
							;
						for (Iterator k = incomingRelations(e).iterator(); k.hasNext(); ((Connection) k.next()).visible = true)
							;
					}

					ArrayList weakKeys = new ArrayList();
					for (Iterator j = items.iterator(); j.hasNext();) {
						GraphicElement e;
						if ((e = (GraphicElement) j.next()) instanceof Connection) {
							Connection c = (Connection) e;
							if (c.getStartElement().getElementId() == item.getElementId()
									&& c.getEndElement() instanceof WeakKeyAttributeShape)
								weakKeys.add(c.getEndElement());
							if (c.getEndElement().getElementId() == item.getElementId()
									&& c.getStartElement() instanceof WeakKeyAttributeShape)
								weakKeys.add(c.getStartElement());
						}
					}
					for (Iterator j = weakKeys.iterator(); j.hasNext();) {
						GraphicElement e;
						(e = (GraphicElement) j.next()).visible = true;
						for (Iterator k = outgoingRelations(e).iterator(); k.hasNext(); ((Connection) k.next()).visible = true)
							;
						for (Iterator k = incomingRelations(e).iterator(); k.hasNext(); ((Connection) k.next()).visible = true)
							;
					}

				}
			}

		}
	}

	/**
	 * Scans for the highest id and adds one, giving 1 for an empty diagram. For example, ids 3, 7
	 * and 5 give 8.
	 */
	public final long nextId() {
		long id = 0L;
		GraphicElement ge;
		for (Iterator it = items.iterator(); it.hasNext();)
			if ((ge = (GraphicElement) it.next()).getElementId() > id)
				id = ge.getElementId();

		return id + 1L;
	}

	/**
	 * Both ends of each connection shift, and nodes measure their text again after moving.
	 */
	private void moveAll(double xOffset, double yOffset) {
		for (Iterator it = items.iterator(); it.hasNext();) {
			GraphicElement ge = (GraphicElement) it.next();
			ge.setXPos(ge.getXPos() + xOffset);
			ge.setYPos(ge.getYPos() + yOffset);
			if (ge instanceof LabeledNode)
				((LabeledNode) ge).measureText();
			if (ge instanceof Connection) {
				Connection c = (Connection) ge;
				c.setXEnd(c.getXEnd() + xOffset);
				c.setYEnd(c.getYEnd() + yOffset);
			}
		}

	}

	/**
	 * Replaces the column tree in slot 1 of the relational box, or adds it there, with one item
	 * per column of the table.
	 */
	private void populateTree(RelationalTable table) {
		mainWindow.modelTreeItem = new TreeItem(null);
		mainWindow.modelTree = new TreeView(mainWindow.modelTreeItem);
		mainWindow.modelTree.setShowRoot(false);
		if (mainWindow.relationalModelBox.getChildren().size() > 1)
			mainWindow.relationalModelBox.getChildren().set(1, mainWindow.modelTree);
		else
			mainWindow.relationalModelBox.getChildren().add(mainWindow.modelTree);
		mainWindow.modelTree.setCellFactory(param -> new AttributeTreeCell(canvas));
		mainWindow.modelTreeItem.setExpanded(true);
		mainWindow.modelTreeItem.getChildren().clear();
		Iterator iterator = table.getColumns().iterator();
		do {
			if (!iterator.hasNext())
				break;
			ColumnInfo column = (ColumnInfo) iterator.next();
			TreeItem item = new TreeItem(column);
			mainWindow.modelTreeItem.getChildren().add(item);
		} while (true);
	}

	/**
	 * Returns false when the relational view is off or the resolver fails. A StackOverflowError
	 * while resolving empties the box and switches the view off.
	 */
	public final boolean showTree() {
		if (!mainWindow.relationalModelCheckBox.isSelected())
			return false;
		RelationshipResolver rr;
		try {
			rr = new RelationshipResolver(mainWindow, items, model);
			if (!rr.resolve())
				return false;
			model = rr.getRegistry();
		} catch (StackOverflowError e) {
			mainWindow.relationalModelBox.getChildren().clear();
			mainWindow.relationalModelCheckBox.setSelected(false);
			return false;
		}
		ImageView image = new ImageView(Resources.esImage);
		image.setFitHeight(20D);
		image.setFitWidth(20D);
		mainWindow.elementTreeItem = new TreeItem(null);
		mainWindow.elementTree = new TreeView(mainWindow.elementTreeItem);
		mainWindow.elementTree.setPrefHeight(600D);
		mainWindow.elementTree.setShowRoot(false);
		// Selecting a table by keyboard or click switches to selection mode, highlights the
		// table's diagram element and lists its columns.
		mainWindow.elementTree.setOnKeyReleased(event -> {
			TreeView t = (TreeView) event.getSource();
			TreeItem selected2;
			RelationalTable toSelect = (RelationalTable) (selected2 = (TreeItem) t.getSelectionModel()
					.getSelectedItem()).getValue();
			mainWindow.selectionModeButton.setSelected(true);
			refreshView(true);
			selectById(toSelect.getReferencedElementId());
			populateTree(toSelect);
		});

		mainWindow.elementTree.setOnMouseClicked(event -> {
			TreeView t = (TreeView) event.getSource();
			TreeItem selected2;
			if ((selected2 = (TreeItem) t.getSelectionModel().getSelectedItem()) != null) {
				RelationalTable toSelect = (RelationalTable) selected2.getValue();
				mainWindow.selectionModeButton.setSelected(true);
				refreshView(true);
				selectById(toSelect.getReferencedElementId());
				populateTree(toSelect);
			}
			event.consume();
		});

		// The table tree always occupies slot 0 of the relational box, and populateTree uses slot
		// 1.
		if (mainWindow.relationalModelBox.getChildren().size() > 0)
			mainWindow.relationalModelBox.getChildren().set(0, mainWindow.elementTree);
		else
			mainWindow.relationalModelBox.getChildren().add(mainWindow.elementTree);
		mainWindow.elementTree.setCellFactory(param -> new TableTreeCell(canvas));
		mainWindow.elementTreeItem.setExpanded(true);
		mainWindow.elementTreeItem.getChildren().clear();
		// Below each table, every table with a column referencing it by name is listed once; the
		// break stops after the first such column.
		for (Iterator iterator = rr.getRegistry().getTables().iterator(); iterator.hasNext();) {
			RelationalTable table = (RelationalTable) iterator.next();
			TreeItem item = new TreeItem(table);
			mainWindow.elementTreeItem.getChildren().add(item);

			// list every table that references this one below it
			for (Iterator iterator1 = rr.getRegistry().getTables().iterator(); iterator1.hasNext();) {
				RelationalTable rt = (RelationalTable) iterator1.next();
				for (Iterator iterator2 = rt.getColumns().iterator(); iterator2.hasNext();) {
					ColumnInfo column;
					if ((column = (ColumnInfo) iterator2.next()).getReferencesTo() != null
							&& column.getReferencesTo().getName().equals(table.getName())) {
						TreeItem item2 = new TreeItem(rt);
						item.getChildren().add(item2);
						break;
					}
				}

			}

		}

		// The first table is selected and shown at once; an empty model empties the box.
		if (mainWindow.elementTreeItem.getChildren().size() > 0) {
			mainWindow.elementTree.getSelectionModel().select(0);
			RelationalTable table = (RelationalTable) ((TreeItem) mainWindow.elementTree.getSelectionModel()
					.getSelectedItem()).getValue();
			mainWindow.selectionModeButton.setSelected(true);
			refreshView(true);
			selectById(table.getReferencedElementId());
			populateTree(table);
		} else {
			mainWindow.relationalModelBox.getChildren().clear();
		}
		return true;
	}

	public final RelationalDatabase getModel() {
		return model;
	}

	/**
	 * Highlights the first element with that id without changing the hover selection fields.
	 */
	public final void selectById(long id) {
		for (Iterator it = items.iterator(); it.hasNext();) {
			GraphicElement ge;
			if ((ge = (GraphicElement) it.next()).getElementId() == id) {
				ge.drawDefault();
				return;
			}
		}

	}

	public final EditorController getToolbar() {
		return mainWindow;
	}

	/**
	 * Collapses the item and all its descendants recursively; null and leaf items end the
	 * recursion.
	 */
	private void collapseTree(TreeItem item) {
		if (item == null)
			return;
		if (item.isLeaf())
			return;
		item.setExpanded(false);
		for (Iterator iterator = item.getChildren().iterator(); iterator.hasNext();) {
			TreeItem childItem = (TreeItem) iterator.next();
			collapseTree(childItem);
		}

	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final ObservableList getObservableItems() {
		return observableItems;
	}

	/**
	 * Sorts by the lower-cased description, so the order ignores letter case.
	 */
	public final void sortByName() {
		sortedItems.sort(Comparator.comparing(e -> ((GraphicElement) e).describe().toLowerCase()));
	}

	public final ArrayList getSortedItems() {
		return sortedItems;
	}

	public final void setNeedsRefresh(boolean b) {
		needsRefresh = b;
	}

	public final EditorTab getTab() {
		return tab;
	}
}
