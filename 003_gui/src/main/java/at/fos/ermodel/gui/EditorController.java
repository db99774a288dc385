/*
 * Builds the main window of an entity-relationship diagram editor and carries out the file and
 * export actions on its diagrams. The constructor lays out four areas and a menu bar: a left tool
 * grid whose mode radio buttons share one toggle group, a center pane of model tabs, a right info
 * pane with an element list and a relational-model box, and a bottom hint field. Most buttons and
 * menu items pass their action events to one ToolbarActionHandler. The field activeModelTab names
 * the tab whose editor the handlers act on; createTab calls in the constructor, in open and in
 * model merging replace it, as does setActiveTab. A model is stored as the editor's item list
 * written with Java serialization by save and saveAs, and open reads it back through a class
 * filter. DDL generation runs on a worker thread behind a progress dialog while the main content
 * pane is disabled.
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
import java.io.Writer;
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
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

/**
 * Being a Stage, the controller is itself the editor window. Dialogs use it as their owner, and
 * the constructor ends by showing it, so creating an instance is enough to open the editor.
 */
public class EditorController extends Stage {

    /**
     * Holds one EditorTab per open model. The merge action casts every tab to EditorTab, so only
     * EditorTab instances may be added here. The selection listener on this pane is registered
     * before the first tab is created.
     */
    public final TabPane modelTabs;
    /**
     * Index 0 is the element list tab and index 1 the relational-model tab. The click handler on
     * this pane relies on that order to enable the data check box only for index 0.
     */
    private TabPane infoTabs;
    /**
     * Sits in the top bar but starts hidden with zero preferred width, so it takes no room. Its
     * action goes to a ToggleFilterHandler.
     */
    public final CheckBox dataCheckBox;
    public final ToggleButton expandToggle;
    public final FlowPane topBar;
    /**
     * Red text marks creation mode while the selection button text is white. When open forces
     * selection mode, it swaps the two colors.
     */
    public final Label modeLabel;

    /**
     * One group holds the selection-mode button and every creation tool, so choosing a tool clears
     * selection mode and any other tool. The relational-model check box reads selectionModeButton
     * to tell the two modes apart.
     */
    public final ToggleGroup modeGroup;
    public final RadioButton selectionModeButton;
    /**
     * Two-column grid in which every section spans both columns, one section per row, from row 0
     * (selection mode) to row 9 (DDL options).
     */
    public final GridPane toolGrid;

    // text
    public final RadioButton borderedTextButton;
    public final RadioButton plainTextButton;

    // entity set
    public final RadioButton entitySetButton;
    public final RadioButton weakEntitySetButton;
    public final RadioButton associativeEntitySetButton;

    // relationship set
    public final RadioButton relationshipButton;
    public final RadioButton identifyingRelationshipButton;
    public final RadioButton isaRelationshipButton;

    // attributes
    public final RadioButton valueAttributeButton;
    public final RadioButton derivedValueAttributeButton;
    public final RadioButton multiValueAttributeButton;
    public final RadioButton derivedMultiValueAttributeButton;
    public final RadioButton primaryKeyButton;
    public final RadioButton weakKeyButton;
    public final RadioButton compositeAttributeButton;


    // connect line attribute
    public final RadioButton attributeToEntityButton;
    public final RadioButton attributeToRelationshipButton;
    public final RadioButton entitySetToRelationshipButton;


    // relation between entity set and identifying relationship
    public final RadioButton weakEntityIdentifyingButton;
    public final RadioButton entitySetIdentifyingButton;


    // relation between entity-set and isa-relationship
    public final RadioButton isaGeneralizationButton;
    public final RadioButton isaSpecializationButton;

    // erm to relational model
    public final CheckBox relationalModelCheckBox;
    /**
     * MySQL starts selected. The export thread tests mySqlButton first and msSqlButton second and
     * calls the builder of the selected dialect.
     */
    private ToggleGroup dialectGroup;
    private RadioButton mySqlButton;
    private RadioButton msSqlButton;
    private Button ddlButton;
    /**
     * Read-only and left out of keyboard focus traversal, so tabbing through the controls skips
     * the hint line.
     */
    public final TextField hintField;
    /**
     * The three DDL option boxes start unchecked. The export reads them only when the script is
     * built, not when they are toggled.
     */
    private CheckBox insertStatementCheckBox;
    private CheckBox multipleInsertCheckBox;
    private CheckBox dateSuffixCheckBox;

    // menu items
    MenuItem cutItem;
    MenuItem copyItem;
    MenuItem pasteItem;
    MenuItem undoItem;
    MenuItem selectAllItem;
    public final MenuItem openItem;
    public final MenuItem saveItem;
    public final MenuItem saveAsItem;
    public final MenuItem exportItem;
    public final MenuItem exitItem;
    public final MenuItem newItem;
    public final MenuItem redrawItem;
    MenuItem versionItem;
    private MenuItem downloadItem;

    /**
     * Disabled at construction and enabled by open. The visibility filters are therefore only
     * offered once open has run, even if its dialog was cancelled.
     */
    public final Menu visibilityMenu;
    public final RadioMenuItem allVisibilityItem;
    public final RadioMenuItem esRsVisibilityItem;
    public final RadioMenuItem esRsKeysVisibilityItem;
    public final RadioMenuItem textVisibilityItem;
    /**
     * Uses its own action lambda rather than the shared handler.
     */
    private MenuItem mergeModelsItem;

    // actions management
    private ToolbarActionHandler actionHandler;
    /**
     * Set to this in the constructor and handed to the progress dialog and the relationship
     * resolver as their owner window.
     */
    private EditorController owner;
    /**
     * Refers to entitySetButton, the tool preselected at construction.
     */
    public RadioButton defaultEntityButton;
    public BorderPane infoPane;

    // tree item collections
    public TreeItem elementTreeItem;
    public TreeView elementTree;
    public TreeItem modelTreeItem;
    public TreeView modelTree;
    /**
     * Sits in the second info tab and is emptied whenever the relational-model check box is
     * cleared.
     */
    public VBox relationalModelBox;
    /**
     * Raw ListView of GraphicElement entries, each drawn by a ListItemCell. Clicking an entry, or
     * releasing a key on it, selects the same element on the active canvas; key presses go to
     * DeleteKeyHandler.
     */
    public ListView elementList;
    /**
     * Root of the left, center, right and bottom areas. It is disabled for the whole DDL export
     * and re-enabled once the worker thread has been joined.
     */
    private BorderPane contentPane;
    /**
     * The tab whose editor all actions use. It becomes null when open fails and no tab remains
     * selected, and most actions test for that first.
     */
    EditorTab activeModelTab;
    /**
     * Only stored and returned by setItems and getItems; no other code in this class reads it.
     */
    private ArrayList items;
    /**
     * Set when a DDL export starts, and reset to null by the worker's final runLater on the FX
     * thread.
     */
    private ProgressDialog exportProgress;

