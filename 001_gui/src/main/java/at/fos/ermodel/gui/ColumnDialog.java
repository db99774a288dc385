/*
 * A modal JavaFX window edits how one model attribute maps to a table column: its name, datatype
 * and postfix, the key, autoincrement, nullable and unique flags, and a test-data generation
 * method with up to two parameters. The constructor saves every incoming value in a final field,
 * builds and lays out the controls, places the window near the given screen point and then blocks
 * in showAndWait until the window closes. Ok runs applyChanges, which closes only when the
 * required inputs are present; for the Extern method it also opens the named file and registers
 * its reader under a key in the shared AppResources.externReaders map. Cancel and the window's
 * close button run revertFields, which restores every control from the saved values before
 * closing. Because the constructor returns only after the window is gone, the getters expose the
 * controls' final state to whoever built the dialog.
 */
package at.fos.ermodel.gui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;

public final class ColumnDialog extends Stage {

	/**
	 * Alias of this. Inside a lambda the compiler rejects the simple name of a blank final field
	 * that is not yet assigned, but accepts it through a qualified reference such as
	 * dialog.param1Field, so handlers wired up early can reach controls created later.
	 */
	private final ColumnDialog dialog;
	private final TextField nameField;
	private final CheckBox createColumnCheck;
	private final TextField columnNameField;
	private final TextField columnPostfixField;
	private final TextField columnDatatypeField;
	private final CheckBox autoIncrementCheck;
	private final TextField autoIncrementStartField;
	private final CheckBox keyCheck;
	private final CheckBox nullableCheck;
	private final CheckBox uniqueCheck;
	private final ComboBox dataGenerationCombo;
	private final Label param1Label;
	private final TextField param1Field;
	private final Label param2Label;
	private final TextField param2Field;

	private final Button okButton;
	@SuppressWarnings("FieldCanBeLocal")
	private Button cancelButton;

	/**
	 * Snapshot of the constructor arguments; revertFields reads these to undo the user's edits on
	 * Cancel or window close.
	 */
	private final String initialName;
	private final boolean createColumn;
	private final String columnName;
	private final String columnPostfix;
	private final String columnDatatype;
	private final boolean autoIncrement;
	private final long autoIncrementStart;
	private final boolean key;
	private final boolean nullable;
	private final boolean unique;
	private final String dataGeneration;
	private final String param1LabelText;
	private final String param1Value;
	private final String param2LabelText;
	private final String param2Value;

