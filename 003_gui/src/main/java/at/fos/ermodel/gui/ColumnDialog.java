/*
 * Shows a modal, blocking dialog for editing how one attribute becomes a table column: its name,
 * postfix, datatype, key, auto-increment, nullable and unique flags, plus a test-data generator
 * with up to two parameters. The constructor snapshots every incoming value, builds and wires the
 * controls, lays them out and places the window near the given point. It then calls showAndWait,
 * so it returns only after the window has closed, and the caller reads the user's choices through
 * the getters. OK runs save, which validates the input and, for the Extern generator, registers a
 * file reader in the shared resource cache before closing. Cancel and the close request run
 * revert, which writes the snapshot back into the controls before closing, while the handlers keep
 * dependent controls in step, such as generator defaults, matching datatypes and the
 * auto-increment lock.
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
import javafx.scene.layout.Pane;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * Each instance is used once: all work happens inside the constructor, which does not return until
 * save or revert has closed the window.
 */
public final class ColumnDialog extends Stage {

    /**
     * Self reference used inside lambdas to reach final fields that are still unassigned when the
     * lambda is created. It is also the owner window of the file chooser.
     */
    private final ColumnDialog dialog;

    private final TextField nameField;

    /**
     * Getters hand the live controls to the caller. Since the constructor blocks in showAndWait,
     * they are read after the dialog has closed and hold either the edited values (after save) or
     * the restored originals (after revert).
     */
    public final CheckBox getCreateColumnBox() {
        return this.createColumnBox;
    }

    private final CheckBox createColumnBox;

    public final TextField getColumnNameField() {
        return this.columnNameField;
    }

    private final TextField columnNameField;

    public final TextField getColumnPostfixField() {
        return this.columnPostfixField;
    }

    private final TextField columnPostfixField;

    public final TextField getColumnDatatypeField() {
        return this.columnDatatypeField;
    }

    private final TextField columnDatatypeField;

    public final CheckBox getAutoIncrementBox() {
        return this.autoIncrementBox;
    }

    private final CheckBox autoIncrementBox;

    public final TextField getAutoIncrementValueField() {
        return this.autoIncrementValueField;
    }

    private final TextField autoIncrementValueField;

    public final CheckBox getKeyBox() {
        return this.keyBox;
    }

    private final CheckBox keyBox;

    public final CheckBox getNullableBox() {
        return this.nullableBox;
    }

    private final CheckBox nullableBox;

    public final CheckBox getUniqueBox() {
        return this.uniqueBox;
    }

    private final CheckBox uniqueBox;

    public final ComboBox getDataGenerationBox() {
        return this.dataGenerationBox;
    }

    private final ComboBox dataGenerationBox;

    public final Label getParameter1Label() {
        return this.parameter1Label;
    }

    private final Label parameter1Label;

    public final TextField getParameter1Field() {
        return this.parameter1Field;
    }

    private final TextField parameter1Field;

    public final Label getParameter2Label() {
        return this.parameter2Label;
    }

    private final Label parameter2Label;

    public final TextField getParameter2Field() {
        return this.parameter2Field;
    }

    private final TextField parameter2Field;

    private final Button okButton;

    /**
     * Not final: the OK button's focus listener is created before this is assigned, names it
     * directly and reads it only when focus changes later.
     */
    private Button cancelButton;

    /**
     * Snapshot of the constructor arguments, written back by revert. The foreignKey argument has
     * no snapshot; it only decides whether auto-increment can be toggled.
     */
    private final String originalName;

    private final boolean originalCreateColumn;

    private final String originalColumnName;

    private final String originalColumnPostfix;

    private final String originalColumnDatatype;

    private final boolean originalAutoIncrement;

    private final long originalAutoIncrementValue;

    private final boolean originalKey;

    private final boolean originalNullable;

    private final boolean originalUnique;

    private final String originalDataGeneration;

    private final String originalParameter1Label;