    /**
     * Builds the window in a fixed order: shared panes, the action handler, the tool buttons, the
     * DDL controls, the grid layout, the first model tab, the main layout, the menus and finally
     * the scene. The handler must exist before any button registers it. modelTabs and its
     * selection listener must exist before createTab adds the first tab. Lambdas that read
     * contentPane, activeModelTab or the DDL check boxes run only at click time, after those
     * fields are set.
     */
    public EditorController() {
        // init resources
        new Resources();

        // self reference handed to dialogs
        this.owner = this;

        // information area (tree view entity-set and relationship-set; right side)
        infoPane = new BorderPane();
        infoPane.setBackground(Resources.darkBackground);

        // relational model view
        relationalModelBox = new VBox();
        relationalModelBox.setBackground(Resources.darkBackground);

        // action handling
        actionHandler = new ToolbarActionHandler(this);

        // diagram creation area (center)
        modelTabs = new TabPane();
        modelTabs.setBackground(Resources.darkBackground);
        modelTabs.setSide(Side.TOP);
        // Only the selected model tab shows a close button, while the info tabs below can never be
        // closed.
        modelTabs.setTabClosingPolicy(TabClosingPolicy.SELECTED_TAB);

        // info tabs i.e. list , relational-model
        infoTabs = new TabPane();
        infoTabs.setBackground(Resources.darkBackground);
        infoTabs.setSide(Side.TOP);
        infoTabs.setTabClosingPolicy(TabClosingPolicy.UNAVAILABLE);

        // check data generation checkbox
        dataCheckBox = new CheckBox("Check data generation");
        dataCheckBox.setTooltip(new Tooltip("Check data generation"));
        // These widths are overridden further down, where the box is hidden and its preferred
        // width set to zero.
        dataCheckBox.setPrefWidth(40);
        dataCheckBox.setMinWidth(40);
        dataCheckBox.setOnAction(new ToggleFilterHandler(this));
        // Reads the info tab selection after the click. Picking the R-Model tab (index 1) disables
        // the data check box, and picking the Elem tab (index 0) enables it again.
        infoTabs.setOnMouseClicked(mouseEvent -> {
            dataCheckBox.setDisable(infoTabs.getSelectionModel().getSelectedIndex() != 0);
        });

        // selection change listener for tab panel
        modelTabs.getSelectionModel().selectedItemProperty().addListener(new SelectionChangeListener(this));

        // vertical main tool-bar
        VBox mainBox = new VBox();

        // toggle button group for modes
        modeGroup = new ToggleGroup();

        // toolbar grid
        toolGrid = new GridPane();
        // Five-pixel padding and gaps between grid cells; the panel color fills the whole grid
        // behind the sections.
        toolGrid.setPadding(new Insets(5, 5, 5, 5));
        toolGrid.setVgap(5);
        toolGrid.setHgap(5);
        toolGrid.setBackground(new Background(new BackgroundFill(Resources.panelColor, CornerRadii.EMPTY, Insets.EMPTY)));

        //  expand collapse button
        ImageView expandGraphics = new ImageView(Resources.treeOpenImage);
        // Scales the expand arrow icon to 8 pixels wide and 10 pixels high.
        expandGraphics.setFitHeight(10);
        expandGraphics.setFitWidth(8);
        expandToggle = new ToggleButton();
        expandToggle.setTooltip(new Tooltip("Click to expand info area"));
        // Hover feedback for the expand toggle: the whole scene shows a hand cursor and the icon
        // gets a color adjustment, and leaving undoes both. This mirrors addHoverEffect but uses
        // its own adjustment values and adds no shadow.
        expandToggle.setOnMouseEntered(mouseEvent -> {
            this.getScene().getRoot().setCursor(Cursor.HAND);
            GuiUtils.applyColorAdjust(expandToggle.getGraphic(), 1.3, 1.3, 0.3, 0.2, 0.4, -0.2);
        });
        expandToggle.setOnMouseExited(mouseEvent -> {
            this.getScene().getRoot().setCursor(Cursor.DEFAULT);
            GuiUtils.clearColorAdjust(expandToggle.getGraphic());
        });
        // Opening and closing the info area is left to ExpandCollapseHandler, which receives this
        // controller.
        expandToggle.setOnAction(new ExpandCollapseHandler(this));
        expandToggle.setBackground(new Background(new BackgroundFill(Color.LIGHTGRAY, CornerRadii.EMPTY, Insets.EMPTY)));
        expandToggle.setGraphic(expandGraphics);

        // info pane
        infoPane.setBackground(new Background(new BackgroundFill(Color.LIGHTGRAY, CornerRadii.EMPTY, Insets.EMPTY)));
        // A preferred width of 10 pixels starts the info area as a thin strip.
        infoPane.setPrefWidth(10);

        // top-bar
        topBar = new FlowPane();
        topBar.getChildren().add(expandToggle);
        topBar.getChildren().add(dataCheckBox);
        // Collapses the data check box that was given 40 pixels above: zero preferred width and
        // hidden, while it stays in the top bar.
        dataCheckBox.setPrefWidth(0);
        dataCheckBox.setVisible(false);

        // set top bar
        infoPane.setTop(topBar);

        // list view that contains all defined entities/relationships
        elementList = new ListView();
        elementList.setBackground(Resources.darkBackground);
        elementList.setPrefHeight(300);
        elementList.setTooltip(new Tooltip("To delete an element press DEL-Key"));
        // Each list cell is a ListItemCell built with a reference to this controller.
        elementList.setCellFactory(param -> new ListItemCell(this));
        // A click first redraws the active editor with refreshView(true) and then selects the
        // element by its elementId, so the selection is marked on a freshly drawn canvas. When no
        // entry is selected, nothing happens.
        elementList.setOnMouseClicked(mouseEvent -> {
            GraphicElement item = null;
            if ((item = (GraphicElement) elementList.getSelectionModel().getSelectedItem()) != null) {
                activeModelTab.editor.refreshView(true);
                activeModelTab.editor.selectById(item.elementId);
            }
        });

        // Key presses go to DeleteKeyHandler, which the tooltip ties to the DEL key. Key releases
        // are handled separately below.
        elementList.setOnKeyPressed(new DeleteKeyHandler(this));
        // Repeats the click logic on key release, so moving through the list with the arrow keys
        // also moves the selection on the canvas.
        elementList.setOnKeyReleased(releaseEvent -> {
            GraphicElement item = null;
            if ((item = (GraphicElement) elementList.getSelectionModel().getSelectedItem()) != null) {
                activeModelTab.editor.refreshView(true);
                activeModelTab.editor.selectById(item.elementId);
            }
        });

        // information tabs
        infoTabs.getTabs().add(new Tab("Elem", elementList));
        infoTabs.getTabs().add(new Tab("R-Model", relationalModelBox));

        // center info pane
        infoPane.setCenter(infoTabs);

        // button for selection mode
        selectionModeButton = new RadioButton("Selection Mode");
        // Bold white label for selection mode; open later turns this text red and the mode label
        // white.
        selectionModeButton.setFont(Font.font(null, FontWeight.BOLD, 11));
        selectionModeButton.setStyle("-fx-text-fill:white");
        selectionModeButton.addEventHandler(ActionEvent.ACTION, actionHandler);
        // Starts selected and joins modeGroup. The tooltip names F1 for switching between
        // selection and creation mode.
        selectionModeButton.setSelected(true);
        selectionModeButton.setToggleGroup(modeGroup);
        selectionModeButton.setTooltip(new Tooltip("Selection Mode - F1-Key Selection mode <-> Creation Mode"));
        addHoverEffect(selectionModeButton);

        // text graphics
        ImageView textGraphics = new ImageView(Resources.textImage);
        // Each tool icon is scaled to Resources.defaultHeight by Resources.sidebarWidth, and each
        // tool button has a 30-pixel preferred width. All tool buttons below repeat this pattern
        // with their own image and tooltip.
        textGraphics.setFitHeight(Resources.defaultHeight);
        textGraphics.setFitWidth(Resources.sidebarWidth);
        borderedTextButton = new RadioButton();
        borderedTextButton.setPrefWidth(30);
        borderedTextButton.setGraphic(textGraphics);
        // Every tool button sends ACTION events to the shared actionHandler and belongs to
        // modeGroup, so at most one tool or the selection mode is chosen at a time.
        borderedTextButton.addEventHandler(ActionEvent.ACTION, actionHandler);
        borderedTextButton.setSelected(false);
        borderedTextButton.setToggleGroup(modeGroup);
        borderedTextButton.setTooltip(new Tooltip("Text with border"));
        addHoverEffect(borderedTextButton);

        // text without border graphics
        ImageView plainTextGraphics = new ImageView(Resources.textWithoutBorderImage);
        plainTextGraphics.setFitHeight(Resources.defaultHeight);
        plainTextGraphics.setFitWidth(Resources.sidebarWidth);
        plainTextButton = new RadioButton();
        plainTextButton.setPrefWidth(30);
        plainTextButton.setGraphic(plainTextGraphics);
        plainTextButton.addEventHandler(ActionEvent.ACTION, actionHandler);
        plainTextButton.setSelected(false);
        plainTextButton.setToggleGroup(modeGroup);
        plainTextButton.setTooltip(new Tooltip("Text without border"));
        addHoverEffect(plainTextButton);

        // entity set graphics
        ImageView entitySetgraphics = new ImageView(Resources.esImage);
        entitySetgraphics.setFitHeight(Resources.defaultHeight);
        entitySetgraphics.setFitWidth(Resources.sidebarWidth);
        entitySetButton = new RadioButton();
        entitySetButton.setPrefWidth(30);
        entitySetButton.setGraphic(entitySetgraphics);
        addHoverEffect(entitySetButton);
        entitySetButton.addEventHandler(ActionEvent.ACTION, actionHandler);
        // The plain entity-set tool is preselected and recorded as defaultEntityButton before it
        // joins modeGroup.
        entitySetButton.setSelected(true);
        defaultEntityButton = entitySetButton;
        entitySetButton.setToggleGroup(modeGroup);
        entitySetButton.setTooltip(new Tooltip("Entity set"));

        // weak entity set graphics
        ImageView weakEntitySetGraphics = new ImageView(Resources.esWeakImage);
        weakEntitySetGraphics.setFitHeight(Resources.defaultHeight);
        weakEntitySetGraphics.setFitWidth(Resources.sidebarWidth);
        weakEntitySetButton = new RadioButton();
        weakEntitySetButton.setPrefWidth(30);
        weakEntitySetButton.setGraphic(weakEntitySetGraphics);
        addHoverEffect(weakEntitySetButton);
        weakEntitySetButton.addEventHandler(ActionEvent.ACTION, actionHandler);
        weakEntitySetButton.setToggleGroup(modeGroup);
        weakEntitySetButton.setTooltip(new Tooltip("Weak entity set"));

        // associative entity set graphics
        ImageView associativeEntitySetGraphics = new ImageView(Resources.esAssociativeImage);
        associativeEntitySetGraphics.setFitHeight(Resources.defaultHeight);
        associativeEntitySetGraphics.setFitWidth(Resources.sidebarWidth);
        associativeEntitySetButton = new RadioButton();
        associativeEntitySetButton.setPrefWidth(30);
        associativeEntitySetButton.setGraphic(associativeEntitySetGraphics);
        addHoverEffect(associativeEntitySetButton);
        associativeEntitySetButton.addEventHandler(ActionEvent.ACTION, actionHandler);
        associativeEntitySetButton.setToggleGroup(modeGroup);
        associativeEntitySetButton.setTooltip(new Tooltip("Associative entity set"));

        // relationship graphics
        ImageView relationshipGraphics = new ImageView(Resources.rsImage);
        relationshipGraphics.setFitHeight(Resources.defaultHeight);
        relationshipGraphics.setFitWidth(Resources.sidebarWidth);
        relationshipButton = new RadioButton();
        relationshipButton.setPrefWidth(30);
        relationshipButton.setGraphic(relationshipGraphics);
        addHoverEffect(relationshipButton);
        relationshipButton.addEventHandler(ActionEvent.ACTION, actionHandler);
        relationshipButton.setToggleGroup(modeGroup);
        relationshipButton.setTooltip(new Tooltip("Relationship"));

        // identifying relationship graphics
        ImageView identifyingRelationshipGraphics = new ImageView(Resources.rsIdImage);
        identifyingRelationshipGraphics.setFitHeight(Resources.defaultHeight);
        identifyingRelationshipGraphics.setFitWidth(Resources.sidebarWidth);
        identifyingRelationshipButton = new RadioButton();
        identifyingRelationshipButton.setPrefWidth(30);
        identifyingRelationshipButton.setGraphic(identifyingRelationshipGraphics);
        addHoverEffect(identifyingRelationshipButton);
        identifyingRelationshipButton.addEventHandler(ActionEvent.ACTION, actionHandler);
        identifyingRelationshipButton.setToggleGroup(modeGroup);
        identifyingRelationshipButton.setTooltip(new Tooltip("Identifying-relationship: used together with a weak-entity-set"));

        // isa relationship graphics
        ImageView isaRelationshipGraphics = new ImageView(Resources.rsIsaImage);
        isaRelationshipGraphics.setFitHeight(Resources.defaultHeight);
        isaRelationshipGraphics.setFitWidth(Resources.sidebarWidth);
        isaRelationshipButton = new RadioButton();
        isaRelationshipButton.setPrefWidth(30);
        isaRelationshipButton.setGraphic(isaRelationshipGraphics);
        addHoverEffect(isaRelationshipButton);
        isaRelationshipButton.addEventHandler(ActionEvent.ACTION, actionHandler);
        isaRelationshipButton.setToggleGroup(modeGroup);
        isaRelationshipButton.setTooltip(new Tooltip("ISA relationship - generalization/specialization"));

        // value attribute graphics
        ImageView valueAttributeGraphics = new ImageView(Resources.attrOneValueImage);
        valueAttributeGraphics.setFitHeight(Resources.defaultHeight);
        valueAttributeGraphics.setFitWidth(Resources.sidebarWidth);
        valueAttributeButton = new RadioButton();
        valueAttributeButton.setPrefWidth(30);
        valueAttributeButton.setGraphic(valueAttributeGraphics);
        addHoverEffect(valueAttributeButton);
        valueAttributeButton.addEventHandler(ActionEvent.ACTION, actionHandler);
        valueAttributeButton.setToggleGroup(modeGroup);
        valueAttributeButton.setTooltip(new Tooltip("One value attribute"));

        // multivalue attribute graphics
        ImageView multivalueAttributeGraphics = new ImageView(Resources.attrMultiValueImage);
        multivalueAttributeGraphics.setFitHeight(Resources.defaultHeight);
        multivalueAttributeGraphics.setFitWidth(Resources.sidebarWidth);
        multiValueAttributeButton = new RadioButton();
        multiValueAttributeButton.setPrefWidth(30);
        multiValueAttributeButton.setGraphic(multivalueAttributeGraphics);
        addHoverEffect(multiValueAttributeButton);
        multiValueAttributeButton.addEventHandler(ActionEvent.ACTION, actionHandler);
        multiValueAttributeButton.setToggleGroup(modeGroup);
        multiValueAttributeButton.setTooltip(new Tooltip("Multivalue attribute"));

        // key value attribute graphics
        ImageView keyValueAttributeGraphics = new ImageView(Resources.attrKeyValueImage);
        keyValueAttributeGraphics.setFitHeight(Resources.defaultHeight);
        keyValueAttributeGraphics.setFitWidth(Resources.sidebarWidth);
        primaryKeyButton = new RadioButton();
        primaryKeyButton.setPrefWidth(30);
        primaryKeyButton.setGraphic(keyValueAttributeGraphics);
        addHoverEffect(primaryKeyButton);
        primaryKeyButton.addEventHandler(ActionEvent.ACTION, actionHandler);
        primaryKeyButton.setToggleGroup(modeGroup);
        primaryKeyButton.setTooltip(new Tooltip("Primary key attribute"));

        // weak key attribute graphics
        ImageView weakKeyValueAttributeGraphics = new ImageView(Resources.attrWeakKeyValueImage);
        weakKeyValueAttributeGraphics.setFitHeight(Resources.defaultHeight);
        weakKeyValueAttributeGraphics.setFitWidth(Resources.sidebarWidth);
        weakKeyButton = new RadioButton();
        weakKeyButton.setPrefWidth(30);
        weakKeyButton.setGraphic(weakKeyValueAttributeGraphics);
        addHoverEffect(weakKeyButton);
        weakKeyButton.addEventHandler(ActionEvent.ACTION, actionHandler);
        weakKeyButton.setToggleGroup(modeGroup);
        weakKeyButton.setTooltip(new Tooltip("Weak key attribute"));

        // derived value attribute graphics
        ImageView derivedValueAttributeGraphics = new ImageView(Resources.attrDerivedOneValueImage);
        derivedValueAttributeGraphics.setFitHeight(Resources.defaultHeight);
        derivedValueAttributeGraphics.setFitWidth(Resources.sidebarWidth);
        derivedValueAttributeButton = new RadioButton();
        derivedValueAttributeButton.setPrefWidth(30);
        derivedValueAttributeButton.setGraphic(derivedValueAttributeGraphics);
        addHoverEffect(derivedValueAttributeButton);
        derivedValueAttributeButton.addEventHandler(ActionEvent.ACTION, actionHandler);
        derivedValueAttributeButton.setToggleGroup(modeGroup);
        derivedValueAttributeButton.setTooltip(new Tooltip("Derived one-value-attribute"));

        // derived multi-value attribute graphics
        ImageView derivedMultiValueAttributeGraphics = new ImageView(Resources.attrDerivedMultiValueImage);
        derivedMultiValueAttributeGraphics.setFitHeight(Resources.defaultHeight);
        derivedMultiValueAttributeGraphics.setFitWidth(Resources.sidebarWidth);
        derivedMultiValueAttributeButton = new RadioButton();
        derivedMultiValueAttributeButton.setPrefWidth(30);
        derivedMultiValueAttributeButton.setGraphic(derivedMultiValueAttributeGraphics);
        addHoverEffect(derivedMultiValueAttributeButton);
        derivedMultiValueAttributeButton.addEventHandler(ActionEvent.ACTION, actionHandler);
        derivedMultiValueAttributeButton.setToggleGroup(modeGroup);
        derivedMultiValueAttributeButton.setTooltip(new Tooltip("Derived multi-value-attribute"));

        // connect attribute to attribute graphics
        ImageView compositeAttributeGraphics = new ImageView(Resources.attrConnAttrImage);
        compositeAttributeGraphics.setFitHeight(Resources.defaultHeight);
        compositeAttributeGraphics.setFitWidth(Resources.sidebarWidth);
        // Although its image is an attribute-to-attribute connection, this button is placed with
        // the attribute connection tools in the grid, not with the attribute types.
        compositeAttributeButton = new RadioButton();
        compositeAttributeButton.setPrefWidth(30);
        compositeAttributeButton.setGraphic(compositeAttributeGraphics);
        addHoverEffect(compositeAttributeButton);
        compositeAttributeButton.addEventHandler(ActionEvent.ACTION, actionHandler);
        compositeAttributeButton.setToggleGroup(modeGroup);
        compositeAttributeButton.setTooltip(new Tooltip("Connect attribute with attribute (to create composite-attribute)"));

        // attribute to entity graphics
        ImageView attributeToEntityGraphics = new ImageView(Resources.attrConnEsImage);
        attributeToEntityGraphics.setFitHeight(Resources.defaultHeight);
        attributeToEntityGraphics.setFitWidth(Resources.sidebarWidth);
        attributeToEntityButton = new RadioButton();
        attributeToEntityButton.setPrefWidth(30);
        attributeToEntityButton.setGraphic(attributeToEntityGraphics);
        addHoverEffect(attributeToEntityButton);
        attributeToEntityButton.addEventHandler(ActionEvent.ACTION, actionHandler);
        attributeToEntityButton.setToggleGroup(modeGroup);
        attributeToEntityButton.setTooltip(new Tooltip("Connect attribute with entity-set"));

        // attribute to relationship graphics
        ImageView attributeToRelationshipGraphics = new ImageView(Resources.attrConnRsImage);
        attributeToRelationshipGraphics.setFitHeight(Resources.defaultHeight);
        attributeToRelationshipGraphics.setFitWidth(Resources.sidebarWidth);
        attributeToRelationshipButton = new RadioButton();
        attributeToRelationshipButton.setPrefWidth(30);
        attributeToRelationshipButton.setGraphic(attributeToRelationshipGraphics);
        addHoverEffect(attributeToRelationshipButton);
        attributeToRelationshipButton.addEventHandler(ActionEvent.ACTION, actionHandler);
        attributeToRelationshipButton.setToggleGroup(modeGroup);
        attributeToRelationshipButton.setTooltip(new Tooltip("Connect attribute with relationship"));

        // entity set to relationship graphics
        ImageView entitySetToRelationshipGraphics = new ImageView(Resources.rsConnEsImage);
        entitySetToRelationshipGraphics.setFitHeight(Resources.defaultHeight);
        entitySetToRelationshipGraphics.setFitWidth(Resources.sidebarWidth);
        entitySetToRelationshipButton = new RadioButton();
        entitySetToRelationshipButton.setPrefWidth(30);
        entitySetToRelationshipButton.setGraphic(entitySetToRelationshipGraphics);
        addHoverEffect(entitySetToRelationshipButton);
        entitySetToRelationshipButton.addEventHandler(ActionEvent.ACTION, actionHandler);
        entitySetToRelationshipButton.setToggleGroup(modeGroup);
        entitySetToRelationshipButton.setTooltip(new Tooltip("Connect entity-set with relationship"));

        // weak entity set connect to identifying relationship graphics
        ImageView weakEntityIdentifyingGraphics = new ImageView(Resources.rsIdConnEsWeakImage);
        weakEntityIdentifyingGraphics.setFitHeight(Resources.defaultHeight);
        weakEntityIdentifyingGraphics.setFitWidth(Resources.sidebarWidth);
        weakEntityIdentifyingButton = new RadioButton();
        weakEntityIdentifyingButton.setPrefWidth(30);
        weakEntityIdentifyingButton.setGraphic(weakEntityIdentifyingGraphics);
        addHoverEffect(weakEntityIdentifyingButton);
        weakEntityIdentifyingButton.addEventHandler(ActionEvent.ACTION, actionHandler);
        weakEntityIdentifyingButton.setToggleGroup(modeGroup);
        weakEntityIdentifyingButton.setTooltip(new Tooltip("Connect weak-entity-set with identifying-relationship"));

        // entity set connect to identifying relationship graphics
        ImageView entitySetIdentifyingGraphics = new ImageView(Resources.rsIdConnEsImage);
        entitySetIdentifyingGraphics.setFitHeight(Resources.defaultHeight);
        entitySetIdentifyingGraphics.setFitWidth(Resources.sidebarWidth);
        entitySetIdentifyingButton = new RadioButton();
        entitySetIdentifyingButton.setPrefWidth(30);
        entitySetIdentifyingButton.setGraphic(entitySetIdentifyingGraphics);
        addHoverEffect(entitySetIdentifyingButton);
        entitySetIdentifyingButton.addEventHandler(ActionEvent.ACTION, actionHandler);
        entitySetIdentifyingButton.setToggleGroup(modeGroup);
        entitySetIdentifyingButton.setTooltip(new Tooltip("Connect entity-set with identifying-relationship"));

        // relationship generalization-> entity set
        ImageView isaConnGeneralizationGraphics = new ImageView(Resources.rsIsaConnGeneralEsImage);
        isaConnGeneralizationGraphics.setFitHeight(Resources.defaultHeight);
        isaConnGeneralizationGraphics.setFitWidth(Resources.sidebarWidth);
        isaGeneralizationButton = new RadioButton();
        isaGeneralizationButton.setPrefWidth(30);
        isaGeneralizationButton.setGraphic(isaConnGeneralizationGraphics);
        addHoverEffect(isaGeneralizationButton);
        isaGeneralizationButton.addEventHandler(ActionEvent.ACTION, actionHandler);
        isaGeneralizationButton.setToggleGroup(modeGroup);
        isaGeneralizationButton.setTooltip(new Tooltip("Connect isa-relationship with entity-set (generalization)"));

        // relationship specilization -> entity set
        ImageView isaConnSpecializationGraphics = new ImageView(Resources.rsIsaConnSpecialEsImage);
        isaConnSpecializationGraphics.setFitHeight(Resources.defaultHeight);
        isaConnSpecializationGraphics.setFitWidth(Resources.sidebarWidth);
        isaSpecializationButton = new RadioButton();
        isaSpecializationButton.setPrefWidth(30);
        isaSpecializationButton.setGraphic(isaConnSpecializationGraphics);
        addHoverEffect(isaSpecializationButton);
        isaSpecializationButton.addEventHandler(ActionEvent.ACTION, actionHandler);
        isaSpecializationButton.setToggleGroup(modeGroup);
        isaSpecializationButton.setTooltip(new Tooltip("Connect isa-relationship with entity-set (specialization)"));

        // check box to show the relational model - right side of the screen
        relationalModelCheckBox = new CheckBox("Generate Relational Model");
        // The check box goes into grid row 8. Its output appears in the R-Model tab of the info
        // area, which the tooltip asks the user to open.
        relationalModelCheckBox.setTooltip(new Tooltip("To check the relational model open the area right to the working area"));
        relationalModelCheckBox.setSelected(false);
        relationalModelCheckBox.setStyle("-fx-text-fill: #ffffff;");
        addHoverEffect(relationalModelCheckBox);

        // listener for event when check is pressed
        relationalModelCheckBox.setOnAction(actionEvent -> {
            if (relationalModelCheckBox.isSelected() == true) {
                if (selectionModeButton.isSelected()) {

                    // if editor, set relational model
                    if (activeModelTab != null && activeModelTab.editor != null) {
                        activeModelTab.editor.showTree();
                    }

                } else {
                    relationalModelCheckBox.setSelected(false);
                }
            } else {
                relationalModelBox.getChildren().clear();
            }
        });

        // ddl button
        ddlButton = new Button("Generate/Save DDL script");
        ddlButton.setTooltip(new Tooltip("The ddl-script will be generated and saved into a file"));
        // An unbounded maximum width together with fill width lets the button stretch across its
        // grid column.
        ddlButton.setMaxWidth(Double.MAX_VALUE);
        addHoverEffect(ddlButton);
        GridPane.setFillWidth(ddlButton, true);
        ddlButton.setBackground(new Background(new BackgroundFill(Resources.lightGrayColor, CornerRadii.EMPTY, Insets.EMPTY)));

        // action listener for ddl button
        ddlButton.setOnAction(event -> {

            if (relationalModelCheckBox.isSelected() == true) {
                {
                    if (activeModelTab == null || activeModelTab.editor == null) {
                        return;
                    }

                    // choose the script file, starting in the user home
                    FileChooser dl = new FileChooser();
                    // The save dialog starts in the user's home folder.
                    dl.setInitialDirectory(new File(System.getProperty("user.home")));
                    LocalDate date = LocalDate.now();
                    String initName = "";

                    if(dateSuffixCheckBox.isSelected()) {
                        // Builds a year-month-day prefix with two-digit month and day, padding
                        // values below 10 with a zero: month 3 gives "03" and day 12 stays "12".
                        // Without the date option no prefix is added.
                        initName = date.getYear() + (date.getMonthValue() < 10 ? "0" + date.getMonthValue() : String.valueOf(date.getMonthValue())) + (date.getDayOfMonth() < 10 ? "0" + date.getDayOfMonth() : String.valueOf(date.getDayOfMonth()));
                    }

                    // The proposed file name is the prefix followed by the model's database name.
                    // For example, a database name "shopdb" with the date option off proposes
                    // "shopdb".
                    dl.setInitialFileName(initName + activeModelTab.editor.getModel().getDatabaseName());

                    dl.getExtensionFilters().add(new FileChooser.ExtensionFilter("*.SQL", "*.sql"));
                    dl.setTitle("Save sql script as ...");
                    // showSaveDialog blocks until the dialog closes and returns null on cancel, in
                    // which case nothing is written.
                    File fileToSave = dl.showSaveDialog(this);
                    if (fileToSave != null) {

                        // progress dialog visible
                        exportProgress = new ProgressDialog(owner);
                        // Disabling the content pane keeps the user from editing the model while
                        // the worker reads it to build the script.
                        contentPane.setDisable(true);
                        // Worker body: opens a FileWriter on the chosen file, lets the model build
                        // the script for the selected dialect with the three option flags, then
                        // writes and closes it. The check boxes and the active tab are read from
                        // this thread.
                        Thread exportThread = new Thread(() -> {
                            Writer writer = null;
                            try {
                                writer = new FileWriter(fileToSave);
                                StringBuffer buffer = null;

                                // generate ddl-script-> mysql
                                if(mySqlButton.isSelected()) {
                                    // Flags are passed in this order: insert statements, date
                                    // suffix, multiple insert statements. The date option
                                    // therefore affects both the proposed file name and the script
                                    // content.
                                    buffer = activeModelTab.editor.getModel().buildMySqlScript(insertStatementCheckBox.isSelected(), dateSuffixCheckBox.isSelected(), multipleInsertCheckBox.isSelected());
                                }

                                // generate ddl-script -> microsoft sql server
                                else if(msSqlButton.isSelected()) {
                                    buffer = activeModelTab.editor.getModel().buildMsSqlScript(insertStatementCheckBox.isSelected(), dateSuffixCheckBox.isSelected(), multipleInsertCheckBox.isSelected());
                                }

                                assert buffer != null;
                                writer.write(buffer.toString());
                                writer.close();
                                // After writing, the worker waits two seconds before the dialog is
                                // closed, so the progress dialog stays visible at least that long.
                                Thread.sleep(2000);
                            } catch (IOException | GuiException | InterruptedException e) {
                                // On failure, the writer is closed if it was opened, an error
                                // message is shown, and the dialog is still closed by the
                                // runLater below.
                                try {
                                    if (writer != null) {
                                        writer.close();
                                    }
                                } catch (IOException ioException) {
                                }
                                // Alerts are UI objects and must be created on the FX application
                                // thread, hence the runLater from the worker.
                                Platform.runLater(() -> new Alert(Alert.AlertType.ERROR,
                                        "The DDL script could not be saved: " + e.getMessage()).show());
                            }
                            // Placed after the try/catch, so it is queued on both success and
                            // failure. It closes the dialog and clears the field on the FX thread.
                            Platform.runLater(() -> {
                                exportProgress.close();
                                exportProgress = null;
                            });
                        });

                        // The progress dialog is given the worker thread to run.
                        exportProgress.runTask(exportThread);

                        try {
                            // join waits on the FX thread until the worker ends, and only then is
                            // the content pane re-enabled. The alert and the dialog close queued
                            // with runLater run after this handler returns. An interrupt while
                            // waiting is ignored, and the pane is re-enabled anyway.
                            exportThread.join();
                        } catch (InterruptedException e) { }
                        contentPane.setDisable(false);
                    }

                    // Runs whether or not a file was chosen. It resets the database name from the
                    // tab title by dropping "*" and ".erm" and appending "db": tab "shop.erm*"
                    // gives "shopdb", tab "erm0.erm" gives "erm0db".
                    String dbName = getActiveTab().getText().replace("*", "").replace(".erm", "") + "db";
                    activeModelTab.editor.getModel().setDatabaseName(dbName);
                }
            }
        });

        // check box for insert statements
        insertStatementCheckBox = new CheckBox("Generate insert statement");
        // Insert statements go into the script only when this box is checked. The multiple-insert
        // box below is passed to the builder as a separate flag.
        insertStatementCheckBox.setTooltip(new Tooltip("If selected, insert statements are generated in the ddl-script"));
        addHoverEffect(insertStatementCheckBox);
        insertStatementCheckBox.setFont(Font.font(null, FontWeight.NORMAL, 11));
        insertStatementCheckBox.setSelected(false);

        // multiple insert statement
        multipleInsertCheckBox = new CheckBox("-> as multiple insert statements");
        multipleInsertCheckBox.setTooltip(new Tooltip("If selected, all inserts are seperated statements"));
        addHoverEffect(multipleInsertCheckBox);
        multipleInsertCheckBox.setFont(Font.font(null, FontWeight.NORMAL, 11));
        multipleInsertCheckBox.setSelected(false);

        // current date added to model
        dateSuffixCheckBox = new CheckBox("Add current date to db-name");
        // Read twice per export: once for the file name prefix on the FX thread and once as a
        // builder flag in the worker.
        dateSuffixCheckBox.setTooltip(new Tooltip("If selected, the current date will be added to the db-name"));
        addHoverEffect(dateSuffixCheckBox);
        dateSuffixCheckBox.setFont(Font.font(null, FontWeight.NORMAL, 11));
        dateSuffixCheckBox.setSelected(false);

        // dialect mysql + microsoft-sql ->
        dialectGroup = new ToggleGroup();

        // mysql
        mySqlButton = new RadioButton("MySQL");
        mySqlButton.setTooltip(new Tooltip("Creates a MySQL style script"));
        mySqlButton.setToggleGroup(dialectGroup);
        // MySQL is the default dialect.
        mySqlButton.setSelected(true);
        addHoverEffect(mySqlButton);

        // microsoft
        msSqlButton = new RadioButton("MSSQL");
        msSqlButton.setTooltip(new Tooltip("Creates a Microsoft-SQL-Server style script"));
        msSqlButton.setToggleGroup(dialectGroup);
        addHoverEffect(msSqlButton);

        // button pane
        FlowPane ddlPane = new FlowPane();
        // Holds the two dialect buttons side by side inside the DDL section.
        ddlPane.setPrefWidth(40);
        ddlPane.getChildren().add(mySqlButton);
        ddlPane.getChildren().add(msSqlButton);

        // add radio button for selection mode
        toolGrid.add(selectionModeButton, 0, 0, 2, 1);

        // add label for creation mode
        Label creationModeLabel = new Label("Creation Mode");
        creationModeLabel.setFont(Font.font(null, FontWeight.BOLD, 11));

        // separators
        HBox fillTextBox = new HBox();
        // The mode label sits between two 42-pixel separators in grid row 1; its red text marks
        // creation mode at start.
        modeLabel = new Label(" Creation mode ");
        modeLabel.setStyle("-fx-text-fill:red");
        modeLabel.setFont(Font.font(null, FontWeight.BOLD, 11));
        Separator leftSeparator = new Separator();
        leftSeparator.setPrefWidth(42);
        Separator rightSeparator = new Separator();
        rightSeparator.setPrefWidth(42);
        fillTextBox.getChildren().add(leftSeparator);
        fillTextBox.getChildren().add(modeLabel);
        fillTextBox.getChildren().add(rightSeparator);
        fillTextBox.setAlignment(Pos.CENTER);
        FlowPane modePane = new FlowPane(creationModeLabel);
        modePane.setPrefWidth(40);
        modePane.setAlignment(Pos.CENTER);
        // Rows 0 and 1 hold selection mode and the creation-mode label. Rows 2 to 9 hold the text,
        // entity-set, relationship, ES-RS connection, attribute type, attribute connection,
        // relational-model and DDL sections.
        toolGrid.add(fillTextBox, 0, 1, 2, 1);

        // add text settings
        Pane textBox = new VBox(10);

        // text panel
        Pane textPadding = new HBox(10);
        textPadding.getChildren().addAll(borderedTextButton, plainTextButton);
        textBox.getChildren().addAll(textPadding);

        // text panel
        TitledPane textPane = new TitledPane("Text element", textBox);
        // Only the text section sits in an accordion; the other sections are titled panes added
        // straight to the grid.
        Accordion accordionText = new Accordion();
        accordionText.getPanes().add(textPane);
        toolGrid.add(accordionText, 0, 2, 2, 1);

        // add entity set settings
        Pane entitySetBox = new VBox(10);
        Pane entitySetRow1 = new HBox(10);
        entitySetRow1.getChildren().addAll(entitySetButton, weakEntitySetButton);
        Pane entitySetRow2 = new HBox(10);
        entitySetRow2.getChildren().addAll(associativeEntitySetButton);
        entitySetBox.getChildren().addAll(entitySetRow1, entitySetRow2);
        TitledPane entitySetPane = new TitledPane("Entity-set type", entitySetBox);
        toolGrid.add(entitySetPane, 0, 3, 2, 1);
        // The panel background is applied to each titled section after it is placed in the grid.
        entitySetPane.setBackground(Resources.panelBackground);

        // add relationship settings
        Pane relationshipSetBox = new VBox(10);
        Pane relationshipSetRow1 = new HBox(10);
        relationshipSetRow1.getChildren().addAll(relationshipButton, identifyingRelationshipButton);
        Pane relationshipSetRow2 = new HBox(10);
        relationshipSetRow2.getChildren().addAll(isaRelationshipButton);
        relationshipSetBox.getChildren().addAll(relationshipSetRow1, relationshipSetRow2);
        TitledPane relationshipPane = new TitledPane("Relationship type", relationshipSetBox);
        toolGrid.add(relationshipPane, 0, 4, 2, 1);
        relationshipPane.setBackground(Resources.panelBackground);

        // add entity set - relationship connection
        Pane esRsSetBox = new VBox(10);
        Pane esRsSetRow1 = new HBox(10);
        esRsSetRow1.getChildren().addAll(entitySetToRelationshipButton);
        Pane esRsSetRow2 = new HBox(10);
        // Identifying-relationship connections go in the second row, and isa
        // generalization/specialization connections in the third.
        esRsSetRow2.getChildren().addAll(entitySetIdentifyingButton, weakEntityIdentifyingButton);
        Pane esRsSetRow3 = new HBox(10);
        esRsSetRow3.getChildren().addAll(isaGeneralizationButton, isaSpecializationButton);

        esRsSetBox.getChildren().addAll(esRsSetRow1, esRsSetRow2, esRsSetRow3);
        TitledPane esRsPane = new TitledPane("Connect ES-RS", esRsSetBox);
        toolGrid.add(esRsPane, 0, 5, 2, 1);
        esRsPane.setBackground(Resources.panelBackground);

        // add attribute settings
        Pane attributeBox = new VBox(10);
        Pane attributeRow1 = new HBox(10);
        attributeRow1.getChildren().addAll(primaryKeyButton, weakKeyButton);
        Pane attributeRow2 = new HBox(10);
        attributeRow2.getChildren().addAll(valueAttributeButton, multiValueAttributeButton);
        Pane attributeRow3 = new HBox(10);
        attributeRow3.getChildren().addAll(derivedValueAttributeButton, derivedMultiValueAttributeButton);
        attributeBox.getChildren().addAll(attributeRow1, attributeRow2, attributeRow3);
        TitledPane attributePane = new TitledPane("Attribute type", attributeBox);
        // Attribute types, attribute connections and DDL options start collapsed, while the
        // entity-set, relationship and ES-RS sections start expanded.
        attributePane.setExpanded(false);
        toolGrid.add(attributePane, 0, 6, 2, 1);
        attributePane.setBackground(Resources.panelBackground);

        // add attribute connection settings
        Pane connectBox = new VBox(10);
        Pane connectRow1 = new HBox(10);
        connectRow1.getChildren().addAll(attributeToEntityButton, attributeToRelationshipButton);
        Pane connectRow2 = new HBox(10);
        connectRow2.getChildren().addAll(compositeAttributeButton);

        connectBox.getChildren().addAll(connectRow1, connectRow2);
        TitledPane connectPane = new TitledPane("Connect Attribute", connectBox);
        connectPane.setExpanded(false);
        toolGrid.add(connectPane, 0, 7, 2, 1);
        connectPane.setBackground(Resources.panelBackground);

        // erm to relational model
        toolGrid.add(relationalModelCheckBox, 0, 8, 2, 1);
        // add parameters
        Pane ddlBox = new VBox(10);
        // DDL section order: date option, the two insert options, the dialect pane and the
        // generate button last.
        ddlBox.getChildren().addAll(dateSuffixCheckBox, insertStatementCheckBox, multipleInsertCheckBox, ddlPane, ddlButton);
        TitledPane ddlPane2 = new TitledPane("Create DDL", ddlBox);
        ddlPane2.setExpanded(false);
        toolGrid.add(ddlPane2, 0, 9, 2, 1);

        // hints
        hintField = new TextField("Creation Mode: entity-set -> press left mouse button on working area -> enter name of entity-set -> press enter key");
        hintField.setEditable(false);
        hintField.setFocusTraversable(false);

        // create tab and editor
        activeModelTab = createTab(null);

        // scroll pane for toolbar
        ScrollPane toolBarScroll = new ScrollPane();
        // By now the first, empty model tab exists. The tool grid is wrapped in a scroll pane that
        // fits its height.
        toolBarScroll.setContent(toolGrid);
        toolBarScroll.setFitToHeight(true);

        // main layout
        contentPane = new BorderPane();
        // Tools on the left, model tabs in the center, the info area on the right and the hint
        // line at the bottom.
        contentPane.setLeft(toolBarScroll);
        contentPane.setCenter(modelTabs);
        contentPane.setRight(infoPane);
        contentPane.setBottom(hintField);

        // Key presses that reach the content pane are passed to the active editor's onKeyPressed;
        // none are forwarded while no editor is active.
        contentPane.setOnKeyPressed(keyEvent -> {
            if (activeModelTab != null && activeModelTab.editor != null) {
                activeModelTab.editor.onKeyPressed(keyEvent);
            }
        });

        // window settings
        this.setTitle("ER-Modeling-Chen++ -> Relational Model -> Database Creation + Data Generation ~ [jre-" + System.getProperty("java.version") + " - " + System.getProperty("java.class.path") + "]");

        this.setResizable(true);
        this.centerOnScreen();

        // create menu bar

        // menu bar
        MenuBar menuBar = new MenuBar();

        // menus
        Menu editMenu, fileMenu, helpMenu, modelMenu;

        // create file menu
        fileMenu = new Menu("_File");
        // With mnemonic parsing on, an underscore in a label marks the Alt-key mnemonic letter.
        fileMenu.setMnemonicParsing(true);
        newItem = new MenuItem("_New model");
        newItem.setMnemonicParsing(true);
        newItem.addEventHandler(ActionEvent.ACTION, actionHandler);
        // SHORTCUT maps to Ctrl on Windows and Linux and to Cmd on macOS.
        newItem.setAccelerator(KeyCombination.keyCombination("SHORTCUT+N"));
        redrawItem = new MenuItem("_Redraw model");
        redrawItem.setMnemonicParsing(true);
        redrawItem.addEventHandler(ActionEvent.ACTION, actionHandler);
        redrawItem.setAccelerator(KeyCombination.keyCombination("SHORTCUT+R"));
        openItem = new MenuItem("_Open model");
        openItem.addEventHandler(ActionEvent.ACTION, actionHandler);
        openItem.setAccelerator(KeyCombination.keyCombination("SHORTCUT+O"));
        saveItem = new MenuItem("_Save model");
        saveItem.addEventHandler(ActionEvent.ACTION, actionHandler);
        saveItem.setAccelerator(KeyCombination.keyCombination("SHORTCUT+S"));
        // Save model as has no accelerator and is reached only through the menu.
        saveAsItem = new MenuItem("Save model as");
        saveAsItem.addEventHandler(ActionEvent.ACTION, actionHandler);
        exportItem = new MenuItem("_Export model (png)");
        exportItem.setMnemonicParsing(true);
        exportItem.addEventHandler(ActionEvent.ACTION, actionHandler);
        exitItem = new MenuItem("_Exit");
        exitItem.addEventHandler(ActionEvent.ACTION, actionHandler);
        exitItem.setMnemonicParsing(true);
        exitItem.setAccelerator(KeyCombination.keyCombination("SHORTCUT+E"));

        // file menu items
        fileMenu.getItems().addAll(newItem, new SeparatorMenuItem(), redrawItem, new SeparatorMenuItem(), openItem, saveItem, saveAsItem, exportItem, new SeparatorMenuItem(), exitItem);

        // edit menu
        editMenu = new Menu("_Edit");

        // edit menu items
        cutItem = new MenuItem("Cut");
        // The edit items use the usual shortcuts for cut, copy, paste, select all and undo, and
        // pass their actions to the shared handler.
        cutItem.setMnemonicParsing(true);
        cutItem.setAccelerator(KeyCombination.keyCombination("SHORTCUT+X"));
        cutItem.addEventHandler(ActionEvent.ACTION, actionHandler);
        copyItem = new MenuItem("_Copy");
        copyItem.setMnemonicParsing(true);
        copyItem.setAccelerator(KeyCombination.keyCombination("SHORTCUT+C"));
        copyItem.addEventHandler(ActionEvent.ACTION, actionHandler);
        pasteItem = new MenuItem("Paste");
        pasteItem.setMnemonicParsing(true);
        pasteItem.setAccelerator(KeyCombination.keyCombination("SHORTCUT+V"));
        pasteItem.addEventHandler(ActionEvent.ACTION, actionHandler);
        selectAllItem = new MenuItem("Select all");
        selectAllItem.setMnemonicParsing(true);
        selectAllItem.setAccelerator(KeyCombination.keyCombination("SHORTCUT+A"));
        selectAllItem.addEventHandler(ActionEvent.ACTION, actionHandler);
        undoItem = new MenuItem("Undo");
        undoItem.setMnemonicParsing(true);
        undoItem.setAccelerator(KeyCombination.keyCombination("SHORTCUT+Z"));
        undoItem.addEventHandler(ActionEvent.ACTION, actionHandler);

        // edit menu creation
        editMenu.getItems().addAll(undoItem, new SeparatorMenuItem(), cutItem, copyItem, pasteItem, new SeparatorMenuItem(), selectAllItem);

        // model menu
        modelMenu = new Menu("_Model");
        mergeModelsItem = new MenuItem("Merge models");
        // Merging reads a model file through RelationshipResolver and places its items in a new
        // tab. It is refused while the relational-model box is checked or any open tab has unsaved
        // changes. A failed or empty load leaves all tabs as they are.
        mergeModelsItem.setOnAction(event -> {

            // model merge is not valid, if relational model active
            if (relationalModelCheckBox.isSelected() == true) {
                return;
            } else {

                // merging is only allowed while no open model has unsaved changes
                for (Tab elem : modelTabs.getTabs()) {
                    EditorTab tab = (EditorTab) elem;
                    // A "*" in a tab title marks unsaved changes, which save and saveAs remove, so
                    // one dirty tab blocks the merge.
                    if (tab.getText().contains("*")) {
                        return;
                    }
                }

                // load items from a model file
                RelationshipResolver resolver = null;
                boolean result = false;
                // The resolver gets the controller as its owner. loadItems returning false means
                // there are no valid items to merge.
                resolver = new RelationshipResolver(owner);
                try {
                    // load items from selected file
                    result = resolver.loadItems();

                    // there are no valid items -> return
                    if (result == false) { return; }
                } catch (Exception loadExc) {
                    // loadItems passes on the IOException or ClassNotFoundException of reading a
                    // model file unchecked.
                    return;
                }

                // The new tab is named from the tab count, e.g. "erm2.erm" with two tabs open. It
                // has no file, so a later save goes through saveAs.
                activeModelTab = createTab(null);
                Iterator iter = resolver.getItems().iterator();
                while (iter.hasNext()) {
                    GraphicElement item = (GraphicElement) iter.next();
                    // Each loaded element is bound to the new editor's graphics context and made
                    // visible before it is added, the same steps open takes for a file.
                    item.setGraphics(activeModelTab.editor.getGraphicsContext2D());
                    item.visible = true;
                }

                // show items
                activeModelTab.editor.nextId();
                // Same order as open: next id, clear canvas, add items, redraw, then select the
                // tab and show the tree.
                activeModelTab.editor.clearCanvas();
                activeModelTab.editor.addItems(resolver.getItems());
                activeModelTab.editor.refreshView(true);
                modelTabs.getSelectionModel().select(activeModelTab);

                // show tree structure
                activeModelTab.editor.showTree();
            }
        });

        // visibility menu
        visibilityMenu = new Menu("_Visibility");
        // Disabled until open runs; the visibility items still pass their actions to the shared
        // handler.
        visibilityMenu.setDisable(true);
        allVisibilityItem = new RadioMenuItem("All");
        allVisibilityItem.setSelected(true);
        allVisibilityItem.addEventHandler(ActionEvent.ACTION, actionHandler);
        esRsVisibilityItem = new RadioMenuItem("ES + RS");
        esRsVisibilityItem.addEventHandler(ActionEvent.ACTION, actionHandler);
        esRsKeysVisibilityItem = new RadioMenuItem("ES + RS + KEYS");
        esRsKeysVisibilityItem.addEventHandler(ActionEvent.ACTION, actionHandler);
        textVisibilityItem = new RadioMenuItem("Text");
        textVisibilityItem.addEventHandler(ActionEvent.ACTION, actionHandler);
        // Text is checked and stays outside visibilityGroup, so it toggles on its own, while All,
        // ES + RS and ES + RS + KEYS exclude each other.
        textVisibilityItem.setSelected(true);
        modelMenu.getItems().addAll(visibilityMenu, mergeModelsItem);

        // add visibility items
        visibilityMenu.getItems().addAll(allVisibilityItem, esRsVisibilityItem, esRsKeysVisibilityItem, textVisibilityItem);
        ToggleGroup visibilityGroup = new ToggleGroup();
        visibilityGroup.getToggles().addAll(allVisibilityItem, esRsVisibilityItem, esRsKeysVisibilityItem);

        // help menu
        helpMenu = new Menu("_Help");
        versionItem = new MenuItem("Version");
        versionItem.addEventHandler(ActionEvent.ACTION, actionHandler);
        versionItem.setOnAction(actionEvent -> {
        });
        downloadItem = new MenuItem("_Download");
        // Opens the download page in the system browser through java.awt.Desktop; URL and browser
        // errors are only printed.
        downloadItem.setOnAction(event -> {
            try{
                final URL webLink = new URL("https://www.vendor.example/"); // download page
                Desktop.getDesktop().browse(webLink.toURI());
            }
            catch (IOException | URISyntaxException e){
                e.printStackTrace();
            }
        });

        // add help menu item
        helpMenu.getItems().addAll(downloadItem, versionItem);
        // Menus appear as File, Edit, Model and Help above the content pane.
        menuBar.getMenus().addAll(fileMenu, editMenu, modelMenu, helpMenu);
        mainBox.getChildren().addAll(menuBar, contentPane);
        // The initial scene is 1300 by 870 pixels, and the stage is sized to it.
        Scene scene = new Scene(mainBox, 1300, 870);
        this.setScene(scene);
        this.sizeToScene();

        // set icon
        this.getIcons().add(Resources.erdLogoImage);

        // show window
        this.show();
    }