	/**
	 * The relational flag only decides whether autoincrement can be offered. screenX and screenY
	 * are the preferred top-left corner, shifted below if the window would overflow the canvas
	 * window.
	 */
	public ColumnDialog(DiagramCanvas canvas, double screenX, double screenY, String initialName, boolean createColumn, String columnName, String columnPostfix, String columnDatatype, boolean relational, boolean autoIncrement, long autoIncrementStart, boolean key, boolean nullable, boolean unique, String dataGeneration, String param1Value, String param1LabelText, String param2Value, String param2LabelText) {

		final String title = "Attribute Transformation";
		this.initialName = initialName;
		this.createColumn = createColumn;
		this.columnName = columnName;
		this.columnPostfix = columnPostfix;
		this.columnDatatype = columnDatatype;
		this.autoIncrement = autoIncrement;
		this.autoIncrementStart = autoIncrementStart;
		this.key = key;
		this.nullable = nullable;
		this.unique = unique;
		this.dataGeneration = dataGeneration;
		this.param1LabelText = param1LabelText;
		this.param1Value = param1Value;
		this.param2LabelText = param2LabelText;
		this.param2Value = param2Value;

		dialog = this;

		setTitle(title);
		initModality(Modality.APPLICATION_MODAL);
		// Closing the window cancels, as the Cancel button does.
		setOnCloseRequest(event -> revertFields());

		nameField = new TextField(initialName);
		nameField.setPrefWidth(150D);
		nameField.setMaxWidth(150D);
		// Shown read-only; the attribute name cannot be edited here.
		nameField.setDisable(true);

		createColumnCheck = new CheckBox();
		createColumnCheck.setSelected(false);
		if(createColumn) createColumnCheck.setSelected(true);
		createColumnCheck.setOnMouseEntered(event -> GuiUtil.applyEffect(createColumnCheck, AppResources.hoverColor));
		createColumnCheck.setOnMouseExited(event -> createColumnCheck.setEffect(null));

		columnPostfixField = new TextField(columnPostfix);
		columnPostfixField.setPrefWidth(150D);
		columnPostfixField.setMaxWidth(150D);
		columnPostfixField.setOnMouseEntered(event -> GuiUtil.applyEffect(columnPostfixField, AppResources.hoverColor));
		columnPostfixField.setOnMouseExited(event -> columnPostfixField.setEffect(null));

		this.columnNameField = new TextField(columnName);
		this.columnNameField.setPrefWidth(150D);
		this.columnNameField.setMaxWidth(150D);
		this.columnNameField.setOnMouseEntered(event -> GuiUtil.applyEffect(columnNameField, AppResources.hoverColor));
		this.columnNameField.setOnMouseExited(event -> columnNameField.setEffect(null));

		columnDatatypeField = new TextField(columnDatatype);
		columnDatatypeField.setPrefWidth(150D);
		columnDatatypeField.setMaxWidth(150D);
		columnDatatypeField.setOnMouseEntered(event -> GuiUtil.applyEffect(columnDatatypeField, AppResources.hoverColor));
		columnDatatypeField.setOnMouseExited(event -> columnDatatypeField.setEffect(null));

		autoIncrementCheck = new CheckBox();
		autoIncrementCheck.setSelected(false);
		if(autoIncrement) autoIncrementCheck.setSelected(true);
		autoIncrementCheck.setDisable(true);
		// Autoincrement can be toggled only for a key attribute when relational is false;
		// otherwise it stays disabled and just shows the passed state.
		if(key && !relational) autoIncrementCheck.setDisable(false);
		autoIncrementCheck.setOnMouseEntered(event -> GuiUtil.applyEffect(autoIncrementCheck, AppResources.hoverColor));
		autoIncrementCheck.setOnMouseExited(event -> autoIncrementCheck.setEffect(null));
		// fields created further below are reached through dialog
		autoIncrementCheck.setOnAction(event -> {
			// Turning autoincrement on forces the datatype to bigint, resets the start value to 1
			// and locks the datatype and all data-generation inputs, so the two features cannot be
			// set together.
			if(autoIncrementCheck.isSelected()) {
				columnDatatypeField.setText("bigint");
				dialog.autoIncrementStartField.setDisable(false);
				dialog.autoIncrementStartField.setText("1");
				columnDatatypeField.setDisable(true);
				dialog.dataGenerationCombo.setDisable(true);
				dialog.param1Field.setDisable(true);
				dialog.param2Field.setDisable(true);
			}else{
				// Turning it off unlocks these controls again but keeps the bigint text and the
				// start value already entered.
				columnDatatypeField.setDisable(false);
				dialog.autoIncrementStartField.setDisable(true);
				dialog.dataGenerationCombo.setDisable(false);
				dialog.param1Field.setDisable(false);
				dialog.param2Field.setDisable(false);
			}
		});

		// Reassigns only the parameter. The field saved above keeps the passed value, so with
		// autoIncrement false and a passed start of 0 the text box shows 1, while revertFields
		// writes back 0.
		if(!autoIncrement) autoIncrementStart = 1;
		autoIncrementStartField = new TextField(String.valueOf(autoIncrementStart));
		autoIncrementStartField.setPrefWidth(100D);
		autoIncrementStartField.setMaxWidth(100D);
		autoIncrementStartField.setDisable(true);
		if(autoIncrement) autoIncrementStartField.setDisable(false);
		autoIncrementStartField.setOnMouseEntered(event -> GuiUtil.applyEffect(autoIncrementStartField, AppResources.hoverColor));
		autoIncrementStartField.setOnMouseExited(event -> autoIncrementStartField.setEffect(null));

		keyCheck = new CheckBox();
		keyCheck.setSelected(false);
		if(key) keyCheck.setSelected(true);
		keyCheck.setOnMouseEntered(event -> GuiUtil.applyEffect(keyCheck, AppResources.hoverColor));
		keyCheck.setOnMouseExited(event -> keyCheck.setEffect(null));

		nullableCheck = new CheckBox();
		nullableCheck.setSelected(false);
		if(nullable) nullableCheck.setSelected(true);
		nullableCheck.setOnMouseEntered(event -> GuiUtil.applyEffect(nullableCheck, AppResources.hoverColor));
		nullableCheck.setOnMouseExited(event -> nullableCheck.setEffect(null));

		uniqueCheck = new CheckBox();
		uniqueCheck.setSelected(false);
		if(unique) uniqueCheck.setSelected(true);
		uniqueCheck.setOnMouseEntered(event -> GuiUtil.applyEffect(uniqueCheck, AppResources.hoverColor));
		uniqueCheck.setOnMouseExited(event -> uniqueCheck.setEffect(null));

		// The choices come from GuiUtil.dataTypeNames; with no stored method, index 0 is selected
		// and both parameter boxes start empty and disabled.
		final ObservableList dataTypeSelection = FXCollections.observableArrayList(GuiUtil.dataTypeNames);
		dataGenerationCombo = new ComboBox(dataTypeSelection);
		if(dataGeneration == null) {
			dataGenerationCombo.getSelectionModel().select(0);
			param1Field = new TextField("");
			param1Field.setDisable(true);
			param1Label = new Label("");
			param2Field = new TextField("");
			param2Field.setDisable(true);
			param2Label = new Label("");
		}else{
			// A stored method is restored with its saved parameter values. The switch below only
			// sets labels and enable states and, unlike the combo's action handler, writes no
			// defaults, so the saved values survive.
			dataGenerationCombo.getSelectionModel().select(dataGeneration);
			param1Field = new TextField(param1Value);
			param1Field.setDisable(true);
			param1Label = new Label(param1LabelText);
			param2Field = new TextField(param2Value);
			param2Field.setDisable(true);
			param2Label = new Label(param2LabelText);
			switch((String) dataGenerationCombo.getSelectionModel().getSelectedItem()) {
				case "No":
					dialog.param1Field.setDisable(true);
					dialog.param2Field.setDisable(true);
					break;
				case "Random Integer":
					dialog.param1Label.setText("From");
					dialog.param1Field.setDisable(false);
					dialog.param2Label.setText("Till");
					dialog.param2Field.setDisable(false);
					break;
				case "Random Decimal":
					dialog.param1Label.setText("Before[.]");
					dialog.param1Field.setDisable(false);
					dialog.param2Label.setText("After[.]");
					dialog.param2Field.setDisable(false);
					break;
				case "Random Date":
					dialog.param1Label.setText("From");
					dialog.param1Field.setDisable(false);
					dialog.param2Label.setText("Till");
					dialog.param2Field.setDisable(false);
					break;
				case "Random Text":
					dialog.param1Label.setText("Text length");
					dialog.param1Field.setDisable(false);
					dialog.param2Label.setText("");
					dialog.param2Field.setDisable(true);
					break;
				case "Incremented Integer":
					dialog.param1Label.setText("From");
					dialog.param1Field.setDisable(false);
					dialog.param2Label.setText("");
					dialog.param2Field.setDisable(true);
					break;
				case "Extern":
					dialog.param1Label.setText("Key");
					dialog.param1Field.setDisable(false);
					dialog.param2Label.setText("Path/File");
					dialog.param2Field.setDisable(false);
					break;
				// Methods without a case here, Random Boolean among them, clear both parameters
				// and their labels.
				default:
					dialog.param1Field.setText("");
					dialog.param1Label.setText("");
					dialog.param1Field.setDisable(true);
					dialog.param2Field.setText("");
					dialog.param2Label.setText("");
					dialog.param2Field.setDisable(true);
					break;
			}
		}

		// For the Extern method only, a right click on the second parameter opens a file chooser
		// in the user's home folder, filtered to .txt. The chosen absolute path replaces the text,
		// and a cancelled chooser leaves it unchanged.
		param2Field.setOnMousePressed(event -> {
			if(!((String) dataGenerationCombo.getSelectionModel().getSelectedItem()).equals("Extern")) return;

			if(event.getButton() == MouseButton.SECONDARY) {
				event.consume();
				FileChooser fileChooser = new FileChooser();
				fileChooser.setInitialDirectory(new File(System.getProperty("user.home")));
				fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("*.txt", "*.TXT"));
				File selectedFile = fileChooser.showOpenDialog(dialog);
				if(selectedFile != null) {
					param2Field.setText(selectedFile.getAbsolutePath());
				}
			}
			// Runs on any press while Extern is selected, right button or not.
			getScene().getRoot().setCursor(Cursor.HAND);
			GuiUtil.applyEffect(dialog.okButton, AppResources.hoverColor);
		});