    private final String originalParameter1;

    private final String originalParameter2Label;

    private final String originalParameter2;

    public ColumnDialog(final DiagramCanvas canvas, final double posX, final double posY, final String name, final boolean createColumn,
            final String columnName, final String columnPostfix, final String columnDatatype, final boolean foreignKey, final boolean autoIncrement, 
            final long autoIncrementValue, final boolean key, final boolean nullable, final boolean unique, final String dataGeneration, final String parameter1, final String parameter1Label,
            final String parameter2, final String parameter2Label) {
        super();

        final String title = "Attribute Transformation";

        originalName = name;
        originalCreateColumn = createColumn;
        originalColumnName = columnName;
        originalColumnPostfix = columnPostfix;
        originalColumnDatatype = columnDatatype;
        originalAutoIncrement = autoIncrement;
        originalAutoIncrementValue = autoIncrementValue;
        originalKey = key;
        originalNullable = nullable;
        originalUnique = unique;
        originalDataGeneration = dataGeneration;
        originalParameter1Label = parameter1Label;
        originalParameter1 = parameter1;
        originalParameter2Label = parameter2Label;
        originalParameter2 = parameter2;

        // Assigned before any handler is created, so every lambda below can use it.
        dialog = this;

        setTitle(title);
        // Blocks input to every other application window until this one closes.
        initModality(Modality.APPLICATION_MODAL);
        // Closing the window cancels, as the Cancel button does.
        setOnCloseRequest(event -> revert());

        // The attribute name is shown read-only, though revert still writes it back.
        nameField = new TextField(name);
        nameField.setPrefWidth(150);
        nameField.setMaxWidth(150);
        nameField.setDisable(true);

        createColumnBox = new CheckBox();
        createColumnBox.setSelected(false);
        if (createColumn) {
            createColumnBox.setSelected(true);
        }

        // Every editable control gets the same hover effect: a red shadow on enter and no effect
        // on exit.
        createColumnBox.setOnMouseEntered(event -> {
            GuiUtils.applyShadow(createColumnBox, Resources.redColor);
        });

        createColumnBox.setOnMouseExited(event -> {
            createColumnBox.setEffect(null);
        });

        columnPostfixField = new TextField(columnPostfix);
        columnPostfixField.setPrefWidth(150);
        columnPostfixField.setMaxWidth(150);

        columnPostfixField.setOnMouseEntered(event -> {
            GuiUtils.applyShadow(columnPostfixField, Resources.redColor);
        });

        columnPostfixField.setOnMouseExited(event -> {
            columnPostfixField.setEffect(null);
        });

        columnNameField = new TextField(columnName);
        columnNameField.setPrefWidth(150);
        columnNameField.setMaxWidth(150);

        columnNameField.setOnMouseEntered(event -> {
            GuiUtils.applyShadow(columnNameField, Resources.redColor);
        });

        columnNameField.setOnMouseExited(event -> {
            columnNameField.setEffect(null);
        });

        columnDatatypeField = new TextField(columnDatatype);
        columnDatatypeField.setPrefWidth(150);
        columnDatatypeField.setMaxWidth(150);

        columnDatatypeField.setOnMouseEntered(event -> {
            GuiUtils.applyShadow(columnDatatypeField, Resources.redColor);
        });

        columnDatatypeField.setOnMouseExited(event -> {
            columnDatatypeField.setEffect(null);
        });

        autoIncrementBox = new CheckBox();
        autoIncrementBox.setSelected(false);
        if (autoIncrement) {
            autoIncrementBox.setSelected(true);
        }
        // Auto-increment can be toggled only for a key that is not a foreign key. Otherwise the
        // box just shows the stored state.
        autoIncrementBox.setDisable(true);
        if (key && !foreignKey) {
            autoIncrementBox.setDisable(false);
        }

        autoIncrementBox.setOnMouseEntered(event -> {
            GuiUtils.applyShadow(autoIncrementBox, Resources.redColor);
        });

        autoIncrementBox.setOnMouseExited(event -> {
            autoIncrementBox.setEffect(null);
        });

        // fields created further below are reached through the dialog reference
        autoIncrementBox.setOnAction(event -> {
            // Selecting forces the datatype to bigint and resets the start value to 1, dropping
            // any earlier start value, and locks the datatype and generation controls while
            // auto-increment is on. Clearing unlocks them but leaves bigint in the datatype field.
            if (autoIncrementBox.isSelected()) {
                columnDatatypeField.setText("bigint");
                dialog.autoIncrementValueField.setDisable(false);
                dialog.autoIncrementValueField.setText(String.valueOf(1));
                
                columnDatatypeField.setDisable(true);
                dialog.dataGenerationBox.setDisable(true);
                dialog.parameter1Field.setDisable(true);
                dialog.parameter2Field.setDisable(true);
            } else {
                columnDatatypeField.setDisable(false);
                dialog.autoIncrementValueField.setDisable(true);
                dialog.dataGenerationBox.setDisable(false);
                dialog.parameter1Field.setDisable(false);
                dialog.parameter2Field.setDisable(false);
            }
        });

        // A stored start value is shown only when auto-increment is on. For example, autoIncrement
        // false with value 42 shows 1.
        long filtered = autoIncrementValue;
        if (!autoIncrement) {
            filtered = 1;
        }

        // The start value field is editable only while auto-increment is selected.
        autoIncrementValueField = new TextField(String.valueOf(filtered));
        autoIncrementValueField.setPrefWidth(100);
        autoIncrementValueField.setMaxWidth(100);
        autoIncrementValueField.setDisable(true);
        if (autoIncrement) {
            autoIncrementValueField.setDisable(false);
        }

        autoIncrementValueField.setOnMouseEntered(event -> {
            GuiUtils.applyShadow(autoIncrementValueField, Resources.redColor);
        });

        autoIncrementValueField.setOnMouseExited(event -> {
            autoIncrementValueField.setEffect(null);
        });

        keyBox = new CheckBox();
        keyBox.setSelected(false);
        if (key) {
            keyBox.setSelected(true);
        }

        keyBox.setOnMouseEntered(event -> {
            GuiUtils.applyShadow(keyBox, Resources.redColor);
        });

        keyBox.setOnMouseExited(event -> {
            keyBox.setEffect(null);
        });

        nullableBox = new CheckBox();
        nullableBox.setSelected(false);
        if (nullable) {
            nullableBox.setSelected(true);
        }

        nullableBox.setOnMouseEntered(event -> {
            GuiUtils.applyShadow(nullableBox, Resources.redColor);
        });

        nullableBox.setOnMouseExited(event -> {
            nullableBox.setEffect(null);
        });

        uniqueBox = new CheckBox();
        uniqueBox.setSelected(false);
        if (unique) {
            uniqueBox.setSelected(true);
        }

        uniqueBox.setOnMouseEntered(event -> {
            GuiUtils.applyShadow(uniqueBox, Resources.redColor);
        });

        uniqueBox.setOnMouseExited(event -> {
            uniqueBox.setEffect(null);
        });

        // Options come from GuiUtils.randomTypes. The switches below compare the selection with
        // fixed strings, so an entry with any other text falls to their default branch.
        final ObservableList list = FXCollections.observableArrayList(GuiUtils.randomTypes);
        dataGenerationBox = new ComboBox(list);

        // With no stored generator, the first option is selected and both parameter fields start
        // empty and disabled. The onAction handler is registered further down, so neither this
        // selection nor the one below writes its default texts.
        if (dataGeneration == null) {
            dataGenerationBox.getSelectionModel().select(0);

            parameter1Field = new TextField("");
            parameter1Field.setDisable(true);
            this.parameter1Label = new Label("");

            parameter2Field = new TextField("");
            parameter2Field.setDisable(true);
            this.parameter2Label = new Label("");
        } else {
            // With a stored generator, its saved parameter texts are kept and only the labels and
            // enabled states follow the selection. Random Boolean has no case here, so it goes to
            // default like any unknown name and loses its texts and labels.
            dataGenerationBox.getSelectionModel().select(dataGeneration);

            parameter1Field = new TextField(parameter1);
            parameter1Field.setDisable(true);
            this.parameter1Label = new Label(parameter1Label);

            parameter2Field = new TextField(parameter2);
            parameter2Field.setDisable(true);
            this.parameter2Label = new Label(parameter2Label);

            switch (((String) dataGenerationBox.getSelectionModel().getSelectedItem())) {
            case "Random Text":
                this.parameter1Label.setText("Text length");
                parameter1Field.setDisable(false);

                this.parameter2Label.setText("");
                parameter2Field.setDisable(true);
                break;
            case "Random Integer":
                this.parameter1Label.setText("From");
                parameter1Field.setDisable(false);

                this.parameter2Label.setText("Till");
                parameter2Field.setDisable(false);
                break;
            case "Incremented Integer":
                this.parameter1Label.setText("From");
                parameter1Field.setDisable(false);

                this.parameter2Label.setText("");
                parameter2Field.setDisable(true);
                break;
            case "Random Date":
                this.parameter1Label.setText("From");
                parameter1Field.setDisable(false);

                this.parameter2Label.setText("Till");
                parameter2Field.setDisable(false);
                break;
            case "Random Decimal":
                this.parameter1Label.setText("Before[.]");
                parameter1Field.setDisable(false);

                this.parameter2Label.setText("After[.]");
                parameter2Field.setDisable(false);
                break;
            case "Extern":
                this.parameter1Label.setText("Key");
                parameter1Field.setDisable(false);

                this.parameter2Label.setText("Path/File");
                parameter2Field.setDisable(false);
                break;
            // No keeps the labels and texts passed in and only disables both fields.
            case "No":
                parameter1Field.setDisable(true);
                parameter2Field.setDisable(true);
                break;
            default:
                this.parameter1Label.setText("");
                parameter1Field.setText("");
                parameter1Field.setDisable(true);

                this.parameter2Label.setText("");
                parameter2Field.setText("");
                parameter2Field.setDisable(true);
                break;
            }
        }

        // Active only while Extern is selected. A right click opens a file chooser in the user's
        // home directory with a *.txt filter and writes the chosen absolute path into the field;
        // cancelling the chooser leaves the text unchanged. Any press while Extern is selected
        // then shows the hand cursor and highlights OK.
        parameter2Field.setOnMousePressed(event -> {
            if (!((String) dataGenerationBox.getSelectionModel().getSelectedItem()).equals("Extern")) {
                return;
            }

            if (event.getButton() == MouseButton.SECONDARY) {
                event.consume();

                final FileChooser fileChooser = new FileChooser();
                fileChooser.setInitialDirectory(new File(System.getProperty("user.home")));
                fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("*.txt", "*.TXT"));

                final File fileToLoad = fileChooser.showOpenDialog(dialog);
                if (fileToLoad != null) {
                    parameter2Field.setText(fileToLoad.getAbsolutePath());
                }
            }

            ((Scene) getScene()).getRoot().setCursor(Cursor.HAND);
            GuiUtils.applyShadow(dialog.okButton, Resources.redColor);
        });

