/*
 * Draws an entity-relationship diagram on a JavaFX canvas and handles every keyboard action on it.
 * The elements live in graphicElements. sdfdsfd567657rrt routes each key event: clipboard
 * shortcuts go through the view's copy list, undo and redo move elements between pastActions and
 * futureActions, and the arrow, Delete, Escape and F1 keys change the current selection. Two kinds
 * of selection are shared state. One is the list selectedElements together with
 * rectangleSelection. The other is a single element held with elementIsSelected. After each change
 * the handler repaints through sdfsdfds3465er, which draws figures and texts first and lines
 * afterwards.
 */
package at.fos.ermodel.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Optional;
import javafx.collections.ObservableList;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.transform.Scale;

/**
 * Besides the canvas, it keeps the element lists, the selection, the undo history and the shortcut
 * definitions that the key handler checks in a fixed order.
 */
public class A3 extends Canvas {
    /**
     * The key handler uses this reference to reach the context menu, request focus and read the
     * dsasadasd345435fghgfh flag.
     */
    private A3 thisERMDrawCanvas = this; // used for access to the Canvas in the same class
    /**
     * Ctrl+0 restores these sizes after undoing the recorded zoom factors.
     */
    private double canvasWidth = 2000; // original Width of the canvas
    private double canvasHeight = 2000; // original Height of the canvas
    private B3 view; // the view/GUI
    private GraphicsContext gc; // for direct manipulation of the canvas
    private boolean elementIsSelected = false; // true while a single element is selected
    private Graphic_Main_Elem sdadasd34535trertertret = null; // the single selected element
    private boolean connectionModeSet; // when set, the connection helpers are rebuilt after undo or redo
    /**
     * anyElem1 and anyElem2 are the two elements picked while a connection is being made. Escape
     * calls dfsdfssdf456456 on each of them and then clears them.
     */
    private Graphic_Main_Elem anyElem1;
    private Graphic_Main_Elem anyElem2;
    /**
     * Set through dsfdsfdsfds345435trefd. Escape cancels the connection pick only while this
     * counter is above zero, and then puts it back to 0.
     */
    private int selectCounterConnection = 0;

    private ArrayList<Graphic_Main_Elem> graphicElements; // for holding ALL Elements which shall be displayed in the
    // Canvas

    private ObservableList<Graphic_Main_Elem> graphicElementsObservable; // for holding ALL Top-Level Elements which
                                                                         // shall be displayed in the Canvas

    private long elementID;
    /**
     * Delete checks this flag before anything else. When it is set, the removal runs over
     * selectedElements rather than over the single selected element.
     */
    private boolean rectangleSelection = false; // if a rectangle-selection is active (true) or not (false)
    /**
     * Cut and copy read this list only when it is non-null. The single element held through
     * elementIsSelected is therefore never placed on the clipboard.
     */
    private ArrayList<Graphic_Main_Elem> selectedElements; // when a rectangle-selection is active, this list hold
    // all elements which are selected
    private ArrayList<Double> zooming = new ArrayList<Double>();

    /**
     * The handler below tests these combinations in a fixed order. sdfsdfds4564556 is Ctrl+0,
     * which resets the zoom, and dsfsdfdsf56456 is Ctrl+S, which saves. sadsdsadsad213213 is
     * Ctrl+C, dsfsfdsfd456456 is Ctrl+X, dfgsdd456456 is Ctrl+V and asdadsa324324 is Ctrl+A.
     * dsfsdfds67678768 is Ctrl+Y, which redoes.
     */
    final KeyCombination sdfsdfds4564556 = new KeyCodeCombination(KeyCode.DIGIT0, KeyCombination.CONTROL_DOWN);
    final KeyCombination keyCombinationCTRL_R = new KeyCodeCombination(KeyCode.R, KeyCombination.CONTROL_DOWN);
    final KeyCombination keyCombinationCTRL_O = new KeyCodeCombination(KeyCode.O, KeyCombination.CONTROL_DOWN);
    final KeyCombination keyCombinationCTRL_E = new KeyCodeCombination(KeyCode.E, KeyCombination.CONTROL_DOWN);
    final KeyCombination keyCombinationCTRL_N = new KeyCodeCombination(KeyCode.N, KeyCombination.CONTROL_DOWN);
    final KeyCombination dsfsdfdsf56456 = new KeyCodeCombination(KeyCode.S, KeyCombination.CONTROL_DOWN);
    final KeyCombination sadsdsadsad213213 = new KeyCodeCombination(KeyCode.C, KeyCombination.CONTROL_DOWN);
    final KeyCombination dsfsfdsfd456456 = new KeyCodeCombination(KeyCode.X, KeyCombination.CONTROL_DOWN);
    final KeyCombination dfgsdd456456 = new KeyCodeCombination(KeyCode.V, KeyCombination.CONTROL_DOWN);
    final KeyCombination asdadsa324324 = new KeyCodeCombination(KeyCode.A, KeyCombination.CONTROL_DOWN);
    final KeyCombination keyCombinationCTRL_Z = new KeyCodeCombination(KeyCode.Z, KeyCombination.CONTROL_DOWN);
    final KeyCombination dsfsdfds67678768 = new KeyCodeCombination(KeyCode.Y, KeyCombination.CONTROL_DOWN);

