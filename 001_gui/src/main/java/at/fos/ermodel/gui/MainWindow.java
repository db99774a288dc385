/*
 * Builds and shows the main window of an entity-relationship diagram editor. The window has a left
 * palette of tool buttons, a centre TabPane with one DiagramTab per model, a right sidebar with an
 * element list and a relational-model panel, a status field and a menu bar. Tool buttons and most
 * menu items share one ToolbarActionHandler, while file, merge and DDL actions are handled here.
 * Every action reads the shared currentModel field, which is replaced by callers of
 * createModelTab, by openModel, by merging and by setCurrentModel. Models are saved as a
 * serialized list of canvas elements, and DDL scripts are generated and written on a worker thread
 * while a progress stage is open.
 */
package at.fos.ermodel.gui;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;

import javafx.application.Platform;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.Accordion;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TabPane.TabClosingPolicy;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

public class MainWindow extends Stage 
{

    
    /**
     * Holds one DiagramTab per open model; only the selected tab shows a close button, and each
     * change of the selected tab is passed to a TabSelectionListener.
     */
    public final TabPane modelTabs;
    /**
     * Sidebar tabs in the order the constructor adds them: index 0 is the element list and index 1
     * the relational-model panel; neither tab can be closed.
     */
    private TabPane viewTabs;
    
    /**
     * Sits in the sidebar toolbar but is kept invisible; its action goes to a FilterToggleHandler,
     * and a click on viewTabs disables it whenever any tab but index 0 is selected.
     */
    public final CheckBox dataGenCheck;
    
    /**
     * Sidebar button whose action goes to a SidebarToggleHandler; hovering it switches the whole
     * scene to the hand cursor and applies a scaled effect to its icon.
     */
    public final ToggleButton infoToggle;
    /**
     * Top strip of rightPane, holding infoToggle and then dataGenCheck.
     */
    public final FlowPane toolbar;
    
    // toolbar-selection-mode
    public final Label modeLabel;
    /**
     * Shared by the selection-mode button and all 22 creation tool buttons, so choosing any tool
     * deselects the previous one and at most one mode is active at a time.
     */
    public final ToggleGroup modeGroup;
    /**
     * Placed in row 0 of toolGrid across both columns; relationalModelCheck can only be ticked
     * while this button is selected, and openModel selects it whenever an open does not fail,
     * including a cancelled one.
     */
    public final RadioButton selectionModeButton;
    
    // toolbar-grid
    public final GridPane toolGrid;
    
    //  toolbar-text
    public final RadioButton textBorderButton;
    public final RadioButton textPlainButton;
    
    // toolbar-button -> entity set
    public final RadioButton entitySetButton;
    
    // toolbar-button -> weak entity set
    public final RadioButton weakEntitySetButton;
    
    // toolbar-button -> associative entity set
    public final RadioButton associativeEntitySetButton;
    
    // toolbar-button -> relationship
    public final RadioButton relationshipButton;
    
    // toolbar-button -> identifying relationship
    public final RadioButton identifyingRelationshipButton;
    
    // toolbar-button -> isa relationship
    public final RadioButton isaButton;
    
    // toolbar-button -> single value attribute
    public final RadioButton singleAttributeButton;
    
    // toolbar-button -> derived single value attribute
    public final RadioButton derivedSingleAttributeButton;
    
    // toolbar-button -> multi value attribute
    public final RadioButton multiAttributeButton;
    
    // toolbar-button -> derived multi value attribute
    public final RadioButton derivedMultiAttributeButton;
    
    // toolbar-button -> primary key attribute
    public final RadioButton primaryKeyButton;
    
    // toolbar-button -> weak key attribute
    public final RadioButton weakKeyButton;
    
    // toolbar-button -> composite-attribute connection
    public final RadioButton compositeAttributeButton;
    
    // toolbar-button -> attribute-entity-set connection
    public final RadioButton attributeEntityButton;
    
    // toolbar-button -> attribute-relationship connection
    public final RadioButton attributeRelationshipButton;
    
    // toolbar-button -> relationship-entity-set connection
    public final RadioButton entityRelationshipButton;
    
    // toolbar-button -> weak-entity - identifying-relationship connection
    public final RadioButton weakEntityIdentifyingButton;
    
    // toolbar-button -> entity - identifying-relationship connection
    public final RadioButton entityIdentifyingButton;
    
    // toolbar-button -> isa - entity/general-entity connection
    public final RadioButton isaEntityButton;
    
    // toolbar-button -> isa - specialization-entity connection
    public final RadioButton isaSpecializationButton;
    
    // checkbox -> generate relational model
    public final CheckBox relationalModelCheck;
    /**
     * Makes mysqlButton and mssqlButton exclusive; mysqlButton starts selected, so the DDL worker
     * has a dialect before the user touches either button.
     */
    private ToggleGroup sqlDialectGroup;
    private RadioButton mysqlButton;
    private RadioButton mssqlButton;
   
    
    // button -> generate ddl script
    private Button generateDdlButton;
    /**
     * The states of insertCheck, dateCheck and multipleInsertCheck are read on the worker thread
     * and passed, in that order, as the three flags of the chosen script generator.
     */
    private CheckBox insertCheck;
    private CheckBox multipleInsertCheck;
    /**
     * Besides being passed to the generator, this check makes the DDL save dialog put the current
     * date in front of the suggested file name.
     */
    private CheckBox dateCheck;
    
    // status field
    public final TextField statusField;
    
    /**
     * Edit-menu items with shortcut accelerators; copy, paste, select-all and undo send their
     * ACTION events to toolHandler.
     */
    private MenuItem cutItem;
    private MenuItem copyItem;
    private MenuItem pasteItem;
    private MenuItem undoItem;
    private MenuItem selectAllItem;
    
    /**
     * File-menu items, each registered with toolHandler as an ACTION handler.
     */
    public final MenuItem openItem;
    public final MenuItem saveItem;
    public final MenuItem saveAsItem;
    public final MenuItem exportItem;
    
    public final MenuItem exitItem;
    public final MenuItem newItem;
    public final MenuItem redrawItem;
    
    /**
     * Help-menu entry that registers toolHandler and also carries its own onAction lambda.
     */
    private MenuItem versionItem;
    /**
     * Help-menu entry that opens a fixed web address in the system browser through the AWT Desktop
     * API.
     */
    private MenuItem downloadItem;
    
    /**
     * Submenu of the Model menu that is disabled at start; openModel enables it whenever an open
     * does not fail.
     */
    public final Menu visibilityMenu;
    /**
     * allItem, esRsItem and esRsKeysItem share one ToggleGroup, so choosing one clears the other
     * two; allItem starts selected.
     */
    public final RadioMenuItem allItem;
    public final RadioMenuItem esRsItem;
    public final RadioMenuItem esRsKeysItem;
    /**
     * Left out of the visibility toggle group, so it is ticked or unticked independently of the
     * other three; it starts ticked.
     */
    public final RadioMenuItem textItem;
    
    /**
     * Model-menu entry whose lambda fills a new tab with the elements that a
     * DiagramRelationBuilder collects from the open tabs.
     */
    private MenuItem mergeItem;
   
    /**
     * One handler instance serves every tool button and most menu items; it is built with this
     * window before any of those controls exist.
     */
    private ToolbarActionHandler toolHandler;
    /**
     * An instance is created here, while the rest of the class reads only static members of
     * AppResources.
     */
    private AppResources resources;
    /**
     * Starts as entitySetButton, which matches the initial status text about creating entity sets.
     */
    public RadioButton selectedTypeButton;
    
    
    /**
     * Right-hand sidebar with toolbar on top and viewTabs in the centre; its preferred width
     * starts at 10 and nothing in this class widens it.
     */
    public BorderPane rightPane;
    
    public TreeItem elementTreeItem;
    public TreeView elementTree;
    
    public TreeItem modelTreeItem;
    public TreeView modelTree;
    /**
     * Content of the R-Model tab; relationalModelCheck clears its children when it is unticked.
     */
    public VBox modelPanel;
    
    /**
     * List shown in the Elem tab; a click or key release on it selects the matching element on the
     * current canvas.
     */
    public ListView elementList;
   
