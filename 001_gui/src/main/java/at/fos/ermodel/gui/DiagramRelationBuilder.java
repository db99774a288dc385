/*
 * Turns a list of ER diagram elements and the lines between them into relational tables held in a
 * Database registry. resolveRelations runs fixed phases in order: tables for active entities, key
 * propagation along exempt and dependency links, tables for categories and column holders, then
 * key copying into join items, foreign key items and connectors, and finally a sort. Each phase
 * reads columns that earlier phases wrote into the registry, so the order of the phases matters.
 * Every lookup scans the shared items list and matches elements by id. loadFromTabs can fill that
 * list from the saved files of the open tabs before resolveRelations is run. When a diagram is
 * rejected, the controller's model panel is cleared, its relational model check box is unchecked
 * and false is returned.
 */
package at.fos.ermodel.gui;

import java.io.FileInputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.util.ArrayList;

import javafx.scene.control.Tab;

/**
 * Each instance holds one element list and one registry. resolveRelations changes the registry,
 * and when it renames clashing tables it also changes the names of diagram elements in items.
 */
public class DiagramRelationBuilder {

    // classes that may appear in a saved diagram file
    private static final ObjectInputFilter DIAGRAM_FILTER =
            ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;at.fos.ermodel.**;!*");

    /**
     * Raw list holding both diagram elements and the lines between them. Every finder method scans
     * it in full and compares ids, so ids must be distinct; loadFromTabs renumbers them to achieve
     * this.
     */
    private ArrayList items;
    /**
     * Its modelPanel and relationalModelCheck are reset at every rejection, and its tabPane
     * supplies the diagrams for loadFromTabs.
     */
    private final ERModelingWindow controller;

    /**
     * Scratch slot written by findTableFor and by its nested calls; the value left after the
     * outermost call returns is that call's result.
     */
    private BoxElem pendingTable;

    /**
     * Only the three-argument constructor sets this, and resolveRelations dereferences it in its
     * first statement.
     */
    private Database registry;

    /**
     * The given elements are copied into the fresh list made by the other constructor, so later
     * adds or removes on the caller's list do not reach this builder, although the element objects
     * themselves are shared.
     */
    public DiagramRelationBuilder(ERModelingWindow controller, ArrayList itemArrayList, Database mdl) {
        this(controller);
        items.addAll(itemArrayList);
        registry = mdl;
    }

    /**
     * Leaves registry null; items can then be filled by loadFromTabs.
     */
    public DiagramRelationBuilder(ERModelingWindow controller) {
        this.controller = controller;
        items= new ArrayList();
    }

