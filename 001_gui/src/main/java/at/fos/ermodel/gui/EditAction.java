/*
 * Marks whether an edit adds something or removes it.
 */
package at.fos.ermodel.gui;

public enum EditAction {
    ADD, REMOVE
}
