/*
 * Draws and edits an entity-relationship style diagram on a fixed 2000 by 2000 JavaFX canvas.
 * Every diagram element lives in one backing list wrapped by an observable list, and each add or
 * remove made through that wrapper is mirrored into the window's element list, into a name-sorted
 * side list and into the undo history. The mouse handlers form a small state machine: in selection
 * mode they hover, drag or rubber-band elements, while each connection tool goes through
 * handleConnection in two clicks to build a line element between two dockable elements. Key
 * handling covers file commands, zoom reset, clipboard, undo and redo, nudging and deletion, and
 * showTreeView rebuilds the table trees when the relational-model check is on.
 */
package at.fos.ermodel.gui;

import java.awt.AWTException;
import java.awt.Robot;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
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
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.paint.Color;
import javafx.scene.transform.Scale;
import javafx.stage.WindowEvent;

public class DiagramCanvas extends Canvas {

	/**
	 * All key bindings need Control and are tested one after another in onKeyPressed, before its
	 * plain-key switch runs.
	 */
	private KeyCombination keyZoomReset = new KeyCodeCombination(KeyCode.DIGIT0,
			KeyCombination.CONTROL_DOWN);
	private KeyCombination keyRefresh = new KeyCodeCombination(KeyCode.R,
			KeyCombination.CONTROL_DOWN);
	private KeyCombination keyOpen = new KeyCodeCombination(KeyCode.O,
			KeyCombination.CONTROL_DOWN);
	private KeyCombination keyClose = new KeyCodeCombination(KeyCode.E,
			KeyCombination.CONTROL_DOWN);
	private KeyCombination keyNew = new KeyCodeCombination(KeyCode.N,
			KeyCombination.CONTROL_DOWN);
	private KeyCombination keySave = new KeyCodeCombination(KeyCode.S,
			KeyCombination.CONTROL_DOWN);
	private KeyCombination keyCopy = new KeyCodeCombination(KeyCode.C,
			KeyCombination.CONTROL_DOWN);
	private KeyCombination keyCut = new KeyCodeCombination(KeyCode.X,
			KeyCombination.CONTROL_DOWN);
	private KeyCombination keyPaste = new KeyCodeCombination(KeyCode.V,
			KeyCombination.CONTROL_DOWN);
	private KeyCombination keySelectAll = new KeyCodeCombination(KeyCode.A,
			KeyCombination.CONTROL_DOWN);
	private KeyCombination keyUndo = new KeyCodeCombination(KeyCode.Z,
			KeyCombination.CONTROL_DOWN);
	private KeyCombination keyRedo = new KeyCodeCombination(KeyCode.Y,
			KeyCombination.CONTROL_DOWN);
	/**
	 * Alias of the canvas, used throughout the handler lambdas; it is assigned first in the
	 * constructor.
	 */
	private final DiagramCanvas self;
	private final DiagramTab tab;
	/**
	 * Fixed drawing area; clearCanvas and the zoom reset rely on these values rather than on the
	 * current width and height.
	 */
	private final double canvasWidth = 2000d;
	private final double canvasHeight = 2000d;
	private final ERModelingWindow window;
	private final GraphicsContext gc;
	/**
	 * Backing list of all elements. Changes made through elementList reach the change listener;
	 * direct changes to this list, as undo and redo make, are not observed.
	 */
	private final ArrayList elements;
	/**
	 * Holds only Attribute, EntityItem and Category instances, kept ordered by lower-cased name
	 * after every observed change.
	 */
	private final ArrayList sortedEntities;
	private final ObservableList elementList;
	/**
	 * Holds the inverse of each Control-wheel zoom step, so that Control+0 can replay them and
	 * cancel the accumulated scale.
	 */
	private final ArrayList zoomFactors = new ArrayList();
	/**
	 * Elements in the order they were added or removed, each tagged through lastAction; undo pops
	 * from the end onto redoHistory, and any new observed change clears redoHistory.
	 */
	private final ArrayList history;
	private final ArrayList redoHistory;
	/**
	 * Start and end point and docking side of a pending connection, taken from the three-slot
	 * array returned by getDockingPoint: x, y and side.
	 */
	private double startX = 0;
	private double startY = 0;
	private double endX = 0;
	private double endY = 0;
	private byte startSide = 0;
	private byte endSide = 0;
	/**
	 * The element currently under the cursor in selection mode; set by the mouse-move handler and
	 * used by drag, the context menu and Delete.
	 */
	private boolean hasSelection = false;
	private DiagramElement selected = null;
	/**
	 * Mouse position at the previous press or drag event; each drag step moves elements by the
	 * difference to it.
	 */
	private double dragX;
	private double dragY;
	/**
	 * When true, mouse movement outside a connection still highlights docking points;
	 * reconnectRelation and setModified set it.
	 */
	private boolean modified;
	private DiagramElement startElement;
	private DiagramElement endElement;
	/**
	 * 0 means no start element chosen, 1 means a start is chosen and the next click picks the end;
	 * it briefly reaches 2 before the line is created and is then reset to 0.
	 */
	private int connectStep = 0;
	private Database erModel;
	private long nextId;
	private ContextMenu contextMenu = new ContextMenu();
	private MenuItem changeTextItem;
	private MenuItem changeNameItem;
	private MenuItem changeMinMaxItem;
	private MenuItem changeTpdItem;
	private MenuItem transformEsRsItem;
	private MenuItem transformAttributeItem;
	/**
	 * Screen position where the context menu was opened; the dialogs started from its items open
	 * there.
	 */
	private double menuX;
	private double menuY;
	/**
	 * While true, the drag, release and move handlers do nothing; menu actions, menu hiding and
	 * Escape clear it.
	 */
	private boolean menuOpen;
	/**
	 * True from a docking-point menu action until the new line is built, so that the old minimum
	 * and maximum are reused and selection mode is restored afterwards.
	 */
	private boolean reattaching;
	private MenuItem dockingItem1;
	private MenuItem dockingItem2;
	/**
	 * The line picked through the context menu together with its end element (relationSource) and
	 * start element (relationTarget).
	 */
	private GraphicLineElem relationSelected;
	private ConnectableElem relationSource;
	private ConnectableElem relationTarget;
	/**
	 * Set by a press in selection mode on empty space and by select-all; while a non-empty
	 * selection exists it also marks that Delete should act on the whole group.
	 */
	private boolean rubberBanding = false;
	private double pressX;
	private double pressY;
	private double releaseX;
	private double releaseY;
	/**
	 * Group picked by the rubber band or by select-all; while it holds elements, dragging moves
	 * all of them and hovering is suspended.
	 */
	private ArrayList selection;
	private File file;
	private String diagramName;