        // Switching the generator overwrites both parameters with defaults and, for most options,
        // replaces the datatype with a matching one. For example, Random Decimal gives 5 digits
        // before and 2 after the point, so the datatype becomes decimal(7,2), since 5 + 2 = 7. A
        // null selection is ignored.
        dataGenerationBox.setOnAction(event -> {
            if (dataGenerationBox.getSelectionModel().getSelectedItem() == null) {
                return;
            }

            switch ((String) dataGenerationBox.getSelectionModel().getSelectedItem()) {
            case "Random Text":
                parameter1Field.setText("100");
                this.parameter1Label.setText("Text length");
                parameter1Field.setDisable(false);
                parameter2Field.setText("");
                this.parameter2Label.setText("");
                parameter2Field.setDisable(true);
                columnDatatypeField.setText("varchar(100)");
                break;
            case "Random Integer":
                parameter1Field.setText("0");
                this.parameter1Label.setText("From");
                parameter1Field.setDisable(false);
                parameter2Field.setText("1000");
                this.parameter2Label.setText("Till");
                parameter2Field.setDisable(false);
                columnDatatypeField.setText("int");
                break;
            case "Incremented Integer":
                parameter1Field.setText("0");
                this.parameter1Label.setText("From");
                parameter1Field.setDisable(false);
                parameter2Field.setText("");
                this.parameter2Label.setText("");
                parameter2Field.setDisable(true);
                columnDatatypeField.setText("int");
                break;
            case "Random Date":
                parameter1Field.setText("1.1.1940");
                this.parameter1Label.setText("From");
                parameter1Field.setDisable(false);
                parameter2Field.setText("31.12.2020");
                this.parameter2Label.setText("Till");
                parameter2Field.setDisable(false);
                columnDatatypeField.setText("date");
                break;
            case "Random Decimal":
                parameter1Field.setText("5");
                this.parameter1Label.setText("Before[.]");
                parameter1Field.setDisable(false);
                parameter2Field.setText("2");
                this.parameter2Label.setText("After[.]");
                parameter2Field.setDisable(false);
                columnDatatypeField.setText("decimal(7,2)");
                break;
            // Random Boolean needs no parameters, so both fields are cleared and disabled.
            case "Random Boolean":
                parameter1Field.setText("");
                this.parameter1Label.setText("");
                parameter1Field.setDisable(true);
                parameter2Field.setText("");
                this.parameter2Label.setText("");
                parameter2Field.setDisable(true);
                columnDatatypeField.setText("boolean");
                break;
            // Extern leaves the datatype as it was. Parameter 1 is the cache key and parameter 2
            // the file path that save reads.
            case "Extern":
                parameter1Field.setText("");
                this.parameter1Label.setText("Key");
                parameter1Field.setDisable(false);
                parameter2Field.setText("");
                this.parameter2Label.setText("Path/File");
                parameter2Field.setDisable(false);
                break;
            // Any other option clears and disables both parameters and keeps the datatype.
            default:
                parameter1Field.setText("");
                this.parameter1Label.setText("");
                parameter1Field.setDisable(true);
                parameter2Field.setText("");
                this.parameter2Label.setText("");
                parameter2Field.setDisable(true);
                break;
            }
        });