    /**
     * Fills the registry from items and returns true, or returns false as soon as a rule is
     * broken. Tables are only reset at the start, so a false result can leave tables from earlier
     * phases in the registry. Entity tables must be built first, because the later phases copy key
     * columns out of them by id.
     */
    public final boolean resolveRelations() {
        // Holds the ids of the tables already collected in phase 2; it is created here but first
        // filled there.
        ArrayList boxItemArrayList;
        registry.setTables(new ArrayList());

        // phase 1: one table per active entity
        boxItemArrayList = new ArrayList();
        for (Object o : items) {
            RmTable box = null;
            EntityItem entityItem = null;
            if (o instanceof EntityItem) {
                entityItem = (EntityItem) o;
                if (entityItem.isActive()) {
                    String name = entityItem.getName();
                    // A non-empty prefix is put in front of the name; for example, prefix "t_" and
                    // name "Order" give "t_Order".
                    if (entityItem.getPrefix().length() > 0) {
                        name = entityItem.getPrefix() + entityItem.getName();
                    }
                    box = new RmTable(name, entityItem.getPrefix(), ((DiagramElement) o).getId(), entityItem.isDependent(), entityItem.getParentId());
                    ArrayList mandatoryRelationshipList;
                    // More than one active mandatory attribute linked to the entity rejects the
                    // diagram; the list is kept for the combined check below.
                    if ((mandatoryRelationshipList = findMandatoryLinks((DiagramElement) o)).size() > 1) {
                        // Rejection: the drawn relational model is cleared and its check box
                        // unchecked before returning false. The same three steps recur at every
                        // rejection below.
                        controller.modelPanel.getChildren().clear();
                        controller.relationalModelCheck.setSelected(false);
                        return false;
                    }
                    ArrayList subtypeRelationshipList = findSubtypeLinks((DiagramElement) o);
                    // An ordinary entity with exactly one active subtype link is rejected, while
                    // markers and join items may have one. Any entity that has both subtype and
                    // mandatory links is rejected as well.
                    if (!(o instanceof Marker) && !(o instanceof JoinItem) && subtypeRelationshipList.size() == 1) {
                        controller.modelPanel.getChildren().clear();
                        controller.relationalModelCheck.setSelected(false);
                        return false;
                    } else if (subtypeRelationshipList.size() > 0 && mandatoryRelationshipList.size() > 0) {
                        controller.modelPanel.getChildren().clear();
                        controller.relationalModelCheck.setSelected(false);
                        return false;
                    }
                    // collect all connected fields
                    ArrayList fieldArrayList = findAttachedFields((DiagramElement) o);

                    // add the fields to the table
                    addColumnDefs(box, fieldArrayList);
                }
            }
            // box is only set for an active entity, so entityItem is non-null inside this block.
            if (box != null) {
                // append "_1" to the name until the table name is free
                boolean suffixed = false;
                // A true result from addTable renames both the diagram entity and the table, and
                // the loop retries; for example, a clashing "Order" becomes "Order_1", then
                // "Order_1_1". The loop ends at the first false result.
                while (!suffixed) {
                    if (registry.addTable(box)) {
                        entityItem.setName(entityItem.getName() + "_1");
                        box.setTableName(entityItem.getPrefix() + entityItem.getName());
                    } else
                        suffixed = true;
                }
            }
        }

        // phase 2: resolve the table of every exempt item and propagate its keys
        ArrayList tableList = new ArrayList();
        for (Object o : items) {
            // For each exempt item, this finds the table reached through its exempt link and
            // dependency chain. Duplicates are filtered by id, so each such table is propagated
            // once.
            if (o instanceof ExemptItem) {
                ExemptItem exemptItem = (ExemptItem) o;
                // Reset so that a null result is possible when no exempt link touches the item;
                // findTableFor both reads and overwrites this field.
                pendingTable = null;
                try {
                    pendingTable = findTableFor(exemptItem);
                    if (pendingTable != null && !boxItemArrayList.contains(pendingTable.getId())) {
                        boxItemArrayList.add(Long.valueOf(pendingTable.getId()));
                        tableList.add(pendingTable);
                    }
                } catch (StackOverflowError e) {
                    // cyclic dependency links are skipped
                }
            }
        }
        // Propagation starts only after all root tables are collected; each call copies the root's
        // columns down its dependency tree.
        for (Object o : tableList) {
            propagateTable((BoxElem) o);
        }

        // phase 3: Category items
        for (Object o : items) {
            RmTable box = null;
            Category category = null;
            // Categories get a table built like an entity's, but without the mandatory and subtype
            // checks.
            if ((o instanceof Category)) {
                category = (Category) o;
                if (category.isActive()) {
                    String name = category.getName();
                    if (category.getPrefix().length() > 0) {
                        name = category.getPrefix() + category.getName();
                    }
                    box = new RmTable(name, category.getPrefix(), ((DiagramElement) o).getId(), category.isDependent(), category.getParentId());
                    ArrayList fieldArrayList = findAttachedFields((DiagramElement) o);
                    addColumnDefs(box, fieldArrayList);
                }
            }
            // Same rename loop as in phase 1, writing the new name back to the category.
            if (box != null) {
                boolean suffixed = false;
                while (!suffixed) {
                    if (registry.addTable(box)) {
                        category.setName(category.getName() + "_1");
                        box.setTableName(category.getPrefix() + category.getName());
                    } else
                        suffixed = true;
                }
            }
        }

        // phase 4: column holders get their own table referencing the owning entity
        for (Object o : items) {
            RmTable box = null;
            Attribute attribute = null;
            // ColumnHolder is used as an Attribute here; its table name, not its attribute name,
            // names the new table.
            if ((o instanceof ColumnHolder)) {
                attribute = (ColumnHolder) o;
                String name = attribute.getTableName();
                if (attribute.getPrefix().length() > 0)
                    name = attribute.getPrefix() + attribute.getTableName();
                box = new RmTable(name, attribute.getPrefix(), ((DiagramElement) o).getId(), false, 0);
                // The first column holds the holder's own value and is marked as primary key,
                // named prefix + name + suffix; for example, prefix "p_" and name "phone" with no
                // suffix give "p_phone".
                box.addColumn(new AttributeNode(attribute.getPrefix() + attribute.getName() + (attribute.getSuffix() != null && attribute.getSuffix().length() > 0 ? attribute.getSuffix() : ""), attribute.getDataType(), true, false, false, false, attribute.getSize(), null, box.getId(), null, null,
                        null));
                long attrId = ((DiagramElement) o).getId();
                EntityItem entityItem = null;
                // The first ConnectorItem with the holder at either end names the owning entity;
                // the other end of that line is cast to EntityItem.
                for (Object itm : items) {
                    if (itm instanceof ConnectorItem) {
                        ConnectorItem connectorItem = (ConnectorItem) itm;
                        if (connectorItem.getEnd().getId() == attrId) {
                            entityItem = (EntityItem) connectorItem.getStart();
                            break;
                        }
                        if (connectorItem.getStart().getId() == attrId) {
                            entityItem = (EntityItem) connectorItem.getEnd();
                            break;
                        }
                    }
                }
                // Without a connector, no key columns are added and t stays null; t is never read
                // in that case, because colList is then empty.
                RmTable t = entityItem == null ? null : registry.findTableById(entityItem.getId());
                ArrayList colList = entityItem == null ? new ArrayList() : registry.getRowsByTableId(entityItem.getId());
                // Each column of the owner's table, as filled by the earlier phases, is copied
                // with the holder's prefix, not as a key, and referencing the owner's table.
                for (Object z : colList) {
                    AttributeNode rowItem = (AttributeNode) z;
                    box.addColumn(new AttributeNode(attribute.getPrefix() + rowItem.getName(), rowItem.getDataType(), false, false, false, false,
                            rowItem.getSize(), new ColumnReference(t.getTableName(), rowItem.getName()), ((DiagramElement) o).getId(), null,
                            null, null));
                }
            }
            // Same rename loop, applied to the holder's table name.
            if (box != null) {
                boolean suffixed = false;
                while (!suffixed) {
                    if (registry.addTable(box)) {
                        attribute.setTableName(attribute.getTableName() + "_1");
                        box.setTableName(attribute.getPrefix() + attribute.getTableName());
                    } else
                        suffixed = true;
                }
            }
        }

        // phase 5: join items
        for (Object o : items) {
            // Each join item receives the key columns of every entity linked to it.
            if (o instanceof JoinItem) {
                long joinId = ((DiagramElement) o).getId();
                // get all the connections to the join class
                ArrayList connectionArrayList = new ArrayList();
                for (Object item : items) {
                    // Association, connector and composition links do not count as connections; of
                    // the remaining lines, only those whose other end is an EntityItem are taken.
                    if (!(item instanceof AssociationLink) && !(item instanceof ConnectorItem) && !(item instanceof CompositionLink)) {
                        if(item instanceof GraphicLineElem) {
                            GraphicLineElem gLine = (GraphicLineElem) item;
                            if (gLine.getEnd().getId() == joinId && gLine.getStart() instanceof EntityItem)
                                connectionArrayList.add(((EntityItem)gLine.getStart()));
                            if (gLine.getStart().getId() == joinId && gLine.getEnd() instanceof EntityItem)
                                connectionArrayList.add(((EntityItem)gLine.getEnd()));
                        }
                    }
                }

                // the copied columns are primary keys unless mandatory links exist
                boolean oneToMany = true;
                ArrayList generalRelationshipList;
                if ((generalRelationshipList = findMandatoryLinks((DiagramElement) o)).size() > 0)
                    oneToMany = false;
                ArrayList subtypeRelationshipList = findSubtypeLinks((DiagramElement) o);
                // Mandatory links combined with active subtype links reject the diagram.
                if (!oneToMany && subtypeRelationshipList.size() > 0) {
                    controller.modelPanel.getChildren().clear();
                    controller.relationalModelCheck.setSelected(false);
                    return false;
                }

                for (Object link : connectionArrayList) {
                    EntityItem entityItem = (EntityItem) link;
                    RmTable table = registry.findTableById(entityItem.getId());
                    ArrayList colList = registry.getRowsByTableId(entityItem.getId());
                    // The join item's own table must already be registered under the join item's
                    // id by an earlier phase.
                    RmTable joinTable = registry.findTableById(((DiagramElement) o).getId());
                    for (Object z : colList) {
                        AttributeNode rowItem = (AttributeNode) z;
                        // A column name already present in the join table gets "_1"; for example,
                        // two linked entities each keyed by "id", with an empty prefix, yield "id"
                        // and "id_1".
                        boolean onEntry = joinTable.hasColumn(joinTable.getPrefix() + rowItem.getName());
                        joinTable.addColumn(new AttributeNode(joinTable.getPrefix() + rowItem.getName() + (onEntry ? "_1" : ""), rowItem.getDataType(), oneToMany, false,
                                false, false,
                                rowItem.getSize(), new ColumnReference(table.getTableName(), rowItem.getName()),
                                joinTable.getId(), null, null, null
                        ));
                    }

                }
            }
        }

        // phase 6: foreign key items between a marker and a box or join item
        ArrayList arl = new ArrayList<>();
        for (Object o : items) {
            if ((o instanceof Category)) {
                if (o instanceof ForeignKeyItem) {
                    // Exactly two linked elements are required; any other count rejects the
                    // diagram.
                    ArrayList connectionArrayList = findLinkedEntities(((DiagramElement) o).getId());
                    if (connectionArrayList.size() != 2) {
                        controller.modelPanel.getChildren().clear();
                        controller.relationalModelCheck.setSelected(false);
                        return false;
                    }
                    EntityItem keyEntity = null;
                    EntityItem valueEntity = null;

                    // one category connected to 2 markers
                    if (connectionArrayList.get(0) instanceof Marker && connectionArrayList.get(1) instanceof Marker)
                        continue;
                    // In each of the four marker cases below, the marker side becomes the key
                    // entity that receives the other side's columns, whichever end it is on. A
                    // pair that matches none of the cases leaves keyEntity null and is skipped.
                    if (connectionArrayList.get(0) instanceof Marker && connectionArrayList.get(1) instanceof BoxElem) {
                        keyEntity = (EntityItem) connectionArrayList.get(0);
                        valueEntity = (EntityItem) connectionArrayList.get(1);
                    }
                    if (connectionArrayList.get(1) instanceof Marker && connectionArrayList.get(0) instanceof BoxElem) {
                        keyEntity = (EntityItem) connectionArrayList.get(1);
                        valueEntity = (EntityItem) connectionArrayList.get(0);
                    }
                    if (connectionArrayList.get(0) instanceof Marker && connectionArrayList.get(1) instanceof JoinItem) {
                        keyEntity = (EntityItem) connectionArrayList.get(0);
                        valueEntity = (EntityItem) connectionArrayList.get(1);
                    }
                    if (connectionArrayList.get(1) instanceof Marker && connectionArrayList.get(0) instanceof JoinItem) {
                        keyEntity = (EntityItem) connectionArrayList.get(1);
                        valueEntity = (EntityItem) connectionArrayList.get(0);
                    }
                    // findColumnByName also records the key marker in arl, which phase 7b uses to
                    // tell which markers already have columns.
                    if (keyEntity != null && findColumnByName(arl, keyEntity, valueEntity)) return false;
                }
            }
        }

        // phase 7a: count foreign key items between two markers
        int markerInstances = 0;
        // This pass only counts; it runs the same size check as phase 6 again.
        for (Object o : items) {
            if ((o instanceof Category)) {
                if (o instanceof ForeignKeyItem) {
                    ArrayList connectionArrayList = findLinkedEntities(((DiagramElement) o).getId());
                    if (connectionArrayList.size() != 2) {
                        controller.modelPanel.getChildren().clear();
                        controller.relationalModelCheck.setSelected(false);
                        return false;
                    }
                    // one category connected to 2 markers
                    if(connectionArrayList.get(0) instanceof Marker && connectionArrayList.get(1) instanceof Marker) {
                        markerInstances++;
                    }
                }
            }
        }

        // phase 7b: resolve marker-to-marker links starting from markers already processed
        ArrayList done = new ArrayList();
        // Passes over items repeat. A marker pair is resolved only once one of its markers is in
        // arl, and resolving it adds the other marker. For example, in a chain A–B–C where A was
        // filled in phase 6, A–B is resolved first and B–C in the same pass or a later one.
        while(markerInstances > 0) {
        // This is the count at the start of a pass. If a pass resolves nothing, the loop stops,
        // leaving unreachable pairs unresolved instead of looping forever.
        int pending = markerInstances;
        for (Object o : items) {
            if ((o instanceof Category)) {
                if (o instanceof ForeignKeyItem) {
                    ArrayList connectionArrayList = findLinkedEntities(((DiagramElement) o).getId());
                    if (connectionArrayList.size() != 2) {
                        controller.modelPanel.getChildren().clear();
                        controller.relationalModelCheck.setSelected(false);
                        return false;
                    }
                    EntityItem keyEntity = null;
                    EntityItem valueEntity = null;

                    // one category connected to 2 markers
                    if (connectionArrayList.get(0) instanceof Marker && connectionArrayList.get(1) instanceof Marker && !done.contains(o)) {
                        // The marker already in arl is the value side whose columns are copied; if
                        // both markers are in arl, the first one is used as the value.
                        if (arl.contains(connectionArrayList.get(0))) {
                            keyEntity = (EntityItem) connectionArrayList.get(1);
                            valueEntity = (EntityItem) connectionArrayList.get(0);
                        } else if (arl.contains(connectionArrayList.get(1))) {
                            keyEntity = (EntityItem) connectionArrayList.get(0);
                            valueEntity = (EntityItem) connectionArrayList.get(1);
                        }
                        // Decremented once per resolved item; unresolved items wait for a later
                        // pass.
                        if (keyEntity == null)
                            continue;
                        // The item is marked done before its columns are copied, so a later pass
                        // does not take it again.
                        done.add(o);
                        markerInstances--;
                        if (findColumnByName(arl, keyEntity, valueEntity))
                            return false;
                    }
                }
            }
        }
        if (markerInstances == pending)
            break;
        }
        // phase 8: connectors
        for (Object o : items) {
            if ((o instanceof Category)) {
                Category category = (Category) o;
                // Connector categories become foreign keys or join tables, depending on the
                // maximum cardinalities of their two or more links.
                if (o instanceof Connector) {
                    ArrayList connectionArrayList = findLinkedEntities(((DiagramElement) o).getId());
                    // Fewer than two linked elements rejects the diagram.
                    if (connectionArrayList.size() < 2) {
                        controller.modelPanel.getChildren().clear();
                        controller.relationalModelCheck.setSelected(false);
                        return false;
                    }
                    if (connectionArrayList.size() == 2) {
                        String[] links;
                        String min1, max1, min2, max2;
                        // When both linked elements are equal, two lines join the connector to one
                        // entity, which is a recursive relationship. findLinkLabels would return
                        // the same last link for both ends, so the labels are collected here
                        // instead.
                        if (((EntityItem)connectionArrayList.get(0)).equals(connectionArrayList.get(1))) {
                            // recursive relationship: both link labels come from the same pair
                            long id1 = ((DiagramElement) o).getId();
                            long id2 = ((EntityItem)connectionArrayList.get(0)).getId();
                            int i = 0;

                            // Each matching ColumnPairLink adds its min and max, so the first link
                            // fills slots 0 and 1 and the second fills slots 2 and 3.
                            links = new String[100];
                            for (Object object : items) {
                                if (object instanceof ColumnPairLink) {
                                    ColumnPairLink link = (ColumnPairLink) object;
                                    if ((link.getEnd().getId() == id1 && link.getStart().getId() == id2) || (link.getStart().getId() == id1 && link.getEnd().getId() == id2)) {
                                        links[i++] = link.getMinCardinality();
                                        links[i++] = link.getMaxCardinality();
                                    }
                                }
                            }
                            min1 = links[0];
                            min2 = links[2];
                            max1 = links[1];
                            max2 = links[3];
                        } else {
                            // For each end, findLinkLabels returns the labels of the last matching
                            // link; index 0 is the minimum and index 1 the maximum.
                            links = findLinkLabels(((DiagramElement) o).getId(), ((EntityItem)connectionArrayList.get(0)).getId());
                            String[] links2 = findLinkLabels(((DiagramElement) o).getId(), ((EntityItem)connectionArrayList.get(1)).getId());
                            min1 = links[0];
                            min2 = links2[0];
                            max1 = links[1];
                            max2 = links2[1];
                        }

                        // Exactly one of the three flags is true, because any maximum other than
                        // "1" counts as many; for example, max1 "1" with max2 "n" makes oneToMany.
                        boolean manyToMany = !max1.equals("1") && !max2.equals("1");
                        boolean oneToMany = (max1.equals("1") && !max2.equals("1") || !max1.equals("1") && max2.equals("1"));
                        boolean oneToOne = max1.equals("1") && max2.equals("1");

                        if (oneToOne) {
                            // rejectUnlinked returns true, after clearing the panel, when the
                            // connector has any active mandatory or subtype link.
                            if(rejectUnlinked(category)) return false;
                            boolean mustSwap = false;
                            EntityItem source;
                            EntityItem destination;
                            // The side whose minimum is "1" becomes the source table that receives
                            // the other side's key columns; for example, min1 "1" with min2 "0"
                            // puts entity 1's keys into entity 0's table. When both minimums are
                            // "1", keys go both ways, and every other combination falls back to
                            // entity 0 as the source.
                            if(min1.equals("1") && min2.equals("0")) {
                                source = (EntityItem) connectionArrayList.get(0);
                                destination = (EntityItem) connectionArrayList.get(1);
                            } else if(min2.equals("1") && min1.equals("0")) {
                                source = (EntityItem) connectionArrayList.get(1);
                                destination = (EntityItem) connectionArrayList.get(0);
                            } else if(min2.equals("1") && min1.equals("1")) {
                                // both sides mandatory: foreign keys in both directions
                                source = (EntityItem) connectionArrayList.get(1);
                                destination = (EntityItem) connectionArrayList.get(0);
                                mustSwap = true;
                            } else {
                                source = (EntityItem) connectionArrayList.get(0);
                                destination = (EntityItem) connectionArrayList.get(1);
                            }
                            // The connector's own table is looked up by the category id. It
                            // supplies the name part of the new columns and is then removed,
                            // because the relationship is now a foreign key.
                            RmTable relationTable = registry.findTableById(((DiagramElement) category).getId());
                            copyForeignColumns(source, destination, relationTable);
                            if(mustSwap) {
                                copyForeignColumns(destination, source, relationTable);
                            }
                            registry.removeTable(relationTable);
                        }
                        if (oneToMany) {
                            // the relationship table is replaced by a foreign key
                            if(rejectUnlinked(category)) return false;

                            EntityItem source2, destination2;
                            // The side whose maximum is "1" receives the other side's key columns;
                            // for example, a link to Employee with max "1" and a link to Dept with
                            // max "n" put Dept's keys into Employee's table.
                            if (max1.equals("1")) {
                                source2 = (EntityItem) connectionArrayList.get(1);
                                destination2 = (EntityItem) connectionArrayList.get(0);
                            } else {
                                source2 = (EntityItem) connectionArrayList.get(0);
                                destination2 = (EntityItem) connectionArrayList.get(1);
                            }
                            RmTable relationTableElement2 = registry.findTableById(((DiagramElement) category).getId());
                            RmTable source2ListItem = registry.findTableById(source2.getId());
                            ArrayList source2List = registry.getRowsByTableId(source2.getId());
                            RmTable destination2ListItem = registry.findTableById(destination2.getId());
                            for (Object z : source2List) {
                                AttributeNode source2ListItemRowItem = (AttributeNode) z;
                                // The column name is the destination prefix, then the relation
                                // table name plus "_" if that name is non-empty, then the source
                                // column; for example, an empty prefix, relation "works_in" and
                                // column "id" give "works_in_id". The column is flagged as a
                                // foreign key, not as primary or unique.
                                AttributeNode attribute2ListItemRowItem = new AttributeNode(destination2ListItem.getPrefix() + (relationTableElement2 != null && relationTableElement2.getTableName().length() > 0 ? relationTableElement2.getTableName() + "_" : "") + source2ListItemRowItem.getName(), source2ListItemRowItem.getDataType(), false, true,
                                        false, false, source2ListItemRowItem.getSize(),
                                        new ColumnReference(source2ListItem.getTableName(), source2ListItemRowItem.getName()), destination2ListItem.getId(), null,
                                        null, null);
                                destination2ListItem.addColumn(attribute2ListItemRowItem);
                            }

                            registry.removeTable(relationTableElement2);
                        }

                        if (manyToMany) {
                            // Columns from both sides go into the connector's own table: as
                            // primary key when no mandatory link is attached, otherwise as foreign
                            // key. Mandatory plus subtype links reject the diagram.
                            boolean oneToAny = true;
                            ArrayList generalRelationshipList2;
                            if ((generalRelationshipList2 = findMandatoryLinks((DiagramElement) o)).size() > 0)
                                oneToAny = false;
                            ArrayList subtypeRelationshipList2 = findSubtypeLinks((DiagramElement) o);
                            if (!oneToAny && subtypeRelationshipList2.size() > 0) {
                                controller.modelPanel.getChildren().clear();
                                controller.relationalModelCheck.setSelected(false);
                                return false;
                            }
                            // For a recursive relationship, the same key columns are copied twice,
                            // so the suffixes "_1" and "_2" keep the names apart, for example
                            // "id_1" and "id_2".
                            boolean twins = false;
                            if (((EntityItem) connectionArrayList.get(0)).getId() == ((EntityItem) connectionArrayList.get(1)).getId())
                                twins = true;

                            RmTable table1 = registry.findTableById(((EntityItem) connectionArrayList.get(0)).getId());
                            ArrayList colList1 = registry.getRowsByTableId(((EntityItem) connectionArrayList.get(0)).getId());
                            RmTable joinTable1 = registry.findTableById(((DiagramElement) o).getId());
                            for (Object z : colList1) {
                                AttributeNode rowItem = (AttributeNode) z;
                                joinTable1.addColumn(new AttributeNode(joinTable1.getPrefix() + rowItem.getName() + (twins ? "_1" : ""), rowItem.getDataType(), oneToAny, !oneToAny,
                                        false, false,
                                        rowItem.getSize(), new ColumnReference(table1.getTableName(), rowItem.getName()),
                                        joinTable1.getId(), null, null, null
                                ));
                            }
                            RmTable table2 = registry.findTableById(((EntityItem) connectionArrayList.get(1)).getId());
                            ArrayList colList2 = registry.getRowsByTableId(((EntityItem) connectionArrayList.get(1)).getId());
                            RmTable joinTable2 = registry.findTableById(((DiagramElement) o).getId());
                            for (Object y : colList2) {
                                AttributeNode rowItem = (AttributeNode) y;
                                joinTable2.addColumn(new AttributeNode(joinTable2.getPrefix() + rowItem.getName() + (twins ? "_2" : ""), rowItem.getDataType(), oneToAny, !oneToAny,
                                        false, false,
                                        rowItem.getSize(), new ColumnReference(table2.getTableName(), rowItem.getName()),
                                        joinTable2.getId(), null, null, null
                                ));

                            }
                        }
                    }
                    // With three or more linked elements, each one contributes its key columns to
                    // the connector's table. A column is marked unique when that element's link
                    // has maximum "1", and a name already present gets "_1".
                    if (connectionArrayList.size() > 2) {
                        boolean oneToAny = true;
                        ArrayList generalRelationshipList2;
                        if ((generalRelationshipList2 = findMandatoryLinks((DiagramElement) o)).size() > 0)
                            oneToAny = false;
                        ArrayList subtypeRelationshipList2 = findSubtypeLinks((DiagramElement) o);
                        if (!oneToAny && subtypeRelationshipList2.size() > 0) {
                            controller.modelPanel.getChildren().clear();
                            controller.relationalModelCheck.setSelected(false);
                            return false;
                        }
                        for (Object z : connectionArrayList) {
                            EntityItem entityItem2 = (EntityItem) z;
                            RmTable table3 = registry.findTableById(entityItem2.getId());
                            ArrayList colList3 = registry.getRowsByTableId(entityItem2.getId());
                            RmTable joinTable3 = registry.findTableById(((DiagramElement) o).getId());
                            // Each linked element needs a ColumnPairLink to the connector, since
                            // links3[1] is read for every one of its columns.
                            String[] links3 = findLinkLabels(((DiagramElement) o).getId(), entityItem2.getId());

                            for (Object objt : colList3) {
                                AttributeNode rowItem3 = (AttributeNode) objt;

                                boolean onEntry = joinTable3.hasColumn(joinTable3.getPrefix() + rowItem3.getName());

                                joinTable3.addColumn(new AttributeNode(joinTable3.getPrefix() + rowItem3.getName() + (onEntry ? "_1" : ""), rowItem3.getDataType(), oneToAny, !oneToAny,
                                        links3[1].equals("1"), false,
                                        rowItem3.getSize(), new ColumnReference(table3.getTableName(), rowItem3.getName()),
                                        joinTable3.getId(), null, null, null
                                ));
                            }

                        }
                    }
                }
            }
        }
        // Sorting happens only on success; rejected runs return before reaching it.
        registry.sortTables();
        return true;
    }

