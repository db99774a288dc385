package at.fos.ermodel.gui;

/**
 * Accessors for the properties of one column as edited in the GUI, from nullability and data type
 * to label, prefix and suffix.
 */
public interface ColumnProperties {

    boolean isNullable();

    void setNullable(boolean nullable);

    String getSchema();

    void setSchema(String schema);

    String getTableName();

    void setTableName(String tableName);

    String getComment();

    void setComment(String comment);

    String getAlias();

    void setAlias(String alias);

    String getDataType();

    void setDataType(String datatype);

    boolean isUnique();

    void setUnique(boolean unique);

    boolean isIndexed();

    void setIndexed(boolean isIndexed);

    /**
     * Read side of setSize.
     */
    long getSize2();

    void setSize(long size);

    boolean isReadOnly();

    void setReadOnly(boolean readOnly);

    boolean isVisible();

    void setVisible(boolean visible);

    String getDefaultValue();

    void setDefaultValue(String defaultValue);

    String getTarget();

    void setTarget(String target);

    String getLabel();

    void setLabel(String label);

    String getPrefix();

    void setPrefix(String prefix);

    String getSuffix();

    void setSuffix(String suffix);
}