	/**
	 * Sets up the fixed canvas size, the observed element list with its change listener, all mouse
	 * handlers and the context menu, and names the model database after the file, for example
	 * "Shop.erm" gives "shopdb" and no file gives "erdb".
	 */
	public DiagramCanvas(ERModelingWindow win, File file, DiagramTab t) {
		self = this;
		setWidth(canvasWidth);
		setHeight(canvasHeight);
		elements = new ArrayList();
		sortedEntities = new ArrayList();
		elementList = FXCollections.observableList(elements);
		// Marks the owning tab as changed by appending one asterisk, whatever kind of change
		// arrived.
		elementList.addListener((ListChangeListener.Change c) -> {
			if (!t.getText().contains("*")) {
				t.setText(t.getText() + "*");
			}

			// A change must be advanced with next() before it can be queried; this handler
			// advances it once and processes that step.
			if (!c.next()) {
				return;
			}

			// Added elements go to the window list, the sorted side list when they are attributes,
			// entities or categories, and the history tagged ADD; any new edit empties the redo
			// list.
			if (c.wasAdded()) {
				win.elementList.getItems().addAll(c.getAddedSubList());

				for (DiagramElement element : (List<DiagramElement>) c.getAddedSubList()) {
					if (element instanceof Attribute || element instanceof EntityItem
							|| element instanceof Category) {
						sortedEntities.add(element);
					}
				}

				for (DiagramElement element : (List<DiagramElement>) c.getAddedSubList()) {
					element.lastAction = EditAction.ADD;
					self.history.add(element);
				}

				self.redoHistory.clear();
			}

			if (c.wasUpdated()) {
				// updates need no handling
			}

			// Removed elements are mirrored the same way and recorded in the history tagged
			// REMOVE, which undo later turns back into an add.
			if (c.wasRemoved()) {
				win.elementList.getItems().removeAll(c.getRemoved());

				for (DiagramElement element : (List<DiagramElement>) c.getRemoved()) {
					if (element instanceof Attribute || element instanceof EntityItem
							|| element instanceof Category) {
						sortedEntities.remove(element);
					}
				}

				for (DiagramElement element : (List<DiagramElement>) c.getAddedSubList()) {
					if (element instanceof Attribute || element instanceof EntityItem
							|| element instanceof Category) {
						sortedEntities.remove(element);
					}
				}

				for (DiagramElement element : (List<DiagramElement>) c.getRemoved()) {
					element.lastAction = EditAction.REMOVE;
					self.history.add(element);
				}

				self.redoHistory.clear();
			}

			// Sorting the backing list directly changes its order without a further notification
			// through the wrapper, so this does not re-enter the listener.
			Collections.sort(elements);
			sortEntitiesByName();

			// showTreeView returns false when the relations cannot be resolved, and then the model
			// panel is emptied.
			if (win.relationalModelCheck.isSelected() && !showTreeView()) {
				win.modelPanel.getChildren().clear();
			}
		});
		history = new ArrayList();
		redoHistory = new ArrayList();
		nextId = 0L;
		window = win;
		gc = this.getGraphicsContext2D();

		// With Control held, each wheel step appends a Scale transform of 1.05 when scrolling up
		// or at zero delta, and 0.95 when scrolling down; without Control the event is left to the
		// parent, such as a scroll pane.
		setOnScroll((ScrollEvent t1) -> {
			if (t1.isControlDown()) {
				double zoomFactor = 1.05;
				double deltaY = t1.getDeltaY();

				if (deltaY < 0) {
					zoomFactor = 0.95;
				}

				// remember the inverse factor so the zoom can be reset later
				if (zoomFactor == 1.05) {
					zoomFactors.add(1d / 1.05);
				} else {
					zoomFactors.add(1d / 0.95);
				}

				// Each step adds another transform instead of replacing one, so the transforms
				// multiply: two steps in give 1.05 times 1.05, about 1.1025.
				self.getTransforms().add(new Scale(
						self.getScaleX() * zoomFactor, self.getScaleY() * zoomFactor));
				t1.consume();
			}
		});

		// Drag handling has three exclusive branches in priority order: moving a multi-element
		// selection, moving the single hovered element, and stretching the rubber band.
		this.setOnMouseDragged((MouseEvent t1) -> {
			if (menuOpen) {
				return;
			}

			if (selection != null && selection.size() > 0) {
				if (!self.tab.getText().contains("*")) {
					self.tab.setText(self.tab.getText() + "*");
				}

				for (Object selection1 : selection) {
					DiagramElement i = (DiagramElement) selection1;
					// Candidate position is the element's position plus the mouse movement since
					// the last event; with x 100, dragX 200 and a mouse at 212 it is 112.
					double tx = i.x + t1.getX() - dragX;
					double ty = i.y + t1.getY() - dragY;
					boolean inLimit = true;

					// A single failing bounds test stops the whole group, so the members keep
					// their relative layout instead of being clipped one by one.
					for (Object selection2 : selection) {
						DiagramElement j = (DiagramElement) selection2;

						if (isOutOfBounds(tx, ty, j)) {
							inLimit = false;
						}
					}

					// moving would leave the canvas: redraw the relations in place and stop
					if (!inLimit) {
						t1.consume();

						for (Object selection3 : selection) {
							DiagramElement j = (DiagramElement) selection3;
							// Repaints each member in place and snaps the ends of its lines back
							// onto its current docking positions before leaving without moving
							// anything.
							j.moveTo(j.x, j.y);

							ArrayList relations = self.relationsTo(j);

							if (relations.size() > 0) {
								for (Object relation : relations) {
									GraphicLineElem relation1 = (GraphicLineElem) relation;
									relation1.erase();
									// relationsTo yields lines that start at this element, so
									// their start point follows it; relationsFrom yields lines
									// ending here, whose end point follows it.
									relation1.setX(((ConnectableElem) j).getDockingPosition(relation1.getStartSide())[0]);
									relation1.setY(((ConnectableElem) j).getDockingPosition(relation1.getStartSide())[1]);
									relation1.update();
								}
							}

							relations = self.relationsFrom(j);

							if (relations.size() > 0) {
								for (Object relation : relations) {
									GraphicLineElem relation2 = (GraphicLineElem) relation;
									relation2.erase();
									relation2.setXEnd(((ConnectableElem) j).getDockingPosition(
											relation2.getEndSide())[0]);
									relation2.setYEnd(((ConnectableElem) j).getDockingPosition(
											relation2.getEndSide())[1]);
									relation2.update();
								}
							}
						}

						return;
					}
				}

				// Every member has passed the bounds test, so each is moved by the same delta and
				// its attached line ends are re-docked at the new place.
				for (Object selection4 : selection) {
					DiagramElement i = (DiagramElement) selection4;
					double tx = i.x + t1.getX() - dragX;
					i.moveTo(tx, i.y + t1.getY() - dragY);
					ArrayList relations = self.relationsTo(i);

					if (relations.size() > 0) {
						for (Object relation : relations) {
							GraphicLineElem relation3 = (GraphicLineElem) relation;
							relation3.erase();
							relation3.setX(((ConnectableElem) i).getDockingPosition(relation3.getStartSide())[0]);
							relation3.setY(((ConnectableElem) i).getDockingPosition(relation3.getStartSide())[1]);
							relation3.update();
						}
					}

					relations = self.relationsFrom(i);

					if (relations.size() > 0) {
						for (Object relation : relations) {
							GraphicLineElem relation4 = (GraphicLineElem) relation;
							relation4.erase();
							relation4.setXEnd(((ConnectableElem) i).getDockingPosition(relation4.getEndSide())[0]);
							relation4.setYEnd(((ConnectableElem) i).getDockingPosition(relation4.getEndSide())[1]);
							relation4.update();
						}
					}
				}

				// The drag origin moves on only after a successful step, so the next event
				// measures its delta from here.
				dragX = t1.getX();
				dragY = t1.getY();
				// Members already drew themselves while moving, so they are skipped and only the
				// remaining elements are repainted.
				redrawEntities(selection);
				redrawRelations(selection);
				t1.consume();
				return;
			}

			if (hasSelection) {
				// Lines cannot be dragged on their own; they follow the elements at their ends.
				if (selected instanceof GraphicLineElem) {
					t1.consume();
					return;
				}

				if (!self.tab.getText().contains("*")) {
					self.tab.setText(self.tab.getText() + "*");
				}

				double tx = selected.x + t1.getX() - dragX;
				double ty = selected.y + t1.getY() - dragY;

				// Returns without updating the drag origin, so the mouse travel is kept and
				// applied once the element can move again.
				if (isOutOfBounds(tx, ty, selected)) {
					return;
				}

				ArrayList relations = self.relationsTo(selected);

				if (relations.size() > 0) {
					for (Object relation : relations) {
						GraphicLineElem relation5 = (GraphicLineElem) relation;
						relation5.erase();
						// The docking position still reflects the old place because moveTo runs
						// afterwards, so the delta is added by hand: a dock at (100, 50) with the
						// mouse going from (200, 200) to (205, 198) sets the start to (105, 48).
						relation5.setX(((ConnectableElem) selected).getDockingPosition(relation5.getStartSide())[0]
								+ t1.getX() - dragX);
						relation5.setY(((ConnectableElem) selected).getDockingPosition(relation5.getStartSide())[1]
								+ t1.getY() - dragY);
						relation5.update();
					}
				}

				relations = self.relationsFrom(selected);

				if (relations.size() > 0) {
					for (Object relation : relations) {
						GraphicLineElem relation6 = (GraphicLineElem) relation;
						relation6.erase();
						relation6.setXEnd(((ConnectableElem) selected).getDockingPosition(relation6.getEndSide())[0]
								+ t1.getX() - dragX);
						relation6.setYEnd(((ConnectableElem) selected).getDockingPosition(relation6.getEndSide())[1]
								+ t1.getY() - dragY);
						relation6.update();
					}
				}

				selected.moveTo(tx, ty);
				dragX = t1.getX();
				dragY = t1.getY();
				ArrayList exceptions = new ArrayList();
				exceptions.add(selected);
				// Everything except the moved element is repainted over the cleared areas left by
				// the erased lines.
				redrawExcept(exceptions);
				t1.consume();
				return;
			}

			// The previous rectangle is cleared and a dashed red one is drawn from the press point
			// to the current point; the dash pattern is reset afterwards so that later strokes are
			// solid.
			if (rubberBanding) {
				clearRubberBand();
				releaseX = t1.getX();
				releaseY = t1.getY();
				gc.setLineWidth(1d);
				gc.setLineDashes(3d);
				gc.setStroke(Color.RED);

				// The rectangle always starts at the upper left corner: with a press at (300, 200)
				// and the mouse at (250, 260) it starts at (250, 200) and is 50 wide and 60 high.
				if (pressX < releaseX) {
					if (pressY < releaseY) {
						gc.strokeRect(pressX, pressY, Math.abs(releaseX - pressX), Math
								.abs(releaseY - pressY));
					} else {
						gc.strokeRect(pressX, releaseY, Math.abs(releaseX - pressX), Math
								.abs(pressY - releaseY));
					}
				} else if (pressY < releaseY) {
					gc.strokeRect(releaseX, pressY, Math.abs(pressX - releaseX), Math
							.abs(releaseY - pressY));
				} else {
					gc.strokeRect(releaseX, releaseY, Math.abs(pressX - releaseX), Math
							.abs(pressY - releaseY));
				}

				gc.setLineDashes(new double[0]);
				// Redraws without clearing so that elements hit by clearRubberBand are painted
				// again, on top of the new rectangle.
				self.redraw(false);
			}

			t1.consume();
		});

		this.setOnMouseReleased((MouseEvent t1) -> {
			if (menuOpen) {
				return;
			}

			// With a group already selected, release only ends a group move; the selection
			// remains.
			if (selection != null && selection.size() > 0) {
				t1.consume();
				return;
			}

			if (rubberBanding) {
				releaseX = t1.getX();
				releaseY = t1.getY();

				clearRubberBand();

				// The box grows by one pixel on the press side and two on the release side, and
				// the bounds are swapped when the drag went up or left: a press at (100, 100) and
				// release at (50, 40) give x from 52 to 99 and y from 42 to 99.
				double left = self.pressX - 1d;
				double bottom = self.pressY - 1d;
				double right = self.releaseX + 2d;
				double top = self.releaseY + 2d;

				if (right < left) {
					double aux = left;
					left = right;
					right = aux;
				}

				if (top < bottom) {
					double aux = bottom;
					bottom = top;
					top = aux;
				}

				ArrayList selected = new ArrayList();

				for (Object element : self.elements) {
					DiagramElement i = (DiagramElement) element;

					// Only the element's reference point has to lie in the box, not its whole
					// outline.
					if (i.x >= left && i.y >= bottom
							&& i.x <= right && i.y <= top) {
						i.update();
						i.select();
						selected.add(i);
					}
				}

				self.selection = selected;

				// An empty catch ends the band, so the next press starts a new one; otherwise
				// rubberBanding stays true, which Delete and the drag branch use to act on the
				// group.
				if (self.selection.size() == 0) {
					self.rubberBanding = false;
				} else {
					redrawExcept(self.selection);
				}

				t1.consume();
			}
		});

		this.setOnMouseMoved((MouseEvent t1) -> {
			if (menuOpen) {
				return;
			}

			// Taking focus on every move lets key presses reach the canvas without a click first.
			self.requestFocus();

			if (selection != null && selection.size() > 0) {
				t1.consume();
				return;
			}

			if (rubberBanding) {
				t1.consume();
				return;
			}

			// While a connection waits for its end, the diagram is redrawn each move with a green
			// guide line from the start dock to the cursor, and the nearest dock of any other
			// selectable element under the cursor is highlighted.
			if (connectStep == 1) {
				self.redraw(true);
				self.refreshElements();
				self.startElement.select();
				gc.setStroke(GuiConstants.paleGreenAccent);
				gc.strokeLine(self.startX, self.startY, t1.getX(), t1.getY());

				for (Object element : self.elements) {
					DiagramElement i = (DiagramElement) element;

					if (self.startElement != i && i instanceof ConnectableElem) {

						if (i.contains(t1.getX(), t1.getY())) {
							double[] result = ((ConnectableElem) i).getDockingPoint(t1.getX(), t1.getY());

							if (result != null && i.selectable) {
								((ConnectableElem) i).highlightDock(GuiConstants.paleGreenAccent, (int) result[2]);
							}
						}
					}
				}
			}

			// After a docking-point change, docks under the cursor are highlighted even though no
			// connection is pending.
			if (self.modified && connectStep == 0) {
				self.redraw(true);
				self.refreshElements();

				for (Object element : self.elements) {
					DiagramElement i = (DiagramElement) element;

					if (i instanceof ConnectableElem) {

						if (i.contains(t1.getX(), t1.getY())) {
							double[] result = ((ConnectableElem) i).getDockingPoint(t1.getX(), t1.getY());

							if (result != null && i.selectable) {
								((ConnectableElem) i).highlightDock(GuiConstants.paleGreenAccent, (int) result[2]);
							}
						}
					}
				}
			}

			if (!window.selectionModeButton.isSelected()) {
				return;
			}

			// The first element in list order containing the cursor becomes the hovered element;
			// it is also selected and scrolled to in the window's element list.
			for (Object element : self.elements) {
				DiagramElement i = (DiagramElement) element;

				if (i.contains(t1.getX(), t1.getY())) {
					i.highlight();
					self.window.elementList.getSelectionModel().select(i);
					self.window.elementList.scrollTo(
							self.window.elementList.getSelectionModel().getSelectedIndex());

					if (self.window.relationalModelCheck.isSelected()) {
						// An element may be a table itself or a column of one, so both lookups by
						// element id are tried.
						RmTable table = self.erModel.findTableById(i.getId());

						if (table == null) {
							table = self.erModel.findTableByColumnId(i.getId());
						}

						if (table != null) {
							// Finds the row index of the matching table among the tree's top-level
							// items; with no match the counter ends at the number of items.
							int counter = 0;

							for (Object table1 : self.window.elementTreeItem.getChildren()) {
								TreeItem treeItem = (TreeItem) table1;
								RmTable tb = (RmTable) treeItem.getValue();

								if (tb.getTableName().equals(table.getTableName())) {
									break;
								}

								counter++;
							}

							// Collapsing everything before selecting makes the counter equal to
							// the visible row index, since only top-level rows then show.
							collapseTree(self.window.elementTreeItem);
							self.window.elementTreeItem.setExpanded(true);
							self.window.elementTree.getSelectionModel().select(counter);
							self.window.elementTree.scrollTo(self.window.elementTree
									.getSelectionModel().getSelectedIndex());
							buildTree(table);
						}
					} else {
						self.window.modelPanel.getChildren().clear();
					}

					if (self.selected != null && i != self.selected) {
						self.selected.unhighlight();
					}

					self.selected = i;
					self.hasSelection = true;
					self.requestFocus();
					t1.consume();
					return;
				}
			}

			// No element is under the cursor, so the hover state is dropped and the canvas
			// repainted.
			if (self.selected != null) {
				self.selected.unhighlight();
			}

			self.hasSelection = false;
			self.selected = null;
			self.redraw(true);
			t1.consume();
		});

		this.setOnMousePressed((MouseEvent t1) -> {
			// Focus moves to the tab pane first, and each branch that handles the press takes it
			// back for the canvas.
			self.tab.pane.requestFocus();

			// During a rubber band, a press records both the new band start and the drag origin,
			// so a following drag moves an existing group from here.
			if (rubberBanding) {
				pressX = t1.getX();
				pressY = t1.getY();
				dragX = t1.getX();
				dragY = t1.getY();
				t1.consume();
				self.requestFocus();
				return;
			}

			// In selection mode a primary press either anchors a drag of the hovered element or,
			// over empty space, starts a rubber band.
			if (t1.getButton() == MouseButton.PRIMARY && window.selectionModeButton.isSelected()) {
				if (self.hasSelection) {
					dragX = t1.getX();
					dragY = t1.getY();
					t1.consume();
					self.requestFocus();
					return;
				}

				pressX = t1.getX();
				pressY = t1.getY();
				self.rubberBanding = true;
				t1.consume();
				self.requestFocus();
				return;
			}

			// Right-clicking a hovered element opens the context menu; the menu is rebuilt first
			// so that the docking items start from their base text before an element name is
			// appended.
			if (t1.getButton() == MouseButton.SECONDARY && self.hasSelection) {
				self.menuOpen = true;

				if (!self.contextMenu.isShowing()) {
					self.buildContextMenu();
					self.menuX = t1.getScreenX() + 2d;
					self.menuY = t1.getScreenY();
					// All items are hidden first and only those that fit the element's type are
					// shown again below.
					self.changeTextItem.setVisible(false);
					self.changeNameItem.setVisible(false);
					self.changeMinMaxItem.setVisible(false);
					self.changeTpdItem.setVisible(false);
					self.transformEsRsItem.setVisible(false);
					self.transformAttributeItem.setVisible(false);
					self.dockingItem1.setVisible(false);
					self.dockingItem2.setVisible(false);

					if (self.selected instanceof TextFigureElem) {
						self.changeTextItem.setVisible(true);
						self.changeNameItem.setVisible(false);
						self.changeMinMaxItem.setVisible(false);
						self.changeTpdItem.setVisible(false);
						self.transformEsRsItem.setVisible(false);
						self.transformAttributeItem.setVisible(false);
					} else if (self.selected instanceof EntityItem) {
						self.changeTextItem.setVisible(false);
						self.changeNameItem.setVisible(true);
						self.changeMinMaxItem.setVisible(false);
						self.changeTpdItem.setVisible(false);
						self.transformEsRsItem.setVisible(true);
						self.transformAttributeItem.setVisible(false);
					} else if (self.selected instanceof ForeignKeyItem) {
						self.changeTextItem.setVisible(false);
						self.changeNameItem.setVisible(true);
						self.changeMinMaxItem.setVisible(false);
						self.changeTpdItem.setVisible(false);
						self.transformEsRsItem.setVisible(false);
						self.transformAttributeItem.setVisible(false);
					} else if (self.selected instanceof ExemptItem) {
						self.changeTextItem.setVisible(false);
						self.changeNameItem.setVisible(false);
						self.changeMinMaxItem.setVisible(false);
						self.changeTpdItem.setVisible(true);
						self.transformEsRsItem.setVisible(false);
						self.transformAttributeItem.setVisible(false);
					} else if (self.selected instanceof Category) {
						self.changeTextItem.setVisible(false);
						self.changeNameItem.setVisible(true);
						self.changeMinMaxItem.setVisible(false);
						self.changeTpdItem.setVisible(false);
						self.transformEsRsItem.setVisible(true);
						self.transformAttributeItem.setVisible(false);
					} else if (self.selected instanceof Attribute) {
						self.changeTextItem.setVisible(false);
						self.changeNameItem.setVisible(true);
						self.changeMinMaxItem.setVisible(false);
						self.changeTpdItem.setVisible(false);
						self.transformEsRsItem.setVisible(false);
						self.transformAttributeItem.setVisible(true);
					} else {
						self.relationSelected = null;

						// Lines of any type not listed here get the min/max item and both docking
						// items; the listed link types get only the docking items.
						if (self.selected instanceof GraphicLineElem && !(self.selected instanceof EsRsRelation)
								&& !(self.selected instanceof DependencyRelation) && !(self.selected instanceof WeakIdentifyingLink)
								&& !(self.selected instanceof AssociationLink) && !(self.selected instanceof ConnectorItem) && !(self.selected instanceof CompositionLink)) {
							self.changeTextItem.setVisible(false);
							self.changeNameItem.setVisible(false);
							self.changeMinMaxItem.setVisible(true);
							self.changeTpdItem.setVisible(false);
							self.transformEsRsItem.setVisible(false);
							self.transformAttributeItem.setVisible(false);
							self.relationSelected = (GraphicLineElem) self.selected;
							self.relationSource = self.relationSelected.getEnd();
							self.relationTarget = self.relationSelected.getStart();
							self.dockingItem1.setVisible(true);
							String entityName = self.relationSource.getName();
							// The item text gets the name of the element at that end of the line,
							// for example "Change Docking Point at  Customer".
							self.dockingItem1.setText(self.dockingItem1.getText() + " " + entityName);
							self.dockingItem2.setVisible(true);
							entityName = self.relationTarget.getName();
							self.dockingItem2.setText(self.dockingItem2.getText() + " " + entityName);
						} else if (self.selected instanceof EsRsRelation || self.selected instanceof DependencyRelation
								|| self.selected instanceof AssociationLink || self.selected instanceof ConnectorItem || self.selected instanceof CompositionLink || self.selected instanceof WeakIdentifyingLink) {
							self.changeTextItem.setVisible(false);
							self.changeNameItem.setVisible(false);
							self.changeMinMaxItem.setVisible(false);
							self.changeTpdItem.setVisible(false);
							self.transformEsRsItem.setVisible(false);
							self.transformAttributeItem.setVisible(false);
							self.relationSelected = (GraphicLineElem) self.selected;
							self.relationSource = self.relationSelected.getEnd();
							self.relationTarget = self.relationSelected.getStart();
							self.dockingItem1.setVisible(true);
							String entityName = self.relationSource.getName();
							self.dockingItem1.setText(self.dockingItem1.getText() + " " + entityName);
							self.dockingItem2.setVisible(true);
							entityName = self.relationTarget.getName();
							self.dockingItem2.setText(self.dockingItem2.getText() + " " + entityName);
						}
					}

					self.contextMenu.show(self, t1.getScreenX() + 2d, t1.getScreenY());
					t1.consume();
					self.requestFocus();
				}

				// Right-click without a hovered element, or with the menu already showing, does
				// nothing further.
				return;
			}

			if (t1.getButton() != MouseButton.PRIMARY) {
				return;
			}

			// Each connection tool accepts only certain element types under the cursor and passes
			// its own type code to handleConnection: 0 composite attribute, 1 attribute-entity, 2
			// attribute-relationship, 6 weak key, 4 ES/RS, 5 dependency, 3 entity-relationship, 7
			// isa.
			if (self.window.compositeAttributeButton.isSelected()) {

				for (Object element : self.elements) {
					DiagramElement i = (DiagramElement) element;

					if (i.contains(t1.getX(), t1.getY())) {

						if (i instanceof Attribute) {
							self.handleConnection(i, 0, t1.getX(), t1.getY(), t1.getScreenX(), t1.getScreenY());
							self.requestFocus();
							return;
						}
					}
				}

				// With a connection tool active, a click off a matching element is swallowed and
				// never falls through to element creation.
				return;
			}

			if (self.window.attributeEntityButton.isSelected()) {

				for (Object element : self.elements) {
					DiagramElement i = (DiagramElement) element;

					if (i.contains(t1.getX(), t1.getY())) {

						if (i instanceof Attribute || i instanceof BoxElem || i instanceof JoinItem || i instanceof Marker) {
							self.handleConnection(i, 1, t1.getX(), t1.getY(), t1.getScreenX(), t1.getScreenY());
							self.requestFocus();
							return;
						}
					}
				}

				return;
			}

			if (self.window.attributeRelationshipButton.isSelected()) {

				for (Object element : self.elements) {
					DiagramElement i = (DiagramElement) element;

					if (i.contains(t1.getX(), t1.getY())) {

						if (i instanceof Attribute || i instanceof Connector) {
							self.handleConnection(i, 2, t1.getX(), t1.getY(), t1.getScreenX(), t1.getScreenY());
							self.requestFocus();
							return;
						}
					}
				}

				return;
			}

			if (self.window.weakKeyButton.isSelected()) {

				for (Object element : self.elements) {
					DiagramElement i = (DiagramElement) element;

					if (i.contains(t1.getX(), t1.getY())) {

						if (i instanceof ForeignKeyItem || i instanceof Marker) {
							self.handleConnection(i, 6, t1.getX(), t1.getY(), t1.getScreenX(), t1.getScreenY());
							self.requestFocus();
							return;
						}
					}
				}

				return;
			}

			if (self.window.esRsRelationButton.isSelected()) {

				for (Object element : self.elements) {
					DiagramElement i = (DiagramElement) element;

					if (i.contains(t1.getX(), t1.getY())) {

						if (i instanceof Marker || i instanceof BoxElem || i instanceof ExemptItem) {
							self.handleConnection(i, 4, t1.getX(), t1.getY(), t1.getScreenX(), t1.getScreenY());
							self.requestFocus();
							return;
						}
					}
				}

				return;
			}

			if (self.window.dependencyRelationButton.isSelected()) {

				for (Object element : self.elements) {
					DiagramElement i = (DiagramElement) element;

					if (i.contains(t1.getX(), t1.getY())) {

						if (i instanceof BoxElem || i instanceof ExemptItem) {
							self.handleConnection(i, 5, t1.getX(), t1.getY(), t1.getScreenX(), t1.getScreenY());
							self.requestFocus();
							return;
						}
					}
				}

				return;
			}

			if (self.window.entityRelationshipButton.isSelected()) {

				for (Object element : self.elements) {
					DiagramElement i = (DiagramElement) element;

					if (i.contains(t1.getX(), t1.getY())) {

						if (i instanceof ConnectableElem && !(i instanceof ExemptItem)) {
							self.handleConnection(i, 3, t1.getX(), t1.getY(), t1.getScreenX(), t1.getScreenY());
							self.requestFocus();
							return;
						}
					}
				}

				return;
			}

			if (self.window.isaButton.isSelected()) {

				for (Object element : self.elements) {
					DiagramElement i = (DiagramElement) element;

					if (i.contains(t1.getX(), t1.getY())) {

						if (i instanceof ForeignKeyItem || i instanceof BoxElem || i instanceof Marker || i instanceof JoinItem) {
							self.handleConnection(i, 7, t1.getX(), t1.getY(), t1.getScreenX(), t1.getScreenY());
							self.requestFocus();
							return;
						}
					}
				}

				return;
			}

			String elementName = null;
			DiagramElement elem = null;

			// Every creating tool except the ISA entity and the two text tools asks for a one-line
			// name first; cancelling creates nothing.
			if (!self.window.selectionModeButton.isSelected() && !self.window.isaEntityButton.isSelected() && !self.window.textBorderButton.isSelected() && !self.window.textPlainButton.isSelected()) {

				NameDialog dialog = new NameDialog(self, t1.getScreenX(), t1.getScreenY(), null);

				if (dialog.isCancelled()) {
					return;
				}

				elementName = dialog.getNameField().getText();
			}

			if (self.window.textBorderButton.isSelected() || self.window.textPlainButton.isSelected()) {

				// Text tools take multi-line text instead; the plain tool makes the figure without
				// a border.
				NameInputDialog dialog2 = new NameInputDialog(self, t1.getScreenX(), t1.getScreenY(), null);

				if (dialog2.isCancelled()) {
					return;
				}

				elementName = dialog2.getTextArea().getText();
				boolean border = true;

				if (self.window.textPlainButton.isSelected()) {
					border = false;
				}

				elem = new TextFigureElem(gc, t1.getX(), t1.getY(), elementName, border, self.computeNextId());
			}

			// The creating tools set elem one after another; each id comes from computeNextId, one
			// above the largest id present.
			if (self.window.entitySetButton.isSelected()) {
				elem = new BoxElem(gc, t1.getX(), t1.getY(), elementName, self.computeNextId());
			}

			if (self.window.weakEntitySetButton.isSelected()) {
				elem = new Marker(gc, t1.getX(), t1.getY(), elementName, self.computeNextId());
			}

			if (self.window.associativeEntitySetButton.isSelected()) {
				elem = new JoinItem(gc, t1.getX(), t1.getY(), elementName, self.computeNextId());
			}

			if (self.window.relationshipButton.isSelected()) {
				elem = new Connector(gc, t1.getX(), t1.getY(), elementName, self.computeNextId());
			}

			if (self.window.identifyingRelationshipButton.isSelected()) {
				elem = new ForeignKeyItem(gc, t1.getX(), t1.getY(), elementName, self.computeNextId());
			}

			if (self.window.isaEntityButton.isSelected()) {

				// The ISA entity has no name; its two values come from the dialog and are copied
				// onto the new element.
				PtdInputDialog dialog7 = new PtdInputDialog(self, t1.getScreenX(), t1.getScreenY(), null, null);

				if (dialog7.isCancelled()) {
					return;
				}

				elem = new ExemptItem(gc, t1.getX(), t1.getY(), self.computeNextId());

				((ExemptItem) elem).setPartialValue(dialog7.getPartialField().getText());
				((ExemptItem) elem).setDisjunctValue(dialog7.getDisjunctField().getText());
			}

			if (self.window.singleAttributeButton.isSelected()) {
				elem = new TextLabel(gc, t1.getX(), t1.getY(), elementName, false, self.computeNextId());
			}

			if (self.window.multiAttributeButton.isSelected()) {
				elem = new ColumnHolder(gc, t1.getX(), t1.getY(), elementName, false, self.computeNextId());
			}

			if (self.window.derivedSingleAttributeButton.isSelected()) {
				elem = new TextLabel(gc, t1.getX(), t1.getY(), elementName, true, self.computeNextId());
			}

			if (self.window.derivedMultiAttributeButton.isSelected()) {
				elem = new ColumnHolder(gc, t1.getX(), t1.getY(), elementName, true, self.computeNextId());
			}

			if (self.window.primaryKeyButton.isSelected()) {
				elem = new KeyLabel(gc, t1.getX(), t1.getY(), elementName, self.computeNextId());
			}

			if (self.window.partialKeyButton.isSelected()) {
				elem = new EntityKey(gc, t1.getX(), t1.getY(), elementName, self.computeNextId());
			}

			// The assertion is checked only when the JVM runs with assertions enabled.
			assert elem != null;

			elem.update();
			// Adding through the observed list is what records the element in the history and
			// marks the tab changed.
			elementList.add(elem);
			// On systems whose name does not contain "linux", a Tab key press and release are sent
			// through AWT Robot; if the robot cannot be created the step is skipped silently.
			String os = System.getProperty("os.name");

			if (!os.toLowerCase().contains("linux")) {

				try {
					Robot bot = new Robot();
					bot.keyPress(java.awt.event.KeyEvent.VK_TAB);
					bot.keyRelease(java.awt.event.KeyEvent.VK_TAB);
				} catch (AWTException ex) {

				}
			}

			if (self.window.relationalModelCheck.isSelected() && !showTreeView()) {
				self.window.modelPanel.getChildren().clear();
			}

			self.requestFocus();
		});

		buildContextMenu();
		this.file = file;
		String dbName = "erdb";

		if (file != null) {
			dbName = file.getName().replace(".erm", "") + "db";
		}

		erModel = new Database(dbName.toLowerCase());
		this.tab = t;
	}