    /**
     * Copies every column of valueEntity's table into keyEntity's table under the key table's
     * prefix, referencing valueEntity's table: as primary key when keyEntity has no active
     * mandatory link, otherwise as foreign key. Returns true, after clearing the panel, when
     * keyEntity has both mandatory and subtype links, and nothing is copied then. keyEntity is
     * added to arl in both cases.
     */
    private boolean findColumnByName(ArrayList arl, EntityItem keyEntity, EntityItem valueEntity) {
        // record the fact the key entity is connected in that way
        arl.add(keyEntity);
        boolean oneToMany = true;
        ArrayList generalRelationshipList;
        if ((generalRelationshipList = findMandatoryLinks(keyEntity)).size() > 0)
            oneToMany = false;
        ArrayList subtypeRelationshipList = findSubtypeLinks(keyEntity);
        if (!oneToMany && subtypeRelationshipList.size() > 0) {
            controller.modelPanel.getChildren().clear();
            controller.relationalModelCheck.setSelected(false);
            return true;
        }
        assert valueEntity != null;
        RmTable table4 = registry.findTableById(valueEntity.getId());
        ArrayList colList4 = registry.getRowsByTableId(valueEntity.getId());
        RmTable joinTable4 = registry.findTableById(keyEntity.getId());

        for (Object z : colList4) {
            AttributeNode rowItem = (AttributeNode) z;

            joinTable4.addColumn(new AttributeNode(joinTable4.getPrefix() + rowItem.getName(), rowItem.getDataType(), oneToMany, !oneToMany,
                    false, false,
                    rowItem.getSize(), new ColumnReference(table4.getTableName(), rowItem.getName()),
                    joinTable4.getId(), null, null, null
            ));
        }
        return false;
    }

