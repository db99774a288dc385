/*
 * Shows a modal JavaFX window with the settings of a multivalue attribute for its relational
 * transformation. The user can edit the column name, relation name, relation name praefix, column
 * postfix and datatype, while the name and all checkboxes are shown disabled. The constructor
 * builds every control, lays them out in a grid, places the window near the given point and then
 * blocks in showAndWait, so the caller reads the results through the getters only after the
 * constructor returns. OK closes the window with the edited text kept and marks the canvas tab as
 * modified with an asterisk. Cancel, or closing the window, first writes the constructor's values
 * back into the text fields.
 */
package at.fos.ermodel.gui;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class MultivalueAttributeDialog extends Stage {
	/**
	 * Always this same object. It is set in the constructor and used by both leave methods to
	 * close the window.
	 */
	private MultivalueAttributeDialog dialog;
	private TextField nameTF;
	private CheckBox createColumnCB;
	private TextField columnNameTF;
	private TextField relationNameTF;
	private TextField relationNamePraefixTF;
	private TextField columnPostfixTF;
	private TextField datatypeTF;
	private CheckBox isAutoincrementCB;
	private CheckBox isKeyCB;
	private CheckBox isNullableCB;
	private CheckBox isUniqueCB;
	private Button okBTN;
	private Button cancelBTN;
	private ModelCanvas canvas;
	/**
	 * Copies of the constructor's name and the five editable text values, which setNothingAndLeave
	 * writes back on cancel. The checkbox states have no copies because every checkbox is
	 * disabled, so the user cannot change them.
	 */
	private String holdName;
	private String holdColumnName;
	private String holdRelationName;
	private String holdRelationNamePraefix;
	private String holdColumnPostfix;
	private String holdDatatype;
	
	/**
	 * xPos and yPos give the window's top-left position before it is moved to fit the canvas view.
	 * The boolean flags only set the initial checkbox states.
	 */
	public MultivalueAttributeDialog(ModelCanvas c, double xPos, double yPos, String name, boolean createColumn, String columnName, String relationName, String relationNamePraefix, String columnPostfix, String datatype, boolean isAutoincrement, boolean isKey, boolean isNullable, boolean isUnique) {
		canvas = c;
		String title = "Multivalue Attribute Transformation";
		
		holdName = name;
		holdColumnName = columnName;
		holdRelationName = relationName;
		holdRelationNamePraefix = relationNamePraefix;
		holdColumnPostfix = columnPostfix;
		holdDatatype = datatype;
		dialog = this;
		setTitle(title);
		initModality(Modality.APPLICATION_MODAL);
		// Closing the window cancels, as the Cancel button does.
		setOnCloseRequest(e -> setNothingAndLeave());
		
		// Disabled, so its text is always the given name, yet setDataAndLeave still needs that
		// text to be non-empty before it closes.
		nameTF = new TextField(name);
		nameTF.setDisable(true);
		
		createColumnCB = new CheckBox();
		createColumnCB.setSelected(false);
		createColumnCB.setDisable(true);
		// The selected state mirrors createColumn. The same pattern is used for the other flag
		// checkboxes below.
		if(createColumn)
			createColumnCB.setSelected(true);
		// Hover feedback: entering draws a border effect and exiting clears the node's whole
		// effect. The same pair is repeated for each field and checkbox below.
		createColumnCB.setOnMouseEntered(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				SCTools.BorderToNode((Node) createColumnCB, ColorConstants.MouseSelectedColor, 10);
			}
			
		});
		createColumnCB.setOnMouseExited(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				createColumnCB.setEffect(null);
			}
			
		});
		
		columnPostfixTF = new TextField(columnPostfix);
		columnPostfixTF.setOnMouseEntered(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				SCTools.BorderToNode((Node) columnPostfixTF, ColorConstants.MouseSelectedColor, 10);
			}
			
		});
		columnPostfixTF.setOnMouseExited(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				columnPostfixTF.setEffect(null);
			}
			
		});
		columnNameTF = new TextField(columnName);
		columnNameTF.setOnMouseEntered(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				SCTools.BorderToNode((Node) columnNameTF, ColorConstants.MouseSelectedColor, 10);
			}
			
		});
		columnNameTF.setOnMouseExited(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				columnNameTF.setEffect(null);
			}
			
		});
		relationNameTF = new TextField(relationName);
		relationNameTF.setOnMouseEntered(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				SCTools.BorderToNode((Node) relationNameTF, ColorConstants.MouseSelectedColor, 10);
			}
			
		});
		relationNameTF.setOnMouseExited(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				relationNameTF.setEffect(null);
			}
			
		});
		relationNamePraefixTF = new TextField(relationNamePraefix);
		relationNamePraefixTF.setOnMouseEntered(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				SCTools.BorderToNode((Node) relationNamePraefixTF, ColorConstants.MouseSelectedColor, 10);
			}
			
		});
		relationNamePraefixTF.setOnMouseExited(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				relationNamePraefixTF.setEffect(null);
			}
			
		});
		datatypeTF = new TextField(datatype);
		datatypeTF.setOnMouseEntered(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				SCTools.BorderToNode((Node) datatypeTF, ColorConstants.MouseSelectedColor, 10);
			}
			
		});
		datatypeTF.setOnMouseExited(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				datatypeTF.setEffect(null);
			}
			
		});
		isAutoincrementCB = new CheckBox();
		isAutoincrementCB.setDisable(true);
		isAutoincrementCB.setSelected(false);
		if(isAutoincrement)
			isAutoincrementCB.setSelected(true);
		isAutoincrementCB.setOnMouseEntered(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				SCTools.BorderToNode((Node) isAutoincrementCB, ColorConstants.MouseSelectedColor, 10);
			}
			
		});
		isAutoincrementCB.setOnMouseExited(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				isAutoincrementCB.setEffect(null);
			}
			
		});
		isKeyCB = new CheckBox();
		isKeyCB.setDisable(true);
		isKeyCB.setSelected(false);
		if(isKey)
			isKeyCB.setSelected(true);
		isKeyCB.setOnMouseEntered(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				SCTools.BorderToNode((Node) isKeyCB, ColorConstants.MouseSelectedColor, 10);
			}
			
		});
		isKeyCB.setOnMouseExited(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				isKeyCB.setEffect(null);
			}
			
		});
		
		isNullableCB = new CheckBox();
		isNullableCB.setDisable(true);
		isNullableCB.setSelected(false);
		if(isNullable)
			isNullableCB.setSelected(true);
		isNullableCB.setOnMouseEntered(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				SCTools.BorderToNode((Node) isNullableCB, ColorConstants.MouseSelectedColor, 10);
			}
			
		});
		isNullableCB.setOnMouseExited(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				isNullableCB.setEffect(null);
			}
			
		});
		
		isUniqueCB = new CheckBox();
		isUniqueCB.setDisable(true);
		isUniqueCB.setSelected(false);
		if(isUnique)
			isUniqueCB.setSelected(true);
		isUniqueCB.setOnMouseEntered(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				SCTools.BorderToNode((Node) isUniqueCB, ColorConstants.MouseSelectedColor, 10);
			}
			
		});
		isUniqueCB.setOnMouseExited(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				isUniqueCB.setEffect(null);
			}
			
		});
		okBTN = new Button("Ok");
		okBTN.setBackground(new Background(new BackgroundFill(ColorConstants.ButtonBackgroundColor, new CornerRadii(5), Insets.EMPTY)));
		okBTN.setOnMouseEntered(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				// The cursor is set on the scene root, so it becomes a hand while over the button
				// and is reset on exit.
				getScene().getRoot().setCursor(Cursor.HAND);
				SCTools.BorderToNode((Node) okBTN, ColorConstants.MouseSelectedColor, 10);
			}
		});
		okBTN.setOnMouseExited(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				getScene().getRoot().setCursor(Cursor.DEFAULT);
				okBTN.setEffect(null);
				// Clearing the effect also removed any focus border, so the border is drawn again
				// if the button still has focus.
				if(okBTN.isFocused()) {
					SCTools.BorderToNode((Node) okBTN, ColorConstants.FocusOnComponentColor, 10);
				}
			}
		});
		// Gaining focus draws OK's focus border and clears the effects on columnPostfixTF and
		// cancelBTN, so only one button shows a focus border. Losing focus removes OK's own
		// border. cancelBTN is assigned further down, but this listener only reads it when focus
		// changes during showAndWait.
		okBTN.focusedProperty().addListener((obs, oldVal, newVal) -> {
			if(okBTN.isFocused()) {
				SCTools.BorderToNode((Node) okBTN, ColorConstants.FocusOnComponentColor, 10);
				columnPostfixTF.setEffect(null);
				cancelBTN.setEffect(null);
			} else {
				okBTN.setEffect(null);
			}
		});
		okBTN.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// Appends one asterisk to the canvas tab title to mark unsaved changes, and the
				// contains check keeps a second one from being added. This runs even when
				// setDataAndLeave returns without closing.
				if(!canvas.getTabWithCanvas().getText().contains("*"))
					canvas.getTabWithCanvas().setText(canvas.getTabWithCanvas().getText() + "*");
				setDataAndLeave();
			}
		});
		okBTN.setOnKeyPressed(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				// ENTER on the focused OK button does the same as a click, with the two steps in
				// the other order. Other keys are ignored.
				switch(event.getCode()) {
				case ENTER:
					setDataAndLeave();
					if(!canvas.getTabWithCanvas().getText().contains("*"))
						canvas.getTabWithCanvas().setText(canvas.getTabWithCanvas().getText() + "*");
					break;
					default:	break;
				}
			}
		});
		//Cancel Button
		cancelBTN = new Button("Cancel");
		cancelBTN.setBackground(new Background(new BackgroundFill(ColorConstants.ButtonBackgroundColor, new CornerRadii(5), Insets.EMPTY)));
		cancelBTN.setOnMouseEntered(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				getScene().getRoot().setCursor(Cursor.HAND);
				SCTools.BorderToNode((Node) cancelBTN, ColorConstants.MouseSelectedColor, 10);
			}
		});
		cancelBTN.setOnMouseExited(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				getScene().getRoot().setCursor(Cursor.DEFAULT);
				cancelBTN.setEffect(null);
				if(cancelBTN.isFocused()) {
					SCTools.BorderToNode((Node) cancelBTN, ColorConstants.FocusOnComponentColor, 10);
				}	
			}
		});
		// Mirror of OK's focus listener: Cancel's focus border replaces the effects on
		// columnPostfixTF and okBTN.
		cancelBTN.focusedProperty().addListener((obs, oldVal, newVal) -> {
			if(cancelBTN.isFocused()) {
				SCTools.BorderToNode((Node) cancelBTN, ColorConstants.FocusOnComponentColor, 10);
				columnPostfixTF.setEffect(null);
				okBTN.setEffect(null);
			} else {
				cancelBTN.setEffect(null);
			}
		});
		cancelBTN.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				setNothingAndLeave();
			}
		});
		cancelBTN.setOnKeyPressed(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				// ENTER on the focused Cancel button cancels as a click does. Other keys are
				// ignored.
				switch(event.getCode()) {
				case ENTER:
					setNothingAndLeave();
					break;
					default:	break;
				}
			}
		});
		
		// Both branches leave isKeyCB disabled, and a key attribute also gets unique, create
		// column and nullable disabled. All of these were already disabled when they were created,
		// so every checkbox ends up disabled whatever isKey is.
		if(!isKey) {
			isKeyCB.setDisable(true);
		} else {
			isKeyCB.setDisable(true);
			isUniqueCB.setDisable(true);
			createColumnCB.setDisable(true);
			isNullableCB.setDisable(true);
		}

		// Labels go in column 0 and controls in column 1 on rows 0 to 10. The button row 11 spans
		// both columns.
		GridPane gridPane = new GridPane();
		gridPane.setPadding(new Insets(10, 10, 10, 10));
		gridPane.setVgap(4);
		gridPane.setHgap(4);
		
		gridPane.add(new Label("Name:"), 0, 0);
		gridPane.add(nameTF, 1, 0);
		gridPane.add(new Label("Create column:"), 0, 1);
		gridPane.add(createColumnCB, 1, 1);
		gridPane.add(new Label("Column name:"), 0, 2);
		gridPane.add(columnNameTF, 1, 2);
		gridPane.add(new Label("Relation name:"), 0, 3);
		gridPane.add(relationNameTF, 1, 3);
		gridPane.add(new Label("Relation name praefix:"), 0, 4);
		gridPane.add(relationNamePraefixTF, 1, 4);
		gridPane.add(new Label("Column postfix:"), 0, 5);
		gridPane.add(columnPostfixTF, 1, 5);
		gridPane.add(new Label("Column datatype:"), 0, 6);
		gridPane.add(datatypeTF, 1, 6);
		gridPane.add(new Label("Key:"), 0, 7);
		gridPane.add(isKeyCB, 1, 7);
		gridPane.add(new Label("Autoincrement:"), 0, 8);
		gridPane.add(isAutoincrementCB, 1, 8);
		gridPane.add(new Label("Nullable:"), 0, 9);
		gridPane.add(isNullableCB, 1, 9);
		gridPane.add(new Label("Unique:"), 0, 10);
		gridPane.add(isUniqueCB, 1, 10);
		FlowPane fp = new FlowPane();
		fp.setHgap(10);
		fp.getChildren().addAll(okBTN, cancelBTN);
		gridPane.add(fp, 0, 11, 2, 1);
		
		// Fixed 300 by 325 scene. The edge checks below use these sizes.
		Scene scene = new Scene(gridPane, 300, 325);
		setScene(scene);
		setX(xPos);
		setY(yPos);
		// Moves the window above the point when it would reach within 5 pixels of the canvas
		// view's height. For example, with yPos 500, height 325 and view height 700, 825 exceeds
		// 695, so Y becomes 500 - 325 - 20 = 155.
		if(yPos + scene.getHeight() > canvas.getView().getHeight() - 5) {
			setY(yPos - scene.getHeight() - 20);
		}
		// Same rule for width. For example, with xPos 900, width 300 and view width 1000, 1200
		// exceeds 995, so X becomes 900 - 300 - 20 = 580.
		if(xPos + scene.getWidth() > canvas.getView().getWidth() - 5) {
			setX(xPos - scene.getWidth() - 20);
		}
		
		// Focus starts in the column name field, the first editable field in the grid.
		columnNameTF.requestFocus();
		sizeToScene();
		
		// Blocks until one of the leave methods ends the dialog; closing the window runs
		// setNothingAndLeave.
		showAndWait();
	}
	
	private void setDataAndLeave() {
		// A null or empty name keeps the dialog open. Because nameTF is disabled and holds the
		// constructor's name, an empty name leaves only Cancel or the window close to end the
		// dialog. On success the edited text stays in the fields for the caller to read.
		if(nameTF.getText() == null || nameTF.getText().length() == 0) {
			return;
		}
		dialog.close();
	}
	
	/**
	 * Puts back the name and the editable fields given to the constructor, so a caller reading the
	 * getters after a cancel sees the original values.
	 */
	private void setNothingAndLeave() {
		// Only the text fields are restored. The checkboxes keep the states set in the
		// constructor, which the user cannot change. Restoring before close means the values are
		// already in place when showAndWait returns.
		nameTF.setText(holdName);
		columnNameTF.setText(holdColumnName);
		relationNameTF.setText(holdRelationName);
		relationNamePraefixTF.setText(holdRelationNamePraefix);
		columnPostfixTF.setText(holdColumnPostfix);
		datatypeTF.setText(holdDatatype);
		dialog.close();
	}

	/**
	 * The getters return the controls themselves, so the caller reads getText or isSelected on
	 * them after the constructor, and with it showAndWait, has returned.
	 */
	public TextField getNameTF() {
		return nameTF;
	}

	public CheckBox getCreateColumnCB() {
		return createColumnCB;
	}

	public TextField getColumnNameTF() {
		return columnNameTF;
	}

	public TextField getColumnPostfixTF() {
		return columnPostfixTF;
	}

	public TextField getDatatypeTF() {
		return datatypeTF;
	}

	public CheckBox getIsAutoincrementCB() {
		return isAutoincrementCB;
	}

	public CheckBox getIsKeyCB() {
		return isKeyCB;
	}

	public CheckBox getIsNullableCB() {
		return isNullableCB;
	}

	public CheckBox getIsUniqueCB() {
		return isUniqueCB;
	}

	public TextField getRelationNameTF() {
		return relationNameTF;
	}

	public TextField getRelationNamePraefixTF() {
		return relationNamePraefixTF;
	}
}