    /**
     * Reference to this window that is handed to the list cell factory and to the
     * DiagramRelationBuilder from inside lambdas.
     */
    private MainWindow self;
    /**
     * Root layout holding the left, centre, right and bottom areas; it is disabled while a DDL
     * script is written and re-enabled after the worker is joined.
     */
    private BorderPane contentPane;
    
    /**
     * Tab whose canvas the save, export, key and DDL actions work on; it can become null when an
     * open fails and no other tab is selected, which is why many handlers check it first.
     */
    DiagramTab currentModel;
    /**
     * Only stored and returned through getElements and setElements; nothing else in this class
     * reads it.
     */
    private ArrayList elements;
    
    /**
     * Created anew for each DDL run; the worker thread closes and clears it on the FX thread
     * through Platform.runLater.
     */
    private ScriptProgressStage progressDialog;
    
    
    
    /**
     * Builds every control, wires its handlers, lays them out and finally shows the window, so
     * constructing a MainWindow is enough to display it. toolHandler is created before the buttons
     * that register it, and the hover lambdas call getScene() only when they fire, which is after
     * setScene has run at the end.
     */
    public MainWindow()
    {
       self = this;
       
        resources = new AppResources();
        rightPane = new BorderPane();
        // This dark background is replaced further down by a light gray fill.
        rightPane.setBackground(AppResources.darkBackground);
      
        modelPanel = new VBox();
        modelPanel.setBackground(AppResources.darkBackground);
       
        
        toolHandler = new ToolbarActionHandler(this);
        
        modelTabs = new TabPane();
        
        modelTabs.setBackground(AppResources.darkBackground);
        modelTabs.setSide(Side.TOP);
        // Only the selected model tab offers a close button.
        modelTabs.setTabClosingPolicy(TabClosingPolicy.SELECTED_TAB);
              
        viewTabs = new TabPane();
        viewTabs.setBackground(AppResources.darkBackground);
        viewTabs.setSide(Side.TOP);
        viewTabs.setTabClosingPolicy(TabClosingPolicy.UNAVAILABLE);
        
        dataGenCheck = new CheckBox("Check data generation");
        dataGenCheck.setTooltip(new Tooltip("Check data generation"));
        dataGenCheck.setPrefWidth(40);
        dataGenCheck.setMinWidth(40);
        dataGenCheck.setOnAction(new FilterToggleHandler(this));
          
        // Runs on mouse clicks anywhere in viewTabs: with the Elem tab (index 0) selected the
        // check is enabled, and with R-Model (index 1) it is disabled.
        viewTabs.setOnMouseClicked((e) -> 
        {
            dataGenCheck.setDisable(viewTabs.getSelectionModel().getSelectedIndex() != 0);
        });
                
        // Notified of every change of the selected model tab.
        modelTabs.getSelectionModel().selectedItemProperty().addListener(new TabSelectionListener(this));
        
        // left pane
        VBox rootBox = new VBox();

        modeGroup = new ToggleGroup();
        
        toolGrid = new GridPane();
        toolGrid.setPadding(new Insets(5, 5, 5, 5));
        toolGrid.setVgap(5);
        toolGrid.setHgap(5);        
        
        toolGrid.setBackground(new Background(new BackgroundFill(AppResources.darkPanelColor, CornerRadii.EMPTY, Insets.EMPTY)));
       
        // right pane
        ImageView icon;
        
        icon = new ImageView(AppResources.treeOpenIcon);
        icon.setFitHeight(10);
        icon.setFitWidth(8);
        
        infoToggle = new ToggleButton();
        infoToggle.setTooltip(new Tooltip("Click to expand info area"));
        
        infoToggle.setOnMouseEntered((e) ->
        {
            // The cursor is set on the scene root, so the hand shows over the whole window until
            // the exit handler restores the default.
            this.getScene().getRoot().setCursor(Cursor.HAND);
            GuiUtil.applyScaledEffect(infoToggle.getGraphic(), 1.3, 1.3, 0.3, 0.2, 0.4, -0.2);
        });
        
        infoToggle.setOnMouseExited((e) ->
        {
            this.getScene().getRoot().setCursor(Cursor.DEFAULT);
            
            GuiUtil.resetEffect(infoToggle.getGraphic());
        });
        
        infoToggle.setOnAction(new SidebarToggleHandler(this));
        infoToggle.setBackground(new Background(new BackgroundFill(Color.LIGHTGRAY, CornerRadii.EMPTY, Insets.EMPTY)));
        infoToggle.setGraphic(icon);
        
        // Overrides the dark background set at the start of the constructor, so the sidebar is
        // light gray.
        rightPane.setBackground(new Background(new BackgroundFill(Color.LIGHTGRAY, CornerRadii.EMPTY, Insets.EMPTY)));
        rightPane.setPrefWidth(10);
        
        // toolbar on top of right pane
        toolbar = new FlowPane();
        toolbar.getChildren().add(infoToggle);
        toolbar.getChildren().add(dataGenCheck);
        
        // Replaces the preferred width of 40 given above with 0 and hides the check; it stays a
        // toolbar child and its minimum width stays 40.
        dataGenCheck.setPrefWidth(0);
        dataGenCheck.setVisible(false);
        rightPane.setTop(toolbar);
        
        // add content area (element list + modelpanel)
        elementList = new ListView();
        elementList.setBackground(AppResources.darkBackground);
        elementList.setPrefHeight(300);
        elementList.setTooltip(new Tooltip("To delete an element press DEL-Key"));
        
        // Each list cell is a StyledListCell that receives this window.
        elementList.setCellFactory((e) -> { return new StyledListCell(self); });
        
        // Clicking an element redraws the whole canvas and then selects the element with the same
        // elementId; a click on empty list space yields a null item and does nothing.
        elementList.setOnMouseClicked((e) ->
        {
            DiagramElement element;
            
            element = (DiagramElement)elementList.getSelectionModel().getSelectedItem();

            if (element != null)
            {
                currentModel.canvas.redraw(true);
                currentModel.canvas.selectById(element.elementId);
            }          
        });
        
        // Key presses go to DeleteKeyHandler, which receives this window.
        elementList.setOnKeyPressed(new DeleteKeyHandler(this));
                
        // Repeats the click logic on key release, after the list has handled arrow keys and moved
        // its selection, so the canvas follows keyboard navigation.
        elementList.setOnKeyReleased((e) ->
        {
            DiagramElement element;
            
            element = (DiagramElement)elementList.getSelectionModel().getSelectedItem();

            if (element != null)
            {
                currentModel.canvas.redraw(true);
                currentModel.canvas.selectById(element.elementId);
            }          
        });
        
        // Tab order matters: the viewTabs click handler treats index 0 as this element tab.
        viewTabs.getTabs().add(new Tab("Elem", elementList));
        viewTabs.getTabs().add(new Tab("R-Model", modelPanel));
        
        rightPane.setCenter(viewTabs);
             
        // toolbar - first element selection mode
        selectionModeButton = new RadioButton("Selection Mode");
        selectionModeButton.setFont(Font.font(null, FontWeight.BOLD, 11));
        selectionModeButton.setStyle("-fx-text-fill:white");
        selectionModeButton.addEventHandler(ActionEvent.ACTION, toolHandler);
        // Starts selected; the tool buttons created below join the same group.
        selectionModeButton.setSelected(true);
        selectionModeButton.setToggleGroup(modeGroup);
        selectionModeButton.setTooltip(new Tooltip("Selection Mode - F1-Key Selection mode <-> Creation Mode"));
        
        // On hover the button gets a hand cursor and a red drop shadow, and a button with a
        // graphic also gets a scaled effect.
        attachHoverEffect(selectionModeButton);
        
        // toolbar -> button one = text with border tool
        icon = new ImageView(AppResources.textImage);
        // Every tool icon is sized to the AppResources entity box height and width.
        icon.setFitHeight(AppResources.entityBoxHeight);
        icon.setFitWidth(AppResources.entityBoxWidth);
        
        textBorderButton = new RadioButton();
        // Every tool button gets a preferred width of 30.
        textBorderButton.setPrefWidth(30);
        textBorderButton.setGraphic(icon);
        textBorderButton.addEventHandler(ActionEvent.ACTION, toolHandler);
        textBorderButton.setSelected(false);
        textBorderButton.setToggleGroup(modeGroup);
        textBorderButton.setTooltip(new Tooltip("Text with border"));
        
        attachHoverEffect(textBorderButton);
        
        // toolbar -> text without border tool
        icon = new ImageView(AppResources.textWithoutBorderImage);
        icon.setFitHeight(AppResources.entityBoxHeight);
        icon.setFitWidth(AppResources.entityBoxWidth);
        
        textPlainButton = new RadioButton();
        textPlainButton.setPrefWidth(30);
        textPlainButton.setGraphic(icon);
        textPlainButton.addEventHandler(ActionEvent.ACTION, toolHandler);
        textPlainButton.setSelected(false);
        textPlainButton.setToggleGroup(modeGroup);
        textPlainButton.setTooltip(new Tooltip("Text without border"));
        
        attachHoverEffect(textPlainButton);
          
         // toolbar -> entity-set tool
        icon = new ImageView(AppResources.esImage);
        icon.setFitHeight(AppResources.entityBoxHeight);
        icon.setFitWidth(AppResources.entityBoxWidth);
                
        entitySetButton = new RadioButton();
        entitySetButton.setPrefWidth(30);
        entitySetButton.setGraphic(icon);
        
        attachHoverEffect(entitySetButton);
        
        entitySetButton.addEventHandler(ActionEvent.ACTION, toolHandler);
        // The entity-set tool is the initial creation type and is stored in selectedTypeButton; it
        // is ticked before it joins modeGroup.
        entitySetButton.setSelected(true);
        selectedTypeButton = entitySetButton;
        entitySetButton.setToggleGroup(modeGroup);
        entitySetButton.setTooltip(new Tooltip("Entity set"));
        
        icon = new ImageView(AppResources.esWeakImage);
        icon.setFitHeight(AppResources.entityBoxHeight);
        icon.setFitWidth(AppResources.entityBoxWidth);
                
        weakEntitySetButton = new RadioButton();
        weakEntitySetButton.setPrefWidth(30);
        weakEntitySetButton.setGraphic(icon);
        
        attachHoverEffect(weakEntitySetButton);
        
        weakEntitySetButton.addEventHandler(ActionEvent.ACTION, toolHandler);    
        weakEntitySetButton.setToggleGroup(modeGroup);
        weakEntitySetButton.setTooltip(new Tooltip("Weak entity set"));
        
        icon = new ImageView(AppResources.esAssociativeImage);
        icon.setFitHeight(AppResources.entityBoxHeight);
        icon.setFitWidth(AppResources.entityBoxWidth);
                
        associativeEntitySetButton = new RadioButton();
        associativeEntitySetButton.setPrefWidth(30);
        associativeEntitySetButton.setGraphic(icon);
                                
        attachHoverEffect(associativeEntitySetButton);
        
        associativeEntitySetButton.addEventHandler(ActionEvent.ACTION, toolHandler);    
        associativeEntitySetButton.setToggleGroup(modeGroup);
        associativeEntitySetButton.setTooltip(new Tooltip("Associative entity set"));
        
        // toolbar -> relationship button
        icon = new ImageView(AppResources.rsImage);
        icon.setFitHeight(AppResources.entityBoxHeight);
        icon.setFitWidth(AppResources.entityBoxWidth);
                
        relationshipButton = new RadioButton();
        relationshipButton.setPrefWidth(30);
        relationshipButton.setGraphic(icon);
                                
        attachHoverEffect(relationshipButton);
        
        relationshipButton.addEventHandler(ActionEvent.ACTION, toolHandler);
        relationshipButton.setToggleGroup(modeGroup);
        relationshipButton.setTooltip(new Tooltip("Relationship"));
        
        // toolbar -> identifying relationship button
        icon = new ImageView(AppResources.rsIdImage);
        icon.setFitHeight(AppResources.entityBoxHeight);
        icon.setFitWidth(AppResources.entityBoxWidth);
                
        identifyingRelationshipButton = new RadioButton();
        identifyingRelationshipButton.setPrefWidth(30);
        identifyingRelationshipButton.setGraphic(icon);
                                
        attachHoverEffect(identifyingRelationshipButton);
        
        identifyingRelationshipButton.addEventHandler(ActionEvent.ACTION, toolHandler);    
        identifyingRelationshipButton.setToggleGroup(modeGroup);
        identifyingRelationshipButton.setTooltip(new Tooltip("Identifying-relationship: used together with a weak-entity-set"));
        
        // toolbar -> isa relationship button
        icon = new ImageView(AppResources.rsIsaImage);
        icon.setFitHeight(AppResources.entityBoxHeight);
        icon.setFitWidth(AppResources.entityBoxWidth);
                
        isaButton = new RadioButton();
        isaButton.setPrefWidth(30);
        isaButton.setGraphic(icon);
                                
        attachHoverEffect(isaButton);
        
        isaButton.addEventHandler(ActionEvent.ACTION, toolHandler);
        isaButton.setToggleGroup(modeGroup);
        isaButton.setTooltip(new Tooltip("ISA relationship - generalization/specialization"));
        
        // toolbar -> single value attribute button
        icon = new ImageView(AppResources.attrOneValueImage);
        icon.setFitHeight(AppResources.entityBoxHeight);
        icon.setFitWidth(AppResources.entityBoxWidth);
            
        singleAttributeButton = new RadioButton();
        singleAttributeButton.setPrefWidth(30);
        singleAttributeButton.setGraphic(icon);
                                
        attachHoverEffect(singleAttributeButton);
        
        singleAttributeButton.addEventHandler(ActionEvent.ACTION, toolHandler);
        singleAttributeButton.setToggleGroup(modeGroup);
        singleAttributeButton.setTooltip(new Tooltip("One value attribute"));
        
        // toolbar -> multi value attribute button
        icon = new ImageView(AppResources.attrMultiValueImage);
        icon.setFitHeight(AppResources.entityBoxHeight);
        icon.setFitWidth(AppResources.entityBoxWidth);
            
        multiAttributeButton = new RadioButton();
        multiAttributeButton.setPrefWidth(30);
        multiAttributeButton.setGraphic(icon);
                                
        attachHoverEffect(multiAttributeButton);
        
        multiAttributeButton.addEventHandler(ActionEvent.ACTION, toolHandler);
        multiAttributeButton.setToggleGroup(modeGroup);
        multiAttributeButton.setTooltip(new Tooltip("Multivalue attribute"));
        
        // toolbar -> primary key button
        icon = new ImageView(AppResources.attrKeyValueImage);
        icon.setFitHeight(AppResources.entityBoxHeight);
        icon.setFitWidth(AppResources.entityBoxWidth);
            
        primaryKeyButton = new RadioButton();
        primaryKeyButton.setPrefWidth(30);
        primaryKeyButton.setGraphic(icon);
                                
        attachHoverEffect(primaryKeyButton);
        
        primaryKeyButton.addEventHandler(ActionEvent.ACTION, toolHandler);
        primaryKeyButton.setToggleGroup(modeGroup);
        primaryKeyButton.setTooltip(new Tooltip("Primary key attribute"));
        
        // toolbar -> weak key button
        icon = new ImageView(AppResources.attrWeakKeyValueImage);
        icon.setFitHeight(AppResources.entityBoxHeight);
        icon.setFitWidth(AppResources.entityBoxWidth);
            
        weakKeyButton = new RadioButton();
        weakKeyButton.setPrefWidth(30);
        weakKeyButton.setGraphic(icon);
                                
        attachHoverEffect(weakKeyButton);
        
        weakKeyButton.addEventHandler(ActionEvent.ACTION, toolHandler);
        weakKeyButton.setToggleGroup(modeGroup);
        weakKeyButton.setTooltip(new Tooltip("Weak key attribute"));
      
        // toolbar -> derived single value attribute button
        icon = new ImageView(AppResources.attrDerivedOneValueImage);
        icon.setFitHeight(AppResources.entityBoxHeight);
        icon.setFitWidth(AppResources.entityBoxWidth);
                
        derivedSingleAttributeButton = new RadioButton();
        derivedSingleAttributeButton.setPrefWidth(30);
        derivedSingleAttributeButton.setGraphic(icon);
                                
        attachHoverEffect(derivedSingleAttributeButton);
        
        derivedSingleAttributeButton.addEventHandler(ActionEvent.ACTION, toolHandler);
        derivedSingleAttributeButton.setToggleGroup(modeGroup);
        derivedSingleAttributeButton.setTooltip(new Tooltip("Derived one-value-attribute"));
        
        // toolbar -> derived multi value attribute button
        icon = new ImageView(AppResources.attrDerivedMultiValueImage);
        icon.setFitHeight(AppResources.entityBoxHeight);
        icon.setFitWidth(AppResources.entityBoxWidth);
                
        derivedMultiAttributeButton = new RadioButton();
        derivedMultiAttributeButton.setPrefWidth(30);
        derivedMultiAttributeButton.setGraphic(icon);
                                
        attachHoverEffect(derivedMultiAttributeButton);
        
        derivedMultiAttributeButton.addEventHandler(ActionEvent.ACTION, toolHandler);
        derivedMultiAttributeButton.setToggleGroup(modeGroup);
        derivedMultiAttributeButton.setTooltip(new Tooltip("Derived multi-value-attribute"));
              
        // toolbar -> composite attribute connection button
        icon = new ImageView(AppResources.attrConnAttrImage);
        icon.setFitHeight(AppResources.entityBoxHeight);
        icon.setFitWidth(AppResources.entityBoxWidth);
                
        compositeAttributeButton = new RadioButton();
        compositeAttributeButton.setPrefWidth(30);
        compositeAttributeButton.setGraphic(icon);
                                
        attachHoverEffect(compositeAttributeButton);
        
        compositeAttributeButton.addEventHandler(ActionEvent.ACTION, toolHandler);       
        compositeAttributeButton.setToggleGroup(modeGroup);
        compositeAttributeButton.setTooltip(new Tooltip("Connect attribute with attribute (to create composite-attribute)"));
        
        // toolbar -> attribute entity connection button
        icon = new ImageView(AppResources.attrConnEsImage);
        icon.setFitHeight(AppResources.entityBoxHeight);
        icon.setFitWidth(AppResources.entityBoxWidth);
                
        attributeEntityButton = new RadioButton();
        attributeEntityButton.setPrefWidth(30);
        attributeEntityButton.setGraphic(icon);
                                 
        attachHoverEffect(attributeEntityButton);
        
        attributeEntityButton.addEventHandler(ActionEvent.ACTION, toolHandler);     
        attributeEntityButton.setToggleGroup(modeGroup);
        attributeEntityButton.setTooltip(new Tooltip("Connect attribute with entity-set"));
        
        // toolbar -> attribute relationship connection button
        icon = new ImageView(AppResources.attrConnRsImage);
        icon.setFitHeight(AppResources.entityBoxHeight);
        icon.setFitWidth(AppResources.entityBoxWidth);
                
        attributeRelationshipButton = new RadioButton();
        attributeRelationshipButton.setPrefWidth(30);
        attributeRelationshipButton.setGraphic(icon);
                                
        attachHoverEffect(attributeRelationshipButton);
        
        attributeRelationshipButton.addEventHandler(ActionEvent.ACTION, toolHandler);
        attributeRelationshipButton.setToggleGroup(modeGroup);
        attributeRelationshipButton.setTooltip(new Tooltip("Connect attribute with relationship"));
        
        // toolbar -> relationship entity set connection button
        icon = new ImageView(AppResources.rsConnEsImage);
        icon.setFitHeight(AppResources.entityBoxHeight);
        icon.setFitWidth(AppResources.entityBoxWidth);
                
        entityRelationshipButton = new RadioButton();
        entityRelationshipButton.setPrefWidth(30);
        entityRelationshipButton.setGraphic(icon);
                                
        attachHoverEffect(entityRelationshipButton);
        
        entityRelationshipButton.addEventHandler(ActionEvent.ACTION, toolHandler);
        entityRelationshipButton.setToggleGroup(modeGroup);
        entityRelationshipButton.setTooltip(new Tooltip("Connect entity-set with relationship"));
        
        // toolbar -> weak-entity identifying-relationship connection button
        icon = new ImageView(AppResources.rsIdConnEsWeakImage);
        icon.setFitHeight(AppResources.entityBoxHeight);
        icon.setFitWidth(AppResources.entityBoxWidth);
                
        weakEntityIdentifyingButton = new RadioButton();
        weakEntityIdentifyingButton.setPrefWidth(30);
        weakEntityIdentifyingButton.setGraphic(icon);
                                
        attachHoverEffect(weakEntityIdentifyingButton);
        
        weakEntityIdentifyingButton.addEventHandler(ActionEvent.ACTION, toolHandler);
        weakEntityIdentifyingButton.setToggleGroup(modeGroup);
        weakEntityIdentifyingButton.setTooltip(new Tooltip("Connect weak-entity-set with identifying-relationship"));
        
        // toolbar -> entity identifying-relationship connection button
        icon = new ImageView(AppResources.rsIdConnEsImage);
        icon.setFitHeight(AppResources.entityBoxHeight);
        icon.setFitWidth(AppResources.entityBoxWidth);
                
        entityIdentifyingButton = new RadioButton();
        entityIdentifyingButton.setPrefWidth(30);
        entityIdentifyingButton.setGraphic(icon);
                                
        attachHoverEffect(entityIdentifyingButton);
        
        entityIdentifyingButton.addEventHandler(ActionEvent.ACTION, toolHandler);
        entityIdentifyingButton.setToggleGroup(modeGroup);
        entityIdentifyingButton.setTooltip(new Tooltip("Connect entity-set with identifying-relationship"));
        
        // toolbar -> isa - generalization connection button
        icon = new ImageView(AppResources.rsIsaConnGeneralEsImage);
        icon.setFitHeight(AppResources.entityBoxHeight);
        icon.setFitWidth(AppResources.entityBoxWidth);
                
        isaEntityButton = new RadioButton();
        isaEntityButton.setPrefWidth(30);
        isaEntityButton.setGraphic(icon);
        
        attachHoverEffect(isaEntityButton);
        
        isaEntityButton.addEventHandler(ActionEvent.ACTION, toolHandler);
        isaEntityButton.setToggleGroup(modeGroup);
        isaEntityButton.setTooltip(new Tooltip("Connect isa-relationship with entity-set (generalization)"));
        
        // toolbar -> isa - specialization connection button
        icon = new ImageView(AppResources.rsIsaConnSpecialEsImage);
        icon.setFitHeight(AppResources.entityBoxHeight);
        icon.setFitWidth(AppResources.entityBoxWidth);
       
        isaSpecializationButton = new RadioButton();
        isaSpecializationButton.setPrefWidth(30);
        isaSpecializationButton.setGraphic(icon);
        
         attachHoverEffect(isaSpecializationButton);
                
        isaSpecializationButton.addEventHandler(ActionEvent.ACTION, toolHandler);
        isaSpecializationButton.setToggleGroup(modeGroup);
        isaSpecializationButton.setTooltip(new Tooltip("Connect isa-relationship with entity-set (specialization)"));
        
        // checkbox -> relational model generation for database creation
        relationalModelCheck = new CheckBox("Generate Relational Model");
        relationalModelCheck.setTooltip(new Tooltip("To check the relational model open the area right to the working area"));
        
        relationalModelCheck.setSelected(false);
        relationalModelCheck.setStyle("-fx-text-fill: #ffffff;");
        
        attachHoverEffect(relationalModelCheck);
        
        // A tick is only accepted in selection mode; otherwise the check is set back to unticked
        // and nothing else happens. An accepted tick asks the current canvas to showTreeView, and
        // unticking clears modelPanel.
        relationalModelCheck.setOnAction((e) -> 
        {
            if (relationalModelCheck.isSelected())
            {
                 if (!selectionModeButton.isSelected())
                {
                    relationalModelCheck.setSelected(false);
                    return;
                }
                 
                if (currentModel != null && currentModel.canvas != null)
                    currentModel.canvas.showTreeView();
            }
            else
            {
                modelPanel.getChildren().clear();
            }
        });
                
        generateDdlButton = new Button("Generate/Save DDL script");       
        generateDdlButton.setTooltip(new Tooltip("The ddl-script will be generated and saved into a file"));
        // A maximum width of Double.MAX_VALUE lets the button grow to the full width its parent
        // box offers.
        generateDdlButton.setMaxWidth(Double.MAX_VALUE);
        attachHoverEffect(generateDdlButton);
                
        GridPane.setFillWidth(generateDdlButton, Boolean.TRUE);
        generateDdlButton.setBackground(new Background(new BackgroundFill(AppResources.mediumGrayColor, CornerRadii.EMPTY, Insets.EMPTY)));
        
        // Does nothing unless relationalModelCheck is ticked. Otherwise it asks for a target file,
        // runs script generation and the file write on a worker thread while a progress stage is
        // open, and then resets the model's database name from the tab title.
        generateDdlButton.setOnAction((e) ->
        {
            if (relationalModelCheck.isSelected())
            {
                try
                {
                    // Returning here leaves contentPane enabled, because it is only disabled after
                    // a file has been chosen.
                    if (currentModel == null || currentModel.canvas == null)
                        return;
                               
                    FileChooser fileChooser = new FileChooser();
                    
                    // The save dialog opens in the user's home directory.
                    fileChooser.setInitialDirectory(new File(System.getProperty("user.home")));
                                
                    LocalDate date = LocalDate.now();              
                    String dateString = "";
                    
                    // Builds the year digits followed by a two-digit month and a two-digit day;
                    // month 3 and day 7 become 03 and 07 after the year. The int year turns into
                    // text because the next operand is a String.
                    if (dateCheck.isSelected())     
                        dateString =  date.getYear() + (date.getMonthValue() < 10 ? "0" + date.getMonthValue() : String.valueOf(date.getMonthValue())) +
                                                   (date.getDayOfMonth() < 10 ? "0" + date.getDayOfMonth() : String.valueOf(date.getDayOfMonth()));
                   
                    // The suggested file name is the optional date prefix followed directly by the
                    // model's database name, with no separator.
                    fileChooser.setInitialFileName(dateString + currentModel.canvas.getErModel().getDatabaseName());
                    fileChooser.getExtensionFilters().add(new ExtensionFilter("*.SQL", "*.sql"));
                    fileChooser.setTitle("Save sql script as ...");

                    // Blocks until the dialog closes; null means the user cancelled, and then no
                    // script is written.
                    File file = fileChooser.showSaveDialog(this);

                    if (file != null)
                    {                  
                        // The stage is created before the worker so that the worker's final
                        // runLater can close it.
                        progressDialog = new ScriptProgressStage(this);
                        contentPane.setDisable(true);
                        
                        // Generation and writing run off the FX thread; the checkbox and radio
                        // states are read from inside this thread.
                        Thread thread = new Thread(() ->
                        {
                            FileWriter fileWriter = null;
                            
                            try
                            {
                                
                                // Opening the writer creates or truncates the chosen file before
                                // the script exists.
                                fileWriter = new FileWriter(file);            
                                
                                StringBuffer script = null;
                                
                                // The dialect radio buttons choose the generator, and both
                                // generators receive the insert, date and multiple-insert flags in
                                // that order.
                                if (mysqlButton.isSelected())
                                   script = currentModel.canvas.getErModel().generateMySqlScript(insertCheck.isSelected(), dateCheck.isSelected(), multipleInsertCheck.isSelected());
                                else if (mssqlButton.isSelected())
                                   script = currentModel.canvas.getErModel().generateSqlServerScript(insertCheck.isSelected(), dateCheck.isSelected(), multipleInsertCheck.isSelected());
                               
                                assert(script != null);
                                                       
                                fileWriter.write(script.toString());
                                fileWriter.close();
                                        
                                // The pause comes after the file is written, so the progress stage
                                // stays open about two seconds longer.
                                Thread.sleep(2000);
                            } 
                            catch (IOException | SqlException | InterruptedException ex) 
                            {
                                // On a caught failure the writer is closed if it was opened, and
                                // an error from that close is ignored so the alert still appears.
                                try
                                {
                                    if (fileWriter != null)
                                        fileWriter.close();
                                }
                                catch (IOException e2) {}
                                // The alert is built through runLater because this code runs on
                                // the worker thread, not the FX thread.
                                Platform.runLater(() -> new Alert(Alert.AlertType.ERROR, "DDL script could not be saved: " + ex.getMessage()).show());
                            }

                            // Runs after success and after a caught failure, closing the progress
                            // stage on the FX thread.
                            Platform.runLater(() ->
                            {                           
                                progressDialog.close();      
                                progressDialog = null;
                            });
                        });

                        // The ScriptProgressStage receives the worker thread; once that call
                        // returns, join waits for the worker to end before the UI is re-enabled.
                        progressDialog.runAndWait(thread);
                        
                        try 
                        {
                            thread.join();
                        } 
                        catch (InterruptedException ex) {}
                        
                        contentPane.setDisable(false);
                    }
                    
                    // Runs whether or not a file was chosen: the database name is derived from the
                    // tab title, so a tab named shop.erm gives shopdb.
                    String name = currentModel.getText();
                    String dbName = name.replace(".erm", "") + "db";
                    currentModel.canvas.getErModel().setDatabaseName(dbName);
                }
                catch (SqlException ex)
                {
                    // An SqlException thrown in this block ends the handler without any message.
                    return;
                }
            }
        });
       
        insertCheck = new CheckBox("Generate insert statement");
        insertCheck.setTooltip(new Tooltip("If selected, insert statements are generated in the ddl-script"));
        attachHoverEffect(insertCheck);
     
        insertCheck.setFont(Font.font(null, FontWeight.NORMAL, 11));
        insertCheck.setSelected(false);
        
        // Passed only as the third generator flag; nothing in this class enables or disables it
        // together with insertCheck.
        multipleInsertCheck = new CheckBox("-> as multiple insert statements");
        multipleInsertCheck.setTooltip(new Tooltip("If selected, all inserts are seperated statements"));
        attachHoverEffect(multipleInsertCheck);
             
        multipleInsertCheck.setFont(Font.font(null, FontWeight.NORMAL, 11));
        multipleInsertCheck.setSelected(false);
        
        dateCheck = new CheckBox("Add current date to db-name");
        dateCheck.setTooltip(new Tooltip("If selected, the current date will be added to the db-name"));
        attachHoverEffect(dateCheck);
             
        dateCheck.setFont(Font.font(null, FontWeight.NORMAL, 11));
        dateCheck.setSelected(false);
        
        sqlDialectGroup = new ToggleGroup();
        
        mysqlButton = new RadioButton("MySQL");
        mysqlButton.setTooltip(new Tooltip("Creates a MySQL style script"));
        mysqlButton.setToggleGroup(sqlDialectGroup);
        // Starts selected, so a dialect is chosen before any user input.
        mysqlButton.setSelected(true);
        attachHoverEffect(mysqlButton);
        
        mssqlButton = new RadioButton("MSSQL");
        mssqlButton.setTooltip(new Tooltip("Creates a Microsoft-SQL-Server style script"));
        mssqlButton.setToggleGroup(sqlDialectGroup);
        attachHoverEffect(mssqlButton);
                    
        FlowPane sqlPane = new FlowPane();
        sqlPane.setPrefWidth(40);
        sqlPane.getChildren().add(mysqlButton);
        sqlPane.getChildren().add(mssqlButton);
      
        // toolGrid rows, each spanning two columns: 0 selection mode, 1 mode banner, 2 text, 3
        // entity sets, 4 relationships, 5 ES-RS connections, 6 attributes, 7 attribute
        // connections, 8 relational-model check, 9 DDL.
        toolGrid.add(selectionModeButton, 0, 0, 2, 1);
       
        Label creationLabel = new Label("Creation Mode");
        creationLabel.setFont(Font.font(null, FontWeight.BOLD, 11));
        
        HBox creationBox = new HBox();
        
        // Red text marks the active mode: this label starts red, and openModel turns it white
        // while giving selectionModeButton red text.
        modeLabel = new Label(" Creation mode ");
        modeLabel.setStyle("-fx-text-fill:red");
        modeLabel.setFont(Font.font(null, FontWeight.BOLD, 11));
       
        Separator leftSeparator = new Separator();
        leftSeparator.setPrefWidth(42);
       
        Separator rightSeparator = new Separator();
        rightSeparator.setPrefWidth(42);
      
        creationBox.getChildren().add(leftSeparator);
        creationBox.getChildren().add(modeLabel);
        creationBox.getChildren().add(rightSeparator);
        creationBox.setAlignment(Pos.CENTER);
        
        FlowPane creationPane = new FlowPane(creationLabel);
        creationPane.setPrefWidth(40);
        creationPane.setAlignment(Pos.CENTER);
           
        toolGrid.add(creationBox, 0, 1, 2, 1);
        
        // accordion for text element
        VBox textBox = new VBox(10.0);
        
        HBox textRow = new HBox(10);
        textRow.getChildren().addAll(textBorderButton, textPlainButton);
        
        textBox.getChildren().addAll(textRow);
        
        TitledPane textPane = new TitledPane("Text element", textBox);
        
        Accordion textAccordion = new Accordion();
        textAccordion.getPanes().add(textPane);
                      
        toolGrid.add(textAccordion, 0, 2, 2, 1);
        
        // titled pane for entity type
        VBox entityTypeBox = new VBox(10.0);
        
        HBox entityTypeRow1 = new HBox(10);
        entityTypeRow1.getChildren().addAll(entitySetButton, weakEntitySetButton);
       
        HBox entityTypeRow2 = new HBox(10);
        entityTypeRow2.getChildren().addAll(associativeEntitySetButton);
            
        entityTypeBox.getChildren().addAll(entityTypeRow1, entityTypeRow2);
        
        TitledPane entityTypePane = new TitledPane("Entity-set type", entityTypeBox);
        
        toolGrid.add(entityTypePane, 0, 3, 2, 1);   
        entityTypePane.setBackground(AppResources.panelBackground);
        
        // titled pane for relationship type
        VBox relationTypeBox = new VBox(10.0);
        
        HBox relationTypeRow1 = new HBox(10);
        relationTypeRow1.getChildren().addAll(relationshipButton, identifyingRelationshipButton);
        
        HBox relationTypeRow2 = new HBox(10);
        relationTypeRow2.getChildren().addAll(isaButton);
        
        relationTypeBox.getChildren().addAll(relationTypeRow1, relationTypeRow2);
        
        TitledPane relationTypePane = new TitledPane("Relationship type", relationTypeBox);
        
        toolGrid.add(relationTypePane, 0, 4, 2, 1);   
        relationTypePane.setBackground(AppResources.panelBackground);
        
        // titled pane for connecting entity sets with relationships
        VBox connectEsRsBox = new VBox(10.0);
        
        HBox connectEsRsRow1 = new HBox(10);
        connectEsRsRow1.getChildren().addAll(entityRelationshipButton);
           
        HBox connectEsRsRow2 = new HBox(10);
        connectEsRsRow2.getChildren().addAll(entityIdentifyingButton, weakEntityIdentifyingButton);
            
        HBox connectEsRsRow3 = new HBox(10);
        connectEsRsRow3.getChildren().addAll(isaEntityButton, isaSpecializationButton);
        
        connectEsRsBox.getChildren().addAll(connectEsRsRow1, connectEsRsRow2, connectEsRsRow3);
        
        TitledPane connectEsRsPane = new TitledPane("Connect ES-RS", connectEsRsBox);
        
        toolGrid.add(connectEsRsPane, 0, 5, 2, 1);   
        connectEsRsPane.setBackground(AppResources.panelBackground);
        
        // titled pane for attribute type
        VBox attributeTypeBox = new VBox(10.0);
        
        HBox attributeTypeRow1 = new HBox(10);
        attributeTypeRow1.getChildren().addAll(primaryKeyButton, weakKeyButton);
        
        HBox attributeTypeRow2 = new HBox(10);
        attributeTypeRow2.getChildren().addAll(singleAttributeButton, multiAttributeButton);
        
        HBox attributeTypeRow3 = new HBox(10);
        attributeTypeRow3.getChildren().addAll(derivedSingleAttributeButton, derivedMultiAttributeButton);
    
        attributeTypeBox.getChildren().addAll(attributeTypeRow1, attributeTypeRow2, attributeTypeRow3);
        
        TitledPane attributeTypePane = new TitledPane("Attribute type", attributeTypeBox);
        // The attribute, attribute-connection and DDL panes start collapsed.
        attributeTypePane.setExpanded(false);
        
        toolGrid.add(attributeTypePane, 0, 6, 2, 1);   
        attributeTypePane.setBackground(AppResources.panelBackground);
        
        // titled pane for connecting attributes
        VBox connectAttrBox = new VBox(10.0);
        
        HBox connectAttrRow1 = new HBox(10);
        connectAttrRow1.getChildren().addAll(attributeEntityButton, attributeRelationshipButton);
        
        HBox connectAttrRow2 = new HBox(10);
        connectAttrRow2.getChildren().addAll(compositeAttributeButton);
        
        connectAttrBox.getChildren().addAll(connectAttrRow1, connectAttrRow2);
        
        TitledPane connectAttrPane = new TitledPane("Connect Attribute", connectAttrBox);
        connectAttrPane.setExpanded(false);
        
        toolGrid.add(connectAttrPane, 0, 7, 2, 1);   
        connectAttrPane.setBackground(AppResources.panelBackground);
        
        toolGrid.add(relationalModelCheck, 0, 8, 2, 1);
    
        VBox ddlBox = new VBox(10.0);
        // Order inside the DDL pane: date, insert and multiple-insert checks, then the dialect
        // buttons, then the generate button.
        ddlBox.getChildren().addAll(dateCheck, insertCheck, multipleInsertCheck, sqlPane, generateDdlButton);
        
        TitledPane ddlPane = new TitledPane("Create DDL", ddlBox);
        ddlPane.setExpanded(false);
        
        toolGrid.add(ddlPane, 0, 9, 2, 1);
        
        // statusField    
        statusField = new TextField("Creation Mode: entity-set -> press left mouse button on working area -> enter name of entity-set -> press enter key");
        // The status field is read-only and skipped by focus traversal, so the Tab key never lands
        // on it.
        statusField.setEditable(false);
        statusField.setFocusTraversable(false);
        
        // Creates the first tab; with no tabs present yet its name is erm0.erm, and no file is
        // attached.
        currentModel = createModelTab((File) null);
                        
        ScrollPane scrollPane = new ScrollPane();
        scrollPane.setContent(toolGrid);
        // The palette scrolls when its panes are taller than the visible area.
        scrollPane.setFitToHeight(true);
        
        // add everything into border layout 
        contentPane = new BorderPane();
        contentPane.setLeft(scrollPane);
        contentPane.setCenter(modelTabs);
        contentPane.setRight(rightPane);
        contentPane.setBottom(statusField);
                     
        // key handling
        contentPane.setOnKeyPressed((e) ->
        {
            if (currentModel != null && currentModel.canvas != null)
                currentModel.canvas.onKeyPressed(e);
        });
         
        // The title also shows the running Java version and class path, read from system
        // properties.
        this.setTitle("ER-Modeling-Chen++ -> Relational Model -> Database Creation + Data Generation ~ [jre-" + 
                       System.getProperty("java.version") + " - " + System.getProperty("java.class.path") + "]");
                      
        this.setResizable(true);
        this.centerOnScreen();
        
        // menu
        MenuBar bar = new MenuBar();
        
        Menu fileMenu = new Menu("_File");
        // The underscore in _File marks the mnemonic letter once mnemonic parsing is on.
        fileMenu.setMnemonicParsing(true);
        
        newItem = new MenuItem("_New model");
        newItem.setMnemonicParsing(true);
        newItem.addEventHandler(ActionEvent.ACTION, toolHandler);
        // SHORTCUT maps to Ctrl, or to Command on macOS.
        newItem.setAccelerator(KeyCombination.keyCombination("SHORTCUT+N"));
        
        redrawItem = new MenuItem("_Redraw model");
        redrawItem.setMnemonicParsing(true);
        redrawItem.addEventHandler(ActionEvent.ACTION, toolHandler);
        redrawItem.setAccelerator(KeyCombination.keyCombination("SHORTCUT+R"));
        
        openItem = new MenuItem("_Open model");       
        openItem.addEventHandler(ActionEvent.ACTION, toolHandler);
        openItem.setAccelerator(KeyCombination.keyCombination("SHORTCUT+O"));
              
        saveItem = new MenuItem("_Save model");       
        saveItem.addEventHandler(ActionEvent.ACTION, toolHandler);
        saveItem.setAccelerator(KeyCombination.keyCombination("SHORTCUT+S"));
        
        saveAsItem = new MenuItem("Save model as");     
        saveAsItem.addEventHandler(ActionEvent.ACTION, toolHandler);
        
        exportItem = new MenuItem("_Export model (png)");
        exportItem.setMnemonicParsing(true);
        exportItem.addEventHandler(ActionEvent.ACTION, toolHandler);
        
        exitItem = new MenuItem("_Exit");
        exitItem.addEventHandler(ActionEvent.ACTION, toolHandler);
        exitItem.setMnemonicParsing(true);
        exitItem.setAccelerator(KeyCombination.keyCombination("SHORTCUT+E"));
        
       
        fileMenu.getItems().addAll(newItem, new SeparatorMenuItem(), 
                                   redrawItem, new SeparatorMenuItem(),
                                   openItem, saveItem, saveAsItem, exportItem, 
                                   new SeparatorMenuItem(), exitItem);
        
      
        Menu editMenu = new Menu("_Edit");

        cutItem = new MenuItem("Cut");
        cutItem.setMnemonicParsing(true);
        cutItem.setAccelerator(KeyCombination.keyCombination("SHORTCUT+X"));
       
        copyItem = new MenuItem("_Copy");
        copyItem.setMnemonicParsing(true);
        copyItem.setAccelerator(KeyCombination.keyCombination("SHORTCUT+C"));
        copyItem.addEventHandler(ActionEvent.ACTION, toolHandler);
      
        pasteItem = new MenuItem("Paste");
        pasteItem.setMnemonicParsing(true);
        pasteItem.setAccelerator(KeyCombination.keyCombination("SHORTCUT+V"));
        pasteItem.addEventHandler(ActionEvent.ACTION, toolHandler);
        
        selectAllItem = new MenuItem("Select all");
        selectAllItem.setMnemonicParsing(true);
        selectAllItem.setAccelerator(KeyCombination.keyCombination("SHORTCUT+A"));
        selectAllItem.addEventHandler(ActionEvent.ACTION, toolHandler);
      
        undoItem = new MenuItem("Undo");
        undoItem.setMnemonicParsing(true);
        undoItem.setAccelerator(KeyCombination.keyCombination("SHORTCUT+Z"));
        undoItem.addEventHandler(ActionEvent.ACTION, toolHandler);
        
        editMenu.getItems().addAll(undoItem, new SeparatorMenuItem(), cutItem, copyItem, pasteItem, new SeparatorMenuItem(), selectAllItem);
        
        Menu modelMenu = new Menu("_Model");
        
        mergeItem = new MenuItem("Merge models");
        
        // Merging is refused while the relational model is ticked and while any tab title contains
        // a '*', the marker that saveModel strips after writing. On success the merged elements
        // fill a new tab, which is then selected.
        mergeItem.setOnAction((e) -> 
        {
            DiagramTab tab;
            
            if (relationalModelCheck.isSelected())
                return;
            
            for (Tab item : modelTabs.getTabs())
            {
                // Every tab here is a DiagramTab, since createModelTab is the only place in this
                // class that adds to modelTabs.
                tab = (DiagramTab)item;
                
                if (tab.getText().contains("*"))
                    return;
            }
       
            DiagramRelationBuilder builder = new DiagramRelationBuilder(self);
            
            try
            {
                // A false result or a load error aborts before any new tab exists, so nothing
                // changes.
                if (!builder.loadFromTabs())
                    return;
            }
            catch (ClassNotFoundException | IOException ex) 
            {
                return;
            }     
            
            // currentModel is switched to the new empty tab before the elements are attached to
            // its canvas.
            currentModel = createModelTab((File)null); 
           
            for (DiagramElement item : (ArrayList<DiagramElement>)builder.getItems())
            {
                // Each element draws through the new canvas's graphics context and is flagged as
                // drawn, the same preparation openModel does after reading a file.
                item.setGraphicsContext(currentModel.canvas.getGraphicsContext2D());
                item.drawn = true;
            }
          
            // computeNextId runs before clearAll and addElements, in the same order as in
            // openModel.
            currentModel.canvas.computeNextId();
            currentModel.canvas.clearAll();         
            currentModel.canvas.addElements(builder.getItems());
            currentModel.canvas.redraw(true);
          
            modelTabs.getSelectionModel().select(currentModel);

            // show tree view for model which is built out of other models...
            currentModel.canvas.showTreeView();
        });
        
        visibilityMenu = new Menu("_Visibility");
        visibilityMenu.setDisable(true);
        
        allItem = new RadioMenuItem("All");
        allItem.setSelected(true);
        allItem.addEventHandler(ActionEvent.ACTION, toolHandler);
        
        esRsItem = new RadioMenuItem("ES + RS");
        esRsItem.addEventHandler(ActionEvent.ACTION, toolHandler);
      
        esRsKeysItem = new RadioMenuItem("ES + RS + KEYS");
        esRsKeysItem.addEventHandler(ActionEvent.ACTION, toolHandler);
        
        textItem = new RadioMenuItem("Text");
        textItem.addEventHandler(ActionEvent.ACTION, toolHandler);
        textItem.setSelected(true);
      
        modelMenu.getItems().addAll(visibilityMenu, mergeItem);
        
        visibilityMenu.getItems().addAll(allItem, esRsItem, esRsKeysItem, textItem);
        ToggleGroup visibilityGroup = new ToggleGroup();
        
        // textItem is kept out of this group, so it can be ticked together with any of the other
        // three.
        visibilityGroup.getToggles().addAll(allItem, esRsItem, esRsKeysItem);
                
        Menu helpMenu = new Menu("_Help");
        
        versionItem = new MenuItem("Version");
        versionItem.addEventHandler(ActionEvent.ACTION, toolHandler);
        versionItem.setOnAction((e) -> 
        {
        });
        
        downloadItem = new MenuItem("_Download");
        
        downloadItem.setOnAction((e) ->
        {
            try 
            {
                URL url = new URL("https://www.modeler-download.example/");

                // Opens the address in the desktop's default browser; a bad URI or a failing
                // browse call is only printed to the error stream.
                Desktop.getDesktop().browse(url.toURI());  
            } 
            catch (IOException | URISyntaxException ex) 
            {
                ex.printStackTrace();      
            } 
        });
              
        helpMenu.getItems().addAll(downloadItem, versionItem);
        
        bar.getMenus().addAll(fileMenu, editMenu, modelMenu, helpMenu);
             
        rootBox.getChildren().addAll(bar, contentPane);
        
        // The initial scene size is 1300 by 870, and sizeToScene then fits the stage to it.
        Scene scene = new Scene(rootBox, 1300, 870);
       
        this.setScene(scene);
        this.sizeToScene();
    
        getIcons().add(AppResources.logoImage);
        // The constructor shows the window itself.
        this.show();
    }
    