    /**
     * pastActions and futureActions are used as stacks whose top is the last entry. Undo moves an
     * element from pastActions to futureActions, and redo moves it back.
     */
    private ArrayList<Graphic_Main_Elem> pastActions;
    private ArrayList<Graphic_Main_Elem> futureActions;

    /**
     * The answer depends on checkType. For 3, the method returns true at once unless one figure is
     * a weak entity and the other an identifying relationship; a valid pair then falls through to
     * the default test. For 4, 6 and 7, it is true if any line of the matching subtype touches
     * either figure at either end. For any other value, it is true only if some line joins the two
     * figures, in either direction.
     */
    private boolean checkIfConnectionExists(Graphic_Figure_Elem figure1, Graphic_Figure_Elem figure2,
            int checkType) {
        // check type 3 only allows a weak entity together with an identifying relationship
        if (checkType == 3
                && !(figure1 instanceof Graphic_ES_Weak_Elem && figure2 instanceof Graphic_RS_Identifying_Elem)
                && !(figure2 instanceof Graphic_ES_Weak_Elem && figure1 instanceof Graphic_RS_Identifying_Elem))
            return true;
        // Only line elements are inspected. Figures and texts in the list never affect the result.
        for (Graphic_Main_Elem gme : graphicElements) {
            if (gme instanceof Graphic_LINE_Elem) {
                switch (checkType) {
                    case 4:
                        // Each of the four tests for a type looks at one endpoint. For example, a
                        // single Graphic_LINE_RSISAG_ES_Elem whose end is figure2 is enough to
                        // return true under type 4, whatever figure1 is.
                        if (gme instanceof Graphic_LINE_RSISAG_ES_Elem
                                && ((Graphic_LINE_Elem) gme).getConnectedWithStart() == figure1)
                            return true;
                        if (gme instanceof Graphic_LINE_RSISAG_ES_Elem
                                && ((Graphic_LINE_Elem) gme).getConnectedWithEnd() == figure1)
                            return true;
                        if (gme instanceof Graphic_LINE_RSISAG_ES_Elem
                                && ((Graphic_LINE_Elem) gme).getConnectedWithStart() == figure2)
                            return true;
                        if (gme instanceof Graphic_LINE_RSISAG_ES_Elem
                                && ((Graphic_LINE_Elem) gme).getConnectedWithEnd() == figure2)
                            return true;
                        break;
                    case 6:
                        if (gme instanceof Graphic_LINE_RSID_ESWEAK_Elem
                                && ((Graphic_LINE_Elem) gme).getConnectedWithStart() == figure1)
                            return true;
                        if (gme instanceof Graphic_LINE_RSID_ESWEAK_Elem
                                && ((Graphic_LINE_Elem) gme).getConnectedWithEnd() == figure1)
                            return true;
                        if (gme instanceof Graphic_LINE_RSID_ESWEAK_Elem
                                && ((Graphic_LINE_Elem) gme).getConnectedWithStart() == figure2)
                            return true;
                        if (gme instanceof Graphic_LINE_RSID_ESWEAK_Elem
                                && ((Graphic_LINE_Elem) gme).getConnectedWithEnd() == figure2)
                            return true;
                        break;
                    case 7:
                        if (gme instanceof Graphic_LINE_RSID_ES_Elem
                                && ((Graphic_LINE_Elem) gme).getConnectedWithStart() == figure1)
                            return true;
                        if (gme instanceof Graphic_LINE_RSID_ES_Elem
                                && ((Graphic_LINE_Elem) gme).getConnectedWithEnd() == figure1)
                            return true;
                        if (gme instanceof Graphic_LINE_RSID_ES_Elem
                                && ((Graphic_LINE_Elem) gme).getConnectedWithStart() == figure2)
                            return true;
                        if (gme instanceof Graphic_LINE_RSID_ES_Elem
                                && ((Graphic_LINE_Elem) gme).getConnectedWithEnd() == figure2)
                            return true;
                        break;
                    default:
                        // Endpoints are compared by reference, so a copy of a figure never matches
                        // the original.
                        if ((((Graphic_LINE_Elem) gme).getConnectedWithEnd() == figure1
                                && ((Graphic_LINE_Elem) gme).getConnectedWithStart() == figure2)
                                || (((Graphic_LINE_Elem) gme).getConnectedWithEnd() == figure2
                                        && ((Graphic_LINE_Elem) gme).getConnectedWithStart() == figure1))
                            return true;
                        break;
                }
            }
        }

        return false;
    }