    /**
     * save graphics image of erm model
     */
    public final void exportPng() {
        // Asks for a PNG file and writes a snapshot of the active editor, sized to the editor's
        // extent. Cancelling the dialog writes nothing, and a write error is only printed.
        FileChooser exportChooser = new FileChooser();
        // The chooser starts at the file system root.
        exportChooser.setInitialDirectory(new File("/"));
        exportChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("PNG", "*.png"));
        exportChooser.setTitle("Export Map to png");
        File pngFile = null;

        if ((pngFile = exportChooser.showSaveDialog(this)) != null) {
            // getExtent returns width then height, and both are truncated to int for the image.
            // For example, an extent of 812.6 by 540.2 gives an 812 by 540 image.
            double[] canvasDim = activeModelTab.editor.getExtent();
            WritableImage canvasImage = new WritableImage((int) canvasDim[0], (int) canvasDim[1]);
            try {
                SnapshotParameters params = new SnapshotParameters();
                // Areas of the snapshot not painted by the editor are filled with this dark color
                // instead of being transparent.
                params.setFill(Paint.valueOf("rgb(27, 27, 30)"));
                // The FX snapshot is converted to an AWT image because ImageIO writes AWT images.
                ImageIO.write(SwingFXUtils.fromFXImage(activeModelTab.editor.snapshot(params, canvasImage), null),
                        "png", pngFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * save erm model
     *
     * @return true if the model was written
     */
    public final boolean saveAs() {
        // Returns false when no editor is active, when the dialog is cancelled or when writing
        // fails; only a completed write returns true.
        if(activeModelTab == null || activeModelTab.editor == null) { return false; }

        // select file and store full path
        FileChooser saveChooser = new FileChooser();
        saveChooser.setInitialDirectory(new File(System.getProperty("user.home")));
        String modelName = getActiveTab().getText();
        // The proposed name is the tab title without its "*", e.g. "erm0.erm*" becomes "erm0.erm".
        saveChooser.setInitialFileName(modelName.replace("*", ""));
        saveChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("ERM", "*.erm"));
        saveChooser.setTitle("Save model as ...");
        File ermFile = null;

        // retrieve selected file
        if ((ermFile = saveChooser.showSaveDialog(this)) != null) {

            // save file to disk
            activeModelTab.editor.setTitle(ermFile.getParentFile().getAbsolutePath());
            // The editor title takes the chosen folder before the write, so it changes even when
            // the write then fails.
            try {
                try (ObjectOutputStream ostream = new ObjectOutputStream(new FileOutputStream(ermFile))) {
                    // Writes the editor's whole item list as one serialized object. Open reads it
                    // back as an ArrayList of GraphicElement, so the two must stay in step.
                    // try-with-resources closes the stream even if the write throws.
                    ostream.writeObject(activeModelTab.editor.getItems());
                }
                activeModelTab.editor.setFile(ermFile);
                // The database name derives from the file name: "shop.erm" gives "shopdb".
                String dbName = ermFile.getName().replace(".erm", "") + "db";
                activeModelTab.editor.getModel().setDatabaseName(dbName);
                // Setting the tab text to the bare file name also drops the unsaved-changes "*".
                activeModelTab.setText(ermFile.getName());
                return true;
            } catch (IOException saveExc) {
                // If the write fails, an error is shown, the method returns false and the tab
                // text and stored file stay unchanged.
                new Alert(Alert.AlertType.ERROR, "The model could not be saved: " + saveExc.getMessage()).showAndWait();
                return false;
            }
        }

        return false;
    }

    /**
     * save erm model (overwrite current file)
     */
    public final void save() {
        // Does nothing without an active editor. A model that has never been saved goes through
        // saveAs; any other is overwritten in its current file.
        if(activeModelTab == null || activeModelTab.editor == null) { return; }
        if (activeModelTab.editor.getFile() == null) {

            // select new file
            boolean result = saveAs();
            if(result) {
                String modelName = getActiveTab().getText();
                modelName = modelName.replace("*", "");
                activeModelTab.setText(modelName);
            }
        } else {

            // write into current file
            try {
                // Overwrites the current file in place. On failure the stack trace is printed, an
                // error is shown and the "*" stays in the tab title.
                activeModelTab.editor.setTitle(activeModelTab.editor.getFile().getParentFile().getAbsolutePath());
                // Same format as saveAs: the editor's item list as one serialized object,
                // replacing the file's former contents.
                try (ObjectOutputStream ostream = new ObjectOutputStream(new FileOutputStream(activeModelTab.editor.getFile()))) {
                    ostream.writeObject(activeModelTab.editor.getItems());
                }
                String tabName = activeModelTab.getText();
                tabName = tabName.replace("*", "");
                // Dropping "*" marks the tab clean only after the stream has closed without error,
                // e.g. "shop.erm*" becomes "shop.erm".
                activeModelTab.setText(tabName);
            } catch (IOException saveExc) {
                saveExc.printStackTrace();
                new Alert(Alert.AlertType.ERROR, "The model could not be saved: " + saveExc.getMessage()).showAndWait();
            }
        }
    }

    /**
     * open erm model from disk
     */
    public final void open() {

        // display dialog
        FileChooser openChooser = new FileChooser();
        // The chooser starts in the current model's folder when its editor has a title and a
        // file, otherwise at the root.
        if (activeModelTab != null && activeModelTab.editor != null && activeModelTab.editor.getTitle() != null && activeModelTab.editor.getFile() != null) {
            // Parent folder of the current model file.
            openChooser.setInitialDirectory(new File(activeModelTab.editor.getFile().getParentFile().getAbsolutePath()));
        } else {
            openChooser.setInitialDirectory(new File("/"));
        }
        openChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("ERM", "*.erm"));
        openChooser.setTitle("Open model");

        // model file
        File model = null;
        // showOpenDialog returns null on cancel; the selection-mode reset after this block runs
        // either way.
        if ((model = openChooser.showOpenDialog(this)) != null) {

            // clear element list
            elementList.getItems().clear();
            // The tab is created before the file is read; a file that fails to load removes it
            // again and shows an error.
            activeModelTab = createTab(model);
            // The editor title becomes the folder that holds the model file.
            activeModelTab.editor.setTitle(model.getParentFile().getAbsolutePath());

            try (ObjectInputStream istream = new ObjectInputStream(new FileInputStream(model))) {
                // Deserialization filter: "at.fos.ermodel.**" admits the application's package and
                // its subpackages, "java.lang.*" and the other java entries admit classes of those
                // packages only, and the final "!*" rejects every other class. A rejected class
                // makes readObject throw InvalidClassException, an IOException, which the catch
                // below handles.
                istream.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
                        "at.fos.ermodel.**;java.lang.*;java.util.*;java.time.*;java.math.*;!*"));
                // Expects the ArrayList written by save and saveAs, and treats each element as a
                // GraphicElement.
                ArrayList items = (ArrayList) istream.readObject();
                Iterator iter = items.iterator();
                while (iter.hasNext()) {
                    GraphicElement item = (GraphicElement) iter.next();
                    // Binds every element to the new editor's graphics context and makes it
                    // visible before the items are added.
                    item.setGraphics(activeModelTab.editor.getGraphicsContext2D());
                    item.visible = true;
                }
                activeModelTab.editor.nextId();
                activeModelTab.editor.clearCanvas();
                activeModelTab.editor.addItems(items);
                activeModelTab.editor.refreshView(true);
                // The file is stored only after the items have loaded, and a later save overwrites
                // this file.
                activeModelTab.editor.setFile(model);
                activeModelTab.setText(model.getName());
                modelTabs.getSelectionModel().select(activeModelTab);

                // show tree structure
                activeModelTab.editor.showTree();
                istream.close();
            } catch (IOException | ClassNotFoundException openExc) {
                openExc.printStackTrace();
                // Removes the half-built tab and falls back to whatever tab the pane now selects,
                // which is null when no tab remains.
                modelTabs.getTabs().remove(activeModelTab);
                activeModelTab = (EditorTab) modelTabs.getSelectionModel().getSelectedItem();
                new Alert(Alert.AlertType.ERROR, "The model could not be opened: " + openExc.getMessage()).showAndWait();
            }
        }