	/**
	 * Clears the rectangle spanned by the last press and release points, one pixel wider on every
	 * side so the one-pixel stroke is removed too.
	 */
	private void clearRubberBand() {
		if (pressX < releaseX) {
			if (pressY < releaseY) {
				gc.clearRect(pressX - 1d, pressY - 1d, Math.abs(releaseX - pressX) + 2d, Math.abs(
						releaseY - pressY) + 2d);
			} else {
				gc.clearRect(pressX - 1d, releaseY - 1d, Math.abs(releaseX - pressX) + 2d, Math.abs(
						pressY - releaseY) + 2d);
			}
		} else if (pressY < releaseY) {
			gc.clearRect(releaseX - 1d, pressY - 1d, Math.abs(pressX - releaseX) + 2d, Math.abs(
					releaseY - pressY) + 2d);
		} else {
			gc
					.clearRect(releaseX - 1d, releaseY - 1d, Math.abs(pressX
							- releaseX) + 2d, Math.abs(pressY - releaseY) + 2d);
		}
	}

	// true when no relation connects the two elements yet
	private boolean relationExists(DiagramElement diagramElement, DiagramElement i) {

		for (Object element : elements) {

			if (element instanceof GraphicLineElem) {
				GraphicLineElem l = (GraphicLineElem) element;

				// Both directions count, so a line from A to B also blocks a new one from B to A.
				if (l.getEnd() == diagramElement && l.getStart() == i) {
					return false;
				} else if (l.getEnd() == i && l.getStart() == diagramElement) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * All elements start unselectable; then every dockable element that fits an active connection
	 * tool is marked selectable, which handleConnection and the docking highlights both check.
	 */
	private void applyFilters() {

		for (Object element : elements) {
			DiagramElement i = (DiagramElement) element;
			i.selectable = false;
		}

		for (Object element : elements) {
			DiagramElement i = (DiagramElement) element;

			if (i instanceof ConnectableElem) {

				if (window.compositeAttributeButton.isSelected()) {

					if (i instanceof Attribute) {

						// For the composite tool only attributes whose isKey is false can be
						// picked.
						if (!((Attribute) i).isKey()) {
							i.selectable = true;
						}
					}
				}

				if (window.attributeEntityButton.isSelected()) {

					// Entities are always eligible here, attributes only while no ConnectorItem or
					// CompositionLink touches them.
					if (i instanceof Attribute || i instanceof EntityItem) {
						boolean isUnrelated = true;

						if (i instanceof Attribute) {
							isUnrelated = isUnrelated((Attribute) i);
						}

						i.selectable = isUnrelated;
					}
				}

				if (window.attributeRelationshipButton.isSelected()) {

					if (i instanceof Attribute || i instanceof Category) {

						if (!(i instanceof ExemptItem) && !(i instanceof ForeignKeyItem)) {
							boolean isUnrelated = true;

							if (i instanceof Attribute) {
								isUnrelated = isUnrelated((Attribute) i);
							}

							i.selectable = isUnrelated;
						}
					}
				}

				if (window.entityRelationshipButton.isSelected()) {

					if (i instanceof EntityItem || i instanceof Connector) {
						i.selectable = true;
					}
				}

				if (window.weakKeyButton.isSelected()) {

					if (i instanceof Marker || i instanceof ForeignKeyItem) {
						i.selectable = true;
					}
				}

				if (window.isaButton.isSelected()) {

					if (i instanceof BoxElem || i instanceof JoinItem || i instanceof ForeignKeyItem || i instanceof Marker) {
						i.selectable = true;
					}
				}

				if (window.esRsRelationButton.isSelected()) {

					if (i instanceof BoxElem || i instanceof ExemptItem) {
						i.selectable = true;
					}
				}

				if (window.dependencyRelationButton.isSelected()) {

					if (i instanceof BoxElem || i instanceof ExemptItem) {
						i.selectable = true;
					}
				}
			}
		}
	}

	/**
	 * Returns false as soon as a ConnectorItem or CompositionLink has the attribute at either end,
	 * which keeps an attribute from receiving a second link of these kinds through the filtered
	 * tools.
	 */
	private boolean isUnrelated(Attribute a) {

		for (Object element : elements) {
			DiagramElement i = (DiagramElement) element;

			if (i instanceof ConnectorItem || i instanceof CompositionLink) {
				GraphicLineElem l = (GraphicLineElem) i;

				if (l.getEnd() == a || l.getStart() == a) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * The first accepted click stores the start element and dock; the second validates the pair
	 * for the given type, stores the end and then builds the line. Unselectable elements and
	 * points without a docking result leave the state unchanged.
	 */
	private void handleConnection(DiagramElement i, int type, double x, double y,
			double screenX, double screenY) {

		if (!i.selectable) {
			return;
		}

		double[] res = ((ConnectableElem) i).getDockingPoint(x, y);

		if (res == null) {
			return;
		}

		switch (connectStep) {
			case 0:
				startElement = i;
				++connectStep;
				// The tool grid is disabled so the tool cannot change halfway; completion, a
				// cancelled min/max dialog and Escape enable it again.
				this.window.toolGrid.setDisable(true);
				i.highlight();
				startX = res[0];
				startY = res[1];
				startSide = (byte) res[2];
				return;

			case 1:
				boolean isCorrect = true;
				DiagramElement se = startElement;
				DiagramElement te = i;

				// The rules below are applied in order and a later rule can override an earlier
				// result: for type 3, starting at an EntityItem and ending at a JoinItem may first
				// fail the Connector test and is then accepted by the JoinItem rule.
				if (type == 4 || type == 5) {

					if (se instanceof ExemptItem && !(te instanceof BoxElem)) {
						isCorrect = false;
					}

					if (se instanceof BoxElem && !(te instanceof ExemptItem)) {
						isCorrect = false;
					}
				} else if (type == 3) {

					if (se instanceof Connector && !(te instanceof EntityItem)) {
						isCorrect = false;
					}

					if (se instanceof EntityItem && !(te instanceof Connector)) {
						isCorrect = false;
					}

					if (se instanceof JoinItem && te instanceof EntityItem) {
						isCorrect = true;
					}

					if (se instanceof EntityItem && te instanceof JoinItem) {
						isCorrect = true;
					}
				} else if (type == 7) {
					// Types 7, 6 and 0 only require that no line already joins the two elements.
					isCorrect = relationExists(se, te);
				} else if (type == 6) {
					isCorrect = relationExists(se, te);
				} else if (type == 2) {

					if (se instanceof Connector && !(te instanceof Attribute)) {
						isCorrect = false;
					}

					if (se instanceof Attribute && !(te instanceof Connector)) {
						isCorrect = false;
					}
				} else if (type == 1) {

					if (se instanceof EntityItem && !(te instanceof Attribute)) {
						isCorrect = false;
					}

					if (se instanceof Attribute && !(te instanceof EntityItem)) {
						isCorrect = false;
					}
				} else if (type == 0) {
					isCorrect = relationExists(se, te);
				}

				// A rejected or identical end leaves connectStep at 1, so the user can simply
				// click another element.
				if (!isCorrect) {
					return;
				}

				endElement = i;

				if (startElement == endElement) {
					return;
				}

				++connectStep;
				i.highlight();
				endX = res[0];
				endY = res[1];
				endSide = (byte) res[2];
		}

		// Min and max come from the old line while reattaching, otherwise from a dialog preset to
		// "0" and "n"; cancelling it discards the pending connection completely.
		if (connectStep >= 2) {
			this.window.toolGrid.setDisable(false);
			GraphicLineElem elem = null;
			String min = null;
			String max = null;

			switch (type) {
				case 0:
					elem = new AssociationLink(gc, startX, startY, endX, endY, startSide,
							endSide, (ConnectableElem) startElement, (ConnectableElem) endElement, computeNextId());
					break;

				case 1:
					elem = new ConnectorItem(gc, startX, startY, endX, endY, startSide, endSide,
							(ConnectableElem) startElement, (ConnectableElem) endElement, computeNextId());
					break;

				case 2:
					elem = new CompositionLink(gc, startX, startY, endX, endY, startSide, endSide,
							(ConnectableElem) startElement, (ConnectableElem) endElement, computeNextId());
					break;

				case 3:
				case 7:
					if (reattaching) {
						min = relationSelected.getMinimum();
						max = relationSelected.getMaximum();
					} else {
						MinMaxDialog mmd = new MinMaxDialog(self, screenX, screenY, "0", "n");

						if (mmd.isCancelled()) {
							connectStep = 0;
							startElement.unhighlight();
							endElement.unhighlight();
							startElement = null;
							endElement = null;
							startX = 0.0D;
							startY = 0.0D;
							endX = 0.0D;
							endY = 0.0D;
							startSide = 0;
							endSide = 0;
							self.redraw(true);
							this.refreshElements();
							return;
						}

						min = mmd.getMinField().getText();
						max = mmd.getMaxField().getText();
					}

					if (type == 3) {
						elem = new ColumnPairLink(gc, startX, startY, endX, endY, startSide,
								endSide, (ConnectableElem) startElement, (ConnectableElem) endElement, computeNextId());
					}

					if (type == 7) {
						elem = new AttributeRelation(gc, startX, startY, endX, endY, startSide, endSide,
								(ConnectableElem) startElement, (ConnectableElem) endElement, computeNextId());
					}

					elem.setMinimum(min);
					elem.setMaximum(max);
					break;

				case 4:
					elem = new EsRsRelation(gc, startX, startY, endX, endY, startSide, endSide,
							(ConnectableElem) startElement, (ConnectableElem) endElement, computeNextId());
					break;

				case 5:
					elem = new DependencyRelation(gc, startX, startY, endX, endY, startSide, endSide,
							(ConnectableElem) startElement, (ConnectableElem) endElement, computeNextId());
					break;

				case 6:
					elem = new WeakIdentifyingLink(gc, startX, startY, endX, endY, startSide, endSide,
							(ConnectableElem) startElement, (ConnectableElem) endElement, computeNextId());
			}

			// The new line enters the observed list and the history, and all connection state goes
			// back to its idle values.
			elementList.add(elem);
			connectStep = 0;
			startElement.unhighlight();
			endElement.unhighlight();
			startElement = null;
			endElement = null;
			startX = 0.0D;
			startY = 0.0D;
			endX = 0.0D;
			endY = 0.0D;
			startSide = 0;
			endSide = 0;
			self.redraw(true);

			// A reattach ends by switching back to selection mode; a normal connection instead
			// re-applies the tool filters so the next connection can start.
			if (reattaching) {
				window.selectionModeButton.setSelected(true);
				reattaching = false;
			} else {
				this.refreshElements();
			}

			if (this.window.relationalModelCheck.isSelected() && !showTreeView()) {
				this.window.modelPanel.getChildren().clear();
			}
		}

	}

	/**
	 * Removing through the observed list records every element as removed in the history, so a
	 * cleared diagram can be undone element by element.
	 */
	public final void clearAll() {
		gc.clearRect(0.0D, 0.0D, getWidth(), getHeight());
		elementList.clear();
		sortedEntities.clear();
		nextId = 1L;
	}

	/**
	 * Boxes and text are painted before lines, so lines end up drawn on top.
	 */
	public final void redraw(boolean clear) {
		if (clear) {
			clearCanvas();
		}

		redrawEntities(null);
		redrawRelations(null);
	}

	private void redrawExcept(ArrayList exceptions) {
		redrawEntities(exceptions);
		redrawRelations(exceptions);
	}

	/**
	 * Only dockable elements and text figures count as entities here; elements in exceptions are
	 * skipped.
	 */
	private void redrawEntities(ArrayList exceptions) {

		for (Object element : elements) {
			DiagramElement i = (DiagramElement) element;

			if (i instanceof ConnectableElem || i instanceof TextFigureElem) {

				if (exceptions == null || notIn(exceptions, i)) {
					i.update();
				}
			}
		}
	}

	private void redrawRelations(ArrayList exceptions) {

		for (Object element : elements) {
			DiagramElement i = (DiagramElement) element;

			if (i instanceof GraphicLineElem) {

				if (exceptions == null || notIn(exceptions, i)) {
					i.update();
				}
			}
		}
	}

	private static boolean notIn(ArrayList exceptions, DiagramElement i) {
		return !exceptions.contains(i);
	}

	/**
	 * Returns the lines whose start element has the same id as the given one; the match is by id,
	 * not by object identity.
	 */
	public final ArrayList relationsTo(DiagramElement element) {
		ArrayList relations = new ArrayList();

		for (Object element1 : elements) {
			DiagramElement i = (DiagramElement) element1;

			if (i instanceof GraphicLineElem && ((GraphicLineElem) i).getStart().getId() == element.getId()) {
				relations.add((GraphicLineElem) i);
			}
		}

		return relations;
	}

	/**
	 * Returns the lines whose end element has the same id as the given one.
	 */
	public final ArrayList relationsFrom(DiagramElement element) {
		ArrayList relations = new ArrayList();

		for (Object element1 : elements) {
			DiagramElement i = (DiagramElement) element1;

			if (i instanceof GraphicLineElem && ((GraphicLineElem) i).getEnd().getId() == element.getId()) {
				relations.add((GraphicLineElem) i);
			}
		}

		return relations;
	}

	/**
	 * Ignores keys while the context menu shows. Refresh and Open consume the event without
	 * returning, so the plain-key switch below also runs for them; Control+S returns early, so
	 * case S is reached only when Control is not held.
	 */
	public void onKeyPressed(KeyEvent t) {
		double factor;

		if (self.contextMenu.isShowing()) {
			return;
		}

		if (this.keyRefresh.match(t)) {
			this.window.getCurrentModel().canvas.redraw(true);
			t.consume();
		}

		if (this.keyOpen.match(t)) {
			this.window.openModel();
			t.consume();
		}

		// Close returns without consuming the event.
		if (this.keyClose.match(t)) {
			this.window.close();
			return;
		}

		if (this.keyNew.match(t)) {
			this.window.setCurrentModel(this.window.createModelTab((File) null));
			this.window.getCurrentModel().canvas.requestFocus();

			this.window.modelTabs
					.getSelectionModel()
					.select(this.window.getCurrentModel());

			t.consume();
			return;
		}

		if (this.keySave.match(t)) {
			this.window.saveModel();
			t.consume();
			return;
		}

		// Replays the stored inverse factors newest first and forgets them: after in, in, out the
		// transforms 1.05, 1.05 and 0.95 are followed by 1/0.95, 1/1.05 and 1/1.05, for a total
		// scale of 1.
		if (this.keyZoomReset.match(t)) {
			Collections.reverse(zoomFactors);

			for (Object zoomFactor : zoomFactors) {
				factor = (Double) zoomFactor;
				self.getTransforms().add(new Scale(
						self.getScaleX() * factor, self.getScaleY() * factor));
			}

			self.zoomFactors.clear();
			this.setWidth(canvasWidth);
			this.setHeight(canvasHeight);
			t.consume();
			return;
		}

		// Cut deep-copies the group into the window's clipboard list, then erases each original
		// and removes it through the observed list, which records the removals in the history.
		if (this.keyCut.match(t)) {
			self.requestFocus();

			if (selection != null) {
				this.window.setElements(new ArrayList());

				for (Object el : selection) {
					DiagramElement el1 = (DiagramElement) el;
					DiagramElement dc = (DiagramElement) GuiUtil.deepCopy(el1);
					this.window.getElements().add(dc);
				}

				for (Object e : selection) {
					DiagramElement el2 = (DiagramElement) e;
					el2.erase();
					removeElementById(el2.getId());
				}
			}

			t.consume();
			return;
		}

		if (this.keyCopy.match(t)) {
			self.requestFocus();

			if (selection != null) {
				this.window.setElements(new ArrayList());

				for (Object el : selection) {
					DiagramElement el3 = (DiagramElement) el;
					DiagramElement dc2 = (DiagramElement) GuiUtil.deepCopy(el3);
					this.window.getElements().add(dc2);
				}
			}

			t.consume();
			return;
		}

		if (this.keyPaste.match(t)) {
			self.requestFocus();

			// The clipboard is copied once more, so the pasted elements share nothing with the
			// clipboard or the originals.
			if (this.window.getElements() != null) {
				ArrayList copies = new ArrayList();

				for (Object element : this.window.getElements()) {
					DiagramElement i = (DiagramElement) element;
					copies.add((DiagramElement) GuiUtil.deepCopy(i));
				}

				// reconnect copied relations to the copied elements
				for (Object copy : copies) {
					DiagramElement i = (DiagramElement) copy;

					if (i instanceof GraphicLineElem) {
						GraphicLineElem rel = (GraphicLineElem) i;

						for (Object copy1 : copies) {
							DiagramElement j = (DiagramElement) copy1;

							if (j instanceof ConnectableElem) {

								if (rel.getEnd().getId() == j.getId()) {
									rel.setEnd((ConnectableElem) j);
								}

								if (rel.getStart().getId() == j.getId()) {
									rel.setStart((ConnectableElem) j);
								}
							}
						}
					}
				}

				// Copies are numbered consecutively above the current maximum: with ids up to 10
				// present, three copies become 11, 12 and 13.
				long id = this.computeNextId();

				for (Object copy : copies) {
					DiagramElement i = (DiagramElement) copy;
					i.attachGraphics(gc);
					i.setId(id);
					i.visible = true;
					++id;
				}

				elementList.addAll(copies);
				this.redraw(true);
				nextId = this.computeNextId();
				// The clipboard is emptied afterwards, so each copy or cut can be pasted only
				// once.
				this.window.setElements((ArrayList) null);
			}

			t.consume();
			return;
		}

		// Selects every element as one group and sets rubberBanding so that Delete and dragging
		// act on the whole group.
		if (this.keySelectAll.match(t)) {
			self.requestFocus();
			this.window.selectionModeButton.setSelected(true);
			self.selection = new ArrayList();

			for (Object element : self.elements) {
				DiagramElement di1 = (DiagramElement) element;
				self.selection.add(di1);
				di1.select();
			}

			self.rubberBanding = true;
			t.consume();
			return;
		}

		if (this.keyUndo.match(t)) {
			self.requestFocus();

			// Undo does nothing while a group is selected or an element is hovered.
			if (selection != null || hasSelection) {
				return;
			}

			if (this.history != null && this.history.size() > 0) {
				DiagramElement elem = (DiagramElement) this.history.remove(this.history.size() - 1);
				this.redoHistory.add(elem);

				// Undo flips the last history entry directly on the backing list, so the listener
				// does not record it again: after adding A, undo removes A, tags it REMOVE and
				// moves it to the redo list; redo then sees REMOVE, adds A back and tags it ADD.
				switch (Objects.requireNonNull(elem.lastAction)) {
					case REMOVE:
						this.elements.add(elem);
						elem.lastAction = EditAction.ADD;
						break;

					default:
						this.elements.remove(elem);
						elem.lastAction = EditAction.REMOVE;
				}
			}

			this.redraw(true);

			if (this.window.relationalModelCheck.isSelected() && !showTreeView()) {
				this.window.modelPanel.getChildren().clear();
			}

			Collections.sort(this.elements);
			// The listener was bypassed, so the window's element list is rebuilt here from the
			// sorted backing list.
			this.window.elementList.getItems().clear();
			this.window.elementList.getItems().addAll(this.elements);

			if (this.modified) {
				this.window.getCurrentModel().canvas.refreshElements();
			}

			t.consume();
			return;
		}

		if (this.keyRedo.match(t)) {

			if (this.redoHistory.size() > 0) {
				DiagramElement elem = (DiagramElement) this.redoHistory.remove(this.redoHistory
						.size()
						- 1);

				this.history.add(elem);

				switch (Objects.requireNonNull(elem.lastAction)) {
					case REMOVE:
						this.elements.add(elem);
						elem.lastAction = EditAction.ADD;
						break;

					default:
						this.elements.remove(elem);
						elem.lastAction = EditAction.REMOVE;
				}
			}

			this.redraw(true);

			if (this.window.relationalModelCheck.isSelected() && !showTreeView()) {
				this.window.modelPanel.getChildren().clear();
			}

			Collections.sort(this.elements);
			this.window.elementList.getItems().clear();
			this.window.elementList.getItems().addAll(this.elements);

			if (this.modified) {
				this.window.getCurrentModel().canvas.refreshElements();
			}

			t.consume();
			return;
		}

		// Arrow keys shift the whole diagram by 5 pixels; only up and left are checked first,
		// since isOutOfBounds tests only the top and left edges.
		switch (t.getCode()) {
			case UP:
				factor = -5.0D;
				if (canMoveBy(0.0D, factor)) {
					moveAll(0.0D, factor);
					self.redraw(true);
				}
				break;

			case DOWN:
				moveAll(0.0D, 5.0D);
				self.redraw(true);
				break;

			case LEFT:
				if (canMoveBy(-5.0D, 0.0D)) {
					moveAll(-5.0D, 0.0D);
					self.redraw(true);
				}
				break;

			case RIGHT:
				moveAll(5.0D, 0.0D);
				self.redraw(true);
				break;

			// S or F1 toggles between selection mode, clearing all selection state, and the tool
			// button the window stores as selectedTypeButton.
			case S:
			case F1:
				self.redraw(true);

				if (this.window.selectionModeButton.isSelected()) {
					self.selection = null;
					self.rubberBanding = false;
					self.hasSelection = false;
					self.selected = null;
					this.window.selectedTypeButton.fire();
				} else {
					this.window.selectionModeButton.fire();
				}

				t.consume();
				return;

			case BACK_SPACE:
			case DELETE:
				// A group is deleted element by element through the observed list, then the group
				// state is cleared.
				if (self.rubberBanding) {

					for (Object element : self.selection) {
						DiagramElement di2 = (DiagramElement) element;
						di2.erase();
						removeElementById(di2.getId());
					}

					this.selection = null;
					this.rubberBanding = false;
					this.redraw(true);
					return;
				}

				if (!this.hasSelection) {
					return;
				}

				this.selected.erase();

				// A single dockable element takes every line starting or ending at it along, so no
				// line is left without an element at one end.
				if (this.selected instanceof ConnectableElem) {
					ArrayList rels = this.relationsFrom(this.selected);
					ArrayList relsTo = this.relationsTo(this.selected);

					for (Object rel : rels) {
						GraphicLineElem gle = (GraphicLineElem) rel;
						gle.erase();
						this.elementList.remove(gle);
					}

					for (Object rel : relsTo) {
						GraphicLineElem gle = (GraphicLineElem) rel;
						gle.erase();
						this.elementList.remove(gle);
					}
				}

				this.elementList.remove(this.selected);
				this.hasSelection = false;
				this.selected = null;
				this.redraw(true);
				break;

			// Escape clears the menu flag and then cancels, in this order, a rubber band or a
			// pending connection including an unfinished reattach.
			case ESCAPE:
				if (self.menuOpen) {
					self.menuOpen = false;
				}

				if (self.rubberBanding) {
					self.rubberBanding = false;
					self.selection = null;
					self.redraw(false);
					return;
				}

				if (self.connectStep > 0) {

					if (startElement != null) {
						startElement.unhighlight();
					}

					startElement = null;

					if (endElement != null) {
						endElement.unhighlight();
					}

					endElement = null;
					self.redraw(true);
					this.refreshElements();
					this.window.toolGrid.setDisable(false);
					connectStep = 0;
					reattaching = false;
				}
		}

		// Every other key is consumed here, so it never reaches the parent nodes.
		t.consume();
	}

	/**
	 * Builds a new menu and new items on every call, which resets the docking item labels; hiding
	 * the menu clears menuOpen.
	 */
	private void buildContextMenu() {
		contextMenu = new ContextMenu();
		contextMenu.setOnHiding((WindowEvent t) -> {
			if (self.menuOpen) {
				self.menuOpen = false;
			}
		});

		changeTextItem = new MenuItem("Change Text");
		changeTextItem.setOnAction((ActionEvent event) -> {
			event.consume();
			NameInputDialog dialog = new NameInputDialog(self, menuX, menuY, selected.name);

			// The new text is taken only for text figures, from the dialog's text area once it has
			// returned.
			if (selected instanceof TextFigureElem) {
				((TextFigureElem) selected).setText(dialog.getTextArea().getText());
				window.elementList.refresh();

				if (self.window.relationalModelCheck.isSelected() && !showTreeView()) {
					self.window.modelPanel.getChildren().clear();
				}
			}

			self.menuOpen = false;
		});

		changeNameItem = new MenuItem("Change Name");
		changeNameItem.setOnAction((ActionEvent event) -> {
			event.consume();
			NameDialog dialog = new NameDialog(self, menuX, menuY, selected.name);

			// After a rename, the ends of all attached lines are placed again at the element's
			// current docking positions.
			if (selected instanceof ConnectableElem) {
				ArrayList relations = relationsTo(selected);
				((ConnectableElem) selected).setName(dialog.getNameField().getText());
				window.elementList.refresh();

				if (relations.size() > 0) {
					for (Object relation : relations) {
						GraphicLineElem relation1 = (GraphicLineElem) relation;
						relation1.erase();
						relation1.setX(((ConnectableElem) selected).getDockingPosition(relation1.getStartSide())[0]);
						relation1.setY(((ConnectableElem) selected).getDockingPosition(relation1.getStartSide())[1]);
						relation1.update();
					}
				}

				relations = relationsFrom(selected);

				if (relations.size() > 0) {
					for (Object relation : relations) {
						GraphicLineElem relation2 = (GraphicLineElem) relation;
						relation2.erase();
						relation2.setXEnd(((ConnectableElem) selected).getDockingPosition(relation2.getEndSide())[0]);
						relation2.setYEnd(((ConnectableElem) selected).getDockingPosition(relation2.getEndSide())[1]);
						relation2.update();
					}
				}

				if (self.window.relationalModelCheck.isSelected() && !showTreeView()) {
					self.window.modelPanel.getChildren().clear();
				}
			}

			self.menuOpen = false;
		});

		changeMinMaxItem = new MenuItem("Change Min/Max");
		changeMinMaxItem.setOnAction((ActionEvent event) -> {
			event.consume();
			GraphicLineElem selectedLine = (GraphicLineElem) selected;
			MinMaxDialog dialog = new MinMaxDialog(self, menuX, menuY, selectedLine.getMinimum(), selectedLine.getMaximum());
			selectedLine.setLabels(dialog.getMinField().getText(),
					dialog.getMaxField().getText());
			window.elementList.refresh();
			self.menuOpen = false;

			if (self.window.relationalModelCheck.isSelected() && !showTreeView()) {
				self.window.modelPanel.getChildren().clear();
			}
		});

		changeTpdItem = new MenuItem("Change T-P/D-ND");
		changeTpdItem.setOnAction((ActionEvent event) -> {
			event.consume();
			ExemptItem selectedExempt = (ExemptItem) selected;
			PtdInputDialog dialog = new PtdInputDialog(self, menuX, menuY, selectedExempt.getPartialValue(), selectedExempt.getDisjunctValue());
			selectedExempt.setValues(dialog.getPartialField().getText(),
					dialog.getDisjunctField().getText());
			window.elementList.refresh();
			self.menuOpen = false;

			if (self.window.relationalModelCheck.isSelected() && !showTreeView()) {
				self.window.modelPanel.getChildren().clear();
			}
		});

		transformEsRsItem = new MenuItem("ES/RS Transformation");
		transformEsRsItem.setOnAction((ActionEvent event) -> {
			event.consume();
			EntityProps element = (EntityProps) selected;
			EsRsTransformationDialog dialog = new EsRsTransformationDialog(self, menuX, menuY,
					selected.name, element.isCreateRelation(), element.getRelationName(), element.getRelationPrefix(),
					element.isCreateInserts(), element.getNumberRows(), false);
			element.setCreateRelation(dialog.getCreateRelation().isSelected());
			element.setRelationName(dialog.getRelationName().getText());
			// A null prefix is stored as an empty string.
			element.setRelationPrefix(
					dialog.getRelationPrefix().getText() == null ? "" : dialog.getRelationPrefix().getText());
			element.setCreateInserts(dialog.getCreateInserts().isSelected());
			// The row count field must hold a decimal integer that fits a long, otherwise
			// parseLong throws NumberFormatException.
			element.setNumberRows(Long.parseLong(dialog.getNumberRows().getText()));
			self.menuOpen = false;
			window.elementList.refresh();

			if (self.window.relationalModelCheck.isSelected() && !showTreeView()) {
				self.window.modelPanel.getChildren().clear();
			}
		});

		transformAttributeItem = new MenuItem("Attribute Transformation");
		transformAttributeItem.setOnAction((ActionEvent event) -> {
			event.consume();
			AttributeProps element = (AttributeProps) selected;

			// ColumnHolder elements are edited with the multivalue dialog; every other attribute
			// uses the column dialog, which is told whether the element is an EntityKey.
			if (selected instanceof ColumnHolder) {
				MultivalueAttributeDialog dialog = new MultivalueAttributeDialog(self, menuX,
						menuY, selected.name, element.isCreateColumn(),
						element.getColumnName(), element.getRelationName(),
						element.getRelationPrefix(), element.getColumnPostfix(), element.getColumnDatatype(),
						element.isAutoincrement(), element.isKey(), element.isNullable(),
						element.isUnique());
				element.setCreateColumn(dialog.getCreateColumn().isSelected());
				element.setColumnName(dialog.getColumnName().getText());
				element.setRelationName(dialog.getRelationName().getText());
				element.setRelationPrefix(dialog.getRelationPrefix().getText());
				element.setColumnPostfix(dialog.getColumnPostfix().getText());
				element.setColumnDatatype(dialog.getColumnDatatype().getText());
				element.setAutoincrement(dialog.getAutoincrement().isSelected());
				element.setKey(dialog.getKey().isSelected());
				element.setNullable(dialog.getNullable().isSelected());
				element.setUnique(dialog.getUnique().isSelected());
			} else {
				ColumnDialog dialog2 = new ColumnDialog(self, menuX, menuY, selected.name,
						element.isCreateColumn(), element.getColumnName(), element.getColumnPostfix(), element.getColumnDatatype(),
						(selected instanceof EntityKey), element.isAutoincrement(), element.getAutoincrementStart(), element.isKey(),
						element.isNullable(), element.isUnique(), element.getDataGeneration(), element.getParam1(),
						element.getParam1Label(), element.getParam2(), element.getParam2Label());
				element.setCreateColumn(dialog2.getCreateColumnCheck().isSelected());
				element.setColumnName(dialog2.getColumnNameField().getText());
				element.setColumnPostfix(dialog2.getColumnPostfixField().getText());
				element.setColumnDatatype(dialog2.getColumnDatatypeField().getText());
				element.setAutoincrement(dialog2.getAutoIncrementCheck().isSelected());
				// The start value must parse as a long in the same way as the row count.
				element.setAutoincrementStart(Long.parseLong(dialog2.getAutoIncrementStartField().getText()));
				element.setKey(dialog2.getKeyCheck().isSelected());
				element.setNullable(dialog2.getNullableCheck().isSelected());
				element.setUnique(dialog2.getUniqueCheck().isSelected());
				element.setDataGeneration((String) dialog2.getDataGenerationCombo().getSelectionModel().getSelectedItem());
				element.setParam1(dialog2.getParam1Field().getText());
				element.setParam1Label(dialog2.getParam1Label().getText());
				element.setParam2(dialog2.getParam2Field().getText());
				element.setParam2Label(dialog2.getParam2Label().getText());
			}

			window.elementList.refresh();
			self.menuOpen = false;

			if (self.window.relationalModelCheck.isSelected() && !showTreeView()) {
				self.window.modelPanel.getChildren().clear();
			}
		});

		// The first item keeps the line's start and lets the user pick a new end; its label
		// carries the end element's name.
		dockingItem1 = new MenuItem("Change Docking Point at ");
		dockingItem1.setOnAction((ActionEvent event) -> {
			reconnectRelation(relationTarget, relationSelected.getX(), relationSelected.getY(),
					relationSelected.getStartSide());
		});

		// The second item keeps the line's end as the fixed element and lets the user pick a new
		// start.
		dockingItem2 = new MenuItem("Change Docking Point at ");
		dockingItem2.setOnAction((ActionEvent event) -> {
			reconnectRelation(relationSource, relationSelected.getXEnd(), relationSelected.getYEnd(),
					relationSelected.getEndSide());
		});

		contextMenu.getItems().addAll(this.changeNameItem, this.changeTextItem, this.changeMinMaxItem,
				this.changeTpdItem,
				this.transformEsRsItem, this.transformAttributeItem, this.dockingItem1, this.dockingItem2);
	}

	// removes the selected relation and restarts the connection from the kept end
	private void reconnectRelation(ConnectableElem fixedEnd, double x, double y, byte side) {
		selected.erase();
		elementList.remove(selected);
		// Removing through the observed list puts the old line into the history; modified turns on
		// dock highlighting while the user picks the new end.
		modified = true;

		// The tool matching the old line's type is selected, so the filters and the press handler
		// send the next click to handleConnection with the same type code.
		if (selected instanceof EsRsRelation) {
			window.esRsRelationButton.setSelected(true);
		}

		if (selected instanceof DependencyRelation) {
			window.dependencyRelationButton.setSelected(true);
		}

		if (selected instanceof AssociationLink) {
			window.compositeAttributeButton.setSelected(true);
		}

		if (selected instanceof ConnectorItem) {
			window.attributeEntityButton.setSelected(true);
		}

		if (selected instanceof CompositionLink) {
			window.attributeRelationshipButton.setSelected(true);
		}

		if (selected instanceof WeakIdentifyingLink) {
			window.weakKeyButton.setSelected(true);
		}

		if (selected instanceof AttributeRelation) {
			window.isaButton.setSelected(true);
		}

		if (selected instanceof ColumnPairLink) {
			window.entityRelationshipButton.setSelected(true);
		}

		// Restores the pending-connection state as if the fixed end had just been clicked, so one
		// more click completes the new line.
		startElement = fixedEnd;
		endElement = null;
		startX = x;
		startY = y;
		startSide = side;
		connectStep = 1;
		reattaching = true;
		this.window.toolGrid.setDisable(true);
	}

	/**
	 * Removes only the first element with this id, and does so through the observed list so that
	 * the removal is recorded.
	 */
	private void removeElementById(long id) {

		for (int i = 0; i < this.elements.size(); i++) {
			DiagramElement el1 = (DiagramElement) this.elements.get(i);

			if (el1.getId() == id) {
				this.elementList.remove(i);
				return;
			}
		}
	}

	/**
	 * Ends a rubber band and repaints its members in their normal state.
	 */
	public final void cancelSelection() {
		if (rubberBanding) {
			rubberBanding = false;

			for (Object element : selection) {
				DiagramElement i = (DiagramElement) element;
				i.update();
			}

			selection = null;
		}
	}

	/**
	 * Clears the fixed 2000 by 2000 area rather than the current canvas size.
	 */
	private void clearCanvas() {
		gc.clearRect(0.0D, 0.0D, canvasWidth, canvasHeight);
	}

	private boolean canMoveBy(double x, double y) {

		for (Object element : elements) {
			DiagramElement i = (DiagramElement) element;

			if (isOutOfBounds(i.getX() + x, i.getY() + y, i)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Boxes and text figures are placed by their center, so half their size is subtracted: x 30
	 * with width 80 gives 30 - 40 < 0, out of bounds. Other elements test only their own point.
	 * Only the left and top edges are checked.
	 */
	private static boolean isOutOfBounds(double x, double y, DiagramElement i) {
		boolean ret;
		boolean ret2;

		if (!(i instanceof ConnectableElem) && !(i instanceof TextFigureElem)) {

			if (x < 0.0D || y < 0.0D) {
				ret = true;
			} else {
				ret = false;
			}

			ret2 = ret;
		} else {

			if (x - i.getWidth() / 2.0D < 0.0D || y - i.getHeight() / 2.0D < 0.0D) {
				ret = true;
			} else {
				ret = false;
			}

			ret2 = ret;
		}

		return ret2;
	}

	/**
	 * Returns the largest x plus width and y plus height over all dockable elements, or {0, 0}
	 * when there are none.
	 */
	public final double[] getContentSize() {
		double[] size = new double[2];
		double widthVal = 0.0D;
		double heightVal = 0.0D;

		for (Object element : elements) {
			DiagramElement i = (DiagramElement) element;

			if (i instanceof ConnectableElem) {

				if (widthVal < i.getX() + i.getWidth()) {
					widthVal = i.getX() + i.getWidth();
				}

				if (heightVal < i.getY() + i.getHeight()) {
					heightVal = i.getY() + i.getHeight();
				}
			}
		}

		size[0] = widthVal;
		size[1] = heightVal;
		return size;
	}

	public final ArrayList getElements() {
		return elements;
	}

	/**
	 * Adding through the observed list records the new elements in the history and in the window's
	 * list.
	 */
	public final void addElements(ArrayList elements) {
		this.elementList.addAll(elements);
	}

	public final File getFile() {
		return file;
	}

	public final void setFile(File file) {
		this.file = file;
	}

	/**
	 * Re-applies the tool filters and then shows the docking points of every dockable element.
	 */
	public final void refreshElements() {
		applyFilters();

		for (Object element : elements) {
			DiagramElement i = (DiagramElement) element;

			if (i instanceof ConnectableElem) {
				((ConnectableElem) i).showDockingPoints();
			}
		}
	}

	public final void resetInteraction() {
		rubberBanding = false;
		selection = null;
		startElement = null;
		connectStep = 0;
	}

	/**
	 * Sets visibility flags from the window's view menu: all plus text shows everything, all
	 * without text hides only text figures, otherwise everything is hidden and the chosen kinds
	 * are shown again below.
	 */
	public final void updateSelectionFlags() {

		if (this.window.allItem == null) {
			return;
		}

		if (this.window.allItem.isSelected() && this.window.textItem.isSelected()) {

			for (Object element : this.elements) {
				DiagramElement i = (DiagramElement) element;
				i.visible = true;
			}
		} else if (this.window.allItem.isSelected() && !this.window.textItem.isSelected()) {

			for (Object element : this.elements) {
				DiagramElement i = (DiagramElement) element;
				i.visible = !(i instanceof TextFigureElem);
			}
		} else {

			for (Object element : this.elements) {
				DiagramElement i = (DiagramElement) element;
				i.visible = false;
			}

			for (Object element : this.elements) {
				DiagramElement i = (DiagramElement) element;

				if (this.window.textItem.isSelected() && i instanceof TextFigureElem) {
					i.visible = true;
				}

				// Entities and categories are shown with their lines, but lines to their
				// attributes are hidden again; as the loop runs element by element, a later
				// element can reset the flag of a line written earlier.
				if ((this.window.esRsItem.isSelected() || this.window.esRsKeysItem.isSelected()) && (i instanceof EntityItem || i instanceof Category)) {
					i.visible = true;
					ArrayList rels = relationsFrom(i);

					for (Object rel : rels) {
						GraphicLineElem l = (GraphicLineElem) rel;
						l.visible = true;
					}

					rels = relationsTo(i);

					for (Object rel : rels) {
						GraphicLineElem l = (GraphicLineElem) rel;
						l.visible = true;
					}

					ArrayList children = getChildren(i);

					for (Object child : children) {
						Attribute a = (Attribute) child;
						rels = relationsFrom(a);

						for (Object rel : rels) {
							GraphicLineElem l = (GraphicLineElem) rel;
							l.visible = false;
						}

						rels = relationsTo(a);

						for (Object rel : rels) {
							GraphicLineElem l = (GraphicLineElem) rel;
							l.visible = false;
						}
					}
				}

				// With keys shown, the element's KeyLabel and EntityKey attributes and all their
				// lines become visible.
				if (this.window.esRsKeysItem.isSelected()) {
					ArrayList keys = getKeys(i);

					for (Object key : keys) {
						Attribute a = (Attribute) key;
						a.visible = true;
						ArrayList rels = relationsFrom(a);

						for (Object rel : rels) {
							GraphicLineElem l = (GraphicLineElem) rel;
							l.visible = true;
						}

						rels = relationsTo(a);

						for (Object rel : rels) {
							GraphicLineElem l = (GraphicLineElem) rel;
							l.visible = true;
						}
					}

					keys = getSecondaryKeys(i);

					for (Object key : keys) {
						Attribute a = (Attribute) key;
						a.visible = true;
						ArrayList rels = relationsFrom(a);

						for (Object rel : rels) {
							GraphicLineElem l = (GraphicLineElem) rel;
							l.visible = true;
						}

						rels = relationsTo(a);

						for (Object rel : rels) {
							GraphicLineElem l = (GraphicLineElem) rel;
							l.visible = true;
						}
					}
				}
			}
		}
	}

	// attributes connected to the given element by any relation
	private ArrayList getChildren(DiagramElement parent) {
		ArrayList children = new ArrayList();

		for (Object element : this.elements) {
			DiagramElement i = (DiagramElement) element;

			if (i instanceof GraphicLineElem) {
				GraphicLineElem l = (GraphicLineElem) i;

				if (l.getEnd().getId() == parent.getId() && l.getStart() instanceof Attribute) {
					children.add((Attribute) l.getStart());
				}

				if (l.getStart().getId() == parent.getId() && l.getEnd() instanceof Attribute) {
					children.add((Attribute) l.getEnd());
				}
			}
		}

		return children;
	}

	/**
	 * Collects the KeyLabel elements at the other end of any line touching the parent, matched by
	 * id and cast to Attribute.
	 */
	private ArrayList getKeys(DiagramElement parent) {
		ArrayList keys = new ArrayList();

		for (Object element : this.elements) {
			DiagramElement i = (DiagramElement) element;

			if (i instanceof GraphicLineElem) {
				GraphicLineElem l = (GraphicLineElem) i;

				if (l.getEnd().getId() == parent.getId() && l.getStart() instanceof KeyLabel) {
					keys.add((Attribute) l.getStart());
				}

				if (l.getStart().getId() == parent.getId() && l.getEnd() instanceof KeyLabel) {
					keys.add((Attribute) l.getEnd());
				}
			}
		}

		return keys;
	}

	/**
	 * Same search as getKeys, for EntityKey endpoints.
	 */
	private ArrayList getSecondaryKeys(DiagramElement parent) {
		ArrayList keys = new ArrayList();

		for (Object element : this.elements) {
			DiagramElement i = (DiagramElement) element;

			if (i instanceof GraphicLineElem) {
				GraphicLineElem l = (GraphicLineElem) i;

				if (l.getEnd().getId() == parent.getId() && l.getStart() instanceof EntityKey) {
					keys.add((Attribute) l.getStart());
				}

				if (l.getStart().getId() == parent.getId() && l.getEnd() instanceof EntityKey) {
					keys.add((Attribute) l.getEnd());
				}
			}
		}

		return keys;
	}

	/**
	 * One above the largest id present, or 1 for an empty diagram: ids 3, 8 and 5 give 9. Once the
	 * highest element is deleted, its id can be handed out again.
	 */
	public final long computeNextId() {
		long next = 0L;

		for (Object element : elements) {
			DiagramElement i = (DiagramElement) element;

			if (i.getId() > next) {
				next = i.getId();
			}
		}

		return next + 1L;
	}

	/**
	 * Shifts every element's position; lines move their end point as well and dockable elements
	 * recompute their docking points.
	 */
	private void moveAll(double dx, double dy) {

		for (Object element : elements) {
			DiagramElement i = (DiagramElement) element;
			i.setX(i.getX() + dx);
			i.setY(i.getY() + dy);

			if (i instanceof ConnectableElem) {
				ConnectableElem elem = (ConnectableElem) i;
				elem.updateDockingPoints();
			}

			if (i instanceof GraphicLineElem) {
				GraphicLineElem elem2 = (GraphicLineElem) i;
				elem2.setXEnd(elem2.getXEnd() + dx);
				elem2.setYEnd(elem2.getYEnd() + dy);
			}
		}
	}

	/**
	 * Shows the columns of one table in a new tree that takes the second slot of the model panel,
	 * or is appended when that slot does not exist yet.
	 */
	private void buildTree(RmTable table) {
		this.window.modelTreeItem = new TreeItem((Object) null);
		this.window.modelTree = new TreeView(this.window.modelTreeItem);
		this.window.modelTree.setShowRoot(false);

		if (this.window.modelPanel.getChildren().size() > 1) {
			this.window.modelPanel.getChildren().set(1, this.window.modelTree);
		} else {
			this.window.modelPanel.getChildren().add(this.window.modelTree);
		}

		this.window.modelTree.setCellFactory((treeView) -> new ColumnTreeCell(this));
		this.window.modelTreeItem.setExpanded(true);
		this.window.modelTreeItem.getChildren().clear();

		for (Object o : table.getColumns()) {
			AttributeNode node = (AttributeNode) o;
			TreeItem nodeItem = new TreeItem(node);
			this.window.modelTreeItem.getChildren().add(nodeItem);
		}
	}

	/**
	 * Rebuilds the relational model from the current elements; a StackOverflowError while building
	 * turns the relational check off and empties the panel. The new registry replaces the stored
	 * model.
	 */
	public final boolean showTreeView() {
		if (!this.window.relationalModelCheck.isSelected()) {
			return false;
		} else {
			DiagramRelationBuilder builder;

			try {
				builder = new DiagramRelationBuilder(this.window, this.elements, this.erModel);

				if (!builder.resolveRelations()) {
					return false;
				}

				this.erModel = builder.getRegistry();
			} catch (StackOverflowError ex) {
				this.window.modelPanel.getChildren().clear();
				this.window.relationalModelCheck.setSelected(false);
				return false;
			}

			ImageView entityImage = new ImageView(GuiConstants.esImage);
			entityImage.setFitHeight(20.0D);
			entityImage.setFitWidth(20.0D);
			this.window.elementTreeItem = new TreeItem((Object) null);
			this.window.elementTree = new TreeView(this.window.elementTreeItem);
			this.window.elementTree.setPrefHeight(600.0D);
			this.window.elementTree.setShowRoot(false);
			this.window.elementTree.setOnKeyReleased((KeyEvent t) -> {
				TreeView tree = (TreeView) t.getSource();
				TreeItem selItem = (TreeItem) tree.getSelectionModel().getSelectedItem();
				RmTable table2 = (RmTable) selItem.getValue();
				this.window.selectionModeButton.setSelected(true);
				this.redraw(true);
				this.selectById(table2.getElementId());
				this.buildTree(table2);
			});
			this.window.elementTree.setOnMouseClicked((MouseEvent t) -> {
				TreeView tree = (TreeView) t.getSource();
				TreeItem item = (TreeItem) tree.getSelectionModel().getSelectedItem();

				if (item != null) {
					RmTable table2 = (RmTable) item.getValue();
					this.window.selectionModeButton.setSelected(true);
					this.redraw(true);
					this.selectById(table2.getElementId());
					this.buildTree(table2);
				}

				t.consume();
			});

			if (this.window.modelPanel.getChildren().size() > 0) {
				this.window.modelPanel.getChildren().set(0, this.window.elementTree);
			} else {
				this.window.modelPanel.getChildren().add(this.window.elementTree);
			}

			this.window.elementTree.setCellFactory((treeView) -> new TableTreeCell(this));
			this.window.elementTreeItem.setExpanded(true);
			this.window.elementTreeItem.getChildren().clear();

			// each table lists the tables that reference it
			for (Object item : builder.getRegistry().getTables()) {
				RmTable table2 = (RmTable) item;
				TreeItem tableItem = new TreeItem(table2);
				this.window.elementTreeItem.getChildren().add(tableItem);

				for (Object registryTable : builder.getRegistry().getTables()) {
					RmTable regTable = (RmTable) registryTable;

					for (Object column : regTable.getColumns()) {
						AttributeNode columnNode = (AttributeNode) column;

						if (columnNode.getReferencedTable() != null && columnNode.getReferencedTable().getTableName().equals(table2.getTableName())) {
							TreeItem fkItem = new TreeItem(regTable);
							tableItem.getChildren().add(fkItem);
							break;
						}
					}
				}
			}

			// The first table is selected, shown on the canvas and its columns listed; without
			// tables the panel is emptied.
			if (this.window.elementTreeItem.getChildren().size() > 0) {
				this.window.elementTree.getSelectionModel().select(0);
				TreeItem selItemx = (TreeItem) this.window.elementTree.getSelectionModel().getSelectedItem();
				RmTable tablex = (RmTable) selItemx.getValue();
				this.window.selectionModeButton.setSelected(true);
				this.redraw(true);
				this.selectById(tablex.getElementId());
				this.buildTree(tablex);
			} else {
				this.window.modelPanel.getChildren().clear();
			}

			return true;
		}
	}

	public final Database getErModel() {
		return this.erModel;
	}

	/**
	 * Selects the first element with the given id; an unknown id changes nothing.
	 */
	public final void selectById(long id) {

		for (Object element : this.elements) {
			DiagramElement i = (DiagramElement) element;

			if (i.getId() == id) {
				i.select();
				return;
			}
		}
	}

	public final ERModelingWindow getWindow() {
		return this.window;
	}

	/**
	 * Collapses the item and, recursively, every non-leaf descendant.
	 */
	private void collapseTree(TreeItem treeItem) {

		if (treeItem != null && !treeItem.isLeaf()) {
			treeItem.setExpanded(false);

			for (Object o : treeItem.getChildren()) {
				TreeItem child = (TreeItem) o;
				this.collapseTree(child);
			}
		}

	}

	public final String getDiagramName() {
		return this.diagramName;
	}

	public final void setDiagramName(String name) {
		this.diagramName = name;
	}

	public final ObservableList getElementList() {
		return this.elementList;
	}

	/**
	 * Orders the side list by lower-cased name, so "apple" and "Banana" keep alphabetical order
	 * regardless of case.
	 */
	public final void sortEntitiesByName() {
		sortedEntities.sort(Comparator.comparing((DiagramElement el) -> el.getName().toLowerCase()));
	}

	public final ArrayList getSortedEntities() {
		return this.sortedEntities;
	}

	public final void setModified(boolean modified) {
		this.modified = modified;
	}

	public final DiagramTab getTab() {
		return this.tab;
	}
}