    /**
     * Saves a PNG snapshot of the current canvas. The dialog starts at the file system root, the
     * image is sized by getContentSize, and the background is filled with rgb(27, 27, 30). The
     * JavaFX image is converted through SwingFXUtils so that ImageIO can encode it. Cancelling
     * does nothing, and a write error is only printed.
     */
    public final void exportPng()
    {
        FileChooser fileChooser = new FileChooser();
        
        fileChooser.setInitialDirectory(new File("/")); 
        fileChooser.getExtensionFilters().add(new ExtensionFilter("PNG", "*.png"));
        fileChooser.setTitle("Export Map to png");
 
        File file = fileChooser.showSaveDialog(this);
        
        if (file != null)
        {
            SnapshotParameters parms;
            double[] size;
            
            size = currentModel.canvas.getContentSize(); 
            
            WritableImage image;
            // Width and height are truncated to int, so a content size of 812.7 by 640.2 gives an
            // 812 by 640 image.
            image = new WritableImage((int)size[0], (int)size[1]);
           
            try
            {
                parms = new SnapshotParameters();
                parms.setFill(Paint.valueOf("rgb(27, 27, 30)"));
                
                ImageIO.write(SwingFXUtils.fromFXImage(currentModel.canvas.snapshot(parms, image), null), "png", file);
            }
            catch (IOException e) 
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Asks for a file and serializes the current canvas element list into it. Returns true only
     * when a file was chosen and written; a missing canvas, a cancel or an IOException all return
     * false, the last without any message.
     */
    public final boolean saveModelAs()
    {
        if (currentModel == null || currentModel.canvas == null)
            return false;
        
        FileChooser fileChooser = new FileChooser();
        File file;
        
        fileChooser.setInitialDirectory(new File(System.getProperty("user.home")));
        // The suggested name is the tab title with its '*' marker removed.
        fileChooser.setInitialFileName(currentModel.getText().replace("*", ""));
        fileChooser.getExtensionFilters().add(new ExtensionFilter("ERM", "*.erm"));
        fileChooser.setTitle("Save model as ...");

        file = fileChooser.showSaveDialog(this);
        
        if (file != null)
        {
            // The folder of the chosen file is stored as the diagram name before writing, so it
            // has already changed if the write then fails.
            currentModel.canvas.setDiagramName(file.getParentFile().getAbsolutePath());
            
            try 
            {
                // try-with-resources closes the stream, and with it the file, even when
                // writeObject throws.
                try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file)))
                {
                    oos.writeObject(currentModel.canvas.getElements());
                }
                                               
                // These updates run only after a complete write. The canvas remembers the file,
                // and the database name becomes the file name without .erm plus db, so shop.erm
                // gives shopdb. The tab title becomes the bare file name.
                currentModel.canvas.setFile(file);
                String name = file.getName();
                String dbName = name.replace(".erm", "") + "db";
                currentModel.canvas.getErModel().setDatabaseName(dbName);
                currentModel.setText(file.getName());
            } 
            catch (IOException ex) 
            {
                return false;
            }               
        }
        else
            return false;
     