		// Runs when the user picks a method and also when revertFields selects one in code. Each
		// case writes default parameters and a matching datatype; for example, Random Decimal sets
		// 5 digits before and 2 after the point, hence decimal(7,2), since 5 + 2 = 7 total digits.
		// Extern and No leave the datatype as it was.
		dataGenerationCombo.setOnAction(event -> {
			if (dataGenerationCombo.getSelectionModel().getSelectedItem() != null) {
				switch ((String) dialog.dataGenerationCombo.getSelectionModel().getSelectedItem()) {
					case "No":
						dialog.param1Field.setText("");
						dialog.param1Label.setText("");
						dialog.param1Field.setDisable(true);
						dialog.param2Field.setText("");
						dialog.param2Label.setText("");
						dialog.param2Field.setDisable(true);
						break;
					case "Random Integer":
						dialog.param1Field.setText("0");
						dialog.param1Label.setText("From");
						dialog.param1Field.setDisable(false);
						dialog.param2Field.setText("1000");
						dialog.param2Label.setText("Till");
						dialog.param2Field.setDisable(false);
						dialog.columnDatatypeField.setText("int");
						break;
					case "Random Decimal":
						dialog.param1Field.setText("5");
						dialog.param1Label.setText("Before[.]");
						dialog.param1Field.setDisable(false);
						dialog.param2Field.setText("2");
						dialog.param2Label.setText("After[.]");
						dialog.param2Field.setDisable(false);
						dialog.columnDatatypeField.setText("decimal(7,2)");
						break;
					case "Random Date":
						dialog.param1Field.setText("1.1.1940");
						dialog.param1Label.setText("From");
						dialog.param1Field.setDisable(false);
						dialog.param2Field.setText("31.12.2020");
						dialog.param2Label.setText("Till");
						dialog.param2Field.setDisable(false);
						dialog.columnDatatypeField.setText("date");
						break;
					case "Random Text":
						dialog.param1Field.setText("100");
						dialog.param1Label.setText("Text length");
						dialog.param1Field.setDisable(false);
						dialog.param2Field.setText("");
						dialog.param2Label.setText("");
						dialog.param2Field.setDisable(true);
						dialog.columnDatatypeField.setText("varchar(100)");
						break;
					case "Random Boolean":
						dialog.param1Field.setText("");
						dialog.param1Label.setText("");
						dialog.param1Field.setDisable(true);
						dialog.param2Field.setText("");
						dialog.param2Label.setText("");
						dialog.param2Field.setDisable(true);
						dialog.columnDatatypeField.setText("boolean");
						break;
					case "Incremented Integer":
						dialog.param1Field.setText("0");
						dialog.param1Label.setText("From");
						dialog.param1Field.setDisable(false);
						dialog.param2Field.setText("");
						dialog.param2Label.setText("");
						dialog.param2Field.setDisable(true);
						dialog.columnDatatypeField.setText("int");
						break;
					case "Extern":
						dialog.param1Field.setText("");
						dialog.param1Label.setText("Key");
						dialog.param1Field.setDisable(false);
						dialog.param2Field.setText("");
						dialog.param2Label.setText("Path/File");
						dialog.param2Field.setDisable(false);
						break;
					default:
						dialog.param1Field.setText("");
						dialog.param1Label.setText("");
						dialog.param1Field.setDisable(true);
						dialog.param2Field.setText("");
						dialog.param2Label.setText("");
						dialog.param2Field.setDisable(true);
						break;
				}
			}
		});

