/*
 * Renders each diagram element in the main window's list view. With the data generation check
 * selected, an item shows its description plus "... ok" in green when it passes its type's check,
 * and in red otherwise. Otherwise it shows the type name in brackets before the description. Empty
 * cells are cleared so reused cells keep nothing from earlier items.
 */
package at.fos.ermodel.gui;

import javafx.scene.control.ListCell;

final class StyledListCell extends ListCell {

    private MainWindow panel;

    StyledListCell(MainWindow panel) {
        this.panel = panel;
    }


    @Override
    protected final void updateItem(Object item, boolean empty) {
        super.updateItem(item, empty);
        if (!empty && item != null) {
            if (panel.dataGenCheck.isSelected()) {
                setStyle("-fx-text-fill:  red;");
                String okString = "";

            if ((item instanceof ExemptItem) || (item instanceof Marker)) {
                setStyle("-fx-text-fill:  green;");
                okString = "... ok";
            }
            else {
            if (item instanceof Attribute) {
                // A null status is written back as "No" on the item itself so the equals call
                // cannot throw. Any other status passes, as does an attribute without a key, one
                // with a value, or a multi attribute.
                if(((Attribute) item).status == null) ((Attribute) item).status = "No";
                if(!(((Attribute) item).status.equals("No"))) {
                    okString="... ok";
                    setStyle("-fx-text-fill:  green;");
                }
                if(!((Attribute) item).hasKey || ((Attribute) item).hasValue) {
                    okString="... ok";
                    setStyle("-fx-text-fill:  green;");
                }
                if(((Attribute) item).multi) {
                    okString="... ok";
                    setStyle("-fx-text-fill:  green;");
                }



            }
            // Entity items and categories pass only when flagged valid or complete and their count
            // or total is above zero.
            if (item instanceof EntityItem) {
                if(((EntityItem) item).valid && ((EntityItem) item).count > 0) {
                    okString="... ok";
                    setStyle("-fx-text-fill:  green;");
                }
            }



            if (item instanceof Category) {
                if(((Category) item).complete && ((Category) item).total > 0) {
                    okString="... ok";
                    setStyle("-fx-text-fill:  green;");
                }
            }
            }
                setText(((DiagramElement) item).describe() + " " + okString);
            }
            else {
                setText("[" + ((DiagramElement) item).getTypeName() + "]" + ((DiagramElement) item).describe());
                // Only unselected cells lose their style, so a selected cell keeps the colour set
                // while the check was on.
                if (!isSelected()) {
                    setStyle(null);
                }
            }
        }
        else {
            setText(null);
            setStyle(null);
        }
    }
}
