package at.fos.ermodel.gui;

/**
 * Checked exception for GUI errors; it carries only a message.
 */
public final class GuiException extends Exception {

    /**
     * Constructor
     *
     * @param message exception message
     */
    public GuiException(String message) {
        super(message);
    }
}