    /**
     * Returns true when the category has an active mandatory link or, failing that, an active
     * subtype link; the subtype scan is skipped once a mandatory link is found.
     */
    private boolean rejectUnlinked(Category category) {
        boolean ok = true;
        ArrayList generalRelationshipList;
        if ((generalRelationshipList = findMandatoryLinks((DiagramElement) category)).size() > 0)
            ok = false;
        if(ok) {
            ArrayList subtypeRelationshipList = findSubtypeLinks((DiagramElement) category);
            if (subtypeRelationshipList.size() > 0) {
                ok = false;
            }
        }
        if(!ok) {
            controller.modelPanel.getChildren().clear();
            controller.relationalModelCheck.setSelected(false);
            return true;
        }
        return false;
    }

    /**
     * Copies destination's key columns into source's table as foreign key, unique columns that
     * reference destination's table. The local names are swapped: source2ListItem is the
     * destination's table and destination2ListItem is the source's. relationTableElement must be
     * non-null, since its name is read for every column.
     */
    private void copyForeignColumns(EntityItem source, EntityItem destination, RmTable relationTableElement) {
        RmTable source2ListItem = registry.findTableById(destination.getId());
        ArrayList source2List = registry.getRowsByTableId(destination.getId());
        RmTable destination2ListItem = registry.findTableById(source.getId());
        for (Object z : source2List) {
            AttributeNode source2ListItemRowItem = (AttributeNode) z;
            AttributeNode attribute2ListItemRowItem = new AttributeNode(destination2ListItem.getPrefix() + (relationTableElement.getTableName().length() > 0 ? relationTableElement.getTableName() + "_" : "") + source2ListItemRowItem.getName(), source2ListItemRowItem.getDataType(), false, true,
                    true, false, source2ListItemRowItem.getSize(),
                    new ColumnReference(source2ListItem.getTableName(), source2ListItemRowItem.getName()), destination2ListItem.getId(), null,
                    null, null);
            destination2ListItem.addColumn(attribute2ListItemRowItem);
        }
    }