    /**
     * Selects every element, marks each one with selectElem, and sets rectangleSelection. Delete
     * and Cut then handle the whole diagram like a rectangle selection.
     */
    public void sdfdsfdsf43645re() {
        selectedElements = new ArrayList<Graphic_Main_Elem>();
        for (Graphic_Main_Elem gme : graphicElements) {
            selectedElements.add(gme);
            gme.selectElem();
        }
        rectangleSelection = true;
    }

    /**
     * Repaints in two passes, figures and texts first and lines second, so lines are painted over
     * figures. Passing null to both passes means no element is skipped. The clearCanvas flag
     * decides whether sfdsfsd43543 runs first.
     */
    public void sdfsdfds3465er(boolean clearCanvas) {
        if (clearCanvas)
            sfdsfsd43543();

        dsfsdf12312456dgret(null);
        sdfdsf456456fghgf(null);

    }

    /**
     * Repaints without clearing the canvas first, and skips every element that is in the list
     * passed in.
     */
    public void dsfsdfd456456rezrez(ArrayList<Graphic_Main_Elem> without) {
        dsfsdf12312456dgret(without);
        sdfdsf456456fghgf(without);

    }

    private void dsfsdf12312456dgret(ArrayList<Graphic_Main_Elem> without) {
        for (Graphic_Main_Elem gme : graphicElements) {
            if (gme instanceof Graphic_Figure_Elem || gme instanceof Graphic_Text_Elem) {
                // The helper returns false when gme is in the list, so listed elements are
                // skipped. A null list draws everything.
                if (without != null && !(sadsadaads435435rete(without, gme)))
                    continue;
                gme.safdsadasds32432456456();
            }
        }
    }

    private void sdfdsf456456fghgf(ArrayList<Graphic_Main_Elem> without) {
        for (Graphic_Main_Elem gme : graphicElements) {
            if (gme instanceof Graphic_LINE_Elem) {
                if (without != null && !(sadsadaads435435rete(without, gme))) {
                    continue;
                }
                gme.safdsadasds32432456456();
            }
        }
    }

    /**
     * Collects the ES_Main and RS_Main elements in the order of graphicElements. The returned list
     * is a new local one and does not touch the selectedElements field.
     */
    private ArrayList<Graphic_Main_Elem> getFiguresAndKeyElements() {
        ArrayList<Graphic_Main_Elem> selectedElements = new ArrayList<Graphic_Main_Elem>();
        for (Graphic_Main_Elem gme : graphicElements) {
            if (gme instanceof Graphic_ES_Main_Elem)
                selectedElements.add(gme);
            if (gme instanceof Graphic_RS_Main_Elem)
                selectedElements.add(gme);
        }
        return selectedElements;
    }

    /**
     * Returns false when figure is in the list and true otherwise. indexOf compares with equals,
     * so the result depends on how the element classes define equality.
     */
    private boolean sadsadaads435435rete(ArrayList<Graphic_Main_Elem> without, Graphic_Main_Elem figure) {
        boolean found = true;
        if (without.indexOf(figure) >= 0) {
            return false;
        }
        return found;
    }

    public void dsfdsfdsfds345435trefd(int selectCounter) {
        this.selectCounterConnection = selectCounter;
    }

