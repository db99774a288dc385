/*
 * Modal dialog that shows how a multivalued attribute is turned into relational form. It lets the
 * user edit the column name, relation name and prefix, column postfix, datatype, and the
 * autoincrement, nullable and unique flags. The constructor builds the controls from its
 * arguments, places the window next to the given point and blocks in showAndWait. After it
 * returns, the caller reads the results through getters that hand back the live controls. Ok
 * closes the dialog when the name is non-empty and appends an asterisk to the canvas tab title,
 * while Cancel or closing the window first restores the editable controls to their entry values.
 * The key argument decides which check boxes are disabled.
 */
package at.fos.ermodel.gui;

import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

public final class MultivalueAttributeDialog extends Stage
{
	/**
	 * Refers to this stage so that confirm and cancel can close it.
	 */
	final private MultivalueAttributeDialog dialog;

	private final TextField nameField;
	private final CheckBox createColumnBox;
	private final TextField columnNameField;
	private final TextField relationNameField;
	private final TextField relationPrefixField;

	private final TextField columnPostfixField;
	private final TextField columnDatatypeField;
	private final CheckBox autoincrementBox;
	private final CheckBox keyBox;
	private final CheckBox nullableBox;
	private final CheckBox uniqueBox;

	private final Button okButton;
	/**
	 * Entry values used by cancel. Key and createColumn are not kept because their boxes are
	 * disabled in the constructor.
	 */
	private final String originalName;
	private final String originalColumnName;
	private final String originalRelationName;
	private final String originalRelationPrefix;
	private final String originalColumnPostfix;
	private final String originalColumnDatatype;
	private final boolean originalAutoincrement;
	private final boolean originalNullable;
	private final boolean originalUnique;
	/**
	 * Not final, so the Ok button's focus listener, which is built before this button, can refer
	 * to it through the field.
	 */
	private Button cancelButton;

