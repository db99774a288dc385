/*
 * Shows a modal form, titled "Multivalue Attribute Transformation", with a column mapping's
 * settings: name, create-column flag, column and relation names, relation prefix, column postfix,
 * datatype, and the key, autoincrement, nullable and unique flags. The constructor blocks until
 * the window closes, so callers read the result afterwards through the getters. Ok, or Enter on
 * Ok, closes through confirm and marks the parent canvas tab with an asterisk. Cancel, Enter on
 * Cancel and the window's close request go through revert, which resets every control to the
 * passed values first, so the getters then return the originals.
 */
package at.fos.ermodel.gui;

import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.effect.Effect;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

public final class CreateColumnDialog extends Stage {
   /**
    * Always refers to this dialog; confirm and revert close the window through it.
    */
   private final CreateColumnDialog self;
   private final TextField nameField;
   private final CheckBox createColumnBox;
   private final TextField columnNameField;
   private final TextField relationNameField;
   private final TextField relationPraefixField;
   private final TextField columnPostfixField;
   private final TextField columnDatatypeField;
   private final CheckBox autoincrementBox;
   private final CheckBox keyBox;
   private final CheckBox nullableBox;
   private final CheckBox uniqueBox;
   private final Button okButton;
   /**
    * The name passed in; revert writes it back into the name field before closing.
    */
   private final String originalName;
   /**
    * Puts the passed column settings back into the controls when the dialog is cancelled.
    */
   private final Runnable restoreOriginals;
   /**
    * Not final because it is assigned after the Ok button's focus listener, which already reads
    * it; that listener only runs on a focus change, and focus cannot change before the window is
    * shown at the end of the constructor.
    */
   private Button cancelButton;

