/*
 * Switches the element list between the editor's name-sorted items and its items in their usual
 * order when the data check box is toggled. This requires an active tab with an editor. Turning
 * the box on is refused outside selection mode: the box is unchecked again and the list is left
 * unchanged.
 */
package at.fos.ermodel.gui;

import javafx.event.Event;
import javafx.event.EventHandler;

final class ToggleFilterHandler implements EventHandler {
   private EditorController owner;

   ToggleFilterHandler(EditorController owner) {
      this.owner = owner;
   }

   @Override
   public final void handle(Event event) {
      if (this.owner.dataCheckBox.isSelected()) {
         if (!this.owner.selectionModeButton.isSelected()) {
            this.owner.dataCheckBox.setSelected(false);
            return;
         }

         // The editor is sorted first, so getSortedItems returns the order by name when the list
         // is refilled.
         this.owner.activeModelTab.editor.sortByName();
         this.owner.elementList.getItems().clear();
         this.owner.elementList.getItems().addAll(this.owner.activeModelTab.editor.getSortedItems());
      } else {
         this.owner.elementList.getItems().clear();
         this.owner.elementList.getItems().addAll(this.owner.activeModelTab.editor.getItems());
      }
   }
}
