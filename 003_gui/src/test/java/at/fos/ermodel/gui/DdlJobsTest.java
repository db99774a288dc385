package at.fos.ermodel.gui;

import static at.fos.ermodel.gui.FxDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.scene.control.ButtonBase;
import javafx.scene.control.Labeled;
import javafx.scene.control.TitledPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs: Create DDL as a MySQL and as an MSSQL script, with generated INSERT data. */
class DdlJobsTest {

    @TempDir
    Path folder;

    private EditorController window;

    /**
     * Customer(id, name) --(0,n)-- orders --(0,n)-- Product(nr), with data generation set on
     * each attribute and three Customer rows, all through the dialogs.
     */
    @BeforeEach
    void drawModel() {
        window = FxDriver.start();
        GraphicElement customer = draw(window, window.entitySetButton, 100, 100, "Customer");
        GraphicElement orders = draw(window, window.relationshipButton, 400, 100, "orders");
        GraphicElement product = draw(window, window.entitySetButton, 700, 100, "Product");
        GraphicElement id = draw(window, window.primaryKeyButton, 50, 300, "id");
        GraphicElement name = draw(window, window.valueAttributeButton, 200, 300, "name");
        GraphicElement nr = draw(window, window.primaryKeyButton, 700, 300, "nr");
        connect(window, window.attributeToEntityButton, id, 2, customer, 4, null, null);
        connect(window, window.attributeToEntityButton, name, 2, customer, 4, null, null);
        connect(window, window.attributeToEntityButton, nr, 2, product, 4, null, null);
        connect(window, window.entitySetToRelationshipButton, customer, 3, orders, 1, "0", "n");
        connect(window, window.entitySetToRelationshipButton, product, 1, orders, 3, "0", "n");
        generate(window, id, "Random Integer");
        generate(window, name, "Random Firstname");
        generate(window, nr, "Random Integer");
        choose(contextMenu(window, 100, 100), "ES/RS Transformation");
        TransformationDialog rows = awaitWindow(TransformationDialog.class);
        fx(() -> rows.getNumberRowsField().setText("3"));
        press(rows, "Ok");
        settle();
        use(window.relationalModelCheckBox);
    }

    @AfterEach
    void closeProgram() {
        FxDriver.close(window);
    }

    /** The control with the caption in the toolbar's "Create DDL" pane. */
    private ButtonBase ddl(String caption) {
        return fx(() -> window.toolGrid.getChildren().stream().filter(n -> n instanceof TitledPane)
                .map(n -> (TitledPane) n).filter(p -> p.getText().equals("Create DDL")).findFirst().get()
                .getContent().lookupAll("*").stream().filter(n -> n instanceof ButtonBase)
                .map(n -> (ButtonBase) n).filter(b -> caption.equals(((Labeled) b).getText())).findFirst().get());
    }

    /** Presses "Generate/Save DDL script", saves as the file and waits for the script. */
    private String generateScript(String fileName) throws Exception {
        File file = folder.resolve(fileName).toFile();
        ButtonBase button = ddl("Generate/Save DDL script");
        later(button::fire);
        chooseFile("Save sql script as", file, true);
        awaitWindow(ProgressDialog.class);
        awaitClosed(ProgressDialog.class);
        return Files.readString(file.toPath());
    }

    private static int count(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        int n = 0;
        while (m.find()) {
            n++;
        }
        return n;
    }

    @Test
    void mySqlScriptWithTablesForeignKeysAndInserts() throws Exception {
        use(ddl("Add current date to db-name"));
        use(ddl("Generate insert statement"));
        String script = generateScript("shop.sql");
        String db = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "erdb";
        assertTrue(script.contains("drop database if exists " + db + ";\ncreate database " + db + ";\nuse " + db
                + ";\n-- switch autocommit off\nset autocommit=0;\n"), script);
        assertTrue(script.contains("create table c_customer(\n     c_id int not null,\n     c_name varchar(100) not null,\n"
                + "     primary key(c_id)\n);\n"), script);
        assertTrue(script.contains("create table o_orders(\n     o_c_id int not null,\n     o_p_nr int not null,\n"
                + "     primary key(o_c_id,o_p_nr)\n);"), script);
        assertTrue(script.contains("alter table o_orders\n"), script);
        assertTrue(script.contains("add foreign key (o_c_id) references c_customer(c_id) on delete restrict on update restrict"), script);
        assertTrue(script.contains("add foreign key (o_p_nr) references p_product(p_nr) on delete restrict on update restrict"), script);
        // one statement per table with one row each: three Customer rows, one orders row
        assertEquals(1, count(script, "insert into c_customer\\(c_id,c_name\\) values\n"), script);
        assertEquals(3, count(script, "\t\t\\('[^']+','[A-Z][a-z]+'\\)[,;]\n"), script);
        assertFalse(script.contains("begin transaction") || script.contains("identity_insert"), script);
        assertTrue(script.endsWith("-- commit all changes\ncommit;"), script);

        use(ddl("-> as multiple insert statements"));
        use(ddl("Add current date to db-name"));
        script = generateScript("rows.sql");
        assertTrue(script.contains("create database erm0db;"), script);
        assertEquals(3, count(script, "insert into c_customer\\(c_id,c_name\\) values\n\t\t\\('[^']+','[A-Z][a-z]+'\\);"), script);
        assertEquals(1, count(script, "insert into o_orders\\(o_c_id,o_p_nr\\) values\n"), script);
    }

    @Test
    void msSqlScriptChosenInTheCreateDdlPane() throws Exception {
        use(ddl("MSSQL"));
        use(ddl("Generate insert statement"));
        String script = generateScript("shop.sql");
        System.out.println("SCRIPT\n" + script);
        assertTrue(script.startsWith("-- #######"), script);
        assertTrue(script.contains("set implicit_transactions off;\n-- database-#############################################\n"
                + "use master;\ndrop database if exists erdb;\ncreate database erdb;\ngo \nuse erdb;\n"), script);
        assertTrue(script.contains("create table p_product(\n     p_nr int not null,\n     primary key(p_nr)\n);"), script);
        assertTrue(script.contains("alter table o_orders\nadd foreign key (o_c_id) references c_customer(c_id) on delete no action on update no action;\n"), script);
        assertTrue(script.contains("-- insert-#################################################\nbegin transaction;\n"), script);
        assertEquals(3, count(script, "\t\t\\('[^']+','[A-Z][a-z]+'\\)[,;]\n"), script);
        assertFalse(script.contains("auto_increment"), script);
    }
}
