/*
 * Builds the tables and columns of a relational schema in the registry from the diagram elements
 * in items: entities, attributes, ISA hierarchies, relationships and the connections between them.
 * loadItems fills items by reading the saved file of each editor tab, merging entities whose
 * descriptions match, and renumbering every element id from 1. resolve then runs fixed passes over
 * items: base tables, key propagation down ISA hierarchies, multi-valued attribute tables,
 * associative and weak entity keys, and finally foreign keys or join tables chosen by relationship
 * cardinality. The helper lookups scan the whole list and match connection ends by element id. A
 * failed check clears relationalModelBox, unchecks relationalModelCheckBox and makes resolve
 * return false.
 */
package at.fos.ermodel.gui;

import java.io.FileInputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javafx.scene.control.Tab;
import javafx.scene.layout.Pane;
import lombok.SneakyThrows;

/**
 * Builds the relational schema in the registry from the diagram elements held in items. Every
 * lookup between elements and tables goes by element id, so ids must be unique within items.
 */
public class RelationshipResolver {
    /**
     * Editor controller whose relationalModelBox and relationalModelCheckBox are reset when
     * resolve fails, and whose modelTabs loadItems reads.
     */
    private final EditorController mainWindow;
    /**
     * Raw list of GraphicElement; loadItems replaces it as a whole, while the constructors only
     * add to it.
     */
    private ArrayList items;
    /**
     * Only the three-argument constructor sets this; resolve uses it in its first statement, so
     * resolve needs that constructor.
     */
    private RelationalDatabase registry;
    /**
     * Scratch value for findEntity, which reads it after its recursive calls return; resolve sets
     * it to null before each search.
     */
    private EntityShape currentEntity;

    /**
     * Chains to the other constructor first so items exists before the given elements are copied
     * in.
     */
    public RelationshipResolver(EditorController mainWindow, ArrayList items, RelationalDatabase registry) {
        this(mainWindow);
        // Only the list is new; the element objects are the caller's own, so renaming relations
        // later changes them too.
        this.items.addAll(items);
        this.registry = registry;
    }

    /**
     * Leaves registry null, so an instance built this way can only load items and return them.
     */
    public RelationshipResolver(EditorController mainWindow) {
        this.mainWindow = mainWindow;
        this.items = new ArrayList();
    }

