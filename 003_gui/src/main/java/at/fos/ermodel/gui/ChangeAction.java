package at.fos.ermodel.gui;

/**
 * Kind of change to an item: added or removed.
 */
public enum ChangeAction {
    /**
     * enum for add
     */
    ADD,
    /**
     * enum for remove
     */
    REMOVE
}
