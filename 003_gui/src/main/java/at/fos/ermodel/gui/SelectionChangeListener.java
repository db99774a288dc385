/*
 * Runs when the selected model tab changes. It records the selected tab as the owner's active tab
 * and refills the element list from that tab's editor, using the sorted items if the data check
 * box is on. It then shows the relational tree if that check box is on, and refreshes the editor's
 * visibility and view. With no tab or no editor, the relational model box and the element list are
 * emptied.
 */
package at.fos.ermodel.gui;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class SelectionChangeListener implements ChangeListener {
   private EditorController owner;

   SelectionChangeListener(EditorController owner) {
      this.owner = owner;
   }

   @Override
   public final void changed(ObservableValue observable, Object oldTab, Object newTab) {
      // The active tab is read from the tab pane's selection model; the newTab argument is not
      // used.
      this.owner.activeModelTab = (EditorTab)this.owner.modelTabs.getSelectionModel().getSelectedItem();
      if (this.owner.activeModelTab != null && this.owner.activeModelTab.editor != null) {
         // The list is cleared before refilling, so items from the previous tab never remain.
         this.owner.elementList.getItems().clear();
         if (this.owner.dataCheckBox.isSelected()) {
            this.owner.elementList.getItems().addAll(this.owner.activeModelTab.editor.getSortedItems());
         } else {
            this.owner.elementList.getItems().addAll(this.owner.activeModelTab.editor.getItems());
         }

         if (this.owner.relationalModelCheckBox.isSelected()) {
            this.owner.activeModelTab.editor.showTree();
         }

         this.owner.activeModelTab.editor.updateVisibility();
         this.owner.activeModelTab.editor.refreshView(true);
      } else {
         this.owner.relationalModelBox.getChildren().clear();
         this.owner.elementList.getItems().clear();
      }
   }
}