    /**
     * Returns true once every pass has finished and the tables are sorted. Later passes look
     * tables up by element id, so they depend on tables that earlier passes created.
     */
    public final boolean resolve() {
        // A fresh list drops any tables from an earlier run, so calling resolve again rebuilds the
        // schema from scratch.
        this.registry.setTables(new ArrayList());
        // Ids of top entities already queued for propagation; used to skip repeats.
        ArrayList topEntityIds = new ArrayList();

        // First pass: one table for each entity that has createRelation set, with columns from its
        // attributes.
        for (GraphicElement g : (ArrayList<GraphicElement>) this.items) {
            RelationalTable tableInRegistry = null;
            BaseEntityShape t = null;
            if (g instanceof BaseEntityShape) {
                t = (BaseEntityShape) g;
                if (t.getCreateRelation()) {
                    String tname = t.getRelationName();
                    // A prefix is put in front of the name, so "t_" and "person" give "t_person";
                    // with an empty prefix the name stays "person".
                    if (t.getRelationPraefix().length() > 0) {
                        tname = t.getRelationPraefix() + t.getRelationName();
                    }

                    // Arguments are the name, the prefix, the element id used for later lookups,
                    // and the insert settings.
                    tableInRegistry = new RelationalTable(tname, t.getRelationPraefix(), g.getElementId(), t.getCreateInserts(), t.getNumberRowsToInsert());
                    ArrayList mandatoryKeyFields = this.getMandatoryRefs(g);
                    // An entity with two or more key attributes that create columns fails here; a
                    // single key attribute passes.
                    if (mandatoryKeyFields.size() > 1) {
                        ((Pane) this.mainWindow.relationalModelBox).getChildren().clear();
                        this.mainWindow.relationalModelCheckBox.setSelected(false);
                        return false;
                    }

                    ArrayList optionalFks = this.getOptionalRefs(g);
                    // Only weak and associative entities may carry a lone weak key attribute; any
                    // other entity with exactly one fails, while zero or two or more pass this
                    // check.
                    if (!(g instanceof WeakEntityShape) && !(g instanceof AssociativeEntityShape) && optionalFks.size() == 1) {
                        ((Pane) this.mainWindow.relationalModelBox).getChildren().clear();
                        this.mainWindow.relationalModelCheckBox.setSelected(false);
                        return false;
                    }

                    // An entity may have key attributes or weak key attributes, but not both.
                    if (optionalFks.size() > 0 && mandatoryKeyFields.size() > 0) {
                        ((Pane) this.mainWindow.relationalModelBox).getChildren().clear();
                        this.mainWindow.relationalModelCheckBox.setSelected(false);
                        return false;
                    }

                    // Only attributes reachable from this entity end up as columns; see
                    // collectNeighbors for attributes that create no column of their own.
                    appendColumns(tableInRegistry, this.collectNeighbors(g));
                }
            }

            if (tableInRegistry != null) {
                // rename until the table name is free
                while (this.registry.addTable(tableInRegistry)) {
                    // The suffix is stored on the element itself, so "person" taken becomes
                    // "person_1", then "person_1_1" if that is taken as well; the rename outlives
                    // this run.
                    t.setRelationName(t.getRelationName() + "_1");
                    tableInRegistry.setName(t.getRelationPraefix() + t.getRelationName());
                }
            }
        }

        // Second pass: find the top entity of each ISA hierarchy.
        ArrayList topEntities = new ArrayList();
        Iterator it = this.items.iterator();

        while (it.hasNext()) {
            GraphicElement g = (GraphicElement) it.next();
            if (g instanceof IsaElement) {
                IsaElement et = (IsaElement) g;
                // findEntity treats a non-null field as a found entity, so a value left over from
                // the previous ISA would leak into this search.
                this.currentEntity = null;

                // cyclic hierarchies overflow the stack and abort
                try {
                    this.currentEntity = this.findEntity(et);
                    // Several IsaElements of one hierarchy lead to the same top entity; comparing
                    // ids keeps it from being propagated twice. An ISA without a general entity
                    // has none.
                    if (this.currentEntity != null && !topEntityIds.contains(this.currentEntity.getElementId())) {
                        topEntityIds.add(this.currentEntity.getElementId());
                        topEntities.add(this.currentEntity);
                    }
                } catch (StackOverflowError e) {
                    ((Pane) this.mainWindow.relationalModelBox).getChildren().clear();
                    this.mainWindow.relationalModelCheckBox.setSelected(false);
                    return false;
                }
            }
        }

        // Each top entity pushes its columns down to its sub-entities, recursively, before any
        // relationship is turned into columns.
        for (EntityShape et : (ArrayList<EntityShape>) topEntities) {
            this.propagateFrom(et);
        }

        // Third pass: a table for every NamedElement with createRelation. Relationship tables made
        // here are the ones the last pass looks up by the relationship's id to fill or remove.
        for (GraphicElement g : (ArrayList<GraphicElement>) this.items) {
            RelationalTable nf = null;
            NamedElement ooparent = null;
            if (g instanceof NamedElement) {
                ooparent = (NamedElement) g;
                if (ooparent.getCreateRelation()) {
                    String tname = ooparent.getRelationName();
                    if (ooparent.getRelationPraefix().length() > 0) {
                        tname = ooparent.getRelationPraefix() + ooparent.getRelationName();
                    }

                    nf = new RelationalTable(tname, ooparent.getRelationPraefix(), g.getElementId(), ooparent.getCreateInserts(), ooparent.getNumberRowsToInsert());
                    appendColumns(nf, this.collectNeighbors(g));
                }
            }

            if (nf != null) {
                while (this.registry.addTable(nf)) {
                    ooparent.setRelationName(ooparent.getRelationName() + "_1");
                    nf.setName(ooparent.getRelationPraefix() + ooparent.getRelationName());
                }
            }
        }

        // multi-valued attributes get their own table keyed by the owning entity
        for (GraphicElement g : (ArrayList<GraphicElement>) this.items) {
            RelationalTable attrTable = null;
            AttributeShape attr = null;
            // Each multi-valued attribute gets a table of its own, whether or not the attribute's
            // createColumn is set.
            if (g instanceof MultiValueAttributeShape) {
                attr = (MultiValueAttributeShape) g;
                // Same naming rule as for entity tables, using the attribute's multi-valued
                // relation name and prefix.
                String tname = attr.getMVRelationName();
                if (attr.getMVRelationNamePraefix().length() > 0) {
                    tname = attr.getMVRelationNamePraefix() + attr.getMVRelationName();
                }

                attrTable = new RelationalTable(tname, attr.getMVRelationNamePraefix(), g.getElementId(), false, 0L);
                // The value column is prefix, column name and postfix, so "mv_", "phone" and no
                // postfix give "mv_phone". By the argument order used in appendColumns it is
                // marked as the key.
                attrTable.addColumn(new ColumnInfo(attr.getMVRelationNamePraefix() + attr.getColumnName() + (attr.getColumnPostfix() != null && attr.getColumnPostfix().length() > 0 ? attr.getColumnPostfix() : ""), attr.getDataType(), true, false, false, false, attr.getAutoincrementStartAt(), null, attrTable.getReferencedElementId(), null, null, null));
                long attrId = g.getElementId();
                BaseEntityShape owner = null;
                // The owner is the other end of the first PlainConnectionB in items that touches
                // this attribute; that end is cast to BaseEntityShape.
                for (GraphicElement other : (ArrayList<GraphicElement>) this.items) {
                    if (!(other instanceof PlainConnectionB)) {
                        continue;
                    }

                    Connection conn = (PlainConnectionB) other;
                    if (conn.getEndElement().getElementId() == attrId) {
                        owner = (BaseEntityShape) conn.getStartElement();
                        break;
                    }

                    if (conn.getStartElement().getElementId() == attrId) {
                        owner = (BaseEntityShape) conn.getEndElement();
                        break;
                    }
                }

                // An attribute not yet joined to an entity gets no owner columns.
                RelationalTable ownerTable = owner == null ? null : this.registry.getTableById(owner.getElementId());
                // Every column the registry holds for the owner's table is copied with the prefix
                // and a reference back to that table.
                ArrayList ownerColumns = owner == null ? new ArrayList() : this.registry.getRowsByTableId(owner.getElementId());
                for (ColumnInfo ci : (ArrayList<ColumnInfo>) ownerColumns) {
                    attrTable.addColumn(new ColumnInfo(attr.getMVRelationNamePraefix() + ci.getColumnName(), ci.getDatatype(), false, false, false, false, ci.getReferenceId(), new ColumnRef(ownerTable.getName(), ci.getColumnName()), g.getElementId(), null, null, null));
                }
            }

            if (attrTable != null) {
                while (this.registry.addTable(attrTable)) {
                    attr.setMVRelationName(attr.getMVRelationName() + "_1");
                    attrTable.setName(attr.getMVRelationNamePraefix() + attr.getMVRelationName());
                }
            }
        }

        // Fourth pass: each associative entity receives the columns of the entities joined to it.
        for (GraphicElement g : (ArrayList<GraphicElement>) this.items) {
            if (g instanceof AssociativeEntityShape) {
                AssociativeEntityShape r = (AssociativeEntityShape) g;
                long knid = r.getElementId();
                ArrayList dependentTables = new ArrayList();
                Iterator connIt = this.items.iterator();

                while (connIt.hasNext()) {
                    GraphicElement ge = (GraphicElement) connIt.next();
                    // The three plain connection kinds are skipped; any other Connection counts as
                    // a link to a participating entity.
                    if (!(ge instanceof PlainConnectionA) && !(ge instanceof PlainConnectionB) && !(ge instanceof PlainConnectionC) && ge instanceof Connection) {
                        Connection c = (Connection) ge;
                        if (c.getEndElement().getElementId() == knid && c.getStartElement() instanceof BaseEntityShape) {
                            dependentTables.add((BaseEntityShape) c.getStartElement());
                        }

                        if (c.getStartElement().getElementId() == knid && c.getEndElement() instanceof BaseEntityShape) {
                            dependentTables.add((BaseEntityShape) c.getEndElement());
                        }
                    }
                }

                // Key attributes on the associative entity make the copied columns non-key; key
                // attributes together with weak key attributes fail.
                boolean isUnique = true;
                ArrayList mandatoryRefs = this.getMandatoryRefs(r);
                if (mandatoryRefs.size() > 0) {
                    isUnique = false;
                }

                ArrayList optionalRefs = this.getOptionalRefs(r);
                if (!isUnique && optionalRefs.size() > 0) {
                    ((Pane) this.mainWindow.relationalModelBox).getChildren().clear();
                    this.mainWindow.relationalModelCheckBox.setSelected(false);
                    return false;
                }

                Iterator depIt = dependentTables.iterator();

                while (depIt.hasNext()) {
                    BaseEntityShape o = (BaseEntityShape) depIt.next();
                    RelationalTable depTable = this.registry.getTableById(o.getElementId());
                    ArrayList cols = this.registry.getRowsByTableId(o.getElementId());
                    // The associative entity's own table, created in the first pass and looked up
                    // by its id.
                    RelationalTable tableInRegistry = this.registry.getTableById(r.getElementId());

                    for (ColumnInfo ci : (ArrayList<ColumnInfo>) cols) {
                        // A name already present gets a single "_1" suffix, so two entities that
                        // both have "id" give "id" and "id_1".
                        boolean dupe = tableInRegistry.hasColumn(tableInRegistry.getNamePrefix() + ci.getColumnName());
                        tableInRegistry.addColumn(new ColumnInfo(tableInRegistry.getNamePrefix() + ci.getColumnName() + (dupe ? "_1" : ""), ci.getDatatype(), isUnique, false, false, false, ci.getReferenceId(), new ColumnRef(depTable.getName(), ci.getColumnName()), tableInRegistry.getReferencedElementId(), null, null, null));
                    }
                }
            }
        }

        // Weak entities whose owner columns have been merged; filled by mergeInto and read by the
        // weak-to-weak passes below.
        ArrayList weakEntities = new ArrayList();

        for (GraphicElement element : (ArrayList<GraphicElement>) this.items) {
            if (element instanceof NamedElement && element instanceof IdentifyingRelationshipElement) {
                IdentifyingRelationshipElement identifying = (IdentifyingRelationshipElement) element;
                // getLinkedKeys returns both ends of an identifying relationship; anything other
                // than exactly two entities fails.
                ArrayList linked = this.getLinkedKeys(identifying.getElementId());
                if (linked.size() != 2) {
                    ((Pane) this.mainWindow.relationalModelBox).getChildren().clear();
                    this.mainWindow.relationalModelCheckBox.setSelected(false);
                    return false;
                }

                BaseEntityShape weakEntity = null;
                BaseEntityShape owner = null;
                // weak entities linked to each other are handled in the next pass
                if (linked.get(0) instanceof WeakEntityShape && linked.get(1) instanceof WeakEntityShape) {
                    continue;
                }

                // In every matching case the weak entity's table receives the owner's columns.
                if (linked.get(0) instanceof WeakEntityShape && linked.get(1) instanceof EntityShape) {
                    // With the weak entity first and a regular entity second, the second one is
                    // the owner.
                    weakEntity = (BaseEntityShape) linked.get(0);
                    owner = (BaseEntityShape) linked.get(1);
                }

                if (linked.get(1) instanceof WeakEntityShape && linked.get(0) instanceof EntityShape) {
                    weakEntity = (BaseEntityShape) linked.get(1);
                    owner = (BaseEntityShape) linked.get(0);
                }

                // An associative entity can also own a weak entity.
                if (linked.get(0) instanceof WeakEntityShape && linked.get(1) instanceof AssociativeEntityShape) {
                    weakEntity = (BaseEntityShape) linked.get(0);
                    owner = (BaseEntityShape) linked.get(1);
                }

                if (linked.get(1) instanceof WeakEntityShape && linked.get(0) instanceof AssociativeEntityShape) {
                    weakEntity = (BaseEntityShape) linked.get(1);
                    owner = (BaseEntityShape) linked.get(0);
                }

                // mergeInto has already cleared the pane when it returns true. A relationship
                // without a weak entity has nothing to merge.
                if (weakEntity != null && this.mergeInto(weakEntities, weakEntity, owner)) {
                    return false;
                }
            }
        }

        // Counts relationships that join two weak entities; these need an owner that has already
        // been merged, so they wait for the loop below.
        int weakEntityRelationshipsCount = 0;

        for (GraphicElement element : (ArrayList<GraphicElement>) this.items) {
            if (element instanceof NamedElement && element instanceof IdentifyingRelationshipElement) {
                IdentifyingRelationshipElement identifying = (IdentifyingRelationshipElement) element;
                ArrayList linked = this.getLinkedKeys(identifying.getElementId());
                if (linked.size() != 2) {
                    ((Pane) this.mainWindow.relationalModelBox).getChildren().clear();
                    this.mainWindow.relationalModelCheckBox.setSelected(false);
                    return false;
                }

                if (linked.get(0) instanceof WeakEntityShape && linked.get(1) instanceof WeakEntityShape) {
                    ++weakEntityRelationshipsCount;
                }
            }
        }

        // Each weak-to-weak relationship lowers the counter by one once its merge has found a
        // source; a pass that merges none aborts.
        ArrayList mergedWeakRelationships = new ArrayList();
        while (weakEntityRelationshipsCount > 0) {
            // Progress is measured against the count at the start of the pass.
            int countBeforePass = weakEntityRelationshipsCount;
            for (GraphicElement element : (ArrayList<GraphicElement>) this.items) {
                if (element instanceof NamedElement && element instanceof IdentifyingRelationshipElement) {
                    IdentifyingRelationshipElement identifying = (IdentifyingRelationshipElement) element;
                    ArrayList linked = this.getLinkedKeys(identifying.getElementId());
                    if (linked.size() != 2) {
                        ((Pane) this.mainWindow.relationalModelBox).getChildren().clear();
                        this.mainWindow.relationalModelCheckBox.setSelected(false);
                        return false;
                    }

                    WeakEntityShape weakEntity = null;
                    WeakEntityShape owner = null;
                    if (linked.get(0) instanceof WeakEntityShape && linked.get(1) instanceof WeakEntityShape) {
                        // A relationship merged in an earlier pass must not copy its owner's
                        // columns again.
                        if (mergedWeakRelationships.contains(identifying)) {
                            continue;
                        }

                        // The side already in weakEntities has its owner's columns and acts as
                        // owner here. Because mergeInto adds to weakEntities at once, a chain E,
                        // A, B, C (A owned by strong E, B by A, C by B) can finish in one pass if
                        // B's relationship comes before C's in items; otherwise C waits for the
                        // next pass.
                        if (weakEntities.contains(linked.get(0))) {
                            owner = (WeakEntityShape) linked.get(0);
                            weakEntity = (WeakEntityShape) linked.get(1);
                        } else if (weakEntities.contains(linked.get(1))) {
                            weakEntity = (WeakEntityShape) linked.get(0);
                            owner = (WeakEntityShape) linked.get(1);
                        } else {
                            continue;
                        }

                        mergedWeakRelationships.add(identifying);
                        --weakEntityRelationshipsCount;
                        if (this.mergeInto(weakEntities, weakEntity, owner)) {
                            return false;
                        }
                    }
                }
            }

            // A pass that merged nothing would leave the count unchanged forever, for example when
            // weak entities only own each other.
            if (weakEntityRelationshipsCount == countBeforePass) {
                ((Pane) this.mainWindow.relationalModelBox).getChildren().clear();
                this.mainWindow.relationalModelCheckBox.setSelected(false);
                return false;
            }
        }

        // Last pass: turn each relationship into foreign key columns or a join table according to
        // its cardinalities.
        for (GraphicElement rg : (ArrayList<GraphicElement>) this.items) {
            if (!(rg instanceof NamedElement) || !(rg instanceof RelationshipElement)) {
                continue;
            }

            NamedElement r = (NamedElement) rg;
            ArrayList linked = this.getLinkedKeys(r.getElementId());
            // A relationship joined to fewer than two entities cannot be mapped.
            if (linked.size() < 2) {
                ((Pane) this.mainWindow.relationalModelBox).getChildren().clear();
                this.mainWindow.relationalModelCheckBox.setSelected(false);
                return false;
            }

            if (linked.size() == 2) {
                String mincard1;
                String mincard2;
                String maxcard1;
                String maxcard2;
                // getLinkedKeys lists an entity once per connection, so a relationship drawn twice
                // to the same entity yields two equal entries.
                if (((BaseEntityShape) linked.get(0)).equals(linked.get(1))) {
                    // a reflexive relationship has both cardinality connections to the same entity
                    long centid = r.getElementId();
                    long entshid = ((BaseEntityShape) linked.get(0)).getElementId();
                    // Min and max are stored in pairs in the order the connections appear in
                    // items, so the first connection gives side 1 and the second gives side 2.
                    String[] optConns = new String[100];
                    int z = 0;

                    for (GraphicElement g3 : (ArrayList<GraphicElement>) this.items) {
                        if (g3 instanceof OptionalConnection) {
                            OptionalConnection o1 = (OptionalConnection) g3;
                            if (o1.getEndElement().getElementId() == centid && o1.getStartElement().getElementId() == entshid || o1.getStartElement().getElementId() == centid && o1.getEndElement().getElementId() == entshid) {
                                optConns[z++] = o1.getMinimum();
                                optConns[z++] = o1.getMaximum();
                            }
                        }
                    }

                    mincard1 = optConns[0];
                    maxcard1 = optConns[1];
                    mincard2 = optConns[2];
                    maxcard2 = optConns[3];
                } else {
                    // Each call gives the min and max of the connection between the relationship
                    // and one entity.
                    String[] cards = this.getCardinalities(r.getElementId(), ((BaseEntityShape) linked.get(0)).getElementId());
                    String[] cards2 = this.getCardinalities(r.getElementId(), ((BaseEntityShape) linked.get(1)).getElementId());
                    maxcard1 = cards[1];
                    maxcard2 = cards2[1];
                    mincard1 = cards[0];
                    mincard2 = cards2[0];
                }

                // Only the exact string "1" counts as a maximum of one; any other value counts as
                // many. With maxcard1 "1" and maxcard2 "n", only isOneOrOneToMore is true.
                boolean isMNRelationship = !maxcard1.equals("1") && !maxcard2.equals("1");
                boolean isOneOrOneToMore = maxcard1.equals("1") && !maxcard2.equals("1") || !maxcard1.equals("1") && maxcard2.equals("1");
                boolean isOneToOne = maxcard1.equals("1") && maxcard2.equals("1");
                if (isOneToOne) {
                    // A 1:1 relationship is turned into foreign keys and its table removed; when
                    // it carries key or weak key attributes, isIsolated clears the pane and
                    // resolve fails.
                    if (this.isIsolated(r)) {
                        return false;
                    }

                    boolean revKey = false;
                    BaseEntityShape target;
                    BaseEntityShape source;
                    // The side with minimum "1" becomes target and receives the other side's key;
                    // with mincard1 "1" and mincard2 "0", linked entity 0 gets entity 1's columns.
                    // When both are "1", keys are copied both ways; any other pair falls to the
                    // last branch.
                    if (mincard1.equals("1") && mincard2.equals("0")) {
                        target = (BaseEntityShape) linked.get(0);
                        source = (BaseEntityShape) linked.get(1);
                    } else if (mincard2.equals("1") && mincard1.equals("0")) {
                        target = (BaseEntityShape) linked.get(1);
                        source = (BaseEntityShape) linked.get(0);
                    } else if (mincard2.equals("1") && mincard1.equals("1")) {
                        target = (BaseEntityShape) linked.get(1);
                        source = (BaseEntityShape) linked.get(0);
                        revKey = true;
                    } else {
                        target = (BaseEntityShape) linked.get(0);
                        source = (BaseEntityShape) linked.get(1);
                    }

                    // The relationship's table only supplies the name used in the foreign key
                    // columns before it is removed.
                    RelationalTable relationSet = this.registry.getTableById(r.getElementId());
                    this.copyKeys(target, source, relationSet);
                    if (revKey) {
                        this.copyKeys(source, target, relationSet);
                    }

                    this.registry.removeTable(relationSet);
                }

                if (isOneOrOneToMore) {
                    if (this.isIsolated(r)) {
                        return false;
                    }

                    RelationalTable relationSet = this.registry.getTableById(r.getElementId());
                    BaseEntityShape first;
                    BaseEntityShape last;
                    // The side with maximum "1" is last and receives the columns of the many side.
                    // With maxcard1 "1" and maxcard2 "n", entity 0's table gets entity 1's
                    // columns.
                    if (maxcard1.equals("1")) {
                        first = (BaseEntityShape) linked.get(1);
                        last = (BaseEntityShape) linked.get(0);
                    } else {
                        first = (BaseEntityShape) linked.get(0);
                        last = (BaseEntityShape) linked.get(1);
                    }

                    RelationalTable firstTbl = this.registry.getTableById(first.getElementId());
                    ArrayList columnData = this.registry.getRowsByTableId(first.getElementId());
                    RelationalTable lastTbl = this.registry.getTableById(last.getElementId());

                    for (ColumnInfo ci1 : (ArrayList<ColumnInfo>) columnData) {
                        // Name is target prefix, relationship name and "_", then the column, so
                        // "works" and "id" give "works_id"; a missing or unnamed relationship
                        // table leaves just the column name.
                        lastTbl.addColumn(new ColumnInfo(lastTbl.getNamePrefix() + (relationSet != null && relationSet.getName().length() > 0 ? relationSet.getName() + "_" : "") + ci1.getColumnName(), ci1.getDatatype(), false, true, false, false, ci1.getReferenceId(), new ColumnRef(firstTbl.getName(), ci1.getColumnName()), lastTbl.getReferencedElementId(), null, null, null));
                    }

                    this.registry.removeTable(relationSet);
                }

                if (isMNRelationship) {
                    // Key attributes on the relationship turn the copied columns from key to
                    // nullable non-key; key attributes together with weak key attributes fail.
                    boolean isUniqueKey = true;
                    ArrayList mandatoryRefs = this.getMandatoryRefs(r);
                    if (mandatoryRefs.size() > 0) {
                        isUniqueKey = false;
                    }

                    ArrayList optionalRefs = this.getOptionalRefs(r);
                    if (!isUniqueKey && optionalRefs.size() > 0) {
                        ((Pane) this.mainWindow.relationalModelBox).getChildren().clear();
                        this.mainWindow.relationalModelCheckBox.setSelected(false);
                        return false;
                    }

                    // A reflexive M:N relationship copies the same entity's columns twice; the
                    // suffixes "_1" and "_2" keep them apart, so "id" becomes "id_1" and "id_2".
                    boolean reflexive = ((BaseEntityShape) linked.get(0)).getElementId() == ((BaseEntityShape) linked.get(1)).getElementId();

                    BaseEntityShape entity0 = (BaseEntityShape) linked.get(0);
                    RelationalTable tableByElementID = this.registry.getTableById(entity0.getElementId());
                    ArrayList columnsByTableID = this.registry.getRowsByTableId(entity0.getElementId());
                    RelationalTable table4Relation = this.registry.getTableById(r.getElementId());

                    for (ColumnInfo ci1 : (ArrayList<ColumnInfo>) columnsByTableID) {
                        // By the argument order of appendColumns, isUniqueKey sets the key flag
                        // and its negation sets the nullable flag.
                        table4Relation.addColumn(new ColumnInfo(table4Relation.getNamePrefix() + ci1.getColumnName() + (reflexive ? "_1" : ""), ci1.getDatatype(), isUniqueKey, !isUniqueKey, false, false, ci1.getReferenceId(), new ColumnRef(tableByElementID.getName(), ci1.getColumnName()), table4Relation.getReferencedElementId(), null, null, null));
                    }

                    BaseEntityShape entity1 = (BaseEntityShape) linked.get(1);
                    RelationalTable tableByElementID2 = this.registry.getTableById(entity1.getElementId());
                    ArrayList columnsByTableID2 = this.registry.getRowsByTableId(entity1.getElementId());
                    RelationalTable table4Relation2 = this.registry.getTableById(r.getElementId());

                    for (ColumnInfo ci2c : (ArrayList<ColumnInfo>) columnsByTableID2) {
                        table4Relation2.addColumn(new ColumnInfo(table4Relation2.getNamePrefix() + ci2c.getColumnName() + (reflexive ? "_2" : ""), ci2c.getDatatype(), isUniqueKey, !isUniqueKey, false, false, ci2c.getReferenceId(), new ColumnRef(tableByElementID2.getName(), ci2c.getColumnName()), table4Relation2.getReferencedElementId(), null, null, null));
                    }
                }
            }

            // A relationship with three or more entities always becomes a table holding the
            // columns of every participant.
            if (linked.size() > 2) {
                boolean isUniqueKey = true;
                ArrayList mandatoryRefs = this.getMandatoryRefs(r);
                if (mandatoryRefs.size() > 0) {
                    isUniqueKey = false;
                }

                ArrayList optionalRefs = this.getOptionalRefs(r);
                if (!isUniqueKey && optionalRefs.size() > 0) {
                    ((Pane) this.mainWindow.relationalModelBox).getChildren().clear();
                    this.mainWindow.relationalModelCheckBox.setSelected(false);
                    return false;
                }

                Iterator entityIt = linked.iterator();

                while (entityIt.hasNext()) {
                    BaseEntityShape entity0 = (BaseEntityShape) entityIt.next();
                    RelationalTable tableByElementID = this.registry.getTableById(entity0.getElementId());
                    ArrayList columnsByTableID = this.registry.getRowsByTableId(entity0.getElementId());
                    RelationalTable table4Relation = this.registry.getTableById(r.getElementId());
                    String[] card = this.getCardinalities(r.getElementId(), entity0.getElementId());

                    for (ColumnInfo ci3 : (ArrayList<ColumnInfo>) columnsByTableID) {
                        boolean dupe = table4Relation.hasColumn(table4Relation.getNamePrefix() + ci3.getColumnName());
                        // An entity whose maximum on this relationship is "1" sets the fifth flag,
                        // the unique flag in appendColumns' argument order; a clashing name gets
                        // one "_1" suffix.
                        table4Relation.addColumn(new ColumnInfo(table4Relation.getNamePrefix() + ci3.getColumnName() + (dupe ? "_1" : ""), ci3.getDatatype(), isUniqueKey, !isUniqueKey, card[1].equals("1"), false, ci3.getReferenceId(), new ColumnRef(tableByElementID.getName(), ci3.getColumnName()), table4Relation.getReferencedElementId(), null, null, null));
                    }
                }
            }
        }

        // Tables are sorted only after all passes, so the lookups by id above work on the unsorted
        // list.
        this.registry.sortTables();
        return true;
    }