	public MultivalueAttributeDialog(final DiagramCanvas canvas,
	        double adjustedScreenPosX,
	        double adjustedScreenPosY,
	        String name,
	        boolean createColumn,
	        String columnName,
	        String relationName,
	        String relationPrefix,
	        String columnPostfix,
	        String columnDatatype,
	        boolean autoincrement,
	        boolean key,
	        boolean nullable,
	        boolean unique)
	{
		final String title = "Multivalue Attribute Transformation";

		originalName = name;
		originalColumnName = columnName;
		originalRelationName = relationName;
		originalRelationPrefix = relationPrefix;
		originalColumnPostfix = columnPostfix;
		originalColumnDatatype = columnDatatype;
		originalAutoincrement = autoincrement;
		originalNullable = nullable;
		originalUnique = unique;
		dialog = this;

		setTitle(title);
		initModality(Modality.APPLICATION_MODAL);
		// Closing the window cancels, as the Cancel button does.
		setOnCloseRequest(we -> cancel());

		nameField = new TextField(name);
		nameField.setDisable(true);

		// Always disabled, so its selection is just the createColumn argument.
		createColumnBox = new CheckBox();
		createColumnBox.setSelected(false);
		createColumnBox.setDisable(true);
		if (createColumn)
		{
			createColumnBox.setSelected(true);
		}
		createColumnBox.setOnMouseEntered(me ->
		{
			GuiUtil.applyDropShadow(createColumnBox, AppResources.redColor);
		});
		createColumnBox.setOnMouseExited(me ->
		{
			createColumnBox.setEffect(null);
		});

		// Each editable control gets a red shadow when the mouse enters it, and the shadow is
		// removed when the mouse leaves.
		columnPostfixField = new TextField(columnPostfix);
		columnPostfixField.setOnMouseEntered(me ->
		{
			GuiUtil.applyDropShadow(columnPostfixField, AppResources.redColor);
		});
		columnPostfixField.setOnMouseExited(me ->
		{
			columnPostfixField.setEffect(null);
		});

		columnNameField = new TextField(columnName);
		columnNameField.setOnMouseEntered(me ->
		{
			GuiUtil.applyDropShadow(columnNameField, AppResources.redColor);
		});
		columnNameField.setOnMouseExited(me ->
		{
			columnNameField.setEffect(null);
		});

		relationNameField = new TextField(relationName);
		relationNameField.setOnMouseEntered(me ->
		{
			GuiUtil.applyDropShadow(relationNameField, AppResources.redColor);
		});
		relationNameField.setOnMouseExited(me ->
		{
			relationNameField.setEffect(null);
		});

		relationPrefixField = new TextField(relationPrefix);
		relationPrefixField.setOnMouseEntered(me ->
		{
			GuiUtil.applyDropShadow(relationPrefixField, AppResources.redColor);
		});
		relationPrefixField.setOnMouseExited(me ->
		{
			relationPrefixField.setEffect(null);
		});

		columnDatatypeField = new TextField(columnDatatype);
		columnDatatypeField.setOnMouseEntered(me ->
		{
			GuiUtil.applyDropShadow(columnDatatypeField, AppResources.redColor);
		});
		columnDatatypeField.setOnMouseExited(me ->
		{
			columnDatatypeField.setEffect(null);
		});

		// Starts selected exactly when autoincrement is true. It stays editable whether or not the
		// attribute is a key.
		autoincrementBox = new CheckBox();
		autoincrementBox.setSelected(false);
		if (autoincrement)
		{
			autoincrementBox.setSelected(true);
		}
		autoincrementBox.setOnMouseEntered(me ->
		{
			GuiUtil.applyDropShadow(autoincrementBox, AppResources.redColor);
		});
		autoincrementBox.setOnMouseExited(me ->
		{
			autoincrementBox.setEffect(null);
		});

		keyBox = new CheckBox();
		keyBox.setSelected(false);
		if (key)
		{
			keyBox.setSelected(true);
		}
		keyBox.setOnMouseEntered(me ->
		{
			GuiUtil.applyDropShadow(keyBox, AppResources.redColor);
		});
		keyBox.setOnMouseExited(me ->
		{
			keyBox.setEffect(null);
		});

		nullableBox = new CheckBox();
		nullableBox.setSelected(false);
		if (nullable)
		{
			nullableBox.setSelected(true);
		}
		nullableBox.setOnMouseEntered(me ->
		{
			GuiUtil.applyDropShadow(nullableBox, AppResources.redColor);
		});
		nullableBox.setOnMouseExited(me ->
		{
			nullableBox.setEffect(null);
		});

		uniqueBox = new CheckBox();
		uniqueBox.setSelected(false);
		if (unique)
		{
			uniqueBox.setSelected(true);
		}
		uniqueBox.setOnMouseEntered(me ->
		{
			GuiUtil.applyDropShadow(uniqueBox, AppResources.redColor);
		});
		uniqueBox.setOnMouseExited(me ->
		{
			uniqueBox.setEffect(null);
		});

		okButton = new Button("Ok");
		okButton.setBackground(new Background(new BackgroundFill(AppResources.mediumGrayColor, new CornerRadii(5),
		        Insets.EMPTY)));
		// Hovering shows a hand cursor and a red shadow. On exit, the blue shadow returns if the
		// button still has focus, so the focus cue survives the hover.
		okButton.setOnMouseEntered(me ->
		{
			getScene().getRoot().setCursor(Cursor.HAND);
			GuiUtil.applyDropShadow(okButton, AppResources.redColor);
		});
		okButton.setOnMouseExited(me ->
		{
			getScene().getRoot().setCursor(Cursor.DEFAULT);
			okButton.setEffect(null);
			if (okButton.isFocused())
			{
				GuiUtil.applyDropShadow(okButton, AppResources.blueColor);
			}
		});
		// Gaining focus gives Ok the blue shadow and clears the shadows on columnPostfixField and
		// cancelButton; losing focus clears Ok's own shadow.
		okButton.focusedProperty().addListener(
		        (observableValue, oldProperty, newProperty) ->
		        {
			        if (okButton.isFocused())
			        {
				        GuiUtil.applyDropShadow(okButton, AppResources.blueColor);
				        columnPostfixField.setEffect(null);
				        cancelButton.setEffect(null);
			        } else
			        {
				        okButton.setEffect(null);
			        }
		        });

		// The click path updates the tab title before calling confirm, and the Enter path does so
		// after. In both, the contains check keeps the title to a single asterisk.
		okButton.setOnAction(ae ->
		{
			// mark the diagram tab as modified
			if (!canvas.getTab().getText().contains("*"))
			{
				canvas.getTab().setText(canvas.getTab().getText() + "*");
			}

			confirm();
		});
		// Enter on the focused Ok button confirms just as a click does.
		okButton.setOnKeyPressed(ke ->
		{
			switch (ke.getCode())
			{
			case ENTER:
				confirm();
				if (!canvas.getTab().getText().contains("*"))
				{
					canvas.getTab().setText(canvas.getTab().getText() + "*");
				}
				break;
			default:
				break;
			}
		});

		cancelButton = new Button("Cancel");
		cancelButton.setBackground(new Background(new BackgroundFill(AppResources.mediumGrayColor, new CornerRadii(5),
		        Insets.EMPTY)));
		cancelButton.setOnMouseEntered(me ->
		{
			getScene().getRoot().setCursor(Cursor.HAND);
			GuiUtil.applyDropShadow(cancelButton, AppResources.redColor);
		});
		cancelButton.setOnMouseExited(me ->
		{
			getScene().getRoot().setCursor(Cursor.DEFAULT);
			cancelButton.setEffect(null);
			if (cancelButton.isFocused())
			{
				GuiUtil.applyDropShadow(cancelButton, AppResources.blueColor);
			}
		});
		cancelButton.focusedProperty().addListener(
		        (observableValue, oldProperty, newProperty) ->
		        {
			        if (cancelButton.isFocused())
			        {
				        GuiUtil.applyDropShadow(cancelButton, AppResources.blueColor);
				        columnPostfixField.setEffect(null);
				        okButton.setEffect(null);
			        } else
			        {
				        cancelButton.setEffect(null);
			        }
		        });

		cancelButton.setOnAction(ae ->
		{
			cancel();
		});
		// Enter on the focused Cancel button cancels.
		cancelButton.setOnKeyPressed(ke ->
		{
			switch (ke.getCode())
			{
			case ENTER:
				cancel();
				break;
			default:
				break;
			}
		});

		// With key true, the key, unique, create-column and nullable boxes are locked; otherwise
		// only the key box is locked. Either way the key box only displays the key argument, while
		// autoincrement and the text fields stay editable.
		if (key)
		{
			keyBox.setDisable(true);
			uniqueBox.setDisable(true);

			createColumnBox.setDisable(true);
			nullableBox.setDisable(true);
		} else
		{
			keyBox.setDisable(true);
		}

		// Two-column form with labels on the left and controls on the right in rows 0 to 10, and
		// the buttons spanning both columns in row 11.
		GridPane grid = new GridPane();
		grid.setPadding(new Insets(10, 10, 10, 10));
		grid.setVgap(4);
		grid.setHgap(4);

		grid.add(new Label("Name:"), 0, 0);
		grid.add(nameField, 1, 0);

		grid.add(new Label("Create column:"), 0, 1);
		grid.add(createColumnBox, 1, 1);

		grid.add(new Label("Column name:"), 0, 2);
		grid.add(columnNameField, 1, 2);

		grid.add(new Label("Relation name:"), 0, 3);
		grid.add(relationNameField, 1, 3);

		grid.add(new Label("Relation name praefix:"), 0, 4);
		grid.add(relationPrefixField, 1, 4);

		grid.add(new Label("Column postfix:"), 0, 5);
		grid.add(columnPostfixField, 1, 5);

		grid.add(new Label("Column datatype:"), 0, 6);
		grid.add(columnDatatypeField, 1, 6);

		grid.add(new Label("Key:"), 0, 7);
		grid.add(keyBox, 1, 7);

		grid.add(new Label("Autoincrement:"), 0, 8);
		grid.add(autoincrementBox, 1, 8);

		grid.add(new Label("Nullable:"), 0, 9);
		grid.add(nullableBox, 1, 9);

		grid.add(new Label("Unique:"), 0, 10);
		grid.add(uniqueBox, 1, 10);

		final FlowPane buttonPane = new FlowPane();
		buttonPane.setHgap(10);
		buttonPane.getChildren().addAll(okButton, cancelButton);

		grid.add(buttonPane, 0, 11, 2, 1);

		// Fixed 300 by 325 scene; its width and height drive the edge checks below.
		Scene dialogScene = new Scene(grid, 300, 325);
		setScene(dialogScene);
		setX(adjustedScreenPosX);
		setY(adjustedScreenPosY);

		// Moves the dialog above or to the left of the point when it would reach within 5 pixels
		// of the window's bottom or right edge. Example: X 900 in a 1000 wide window gives 900 +
		// 300 = 1200 > 995, so X becomes 900 - 300 - 20 = 580.
		if (adjustedScreenPosY + dialogScene.getHeight() > canvas.getWindow().getHeight() - 5)
		{
			setY(adjustedScreenPosY - dialogScene.getHeight() - 20);
		}
		if (adjustedScreenPosX + dialogScene.getWidth() > canvas.getWindow().getWidth() - 5)
		{
			setX(adjustedScreenPosX - dialogScene.getWidth() - 20);
		}
		// Focus starts on the column name. sizeToScene runs after the edge checks, which use the
		// scene's own fixed size.
		columnNameField.requestFocus();
		sizeToScene();

		// Blocks until the dialog closes, and only then does the constructor return to the caller.
		showAndWait();
	}

