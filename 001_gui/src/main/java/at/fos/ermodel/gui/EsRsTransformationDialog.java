/*
 * Modal dialog that shows an entity's ES/RS transformation settings and lets the user edit the
 * relation name and relation prefix, and the row count when inserts are enabled. The constructor
 * builds the controls and places the window near the given screen point. It then blocks in
 * showAndWait until the dialog closes, after which the caller reads the outcome through getters
 * that return the live controls. Ok closes the dialog when the name is non-empty and appends an
 * asterisk to the canvas tab title; Cancel, or closing the window, first restores the text fields
 * to their entry values. The name, create-relation and create-inserts controls are disabled and
 * only display what was passed in.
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

public final class EsRsTransformationDialog extends Stage
{
	/**
	 * Refers to this stage so that confirm and cancel can close it.
	 */
	final private EsRsTransformationDialog dialog;

	private final TextField nameField;
	private final CheckBox createRelationBox;
	private final TextField relationPrefixField;
	private final TextField relationNameField;

	/**
	 * Package-private so that InsertsToggleHandler can read the box and switch numberRowsField on
	 * or off.
	 */
	final CheckBox createInsertsBox;
	final TextField numberRowsField;

	private final Button okButton;
	private final String originalName;
	private final String originalRelationName;
	private final String originalRelationPrefix;
	private final long originalNumberRows;
	/**
	 * Not final, so the Ok button's focus listener, which is built before this button, can still
	 * refer to it through the field.
	 */
	private Button cancelButton;

	public EsRsTransformationDialog(final DiagramCanvas canvas,
	        double adjustedScreenPosX,
	        double adjustedScreenPosY,
	        String name,
	        boolean createRelation,
	        String relationName,
	        String relationPrefix,
	        boolean createInserts,
	        long numberRows,
	        boolean foo)
	{
		final String title = "ES/RS Transformation";

		// Kept so that cancel can put the fields back to the values they had on entry.
		originalName = name;
		originalRelationName = relationName;
		originalRelationPrefix = relationPrefix;
		originalNumberRows = numberRows;
		dialog = this;

		setTitle(title);
		initModality(Modality.APPLICATION_MODAL);
		// Closing the window cancels, as the Cancel button does.
		setOnCloseRequest(we -> cancel());

		nameField = new TextField(name);
		nameField.setDisable(true);

		// Disabled, so its selection only reflects the createRelation argument, and cancel has no
		// need to reset it.
		createRelationBox = new CheckBox();
		createRelationBox.setSelected(false);
		createRelationBox.setDisable(true);
		if (createRelation)
		{
			createRelationBox.setSelected(true);
		}

		relationPrefixField = new TextField(relationPrefix);
		relationPrefixField.setOnMouseEntered(me ->
		{
			GuiUtil.applyDropShadow(relationPrefixField, AppResources.redColor);
		});
		relationPrefixField.setOnMouseExited(me ->
		{
			relationPrefixField.setEffect(null);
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

		createInsertsBox = new CheckBox();
		createInsertsBox.setSelected(false);
		createInsertsBox.setDisable(true);
		if (createInserts)
		{
			createInsertsBox.setSelected(true);
		}
		// Keeps the row-count field's enabled state in step with this box's selection.
		createInsertsBox.setOnAction(new InsertsToggleHandler(this));

		// The row count is held as plain text and is not parsed here, so the caller gets whatever
		// was typed. The field is editable only when createInserts is true.
		numberRowsField = new TextField(String.valueOf(numberRows));
		numberRowsField.setDisable(true);
		if (createInserts)
		{
			numberRowsField.setDisable(false);
		}

		okButton = new Button("Ok");
		okButton.setBackground(new Background(new BackgroundFill(AppResources.mediumGrayColor, new CornerRadii(5),
		        Insets.EMPTY)));
		// Hovering shows a hand cursor and a red shadow. On exit, the blue shadow is put back if
		// the button still has focus, so leaving the button does not hide its focus cue.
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
		// Gaining focus gives Ok the blue shadow and clears the shadows on cancelButton and
		// relationPrefixField; losing focus clears Ok's own shadow.
		okButton.focusedProperty().addListener(
		        (observableValue, oldProperty, newProperty) ->
		        {
			        if (okButton.isFocused())
			        {
				        GuiUtil.applyDropShadow(okButton, AppResources.blueColor);
				        relationPrefixField.setEffect(null);
				        cancelButton.setEffect(null);
			        } else
			        {
				        okButton.setEffect(null);
			        }
		        });

		okButton.setOnAction(ae ->
		{
			// confirm closes the dialog unless the name is empty. The title update below runs in
			// both cases, and the contains check stops a second asterisk from being appended.
			confirm();
			// mark the diagram tab as modified
			if (!canvas.getTab().getText().contains("*"))
			{
				canvas.getTab().setText(canvas.getTab().getText() + "*");
			}
		});
		// Enter on the focused Ok button does the same as a click.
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
				        relationPrefixField.setEffect(null);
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
		// Enter on the focused Cancel button cancels, in the same way as Enter on Ok confirms.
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

		// Two-column form with labels in column 0 and controls in column 1, one row per setting,
		// and the buttons spanning both columns in row 6.
		GridPane grid = new GridPane();
		grid.setPadding(new Insets(10, 10, 10, 10));
		grid.setVgap(4);
		grid.setHgap(4);

		grid.add(new Label("Name:"), 0, 0);
		grid.add(nameField, 1, 0);

		grid.add(new Label("Create relation:"), 0, 1);
		grid.add(createRelationBox, 1, 1);

		grid.add(new Label("Relation name:"), 0, 2);
		grid.add(relationNameField, 1, 2);

		grid.add(new Label("Relation praefix:"), 0, 3);
		grid.add(relationPrefixField, 1, 3);

		grid.add(new Label("Create inserts:"), 0, 4);
		grid.add(createInsertsBox, 1, 4);

		grid.add(new Label("Number rows:"), 0, 5);
		grid.add(numberRowsField, 1, 5);

		final FlowPane buttonPane = new FlowPane();
		buttonPane.setHgap(10);
		buttonPane.getChildren().addAll(okButton, cancelButton);

		grid.add(buttonPane, 0, 6, 2, 1);

		// The scene is fixed at 300 by 205, and these sizes feed the edge checks below.
		Scene dialogScene = new Scene(grid, 300, 205);
		setScene(dialogScene);
		sizeToScene();
		setX(adjustedScreenPosX);
		setY(adjustedScreenPosY);

		// When the dialog would reach within 5 pixels of the window's bottom or right edge, it
		// moves to the other side of the point with a 20 pixel gap. Example: Y 600 in a 700 high
		// window gives 600 + 205 = 805 > 695, so Y becomes 600 - 205 - 20 = 375.
		if (adjustedScreenPosY + dialogScene.getHeight() > canvas.getWindow().getHeight() - 5)
		{
			setY(adjustedScreenPosY - dialogScene.getHeight() - 20);
		}
		if (adjustedScreenPosX + dialogScene.getWidth() > canvas.getWindow().getWidth() - 5)
		{
			setX(adjustedScreenPosX - dialogScene.getWidth() - 20);
		}
		// Focus starts on the relation name, the first editable field.
		relationNameField.requestFocus();
		sizeToScene();

		// Blocks until the dialog is closed, so the constructor returns only after that; callers
		// read the getters afterwards.
		showAndWait();
	}

	/**
	 * Closes only when the read-only name field holds non-empty text. Otherwise the dialog stays
	 * open and no field is reset.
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
	 * Restores the name and the editable fields to their values on entry, then closes.
	 */
	private void cancel()
	{
		// The two check boxes are not reset here; both are disabled in the constructor.
		nameField.setText(originalName);
		relationNameField.setText(originalRelationName);
		relationPrefixField.setText(originalRelationPrefix);
		numberRowsField.setText(String.valueOf(originalNumberRows));
		dialog.close();
	}

	/**
	 * Getters return the controls themselves, so callers read isSelected or getText after the
	 * constructor has returned.
	 */
	public final CheckBox getCreateRelation()
	{
		return createRelationBox;
	}

	public final TextField getRelationName()
	{
		return relationNameField;
	}

	public final TextField getRelationPrefix()
	{
		return relationPrefixField;
	}

	public final CheckBox getCreateInserts()
	{
		return createInsertsBox;
	}

	public final TextField getNumberRows()
	{
		return numberRowsField;
	}
}
