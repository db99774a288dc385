package at.fos.ermodel.gui;

/*
 * Describes how a selected relation will be changed.
 */
public enum U4 {
	/**
	 * Reordering these constants changes their ordinal() values.
	 */
	ADD, REMOVE, CHANGE;
}
