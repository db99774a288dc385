package at.fos.ermodel.gui;

import static at.fos.ermodel.gui.FxDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Comparator;
import java.util.List;

import javafx.event.Event;
import javafx.scene.control.Cell;
import javafx.scene.control.Control;
import javafx.scene.control.IndexedCell;
import javafx.scene.control.TabPane;
import javafx.scene.control.TreeItem;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs: generate the relational model, transformation settings, the data generation check. */
class RelationalJobsTest {

    private EditorController window;
    private GraphicElement customer;
    private GraphicElement id;
    private GraphicElement name;
    private GraphicElement phone;

    /** Customer(id, name, phone*) --(0,n)-- orders --(0,n)-- Product(nr), drawn by the user. */
    @BeforeEach
    void drawModel() {
        window = FxDriver.start();
        customer = draw(window, window.entitySetButton, 100, 100, "Customer");
        GraphicElement orders = draw(window, window.relationshipButton, 400, 100, "orders");
        GraphicElement product = draw(window, window.entitySetButton, 700, 100, "Product");
        id = draw(window, window.primaryKeyButton, 50, 300, "id");
        name = draw(window, window.valueAttributeButton, 200, 300, "name");
        phone = draw(window, window.multiValueAttributeButton, 350, 300, "phone");
        GraphicElement nr = draw(window, window.primaryKeyButton, 700, 300, "nr");
        for (GraphicElement attribute : List.of(id, name, phone)) {
            connect(window, window.attributeToEntityButton, attribute, 2, customer, 4, null, null);
        }
        connect(window, window.attributeToEntityButton, nr, 2, product, 4, null, null);
        connect(window, window.entitySetToRelationshipButton, customer, 3, orders, 1, "0", "n");
        connect(window, window.entitySetToRelationshipButton, product, 1, orders, 3, "0", "n");
        use(window.selectionModeButton);
        use(window.expandToggle);
    }

    @AfterEach
    void closeProgram() {
        FxDriver.close(window);
    }

    /** The texts of the cells the view shows, after it is laid out. */
    private static List<String> shown(Control view) {
        return fx(() -> {
            view.getScene().getRoot().applyCss();
            view.getScene().getRoot().layout();
            return view.lookupAll(".cell").stream().map(c -> (IndexedCell<?>) c).filter(c -> !c.isEmpty())
                    .sorted(Comparator.comparingInt(IndexedCell::getIndex)).map(Cell::getText).toList();
        });
    }

    /** Clicks the row of the view that shows the text. */
    private static void clickRow(Control view, String text) {
        shown(view);
        IndexedCell<?> cell = fx(() -> view.lookupAll(".cell").stream().map(c -> (IndexedCell<?>) c)
                .filter(c -> !c.isEmpty() && text.equals(c.getText())).findFirst().get());
        click(cell, 5, 5);
        settle();
    }

    private void showRelationalModel() {
        use(window.relationalModelCheckBox);
        fx(() -> ((TabPane) window.infoPane.getCenter()).getSelectionModel().select(1));
    }

    private List<String> tables() {
        return fx(() -> window.elementTreeItem.getChildren().stream()
                .map(i -> ((RelationalTable) ((TreeItem<?>) i).getValue()).getName()).toList());
    }

    @Test
    void generateRelationalModelShowsTablesAndColumns() {
        showRelationalModel();
        assertEquals(List.of("c_customer", "o_orders", "p_phone_mvt", "p_product"), tables());
        assertEquals(List.of("c_customer", "o_orders", "p_phone_mvt", "p_product"), shown(window.elementTree));
        // the first table is selected and its columns listed, keys first
        assertEquals(List.of("c_id@PK,varchar(100)", "c_name@varchar(100)"), shown(window.modelTree));

        clickRow(window.elementTree, "o_orders");
        assertEquals(List.of("o_c_id@PFK,varchar(100)", "o_p_nr@PFK,varchar(100)"), shown(window.modelTree));
        clickRow(window.elementTree, "p_phone_mvt");
        assertEquals(List.of("p_phone@PK,varchar(100)", "p_c_id@FK,varchar(100)"), shown(window.modelTree));
    }

    @Test
    void esRsTransformationKeepsTableNameWhenConfirmedUnchanged() {
        choose(contextMenu(window, 100, 100), "ES/RS Transformation");
        TransformationDialog dialog = awaitWindow(TransformationDialog.class);
        assertEquals("customer", fx(() -> dialog.getRelationNameField().getText()));
        assertEquals("c_", fx(() -> dialog.getRelationPrefixField().getText()));
        press(dialog, "Ok");
        settle();
        showRelationalModel();
        assertEquals("c_customer", tables().get(0));
    }

