/*
 * Turns mouse and scroll input on this canvas into diagram edits: Ctrl+scroll zooming, moving one
 * hovered element or a rectangle-selected group together with the line ends attached to it,
 * drawing and evaluating a rubber-band selection, hover selection mirrored into the list and table
 * views, and placing new elements or starting connections on a primary click. The handlers share
 * their state through fields: the press handler records start points and offsets, the drag handler
 * moves by the difference to the last offset, and the release handler turns a rubber band into
 * selectedElements. selectedElements, rectangleSelection, the hovered element with
 * elementIsSelected, selectCounterConnection and dsasadasd345435fghgfh decide which branch each
 * handler takes. While dsasadasd345435fghgfh is true, the drag, release and move handlers ignore
 * all input.
 */
package at.fos.ermodel.gui;

import java.awt.AWTException;
import java.awt.Robot;
import java.util.ArrayList;
import java.util.Iterator;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TreeItem;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.paint.Color;
import javafx.scene.transform.Scale;

/**
 * Canvas whose behaviour comes from the handlers that setHandler installs; every handler reads and
 * writes the shared fields below.
 */
public class A3 extends Canvas {
	/**
	 * setHandler installs the scroll handler through this reference, and each handler reads flags
	 * through it, so it must be non-null before setHandler runs.
	 */
	private A3 thisERMDrawCanvas;
	private U1 u1;
	private B3 view;

	/**
	 * Drawing target for the rubber band and the temporary connection line; it is also passed to
	 * every element created on a click.
	 */
	private GraphicsContext gc;

	// handling elements on the canvas:
	private boolean elementIsSelected = false;
	/**
	 * Element found under the pointer by the move handler; the shown code always sets it together
	 * with elementIsSelected (non-null with true, null with false).
	 */
	private Graphic_Main_Elem sdadasd34535trertertret = null;
	/**
	 * Last pointer position seen by press or drag; a drag moves by the event position minus this,
	 * then stores the new position, so movement is incremental. Example: press at (100,50), drag
	 * to (104,53) moves by (4,3) and stores (104,53).
	 */
	private double xOffset;
	private double yOffset;
	/**
	 * First element of a connection in progress; while selectCounterConnection is 1 the move
	 * handler draws a temporary line from the dock point below to the pointer.
	 */
	private Graphic_Main_Elem anyElem1;

	double dockXAnyElem1 = 0;
	double dockYAnyElem1 = 0;

	/**
	 * Read only by the move handler: 1 draws the temporary line from anyElem1, and 0 with
	 * connection mode set highlights dockable points only.
	 */
	private int selectCounterConnection = 0;

	/**
	 * Hit tests in every handler walk this list in order, and the first hit wins.
	 */
	private ArrayList<Graphic_Main_Elem> graphicElements;
	/**
	 * New elements from a click are added here.
	 */
	private ObservableList<Graphic_Main_Elem> graphicElementsObservable;

	/**
	 * Looked up by the hovered element's sdfsdfsdfd() value, first as a table, then as a column.
	 */
	private C4 relationalModel;

	/**
	 * Rebuilt and filled by the secondary-button press only while it is not showing.
	 */
	private ContextMenu contextMenu = new ContextMenu();
	/**
	 * Set on a secondary press over an element before the context menu opens; while it is true,
	 * the drag, release and move handlers return at once. The press handler clears it only when
	 * setContextMenuItems returns false.
	 */
	private boolean dsasadasd345435fghgfh;

	/**
	 * Rubber-band mode: the press records the start corner, the drag draws the band, and the
	 * release selects what it covers. It stays true after a non-empty selection.
	 */
	private boolean rectangleSelection = false;
	/**
	 * Start corner of the band; the release handler swaps start and end values so the start holds
	 * the smaller X and Y.
	 */
	private double selectRecX;
	private double selectRecY;
	private double selectRecXEnd;
	private double selectRecYEnd;

	/**
	 * Result of the last rubber-band release. While it is non-empty, dragging moves the whole
	 * group, and the move and release handlers only consume events.
	 */
	private ArrayList<Graphic_Main_Elem> selectedElements;

	/*
	 * stores if the diagram is zoomed out or in. (how often).
	 */
	private ArrayList<Double> zooming = new ArrayList<Double>();