	/**
	 * Keeps the dialog open when the name is null or empty and closes it otherwise. Nothing beyond
	 * the name is checked.
	 */
	private void confirm()
	{
		if (nameField.getText() == null || nameField.getText().length() == 0)
		{
			return;
		}

		dialog.close();
	}

	/**
	 * Restores the name and every editable control to the values they had on entry.
	 */
	private void cancel()
	{
		// The text fields and the autoincrement, nullable and unique boxes are reset. The key and
		// create-column boxes are disabled in the constructor and are not reset here.
		nameField.setText(originalName);
		columnNameField.setText(originalColumnName);
		relationNameField.setText(originalRelationName);
		relationPrefixField.setText(originalRelationPrefix);
		columnPostfixField.setText(originalColumnPostfix);
		columnDatatypeField.setText(originalColumnDatatype);
		autoincrementBox.setSelected(originalAutoincrement);
		nullableBox.setSelected(originalNullable);
		uniqueBox.setSelected(originalUnique);
		dialog.close();
	}

	/**
	 * Getters hand out the controls themselves, so their state should be read after the
	 * constructor has returned.
	 */
	public final CheckBox getCreateColumn()
	{
		return createColumnBox;
	}

	public final TextField getColumnName()
	{
		return columnNameField;
	}

	public final TextField getColumnPostfix()
	{
		return columnPostfixField;
	}

	public final TextField getColumnDatatype()
	{
		return columnDatatypeField;
	}

	public final CheckBox getAutoincrement()
	{
		return autoincrementBox;
	}

	public final CheckBox getKey()
	{
		return keyBox;
	}

	public final CheckBox getNullable()
	{
		return nullableBox;
	}

	public final CheckBox getUnique()
	{
		return uniqueBox;
	}

	public final TextField getRelationName()
	{
		return relationNameField;
	}

	public final TextField getRelationPrefix()
	{
		return relationPrefixField;
	}
}
