package at.fos.ermodel.gui;

/**
 * Smaller set of column accessors. The size is read through getSize3.
 */
public interface ColumnSettings {

    boolean isNullable();

    void setNullable(boolean isNullable);

    String getName();

    void setName(String name);

    String getComment();

    void setComment(String comment);

    boolean isUnique();

    void setUnique(boolean isUnique);

    long getSize3();

    void setSize(long size);
}
