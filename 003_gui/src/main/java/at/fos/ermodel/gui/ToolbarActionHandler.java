/*
 * Routes action events from the editor's toolbar radio buttons and menu items by comparing the
 * event source with fields of EditorController. It then updates styles, hints and the active tab's
 * canvas. The checks run in a fixed sequence: mode-button styling first, which may return early,
 * then file and edit commands, creation-mode hints, connect modes that set the canvas refresh
 * flag, the tree view, and finally the visibility items. Most branches call editor.getActiveTab()
 * directly, so they expect an open tab.
 */
package at.fos.ermodel.gui;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.RadioButton;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public final class ToolbarActionHandler implements EventHandler {
	private final EditorController editor;

	public ToolbarActionHandler(final EditorController editor) {
		this.editor = editor;
	}

	@Override
	public final void handle(final Event action) {
		// Only ActionEvents are handled; any other Event type makes this cast throw
		// ClassCastException.
		final Object src = ((ActionEvent) action).getSource();

		// In selection mode, its button turns red, the mode label turns white and the visibility
		// menu becomes usable.
		if ((src instanceof RadioButton) && (src == editor.selectionModeButton)) {
			editor.selectionModeButton.setStyle("-fx-text-fill:red");
			editor.modeLabel.setStyle("-fx-text-fill:white");
			editor.visibilityMenu.setDisable(false);
		}

		// Any other radio button starts a creation mode. Visibility is reset to all elements and
		// text and applied, the visibility menu is locked, and the data check box is cleared. The
		// element list is refilled from the canvas, and the button is stored in
		// defaultEntityButton.
		if ((src instanceof RadioButton) && (src != editor.selectionModeButton)) {
			editor.allVisibilityItem.setSelected(true);
			editor.textVisibilityItem.setSelected(true);
			editor.getActiveTab().editor.updateVisibility();
			editor.getActiveTab().editor.refreshView(true);
			editor.visibilityMenu.setDisable(true);
			editor.dataCheckBox.setSelected(false);

			editor.elementList.getItems().clear();
			editor.elementList.getItems().addAll(editor.getActiveTab().editor.getItems());

			editor.selectionModeButton.setStyle("-fx-text-fill:white");
			editor.modeLabel.setStyle("-fx-text-fill:red");
			editor.defaultEntityButton = (RadioButton) src;

			if (editor.getActiveTab() == null) {
				editor.selectionModeButton.setSelected(true);
				return;
			}

			// While the relational model check box is selected, creation modes are refused. The
			// selection mode button is selected again with its styling restored, and the handler
			// returns before any later step.
			if (editor.relationalModelCheckBox.isSelected()) {
				editor.selectionModeButton.setStyle("-fx-text-fill:red");
				editor.modeLabel.setStyle("-fx-text-fill:white");
				editor.selectionModeButton.setSelected(true);
				return;
			}
		}

		// Exit closes the editor through EditorController.close.
		if (src == editor.exitItem) {
			editor.close();
		}
		if (src == editor.newItem) {
			// A tab with no file is created, made active, focused and selected in the tab pane.
			editor.setActiveTab(editor.createTab((File) null));
			editor.getActiveTab().editor.requestFocus();
			editor.modelTabs.getSelectionModel().select(editor.getActiveTab());
		}
		if (src == editor.redrawItem) {
			editor.getActiveTab().editor.refreshView(true);
		}
		// Export, save, save as and open are passed on to EditorController.
		if (src == editor.exportItem) {
			editor.exportPng();
		}
		if (src == editor.saveItem) {
			editor.save();
		}
		if (src == editor.saveAsItem) {
			editor.saveAs();
		}
		if (src == editor.openItem) {
			editor.open();
		}
		// The title must contain " ~ ", because otherwise indexOf gives -1 and substring throws
		// StringIndexOutOfBoundsException.
		if (src == editor.versionItem) {
			// Names the program and the Java runtime as the window title does.
			new StyledAlert(null, AlertType.INFORMATION, "Version",
					editor.getTitle().substring(0, editor.getTitle().indexOf(" ~ ")),
					"jre-" + System.getProperty("java.version"), true, Resources.erdLogoImage, "OK", null,
					Resources.lightGrayColor, Resources.redColor, Resources.blueColor);
		}

		// The Edit menu items run the code of their shortcuts on the active canvas.
		final KeyCode shortcut = src == editor.undoItem ? KeyCode.Z : src == editor.cutItem ? KeyCode.X
				: src == editor.copyItem ? KeyCode.C : src == editor.pasteItem ? KeyCode.V
				: src == editor.selectAllItem ? KeyCode.A : null;
		// The synthetic key press has control down and shift, alt and meta up, so the canvas
		// handles Ctrl+Z, Ctrl+X, Ctrl+C, Ctrl+V or Ctrl+A.
		if (shortcut != null) {
			editor.getActiveTab().editor.onKeyPressed(
					new KeyEvent(KeyEvent.KEY_PRESSED, "", "", shortcut, false, true, false, false));
		}

		// When the source is the toggle now selected in modeGroup, any selection on the canvas is
		// cancelled before the new mode's hint is set.
		if (src == editor.modeGroup.getSelectedToggle()) {
			editor.getActiveTab().editor.cancelSelection();
		}

		// Entering selection mode redraws and resets the canvas, and the hint lists the mouse and
		// key controls.
		if (src == editor.selectionModeButton) {
			editor.getActiveTab().editor.refreshView(true);
			editor.getActiveTab().editor.reset();
			editor.hintField.setText(
					"Selection mode: move mouse over element or use mouse to draw a rectangle  - ESC -> deselect - DEL -> delete selected elements - pressed left mouse key -> move selected elements - right mouse over selected element -> open context menu");
		}
		// Each creation mode redraws the canvas and explains in the hint field how to place that
		// element.
		if (src == editor.borderedTextButton) {
			editor.getActiveTab().editor.refreshView(true);
			editor.hintField.setText(
					"Creation Mode: text-element-with-border -> press left mouse button on working area -> enter text (ALT-Enter for linefeed) -> press enter key");
		}
		if (src == editor.plainTextButton) {
			editor.getActiveTab().editor.refreshView(true);
			editor.hintField.setText(
					"Creation Mode: text-element-without-border -> press left mouse button on working area -> enter text (ALT-Enter for linefeed) -> press enter key");
		}

		if (src == editor.entitySetButton) {
			editor.getActiveTab().editor.refreshView(true);
			editor.hintField.setText(
					"Creation Mode: entity-set -> press left mouse button on working area -> enter name of entity-set -> press enter key");
		}
		if (src == editor.weakEntitySetButton) {
			editor.getActiveTab().editor.refreshView(true);
			editor.hintField.setText(
					"Creation Mode: weak-entity-set -> press left mouse button on working area -> enter name of weak-entity-set -> press enter key");
		}
		if (src == editor.associativeEntitySetButton) {
			editor.getActiveTab().editor.refreshView(true);
			editor.hintField.setText(
					"Creation Mode: associative-entity-set -> press left mouse button on working area -> enter name of assoc.-entity-set -> press enter key");
		}
		if (src == editor.relationshipButton) {
			editor.getActiveTab().editor.refreshView(true);
			editor.hintField.setText(
					"Creation Mode: relationship-type -> press left mouse button on working area -> enter name of relationship-type -> press enter key");
		}
		if (src == editor.identifyingRelationshipButton) {
			editor.getActiveTab().editor.refreshView(true);
			editor.hintField.setText(
					"Creation Mode: identifying-relationship-type -> press left mouse button on working area -> enter name of entity-set -> press enter key");
		}
		if (src == editor.isaRelationshipButton) {
			editor.getActiveTab().editor.refreshView(true);
			editor.hintField.setText(
					"Creation Mode: isa relationship-type -> press left mouse button on working area -> enter type (p/t/d/nd) -> press enter key");
		}
		// Attribute creation modes only redraw the canvas and name the mode in the hint.
		if (src == editor.primaryKeyButton) {
			editor.getActiveTab().editor.refreshView(true);
			editor.hintField.setText("Creation Mode: key-attribute");
		}
		if (src == editor.weakKeyButton) {
			editor.getActiveTab().editor.refreshView(true);
			editor.hintField.setText("Creation Mode: weak-key-attribute");
		}
		if (src == editor.valueAttributeButton) {
			editor.getActiveTab().editor.refreshView(true);
			editor.hintField.setText("Creation Mode: one-value-attribute");
		}
		if (src == editor.multiValueAttributeButton) {
			editor.getActiveTab().editor.refreshView(true);
			editor.hintField.setText("Creation Mode: multi-value-attribute");
		}
		if (src == editor.derivedValueAttributeButton) {
			editor.getActiveTab().editor.refreshView(true);
			editor.hintField.setText("Creation Mode: derived-one-value-attribute");
		}
		if (src == editor.derivedMultiValueAttributeButton) {
			editor.getActiveTab().editor.refreshView(true);
			editor.hintField.setText("Creation Mode: derived-multi-value-attribute");
		}

		// The refresh flag is cleared on every event and set again only by the connect modes
		// below.
		editor.getActiveTab().editor.setNeedsRefresh(false);
		// Each connect mode sets the flag back for its own event and calls refreshStates, and the
		// hint explains the two-click connection.
		if (src == editor.compositeAttributeButton) {
			editor.getActiveTab().editor.setNeedsRefresh(true);
			editor.getActiveTab().editor.refreshStates();
			editor.hintField.setText(
					"Creation Mode: connect attribute to a composite-attribute -  select element->click left mouse button->move mouse to second element->click left mouse button");
		}

		if (src == editor.attributeToEntityButton) {
			editor.getActiveTab().editor.setNeedsRefresh(true);
			editor.getActiveTab().editor.refreshStates();
			editor.hintField.setText(
					"Creation Mode: connect attribute with an entity-set -  select element->click left mouse button->move mouse to second element->click left mouse button");
		}
		if (src == editor.attributeToRelationshipButton) {
			editor.getActiveTab().editor.setNeedsRefresh(true);
			editor.getActiveTab().editor.refreshStates();
			editor.hintField.setText(
					"Creation Mode: connect attribute with a relationship-type -  select element->click left mouse button->move mouse to second element->click left mouse button");
		}
		if (src == editor.attributeToRelationshipButton) {
			editor.getActiveTab().editor.setNeedsRefresh(true);
			editor.getActiveTab().editor.refreshStates();
			editor.hintField.setText(
					"Creation Mode: connect attribute with a relationship-type -  select element->click left mouse button->move mouse to second element->click left mouse button");
		}
		if (src == editor.entitySetToRelationshipButton) {
			editor.getActiveTab().editor.setNeedsRefresh(true);
			editor.getActiveTab().editor.refreshStates();
			editor.hintField.setText(
					"Creation Mode: connect relationship-type with (associative-)entity-set or entity-set with associative-entity-set -  select element->click left mouse button->move mouse to second element->click left mouse button");
		}
		if (src == editor.entitySetIdentifyingButton) {
			editor.getActiveTab().editor.setNeedsRefresh(true);
			editor.getActiveTab().editor.refreshStates();
			editor.hintField.setText(
					"Creation Mode: connect identifying-relationship-type with entity-set -  select element->click left mouse button->move mouse to second element->click left mouse button");
		}

		if (src == editor.weakEntityIdentifyingButton) {
			editor.getActiveTab().editor.setNeedsRefresh(true);
			editor.getActiveTab().editor.refreshStates();
			editor.hintField.setText(
					"Creation Mode: connect identifying-relationship-type with weak-entity-set -  select element->click left mouse button->move mouse to second element->click left mouse button");
		}

		if (src == editor.isaGeneralizationButton) {
			editor.getActiveTab().editor.setNeedsRefresh(true);
			editor.getActiveTab().editor.refreshStates();
			editor.hintField.setText(
					"Creation Mode: connect isa-relationship-type with generalized entity-set -  select element->click left mouse button->move mouse to second element->click left mouse button");
		}
		if (src == editor.isaSpecializationButton) {
			editor.getActiveTab().editor.setNeedsRefresh(true);
			editor.getActiveTab().editor.refreshStates();
			editor.hintField.setText(
					"Creation Mode: connect isa-relationship-type with specialized entity-set -  select element->click left mouse button->move mouse to second element->click left mouse button");
		}

		// The tree view is rebuilt after every handled event whenever a tab is active.
		if (editor.getActiveTab() != null) {
			editor.getActiveTab().editor.showTree();
		}

		// The visibility menu items reapply the chosen visibility to the canvas and redraw it.
		if (src == editor.textVisibilityItem || src == editor.allVisibilityItem || src == editor.esRsKeysVisibilityItem
				|| src == editor.esRsVisibilityItem) {
			editor.getActiveTab().editor.updateVisibility();
			editor.getActiveTab().editor.refreshView(true);
		}
	}

}
