/*
 * Renders each RelationalTable in a tree as its name in 11-point black text.
 */
package at.fos.ermodel.gui;

import javafx.scene.control.TreeCell;

//TreeCell cell factory tables
final class TableTreeCell extends TreeCell<RelationalTable> {

    TableTreeCell(DiagramCanvas canvas) {
    }

    @Override
    protected void updateItem(RelationalTable item, boolean empty) {
        super.updateItem(item, empty);
        if (empty || item == null) {
            // Blanks reused cells so they show no name left over from another row.
            setText("");
        } else {
            this.setStyle("-fx-text-fill: black;-fx-font-size: 11;");
            setText(item.getName());
        }
    }
}
