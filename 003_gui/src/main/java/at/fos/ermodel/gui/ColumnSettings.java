package at.fos.ermodel.gui;

/**
 * Smaller set of column accessors, for the relation of an entity or relationship.
 */
public interface ColumnSettings {

    boolean getCreateRelation();

    void setCreateRelation(boolean createRelation);

    String getRelationPraefix();

    void setRelationPraefix(String relationPraefix);

    String getRelationName();

    void setRelationName(String relationName);

    boolean getCreateInserts();

    void setCreateInserts(boolean createInserts);

    long getNumberRowsToInsert();

    void setNumberRowsToInsert(long numberRowsToInsert);
}
