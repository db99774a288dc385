/*
 * Renders each ColumnInfo in a tree as its column name, a key marker and its data type, with key
 * columns shown in bold.
 */
package at.fos.ermodel.gui;

import javafx.scene.control.TreeCell;

//TreeCell cell factory attributes
final class AttributeTreeCell extends TreeCell<ColumnInfo> {

    AttributeTreeCell(DiagramCanvas canvas) {
    }

    @Override
    protected void updateItem(ColumnInfo item, boolean empty) {
        super.updateItem(item, empty);
        if (empty || item == null) {
            // Cells are reused while scrolling, so an empty cell is blanked to drop the previous
            // row's text.
            setText("");
        } else {
            this.setStyle("-fx-text-fill: black;-fx-font-size: 12;");
            if (item.isKey()) {
                // This style replaces the one set just above rather than adding to it.
                this.setStyle("-fx-font-weight: bold;-fx-font-size: 12;");
            }
            // A key without a reference gives "id@PK,int", a key with one "id@PFK,int", a
            // reference only "id@FK,int", and anything else "id@int" with no comma.
            if (item.isKey() && item.getReferencesTo() == null) {
                setText(item.getColumnName() + "@PK," + item.getDatatype());
            } else if (item.isKey() && item.getReferencesTo() != null) {
                setText(item.getColumnName() + "@PFK," + item.getDatatype());
            } else if (item.getReferencesTo() != null) {
                setText(item.getColumnName() + "@FK," + item.getDatatype());
            } else {
                setText(item.getColumnName() + "@" + item.getDatatype());
            }
        }

    }

}
