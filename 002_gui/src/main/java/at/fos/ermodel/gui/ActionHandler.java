/*
 * Dispatches action events from the main window's radio buttons and menu items, telling them apart
 * by comparing the event source by identity against fields of the view passed to the constructor.
 * Each call first disables and collapses createddl and disables checkAttributeESRSCB, then runs
 * the branches for the two mode buttons, the other radio buttons, the menu items and the
 * connection buttons in sequence. The branches are independent if statements rather than an else
 * chain, so one event can trigger several of them. All state lives in the view and on the current
 * tab's canvas, and label colours depend on whether the dark-mode menu item is selected.
 */
package at.fos.ermodel.gui;

import java.io.IOException;
import java.util.Optional;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Tab;

/**
 * Holds only the view reference; all branching is on the event source, so one instance can serve
 * any control whose reference is a field of the view.
 */
public class ActionHandler implements EventHandler<ActionEvent>{
    private final B3 view;
        
    public ActionHandler(B3 simpleFrame){
        view = simpleFrame;
    }    

    @Override
    public void handle(ActionEvent es) {
        // Sources are compared with == against the view's fields, so a non-radio control the view
        // does not hold matches no control-specific branch but still gets the reset below and the
        // canvas calls near the end.
        Object source=es.getSource();
        
        // Reset first: the DDL panel and the attribute checkbox are turned off for every event,
        // and only the relation-model branch below turns them back on.
        view.createddl.setDisable(true);
        view.createddl.setExpanded(false);
        view.checkAttributeESRSCB.setDisable(true);
        // ER-model mode highlights its own button red and draws the creation label and the other
        // mode button white in dark mode or black otherwise; the visibility menu becomes usable
        // again.
        if(source instanceof RadioButton && source==view.ermodelModeBTN) {
            view.ermodelModeBTN.setStyle("-fx-text-fill:red");
            if(view.menuDarkMode.isSelected()) {
                view.creationModelabel.setStyle("-fx-text-fill:white");
                view.relationModelModeBTN.setStyle("-fx-text-fill:white");
            } else {
                view.creationModelabel.setStyle("-fx-text-fill:black");
                view.relationModelModeBTN.setStyle("-fx-text-fill:black");
            }
            view.menuVisibility.setDisable(false);
        }
                    
        // Relation-model mode re-enables and expands the DDL panel and re-enables the attribute
        // checkbox that the reset above switched off.
        if(source instanceof RadioButton && source==view.relationModelModeBTN) {
            view.createddl.setDisable(false);
            view.createddl.setExpanded(true);
            view.relationModelModeBTN.setStyle("-fx-text-fill:red");
            view.checkAttributeESRSCB.setDisable(false);
            if(view.menuDarkMode.isSelected()) {
                view.creationModelabel.setStyle("-fx-text-fill:white");
                view.ermodelModeBTN.setStyle("-fx-text-fill:white");
            } else {
                view.creationModelabel.setStyle("-fx-text-fill:black");
                view.ermodelModeBTN.setStyle("-fx-text-fill:black");
            }
            view.menuVisibility.setDisable(false);
        }
        
        // Any other radio button is treated as a creation tool: full visibility is forced, the
        // visibility menu, DDL panel and checkbox are disabled, the checkbox is unticked and
        // graphicElemLV is refilled from the current canvas.
        if(source instanceof RadioButton 
                && source != view.ermodelModeBTN
                && source != view.relationModelModeBTN) {
            
            // Both visibility items are selected before the canvas's modelVisibility call that
            // follows.
            view.menuVisibilityAllRMI.setSelected(true);
            view.menuVisibilityTEXTRMI.setSelected(true);
            view.getCurrentTab().canvas.modelVisibility();
            view.getCurrentTab().canvas.sdfsdfds3465er(true);
            
            view.menuVisibility.setDisable(true);     
            view.createddl.setDisable(true);
            view.createddl.setExpanded(false);
            view.checkAttributeESRSCB.setDisable(true);
            view.checkAttributeESRSCB.setSelected(false);
            
            // The list is cleared before addAll, so entries from an earlier tool selection or
            // another tab do not pile up.
            view.graphicElemLV.getItems().clear();
            
            view.graphicElemLV.getItems().addAll(view.getCurrentTab().canvas.sddsfsfsdf45645645());
            
            if(view.menuDarkMode.isSelected()) {
                view.ermodelModeBTN.setStyle("-fx-text-fill:white");
                view.relationModelModeBTN.setStyle("-fx-text-fill:white");
            } else {
                view.ermodelModeBTN.setStyle("-fx-text-fill:black");
                view.relationModelModeBTN.setStyle("-fx-text-fill:black");
            }
            // Here the creation label, not a mode button, is drawn red, marking the creation group
            // as the active one.
            view.creationModelabel.setStyle("-fx-text-fill:red");
                        
            // Remembers the chosen tool in the view's lastCreationSelected.
            view.lastCreationSelected = (RadioButton)source;
            
            // Without a current tab, the ER-model button is selected again, an error dialog tells
            // the user to create a model first, and the method returns before any later branch
            // runs.
            if(view.getCurrentTab() == null) {
                view.ermodelModeBTN.setSelected(true);
                new AlertDialog(null, 
                        Alert.AlertType.ERROR, 
                        "Error", 
                        "", 
                        "For the creation mode you have to create a new model",
                        true, 
                        C2.applicationImageIconAsICO,
                        "OK","Cancel",
                        C2.ButtonBackgroundColor,
                        C2.MouseSelectedColor,
                        C2.FocusOnComponentColor,view.menuDarkMode.isSelected());   
                return;
            }
            // verticalBox keeps its content while the relation-model button is selected and is
            // cleared otherwise.
            if(!view.relationModelModeBTN.isSelected()) {
                view.verticalBox.getChildren().clear();
            }
        }
        
        // Exit asks for confirmation in a dialog shown with showAndWait, so the result is
        // available as soon as the constructor returns.
        if(source==view.menuExitMI) {
            AlertDialog alert = new AlertDialog(null, 
                    Alert.AlertType.CONFIRMATION, 
                    "Close Application", 
                    "", 
                    "Do you really want to close? \nDon't forget to save ;-)",
                    true, 
                    C2.applicationImageIconAsICO,
                    "OK","Cancel",
                    C2.ButtonBackgroundColor,
                    C2.MouseSelectedColor,
                    C2.FocusOnComponentColor,view.menuDarkMode.isSelected());

            Optional<ButtonType> result = alert.getResult();
            // An empty Optional counts as a refusal just like Cancel, and the application keeps
            // running.
            if (!result.isPresent() || result.get() != ButtonType.OK) {
               return;
            }    
            try {
                // The list of open model paths is rebuilt from scratch; each tab must be a U1 or
                // the cast throws ClassCastException, and tabs whose canvas returns a null file
                // are skipped.
                C2.currentERModels.clear();
                for (Tab t : view.tabPane.getTabs()) {
                    U1 twc = (U1) t;

                    if (twc.canvas.sdfdsfsdf43534543() != null) {
                        C2.currentERModels.add(twc.canvas.sdfdsfsdf43534543().getAbsolutePath());
                    }
                }
                
                // The program directory is created before the properties file is written; the file
                // holds the four colours, dark mode, window position, maximized state and the open
                // model paths.
                SCTools.createProgramDirectory();
                SCTools.createPropertiesFile(view.properties.new PropertiesToSave(
                        C2.ERMESColor,
                        C2.ERMRSColor,
                        C2.ERMRSISAColor,
                        C2.ERMATTRColor,
                        C2.darkmode,
                        view.getX(),
                        view.getY(),
                        C2.windowMaximized,C2.currentERModels),true);

            } catch (IOException | ClassNotFoundException t) {
            }
             // Reached whether or not saving succeeded, because the catch above does nothing with
             // the exception.
             view.close();
        }
                 
        // New creates a tab, makes it current, gives its canvas focus and selects it in the tab
        // pane, so the visible tab and the current tab agree.
        if(source==view.menuNewMI) {
            view.setCurrentTab(view.addNewTab(null));
            view.getCurrentTab().canvas.requestFocus();
            view.tabPane.getSelectionModel().select(view.getCurrentTab());	
        }
        
        if(source==view.menuVersionMI) {
            new B2(view);
            
        }
        
        if(source==view.menuRedrawMI) {
            view.getCurrentTab().canvas.sdfsdfds3465er(true);
        }
        // Export, save, save-as and read are passed straight to the view.
        if(source==view.menuExportMI) {
            view.exportModel();
        }
        if(source==view.menuSaveMI) {                
            view.saveModel();
        }
        if(source==view.menuSaveAsMI) {
            view.saveModelAs();
        }
        if(source==view.menuReadMI) {
            view.readModel();
        }
        
        // True when a radio button of creation_selection_group has just been selected, so this
        // runs in addition to the creation branch above.
        if(source==view.creation_selection_group.getSelectedToggle()) {
            view.getCurrentTab().canvas.sdfdsfdsdf43543ref();
        }
                
        // ER-model mode also clears verticalBox unconditionally and shows the keyboard and mouse
        // usage hint in the status bar.
        if(source==view.ermodelModeBTN) {
            view.getCurrentTab().canvas.sdfsdfds3465er(true);
            view.getCurrentTab().canvas.sdfsdfds435634terf();
            view.verticalBox.getChildren().clear();
            view.statusInformation.setText("ER-Model mode: move mouse over element or use mouse to draw a rectangle "
                + " - ESC -> deselect - DEL -> delete selected elements"
                + " - pressed left mouse key -> move selected elements"
                + " - right mouse over selected element -> open context menu");
        }
        // Each creation-tool branch makes the same canvas call with true and sets a status-bar
        // hint; only the hint text differs between them.
        if(source==view.textElemBTN) {
            view.getCurrentTab().canvas.sdfsdfds3465er(true);
            view.statusInformation.setText("Creation Mode: text-element-with-border -> press left mouse button on working area -> enter text (ALT-Enter for linefeed) -> press enter key");	
        }
        if(source==view.textWithoutBorderElemBTN) {
            view.getCurrentTab().canvas.sdfsdfds3465er(true);
            view.statusInformation.setText("Creation Mode: text-element-without-border -> press left mouse button on working area -> enter text (ALT-Enter for linefeed) -> press enter key");	
        }

        if(source==view.esBTN) {
            view.getCurrentTab().canvas.sdfsdfds3465er(true);
            view.statusInformation.setText("Creation Mode: entity-set -> press left mouse button on working area -> enter name of entity-set -> press enter key");	
        }
        if(source==view.esWeakBTN) {
            view.getCurrentTab().canvas.sdfsdfds3465er(true);
            view.statusInformation.setText("Creation Mode: weak-entity-set -> press left mouse button on working area -> enter name of weak-entity-set -> press enter key");	
        }   
        if(source==view.esAssociativeBTN) {
            view.getCurrentTab().canvas.sdfsdfds3465er(true);
            view.statusInformation.setText("Creation Mode: associative-entity-set -> press left mouse button on working area -> enter name of assoc.-entity-set -> press enter key");	
        }
        if(source==view.rsBTN) {
            view.getCurrentTab().canvas.sdfsdfds3465er(true);
            view.statusInformation.setText("Creation Mode: relationship-type -> press left mouse button on working area -> enter name of relationship-type -> press enter key");	
        }   
        if(source==view.rsIDBTN) {
            view.getCurrentTab().canvas.sdfsdfds3465er(true);
            view.statusInformation.setText("Creation Mode: identifying-relationship-type -> press left mouse button on working area -> enter name of entity-set -> press enter key");	
        }  
        if(source==view.rsISABTN) {
            view.getCurrentTab().canvas.sdfsdfds3465er(true);
            view.statusInformation.setText("Creation Mode: isa relationship-type -> press left mouse button on working area -> enter type (p/t/d/nd) -> press enter key");	
        }  
        if(source==view.attrKeyBTN) {
            view.getCurrentTab().canvas.sdfsdfds3465er(true);
            view.statusInformation.setText("Creation Mode: key-attribute");	
        }
        if(source==view.attrWeakKeyBTN) {
            view.getCurrentTab().canvas.sdfsdfds3465er(true);
            view.statusInformation.setText("Creation Mode: weak-key-attribute");	
        }
        if(source==view.attrOneBTN) {
            view.getCurrentTab().canvas.sdfsdfds3465er(true);
            view.statusInformation.setText("Creation Mode: one-value-attribute");		
        }
        if(source==view.attrMultiBTN) {
            view.getCurrentTab().canvas.sdfsdfds3465er(true);
            view.statusInformation.setText("Creation Mode: multi-value-attribute");			
        }
        if(source==view.attrDerivedOneBTN) {
            view.getCurrentTab().canvas.sdfsdfds3465er(true);
            view.statusInformation.setText("Creation Mode: derived-one-value-attribute");	
        }
        if(source==view.attrDerivedMultiBTN) {
            view.getCurrentTab().canvas.sdfsdfds3465er(true);
            view.statusInformation.setText("Creation Mode: derived-multi-value-attribute");			
        }

        // Connection mode is switched off on every event, and only the connection-tool branches
        // below switch it on again, so any other control leaves the canvas out of connection mode.
        view.getCurrentTab().canvas.setConnectionModeSet(false);

        // Connection tools enable connection mode, make the same canvas call, and show a two-click
        // instruction: click the first element, then the second.
        if(source==view.attrToAttrBTN) {
            view.getCurrentTab().canvas.setConnectionModeSet(true);
            view.getCurrentTab().canvas.sdfdsfdsdf34543erretwre();
            view.statusInformation.setText("Creation Mode: connect attribute to a composite-attribute -"
                    + "  select element->click left mouse button->move mouse to second element->click left mouse button");
        }
        if(source==view.attrToESBTN) {
            view.getCurrentTab().canvas.setConnectionModeSet(true);
            view.getCurrentTab().canvas.sdfdsfdsdf34543erretwre();
            view.statusInformation.setText("Creation Mode: connect attribute with an entity-set -"
                    + "  select element->click left mouse button->move mouse to second element->click left mouse button");
        } 

        if(source==view.attrToRSBTN) {
            view.getCurrentTab().canvas.setConnectionModeSet(true);
            view.getCurrentTab().canvas.sdfdsfdsdf34543erretwre();
            view.statusInformation.setText("Creation Mode: connect attribute with a relationship-type -"
                    + "  select element->click left mouse button->move mouse to second element->click left mouse button");
        } 

        if(source==view.attrToRSBTN) {
            view.getCurrentTab().canvas.setConnectionModeSet(true);
            view.getCurrentTab().canvas.sdfdsfdsdf34543erretwre();
            view.statusInformation.setText("Creation Mode: connect attribute with a relationship-type -"
                    + "  select element->click left mouse button->move mouse to second element->click left mouse button");
        } 

        if(source==view.rsToESBTN) {
            view.getCurrentTab().canvas.setConnectionModeSet(true);
            view.getCurrentTab().canvas.sdfdsfdsdf34543erretwre();
            view.statusInformation.setText("Creation Mode: connect relationship-type with (associative-)entity-set or entity-set with associative-entity-set -"
                    + "  select element->click left mouse button->move mouse to second element->click left mouse button");
        }
        if(source==view.rsidToESBTN) {
            view.getCurrentTab().canvas.setConnectionModeSet(true);
            view.getCurrentTab().canvas.sdfdsfdsdf34543erretwre();
            view.statusInformation.setText("Creation Mode: connect identifying-relationship-type with entity-set -"
                    + "  select element->click left mouse button->move mouse to second element->click left mouse button");		
        }
        if(source==view.rsidToESWeakBTN) {
            view.getCurrentTab().canvas.setConnectionModeSet(true);
            view.getCurrentTab().canvas.sdfdsfdsdf34543erretwre();
            view.statusInformation.setText("Creation Mode: connect identifying-relationship-type with weak-entity-set -"
                    + "  select element->click left mouse button->move mouse to second element->click left mouse button");		                
        }
        if(source==view.rsisaGeToESBTN) {
            view.getCurrentTab().canvas.setConnectionModeSet(true);
            view.getCurrentTab().canvas.sdfdsfdsdf34543erretwre();
            view.statusInformation.setText("Creation Mode: connect isa-relationship-type with generalized entity-set -"
                    + "  select element->click left mouse button->move mouse to second element->click left mouse button");		
        }
        if(source==view.rsisaSpToESBTN) {
            view.getCurrentTab().canvas.setConnectionModeSet(true);
            view.getCurrentTab().canvas.sdfdsfdsdf34543erretwre();
            view.statusInformation.setText("Creation Mode: connect isa-relationship-type with specialized entity-set -"
                    + "  select element->click left mouse button->move mouse to second element->click left mouse button");		
        }
        
        // Runs for any source once a current tab exists.
        if(view.getCurrentTab()!=null) {
            view.getCurrentTab().canvas.dsfdsdfssdf45645re();
        }
        // Any of the four visibility radio items reapplies visibility on the current canvas and
        // then makes the same canvas call with true as the creation branches.
        if(source==view.menuVisibilityTEXTRMI 
            || source==view.menuVisibilityAllRMI
            || source==view.menuVisibilityES_RS_KEYRMI 
            || source==view.menuVisibilityES_RSRMI) {
            
            view.getCurrentTab().canvas.modelVisibility();
            view.getCurrentTab().canvas.sdfsdfds3465er(true);
        }
    }
}