		okButton = new Button("Ok");
		okButton.setBackground(new Background(new BackgroundFill(AppResources.buttonColor, new CornerRadii(5D), Insets.EMPTY)));
		okButton.setOnMouseEntered(event -> {
			getScene().getRoot().setCursor(Cursor.HAND);
			GuiUtil.applyEffect(okButton, AppResources.hoverColor);
		});
		okButton.setOnMouseExited(event -> {
			getScene().getRoot().setCursor(Cursor.DEFAULT);
			okButton.setEffect(null);
			if(okButton.isFocused()) {
				GuiUtil.applyEffect(okButton, AppResources.focusColor);
			}
		});
		// Only one control shows the focus effect at a time; gaining focus clears the effect on
		// the postfix field and on Cancel.
		okButton.focusedProperty().addListener((value, oldValue, newValue) -> {
			if(okButton.isFocused()) {
				GuiUtil.applyEffect(okButton, AppResources.focusColor);
				columnPostfixField.setEffect(null);
				cancelButton.setEffect(null);
			}else{
				okButton.setEffect(null);
			}
		});
		// Marks the canvas tab as unsaved by appending one asterisk, only if none is there yet:
		// "model" becomes "model*", and a second Ok leaves it as it is.
		okButton.setOnAction(event -> {
			applyChanges();
			if(!canvas.getTab().getText().contains("*")) {
				canvas.getTab().setText(canvas.getTab().getText() + "*");
			}
		});
		// Enter on the focused Ok button takes the same path as a click.
		okButton.setOnKeyPressed(event -> {
			switch(event.getCode()) {
				case ENTER:
					applyChanges();
					if(!canvas.getTab().getText().contains("*")) {
						canvas.getTab().setText(canvas.getTab().getText() + "*");
					}
					break;
			}
		});

