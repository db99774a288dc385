package at.fos.ermodel.gui;

import static at.fos.ermodel.gui.FxDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs: save, save as and open an .erm file; merge models; export a PNG. */
class FileJobsTest {

    @TempDir
    Path folder;

    private EditorController window;
    private GraphicElement customer;

    @BeforeEach
    void drawCustomerWithKey() {
        window = FxDriver.start();
        customer = draw(window, window.entitySetButton, 100, 100, "Customer");
        GraphicElement id = draw(window, window.primaryKeyButton, 100, 300, "id");
        connect(window, window.attributeToEntityButton, id, 2, customer, 4, null, null);
    }

    @AfterEach
    void closeProgram() {
        FxDriver.close(window);
    }

    private List<?> items() {
        return fx(() -> List.copyOf(window.getActiveTab().editor.getItems()));
    }

    private File saveAs(String name) {
        File file = folder.resolve(name).toFile();
        later(window.saveAsItem::fire);
        chooseFile("Save model as", file, true);
        settle();
        return file;
    }

    @Test
    void saveSaveAsAndOpenBringTheDiagramBack() {
        File file = saveAs("shop.erm");
        assertTrue(file.length() > 0);
        assertEquals("shop.erm", fx(() -> window.getActiveTab().getText()));
        assertEquals("shopdb", fx(() -> window.getActiveTab().editor.getModel().getDatabaseName()));

        draw(window, window.relationshipButton, 400, 100, "orders");
        assertEquals("shop.erm*", fx(() -> window.getActiveTab().getText()));
        use(window.saveItem);
        assertEquals("shop.erm", fx(() -> window.getActiveTab().getText()));

        later(window.openItem::fire);
        chooseFile("Open model", file, false);
        settle();
        assertEquals(2, fx(() -> window.modelTabs.getTabs().size()));
        assertEquals("shop.erm", fx(() -> window.getActiveTab().getText()));
        List<?> opened = items();
        assertEquals(List.of("Customer", "id@varchar(100)", "id[-]Customer", "orders"),
                opened.stream().map(e -> ((GraphicElement) e).describe()).toList());
        assertNotSame(customer, opened.get(0));
        assertSame(opened.get(0), ((Connection) opened.get(2)).getEndElement());
        assertEquals(opened, fx(() -> List.copyOf(window.elementList.getItems())));
        assertTrue(fx(window.selectionModeButton::isSelected));
    }

    @Test
    void mergeJoinsTheSavedModelsOfAllTabs() {
        saveAs("a.erm");
        use(window.newItem);
        GraphicElement customerB = draw(window, window.entitySetButton, 100, 100, "Customer");
        GraphicElement name = draw(window, window.valueAttributeButton, 300, 300, "name");
        connect(window, window.attributeToEntityButton, name, 2, customerB, 4, null, null);
        draw(window, window.entitySetButton, 500, 100, "Product");
        saveAs("b.erm");

        use(menuItem(window, "Merge models"));
        settle();
        assertEquals(3, fx(() -> window.modelTabs.getTabs().size()));
        List<?> merged = items();
        assertEquals(List.of("Customer", "id@varchar(100)", "id[-]Customer", "name@varchar(100)",
                "name[-]Customer", "Product"), merged.stream().map(e -> ((GraphicElement) e).describe()).toList());
        // the second file's Customer is dropped and its line joined to the first one's
        assertSame(merged.get(0), ((Connection) merged.get(4)).getEndElement());
        assertEquals(List.of(1L, 2L, 3L, 4L, 5L, 6L),
                merged.stream().map(e -> ((GraphicElement) e).getElementId()).toList());
    }

    @Test
    void exportWritesAPngOfTheDiagram() throws Exception {
        File png = folder.resolve("model.png").toFile();
        later(window.exportItem::fire);
        chooseFile("Export Map to png", png, true);
        settle();
        BufferedImage image = ImageIO.read(png);
        double[] extent = fx(() -> window.getActiveTab().editor.getExtent());
        assertEquals((int) extent[0], image.getWidth());
        assertEquals((int) extent[1], image.getHeight());
        // Customer's left border is drawn, the background around it is the export's dark fill
        int left = (int) anchor(customer, 1)[0];
        assertNotEquals(image.getRGB(left - 5, 100), image.getRGB(left, 100));
        assertEquals(0xff1b1b1e, image.getRGB(left - 5, 100));
    }
}