    /**
     * Records weakEntity in found, then copies the columns of owner into weakEntity's table.
     * Returns true, after clearing the pane, when weakEntity has both key attributes and weak keys.
     * Key attributes alone clear isUniqueKey for the copied columns.
     */
    private boolean mergeInto(ArrayList found, BaseEntityShape weakEntity, BaseEntityShape owner) {
        // The weak entity is recorded even when the check below fails, though resolve stops in
        // that case.
        found.add(weakEntity);
        boolean isUniqueKey = true;
        ArrayList mandatoryRefs = this.getMandatoryRefs(weakEntity);
        if (mandatoryRefs.size() > 0) {
            isUniqueKey = false;
        }

        ArrayList optionalRefs = this.getOptionalRefs(weakEntity);
        if (!isUniqueKey && optionalRefs.size() > 0) {
            ((Pane) this.mainWindow.relationalModelBox).getChildren().clear();
            this.mainWindow.relationalModelCheckBox.setSelected(false);
            return true;
        } else {
            // The callers reach this only after setting an owner along with the weak entity.
            assert owner != null;

            RelationalTable tableByElementID = this.registry.getTableById(owner.getElementId());
            ArrayList columnsByTableID = this.registry.getRowsByTableId(owner.getElementId());
            RelationalTable table4Entity = this.registry.getTableById(weakEntity.getElementId());

            for (ColumnInfo ci : (ArrayList<ColumnInfo>) columnsByTableID) {
                // Each owner column is copied with the weak entity's prefix and a reference to the
                // owner table; isUniqueKey sets the key flag and its negation the nullable flag.
                table4Entity.addColumn(new ColumnInfo(table4Entity.getNamePrefix() + ci.getColumnName(), ci.getDatatype(), isUniqueKey, !isUniqueKey, false, false, ci.getReferenceId(), new ColumnRef(tableByElementID.getName(), ci.getColumnName()), table4Entity.getReferencedElementId(), null, null, null));
            }

            return false;
        }
    }