		cancelButton = new Button("Cancel");
		cancelButton.setBackground(new Background(new BackgroundFill(AppResources.buttonColor, new CornerRadii(5D), Insets.EMPTY)));
		cancelButton.setOnMouseEntered(event -> {
			getScene().getRoot().setCursor(Cursor.HAND);
			GuiUtil.applyEffect(cancelButton, AppResources.hoverColor);
		});
		cancelButton.setOnMouseExited(event -> {
			getScene().getRoot().setCursor(Cursor.DEFAULT);
			cancelButton.setEffect(null);
			if(cancelButton.isFocused()) {
				GuiUtil.applyEffect(cancelButton, AppResources.focusColor);
			}
		});
		cancelButton.focusedProperty().addListener((value, oldValue, newValue) -> {
			if(cancelButton.isFocused()) {
				GuiUtil.applyEffect(cancelButton, AppResources.focusColor);
				columnPostfixField.setEffect(null);
				okButton.setEffect(null);
			}else{
				cancelButton.setEffect(null);
			}
		});
		cancelButton.setOnAction(event -> {
			revertFields();
		});
		cancelButton.setOnKeyPressed(event -> {
			switch(event.getCode()) {
				case ENTER:
					revertFields();
					break;
			}
		});

		// A key attribute locks key, unique, create column and nullable at their passed values.
		// The key flag itself can never be changed in this dialog.
		if(key) {
			keyCheck.setDisable(true);
			uniqueCheck.setDisable(true);
			createColumnCheck.setDisable(true);
			nullableCheck.setDisable(true);
		}else{
			keyCheck.setDisable(true);
		}

		final GridPane grid = new GridPane();
		grid.setPadding(new Insets(10D, 10D, 10D, 10D));
		grid.setVgap(4D);
		grid.setHgap(4D);

		Label nameLabel = new Label("Name:");
		nameLabel.setPrefWidth(100D);
		nameLabel.setMinWidth(100D);
		grid.add(nameLabel, 0, 0);
		grid.add(nameField, 1, 0);
		Label createColumnLabel = new Label("Create column:");
		createColumnLabel.setPrefWidth(100D);
		createColumnLabel.setMinWidth(100D);
		grid.add(createColumnLabel, 0, 1);
		grid.add(createColumnCheck, 1, 1);
		Label columnNameLabel = new Label("Column name:");
		columnNameLabel.setPrefWidth(100D);
		columnNameLabel.setMinWidth(100D);
		grid.add(columnNameLabel, 0, 2);
		grid.add(this.columnNameField, 1, 2);
		Label columnPostfixLabel = new Label("Column postfix:");
		columnPostfixLabel.setPrefWidth(100D);
		columnPostfixLabel.setMinWidth(100D);
		grid.add(columnPostfixLabel, 0, 3);
		grid.add(columnPostfixField, 1, 3);
		Label columnDatatypeLabel = new Label("Column datatype:");
		columnDatatypeLabel.setPrefWidth(100D);
		columnDatatypeLabel.setMinWidth(100D);
		grid.add(columnDatatypeLabel, 0, 4);
		grid.add(columnDatatypeField, 1, 4);
		Label keyLabel = new Label("Key:");
		keyLabel.setPrefWidth(100D);
		keyLabel.setMinWidth(100D);
		grid.add(keyLabel, 0, 5);
		grid.add(keyCheck, 1, 5);

