/*
 * Handles the Delete key for the editor. While selection mode is on, it removes the selected list
 * element from the element list, erases it, and drops it from the active editor's observable
 * items. If the element is a labeled node, every outgoing and incoming connection is first erased
 * and removed as well. Other keys, deleting outside selection mode, and an empty selection do
 * nothing.
 */
package at.fos.ermodel.gui;

import java.util.Collection;
import java.util.Iterator;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.KeyEvent;

final class DeleteKeyHandler implements EventHandler {
   private EditorController owner;

   DeleteKeyHandler(EditorController owner) {
      this.owner = owner;
   }

   @Override
   public final void handle(Event event) {
      KeyEvent keyEvent = (KeyEvent)event;
      switch (keyEvent.getCode()) {
         case DELETE:
            // Deletion only happens in selection mode, so the key has no effect in other editing
            // modes.
            if (this.owner.selectionModeButton.isSelected()) {
               GraphicElement currentItem = (GraphicElement)this.owner.elementList.getSelectionModel().getSelectedItem();
               Collection relations;
               Connection connection;
               if (currentItem != null) {
                  this.owner.elementList.getItems().remove(currentItem);
                  currentItem.erase();
                  Iterator iterator;
                  // a removed node takes its connections with it
                  if (currentItem instanceof LabeledNode) {
                     relations = this.owner.activeModelTab.editor.outgoingRelations(currentItem);
                     // Incoming connections get the same treatment as outgoing ones: each is
                     // erased from the drawing and then removed from the editor's items.
                     Collection incoming = this.owner.activeModelTab.editor.incomingRelations(currentItem);
                     iterator = relations.iterator();

                     while (iterator.hasNext()) {
                        connection = (Connection) iterator.next();
                        connection.erase();
                        this.owner.activeModelTab.editor.getObservableItems().remove(connection);
                     }

                     iterator = incoming.iterator();

                     while (iterator.hasNext()) {
                        connection = (Connection) iterator.next();
                        connection.erase();
                        this.owner.activeModelTab.editor.getObservableItems().remove(connection);
                     }
                  }

                  // The node itself leaves the editor's items last, after its connections.
                  this.owner.activeModelTab.editor.getObservableItems().remove(currentItem);
               }
            }
      }

   }
}