	// mouse and scroll handlers: zooming, dragging, selecting, connecting and placing elements
	private void setHandler() {

		// Acts only with Ctrl held; other scroll events are left unconsumed for other handlers.
		thisERMDrawCanvas.setOnScroll(new EventHandler<ScrollEvent>() {
			@Override
			public void handle(ScrollEvent event) {

				if (event.isControlDown()) {
					// Non-negative deltaY zooms in by 1.05 and negative deltaY zooms out by 0.95.
					double zoomFactor = 1.05;
					double deltaY = event.getDeltaY();
					if (deltaY < 0) {
						zoomFactor = 0.95;
					}

					// zooming records the opposite factor of each step, 0.95 after a zoom in and
					// 1.05 after a zoom out.
					if (zoomFactor == 1.05) {
						zooming.add(0.95);
					} else {
						zooming.add(1.05);
					}

					// Each step appends another Scale instead of replacing one, so steps multiply:
					// with scaleX at 1, two zoom-in steps give 1.05 × 1.05 = 1.1025.
					thisERMDrawCanvas.getTransforms().add(
							new Scale(thisERMDrawCanvas.getScaleX()
									* zoomFactor, thisERMDrawCanvas.getScaleY()
									* zoomFactor));
					event.consume();
				}
			}
		});

		// Chooses one of three drag actions: move the selected group, move the hovered element, or
		// draw the rubber band.
		setOnMouseDragged(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				if (thisERMDrawCanvas.dsasadasd345435fghgfh)
					return;
				if (selectedElements != null && selectedElements.size() > 0) {
					// Appends a single asterisk to u1's text; the contains check stops it from
					// growing on every drag event.
					if (!u1.getText().contains("*")) {
						u1.setText(u1.getText() + "*");
					}
					// elements are selected to be moved
					for (Graphic_Main_Elem ge : selectedElements) {
						// First pass: if dsfsdfds435345esfsfd rejects the target position of any
						// group member, none of them moves.
						double newX = ge.xPos + (event.getX() - xOffset);
						double newY = ge.yPos + (event.getY() - yOffset);

						// On rejection every member is set to its current position, its attached
						// line ends are placed again at the current dock points, and the offsets
						// stay as they were. The next accepted drag therefore moves by the whole
						// distance from the last stored offset.
						if (!dsfsdfds435345esfsfd(newX, newY, selectedElements)) {
							event.consume();
							for (Graphic_Main_Elem geh : selectedElements) {
								newX = geh.xPos;
								newY = geh.yPos;
								geh.sdffdsfsdf4354357656(newX, newY);
								// Lines returned here get their start point set from the element's
								// dock point, and lines from sdfsdfds23432rwefsd get their end
								// point set. Every line change in this class calls dsfsdfsfd
								// before the coordinate change and safdsadasds32432456456 after
								// it.
								ArrayList<Graphic_LINE_Elem> gleListStart = dsfdsfdsjhkj456456(geh);
								if (gleListStart.size() > 0) {
									for (Graphic_LINE_Elem gle : gleListStart) {
										gle.dsfsdfsfd();
										// The cast expects every element with attached lines to be
										// a Graphic_Figure_Elem.
										gle.setxPos(((Graphic_Figure_Elem) geh)
												.getXYForGivenPoint(gle
														.getLineConnectedWithPointAtStart())[0]);
										gle.setyPos(((Graphic_Figure_Elem) geh)
												.getXYForGivenPoint(gle
														.getLineConnectedWithPointAtStart())[1]);
										gle.safdsadasds32432456456();
									}
								}
								ArrayList<Graphic_LINE_Elem> gleListEnd = sdfsdfds23432rwefsd(geh);
								if (gleListEnd.size() > 0) {
									for (Graphic_LINE_Elem gle : gleListEnd) {
										gle.dsfsdfsfd();
										gle.setxEnd(((Graphic_Figure_Elem) geh)
												.getXYForGivenPoint(gle
														.getLineConnectedWithPointAtEnd())[0]);
										gle.setyEnd(((Graphic_Figure_Elem) geh)
												.getXYForGivenPoint(gle
														.getLineConnectedWithPointAtEnd())[1]);
										gle.safdsadasds32432456456();
									}
								}
							}

							return;
						}
					}

					// Second pass, reached only when every member passed. The line ends are taken
					// from the dock point at the old position plus the delta, because the element
					// itself moves only afterwards. Example: dock (200,120) with delta (4,3) gives
					// a line end of (204,123).
					for (Graphic_Main_Elem ge : selectedElements) {
						double newX = ge.xPos + (event.getX() - xOffset);
						double newY = ge.yPos + (event.getY() - yOffset);
						ArrayList<Graphic_LINE_Elem> gleListStart = dsfdsfdsjhkj456456(ge);
						if (gleListStart.size() > 0) {
							for (Graphic_LINE_Elem gle : gleListStart) {
								gle.dsfsdfsfd();
								gle.setxPos(((Graphic_Figure_Elem) ge)
										.getXYForGivenPoint(gle
												.getLineConnectedWithPointAtStart())[0]
										+ (event.getX() - xOffset));
								gle.setyPos(((Graphic_Figure_Elem) ge)
										.getXYForGivenPoint(gle
												.getLineConnectedWithPointAtStart())[1]
										+ (event.getY() - yOffset));
								gle.safdsadasds32432456456();
							}
						}
						ArrayList<Graphic_LINE_Elem> gleListEnd = sdfsdfds23432rwefsd(ge);
						if (gleListEnd.size() > 0) {
							for (Graphic_LINE_Elem gle : gleListEnd) {
								gle.dsfsdfsfd();
								gle.setxEnd(((Graphic_Figure_Elem) ge)
										.getXYForGivenPoint(gle
												.getLineConnectedWithPointAtEnd())[0]
										+ (event.getX() - xOffset));
								gle.setyEnd(((Graphic_Figure_Elem) ge)
										.getXYForGivenPoint(gle
												.getLineConnectedWithPointAtEnd())[1]
										+ (event.getY() - yOffset));
								gle.safdsadasds32432456456();
							}
						}
						// The element moves after its lines, so the dock points read above still
						// belong to the old position.
						ge.sdffdsfsdf4354357656(newX, newY);
					}
					// Offsets are updated once, after the whole group has moved, so every member
					// used the same delta.
					xOffset = event.getX();
					yOffset = event.getY();
					// Both group methods run once per drag event, after all moves.
					dsfsdf12312456dgret(selectedElements);
					sdfdsf456456fghgf(selectedElements);
					event.consume();
					return;
				}
				if (elementIsSelected) {
					// Line elements cannot be dragged on their own; the event is consumed and
					// nothing changes.
					if (sdadasd34535trertertret instanceof Graphic_LINE_Elem) {
						event.consume();
						return;
					}

					if (!u1.getText().contains("*")) {
						u1.setText(u1.getText() + "*");
					}

					double newX = sdadasd34535trertertret.xPos
							+ (event.getX() - xOffset);
					double newY = sdadasd34535trertertret.yPos
							+ (event.getY() - yOffset);

					// If dsfdsf43534dfdfhg rejects the position, the handler returns without
					// moving, updating the offsets or consuming the event.
					if (!dsfdsf43534dfdfhg(newX, newY, sdadasd34535trertertret))
						return;

					// Same line update as the group path: the dock point at the old position plus
					// the delta, then the element moves.
					ArrayList<Graphic_LINE_Elem> gleListStart = dsfdsfdsjhkj456456(sdadasd34535trertertret);
					if (gleListStart.size() > 0) {
						for (Graphic_LINE_Elem gle : gleListStart) {
							gle.dsfsdfsfd();
							gle.setxPos(((Graphic_Figure_Elem) sdadasd34535trertertret)
									.getXYForGivenPoint(gle
											.getLineConnectedWithPointAtStart())[0]
									+ (event.getX() - xOffset));
							gle.setyPos(((Graphic_Figure_Elem) sdadasd34535trertertret)
									.getXYForGivenPoint(gle
											.getLineConnectedWithPointAtStart())[1]
									+ (event.getY() - yOffset));
							gle.safdsadasds32432456456();
						}
					}
					ArrayList<Graphic_LINE_Elem> gleListEnd = sdfsdfds23432rwefsd(sdadasd34535trertertret);
					if (gleListEnd.size() > 0) {
						for (Graphic_LINE_Elem gle : gleListEnd) {
							gle.dsfsdfsfd();
							gle.setxEnd(((Graphic_Figure_Elem) sdadasd34535trertertret)
									.getXYForGivenPoint(gle
											.getLineConnectedWithPointAtEnd())[0]
									+ (event.getX() - xOffset));
							gle.setyEnd(((Graphic_Figure_Elem) sdadasd34535trertertret)
									.getXYForGivenPoint(gle
											.getLineConnectedWithPointAtEnd())[1]
									+ (event.getY() - yOffset));
							gle.safdsadasds32432456456();
						}
					}
					sdadasd34535trertertret.sdffdsfsdf4354357656(newX, newY);
					xOffset = event.getX();
					yOffset = event.getY();
					// Wraps the single element in a list so it goes through the same
					// dsfsdfd456456rezrez call the release handler uses for a rubber-band
					// selection.
					ArrayList<Graphic_Main_Elem> elList = new ArrayList<Graphic_Main_Elem>();
					elList.add(sdadasd34535trertertret);
					dsfsdfd456456rezrez(elList);
					event.consume();
					return;
				} else {
					if (rectangleSelection) {
						// sfdsfsd43543 runs before each frame of the band is drawn.
						sfdsfsd43543();
						selectRecXEnd = event.getX();
						selectRecYEnd = event.getY();

						gc.setLineWidth(1);
						gc.setLineDashes(new double[] { 3 });
						gc.setStroke(Color.RED);

						// The four branches pick the top-left corner and positive sizes for any
						// drag direction. Example: start (100,80), pointer (60,120) takes the
						// second branch: strokeRect(60, 80, 40, 40).
						if (selectRecY < selectRecYEnd) {
							if (selectRecX < selectRecXEnd) {

								gc.strokeRect(selectRecX, selectRecY,
										(selectRecXEnd - selectRecX),
										(selectRecYEnd - selectRecY));
							} else {
								gc.strokeRect(selectRecXEnd, selectRecY,
										(selectRecX - selectRecXEnd),
										(selectRecYEnd - selectRecY));
							}

						} else {
							if (selectRecX < selectRecXEnd) {
								gc.strokeRect(selectRecX, selectRecYEnd,
										(selectRecXEnd - selectRecX),
										(selectRecY - selectRecYEnd));
							} else {
								gc.strokeRect(selectRecXEnd, selectRecYEnd,
										(selectRecX - selectRecXEnd),
										(selectRecY - selectRecYEnd));
							}
						}
						// Clears the dash pattern so later strokes on gc are solid.
						gc.setLineDashes(null);

						thisERMDrawCanvas.sdfsdfds3465er(false);
					}
					// Reached with no element hovered, so drags over empty canvas are consumed
					// even outside rubber-band mode.
					event.consume();
				}
			}
		});

		setOnMouseReleased(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				if (thisERMDrawCanvas.dsasadasd345435fghgfh)
					return;
				// With a group selected, releasing changes nothing, so the selection survives for
				// the next drag.
				if (selectedElements != null && selectedElements.size() > 0) {
					event.consume();
					return;
				}
				if (rectangleSelection) {
					// selection mode
					selectRecXEnd = event.getX();
					selectRecYEnd = event.getY();

					// Normalises the band so start holds the smaller and end the larger value.
					// Example: start X 100, end X 60 becomes start 60, end 100.
					if (selectRecXEnd < selectRecX) {
						double help = selectRecXEnd;
						selectRecXEnd = selectRecX;
						selectRecX = help;
					}

					if (selectRecYEnd < selectRecY) {
						double help = selectRecYEnd;
						selectRecYEnd = selectRecY;
						selectRecY = help;
					}

					sfdsfsd43543();
					// The query uses start values lowered by 1 and end values raised by 2, so
					// elements touching the band edge are included.
					selectedElements = thisERMDrawCanvas.sdfsdf21321456456(
							selectRecX - 1, selectRecY - 1, selectRecXEnd + 2,
							selectRecYEnd + 2);

					// An empty result leaves rubber-band mode. Otherwise rectangleSelection stays
					// true, so the next press stores fresh offsets and the following drag moves
					// the group.
					if (selectedElements.size() == 0) {
						rectangleSelection = false;
						sdfsdfds3465er(false);
					} else {
						// something is selected, also relational mapping, if
						// applicable
						dsfsdfd456456rezrez(selectedElements);
					}
					event.consume();
					return;
				}
			}
		});

		setOnMouseMoved(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				if (thisERMDrawCanvas.dsasadasd345435fghgfh)
					return;
				// Takes focus on every move, so keyboard input reaches the canvas while the
				// pointer is over it.
				thisERMDrawCanvas.requestFocus();

				if (selectedElements != null && selectedElements.size() > 0) {
					event.consume();
					return; // while elements are selected nothing else is
					// applicable
				}

				if (rectangleSelection) {
					// hinders every other selection type when a rectangle is
					// available
					event.consume();
					return;
				}

				// Redraws, highlights anyElem1, and draws a temporary line from its dock point to
				// the pointer. A connectable figure under the pointer, other than anyElem1, shows
				// its dockable point; index 2 of the returned array selects which one.
				if (selectCounterConnection == 1) {
					sdfsdfds3465er(true);
					sdfdsfdsdf34543erretwre();
					anyElem1.selectElem();
					gc.setStroke(C2.TEMPLINEColor);
					gc.strokeLine(dockXAnyElem1, dockYAnyElem1, event.getX(),
							event.getY());
					for (Graphic_Main_Elem gme : graphicElements) {
						if (anyElem1 != gme && gme instanceof Graphic_Figure_Elem
								&& gme.dsfsfds45645456(event.getX(), event.getY())) {
							// we are on some element
							double[] dockablePoints = ((Graphic_Figure_Elem) gme)
									.getDockablePoint(event.getX(),
											event.getY());
							if (dockablePoints != null && gme.isConnectable)
								((Graphic_Figure_Elem) gme).drawDockablePoint(
										C2.TEMPLINEColor,
										(int) dockablePoints[2]);
						}
					}
				}
				// Connection mode with nothing picked yet: same redraw and dockable-point
				// highlight, but with no line and no element excluded.
				if (isConnectionModeSet() && selectCounterConnection == 0) {
					// connection mode, nothing picked yet: highlight dockable points
					sdfsdfds3465er(true);
					sdfdsfdsdf34543erretwre();
					for (Graphic_Main_Elem gme : graphicElements) {
						if (gme instanceof Graphic_Figure_Elem
								&& gme.dsfsfds45645456(event.getX(), event.getY())) {
							// we are on some element
							double[] dockablePoints = ((Graphic_Figure_Elem) gme)
									.getDockablePoint(event.getX(),
											event.getY());
							if (dockablePoints != null && gme.isConnectable)
								((Graphic_Figure_Elem) gme).drawDockablePoint(
										C2.TEMPLINEColor,
										(int) dockablePoints[2]);
						}
					}
				}

				// check if some element is selected, if there is
				// nothing else to do
				if (!view.ermodelModeBTN.isSelected()
						&& !view.relationModelModeBTN.isSelected()) {
					// Hover selection below only runs while one of the two mode buttons is
					// selected.
					return;
				}

				// Selects the first hit in list order, mirrors it in graphicElemLV, and returns.
				for (Graphic_Main_Elem gme : graphicElements) {
					if (gme.dsfsfds45645456(event.getX(), event.getY())) {
						// element found, select
						gme.dgfdsfdssfd43534456();

						// and highlight in graphic tree view
						view.graphicElemLV.getSelectionModel().select(gme);

						// scroll down in graphic tree (aside the canvas area)
						view.graphicElemLV.scrollTo(view.graphicElemLV
								.getSelectionModel().getSelectedIndex());

						if (view.relationModelModeBTN.isSelected()) {
							// The table is searched by number first; if none matches, a column
							// with that number is used.
							T1 tableExists = relationalModel.getTableGivenNumber(gme.sdfsdfsdfd());
							if(tableExists == null) {
								tableExists = relationalModel.getColumnGivenNumber(gme.sdfsdfsdfd());
							}
							// Counts tree children until the table name matches. Without a match
							// the index ends at the child count.
							int indexOfTable = -1;
							if (tableExists != null) {
								indexOfTable = 0;
								for (TreeItem<T1> tableInTree : view.rootTableNode
										.getChildren()) {
									if (tableInTree.getValue().getTablename()
											.equals(tableExists.getTablename()))
										break;
									indexOfTable++;
								}
								// dsfsdfds7687683rew runs on the root before it is expanded and
								// the computed row is selected.
								dsfsdfds7687683rew(view.rootTableNode);
								view.rootTableNode.setExpanded(true);
								view.treeTableView.getSelectionModel()
										.select(indexOfTable);
								view.treeTableView.scrollTo(view.treeTableView
										.getSelectionModel()
										.getSelectedIndex());
								sfdsfsfdss324243wer(tableExists);
							}
						} else {
							// not in relational mode: clear the column view
							view.verticalBox.getChildren().clear();
						}

						// Only the previously hovered element, if it differs, gets
						// dfsdfssdf456456, so hovering the same element again leaves it as it is.
						if (sdadasd34535trertertret != null && gme != sdadasd34535trertertret) {
							sdadasd34535trertertret.dfsdfssdf456456();
						}
						sdadasd34535trertertret = gme;
						elementIsSelected = true;
						thisERMDrawCanvas.requestFocus();
						event.consume();
						return;
					}
				}

				// nothing found -> deselect
				if (sdadasd34535trertertret != null) {
					// an element was selected
					sdadasd34535trertertret.dfsdfssdf456456();
				}
				// nothing selected
				elementIsSelected = false;
				// Clearing both fields means a later primary press starts a rubber band instead of
				// an element move.
				sdadasd34535trertertret = null;

				// Redraws after the hovered element has been released.
				sdfsdfds3465er(true);

				event.consume();
			}
		});

		setOnMousePressed(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				// Focus first goes to u1's stackpane; the branches below move it back to the
				// canvas.
				u1.stackpane.requestFocus();

				// In rubber-band mode the press stores both a new band start and the drag offsets,
				// so the next drag can either move a selected group or draw a new band.
				if (rectangleSelection) {
					// start dragging rubber band
					selectRecX = event.getX();
					selectRecY = event.getY();
					xOffset = event.getX();
					yOffset = event.getY();

					event.consume();
					thisERMDrawCanvas.requestFocus();
					return;
				}

				// In a mode, pressing over a hovered element only stores the offsets for moving
				// it; pressing elsewhere starts a rubber band.
				if (event.getButton() == MouseButton.PRIMARY
						&& (view.ermodelModeBTN.isSelected() || view.relationModelModeBTN
								.isSelected())) {
					if (elementIsSelected) {
						xOffset = event.getX();
						yOffset = event.getY();
						event.consume();
						thisERMDrawCanvas.requestFocus();
						return;
					}
					selectRecX = event.getX();
					selectRecY = event.getY();
					rectangleSelection = true;
					event.consume();
					thisERMDrawCanvas.requestFocus();
					return;
				}

				if (event.getButton() == MouseButton.SECONDARY
						&& elementIsSelected) {
					// Blocks the other handlers while the menu is being built. If
					// setContextMenuItems returns false, the flag is cleared and no menu is shown;
					// the menu opens 2 pixels right of the pointer.
					thisERMDrawCanvas.dsasadasd345435fghgfh = true;
					if (!thisERMDrawCanvas.contextMenu.isShowing()) {
						thisERMDrawCanvas.createContextMenu();
						boolean show = thisERMDrawCanvas.setContextMenuItems(
								event.getScreenX() + 2, event.getScreenY());
						if (show == false) {
							event.consume();
							thisERMDrawCanvas.requestFocus();
							thisERMDrawCanvas.dsasadasd345435fghgfh = false;
							return;
						}

						thisERMDrawCanvas.contextMenu.show(
								thisERMDrawCanvas, event.getScreenX() + 2,
								event.getScreenY());
						event.consume();
						thisERMDrawCanvas.requestFocus();
					}
					return;
				}

				// Creating and connecting elements only reacts to the primary button.
				if (event.getButton() != MouseButton.PRIMARY) {
					// only primary button possible in the case where elements
					// have to be created
					return;
				}

				// Each connection button passes the first hit of its allowed element types to
				// sdfsdfsfds234324rew with its own code: 0 attrToAttr, 1 attrToES, 2 attrToRS, 6
				// rsidToESWeak, 4 rsisaGe, 5 rsisaSp, 3 rsToES, 7 rsidToES. A click on any other
				// spot does nothing.
				if (view.attrToAttrBTN.isSelected()) {
					for (Graphic_Main_Elem gme : graphicElements) {
						if (gme.dsfsfds45645456(event.getX(), event.getY())
								&& (gme instanceof Graphic_ATTR_Elem
										|| gme instanceof Graphic_ATTR_Key_Elem
										|| gme instanceof Graphic_ATTR_Weak_Key_Elem || gme instanceof Graphic_ATTR_Multi_Elem)) {
							sdfsdfsfds234324rew(gme, 0, event.getX(), event.getY(),
									event.getScreenX(), event.getScreenY());
							thisERMDrawCanvas.requestFocus();
							return;
						}
					}
				} else if (view.attrToESBTN.isSelected()) {
					for (Graphic_Main_Elem gme : graphicElements) {
						if (gme.dsfsfds45645456(event.getX(), event.getY())
								&& (gme instanceof Graphic_ATTR_Elem
										|| gme instanceof Graphic_ATTR_Key_Elem
										|| gme instanceof Graphic_ATTR_Weak_Key_Elem
										|| gme instanceof Graphic_ATTR_Multi_Elem || gme instanceof Graphic_ES_Elem || gme instanceof Graphic_ES_Assoc_Elem
										|| gme instanceof Graphic_ES_Weak_Elem)) {
							sdfsdfsfds234324rew(gme, 1, event.getX(), event.getY(),
									event.getScreenX(), event.getScreenY());
							thisERMDrawCanvas.requestFocus();
							return;

						}
					}
				} else if (view.attrToRSBTN.isSelected()) {
					for (Graphic_Main_Elem gme : graphicElements) {
						if (gme.dsfsfds45645456(event.getX(), event.getY())
								&& (gme instanceof Graphic_ATTR_Elem
										|| gme instanceof Graphic_ATTR_Key_Elem
										|| gme instanceof Graphic_ATTR_Weak_Key_Elem
										|| gme instanceof Graphic_ATTR_Multi_Elem || gme instanceof Graphic_RS_Elem)) {
							sdfsdfsfds234324rew(gme, 2, event.getX(), event.getY(),
									event.getScreenX(), event.getScreenY());
							thisERMDrawCanvas.requestFocus();
							return;
						}
					}
				} else if (view.rsidToESWeakBTN.isSelected()) {
					for (Graphic_Main_Elem gme : graphicElements) {
						if (gme.dsfsfds45645456(event.getX(), event.getY())
								&& (gme instanceof Graphic_RS_Identifying_Elem || gme instanceof Graphic_ES_Weak_Elem)) {
							sdfsdfsfds234324rew(gme, 6, event.getX(), event.getY(),
									event.getScreenX(), event.getScreenY());
							thisERMDrawCanvas.requestFocus();
							return;
						}
					}
				} else if (view.rsisaGeToESBTN.isSelected()) {
					for (Graphic_Main_Elem gme : graphicElements) {
						if (gme.dsfsfds45645456(event.getX(), event.getY())
								&& (gme instanceof Graphic_ES_Weak_Elem
										|| gme instanceof Graphic_ES_Elem || gme instanceof Graphic_RS_ISA_Elem)) {
							sdfsdfsfds234324rew(gme, 4, event.getX(), event.getY(),
									event.getScreenX(), event.getScreenY());
							thisERMDrawCanvas.requestFocus();
							return;
						}
					}
				} else if (view.rsisaSpToESBTN.isSelected()) {
					for (Graphic_Main_Elem gme : graphicElements) {
						if (gme.dsfsfds45645456(event.getX(), event.getY())
								&& (gme instanceof Graphic_ES_Elem || gme instanceof Graphic_RS_ISA_Elem)) {
							sdfsdfsfds234324rew(gme, 5, event.getX(), event.getY(),
									event.getScreenX(), event.getScreenY());
							thisERMDrawCanvas.requestFocus();
							return;
						}
					}
				} else if (view.rsToESBTN.isSelected()) {
					// Accepts any figure element except the ISA element.
					for (Graphic_Main_Elem gme : graphicElements) {
						if (gme.dsfsfds45645456(event.getX(), event.getY())
								&& (gme instanceof Graphic_Figure_Elem && !(gme instanceof Graphic_RS_ISA_Elem))) {
							sdfsdfsfds234324rew(gme, 3, event.getX(), event.getY(),
									event.getScreenX(), event.getScreenY());
							thisERMDrawCanvas.requestFocus();
							return;
						}
					}
				} else if (view.rsidToESBTN.isSelected()) {
					for (Graphic_Main_Elem gme : graphicElements) {
						if (gme.dsfsfds45645456(event.getX(), event.getY())
								&& (gme instanceof Graphic_RS_Identifying_Elem
										|| gme instanceof Graphic_ES_Elem
										|| gme instanceof Graphic_ES_Weak_Elem || gme instanceof Graphic_ES_Assoc_Elem)) {
							sdfsdfsfds234324rew(gme, 7, event.getX(), event.getY(),
									event.getScreenX(), event.getScreenY());
							thisERMDrawCanvas.requestFocus();
							return;
						}
					}
				} else {

					// normal create modes

					Graphic_Main_Elem gese = null;

					String name = null;

					// The mode, ISA and text buttons skip the A5 name dialog; every other button
					// opens it, and if isDoNothing returns true, nothing is created.
					if (view.ermodelModeBTN.isSelected()
							|| view.rsISABTN.isSelected() || view.textElemBTN.isSelected() ||
							view.textWithoutBorderElemBTN.isSelected()) {

					} else {
						A5 ermend = new A5(
								thisERMDrawCanvas, event.getScreenX(),
								event.getScreenY(), null, view.menuDarkMode.isSelected());
						if (ermend.isDoNothing())
							return;
						name = ermend.getNameTF().getText();
					}

					if(view.textElemBTN.isSelected() ||
							view.textWithoutBorderElemBTN.isSelected()){

						// Text elements take their content from the A7 dialog's text area; the
						// borderless button only changes hasBorder to false.
						A7 ermend = new A7(
								thisERMDrawCanvas, event.getScreenX(),
								event.getScreenY(), null, view.menuDarkMode.isSelected());
						if (ermend.isDoNothing())
							return;
						name = ermend.getTextTA().getText();

						boolean hasBorder = true;
						if(view.textWithoutBorderElemBTN.isSelected()){
							hasBorder = false;
						}

						gese = new Graphic_Text_Elem(gc, event.getX(),
								event.getY(), name, hasBorder, thisERMDrawCanvas.sdfsddf345ersdf());
					}

					// These are separate ifs, not else-ifs, so when several buttons report
					// selected, the last matching one decides gese.
					if (view.esBTN.isSelected())
						gese = new Graphic_ES_Elem(gc, event.getX(),
								event.getY(), name, thisERMDrawCanvas.sdfsddf345ersdf());
					if (view.esWeakBTN.isSelected())
						gese = new Graphic_ES_Weak_Elem(gc, event.getX(),
								event.getY(), name, thisERMDrawCanvas.sdfsddf345ersdf());
					if (view.esAssociativeBTN.isSelected())
						gese = new Graphic_ES_Assoc_Elem(gc, event.getX(),
								event.getY(), name, thisERMDrawCanvas.sdfsddf345ersdf());
					if (view.rsBTN.isSelected())
						gese = new Graphic_RS_Elem(gc, event.getX(),
								event.getY(), name, thisERMDrawCanvas.sdfsddf345ersdf());
					if (view.rsIDBTN.isSelected())
						gese = new Graphic_RS_Identifying_Elem(gc, event.getX(),
								event.getY(), name, thisERMDrawCanvas.sdfsddf345ersdf());
					// The ISA element always gets the name "ISA"; partial or total and disjunct or
					// not disjunct come from the A6 dialog's text fields.
					if (view.rsISABTN.isSelected()) {
						A6 ermend = new A6(thisERMDrawCanvas,
								event.getScreenX(), event.getScreenY(), null,
								null, view.menuDarkMode.isSelected());
						if (ermend.isDoNothing())
							return;
						gese = new Graphic_RS_ISA_Elem(gc, event.getX(),
								event.getY(), "ISA", thisERMDrawCanvas.sdfsddf345ersdf());
						((Graphic_RS_ISA_Elem) gese).setPartial_or_total(ermend
								.getP_tTF().getText());
						((Graphic_RS_ISA_Elem) gese)
								.setDisjunct_or_notdisjunct(ermend.getD_ndTF()
										.getText());
					}
					// The derived buttons create the same two attribute types with the flag true
					// instead of false.
					if (view.attrOneBTN.isSelected())
						gese = new Graphic_ATTR_One_Elem(gc, event.getX(),
								event.getY(), name, false, thisERMDrawCanvas.sdfsddf345ersdf());
					if (view.attrMultiBTN.isSelected())
						gese = new Graphic_ATTR_Multi_Elem(gc, event.getX(),
								event.getY(), name, false, thisERMDrawCanvas.sdfsddf345ersdf());
					if (view.attrDerivedOneBTN.isSelected())
						gese = new Graphic_ATTR_One_Elem(gc, event.getX(),
								event.getY(), name, true, thisERMDrawCanvas.sdfsddf345ersdf());
					if (view.attrDerivedMultiBTN.isSelected())
						gese = new Graphic_ATTR_Multi_Elem(gc, event.getX(),
								event.getY(), name, true, thisERMDrawCanvas.sdfsddf345ersdf());
					if (view.attrKeyBTN.isSelected())
						gese = new Graphic_ATTR_Key_Elem(gc, event.getX(),
								event.getY(), name, thisERMDrawCanvas.sdfsddf345ersdf());
					if (view.attrWeakKeyBTN.isSelected())
						gese = new Graphic_ATTR_Weak_Key_Elem(gc, event.getX(),
								event.getY(), name, thisERMDrawCanvas.sdfsddf345ersdf());
					// safdsadasds32432456456 runs on the new element before it is added to the
					// observable list.
					gese.safdsadasds32432456456();
					graphicElementsObservable.add(gese);

					// presses TAB, except on Linux
					String operatingSystem = System.getProperty("os.name");
					// Checks os.name for "linux" ignoring case; if Robot cannot be created, the
					// AWTException is ignored and the new element stays added.
					if (!operatingSystem.toLowerCase().contains("linux")) {
						try {
							Robot robot = new Robot();
							robot.keyPress(java.awt.event.KeyEvent.VK_TAB);
							robot.keyRelease(java.awt.event.KeyEvent.VK_TAB);
						} catch (AWTException e) {
							// ignored
						}
					}

					// In relational mode, verticalBox is cleared only when dsfdsdfssdf45645re
					// returns false.
					if (view.relationModelModeBTN.isSelected()) {
						if (!dsfdsdfssdf45645re()) {
							view.verticalBox.getChildren().clear();
						}
					}
					thisERMDrawCanvas.requestFocus();
				}
			}
		});

	}
}