		Label autoIncrementLabel = new Label("Autoincrement:");
		autoIncrementLabel.setPrefWidth(100D);
		autoIncrementLabel.setMinWidth(100D);
		grid.add(autoIncrementLabel, 0, 6);
		FlowPane autoIncrementPane = new FlowPane();
		autoIncrementPane.getChildren().add(autoIncrementCheck);
		autoIncrementPane.getChildren().add(autoIncrementStartField);
		grid.add(autoIncrementPane, 1, 6);

		Label nullableLabel = new Label("Nullable:");
		nullableLabel.setPrefWidth(100D);
		nullableLabel.setMinWidth(100D);
		grid.add(nullableLabel, 0, 7);
		grid.add(nullableCheck, 1, 7);
		Label uniqueLabel = new Label("Unique:");
		uniqueLabel.setPrefWidth(100D);
		uniqueLabel.setMinWidth(100D);
		grid.add(uniqueLabel, 0, 8);
		grid.add(uniqueCheck, 1, 8);
		Label dataGenerationLabel = new Label("Data generation:");
		dataGenerationLabel.setPrefWidth(100D);
		dataGenerationLabel.setMinWidth(100D);
		grid.add(dataGenerationLabel, 0, 9);
		grid.add(dataGenerationCombo, 1, 9);
		GridPane paramPane = new GridPane();
		param1Label.setPrefWidth(150D);
		param2Label.setMaxWidth(150D);
		param1Field.setPrefWidth(150D);
		param2Field.setMaxWidth(150D);
		paramPane.add(param1Label, 0, 0);
		paramPane.add(param2Label, 1, 0);
		paramPane.add(param1Field, 0, 1);
		paramPane.add(param2Field, 1, 1);
		// The two parameter columns span both columns of the outer grid, under the data-generation
		// row.
		grid.add(paramPane, 0, 10, 2, 1);
		FlowPane buttonPane = new FlowPane();
		buttonPane.setHgap(10D);
		buttonPane.getChildren().addAll(okButton, cancelButton);
		grid.add(buttonPane, 0, 11, 2, 1);

