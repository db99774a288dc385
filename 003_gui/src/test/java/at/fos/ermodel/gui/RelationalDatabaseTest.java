package at.fos.ermodel.gui;

import static at.fos.ermodel.gui.FxDriver.fx;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rules of the MySQL and MSSQL scripts and of the generated INSERT data. */
class RelationalDatabaseTest {

    @TempDir
    Path folder;

    private DiagramBuilder d;

    @BeforeEach
    void startProgram() {
        d = new DiagramBuilder();
    }

    @AfterEach
    void closeProgram() {
        d.close();
    }

    /** Sets the attribute's data generation as the Attribute Transformation dialog stores it. */
    private static <T extends AttributeShape> T generated(T attribute, String type, String par1, String par2) {
        attribute.setDataGenerationType(type);
        attribute.setPar1(par1);
        attribute.setPar2(par2);
        return attribute;
    }

    /** Builds the relational model and a script, as the DDL button's worker does. */
    private String script(boolean msSql, boolean inserts, boolean oneStatementPerRow) throws GuiException {
        assertTrue(d.resolve());
        RelationalDatabase model = fx(() -> {
            new ProgressDialog(d.window);
            return d.canvas.getModel();
        });
        return (msSql ? model.buildMsSqlScript(inserts, false, oneStatementPerRow)
                : model.buildMySqlScript(inserts, false, oneStatementPerRow)).toString();
    }

    /** The values of each row inserted into the table, in column order. */
    private static List<List<String>> rows(String script, String table) {
        List<List<String>> rows = new ArrayList<>();
        Matcher block = Pattern.compile("insert into " + table + "\\([^)]*\\) values\n((?:\t\t\\(.*\\)[,;]\n?)+)").matcher(script);
        while (block.find()) {
            for (String line : block.group(1).split("\n")) {
                String inner = line.substring(line.indexOf('(') + 2, line.lastIndexOf(')') - 1);
                rows.add(List.of(inner.split("','", -1)));
            }
        }
        return rows;
    }

    @Test
    void autoincrementKeyInBothDialects() throws Exception {
        EntityShape customer = d.entity("Customer");
        customer.setNumberRowsToInsert(3);
        KeyAttributeShape id = d.key("id", customer);
        id.setIsAutoincrement(true);
        id.setAutoincrementStartAt(100);
        id.setDataType("bigint");
        generated(d.attribute("name", customer), "Random Lastname", null, null);

        String mySql = script(false, true, false);
        assertTrue(mySql.contains("create table c_customer(\n     c_id bigint not null auto_increment ,\n"
                + "     c_name varchar(100) not null,\n     primary key(c_id)\n)auto_increment=100;\n"), mySql);
        assertEquals(List.of("100", "101", "102"), rows(mySql, "c_customer").stream().map(r -> r.get(0)).toList());

        String msSql = script(true, true, false);
        assertTrue(msSql.contains("     c_id bigint not null identity (100,1) ,\n"), msSql);
        assertTrue(msSql.contains("\n-- table c_customer\nset identity_insert c_customer on;\n\ninsert into c_customer(c_id,c_name) values\n"), msSql);
        assertTrue(msSql.contains("');\n\nset identity_insert c_customer off;\n"), msSql);
    }

    @Test
    void twoAutoincrementColumnsAreRefused() {
        EntityShape customer = d.entity("Customer");
        d.key("id", customer).setIsAutoincrement(true);
        d.attribute("nr", customer).setIsAutoincrement(true);
        GuiException refused = assertThrows(GuiException.class, () -> script(false, false, false));
        assertEquals("There is only one autoincrement value allowed, and it must be the key. Table: c_customer",
                refused.getMessage());
    }

    @Test
    void insertsAreRefusedForUnsetColumnsAndTables() {
        EntityShape customer = d.entity("Customer");
        generated(d.key("id", customer), "Random Integer", "0", "100");
        d.attribute("name", customer);
        GuiException unset = assertThrows(GuiException.class, () -> script(false, true, false));
        assertEquals("There are unset columns for insert statement generation:c_name", unset.getMessage());
        customer.setCreateInserts(false);
        GuiException table = assertThrows(GuiException.class, () -> script(true, true, false));
        assertEquals("Table is not set for generating inserts:c_customer", table.getMessage());
    }