    @Test
    void transformationSettingsChangeTablesAndColumns() {
        choose(contextMenu(window, 100, 100), "ES/RS Transformation");
        TransformationDialog table = awaitWindow(TransformationDialog.class);
        fx(() -> {
            table.getRelationNameField().setText("client");
            table.getRelationPrefixField().setText("k_");
        });
        press(table, "Ok");
        settle();

        choose(contextMenu(window, 200, 300), "Attribute Transformation");
        ColumnDialog column = awaitWindow(ColumnDialog.class);
        fx(() -> {
            column.getColumnNameField().setText("fullname");
            column.getColumnDatatypeField().setText("varchar(50)");
        });
        press(column, "Ok");
        settle();

        choose(contextMenu(window, 350, 300), "Attribute Transformation");
        CreateColumnDialog multi = awaitWindow(CreateColumnDialog.class);
        assertEquals("phone_mvt", fx(() -> multi.getRelationNameField().getText()));
        assertEquals("p_", fx(() -> multi.getRelationPraefixField().getText()));
        fx(() -> {
            multi.getRelationNameField().setText("phones");
            multi.getRelationPraefixField().setText("x_");
        });
        press(multi, "Ok");
        settle();
        assertEquals("phones", ((ColumnProperties) phone).getMVRelationName());
        assertEquals("x_", ((ColumnProperties) phone).getMVRelationNamePraefix());

        showRelationalModel();
        assertEquals(List.of("k_client", "o_orders", "p_product", "x_phones"), tables());
        assertEquals(List.of("k_id@PK,varchar(100)", "k_fullname@varchar(50)"), shown(window.modelTree));
        clickRow(window.elementTree, "x_phones");
        assertEquals(List.of("x_phone@PK,varchar(100)", "x_k_id@FK,varchar(100)"), shown(window.modelTree));
    }

    @Test
    void cancelAndClosingTheWindowKeepTheSettings() {
        generate(window, name, "Random Integer");
        fx(() -> ((ColumnProperties) name).setDataType("bigint"));
        choose(contextMenu(window, 200, 300), "Attribute Transformation");
        ColumnDialog column = awaitWindow(ColumnDialog.class);
        fx(() -> column.getDataGenerationBox().getSelectionModel().select("Random Boolean"));
        press(column, "Cancel");
        settle();
        assertEquals("bigint", ((ColumnProperties) name).getDataType());
        assertEquals("Random Integer", ((ColumnProperties) name).getDataGenerationType());

        // the window's close control cancels each transformation dialog
        choose(contextMenu(window, 200, 300), "Attribute Transformation");
        ColumnDialog closed = awaitWindow(ColumnDialog.class);
        fx(() -> closed.getColumnNameField().setText("fullname"));
        closeWindow(closed);
        assertEquals("name", ((ColumnProperties) name).getColumnName());

        choose(contextMenu(window, 350, 300), "Attribute Transformation");
        CreateColumnDialog multi = awaitWindow(CreateColumnDialog.class);
        fx(() -> multi.getRelationNameField().setText("phones"));
        closeWindow(multi);
        assertEquals("phone_mvt", ((ColumnProperties) phone).getMVRelationName());

        choose(contextMenu(window, 100, 100), "ES/RS Transformation");
        TransformationDialog table = awaitWindow(TransformationDialog.class);
        fx(() -> table.getRelationNameField().setText("client"));
        closeWindow(table);
        assertEquals("customer", ((ColumnSettings) customer).getRelationName());
    }

    /** Asks the window to close, as its title bar's close control does. */
    private static void closeWindow(Window dialog) {
        later(() -> Event.fireEvent(dialog, new WindowEvent(dialog, WindowEvent.WINDOW_CLOSE_REQUEST)));
        settle();
        assertFalse(fx(() -> dialog.isShowing()));
    }

    @Test
    void dataGenerationCheckMarksWhatIsReady() {
        use(window.dataCheckBox);
        assertEquals(List.of("Customer ... ok", "id@varchar(100) ", "name@varchar(100) ", "nr@varchar(100) ",
                "orders ... ok", "phone@varchar(100) ... ok", "Product ... ok"), shown(window.elementList));

        generate(window, id, "Random Integer");
        assertEquals("id@int ... ok", shown(window.elementList).get(1));
        use(window.dataCheckBox);
        assertEquals("[1]Customer", shown(window.elementList).get(0));
    }
}