    /**
     * Returns true, after clearing the pane, when the relationship has at least one key or weak
     * key attribute that creates a column; returns false when it has none.
     */
    private boolean isIsolated(NamedElement relationshipElement) {
        boolean noKeys = true;
        ArrayList mandatoryRefs = this.getMandatoryRefs(relationshipElement);
        if (mandatoryRefs.size() > 0) {
            noKeys = false;
        }

        // Weak keys are checked only when no key attribute was found, since one kind is enough.
        if (noKeys) {
            ArrayList optionalRefs = this.getOptionalRefs(relationshipElement);
            if (optionalRefs.size() > 0) {
                noKeys = false;
            }
        }

        if (!noKeys) {
            ((Pane) this.mainWindow.relationalModelBox).getChildren().clear();
            this.mainWindow.relationalModelCheckBox.setSelected(false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies source's columns into target's table, prefixed with the relationship name: "manages"
     * and "id" give the table prefix plus "manages_id". An empty relationship name adds no middle
     * part.
     */
    private void copyKeys(BaseEntityShape target, BaseEntityShape source, RelationalTable relationSet) {
        RelationalTable tableByElementID = this.registry.getTableById(source.getElementId());
        ArrayList columnsByTableID = this.registry.getRowsByTableId(source.getElementId());
        RelationalTable table4Entity = this.registry.getTableById(target.getElementId());

        for (ColumnInfo ci : (ArrayList<ColumnInfo>) columnsByTableID) {
            // Copied columns are non-key, nullable and unique, by the argument order of
            // appendColumns.
            table4Entity.addColumn(new ColumnInfo(table4Entity.getNamePrefix() + (relationSet.getName().length() > 0 ? relationSet.getName() + "_" : "") + ci.getColumnName(), ci.getDatatype(), false, true, true, false, ci.getReferenceId(), new ColumnRef(tableByElementID.getName(), ci.getColumnName()), table4Entity.getReferencedElementId(), null, null, null));
        }

    }

    /**
     * Returns the attributes connected to g that create a column, in items order. An attribute
     * with createColumn off contributes nothing itself; the search goes on through the attributes
     * connected to it, so their columns land in g's table.
     */
    private ArrayList collectNeighbors(GraphicElement g) {
        ArrayList neighbors = new ArrayList();
        Iterator it = this.items.iterator();

        while (true) {
            while (it.hasNext()) {
                GraphicElement g1 = (GraphicElement) it.next();
                if (g1 instanceof Connection) {
                    GraphicElement tgs;
                    // The connection may point either way, so both ends are tested against g's id.
                    if (((Connection) g1).getEndElement().getElementId() == g.getElementId()) {
                        tgs = ((Connection) g1).getStartElement();
                        if (tgs instanceof AttributeShape) {
                            AttributeShape tableCol = (AttributeShape) tgs;
                            if (tableCol.getCreateColumn()) {
                                neighbors.add(tableCol);
                            } else {
                                neighbors.addAll(this.collectNeighbors(tableCol));
                            }
                        }
                    }

                    if (((Connection) g1).getStartElement().getElementId() == g.getElementId()) {
                        tgs = ((Connection) g1).getEndElement();
                        if (tgs instanceof AttributeShape) {
                            AttributeShape tableCol = (AttributeShape) tgs;
                            if (tableCol.getCreateColumn()) {
                                neighbors.add(tableCol);
                            } else {
                                neighbors.addAll(this.collectNeighbors(tableCol));
                            }
                        }
                    }
                }
            }

            return neighbors;
        }
    }

    /**
     * Each attribute becomes one column named prefix, column name and postfix (for example "t_",
     * "age" and "_yrs" give "t_age_yrs"), taking its key, nullable, unique, autoincrement and data
     * generation settings from the attribute and carrying no reference.
     */
    private static void appendColumns(RelationalTable tableInRegistry, ArrayList pendingColumns) {
        Iterator it = pendingColumns.iterator();

        while (it.hasNext()) {
            final Object o = it.next();
            AttributeShape tableCol = (AttributeShape) ((GraphicElement) o);
            tableInRegistry.addColumn(new ColumnInfo(tableInRegistry.getNamePrefix() + tableCol.getColumnName() + (tableCol.getColumnPostfix() != null && tableCol.getColumnPostfix().length() > 0 ? tableCol.getColumnPostfix() : ""), tableCol.getDataType(), tableCol.isKey(), tableCol.isNullable(), tableCol.isUnique(), tableCol.isAutoincrement(), tableCol.getAutoincrementStartAt(), null, tableInRegistry.getReferencedElementId(), tableCol.getDataGenerationType(), tableCol.getPar1(), tableCol.getPar2()));
        }

    }

    /**
     * Climbs to the top of a hierarchy through the shared field. For a chain T, ISA1, B, ISA2, C,
     * a call on ISA2 sets B through its generalization connection, then follows B's specialization
     * connection to ISA1 and recurses, which sets T. T has no specialization connection above it,
     * so T is returned.
     */
    private EntityShape findEntity(IsaElement e) {
        Iterator it = this.items.iterator();

        GraphicElement g;
        while (it.hasNext()) {
            g = (GraphicElement) it.next();
            if (g instanceof GeneralizationConnection) {
                if (((GeneralizationConnection) g).getStartElement().getElementId() == e.getElementId()) {
                    // When several generalization connections touch e, the last one in items wins.
                    this.currentEntity = (EntityShape) ((Connection) g).getEndElement();
                }

                if (((GeneralizationConnection) g).getEndElement().getElementId() == e.getElementId()) {
                    this.currentEntity = (EntityShape) ((Connection) g).getStartElement();
                }
            }
        }

        // An ISA with no general entity ends the search with null.
        if (this.currentEntity == null) {
            return null;
        }

        it = this.items.iterator();

        while (it.hasNext()) {
            g = (GraphicElement) it.next();
            if (g instanceof SpecializationConnection) {
                if (((SpecializationConnection) g).getStartElement().getElementId() == this.currentEntity.getElementId()) {
                    // The recursive result is ignored; the recursion leaves the higher entity in
                    // currentEntity, which the condition above then compares on later iterations.
                    this.findEntity((IsaElement) ((Connection) g).getEndElement());
                }

                if (((SpecializationConnection) g).getEndElement().getElementId() == this.currentEntity.getElementId()) {
                    this.findEntity((IsaElement) ((Connection) g).getStartElement());
                }
            }
        }

        return this.currentEntity;
    }

    /**
     * Copies et's columns into each sub-entity's table, then recurses so the sub-entity passes the
     * grown column set further down.
     */
    private void propagateFrom(EntityShape et) {
        // The ISA under et; when et has none, et is a leaf and nothing happens.
        IsaElement e = this.findOwningTable(et);
        if (e != null) {
            ArrayList members = this.getMembers(e);
            if (members.size() != 0) {
                Iterator memberIt = members.iterator();

                while (memberIt.hasNext()) {
                    EntityShape m = (EntityShape) memberIt.next();
                    boolean isUniqueKey = true;
                    ArrayList mandatoryRefs = this.getMandatoryRefs(m);
                    if (mandatoryRefs.size() > 0) {
                        isUniqueKey = false;
                    }

                    ArrayList optionalRefs = this.getOptionalRefs(m);
                    // A member with exactly one weak key attribute ends the loop, so it and any
                    // member after it receive no columns.
                    if (optionalRefs.size() == 1) {
                        break;
                    }

                    // Two or more weak key attributes, like any key attribute, make the copied
                    // columns unique instead of key.
                    if (optionalRefs.size() > 1) {
                        isUniqueKey = false;
                    }

                    RelationalTable tableByElementID = this.registry.getTableById(et.getElementId());
                    ArrayList columnsByTableID = this.registry.getRowsByTableId(et.getElementId());
                    RelationalTable table4Entity = this.registry.getTableById(m.getElementId());

                    Iterator columnIt = columnsByTableID.iterator();

                    while (columnIt.hasNext()) {
                        ColumnInfo ci = (ColumnInfo) columnIt.next();
                        // An attribute whose column name equals the prefixed name supplies data
                        // generation settings for the copied column; with no match they stay null.
                        AttributeShape sa = this.findColumnByName(table4Entity.getNamePrefix() + ci.getColumnName());
                        table4Entity.addColumn(new ColumnInfo(table4Entity.getNamePrefix() + ci.getColumnName(), ci.getDatatype(), isUniqueKey, false, !isUniqueKey, false, ci.getReferenceId(), new ColumnRef(tableByElementID.getName(), ci.getColumnName()), table4Entity.getReferencedElementId(), sa != null ? sa.getDataGenerationType() : null, sa != null ? sa.getPar1() : null, sa != null ? sa.getPar2() : null));
                    }

                    this.propagateFrom(m);
                }

            }
        }
    }

    /**
     * Returns the entity at the other end of each non-plain connection touching the element, once
     * per connection, in items order.
     */
    private ArrayList getLinkedKeys(long knid) {
        ArrayList linkedKeys = new ArrayList();
        Iterator it = this.items.iterator();

        while (true) {
            while (it.hasNext()) {
                GraphicElement ge = (GraphicElement) it.next();
                if (!(ge instanceof PlainConnectionA) && !(ge instanceof PlainConnectionB) && !(ge instanceof PlainConnectionC) && ge instanceof Connection) {
                    Connection c = (Connection) ge;
                    if (c.getEndElement().getElementId() == knid) {
                        linkedKeys.add((BaseEntityShape) c.getStartElement());
                    }

                    if (c.getStartElement().getElementId() == knid) {
                        linkedKeys.add((BaseEntityShape) c.getEndElement());
                    }
                }
            }

            return linkedKeys;
        }
    }

    /**
     * Returns weak key attributes with createColumn set that are connected to the element in
     * either direction; an attribute joined twice is listed twice.
     */
    private ArrayList getOptionalRefs(GraphicElement relationshipElement) {
        ArrayList optionalFks = new ArrayList();
        Iterator it = this.items.iterator();

        while (true) {
            while (it.hasNext()) {
                GraphicElement d = (GraphicElement) it.next();
                if (d instanceof Connection) {
                    AttributeShape attr;
                    if (((Connection) d).getEndElement().getElementId() == relationshipElement.getElementId() && ((Connection) d).getStartElement() instanceof WeakKeyAttributeShape) {
                        attr = (AttributeShape) ((Connection) d).getStartElement();
                        if (attr.getCreateColumn()) {
                            optionalFks.add(attr);
                        }
                    }

                    if (((Connection) d).getStartElement().getElementId() == relationshipElement.getElementId() && ((Connection) d).getEndElement() instanceof WeakKeyAttributeShape) {
                        attr = (AttributeShape) ((Connection) d).getEndElement();
                        if (attr.getCreateColumn()) {
                            optionalFks.add(attr);
                        }
                    }
                }
            }

            return optionalFks;
        }
    }

    /**
     * Same as getOptionalRefs, but for key attributes.
     */
    private ArrayList getMandatoryRefs(GraphicElement relationshipElement) {
        ArrayList mandatoryFks = new ArrayList();
        Iterator it = this.items.iterator();

        while (true) {
            while (it.hasNext()) {
                GraphicElement d = (GraphicElement) it.next();
                if (d instanceof Connection) {
                    AttributeShape attr;
                    if (((Connection) d).getEndElement().getElementId() == relationshipElement.getElementId() && ((Connection) d).getStartElement() instanceof KeyAttributeShape) {
                        attr = (AttributeShape) ((Connection) d).getStartElement();
                        if (attr.getCreateColumn()) {
                            mandatoryFks.add(attr);
                        }
                    }

                    if (((Connection) d).getStartElement().getElementId() == relationshipElement.getElementId() && ((Connection) d).getEndElement() instanceof KeyAttributeShape) {
                        attr = (AttributeShape) ((Connection) d).getEndElement();
                        if (attr.getCreateColumn()) {
                            mandatoryFks.add(attr);
                        }
                    }
                }
            }

            return mandatoryFks;
        }
    }

    /**
     * Returns {min, max} of the OptionalConnection between the element and the entity, whichever
     * way it points; with several matches the last in items wins, and with none the result is
     * null.
     */
    private String[] getCardinalities(long elementId, long entityId) {
        String[] optConns = null;
        Iterator it = this.items.iterator();

        while (true) {
            while (true) {
                GraphicElement g;
                OptionalConnection o1;
                do {
                    if (!it.hasNext()) {
                        return optConns;
                    }

                    g = (GraphicElement) it.next();
                } while (!(g instanceof OptionalConnection));

                o1 = (OptionalConnection) g;
                long eid = elementId;
                long entshid = entityId;
                if (o1.getEndElement().getElementId() == elementId && o1.getStartElement().getElementId() == entityId || o1.getStartElement().getElementId() == eid && o1.getEndElement().getElementId() == entshid) {
                    optConns = new String[2];
                    optConns[0] = o1.getMinimum();
                    optConns[1] = o1.getMaximum();
                }
            }
        }
    }

    /**
     * Returns the ISA at the other end of the first generalization connection touching et, or null
     * when there is none.
     */
    private IsaElement findOwningTable(EntityShape et) {
        Iterator it = this.items.iterator();

        while (true) {
            while (it.hasNext()) {
                GraphicElement g = (GraphicElement) it.next();
                if (g instanceof GeneralizationConnection) {
                    if (((GeneralizationConnection) g).getEndElement().getElementId() == et.getElementId()) {
                        return (IsaElement) ((Connection) g).getStartElement();
                    }

                    if (((GeneralizationConnection) g).getStartElement().getElementId() == et.getElementId()) {
                        return (IsaElement) ((Connection) g).getEndElement();
                    }
                }
            }

            return null;
        }
    }

    /**
     * Returns the entity at the other end of each specialization connection touching the ISA, in
     * items order.
     */
    private ArrayList getMembers(IsaElement e) {
        ArrayList entities = new ArrayList();
        Iterator it = this.items.iterator();

        while (true) {
            while (it.hasNext()) {
                GraphicElement g = (GraphicElement) it.next();
                if (g instanceof SpecializationConnection) {
                    SpecializationConnection sc;
                    if ((sc = (SpecializationConnection) g).getEndElement().getElementId() == e.getElementId()) {
                        entities.add((EntityShape) sc.getStartElement());
                    }

                    if (sc.getStartElement().getElementId() == e.getElementId()) {
                        entities.add((EntityShape) sc.getEndElement());
                    }
                }
            }

            return entities;
        }
    }

    /**
     * Returns the first attribute whose table name equals colName, or null when none matches.
     */
    private AttributeShape findColumnByName(String colName) {
        AttributeShape attr = null;
        Iterator it = this.items.iterator();

        while (true) {
            GraphicElement g;
            do {
                if (!it.hasNext()) {
                    return null;
                }

                g = (GraphicElement) it.next();
            } while (!(g instanceof AttributeShape));

            attr = (AttributeShape) g;
            // Compares the bare column name, without prefix or postfix, and only against
            // AttributeShape elements.
            if (attr.getColumnName().equals(colName)) {
                return attr;
            }
        }
    }

    public final RelationalDatabase getRegistry() {
        return this.registry;
    }

    /**
     * Lombok's SneakyThrows lets the checked exceptions from file reading and deserialization
     * escape without being declared.
     */
    @SneakyThrows
    public final boolean loadItems() {
        ArrayList tmpItems = new ArrayList();
        Iterator tabIt = this.mainWindow.modelTabs.getTabs().iterator();

        while (tabIt.hasNext()) {
            Tab tab = (Tab) tabIt.next();
            EditorTab editorTab = (EditorTab) tab;
            DiagramCanvas editor = editorTab.editor;
            // Tabs with no elements or no saved file are skipped. The elements come from the saved
            // file, not from editor.getItems(), which only serves as the emptiness test.
            if (editor.getItems().size() != 0 && editor.getFile() != null) {
                try (FileInputStream fis = new FileInputStream(editor.getFile())) {
                    ObjectInputStream ois = new ObjectInputStream(fis);
                    // Only classes in the java and at.fos.ermodel package trees may be
                    // deserialized; "!*" rejects every other class.
                    ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.**;at.fos.ermodel.**;!*"));
                    // Each saved file holds a single ArrayList of diagram elements.
                    ArrayList oItems = (ArrayList) ois.readObject();

                    for (Object s : oItems) {
                        GraphicElement v = (GraphicElement) s;

                        if (v instanceof BaseEntityShape) {
                            boolean isInList = false;

                            for (Object o : tmpItems) {
                                GraphicElement g = (GraphicElement) o;
                                // an entity already loaded from another tab replaces this one in its connections
                                if (g instanceof BaseEntityShape && g.describe().equals(v.describe())) {
                                    isInList = true;

                                    for (Object q : oItems) {
                                        GraphicElement p = (GraphicElement) q;
                                        if (p instanceof Connection) {
                                            // Matching is by object identity with the duplicate v,
                                            // so only connections read from this same file are
                                            // redirected.
                                            if (((Connection) p).getEndElement() == v) {
                                                ((Connection) p).setEndElement((LabeledNode) g);
                                                // The end point moves to the kept entity's anchor,
                                                // so the line is drawn to the shape that stays.
                                                double[] xy = ((BaseEntityShape) g).getAnchorPoint(((Connection) p).getEndAnchor());
                                                ((Connection) p).setXEnd(xy[0]);
                                                ((Connection) p).setYEnd(xy[1]);
                                            }

                                            if (((Connection) p).getStartElement() == v) {
                                                ((Connection) p).setStartElement((LabeledNode) g);
                                                double[] xy = ((BaseEntityShape) g).getAnchorPoint(((Connection) p).getStartAnchor());
                                                // The start coordinates are written through setXPos
                                                // and setYPos.
                                                p.setXPos(xy[0]);
                                                p.setYPos(xy[1]);
                                            }
                                        }
                                    }
                                }
                            }

                            // Only the first entity with a given description is kept; a later one
                            // is dropped once its connections have been moved to the kept one.
                            if (!isInList) {
                                tmpItems.add(v);
                            }
                        } else {
                            tmpItems.add(v);
                        }
                    }

                    ois.close();
                }
            }
        }

        // Elements from different files may share ids, and every lookup in resolve compares ids,
        // so all elements are renumbered 1, 2, 3 and so on in list order.
        long lid = 1L;

        for (Object s : tmpItems) {
            GraphicElement v = (GraphicElement) s;
            v.setElementId(lid++);
        }

        this.items = tmpItems;
        // Returns false when no tab contributed an element; items is replaced either way.
        if (tmpItems.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Returns the live list, not a copy.
     */
    public final ArrayList getItems() {
        return this.items;
    }
}