    @Test
    void eachGenerationTypeGivesValuesOfItsKind() throws Exception {
        Path words = Files.write(folder.resolve("words.txt"), List.of("alpha", "beta", "gamma"));
        EntityShape item = d.entity("Item");
        item.setNumberRowsToInsert(30);
        generated(d.key("nr", item), "Random Integer", "10", "1000");
        generated(d.attribute("price", item), "Random Decimal", "3", "2");
        generated(d.attribute("code", item), "Random Text", "8", null);
        generated(d.attribute("made", item), "Random Date", "1.1.2000", "31.12.2000");
        generated(d.attribute("sold", item), "Random Boolean", null, null);
        generated(d.attribute("color", item), "Random Color", null, null);
        generated(d.attribute("word", item), "Extern", "words-" + System.nanoTime(), words.toString());
        d.attribute("note", item).setIsNullable(true);
        generated(d.attribute("memo", item), null, null, null).setIsNullable(true);

        String script = script(false, true, false);
        assertTrue(script.contains("insert into i_item(i_nr,i_price,i_code,i_made,i_sold,i_color,i_word) values\n"), script);
        List<List<String>> rows = rows(script, "i_item");
        assertFalse(rows.isEmpty());
        for (List<String> row : rows) {
            int nr = Integer.parseInt(row.get(0));
            assertTrue(nr > 10 && nr <= 1000, row.toString());
            assertTrue(row.get(1).matches("\\d{1,3}\\.\\d{1,2}"), row.toString());
            assertTrue(row.get(2).matches("[a-z]{8}"), row.toString());
            String[] date = row.get(3).split("-");
            assertEquals(2000, LocalDate.of(Integer.parseInt(date[0]), Integer.parseInt(date[1]),
                    Integer.parseInt(date[2])).getYear(), row.toString());
            assertTrue(row.get(4).matches("[01]"), row.toString());
            assertTrue(List.of("Red", "Green", "Blue", "Yellow", "Orange", "Purple", "Pink", "Brown", "Black", "White",
                    "Grey", "Silver", "Gold", "Beige", "Navy", "Teal", "Olive", "Maroon", "Turquoise", "Violet", "Indigo",
                    "Magenta", "Cyan", "Lime", "Coral", "Salmon", "Crimson", "Ivory", "Khaki", "Lavender", "Mint", "Ochre",
                    "Plum", "Ruby", "Sand", "Amber").contains(row.get(5)), row.toString());
            assertTrue(List.of("alpha", "beta", "gamma").contains(row.get(6)), row.toString());
        }
        // duplicate keys drop their rows, the rest keep distinct keys
        assertEquals(rows.size(), rows.stream().map(r -> r.get(0)).distinct().count());
    }

    @Test
    void rowsWithARepeatedKeyAreDropped() throws Exception {
        EntityShape item = d.entity("Item");
        item.setNumberRowsToInsert(30);
        generated(d.key("nr", item), "Random Integer", "0", "2");
        d.attribute("note", item).setIsNullable(true);
        List<List<String>> rows = rows(script(false, true, false), "i_item");
        assertEquals(2, rows.size());
        assertEquals(Set.of(List.of("1"), List.of("2")), Set.copyOf(rows));
    }

    @Test
    void tableWithoutRowsGetsNoInserts() throws Exception {
        EntityShape customer = d.entity("Customer");
        customer.setNumberRowsToInsert(2);
        generated(d.key("id", customer), "Random Integer", "0", "100");
        EntityShape archive = d.entity("Archive");
        archive.setNumberRowsToInsert(0);
        generated(d.key("nr", archive), "Random Integer", "0", "100");
        String script = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> script(false, true, false));
        assertEquals(2, rows(script, "c_customer").size());
        assertFalse(script.contains("insert into a_archive"), script);
    }

    @Test
    void uniqueColumnWithTooFewValuesIsRefused() throws Exception {
        GuiUtils.cache.remove("Random Mediatype");
        EntityShape medium = d.entity("Medium");
        medium.setNumberRowsToInsert(40);
        generated(d.key("id", medium), "Random Integer", "0", "100000");
        SimpleAttributeShape type = generated(d.attribute("type", medium), "Random Mediatype", null, null);
        type.setIsUnique(true);
        GuiException refused = assertTimeoutPreemptively(Duration.ofSeconds(20),
                () -> assertThrows(GuiException.class, () -> script(false, true, false)));
        assertTrue(refused.getMessage().startsWith("Column m_type is defined as unique. \nNot enough values"
                + " for generation mode\nMax numbers allowed: 16\n"), refused.getMessage());

        // the range modes count their values: till - from integers, two booleans, the days before till
        generated(type, "Random Integer", "0", "40");
        List<List<String>> rows = rows(script(false, true, false), "m_medium");
        assertFalse(rows.isEmpty());
        assertEquals(rows.size(), rows.stream().map(r -> r.get(1)).distinct().count());
        for (String[] range : new String[][] { { "Random Integer", "0", "39", "39" }, { "Random Boolean", null, null, "2" },
                { "Random Date", "1.1.2020", "10.1.2020", "9" } }) {
            generated(type, range[0], range[1], range[2]);
            refused = assertTimeoutPreemptively(Duration.ofSeconds(20),
                    () -> assertThrows(GuiException.class, () -> script(false, true, false)));
            assertTrue(refused.getMessage().contains("Max numbers allowed: " + range[3] + "\n"), refused.getMessage());
        }
    }

    @Test
    void foreignKeyValuesComeFromTheReferencedKeys() throws Exception {
        EntityShape customer = d.entity("Customer");
        customer.setNumberRowsToInsert(3);
        generated(d.key("id", customer), "Random Integer", "0", "1000000");
        EntityShape product = d.entity("Product");
        product.setNumberRowsToInsert(2);
        generated(d.key("nr", product), "Random Integer", "0", "1000000");
        RelationshipElement orders = d.relationship("orders");
        orders.setNumberRowsToInsert(4);
        d.link(customer, orders, "0", "n");
        d.link(product, orders, "0", "n");

        String script = script(false, true, true);
        List<String> customers = rows(script, "c_customer").stream().map(r -> r.get(0)).toList();
        List<String> products = rows(script, "p_product").stream().map(r -> r.get(0)).toList();
        List<List<String>> orderRows = rows(script, "o_orders");
        assertEquals(4, orderRows.size(), script);
        for (int r = 0; r < 4; r++) {
            assertEquals(List.of(customers.get(r % 3), products.get(r % 2)), orderRows.get(r));
        }
    }
}
