/*
 * Opens or collapses the side info pane to match the expand toggle, swapping the arrow icon and
 * tooltip to match. Expanded, the pane is 200 wide, the data check box is visible at a fixed width
 * of 150, and the top bar's preferred width is 50. Collapsed, the pane shrinks to 8 and the check
 * box is hidden with a preferred width of 0.
 */
package at.fos.ermodel.gui;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;

final class ExpandCollapseHandler implements EventHandler {
   private EditorController owner;

   ExpandCollapseHandler(EditorController owner) {
      this.owner = owner;
   }

   @Override
   public final void handle(Event event) {
      // A selected toggle means expanded; the icon then shows the close arrow.
      if (this.owner.expandToggle.isSelected()) {
         // A new 10 by 8 arrow image view is created on each toggle, for both states.
         ImageView arrow = new ImageView(Resources.treeCloseImage);
         arrow.setFitHeight(10.0);
         arrow.setFitWidth(8.0);
         this.owner.expandToggle.setGraphic(arrow);
         this.owner.infoPane.setPrefWidth(200.0);
         this.owner.dataCheckBox.setVisible(true);
         this.owner.topBar.setPrefWidth(50.0);
         this.owner.dataCheckBox.setMinWidth(150.0);
         this.owner.dataCheckBox.setMaxWidth(150.0);
         this.owner.dataCheckBox.setPrefWidth(150.0);
         this.owner.expandToggle.setTooltip(new Tooltip("Click to close"));
      } else {
         ImageView arrow = new ImageView(Resources.treeOpenImage);
         arrow.setFitHeight(10.0);
         arrow.setFitWidth(8.0);
         this.owner.expandToggle.setGraphic(arrow);
         this.owner.infoPane.setPrefWidth(8.0);
         this.owner.dataCheckBox.setVisible(false);
         this.owner.dataCheckBox.setPrefWidth(0.0);
         this.owner.expandToggle.setTooltip(new Tooltip("Click to expand"));
      }
   }
}