		// The scene is 280 by 355. When it would reach within 5 pixels of the canvas window's
		// edge, it is moved to the other side of the point: with screenY 700 and a window height
		// of 900, 700 + 355 = 1055 exceeds 895, so Y becomes 700 - 355 - 20 = 325.
		Scene scene = new Scene(grid, 280D, 355D);
		setScene(scene);
		setX(screenX);
		setY(screenY);
		if(screenY + scene.getHeight() > canvas.getWindow().getHeight() - 5D) setY(screenY - scene.getHeight() - 20D);
		if(screenX + scene.getWidth() > canvas.getWindow().getWidth() - 5D) setX(screenX - scene.getWidth() - 20D);
		sizeToScene();
		columnNameField.requestFocus();
		// Must come after the data-generation switch above, which may have enabled the parameter
		// boxes; autoincrement overrides that and locks them.
		if(autoIncrement) {
			dataGenerationCombo.setDisable(true);
			param1Field.setDisable(true);
			param2Field.setDisable(true);
		}
		// Blocks until the window is closed by applyChanges, revertFields or the window itself, so
		// the constructor returns only then.
		showAndWait();
	}

	/**
	 * Called from Ok by click or Enter. When a column is to be created, an empty name or datatype
	 * makes it return with the window still open and no message. Non-Extern methods simply close.
	 */
	private void applyChanges() {
	    if(createColumnCheck.isSelected()) {
            if(columnNameField.getText() == null || columnNameField.getText().length() == 0) {
                return;
            }
            if(columnDatatypeField.getText() == null || columnDatatypeField.getText().length() == 0) {
                return;
            }
        }
		// external data: open the file and register its reader under the given key
		if(((String) dataGenerationCombo.getSelectionModel().getSelectedItem()).equals("Extern")) {
			// Keys are unique in the shared map. An existing key raises a confirmation; OK closes
			// the window without opening a new reader, and any other answer keeps it open so the
			// key can be changed.
			BufferedReader externFileReader = AppResources.externReaders.get(param1Field.getText());
			if(externFileReader != null) {
				ConfirmDialog errDlg = new ConfirmDialog(null, AlertType.CONFIRMATION, "Input Transformation Data", "", "Key exists: " + param1Field.getText(), true, AppResources.dialogIcon, "OK", "Cancel", AppResources.buttonColor, AppResources.hoverColor, AppResources.focusColor);
				Optional option = errDlg.getResult();
				if(option.isPresent() && option.get() == ButtonType.OK) {
					dialog.close();
				}
				return;
			}
			try {
				// The second parameter is taken as a file path, and a relative path resolves
				// against the working directory. Text is decoded as UTF-8. A missing file is
				// swallowed and the window stays open.
				BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(param2Field.getText()), StandardCharsets.UTF_8));
				// The open reader is handed to the shared map under the first parameter and stays
				// open after this dialog closes.
				AppResources.externReaders.put(param1Field.getText(), br);
				dialog.close();
			} catch (FileNotFoundException ignore) {}
		}else{
			dialog.close();
		}
	}

	/**
	 * Restores every control from the constructor snapshot and closes. It does not undo enable or
	 * disable changes made by the autoincrement or method handlers.
	 */
	private void revertFields() {
		nameField.setText(initialName);
		createColumnCheck.setSelected(createColumn);
		columnNameField.setText(columnName);
		columnPostfixField.setText(columnPostfix);
		autoIncrementCheck.setSelected(autoIncrement);
		autoIncrementStartField.setText(String.valueOf(autoIncrementStart));
		keyCheck.setSelected(key);
		nullableCheck.setSelected(nullable);
		uniqueCheck.setSelected(unique);
		dataGenerationCombo.getSelectionModel().select(dataGeneration);
		// After the select, whose handler writes a default datatype.
		columnDatatypeField.setText(columnDatatype);
		param1Label.setText(param1LabelText);
		param1Field.setText(param1Value);
		param2Label.setText(param2LabelText);
		param2Field.setText(param2Value);
		dialog.close();
	}

	/**
	 * Each getter returns the live control rather than a copy of its value, so a caller sees the
	 * state the control had when the window closed.
	 */
	public final CheckBox getCreateColumnCheck() {
		return createColumnCheck;
	}

	public final TextField getColumnNameField() {
		return columnNameField;
	}

	public final TextField getColumnPostfixField() {
		return columnPostfixField;
	}

	public final TextField getColumnDatatypeField() {
		return columnDatatypeField;
	}

	public final CheckBox getAutoIncrementCheck() {
		return autoIncrementCheck;
	}

	public final CheckBox getKeyCheck() {
		return keyCheck;
	}

	public final CheckBox getNullableCheck() {
		return nullableCheck;
	}

	public final CheckBox getUniqueCheck() {
		return uniqueCheck;
	}

	/**
	 * The selected item is one of the GuiUtil.dataTypeNames strings, the switch cases above among
	 * them, such as "Extern" or "Random Text".
	 */
	public final ComboBox getDataGenerationCombo() {
		return dataGenerationCombo;
	}

	public final Label getParam1Label() {
		return param1Label;
	}

	/**
	 * For Extern this holds the key under which the reader was registered in
	 * AppResources.externReaders.
	 */
	public final TextField getParam1Field() {
		return param1Field;
	}

	public final Label getParam2Label() {
		return param2Label;
	}

	/**
	 * For Extern this holds the path of the opened file.
	 */
	public final TextField getParam2Field() {
		return param2Field;
	}

	/**
	 * Holds text, not a number; nothing here checks that it parses as a long.
	 */
	public final TextField getAutoIncrementStartField() {
		return autoIncrementStartField;
	}

}
