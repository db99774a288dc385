/*
 * One handler serves all toolbar and menu actions of MainWindow and dispatches by comparing the
 * event source with the window's controls. The checks are independent ifs, not else-ifs, so one
 * event can run several blocks. A type radio button runs the generic reset block first and then
 * its own status text. Connect mode is switched off for every event that reaches that point, and
 * only the connect buttons switch it back on. Every event is cast to ActionEvent.
 */
package at.fos.ermodel.gui;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.RadioButton;

public final class ToolbarActionHandler implements EventHandler {
	private final MainWindow mainWindow;

	public ToolbarActionHandler(MainWindow mainWindow) {
		this.mainWindow = mainWindow;
	}

	@Override
	public final void handle (Event event) {
		MainWindow window = this.mainWindow;
		// A non-ActionEvent throws ClassCastException here.
		Object event_Source = ((ActionEvent)event).getSource();
		// Entering selection mode marks the mode button red, the mode label white, and enables the
		// visibility menu.
		if (event_Source instanceof RadioButton && event_Source == window.selectionModeButton) {
			window.selectionModeButton.setStyle("-fx-text-fill:red");
			window.modeLabel.setStyle("-fx-text-fill:white");
			window.visibilityMenu.setDisable(false);
		}
		// Wenn ein Elementtyp gewählt wird, wird automatisch die Auswahlbox eingeschaltet:
		if (event_Source instanceof RadioButton && event_Source != window.selectionModeButton) {
			// Choosing any element type resets the view to the full model. It redraws, locks the
			// visibility menu, clears the data-generation check, refills elementList from the
			// canvas, marks the label red and remembers the chosen button.
			window.allItem.setSelected(true);
			window.resetFilterButton.setSelected(true);
			window.getCurrentModel().canvas.resetFilter();
			window.getCurrentModel().canvas.redraw(true);
			window.visibilityMenu.setDisable(true);
			window.dataGenCheck.setSelected(false);
			window.elementList.getItems().clear();
			window.elementList.getItems().addAll(window.getCurrentModel().canvas.getElements());
			window.selectionModeButton.setStyle("-fx-text-fill:white");
			window.modeLabel.setStyle("-fx-text-fill:red");
			window.selectedTypeButton = (RadioButton) event_Source;
			// While the relational model view is checked, element creation is refused: the handler
			// switches back to selection mode and returns early, skipping updateState and
			// everything below.
			if (window.getCurrentModel() == null) {
				window.selectionModeButton.setSelected(true);
				return;
			} else if (window.relationalModelCheck.isSelected() == true) {
				window.selectionModeButton.setStyle("-fx-text-fill:red");
				window.modeLabel.setStyle("-fx-text-fill:white");
				window.selectionModeButton.setSelected(true);
				return;
				}
		}
		if (event_Source == window.exitItem) {
			window.close();
		}
		if (event_Source == window.newItem) {
			// Opens a tab with no file, makes it current, gives its canvas keyboard focus and
			// selects the tab in modelTabs.
			window.setCurrentModel(window.createModelTab((File) null));
			window.getCurrentModel().canvas.requestFocus();
			window.modelTabs.getSelectionModel().select(window.getCurrentModel());
		}
		if (event_Source == window.redrawItem) {
			window.getCurrentModel().canvas.redraw(true);
		}
		if (event_Source == window.exportItem) {
			window.exportPng();
			}
		if (event_Source == window.saveItem) {
			window.saveModel();
		}
		if (event_Source == window.saveAsItem) {
			window.saveModelAs();
		}
		if (event_Source == window.openItem) {
			window.openModel();
		}
	    // A mode change leaves no earlier selection active.
	    if (event_Source == window.modeGroup.getSelectedToggle()) {
			//Wenn der Modus geändert wird, wird das Auswahl-Array gelöscht!
	    	window.getCurrentModel().canvas.clearSelection();
	    }
		// Redraws before deselecting and then shows the key help for selection mode.
		if (event_Source == window.selectionModeButton) {
			window.getCurrentModel().canvas.redraw(true);
			// und das Auswahl-Array muss wieder gelöscht werden
			window.getCurrentModel().canvas.deselectAll();
			window.statusField.setText("Selection mode: move mouse over element or use mouse to draw a rectangle  - ESC -> deselect" +
					" - DEL -> delete selected elements - pressed left mouse key -> move selected elements - " +
					"right mouse over selected element -> open context menu");
		}
		// Creation buttons only redraw and set a hint; they leave connect mode off, because of the
		// reset below.
		if (event_Source == window.textBorderButton) {
			window.getCurrentModel().canvas.redraw(true);
			window.statusField.setText("Creation Mode: text-element-with-border -> press left mouse button on working area -> " +
					"enter text (ALT-Enter for linefeed) -> press enter key");
		}
		if (event_Source == window.textPlainButton) {
			window.getCurrentModel().canvas.redraw(true);
			window.statusField.setText("Creation Mode: text-element-without-border -> press left mouse button on working area -> " +
					"enter text (ALT-Enter for linefeed) -> press enter key");
		}
		if (event_Source == window.entitySetButton) {
			window.getCurrentModel().canvas.redraw(true);
			window.statusField.setText("Creation Mode: entity-set -> press left mouse button on working area -> " +
					"enter name of entity-set -> press enter key");
		}
		if (event_Source == window.weakEntitySetButton) {
			window.getCurrentModel().canvas.redraw(true);
			window.statusField.setText("Creation Mode: weak-entity-set -> press left mouse button on working area -> " +
					"enter name of weak-entity-set -> press enter key");
		}
		if (event_Source == window.associativeEntitySetButton) {
			window.getCurrentModel().canvas.redraw(true);
			window.statusField.setText("Creation Mode: associative-entity-set -> press left mouse button on working area -> " +
					"enter name of assoc.-entity-set -> press enter key");
		}
		if (event_Source == window.relationshipButton) {
			window.getCurrentModel().canvas.redraw(true);
			window.statusField.setText("Creation Mode: relationship-type -> press left mouse button on working area -> " +
					"enter name of relationship-type -> press enter key");
		}
		if (event_Source == window.identifyingRelationshipButton) {
			window.getCurrentModel().canvas.redraw(true);
			window.statusField.setText("Creation Mode: identifying-relationship-type -> press left mouse button on working area -> " +
					"enter name of entity-set -> press enter key");
		}
		if (event_Source == window.isaButton) {
			window.getCurrentModel().canvas.redraw(true);
			window.statusField.setText("Creation Mode: isa relationship-type -> press left mouse button on working area -> " +
					"enter type (p/t/d/nd) -> press enter key");
		}
		if (event_Source == window.primaryKeyButton) {
			window.getCurrentModel().canvas.redraw(true);
			window.statusField.setText("Creation Mode: key-attribute");
		}
		if (event_Source == window.weakKeyButton) {
			window.getCurrentModel().canvas.redraw(true);
			window.statusField.setText("Creation Mode: weak-key-attribute");
		}
		if (event_Source == window.singleAttributeButton) {
			window.getCurrentModel().canvas.redraw(true);
			window.statusField.setText("Creation Mode: one-value-attribute");
		}
		if (event_Source == window.multiAttributeButton) {
			window.getCurrentModel().canvas.redraw(true);
			window.statusField.setText("Creation Mode: multi-value-attribute");
		}
		if (event_Source == window.derivedSingleAttributeButton) {
			window.getCurrentModel().canvas.redraw(true);
			window.statusField.setText("Creation Mode: derived-one-value-attribute");
		}
		if (event_Source == window.derivedMultiAttributeButton) {
			window.getCurrentModel().canvas.redraw(true);
			window.statusField.setText("Creation Mode: derived-multi-value-attribute");
		}
		// Clearing connect mode for every event here means a connect mode from an earlier button
		// never carries over.
		window.getCurrentModel().canvas.setConnectMode(false);
		if (event_Source == window.compositeAttributeButton) {
			// resetConnection discards any half-made connection, so the two-click connect always
			// starts from the first element.
			window.getCurrentModel().canvas.setConnectMode(true);
			window.getCurrentModel().canvas.resetConnection();
			window.statusField.setText("Creation Mode: connect attribute to a composite-attribute -  select element->click left mouse button->move mouse to second element->click left mouse button");
		}
		if (event_Source == window.attributeEntityButton) {
			window.getCurrentModel().canvas.setConnectMode(true);
			window.getCurrentModel().canvas.resetConnection();
			window.statusField.setText("Creation Mode: connect attribute with an entity-set -  select element->click left mouse button->move mouse to second element->click left mouse button");
		}
		if (event_Source == window.attributeRelationshipButton) {
			window.getCurrentModel().canvas.setConnectMode(true);
			window.getCurrentModel().canvas.resetConnection();
			window.statusField.setText("Creation Mode: connect attribute with a relationship-type -  select element->click left mouse button->move mouse to second element->click left mouse button");
		}
		if (event_Source == window.attributeRelationshipButton) {
			window.getCurrentModel().canvas.setConnectMode(true);
			window.getCurrentModel().canvas.resetConnection();
			window.statusField.setText("Creation Mode: connect attribute with a relationship-type -  select element->click left mouse button->move mouse to second element->click left mouse button");
		}
		if (event_Source == window.entityRelationshipButton) {
			window.getCurrentModel().canvas.setConnectMode(true);
			window.getCurrentModel().canvas.resetConnection();
			window.statusField.setText("Creation Mode: connect relationship-type with (associative-)entity-set or entity-set with associative-entity-set -  select element->click left mouse button->move mouse to second element->click left mouse button");
		}
		if (event_Source == window.entityIdentifyingButton) {
			window.getCurrentModel().canvas.setConnectMode(true);
			window.getCurrentModel().canvas.resetConnection();
			window.statusField.setText("Creation Mode: connect identifying-relationship-type with entity-set -  select element->click left mouse button->move mouse to second element->click left mouse button");
		}
		if (event_Source == window.weakEntityIdentifyingButton) {
			window.getCurrentModel().canvas.setConnectMode(true);
			window.getCurrentModel().canvas.resetConnection();
			window.statusField.setText("Creation Mode: connect identifying-relationship-type with weak-entity-set -  select element->click left mouse button->move mouse to second element->click left mouse button");
		}
		if (event_Source == window.isaEntityButton) {
			window.getCurrentModel().canvas.setConnectMode(true);
			window.getCurrentModel().canvas.resetConnection();
			window.statusField.setText("Creation Mode: connect isa-relationship-type with generalized entity-set -  select element->click left mouse button->move mouse to second element->click left mouse button");
		}
		if (event_Source == window.isaSpecializationButton) {
			window.getCurrentModel().canvas.setConnectMode(true);
			window.getCurrentModel().canvas.resetConnection();
			window.statusField.setText("Creation Mode: connect isa-relationship-type with specialized entity-set -  select element->click left mouse button->move mouse to second element->click left mouse button");
		}
		// Lets the canvas refresh its state after any mode change above.
		if (window.getCurrentModel() != null) {
			window.getCurrentModel().canvas.updateState();
		}

		/* Option Gesamtes Modell anzeigen */
		if (event_Source == window.resetFilterButton
				|| event_Source == window.allItem
				|| event_Source == window.esRsKeysItem
				|| event_Source == window.esRsItem) {
			// Each of these filter choices shows the full model again and repaints it.
			window.getCurrentModel().canvas.resetFilter();
			window.getCurrentModel().canvas.redraw(true);
		}
	}
}