        okButton = new Button("Ok");
        okButton.setBackground(new Background(new BackgroundFill(Resources.lightGrayColor, new CornerRadii(5), Insets.EMPTY)));

        // Hovering shows the hand cursor over the whole scene.
        okButton.setOnMouseEntered(event -> {
            ((Scene) getScene()).getRoot().setCursor(Cursor.HAND);
            GuiUtils.applyShadow(okButton, Resources.redColor);
        });

        // Leaving restores the default cursor. If OK still has keyboard focus, the blue focus
        // shadow replaces the red hover one.
        okButton.setOnMouseExited(event -> {
            ((Scene) getScene()).getRoot().setCursor(Cursor.DEFAULT);
            okButton.setEffect(null);

            if (okButton.isFocused()) {
                GuiUtils.applyShadow(okButton, Resources.blueColor);
            }
        });

        // A blue shadow marks the focused button. The postfix field's and Cancel's effects are
        // cleared so only one highlight remains.
        okButton.focusedProperty().addListener((value, oldValue, newValue) -> {
            if (okButton.isFocused()) {
                GuiUtils.applyShadow(okButton, Resources.blueColor);
                columnPostfixField.setEffect(null);
                cancelButton.setEffect(null);
            } else {
                okButton.setEffect(null);
            }
        });

