/*
 * Renders each AttributeNode in a tree as its name, a key marker and its data type, with
 * primary-key rows shown in bold.
 */
package at.fos.ermodel.gui;

import javafx.scene.control.TreeCell;

final class ColumnTreeCell extends TreeCell {

    private DiagramCanvas diagramCanvas;

    ColumnTreeCell(DiagramCanvas diagramCanvas) {
        super();
        this.diagramCanvas = diagramCanvas;
    }


    @Override
    protected final void updateItem(Object treeItem, boolean empty) {

        // The item is cast before calling super, so any item that is not an AttributeNode fails
        // with a ClassCastException.
        AttributeNode column = (AttributeNode) treeItem;
        super.updateItem(column, empty);

        if (!empty && column != null) {
            setStyle("-fx-text-fill: black;" +
                    "-fx-font-size: 12;");
            // setStyle replaces the whole inline style, so a primary-key row keeps only the bold
            // weight and the font size.
            if (column.isPrimaryKey()) {
                setStyle("-fx-font-weight: bold;" +
                        "-fx-font-size: 12;");
            }
            // With name id and type INT, this gives id@PK,INT for a primary key, id@PFK,INT for a
            // primary key that also has a foreign key, id@FK,INT for a foreign key, and id@INT for
            // a plain column.
            if (column.isPrimaryKey() && column.getForeignKey() == null) {
                setText(column.getName() + "@PK" + "," + column.getDataType());
            } else if (column.isPrimaryKey() && column.getForeignKey() != null) {
                setText(column.getName() + "@PFK" + "," + column.getDataType());
            } else if (column.getForeignKey() != null) {
                setText(column.getName() + "@FK" + "," + column.getDataType());
            } else {
                setText(column.getName() + "@" + column.getDataType());
            }
        } else {
            // Cells are reused, so empty cells are cleared to avoid showing a previous column's
            // text.
            setText("");
        }
    }
}