        return true;
    }
  
    /**
     * Writes the current model to its known file, or falls back to saveModelAs when the canvas has
     * no file yet. After a write the '*' marker is removed from the tab title. Unlike saveModelAs,
     * an IOException here is shown in a modal alert.
     */
    public final void saveModel()
    {
        if (currentModel == null || currentModel.canvas == null)
            return;
        
        if (currentModel.canvas.getFile() == null)
        {           
            boolean saved = saveModelAs();
            
            if (saved)
            {
               String name = currentModel.getText();
               String dbName = name.replace("*", "");
                        
               currentModel.setText(dbName);
            }
        }
        else       
        {           
            try 
            {
                // Before each overwrite the diagram name is refreshed with the folder of the
                // existing file.
                currentModel.canvas.setDiagramName(currentModel.canvas.getFile().getParentFile().getAbsolutePath());
                
                // The whole file is overwritten with the current element list.
                try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(currentModel.canvas.getFile())))
                {
                    oos.writeObject(currentModel.canvas.getElements());
                }
                
                String name = currentModel.getText();
                String dbName = name.replace("*", "");
                
                currentModel.setText(dbName);
            } 
            catch (IOException ex) 
            {
                ex.printStackTrace();
                new Alert(Alert.AlertType.ERROR, "Model could not be saved: " + ex.getMessage()).showAndWait();
            }
        }
    }
    
    /**
     * Loads a saved model into a new tab. The tab is created before reading so that the elements
     * can be bound to its canvas. On a read error that tab is removed again, currentModel falls
     * back to the selected tab, an alert is shown and the method returns. Whenever it does not
     * fail, a cancelled dialog included, it ends by switching to selection mode and enabling the
     * visibility menu.
     */
    public final void openModel()
    {
        FileChooser fileChooser = new FileChooser();
        File file;
        ObjectInputStream ois;
        ArrayList newElements;
        
        // The dialog starts in the folder of the current model's file, or at the file system root
        // when there is no such file.
        if (currentModel != null && currentModel.canvas != null && currentModel.canvas.getFile() != null)
            fileChooser.setInitialDirectory(new File(currentModel.canvas.getFile().getParentFile().getAbsolutePath()));
        else
            fileChooser.setInitialDirectory(new File("/"));
        
        fileChooser.getExtensionFilters().add(new ExtensionFilter("ERM", "*.erm"));
        fileChooser.setTitle("Open model");

        file = fileChooser.showOpenDialog(this);
        
        if (file != null)
        {
            // The element list is cleared only after a file is chosen, so cancelling keeps it.
            elementList.getItems().clear();
            // createModelTab names the tab from the tab count, and after a successful load the
            // title is replaced by the file name.
            currentModel = createModelTab(file);
            currentModel.canvas.setDiagramName(file.getParentFile().getAbsolutePath());
          
            try (FileInputStream fis = new FileInputStream(file))
            {
                ois = new ObjectInputStream(fis);
                // Only java.lang, java.util and at.fos.ermodel classes may be read; "!*" rejects
                // the rest as an InvalidClassException, which the IOException catch handles.
                ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;at.fos.ermodel.**;!*"));
               
                // The stream must hold one list whose items are DiagramElement objects, as
                // saveModelAs and saveModel write it.
                newElements = (ArrayList)ois.readObject();

                for (Iterator it=newElements.iterator(); it.hasNext();) 
                {
                    DiagramElement item = (DiagramElement)it.next();
                    item.setGraphicsContext(currentModel.canvas.getGraphicsContext2D());
                    item.drawn = true;
                }
                
                // Same preparation order as merging: next id, then clear, add and a full redraw.
                currentModel.canvas.computeNextId();
                
                currentModel.canvas.clearAll();
                currentModel.canvas.addElements(newElements);            
                currentModel.canvas.redraw(true);
                // File and title are set only once the elements are in place, so a later saveModel
                // writes back to this file.
                currentModel.canvas.setFile(file);
                currentModel.setText(file.getName());
                
                // The loaded tab is selected, and then showTreeView runs for its canvas.
                modelTabs.getSelectionModel().select(currentModel);
                currentModel.canvas.showTreeView();
                
                ois.close();
            } 
            catch (IOException | ClassNotFoundException ex) 
            {
                ex.printStackTrace();
                // Removes the half-built tab so that a failed open leaves no empty tab behind.
                modelTabs.getTabs().remove(currentModel);
                // The tab selected after the removal becomes current; it is null when no tab is
                // left, and the cast accepts null.
                currentModel = (DiagramTab)modelTabs.getSelectionModel().getSelectedItem();
                new Alert(Alert.AlertType.ERROR, "Model could not be opened: " + ex.getMessage()).showAndWait();
                return;
            }
        }
        
        // Red text on selectionModeButton and white text on modeLabel mark selection mode as
        // active.
        selectionModeButton.setSelected(true);
        modeLabel.setStyle("-fx-text-fill:white");
        selectionModeButton.setStyle("-fx-text-fill:red");
        
        visibilityMenu.setDisable(false);
    }
    
    public final DiagramTab getCurrentModel()
    {
        // May be null after a failed open that left no tab selected.
        return currentModel;
    }
    
    /**
     * Replaces the tab that window actions use, without selecting it in modelTabs.
     */
    public final void setCurrentModel(DiagramTab currentModel)
    {
        this.currentModel = currentModel;
    }
     
    /**
     * Creates a DiagramTab named from the current tab count, appends it to modelTabs and returns
     * it without selecting it; with two tabs open, the new name is erm2.erm.
     */
    public final DiagramTab createModelTab(File file)
    {        
        int index = modelTabs.getTabs().size();
        String name = "erm" + index + ".erm";
        DiagramTab tab = new DiagramTab(this, name, file);
        
        modelTabs.getTabs().add(tab);
        
        return tab;
    }
    
    public final ArrayList getElements()
    {
        return elements;
    }
    
    public final void setElements(ArrayList elements)
    {
        this.elements = elements;
    }
    
    /**
     * Gives a control hover feedback. On entry the whole scene switches to the hand cursor, a
     * graphic, if there is one, gets a scaled effect, and the control gets a red drop shadow. On
     * exit the cursor, the graphic's effect and the control's effect are reset. getScene() is read
     * only when the mouse moves, so attaching before the scene exists works.
     */
    private void attachHoverEffect(ButtonBase button)
    {       
        button.setOnMouseEntered((e) ->
        {
            this.getScene().getRoot().setCursor(Cursor.HAND);
            
            if (button.getGraphic() != null)
                GuiUtil.applyScaledEffect(button.getGraphic(), 1.4, 1.1, 0.4, 0.3, 0.4, -0.2);
             
            GuiUtil.applyDropShadow(button, AppResources.redColor);
        });
        
        button.setOnMouseExited((e) ->
        {
            this.getScene().getRoot().setCursor(Cursor.DEFAULT);
             
            if (button.getGraphic() != null)
                GuiUtil.resetEffect(button.getGraphic());
            
            // Setting the effect to null removes whatever effect the control holds, including the
            // one added on entry.
            button.setEffect(null);
        });
    }
   
}