        // After save runs, the tab title gets a trailing asterisk, added only if none is present,
        // whether or not save closed the dialog.
        okButton.setOnAction(event -> {
            save();
            if (!canvas.getTab().getText().contains("*")) {
                canvas.getTab().setText(canvas.getTab().getText() + "*");
            }
        });

        // Enter on the focused OK button does the same as a click, since a JavaFX button that is
        // not the default button does not fire on Enter by itself.
        okButton.setOnKeyPressed(event -> {
            switch (event.getCode()) {
            case ENTER:
                save();
                if (!canvas.getTab().getText().contains("*")) {
                    canvas.getTab().setText(canvas.getTab().getText() + "*");
                }
                break;
            default:
                break;
            }
        });

        cancelButton = new Button("Cancel");
        cancelButton.setBackground(new Background(new BackgroundFill(Resources.lightGrayColor, new CornerRadii(5), Insets.EMPTY)));

        cancelButton.setOnMouseEntered(event -> {
            ((Scene) getScene()).getRoot().setCursor(Cursor.HAND);
            GuiUtils.applyShadow(cancelButton, Resources.redColor);
        });

        cancelButton.setOnMouseExited(event -> {
            ((Scene) getScene()).getRoot().setCursor(Cursor.DEFAULT);
            cancelButton.setEffect(null);

            if (cancelButton.isFocused()) {
                GuiUtils.applyShadow(cancelButton, Resources.blueColor);
            }
        });