        // ensure selection mode is active
        selectionModeButton.setSelected(true);
        // Swaps the label colors to mark selection mode, the reverse of the colors set at
        // construction.
        modeLabel.setStyle("-fx-text-fill:white");
        selectionModeButton.setStyle("-fx-text-fill:red");
        // The visibility filters become available after any open attempt, including a cancelled
        // one.
        visibilityMenu.setDisable(false);
    }

    /**
     * @return the active model tab
     */
    public final EditorTab getActiveTab() { return activeModelTab; }

    /**
     * @param tab the new active model tab
     */
    public final void setActiveTab(EditorTab tab) { activeModelTab = tab; }

    /**
     * creates a new model tab and adds it to the tab pane
     *
     * @param erm model file, may be null
     * @return the new tab
     */
    public final EditorTab createTab(File erm) {
        // New tab names come from the number of tabs before adding, e.g. "erm0.erm" for the first
        // tab and "erm2.erm" when two tabs exist.
        int tabCount = modelTabs.getTabs().size();
        // A null file marks a new model; open passes the chosen file.
        EditorTab tab = new EditorTab(this, "erm" + tabCount + ".erm", erm);
        // The tab is added but not selected by this method; open and the merge action select it
        // themselves.
        modelTabs.getTabs().add(tab);
        return tab;
    }

    /**
     * @return the stored items
     */
    public final ArrayList getItems() { return items; }

    /**
     * @param items the items to store
     */
    public final void setItems(ArrayList items) { this.items = items; }

    /**
     * add hover event to tool buttons
     * @param button
     */
    private void addHoverEffect(ButtonBase button) {
        // Replaces any mouse-entered handler on the button. Hover shows a hand cursor over the
        // whole scene, tints the button's graphic when it has one, and adds a red shadow;
        // text-only buttons and check boxes get the cursor and shadow only.
        button.setOnMouseEntered(mouseEvent -> {
            this.getScene().getRoot().setCursor(Cursor.HAND);
            if(button.getGraphic() != null) {
                GuiUtils.applyColorAdjust(button.getGraphic(), 1.4, 1.1, 0.4, 0.3, 0.4, -0.2);
            }
            GuiUtils.applyShadow(button, Resources.redColor);
        });

        // Replaces any mouse-exited handler. Leaving restores the default cursor, clears the
        // graphic tint and removes the hover shadow.
        button.setOnMouseExited(mouseEvent -> {
            this.getScene().getRoot().setCursor(Cursor.DEFAULT);
            if(button.getGraphic() != null) {
                GuiUtils.clearColorAdjust(button.getGraphic());
            }
            // setEffect(null) removes any effect on the button itself, not only the shadow added
            // on hover.
            button.setEffect(null);
        });
    }
}