   /**
    * Builds the controls from the passed values, lays them out, positions the window near the
    * given point and then blocks in showAndWait. When the constructor returns, the user has
    * confirmed or cancelled, and the controls hold the values to read.
    */
   public CreateColumnDialog(
      DiagramCanvas parent,
      double x,
      double y,
      String name,
      boolean createColumn,
      String columnName,
      String relationName,
      String relationPraefix,
      String columnPostfix,
      String columnDatatype,
      boolean autoincrement,
      boolean key,
      boolean nullable,
      boolean unique
   ) {
      this.originalName = name;
      this.self = this;
      this.setTitle("Multivalue Attribute Transformation");
      // Application modality blocks input to every other window of the program while the form is
      // open.
      this.initModality(Modality.APPLICATION_MODAL);
      // Closing the window cancels, as the Cancel button does.
      this.setOnCloseRequest(event -> this.revert());
      // The name is shown for reference only; the disabled field cannot be edited.
      this.nameField = new TextField(name);
      this.nameField.setDisable(true);
      this.createColumnBox = new CheckBox();
      this.createColumnBox.setSelected(false);
      // This box is always disabled, so it only displays the create-column flag that was passed
      // in.
      this.createColumnBox.setDisable(true);
      if (createColumn) {
         this.createColumnBox.setSelected(true);
      }

      // Each control gets the same hover feedback: a red shadow on mouse enter, removed on mouse
      // exit.
      this.createColumnBox.setOnMouseEntered(event -> GuiUtils.applyShadow(this.createColumnBox, Resources.redColor));
      this.createColumnBox.setOnMouseExited(event -> this.createColumnBox.setEffect((Effect)null));
      this.columnPostfixField = new TextField(columnPostfix);
      this.columnPostfixField.setOnMouseEntered(event -> GuiUtils.applyShadow(this.columnPostfixField, Resources.redColor));
      this.columnPostfixField.setOnMouseExited(event -> this.columnPostfixField.setEffect((Effect)null));
      this.columnNameField = new TextField(columnName);
      this.columnNameField.setOnMouseEntered(event -> GuiUtils.applyShadow(this.columnNameField, Resources.redColor));
      this.columnNameField.setOnMouseExited(event -> this.columnNameField.setEffect((Effect)null));
      this.relationNameField = new TextField(relationName);
      this.relationNameField.setOnMouseEntered(event -> GuiUtils.applyShadow(this.relationNameField, Resources.redColor));
      this.relationNameField.setOnMouseExited(event -> this.relationNameField.setEffect((Effect)null));
      this.relationPraefixField = new TextField(relationPraefix);
      this.relationPraefixField.setOnMouseEntered(event -> GuiUtils.applyShadow(this.relationPraefixField, Resources.redColor));
      this.relationPraefixField.setOnMouseExited(event -> this.relationPraefixField.setEffect((Effect)null));
      this.columnDatatypeField = new TextField(columnDatatype);
      this.columnDatatypeField.setOnMouseEntered(event -> GuiUtils.applyShadow(this.columnDatatypeField, Resources.redColor));
      this.columnDatatypeField.setOnMouseExited(event -> this.columnDatatypeField.setEffect((Effect)null));
      this.autoincrementBox = new CheckBox();
      this.autoincrementBox.setSelected(false);
      if (autoincrement) {
         this.autoincrementBox.setSelected(true);
      }

      this.autoincrementBox.setOnMouseEntered(event -> GuiUtils.applyShadow(this.autoincrementBox, Resources.redColor));
      this.autoincrementBox.setOnMouseExited(event -> this.autoincrementBox.setEffect((Effect)null));
      this.keyBox = new CheckBox();
      this.keyBox.setSelected(false);
      if (key) {
         this.keyBox.setSelected(true);
      }

      this.keyBox.setOnMouseEntered(event -> GuiUtils.applyShadow(this.keyBox, Resources.redColor));
      this.keyBox.setOnMouseExited(event -> this.keyBox.setEffect((Effect)null));
      this.nullableBox = new CheckBox();
      this.nullableBox.setSelected(false);
      if (nullable) {
         this.nullableBox.setSelected(true);
      }

      this.nullableBox.setOnMouseEntered(event -> GuiUtils.applyShadow(this.nullableBox, Resources.redColor));
      this.nullableBox.setOnMouseExited(event -> this.nullableBox.setEffect((Effect)null));
      this.uniqueBox = new CheckBox();
      this.uniqueBox.setSelected(false);
      if (unique) {
         this.uniqueBox.setSelected(true);
      }

      this.uniqueBox.setOnMouseEntered(event -> GuiUtils.applyShadow(this.uniqueBox, Resources.redColor));
      this.uniqueBox.setOnMouseExited(event -> this.uniqueBox.setEffect((Effect)null));
      this.okButton = new Button("Ok");
      this.okButton.setBackground(new Background(new BackgroundFill[]{new BackgroundFill(Resources.lightGrayColor, new CornerRadii(5.0), Insets.EMPTY)}));
      this.okButton.setOnMouseEntered(event -> {
         this.getScene().getRoot().setCursor(Cursor.HAND);
         GuiUtils.applyShadow(this.okButton, Resources.redColor);
      });
      // Leaving the button with the mouse swaps the red hover shadow back to the blue focus shadow
      // if the button still has focus, so keyboard focus stays visible.
      this.okButton.setOnMouseExited(event -> {
         this.getScene().getRoot().setCursor(Cursor.DEFAULT);
         this.okButton.setEffect((Effect)null);
         if (this.okButton.isFocused()) {
            GuiUtils.applyShadow(this.okButton, Resources.blueColor);
         }
      });
      // A blue shadow marks keyboard focus. Gaining focus also clears any shadow left on the
      // postfix field or the Cancel button, and losing focus clears this button's own shadow.
      this.okButton.focusedProperty().addListener((value, oldValue, newValue) -> {
         if (this.okButton.isFocused()) {
            GuiUtils.applyShadow(this.okButton, Resources.blueColor);
            this.columnPostfixField.setEffect((Effect)null);
            this.cancelButton.setEffect((Effect)null);
         } else {
            this.okButton.setEffect((Effect)null);
         }
      });
      // The contains check adds the asterisk to the tab title only once, however often the dialog
      // is confirmed.
      this.okButton.setOnAction(t -> {
         // flag the tab as modified
         if (!parent.getTab().getText().contains("*")) {
            parent.getTab().setText(parent.getTab().getText() + "*");
         }

         this.confirm();
      });
      // Enter on the focused Ok button does the same as a click. Every other key falls through the
      // switch and does nothing.
      this.okButton.setOnKeyPressed(k -> {
         switch (k.getCode()) {
            case ENTER:
               this.confirm();
               if (!parent.getTab().getText().contains("*")) {
                  parent.getTab().setText(parent.getTab().getText() + "*");
               }
         }
      });
      this.cancelButton = new Button("Cancel");
      this.cancelButton.setBackground(new Background(new BackgroundFill[]{new BackgroundFill(Resources.lightGrayColor, new CornerRadii(5.0), Insets.EMPTY)}));
      this.cancelButton.setOnMouseEntered(event -> {
         this.getScene().getRoot().setCursor(Cursor.HAND);
         GuiUtils.applyShadow(this.cancelButton, Resources.redColor);
      });
      this.cancelButton.setOnMouseExited(event -> {
         this.getScene().getRoot().setCursor(Cursor.DEFAULT);
         this.cancelButton.setEffect((Effect)null);
         if (this.cancelButton.isFocused()) {
            GuiUtils.applyShadow(this.cancelButton, Resources.blueColor);
         }
      });
      // This mirrors the Ok button's focus handling: it gives a blue shadow on focus and clears
      // the shadows on the postfix field and the Ok button.
      this.cancelButton.focusedProperty().addListener((value, oldValue, newValue) -> {
         if (this.cancelButton.isFocused()) {
            GuiUtils.applyShadow(this.cancelButton, Resources.blueColor);
            this.columnPostfixField.setEffect((Effect)null);
            this.okButton.setEffect((Effect)null);
         } else {
            this.cancelButton.setEffect((Effect)null);
         }
      });
      // The lambda captures the constructor parameters, so it can restore the passed values no
      // matter what the user typed or ticked.
      this.restoreOriginals = () -> {
         this.createColumnBox.setSelected(createColumn);
         this.columnNameField.setText(columnName);
         this.relationNameField.setText(relationName);
         this.relationPraefixField.setText(relationPraefix);
         this.columnPostfixField.setText(columnPostfix);
         this.columnDatatypeField.setText(columnDatatype);
         this.autoincrementBox.setSelected(autoincrement);
         this.keyBox.setSelected(key);
         this.nullableBox.setSelected(nullable);
         this.uniqueBox.setSelected(unique);
      };
      // Cancel restores the name and all other fields to the values passed in.
      this.cancelButton.setOnAction(t -> this.revert());
      this.cancelButton.setOnKeyPressed(k -> {
         switch (k.getCode()) {
            case ENTER:
               this.revert();
         }
      });
      // For a key column, key, unique, create-column and nullable are all locked. Otherwise only
      // the key box is locked, so the key flag can never be changed here, while unique and
      // nullable stay editable.
      if (key) {
         this.keyBox.setDisable(true);
         this.uniqueBox.setDisable(true);
         this.createColumnBox.setDisable(true);
         this.nullableBox.setDisable(true);
      } else {
         this.keyBox.setDisable(true);
      }

      // Labels sit in column 0 and controls in column 1, on rows 0 to 10. The button bar spans
      // both columns in row 11.
      GridPane grid = new GridPane();
      grid.setPadding(new Insets(10.0, 10.0, 10.0, 10.0));
      grid.setVgap(4.0);
      grid.setHgap(4.0);
      grid.add(new Label("Name:"), 0, 0);
      grid.add(this.nameField, 1, 0);
      grid.add(new Label("Create column:"), 0, 1);
      grid.add(this.createColumnBox, 1, 1);
      grid.add(new Label("Column name:"), 0, 2);
      grid.add(this.columnNameField, 1, 2);
      grid.add(new Label("Relation name:"), 0, 3);
      grid.add(this.relationNameField, 1, 3);
      grid.add(new Label("Relation name praefix:"), 0, 4);
      grid.add(this.relationPraefixField, 1, 4);
      grid.add(new Label("Column postfix:"), 0, 5);
      grid.add(this.columnPostfixField, 1, 5);
      grid.add(new Label("Column datatype:"), 0, 6);
      grid.add(this.columnDatatypeField, 1, 6);
      grid.add(new Label("Key:"), 0, 7);
      grid.add(this.keyBox, 1, 7);
      grid.add(new Label("Autoincrement:"), 0, 8);
      grid.add(this.autoincrementBox, 1, 8);
      grid.add(new Label("Nullable:"), 0, 9);
      grid.add(this.nullableBox, 1, 9);
      grid.add(new Label("Unique:"), 0, 10);
      grid.add(this.uniqueBox, 1, 10);
      FlowPane pane = new FlowPane();
      pane.setHgap(10.0);
      pane.getChildren().addAll(this.okButton, this.cancelButton);
      grid.add(pane, 0, 11, 2, 1);
      // The fixed 300 by 325 scene size is also what the placement checks below use.
      Scene dialogScene = new Scene(grid, 300.0, 325.0);
      this.setScene(dialogScene);
      this.setX(x);
      this.setY(y);
      // If the dialog would reach past the toolbar's height minus 5, it is moved above the point
      // by its height plus 20. For example, with y = 500 and a toolbar height of 700: 500 + 325 =
      // 825, which exceeds 695, so y becomes 500 − 325 − 20 = 155.
      if (y + dialogScene.getHeight() > parent.getToolbar().getHeight() - 5.0) {
         this.setY(y - dialogScene.getHeight() - 20.0);
      }

      // The same flip applies horizontally. With x = 900 and a toolbar width of 1000: 900 + 300 =
      // 1200, which exceeds 995, so x becomes 900 − 300 − 20 = 580.
      if (x + dialogScene.getWidth() > parent.getToolbar().getWidth() - 5.0) {
         this.setX(x - dialogScene.getWidth() - 20.0);
      }

      // Requests initial focus on the column name field, the first editable text field.
      this.columnNameField.requestFocus();
      this.sizeToScene();
      // Blocks here until confirm or revert closes the window.
      this.showAndWait();
   }