    /**
     * Given a connectable element that has been used as
     * a starting point, find recursively all the relevant fields (attributes) and add them.
     * @param fromElement source element to scan for active connections
     * @return array-list of all the attributes processed
     */
    private ArrayList findAttachedFields(DiagramElement fromElement) {
        ArrayList fieldList = new ArrayList<>();
        for (Object objectItem : items) {
            // Lines are followed in both directions, so the attribute may sit at either end.
            if (objectItem instanceof GraphicLineElem) {
                if (((GraphicLineElem) objectItem).getEnd().getId() == fromElement.getId()) {
                    ConnectableElem connectableElem = ((GraphicLineElem) objectItem).getStart();
                    // An active attribute is taken as a column. An inactive one is passed through,
                    // and the attributes attached to it are collected instead; for example, an
                    // inactive attribute joined to two active ones yields those two.
                    if (connectableElem instanceof Attribute) {
                        Attribute attribute = (Attribute) connectableElem;
                        if (attribute.isActive()) {
                            fieldList.add(attribute);
                        } else {
                            fieldList.addAll(findAttachedFields(attribute));
                        }
                    }
                }
                if (((GraphicLineElem) objectItem).getStart().getId() == fromElement.getId()) {
                    ConnectableElem connectableElem = ((GraphicLineElem) objectItem).getEnd();
                    if (connectableElem instanceof Attribute) {
                        Attribute attribute = (Attribute) connectableElem;
                        if (attribute.isActive()) {
                            fieldList.add(attribute);
                        } else {
                            fieldList.addAll(findAttachedFields(attribute));
                        }
                    }
                }
            }
        }
        return fieldList;
    }


