/*
 * Builds tree cells that display a table schema: table rows show the table name, and column rows
 * show the column name with a key marker and its datatype. The tree calls each cell's updateItem
 * whenever it assigns or clears a row.
 */
package at.fos.ermodel.gui;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeView;

public class A3 extends Canvas {
	private TreeCell createColumnCell(TreeView tree) {
		TreeCell cell = new TreeCell<C3>() {
			protected void updateItem(C3 item, boolean empty) {
				super.updateItem(item, empty);
				
				if(!empty && item!=null) {
					setStyle("-fx-text-fill: black;-fx-font-size: 10;"
							+ "/*-fx-font-weight: bold;*/");
					// setStyle replaces the whole inline style, so a key column ends up bold at
					// size 10 and loses the black fill set just above.
					if(item.isKey()) {
						setStyle("-fx-font-weight: bold;-fx-font-size: 10;"
								+ "/*-fx-underline: true;*/");
					}
					
					// The marker depends on key and reference: a key column id of type INT without
					// a reference shows "id@PK,INT", with a reference "@PFK", a reference alone
					// gives "@FK", and neither gives "id@INT" with no comma.
					if(item.isKey() && item.getReferencesTo()==null) {
						setText(item.getColumnName() + "@PK," + item.getDatatype());
					} else if(item.isKey() && item.getReferencesTo()!=null) {
						setText(item.getColumnName() + "@PFK," + item.getDatatype());
					} else if(item.getReferencesTo()!=null) {
						setText(item.getColumnName() + "@FK," + item.getDatatype());
					}
					
					else {
						setText(item.getColumnName() + "@" + item.getDatatype());
					}
				} else {
					// Cells are reused for other rows, so the text is cleared to keep an old
					// column label out of an empty row.
					setText("");
				}
				
			}
		};
		return cell;
	}

	private TreeCell createTableCell(TreeView tree) {
		TreeCell cell = new TreeCell<T1>() {
			protected void updateItem(T1 item, boolean empty) {
				super.updateItem(item, empty);
				
				if(!empty && item!=null) {
					setStyle("-fx-text-fill: black;-fx-font-size: 12;"
							+ "/*-fx-font-weight: bold;*/");
					setText(item.getTablename());
				} else {
					// Cleared for the same reuse reason, so an empty row shows no old table name.
					setText("");
				}
				
			}
		};
		return cell;
	}

}
