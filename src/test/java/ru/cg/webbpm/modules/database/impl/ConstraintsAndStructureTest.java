/*
 * Checks two services against the live database: the web exception handler, which turns database
 * errors into user messages, and the structure manager, which answers key questions from the
 * structure XML. Both tests take their beans from one context, which start opens and stop closes.
 * failure runs a statement that must fail and returns the jOOQ exception, so the handler can be
 * given it.
 */
package ru.cg.webbpm.modules.database.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jooq.DSLContext;
import org.jooq.exception.DataAccessException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import appserver.AppServer;
import ru.cg.webbpm.modules.core.error_handling.api.WebExceptionHandler;
import ru.cg.webbpm.modules.database.api.DatabaseStructureManager;
import ru.cg.webbpm.modules.database.bean.QueryTable;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

class ConstraintsAndStructureTest {

    private static AnnotationConfigApplicationContext context;
    private static DSLContext dsl;

    @BeforeAll
    static void start() throws Exception {
        context = AppServer.start();
        dsl = context.getBean(DSLContext.class);
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    @Test
    void constraintViolationsBecomeMessages() {
        dsl.execute("drop table if exists sample_item; create table sample_item (id bigint primary key,"
            + " code varchar constraint sample_item_code_key unique, name varchar not null)");
        dsl.execute("insert into sample_item values (1, 'a', 'one')");
        // Takes whichever WebExceptionHandler bean comes first; the assertions assume it is the
        // handler for database errors.
        WebExceptionHandler handler = context.getBeansOfType(WebExceptionHandler.class).values().iterator().next();

        DataAccessException duplicate = failure("insert into sample_item values (2, 'a', 'two')");
        // The handler is expected to accept a database error even when it is wrapped as the cause
        // of another exception.
        assertTrue(handler.accept(new RuntimeException(duplicate)));
        // A violation of sample_item_code_key is expected to map to a message of its own.
        assertEquals(List.of("An item with this code already exists"), handler.process(new RuntimeException(duplicate)).getMessages());
        // A not-null violation is expected to get a general message with its SQL state, 23502,
        // appended.
        assertEquals(List.of("A required value is missing (23502)"),
            handler.process(failure("insert into sample_item values (3, 'c', null)")).getMessages());
        DataAccessException division = failure("select 1 / 0");
        // With no mapped message, the driver's localized text is expected, followed by the SQL
        // state, here 22012 for division by zero.
        assertEquals(List.of(division.getLocalizedMessage() + " (22012)"), handler.process(division).getMessages());
        assertFalse(handler.accept(new IllegalStateException("not a database error")));
    }

    @Test
    void structureAnswersKeyQuestions() {
        DatabaseStructureManager structure = context.getBean(DatabaseStructureManager.class);
        // The key columns are expected in key order, each with the query's alias t, its Java type
        // and its enum type name; this test never creates sample_tag.
        List<EntityColumn> key = structure.getTablePrimaryKeyFields(new QueryTable("public", "sample_tag", "t"));
        assertEquals(List.of("t.kind:java.lang.Enum:sample_kind", "t.name:java.lang.String:null"), key.stream()
            .map(column -> column.getTableAlias() + "." + column.getName() + ":" + column.getType().getName() + ":" + column.getEnumTypeName())
            .collect(Collectors.toList()));
        // Each unique key is a set of column names, so the order of columns inside a key does not
        // matter, and a table with a null alias is accepted.
        assertEquals(Set.of(Set.of("item_id", "label")), structure.getUniqueConstraintColumns(new QueryTable("public", "sample_tag", null)));
        assertEquals(Set.of(Set.of("code")), structure.getUniqueConstraintColumns(new QueryTable("public", "sample_item", null)));

        QueryTable unknown = new QueryTable("public", "no_such_table", null);
        // An unknown table is expected to give empty answers rather than an exception.
        assertEquals(List.of(), structure.getTablePrimaryKeyFields(unknown));
        assertEquals(Set.of(), structure.getUniqueConstraintColumns(unknown));
        assertTrue(structure.getDatabase().getTable("public", "sample_item").isPresent());
        // A second database_structure.xml, the tests' own, adds its table to the main one's.
        assertEquals("id", structure.getTablePrimaryKeyFields(new QueryTable("public", "sample_note", null)).get(0).getName());
    }

    private static DataAccessException failure(String sql) {
        return assertThrows(DataAccessException.class, () -> dsl.execute(sql));
    }
}
