/*
 * Renders each row of the element list. With the data check box off, a row shows the element id in
 * brackets followed by its description. With it on, a row shows the description followed by a
 * status suffix: red with an empty suffix by default, and green with "... ok" when the element
 * passes any of the checks below.
 */
package at.fos.ermodel.gui;

import javafx.scene.control.ListCell;

final class ListItemCell extends ListCell {
   private EditorController owner;

   ListItemCell(EditorController owner) {
      this.owner = owner;
   }

   @Override
   protected final void updateItem(Object listItem, boolean empty) {
      GraphicElement element = (GraphicElement)listItem;
      super.updateItem(element, empty);
      String description;
      // Cells are reused, so an empty cell must have its text and style cleared.
      if (empty || element == null) {
         this.setText(null);
         this.setStyle(null);
      } else {
         if (this.owner.dataCheckBox.isSelected()) {
            this.setStyle("-fx-text-fill:  red;");
            description = "";
            // Isa elements and weak entity shapes always count as ok.
            if (!(element instanceof IsaElement) && !(element instanceof WeakEntityShape)) {
               if (element instanceof AttributeShape) {
                  if (((AttributeShape)element).label == null) {
                     ((AttributeShape)element).label = "No";
                  }

                  // An attribute counts as ok if any one of these holds: its label is something
                  // other than "No", it is inactive, it is a foreign key, or it is derived.
                  if (!((AttributeShape)element).label.equals("No")) {
                     description = "... ok";
                     this.setStyle("-fx-text-fill:  green;");
                  }

                  if (!((AttributeShape)element).active || ((AttributeShape)element).foreignKey) {
                     description = "... ok";
                     this.setStyle("-fx-text-fill:  green;");
                  }

                  if (((AttributeShape)element).derived) {
                     description = "... ok";
                     this.setStyle("-fx-text-fill:  green;");
                  }
               }

               // A base entity counts as ok only if it is a foreign key and its elementId3 is
               // positive.
               if (element instanceof BaseEntityShape && ((BaseEntityShape)element).foreignKey && ((BaseEntityShape)element).elementId3 > 0L) {
                  description = "... ok";
                  this.setStyle("-fx-text-fill:  green;");
               }

               // A named element counts as ok only if it is enabled and its order is positive.
               if (element instanceof NamedElement && ((NamedElement)element).enabled && ((NamedElement)element).order > 0L) {
                  description = "... ok";
                  this.setStyle("-fx-text-fill:  green;");
               }
            } else {
               description = "... ok";
               this.setStyle("-fx-text-fill:  green;");
            }

            this.setText(element.describe() + " " + description);
         } else {
            this.setText("[" + element.getElementId() + "]" + element.describe());
            // The style is reset only on cells that are not selected; a selected cell keeps the
            // style it already had.
            if (!this.isSelected()) {
               this.setStyle(null);
            }
         }
      }

   }
}