        // Mirrors the OK listener, so focus moving between the buttons moves the blue highlight
        // with it.
        cancelButton.focusedProperty().addListener((value, oldValue, newValue) -> {
            if (cancelButton.isFocused()) {
                GuiUtils.applyShadow(cancelButton, Resources.blueColor);
                columnPostfixField.setEffect(null);
                okButton.setEffect(null);
            } else {
                cancelButton.setEffect(null);
            }
        });

        // Cancel discards edits by restoring the snapshot, and the tab is not marked as changed.
        cancelButton.setOnAction(event -> {
            revert();
        });

        cancelButton.setOnKeyPressed(event -> {
            switch (event.getCode()) {
            case ENTER:
                revert();
                break;
            default:
                break;
            }
        });

        // For a key column, the key, unique, create-column and nullable boxes are locked. The key
        // box is disabled in both branches, so its state cannot be changed in this dialog.
        if (key) {
            keyBox.setDisable(true);
            uniqueBox.setDisable(true);
            
            createColumnBox.setDisable(true);
            nullableBox.setDisable(true);
        } else {
            keyBox.setDisable(true);
        }

        // add everything to grid
        final GridPane grid = new GridPane();
        grid.setPadding(new Insets(10, 10, 10, 10));
        grid.setVgap(4);
        grid.setHgap(4);

        // Column 0 holds the captions at a fixed width of 100 and column 1 the controls, with one
        // row per property from 0 to 9.
        final Label nameLabel = new Label("Name:");
        nameLabel.setPrefWidth(100);
        nameLabel.setMinWidth(100);
        grid.add(nameLabel, 0, 0);
        grid.add(nameField, 1, 0);

        final Label createColumnLabel = new Label("Create column:");
        createColumnLabel.setPrefWidth(100);
        createColumnLabel.setMinWidth(100);
        grid.add(createColumnLabel, 0, 1);
        grid.add(createColumnBox, 1, 1);

        final Label columnNameLabel = new Label("Column name:");
        columnNameLabel.setPrefWidth(100);
        columnNameLabel.setMinWidth(100);
        grid.add(columnNameLabel, 0, 2);
        grid.add(this.columnNameField, 1, 2);
        
