package at.fos.ermodel.gui;

import static at.fos.ermodel.gui.FxDriver.fx;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Rules of turning a diagram into tables, as the relational model check box runs them. */
class RelationshipResolverTest {

    private DiagramBuilder d;

    @AfterEach
    void closeProgram() {
        if (d != null) {
            d.close();
        }
    }

    private Map<String, List<String>> resolved(Consumer<DiagramBuilder> diagram) {
        d = new DiagramBuilder();
        diagram.accept(d);
        assertTrue(d.resolve());
        return d.tables();
    }

    @Test
    void entityTablesHoldKeysFirstAndGetUniqueNames() {
        Map<String, List<String>> tables = resolved(d -> {
            EntityShape customer = d.entity("Customer");
            d.attribute("name", customer);
            d.key("id", customer);
            d.entity("Customer");
        });
        assertEquals(Map.of("c_customer", List.of("c_id key", "c_name"), "c_customer_1", List.of()), tables);
    }

    @Test
    void weakEntityTakesItsOwnersKey() {
        Map<String, List<String>> tables = resolved(d -> {
            EntityShape house = d.entity("House");
            d.key("id", house);
            WeakEntityShape room = d.weakEntity("Room");
            d.weakKey("nr", room);
            IdentifyingRelationshipElement has = d.identifying("has");
            d.line(OneToOneConnection.class, room, has);
            d.link(house, has, "0", "n");
        });
        assertEquals(Map.of("h_house", List.of("h_id key"),
                "r_room", List.of("r_nr key", "r_h_id key ->h_house.h_id")), tables);
    }

    @Test
    void weakEntityChainResolvesWhateverOrderItsRelationshipsHave() {
        Map<String, List<String>> tables = resolved(d -> {
            EntityShape house = d.entity("House");
            d.key("id", house);
            WeakEntityShape room = d.weakEntity("Room");
            WeakEntityShape wall = d.weakEntity("Wall");
            WeakEntityShape shelf = d.weakEntity("Shelf");
            // the last link of the chain comes first in the diagram
            IdentifyingRelationshipElement holds = d.identifying("holds");
            d.line(OneToOneConnection.class, shelf, holds);
            d.link(wall, holds, "0", "n");
            IdentifyingRelationshipElement bounds = d.identifying("bounds");
            d.line(OneToOneConnection.class, wall, bounds);
            d.link(room, bounds, "0", "n");
            IdentifyingRelationshipElement has = d.identifying("has");
            d.line(OneToOneConnection.class, room, has);
            d.link(house, has, "0", "n");
        });
        assertEquals(List.of("s_w_r_h_id key ->w_wall.w_r_h_id"), tables.get("s_shelf"));
    }

    @Test
    void unfinishedPartsOfADiagramAreLeftOut() {
        Map<String, List<String>> tables = resolved(d -> {
            EntityShape person = d.entity("Person");
            d.key("id", person);
            EntityShape staff = d.entity("Staff");
            d.key("nr", staff);
            // an ISA without its general entity, a multi-valued attribute without its owner and an
            // identifying relationship without a weak entity
            d.line(SpecializationConnection.class, d.isa(), staff);
            d.multiValued("phones", null);
            IdentifyingRelationshipElement has = d.identifying("has");
            d.link(person, has, "0", "n");
            d.link(staff, has, "0", "n");
        });
        assertEquals(List.of("s_nr key"), tables.get("s_staff"));
    }

    @Test
    void oneToManyMovesTheKeyIntoTheEntityWithMaximumOne() {
        Map<String, List<String>> tables = resolved(d -> {
            EntityShape employee = d.entity("Employee");
            d.key("id", employee);
            EntityShape department = d.entity("Department");
            d.key("nr", department);
            RelationshipElement worksIn = d.relationship("works_in");
            d.link(employee, worksIn, "1", "1");
            d.link(department, worksIn, "0", "n");
        });
        assertEquals(Map.of("d_department", List.of("d_nr key"),
                "e_employee", List.of("e_id key", "e_w_works_in_d_nr null ->d_department.d_nr")), tables);
    }

    @Test
    void oneToOneMovesTheKeyToTheSideWithMinimumOne() {
        Map<String, List<String>> tables = resolved(d -> {
            EntityShape passport = d.entity("Passport");
            d.key("nr", passport);
            EntityShape person = d.entity("Person");
            d.key("id", person);
            RelationshipElement owns = d.relationship("owns");
            d.link(passport, owns, "0", "1");
            d.link(person, owns, "1", "1");
        });
        assertEquals(Map.of("p_passport", List.of("p_nr key"),
                "p_person", List.of("p_id key", "p_o_owns_p_nr null ->p_passport.p_nr")), tables);
    }

    @Test
    void reflexiveManyToManyNumbersBothSides() {
        Map<String, List<String>> tables = resolved(d -> {
            EntityShape person = d.entity("Person");
            d.key("id", person);
            RelationshipElement knows = d.relationship("knows");
            d.link(person, knows, "0", "n");
            d.link(person, knows, "0", "m");
        });
        assertEquals(List.of("k_p_id_1 key ->p_person.p_id", "k_p_id_2 key ->p_person.p_id"), tables.get("k_knows"));
    }

    @Test
    void specializationInheritsTheGeneralKey() {
        Map<String, List<String>> tables = resolved(d -> {
            EntityShape person = d.entity("Person");
            d.key("id", person);
            EntityShape staff = d.entity("Staff");
            d.attribute("salary", staff);
            IsaElement isa = d.isa();
            d.line(GeneralizationConnection.class, isa, person);
            d.line(SpecializationConnection.class, isa, staff);
        });
        assertEquals(Map.of("p_person", List.of("p_id key"),
                "s_staff", List.of("s_p_id key ->p_person.p_id", "s_salary")), tables);
    }

    @Test
    void brokenRulesRefuseTheModelAndSwitchItOff() {
        List<Consumer<DiagramBuilder>> broken = List.of(
                d -> { // two key attributes on one entity
                    EntityShape customer = d.entity("Customer");
                    d.key("id", customer);
                    d.key("nr", customer);
                },
                d -> { // a relationship with one entity only
                    d.link(d.entity("Customer"), d.relationship("orders"), "0", "n");
                },
                d -> { // a key attribute on a one-to-many relationship
                    RelationshipElement orders = d.relationship("orders");
                    d.link(d.entity("Customer"), orders, "1", "1");
                    d.link(d.entity("Product"), orders, "0", "n");
                    d.key("nr", orders);
                },
                d -> { // a weak key on an ordinary entity
                    d.weakKey("nr", d.entity("Customer"));
                },
                d -> { // an ISA cycle
                    EntityShape person = d.entity("Person");
                    EntityShape staff = d.entity("Staff");
                    IsaElement up = d.isa();
                    d.line(GeneralizationConnection.class, up, person);
                    d.line(SpecializationConnection.class, up, staff);
                    IsaElement down = d.isa();
                    d.line(GeneralizationConnection.class, down, staff);
                    d.line(SpecializationConnection.class, down, person);
                });
        for (Consumer<DiagramBuilder> diagram : broken) {
            d = new DiagramBuilder();
            diagram.accept(d);
            assertFalse(d.resolve());
            assertFalse(fx(d.window.relationalModelCheckBox::isSelected));
            assertEquals(0, fx(() -> d.window.relationalModelBox.getChildren().size()));
            d.close();
            d = null;
        }
    }
}
