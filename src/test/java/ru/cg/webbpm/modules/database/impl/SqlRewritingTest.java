/*
 * Checks how SQL is rewritten and watched on its way to the database. The limits and thresholds
 * are set as system properties before the context starts and are cleared after it closes.
 * RequestId is given to the context as the SqlRequestIdentifier bean, and its static id lets a
 * test choose the request id. OWN_SQL asks PostgreSQL for the text of the statement it is running,
 * so a test sees the SQL exactly as it reached the server. logOf captures System.err while an
 * action runs, so the warnings can be read.
 */
package ru.cg.webbpm.modules.database.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

import org.jooq.DSLContext;
import org.jooq.exception.DataAccessException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import appserver.AppServer;
import ru.cg.webbpm.modules.database.api.SqlRequestIdentifier;
import ru.cg.webbpm.modules.database.api.provider.DslProvider;
import ru.cg.webbpm.modules.database.impl.exception.DatabaseOperationException;
import ru.cg.webbpm.modules.database.impl.service.ProcessSqlService;

class SqlRewritingTest {

    /**
     * Selects get LIMIT 5 appended, more than 3 rows logs a warning, a results threshold of 0
     * warns for 1 row, and the last test expects full-time warnings with the time thresholds at
     * -1.
     */
    private static final Map<String, String> SETTINGS = Map.of(
        "webbpm.db.query_limit_enabled", "true",
        "webbpm.db.select_records_max_limit", "5",
        "webbpm.db.select_records_min_limit", "3",
        "webbpm.db.results_count_threshold", "0",
        "webbpm.db.full_time_threshold", "-1",
        "webbpm.db.execution_time_threshold", "-1");
    private static final String OWN_SQL = "select query from pg_stat_activity where pid = pg_backend_pid()";

    private static AnnotationConfigApplicationContext context;
    private static DSLContext dsl;

    static class RequestId implements SqlRequestIdentifier {
        /**
         * Static, so that tests can change it on the instance the context creates.
         */
        static String id;

        @Override
        public String getRequestId() {
            return id;
        }
    }

    @BeforeAll
    static void start() throws Exception {
        SETTINGS.forEach(System::setProperty);
        context = AppServer.start(RequestId.class);
        dsl = context.getBean(DslProvider.class).getDslContext(null);
    }

    @AfterAll
    static void stop() {
        context.close();
        SETTINGS.keySet().forEach(System::clearProperty);
    }

    @Test
    void requestIdComesFirstInTheSqlThatReachesTheDatabase() {
        RequestId.id = "request-42";
        // The id is written as an SQL line comment ahead of the statement, and the select also
        // gains LIMIT 5.
        assertEquals("--request-42\n" + OWN_SQL + " LIMIT 5", dsl.fetchValue(OWN_SQL));
        RequestId.id = null;
        // A null id adds no comment at all.
        assertEquals(OWN_SQL + " LIMIT 5", dsl.fetchValue(OWN_SQL));
    }

    @Test
    void selectsGetTheLimitAndTooManyRowsAreRefused() {
        ProcessSqlService processSqlService = context.getBean(ProcessSqlService.class);
        // The trailing semicolon is removed before LIMIT is appended; inserts, updates, deletes
        // and a select with its own limit pass unchanged.
        assertEquals("select * from t LIMIT 5", processSqlService.processSql("select * from t;"));
        for (String unchanged : List.of("insert into t select * from s", "update t set a = 1", "delete from t", "select * from t limit 2")) {
            assertEquals(unchanged, processSqlService.processSql(unchanged));
        }

        // Ten rows are cut to 5 by the appended LIMIT, and reaching the maximum of 5 counts as too
        // many, so the fetch throws instead of returning.
        DatabaseOperationException refused = assertThrows(DatabaseOperationException.class,
            () -> dsl.fetch("select generate_series(1, 10)"));
        assertEquals("The query returned at least 5 rows, the most that is allowed. query=[select generate_series(1, 10)]. "
            + "query_with_values=[select generate_series(1, 10)]", refused.getMessage());
        // Four rows stay under the maximum of 5 but pass the minimum of 3, so they are returned
        // and a warning is logged.
        String log = logOf(() -> assertEquals(4, dsl.fetch("select generate_series(1, 4)").size()));
        assertTrue(log.contains("The minimal limit of the number of rows returned by the database has been exceeded.  "
            + "The current limit is 3 rows. results_count=[4] query=[select generate_series(1, 4)]"), log);
    }

    @Test
    void performanceWarningsNameTheQueryAndItsValues() {
        String log = logOf(() -> {
            // The bind value 1 shows as ? under query and inlined under query_with_values.
            dsl.fetch("select ? as n", 1);
            // A failing query is still timed, and its warning carries the Failed prefix.
            assertThrows(DataAccessException.class, () -> dsl.fetch("select * from no_such_table"));
        });
        assertTrue(log.contains("Query results count threshold exceeded. results_count=[1] query=[select ? as n]. "), log);
        assertTrue(log.contains("query_with_values=[select 1 as n]"), log);
        assertTrue(log.contains("Query full time threshold exceeded. full_time=["), log);
        assertTrue(log.contains("Failed Query full time threshold exceeded. full_time=["), log);
        assertTrue(log.contains("query=[select * from no_such_table]"), log);
    }

    private static String logOf(Runnable action) {
        // The original stream is restored in finally, so a failing action does not leave
        // System.err redirected.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            action.run();
        } finally {
            System.setErr(err);
        }
        return log.toString();
    }
}