    /**
     * Transform a list of attributes in a recordset definition to be added
     * to a table.
     * @param relationClass Table where the fields are added.
     * @param fieldList List of fields.
     */
    private static void addColumnDefs(RmTable relationClass, ArrayList fieldList) {
        for (Object o : fieldList) {
            Attribute attribute = (Attribute) o;
            // The name is table prefix + attribute name + suffix, when the suffix is non-null and
            // non-empty; for example, "t_" + "price" + "_eur". Key, unique, nullable, size,
            // default, check and comment are taken from the attribute, and no reference is set.
            relationClass.addColumn(new AttributeNode(relationClass.getPrefix() + attribute.getName() + (attribute.getSuffix() != null && attribute.getSuffix().length() > 0 ? attribute.getSuffix() : ""), attribute.getDataType(), attribute.isPrimaryKey(), attribute.isForeignKey(),
                    attribute.isUnique(), attribute.isNullable(), attribute.getSize(), null, relationClass.getId(), attribute.getDefaultValue(), attribute.getCheckConstraint(),
                    attribute.getComment()));
        }
    }

    /**
     * Sets pendingTable to the element at the other end of an EsRsRelation touching elem, with the
     * last such line winning. Then, for each DependencyRelation touching that table, it calls
     * itself on the line's other end. Nested calls overwrite pendingTable, and later id
     * comparisons in this loop read the overwritten value, so the returned table is the one
     * reached last down the chain. A cycle recurses until the stack overflows, which
     * resolveRelations catches.
     */
    private BoxElem findTableFor(ExemptItem elem) {
        for (Object o : items) {
            if (o instanceof EsRsRelation) {
                if (((EsRsRelation) o).getStart().getId() == elem.getId()) {
                    pendingTable = (BoxElem) ((EsRsRelation) o).getEnd();
                }
                if (((EsRsRelation) o).getEnd().getId() == elem.getId()) {
                    pendingTable = (BoxElem) ((EsRsRelation) o).getStart();
                }
            }
        }

        // Without an exempt link there is no table, and no dependency is followed.
        if (pendingTable == null)
            return null;
        // follow the dependency links of the table found so far
        for (Object o : items) {
            if (o instanceof DependencyRelation) {
                if (((DependencyRelation) o).getStart().getId() == pendingTable.getId()) {
                    findTableFor((ExemptItem) ((DependencyRelation) o).getEnd());
                }
                if (((DependencyRelation) o).getEnd().getId() == pendingTable.getId()) {
                    findTableFor((ExemptItem) ((DependencyRelation) o).getStart());
                }
            }
        }
        return pendingTable;
    }