    public ArrayList<Graphic_LINE_Elem> dsfdsfdsjhkj456456(Graphic_Main_Elem elementSelected) {
        ArrayList<Graphic_LINE_Elem> gle = new ArrayList<Graphic_LINE_Elem>();
        for (Graphic_Main_Elem gme : graphicElements) {
            // Matches lines by the value of sdfsdfsdfd() and not by reference. Every line in
            // graphicElements must have a start figure set, because it is dereferenced here.
            if (gme instanceof Graphic_LINE_Elem && ((Graphic_LINE_Elem) gme)
                    .getConnectedWithStart().sdfsdfsdfd() == elementSelected.sdfsdfsdfd()) {
                gle.add((Graphic_LINE_Elem) gme);
            }
        }
        return gle;
    }

    public ArrayList<Graphic_LINE_Elem> sdfsdfds23432rwefsd(Graphic_Main_Elem elementSelected) {
        ArrayList<Graphic_LINE_Elem> gle = new ArrayList<Graphic_LINE_Elem>();
        for (Graphic_Main_Elem gme : graphicElements) {
            // Same as the start lookup, but compares the line's end figure. Every line therefore
            // needs a non-null end figure.
            if (gme instanceof Graphic_LINE_Elem && ((Graphic_LINE_Elem) gme)
                    .getConnectedWithEnd().sdfsdfsdfd() == elementSelected.sdfsdfsdfd()) {
                gle.add((Graphic_LINE_Elem) gme);
            }
        }
        return gle;
    }

