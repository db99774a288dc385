package at.fos.ermodel.gui;

/**
 * Foreign-key target of a ColumnInfo: the referenced table's name and the referenced column.
 */
public final class ColumnRef {

    private final String name;
    private final String columns;

    public ColumnRef(final String name, final String columns) {
        this.name = name;
        this.columns = columns;
    }

    public final String getName() {
        return name;
    }

    public final String getColumns() {
        return columns;
    }
}