    /**
     * Copies the table's columns into every subtype reached through its first exempt link and that
     * link's dependency lines, then repeats from each subtype, so keys flow down a hierarchy one
     * level at a time.
     */
    private void propagateTable(BoxElem table) {
        ExemptItem exemptItem;
        if ((exemptItem = findChildTables1(table)) == null)
            return;
        ArrayList subtypeList;
        if ((subtypeList = findSubtypeTables1(exemptItem)).size() == 0)
            return;
        for (Object o : subtypeList) {
            BoxElem subtype = (BoxElem) o;
            // A subtype with an active mandatory link, or with more than one active subtype link,
            // gets its inherited columns as unique non-key columns; otherwise they become primary
            // key columns.
            boolean primary = true;
            if (findMandatoryLinks(subtype).size() > 0)
                primary = false;
            ArrayList subtypeLinkList;
            // Exactly one active subtype link ends the whole propagation here, leaving any
            // remaining subtypes in the list untouched.
            if ((subtypeLinkList = findSubtypeLinks(subtype)).size() == 1)
                return;
            if (subtypeLinkList.size() > 1)
                primary = false;
            RmTable parentTable = registry.findTableById(table.getId());
            ArrayList colList = registry.getRowsByTableId(table.getId());
            RmTable childTable = registry.findTableById(subtype.getId());
            for (Object z : colList) {
                AttributeNode rowItem = (AttributeNode) z;
                // Default value, check constraint and comment are borrowed from a diagram
                // attribute whose name equals the prefixed column name, when one exists.
                Attribute attribute = findAttributeByName(childTable.getPrefix() + rowItem.getName());
                childTable.addColumn(new AttributeNode(childTable.getPrefix() + rowItem.getName(), rowItem.getDataType(), primary, false,
                        !primary, false,
                        rowItem.getSize(), new ColumnReference(parentTable.getTableName(), rowItem.getName()),
                        childTable.getId(), attribute != null ? attribute.getDefaultValue() : null, attribute != null ? attribute.getCheckConstraint() : null, attribute != null ? attribute.getComment() : null
                ));
            }
            propagateTable(subtype);
        }
    }

    /**
     * Collects the far ends of every line touching id, except association, connector and
     * composition links, each cast to EntityItem. A line with both ends on id is listed twice, and
     * two lines to the same entity give two equal entries, which is how phase 8 detects recursive
     * relationships.
     */
    private ArrayList findLinkedEntities(long id) {
        ArrayList list = new ArrayList<>();
        for (Object o : items) {
            if (!(o instanceof AssociationLink) && !(o instanceof ConnectorItem) && !(o instanceof CompositionLink) && o instanceof GraphicLineElem) {
                GraphicLineElem line = (GraphicLineElem) o;
                if (line.getEnd().getId() == id) {
                    list.add((EntityItem) line.getStart());
                }
                if (line.getStart().getId() == id) {
                    list.add((EntityItem) line.getEnd());
                }
            }
        }
        return list;
    }

    /**
     * Lists the active SubtypeAttribute elements at the far end of any line touching element; an
     * attribute linked by two lines appears twice.
     */
    private ArrayList findSubtypeLinks(DiagramElement element) {
        ArrayList list = new ArrayList<>();
        for (Object o : items) {
            if (o instanceof GraphicLineElem) {
                GraphicLineElem line = (GraphicLineElem) o;
                Attribute attribute;
                if (line.getEnd().getId() == element.getId() && line.getStart() instanceof SubtypeAttribute && (attribute = (Attribute) line.getStart()).isActive()) {
                    list.add(attribute);
                }
                Attribute attribute2;
                if (line.getStart().getId() == element.getId() && line.getEnd() instanceof SubtypeAttribute && (attribute2 = (Attribute) line.getEnd()).isActive()) {
                    list.add(attribute2);
                }
            }
        }
        return list;
    }

    /**
     * Same scan as findSubtypeLinks, but for active MandatoryAttribute elements; callers test only
     * the size of the result.
     */
    private ArrayList findMandatoryLinks(DiagramElement element) {
        ArrayList list = new ArrayList<>();
        for (Object o : items) {
            if (o instanceof GraphicLineElem) {
                GraphicLineElem line = (GraphicLineElem) o;
                Attribute attribute;
                if (line.getEnd().getId() == element.getId() && line.getStart() instanceof MandatoryAttribute && (attribute = (Attribute) line.getStart()).isActive()) {
                    list.add(attribute);
                }
                Attribute attribute2;
                if (line.getStart().getId() == element.getId() && line.getEnd() instanceof MandatoryAttribute && (attribute2 = (Attribute) line.getEnd()).isActive()) {
                    list.add(attribute2);
                }
            }
        }
        return list;
    }

