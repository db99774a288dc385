package at.fos.ermodel.gui;

import static at.fos.ermodel.gui.FxDriver.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MainAppTest {

    @Test
    void startOpensMainWindowWithFirstModelTab() {
        EditorController window = FxDriver.start();
        try {
            assertTrue(fx(window::isShowing));
            assertEquals(1, fx(() -> window.modelTabs.getTabs().size()));
            EditorTab tab = fx(window::getActiveTab);
            assertEquals("erm0.erm", fx(tab::getText));
            assertInstanceOf(DiagramCanvas.class, tab.editor);
            // the window starts in entity-set creation mode
            assertTrue(fx(window.entitySetButton::isSelected));
        } finally {
            FxDriver.close(window);
        }
    }
}
