/*
 * Shows a modal window near a given point with the settings for an ES/RS transformation. The name
 * and the create-relation flag are shown read-only, while the relation name, prefix and row count
 * can be edited. The constructor blocks in showAndWait, so callers read the controls through the
 * getters once it returns. Ok, whether clicked or activated with Enter, closes only when the name
 * is non-empty, and either way it appends the modified asterisk to the canvas tab. Cancel, Enter
 * on Cancel and closing the window all restore the opening texts before closing. RowsToggleHandler
 * ties the row-count field to the create-inserts checkbox.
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

public final class TransformationDialog extends Stage {

    /**
     * Always refers to this instance; confirmIfNamed and cancel close the window through it.
     */
    private final TransformationDialog dialog;
    private final TextField nameField;
    private final CheckBox createRelationBox;
    private final TextField relationNameField;
    private final TextField relationPrefixField;
    /**
     * Not final because it is assigned after the Ok button's focus listener is registered. That
     * listener reads it only when focus changes, and by then it has been set.
     */
    private Button cancelButton;
    /**
     * Package-visible so RowsToggleHandler can read the selection and enable or disable
     * numberRowsField.
     */
    final CheckBox createInsertsBox;
    final TextField numberRowsField;
    /**
     * These opening values are what cancel writes back into the fields.
     */
    private final String initialName;
    private final String initialRelationName;
    private final String initialRelationPrefix;
    private final long initialNumberRows;
    private final Button okButton;

    public TransformationDialog(final DiagramCanvas canvas,
                                final double x,
                                final double y,
                                final String name,
                                final boolean createRelation,
                                final String relationName,
                                final String relationPraefix,
                                final boolean createInserts,
                                final long numberRows,
                                final boolean isEs) {
        this.initialName = name;
        this.initialRelationName = relationName;
        this.initialRelationPrefix = relationPraefix;
        this.initialNumberRows = numberRows;
        final String dialogTitle = "ES/RS Transformation";

        this.dialog = this;
        this.setTitle(dialogTitle);
        this.initModality(Modality.APPLICATION_MODAL);
        // Closing the window cancels, as the Cancel button does.
        this.setOnCloseRequest(event -> cancel());

        // Disabled, so the user cannot edit it; its text is still what confirmIfNamed checks.
        this.nameField = new TextField(name);
        this.nameField.setDisable(true);
        // The selection mirrors createRelation, and the box is disabled, so it only displays the
        // flag.
        this.createRelationBox = new CheckBox();
        this.createRelationBox.setSelected(false);
        this.createRelationBox.setDisable(true);
        if(createRelation){
            this.createRelationBox.setSelected(true);
        }

        this.relationPrefixField = new TextField(relationPraefix);
        this.relationPrefixField.setOnMouseEntered(event -> GuiUtils.applyShadow(relationPrefixField, Resources.redColor));
        this.relationPrefixField.setOnMouseExited(event -> relationPrefixField.setEffect(null));

        this.relationNameField = new TextField(relationName);
        this.relationNameField.setOnMouseEntered(event -> GuiUtils.applyShadow(relationNameField, Resources.redColor));
        this.relationNameField.setOnMouseExited(event -> relationNameField.setEffect(null));


        this.createInsertsBox = new CheckBox();
        this.createInsertsBox.setSelected(true);
        this.createInsertsBox.setDisable(true);
        if(createInserts){
            this.createInsertsBox.setSelected(true);
        }
        // Each action of the box runs RowsToggleHandler, keeping numberRowsField enabled in step
        // with the selection.
        this.createInsertsBox.setOnAction(new RowsToggleHandler(this));

        // The row-count field starts enabled only when createInserts is true.
        this.numberRowsField = new TextField(String.valueOf(numberRows));
        this.numberRowsField.setDisable(true);
        if(createInserts){
            this.numberRowsField.setDisable(false);
        }

        okButton = new Button("Ok");
        okButton.setBackground(new Background(new BackgroundFill(Resources.lightGrayColor, new CornerRadii(5), Insets.EMPTY)));
        // Hovering sets a hand cursor on the whole scene root and adds a red shadow.
        okButton.setOnMouseEntered(event ->{
            this.getScene().getRoot().setCursor(Cursor.HAND);
            GuiUtils.applyShadow(okButton, Resources.redColor);
        });
        // On leaving, the cursor is reset, and if the button still has focus the red hover shadow
        // is swapped for the blue focus shadow.
        okButton.setOnMouseExited(event -> {
            this.getScene().getRoot().setCursor(Cursor.DEFAULT);
            okButton.setEffect(null);
            if(okButton.isFocused()) GuiUtils.applyShadow(okButton, Resources.blueColor);
        });
        // Gaining focus shows a blue shadow and clears any effect left on the prefix field and the
        // Cancel button; losing focus removes the shadow.
        okButton.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if(okButton.isFocused()) {
                GuiUtils.applyShadow(okButton, Resources.blueColor);
                relationPrefixField.setEffect(null);
                cancelButton.setEffect(null);
            } else okButton.setEffect(null);
        });
        // A click and Enter both go through confirmIfNamed. The tab gets its asterisk even when
        // the name is empty and the window stays open.
        okButton.setOnAction(event -> {
            confirmIfNamed();
            if(!canvas.getTab().getText().contains("*")){
                canvas.getTab().setText(canvas.getTab().getText() + "*");
            }
        });
        // Only Enter is handled; other keys fall through the switch.
        okButton.setOnKeyPressed( event -> {
            switch (event.getCode()) {
                case ENTER:
                    confirmIfNamed();
                    if(!canvas.getTab().getText().contains("*")){
                        canvas.getTab().setText(canvas.getTab().getText() + "*");
                    }
                    break;
            }
        });

        this.cancelButton = new Button("Cancel");
        this.cancelButton.setBackground(new Background(new BackgroundFill(Resources.lightGrayColor, new CornerRadii(5), Insets.EMPTY)));
        this.cancelButton.setOnMouseEntered(event ->{
            this.getScene().getRoot().setCursor(Cursor.HAND);
            GuiUtils.applyShadow(cancelButton, Resources.redColor);
        });
        this.cancelButton.setOnMouseExited(event -> {
            this.getScene().getRoot().setCursor(Cursor.DEFAULT);
            cancelButton.setEffect(null);
            if(cancelButton.isFocused()) GuiUtils.applyShadow(cancelButton, Resources.blueColor);
        });
        // This mirrors the Ok button's focus handling, clearing effects on the prefix field and
        // the Ok button.
        this.cancelButton.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if(cancelButton.isFocused()) {
                GuiUtils.applyShadow(cancelButton, Resources.blueColor);
                relationPrefixField.setEffect(null);
                okButton.setEffect(null);
            } else cancelButton.setEffect(null);
        });
        this.cancelButton.setOnAction(event -> {
            cancel();
        });
        // Enter on the focused Cancel button cancels, just as a click does.
        this.cancelButton.setOnKeyPressed( event -> {
            switch (event.getCode()) {
                case ENTER:
                    cancel();
                    break;
            }
        });



        final GridPane root = new GridPane();
        root.setPadding(new Insets(10, 10, 10, 10));
        root.setVgap(4);
        root.setHgap(4);

        root.add(new Label("Name:"), 0, 0);
        root.add(this.nameField, 1, 0);
        root.add(new Label("Create relation:"), 0, 1);
        root.add(this.createRelationBox, 1, 1);
        root.add(new Label("Relation name:"), 0, 2);
        root.add(this.relationNameField, 1, 2);
        root.add(new Label("Relation praefix:"), 0, 3);
        root.add(this.relationPrefixField, 1, 3);
        root.add(new Label("Create inserts:"), 0, 4);
        root.add(this.createInsertsBox, 1, 4);
        root.add(new Label("Number rows:"), 0, 5);
        root.add(this.numberRowsField, 1, 5);

        FlowPane buttons = new FlowPane();
        buttons.setHgap(10);
        buttons.getChildren().addAll(this.okButton, this.cancelButton);

        // The button row spans both grid columns below the six label and control rows.
        root.add(buttons, 0, 6, 2, 1);


        final Scene scene = new Scene(root, 300, 205);

        this.setScene(scene);

        this.sizeToScene();

        this.setX(x);
        this.setY(y);

        // With scene height 205, y=400 and toolbar height 600, 605 > 595, so y becomes 175.
        if (y + scene.getHeight() > canvas.getToolbar().getHeight() - 5) {
            this.setY(y - scene.getHeight() - 20);
        }

        // With x=900, scene width 300 and toolbar width 1150, 1200 > 1145, so x becomes 580.
        if (x + scene.getWidth() > canvas.getToolbar().getWidth() - 5) {
            this.setX(x - scene.getWidth() - 20);
        }

        // Focus starts on the relation name, the first editable field.
        this.relationNameField.requestFocus();
        this.sizeToScene();
        // This blocks until confirmIfNamed or cancel closes the window.
        this.showAndWait();
    }

    /**
     * Closes only when the name field holds text; with null or empty text it does nothing and the
     * window stays open. The field is disabled, and cancel writes back the same initial value, so
     * its text is always the name passed to the constructor.
     */
    private void confirmIfNamed() {
        if(this.nameField.getText() == null || this.nameField.getText().length() == 0){
        } else {
            this.dialog.close();
        }
    }

    /**
     * Resets the name and the editable fields to their opening values, then closes.
     */
    private void cancel() {
        this.nameField.setText(initialName);
        this.relationNameField.setText(initialRelationName);
        this.relationPrefixField.setText(initialRelationPrefix);
        // The stored long is turned back into text, the same way the field was first filled.
        this.numberRowsField.setText(String.valueOf(initialNumberRows));
        this.dialog.close();
    }

    /**
     * The getters return the live controls, so callers read their current state after the
     * constructor returns.
     */
    public final CheckBox getCreateRelationBox() {
        return this.createRelationBox;
    }

    public final TextField getRelationNameField() {
        return this.relationNameField;
    }

    public final TextField getRelationPrefixField() {
        return this.relationPrefixField;
    }

    public final CheckBox getCreateInsertsBox() {
        return this.createInsertsBox;
    }

    public final TextField getNumberRowsField() {
        return this.numberRowsField;
    }

}