        final Label columnPostfixLabel = new Label("Column postfix:");
        columnPostfixLabel.setPrefWidth(100);
        columnPostfixLabel.setMinWidth(100);
        grid.add(columnPostfixLabel, 0, 3);
        grid.add(this.columnPostfixField, 1, 3);
        
        final Label columnDatatypeLabel = new Label("Column datatype:");
        columnDatatypeLabel.setPrefWidth(100);
        columnDatatypeLabel.setMinWidth(100);
        grid.add(columnDatatypeLabel, 0, 4);
        grid.add(this.columnDatatypeField, 1, 4);

        final Label keyLabel = new Label("Key:");
        keyLabel.setPrefWidth(100);
        keyLabel.setMinWidth(100);
        grid.add(keyLabel, 0, 5);
        grid.add(keyBox, 1, 5);

        final Label autoIncrementLabel = new Label("Autoincrement:");
        autoIncrementLabel.setPrefWidth(100);
        autoIncrementLabel.setMinWidth(100);
        grid.add(autoIncrementLabel, 0, 6);

        // The auto-increment checkbox and its start value share row 6.
        final Pane autoIncrementBoxPane = new FlowPane();
        autoIncrementBoxPane.getChildren().add(autoIncrementBox);
        autoIncrementBoxPane.getChildren().add(autoIncrementValueField);
        grid.add(autoIncrementBoxPane, 1, 6);

        final Label nullableLabel = new Label("Nullable:");
        nullableLabel.setPrefWidth(100);
        nullableLabel.setMinWidth(100);
        grid.add(nullableLabel, 0, 7);
        grid.add(nullableBox, 1, 7);

        final Label uniqueLabel = new Label("Unique:");
        uniqueLabel.setPrefWidth(100);
        uniqueLabel.setMinWidth(100);
        grid.add(uniqueLabel, 0, 8);
        grid.add(uniqueBox, 1, 8);

        final Label dataGenerationLabel = new Label("Data generation:");
        dataGenerationLabel.setPrefWidth(100);
        dataGenerationLabel.setMinWidth(100);
        grid.add(dataGenerationLabel, 0, 9);
        grid.add(dataGenerationBox, 1, 9);

        final GridPane parameterBox = new GridPane();

        // Parameter captions sit above their fields in a two-column sub-grid that spans both
        // columns of row 10.
        this.parameter1Label.setPrefWidth(150);
        this.parameter2Label.setMaxWidth(150);

        this.parameter1Field.setPrefWidth(150);
        this.parameter2Field.setMaxWidth(150);

        parameterBox.add(this.parameter1Label, 0, 0);
        parameterBox.add(this.parameter2Label, 1, 0);

        parameterBox.add(parameter1Field, 0, 1);
        parameterBox.add(parameter2Field, 1, 1);

        grid.add(parameterBox, 0, 10, 2, 1);

        final FlowPane buttonPane = new FlowPane();
        Pane buttonBox = buttonPane;
        buttonPane.setHgap(10);

        buttonBox.getChildren().addAll(okButton, cancelButton);

        // The buttons take row 11 and span both columns.
        grid.add(buttonBox, 0, 11, 2, 1);

        // The scene is a fixed 280 by 355, and this size is used below to keep the window near the
        // canvas bounds.
        final Scene scene = new Scene(grid, 280, 355);
        setScene(scene);

        setX(posX);
        setY(posY);
        
        // If the window would reach within 5 pixels of the toolbar's height or width, it moves to
        // the other side of the point with a 20 pixel gap. For example, with posY 500, scene
        // height 355 and toolbar height 800, 855 is more than 795, so Y becomes 500 - 355 - 20 =
        // 125.
        if (posY + scene.getHeight() > canvas.getToolbar().getHeight() - 5) {
            setY(posY - scene.getHeight() - 20.0D);
        }
        if (posX + scene.getWidth() > canvas.getToolbar().getWidth() - 5) {
            setX(posX - scene.getWidth() - 20.0D);
        }

