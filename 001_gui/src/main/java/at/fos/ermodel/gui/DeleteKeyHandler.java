/*
 * Removes the element selected in the main window's element list when Delete is pressed while
 * selection mode is on. The element leaves the list view, is erased, and is dropped from the
 * canvas's element list. For a connectable element, every line running from or to it is erased and
 * dropped first, so no line is left attached to a removed element.
 */
package at.fos.ermodel.gui;

import java.util.ArrayList;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.KeyEvent;

final class DeleteKeyHandler implements EventHandler {

    private MainWindow panel;

    DeleteKeyHandler(MainWindow panel) {
        this.panel = panel;
    }


    @Override
    public final void handle(Event event) {
        // Every event is cast to KeyEvent, so this handler must only be registered for key events;
        // other keys fall through the switch and do nothing.
        switch (((KeyEvent) event).getCode()) {
            case DELETE:
                if (panel.selectionModeButton.isSelected()) {
                    DiagramElement de = (DiagramElement) panel.elementList.getSelectionModel().getSelectedItem();
                    if (de != null) {
                        panel.elementList.getItems().remove(de);
                        de.erase();
                        if (de instanceof ConnectableElem) {
                            ArrayList<GraphicLineElem> list1 = panel.currentModel.canvas.relationsFrom(de);
                            ArrayList<GraphicLineElem> list2 = panel.currentModel.canvas.relationsTo(de);
                            GraphicLineElem gle;
                            for (GraphicLineElem p : list1) {
                                gle = p;
                                gle.erase();
                                panel.currentModel.canvas.getElementList().remove(gle);
                            }
                            for (GraphicLineElem q : list2) {
                                gle = q;
                                gle.erase();
                                panel.currentModel.canvas.getElementList().remove(gle);
                            }
                        }
                        panel.currentModel.canvas.getElementList().remove(de);
                    }
                }
        }
    }
}