    // handles the keyboard shortcuts and keys pressed on the drawing canvas
    public void sdfdsfd567657rrt(KeyEvent event) {
        // While the context menu is open, every key is ignored and the event is not consumed.
        if (thisERMDrawCanvas.contextMenu.isShowing())
            return;
        if (keyCombinationCTRL_R.match(event)) {
            // Repaints the canvas of the view's current tab, which need not be this instance.
            view.getCurrentTab().canvas.sdfsdfds3465er(true);
            event.consume();
        }
        if (keyCombinationCTRL_O.match(event)) {
            view.readModel();
            event.consume();
        }
        if (keyCombinationCTRL_E.match(event)) {
            C1 alert = new C1(null, Alert.AlertType.CONFIRMATION,
                    "Close Application", "", //$NON-NLS-1$ //$NON-NLS-2$
                    "Do you really want to close? \n" //$NON-NLS-1$
                            + "Don't forget to save ;-)", //$NON-NLS-1$
                    true, C2.applicationImageIconAsICO, "OK", "Cancel", //$NON-NLS-1$ //$NON-NLS-2$
                    C2.ButtonBackgroundColor, C2.MouseSelectedColor,
                    C2.FocusOnComponentColor, view.menuDarkMode.isSelected());
            Optional<ButtonType> result = alert.getResult();
            // The application closes only on OK. Cancel returns without consuming the event.
            if (result.isPresent() && result.get() == ButtonType.OK) {
                view.close();
                event.consume();
            }
            return;
        }
        if (keyCombinationCTRL_N.match(event)) {
            view.setCurrentTab(view.addNewTab(null));
            view.getCurrentTab().canvas.requestFocus();
            view.tabPane.getSelectionModel().select(view.getCurrentTab());
            event.consume();
            return;
        }
        if (dsfsdfdsf56456.match(event)) {
            view.saveModel();
            event.consume();
            return;
        }

        if (sdfsdfds4564556.match(event)) {
            // The recorded zoom factors are replayed in reverse order. Each factor d adds a Scale
            // built from the current scale times d. The list is emptied afterwards, so a second
            // press adds no transforms and only resets the size.
            Collections.reverse(zooming);
            for (Double d : zooming)
                this.getTransforms().add(new Scale(this.getScaleX() * d, this.getScaleY() * d));
            zooming.clear();
            setWidth(canvasWidth);
            setHeight(canvasHeight);
            event.consume();
            return;
        }
        if (dsfsfdsfd456456.match(event)) {
            // Cut, copy, paste, select-all, undo and redo work only in ER-model mode. In the other
            // modes the key is consumed and nothing else happens.
            if (!view.ermodelModeBTN.isSelected()) {
                event.consume();
                return;
            }
            thisERMDrawCanvas.requestFocus();
            if (selectedElements != null) {
                view.setToCopyElements(new ArrayList<Graphic_Main_Elem>());
                // All copies are made before anything is deleted. The clipboard therefore holds
                // every selected element, including lines whose figures are removed in the next
                // loop.
                for (Graphic_Main_Elem gme : selectedElements) {
                    Graphic_Main_Elem gmeCopy = (Graphic_Main_Elem) SCTools.copyObject(gme);
                    view.getToCopyElements().add(gmeCopy);
                }
                // now delete all after copy
                for (Graphic_Main_Elem gme : selectedElements) {
                    // Each element gets dsfsdfsfd() and is then passed to sfsdfsfds4343 by its
                    // sdfsdfsdfd() value. Clearing the selection afterwards stops a second cut
                    // from running on removed elements.
                    gme.dsfsdfsfd();
                    sfsdfsfds4343(gme.sdfsdfsdfd());
                }
                selectedElements = null;
                rectangleSelection = false;
                sdfsdfds3465er(true); // clear canvas and draw all elements
            }
            event.consume();
            return;
        }
        if (sadsdsadsad213213.match(event)) {
            if (!view.ermodelModeBTN.isSelected()) {
                event.consume();
                return;
            }
            thisERMDrawCanvas.requestFocus();
            if (selectedElements != null) {
                view.setToCopyElements(new ArrayList<Graphic_Main_Elem>());
                for (Graphic_Main_Elem gme : selectedElements) {
                    Graphic_Main_Elem gmeCopy = (Graphic_Main_Elem) SCTools.copyObject(gme);
                    view.getToCopyElements().add(gmeCopy);
                }
            }
            event.consume();
            return;
        }
        if (dfgsdd456456.match(event)) {
            if (!view.ermodelModeBTN.isSelected()) {
                event.consume();
                return;
            }
            thisERMDrawCanvas.requestFocus();
            if (view.getToCopyElements() != null) {
                ArrayList<Graphic_Main_Elem> elementsPrepared = new ArrayList<Graphic_Main_Elem>();
                // The clipboard entries are copied again through SCTools.copyObject, so the pasted
                // objects are separate from the clipboard contents.
                for (Graphic_Main_Elem gme : view.getToCopyElements()) {
                    Graphic_Main_Elem gmeCopy = (Graphic_Main_Elem) SCTools.copyObject(gme);
                    elementsPrepared.add(gmeCopy);
                }

                // reconnect the copied lines with the copied figures
                for (Graphic_Main_Elem gme : elementsPrepared) {
                    if (gme instanceof Graphic_LINE_Elem) {
                        for (Graphic_Main_Elem gmeLinePoint : elementsPrepared) {
                            if (!(gmeLinePoint instanceof Graphic_Figure_Elem))
                                continue;
                            if (((Graphic_LINE_Elem) gme)
                                    .getConnectedWithEnd().sdfsdfsdfd() == gmeLinePoint
                                            .sdfsdfsdfd())
                                ((Graphic_LINE_Elem) gme)
                                        .setConnectedWithEnd((Graphic_Figure_Elem) gmeLinePoint);
                            if (((Graphic_LINE_Elem) gme)
                                    .getConnectedWithStart().sdfsdfsdfd() == gmeLinePoint
                                            .sdfsdfsdfd())
                                ((Graphic_LINE_Elem) gme)
                                        .setConnectedWithStart((Graphic_Figure_Elem) gmeLinePoint);
                        }
                    }
                }

                // now paste them all
                long nextElem = sdfsddf345ersdf();
                // The ids are consecutive and start at sdfsddf345ersdf(). For example, a start
                // value of 40 and three pasted elements give 40, 41 and 42. elementID is then read
                // again after the elements are added. Every copy also gets this canvas's graphics
                // context and is made visible.
                for (Graphic_Main_Elem gme : elementsPrepared) {
                    gme.setGc(gc);
                    gme.dsdasadsasd32423432(nextElem);// set new id
                    gme.isVisible = true;
                    nextElem++;
                }
                for (Graphic_Main_Elem gme : elementsPrepared) {
                    graphicElementsObservable.add(gme);
                }
                sdfsdfds3465er(true);
                elementID = sdfsddf345ersdf();
                // Clearing the clipboard means each cut or copy can be pasted only once.
                view.setToCopyElements(null);
            }
            event.consume();
            return;
        }
        if (asdadsa324324.match(event)) {
            if (!view.ermodelModeBTN.isSelected()) {
                event.consume();
                return;
            }
            thisERMDrawCanvas.requestFocus();
            sdfdsfdsf43645re();
            event.consume();
            return;
        }
        if (keyCombinationCTRL_Z.match(event)) {
            if (!view.ermodelModeBTN.isSelected()) {
                event.consume();
                return;
            }
            thisERMDrawCanvas.requestFocus();
            // Undo runs only when there is neither a rectangle selection nor a single selection.
            // Otherwise the method returns without consuming the event.
            if (selectedElements == null && !elementIsSelected) {
                if (pastActions != null && pastActions.size() > 0) {
                    Graphic_Main_Elem lastAction = pastActions.remove(pastActions.size() - 1);
                    futureActions.add(lastAction);
                    // The stored state decides the reverse step. An ADD element is removed from
                    // graphicElements and marked REMOVE, and a REMOVE element is put back and
                    // marked ADD.
                    switch (lastAction.adsadadsa4354353()) {
                        case ADD:
                            graphicElements.remove(lastAction);
                            lastAction.sfdsfsfsddf123234435(U4.REMOVE);
                            break;
                        case REMOVE:
                            graphicElements.add(lastAction);
                            lastAction.sfdsfsfsddf123234435(U4.ADD);
                            break;
                        default:
                            break;
                    }
                }
                // After the change, the canvas, the vertical box in relational mode and the
                // element list view are all rebuilt from graphicElements. When connectionModeSet
                // is true, the connection helpers are rebuilt as well.
                sdfsdfds3465er(true);
                if (view.relationModelModeBTN.isSelected() && !dsfdsdfssdf45645re())
                    view.verticalBox.getChildren().clear();
                asdadsa32432rweewr();
                view.graphicElemLV.getItems().clear();
                view.graphicElemLV.getItems().addAll(graphicElements);
                if (connectionModeSet)
                    view.getCurrentTab().canvas.sdfdsfdsdf34543erretwre();
                event.consume();
            }
            return;
        }

        if (dsfsdfds67678768.match(event)) {
            if (!view.ermodelModeBTN.isSelected()) {
                event.consume();
                return;
            }
            // futureActions has no null check here, so it must already exist. Redo toggles the
            // element using its state at that moment. For example, an element added and then
            // undone carries REMOVE, so redo puts it back into graphicElements and marks it ADD
            // again.
            if (futureActions.size() > 0) {
                Graphic_Main_Elem redoElem = futureActions.remove(futureActions.size() - 1);
                // The redone element is pushed back onto pastActions.
                pastActions.add(redoElem);
                switch (redoElem.adsadadsa4354353()) {
                    case ADD:
                        graphicElements.remove(redoElem);
                        redoElem.sfdsfsfsddf123234435(U4.REMOVE);
                        break;
                    case REMOVE:
                        graphicElements.add(redoElem);
                        redoElem.sfdsfsfsddf123234435(U4.ADD);
                        break;
                    default:
                        break;
                }
            }
            sdfsdfds3465er(true);
            if (view.relationModelModeBTN.isSelected() && !dsfdsdfssdf45645re())
                view.verticalBox.getChildren().clear();
            asdadsa32432rweewr();
            view.graphicElemLV.getItems().clear();
            view.graphicElemLV.getItems().addAll(graphicElements);
            if (connectionModeSet)
                view.getCurrentTab().canvas.sdfdsfdsdf34543erretwre();
            event.consume();
            return;
        }

        switch (event.getCode()) {
            case ESCAPE:
                // Escape always clears this flag. An active rectangle selection then takes
                // priority: it is cancelled and the canvas is repainted without clearing, and the
                // connection pick is not touched.
                if (thisERMDrawCanvas.dsasadasd345435fghgfh)
                    thisERMDrawCanvas.dsasadasd345435fghgfh = false;
                if (rectangleSelection) {
                    rectangleSelection = false;
                    selectedElements = null;
                    sdfsdfds3465er(false);
                    return;
                }
                // Cancelling a connection pick calls dfsdfssdf456456 on each picked element that
                // is non-null. It then repaints, calls sdfdsfdsdf34543erretwre and enables the
                // button pane again.
                if (selectCounterConnection > 0) {
                    if (anyElem1 != null) {
                        anyElem1.dfsdfssdf456456();
                    }
                    anyElem1 = null;
                    if (anyElem2 != null) {
                        anyElem2.dfsdfssdf456456();
                    }
                    anyElem2 = null;
                    sdfsdfds3465er(true);
                    sdfdsfdsdf34543erretwre();
                    view.buttonPane.setDisable(false);
                    selectCounterConnection = 0;
                }
                break;

            case LEFT:
                // Left and up moves by 5 pixels apply only when dsfdsfds4354354fdhf accepts the
                // same offset.
                if (dsfdsfds4354354fdhf(-5, 0)) {
                    dsfsfdsd3453efs(-5, 0);
                    sdfsdfds3465er(true);
                }
                break;
            case UP:
                if (dsfdsfds4354354fdhf(0, -5)) {
                    dsfsfdsd3453efs(0, -5);
                    sdfsdfds3465er(true);
                }
                break;
            case RIGHT:
                // Right and down moves are always applied. Each is followed by a call to
                // sdfdsfsfds.
                dsfsfdsd3453efs(5, 0);
                sdfsdfds3465er(true);
                sdfdsfsfds();
                break;
            case DOWN:
                dsfsfdsd3453efs(0, 5);
                sdfsdfds3465er(true);
                sdfdsfsfds();
                break;
            case DELETE:
                if (!view.ermodelModeBTN.isSelected()) {
                    new C1(null, Alert.AlertType.INFORMATION,
                            "Relational-Model Mode Error", "", //$NON-NLS-1$ //$NON-NLS-2$
                            "To delete elements in Creation or Relational-Model mode is not allowed", //$NON-NLS-1$
                            true, C2.applicationImageIconAsICO, "OK", "Cancel",
                            C2.ButtonBackgroundColor, C2.MouseSelectedColor,
                            C2.FocusOnComponentColor, view.menuDarkMode.isSelected());
                    event.consume();
                    return;
                }
                // remove selected elements
                if (rectangleSelection) {
                    // Deleting a rectangle selection removes each element the same way Cut does,
                    // but nothing is copied.
                    for (Graphic_Main_Elem gme : selectedElements) {
                        gme.dsfsdfsfd();
                        sfsdfsfds4343(gme.sdfsdfsdfd());
                    }
                    selectedElements = null;
                    rectangleSelection = false;
                    sdfsdfds3465er(true); // clear canvas and draw all elements
                    return;
                }
                if (!elementIsSelected) {
                    return;
                }
                sdadasd34535trertertret.dsfsdfsfd();
                // When the single element is a figure, every line that ends or starts at it is
                // removed too. The lines are matched by sdfsdfsdfd() value.
                if (sdadasd34535trertertret instanceof Graphic_Figure_Elem) {
                    ArrayList<Graphic_LINE_Elem> linesAsEnd = sdfsdfds23432rwefsd(sdadasd34535trertertret);
                    ArrayList<Graphic_LINE_Elem> linesAsStart = dsfdsfdsjhkj456456(sdadasd34535trertertret);
                    for (Graphic_LINE_Elem gle : linesAsEnd) {
                        gle.dsfsdfsfd();
                        graphicElementsObservable.remove(gle);
                    }
                    for (Graphic_LINE_Elem gle : linesAsStart) {
                        gle.dsfsdfsfd();
                        graphicElementsObservable.remove(gle);
                    }
                }
                graphicElementsObservable.remove(sdadasd34535trertertret);
                elementIsSelected = false;
                sdadasd34535trertertret = null;
                sdfsdfds3465er(true); // clear canvas and draw all elements
                break;
            // F1 always repaints first. In ER-model mode it then drops both kinds of selection and
            // fires lastCreationSelected. In any other mode it only switches to ER-model mode.
            case F1:
                sdfsdfds3465er(true);
                if (view.ermodelModeBTN.isSelected()) {
                    selectedElements = null;
                    rectangleSelection = false;
                    elementIsSelected = false;
                    sdadasd34535trertertret = null;
                    view.lastCreationSelected.fire();
                } else {
                    view.ermodelModeBTN.fire();
                }
                event.consume();
                return;

            default:
                break;
        }
        // Plain keys that reach the end, including arrows, Delete and unmatched ones, are consumed
        // here. The early returns above skip this line.
        event.consume();
    }
}