   /**
    * Closes only when the name field is non-empty; otherwise the dialog stays open. The edited
    * values stay in the controls for the caller.
    */
   private void confirm() {
      if (this.nameField.getText() == null || this.nameField.getText().length() == 0) {
         return;
      }

      this.self.close();
   }

   /**
    * Puts the original name and column settings back and closes.
    */
   private void revert() {
      // The values are restored before closing, so a caller that reads the getters after the
      // constructor returns sees the original settings.
      this.nameField.setText(this.originalName);
      this.restoreOriginals.run();
      this.self.close();
   }

   /**
    * The getters return the live controls rather than copies of their values. Callers read getText
    * or isSelected on them once the constructor has returned.
    */
   public final CheckBox getCreateColumnBox() {
      return this.createColumnBox;
   }

   public final TextField getColumnNameField() {
      return this.columnNameField;
   }

   public final TextField getColumnPostfixField() {
      return this.columnPostfixField;
   }

   public final TextField getColumnDatatypeField() {
      return this.columnDatatypeField;
   }

   public final CheckBox getAutoincrementBox() {
      return this.autoincrementBox;
   }

   public final CheckBox getKeyBox() {
      return this.keyBox;
   }

   public final CheckBox getNullableBox() {
      return this.nullableBox;
   }

   public final CheckBox getUniqueBox() {
      return this.uniqueBox;
   }

   public final TextField getRelationNameField() {
      return this.relationNameField;
   }

   public final TextField getRelationPraefixField() {
      return this.relationPraefixField;
   }
}
