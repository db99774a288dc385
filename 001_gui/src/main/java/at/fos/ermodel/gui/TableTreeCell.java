/*
 * Shows each RmTable in a tree by its table name in black 11-point text, and clears the text of
 * empty cells.
 */
package at.fos.ermodel.gui;

import javafx.scene.control.TreeCell;

final class TableTreeCell extends TreeCell {

    private DiagramCanvas diagramCanvas;

    TableTreeCell(DiagramCanvas diagramCanvas) {
        super();
        this.diagramCanvas = diagramCanvas;
    }

    @Override
    protected final void updateItem(Object treeItem, boolean empty) {


        // The cast happens before super, so any item that is not an RmTable throws.
        RmTable table = (RmTable) treeItem;
        super.updateItem(table, empty);

        if (!empty && table != null) {
            setStyle("-fx-text-fill: black;" +
                    "-fx-font-size: 11;");
            setText(table.getTableName());

        } else {

            setText("");
        }
    }


}