    /**
     * Returns the minimum and maximum cardinality of the last link found between the two elements,
     * or null if there is none.
     */
    private String[] findLinkLabels(long relationId, long entityId) {
        String[] labels = null;
        for (Object o : items) {
            if (o instanceof ColumnPairLink) {
                GraphicLineElem link = (ColumnPairLink) o;
                // Direction does not matter: the link may start at either of the two elements.
                if (link.getEnd().getId() == relationId && link.getStart().getId() == entityId || link.getStart().getId() == relationId && link.getEnd().getId() == entityId) {
                    labels = new String[2];
                    labels[0] = link.getMinCardinality();
                    labels[1] = link.getMaxCardinality();
                }
            }
        }
        return labels;
    }

    /**
     * Returns the far end of the first EsRsRelation touching table, cast to ExemptItem, or null if
     * there is none; further exempt links are ignored.
     */
    private ExemptItem findChildTables1(BoxElem table) {
        for (Object o : items) {
            if (o instanceof EsRsRelation) {
                if (((EsRsRelation) o).getEnd().getId() == table.getId()) {
                    return (ExemptItem) ((EsRsRelation) o).getStart();
                }
                if (((EsRsRelation) o).getStart().getId() == table.getId()) {
                    return (ExemptItem) ((EsRsRelation) o).getEnd();
                }
            }
        }
        return null;
    }

    /**
     * Returns the far ends of all DependencyRelation lines touching exemptItem, cast to BoxElem,
     * in list order.
     */
    private ArrayList findSubtypeTables1(ExemptItem exemptItem) {
        ArrayList list = new ArrayList<>();
        for (Object o : items) {
            if (o instanceof DependencyRelation) {
                GraphicLineElem relation = (DependencyRelation) o;
                if (relation.getEnd().getId() == exemptItem.getId()) {
                    list.add((BoxElem) relation.getStart());
                }
                if (relation.getStart().getId() == exemptItem.getId()) {
                    list.add((BoxElem) relation.getEnd());
                }
            }
        }
        return list;
    }

    /**
     * Returns the attribute with the given name; if none matches, null.
     */
    private Attribute findAttributeByName(String name) {
        Attribute attribute = null;
        for (Object o : items) {
            // The first matching attribute in list order wins.
            if (o instanceof Attribute && (attribute = (Attribute) o).getName().equals(name)) {
                return attribute;
            }
        }
        return null;
    }

    /**
     * Returns the registry passed to the constructor, including whatever tables resolveRelations
     * has put into it.
     */
    public final Database getDatabase() {
        return registry;
    }

    /**
     * Loads the saved diagrams of all open tabs into one element list, merging entities with the
     * same label and renumbering all elements.
     */
    public final boolean loadFromTabs() {
        try {
            ArrayList list = new ArrayList<>();
            // Each tab is cast to ModelTab; tabs with an empty diagram or no file are skipped.
            for (Tab tab : controller.tabPane.getTabs()) {
                DiagramPane diagram = ((ModelTab) tab).diagram;
                if (diagram.getElements().size() != 0 && diagram.getFile() != null) {
                    try (FileInputStream in = new FileInputStream(diagram.getFile()); ObjectInputStream stream = new ObjectInputStream(in)) {
                    // The filter is installed before readObject, as the stream requires, so the
                    // class checks cover the whole object graph read from the file.
                    stream.setObjectInputFilter(DIAGRAM_FILTER);
                    ArrayList loaded = (ArrayList) stream.readObject();
                    for (Object o : loaded) {
                        DiagramElement element = (DiagramElement) o;
                        // An entity whose label matches one already collected, from this tab or an
                        // earlier one, is dropped, and the lines of the same file that point to it
                        // are moved onto the kept entity.
                        if (element instanceof EntityItem) {
                            boolean merged = false;
                            for (Object known : list) {
                                DiagramElement other = (DiagramElement) known;
                                if (other instanceof EntityItem && other.getLabel().equals(element.getLabel())) {
                                    merged = true;
                                    // reattach the loaded lines to the entity already in the list
                                    for (Object lineItem : loaded) {
                                        DiagramElement lineElement = (DiagramElement) lineItem;
                                        if (lineElement instanceof GraphicLineElem) {
                                            // Lines are matched by object identity rather than by
                                            // id. Each moved end is re-anchored at the kept
                                            // entity's connection point for the line's old end
                                            // point.
                                            if (((GraphicLineElem) lineElement).getEnd() == element) {
                                                ((GraphicLineElem) lineElement).setEnd((ConnectableElem) other);
                                                double[] point = ((EntityItem) other).getConnectionPoint(((GraphicLineElem) lineElement).getEndPoint());
                                                ((GraphicLineElem) lineElement).setEndX(point[0]);
                                                ((GraphicLineElem) lineElement).setEndY(point[1]);
                                            }
                                            if (((GraphicLineElem) lineElement).getStart() == element) {
                                                ((GraphicLineElem) lineElement).setStart((ConnectableElem) other);
                                                double[] point = ((EntityItem) other).getConnectionPoint(((GraphicLineElem) lineElement).getStartPoint());
                                                // For a moved start, the new point is written
                                                // through setX and setY, while a moved end uses
                                                // setEndX and setEndY.
                                                lineElement.setX(point[0]);
                                                lineElement.setY(point[1]);
                                            }
                                        }
                                    }
                                }
                            }
                            if (!merged) {
                                list.add(element);
                            }
                            continue;
                        }
                        list.add(element);
                    }
                    }
                }
            }
            // Ids are reassigned from 1 upward in list order, so every element kept from any file
            // gets a distinct id; the id-based lookups in resolveRelations rely on this.
            long id = 1L;
            for (Object o : list) {
                ((DiagramElement) o).setId(id++);
            }
            // The merged list replaces the previous items; the method returns true only when
            // something was loaded.
            items = list;
            if (list.size() > 0) {
                return true;
            }
            return false;
        } catch (Throwable thrown) {
            // Any failure is rethrown unchanged, so callers see, for example, an IOException or a
            // ClassNotFoundException even though neither is declared.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public final ArrayList getItems() {
        return items;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the Throwable is thrown as it is. T is inferred as
        // RuntimeException at the call site, and the RuntimeException return type lets callers
        // write throw sneakyThrow(..) where a statement must end the method.
        throw (T) thrown;
    }
}