        sizeToScene();

        columnNameField.requestFocus();

        // Runs after the generator setup above, which may have enabled the parameter fields, so an
        // auto-increment column always opens with generation locked.
        if (autoIncrement) {
            dataGenerationBox.setDisable(true);
            parameter1Field.setDisable(true);
            parameter2Field.setDisable(true);
        }

        // Blocks until save or revert closes the window, and only then does the constructor
        // return.
        showAndWait();
    }

    /**
     * Closes the dialog only when the input is acceptable; on every early return the window stays
     * open with the user's edits. A column to be created needs a non-empty name and datatype, but
     * with create column unchecked these may be empty.
     */
    private void save() {
        if (createColumnBox.isSelected()) {
            if (columnNameField.getText() == null || columnNameField.getText().length() == 0) {
                return;
            }
            if (columnDatatypeField.getText() == null || columnDatatypeField.getText().length() == 0) {
                return;
            }
        }

        // Extern registers a reader for the file in parameter 2, under the key in parameter 1, in
        // the shared resource cache.
        if (((String) dataGenerationBox.getSelectionModel().getSelectedItem()).equals("Extern")) {
            // An existing entry under the same key is not replaced. The user is told the key
            // exists, and the dialog closes only on OK. Either way the cached reader stays and no
            // file is opened.
            final BufferedReader resourceReader = (BufferedReader) Resources.resourceCache.get(parameter1Field.getText());
            if (resourceReader != null) {
                final StyledAlert infoAlert = new StyledAlert(null, AlertType.CONFIRMATION, "Input Transformation Data", "",
                        "Key exists: " + parameter1Field.getText(), true, Resources.erdLogoImage, "OK", "Cancel",
                        Resources.lightGrayColor, Resources.redColor, Resources.blueColor);

                final Optional<ButtonType> buttons = infoAlert.getResult();

                if (buttons.isPresent() && buttons.get() == ButtonType.OK) {
                    this.close();
                }

                return;
            }

            try {
                // The reader decodes UTF-8 and is left open, with the cache holding it under the
                // key. For example, key names with a path to names.txt stores one reader under
                // names.
                final BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(parameter2Field.getText()), StandardCharsets.UTF_8));
                Resources.resourceCache.put(parameter1Field.getText(), reader);

                this.close();
            } catch (final FileNotFoundException fnfe) {
                // the dialog stays open when the file cannot be found
            }

            return;
        }

        // Other generators need no resource, so the dialog simply closes.
        this.close();
    }

    /**
     * Writes each snapshot value back into its control, so the caller reading the getters sees the
     * originals, and then closes. Enabled and disabled states are left as they are.
     */
    private void revert() {
        nameField.setText(originalName);

        createColumnBox.setSelected(originalCreateColumn);

        columnNameField.setText(originalColumnName);

        columnPostfixField.setText(originalColumnPostfix);

        // Setting the box in code does not fire its action handler, so the bigint datatype and
        // locks it would set are not applied here.
        autoIncrementBox.setSelected(originalAutoIncrement);

        // Writes back the raw stored value, even when the dialog opened with 1 because
        // auto-increment was off.
        autoIncrementValueField.setText(String.valueOf(originalAutoIncrementValue));

        keyBox.setSelected(originalKey);

        nullableBox.setSelected(originalNullable);

        uniqueBox.setSelected(originalUnique);

        // Changing the selection runs the data generation handler, which writes default
        // parameters and a default datatype. The datatype, labels and texts are restored after
        // this line so those defaults do not survive.
        dataGenerationBox.getSelectionModel().select(originalDataGeneration);

        columnDatatypeField.setText(originalColumnDatatype);

        this.parameter1Label.setText(originalParameter1Label);
        parameter1Field.setText(originalParameter1);

        this.parameter2Label.setText(originalParameter2Label);
        parameter2Field.setText(originalParameter2);

        this.close();
    }

}
