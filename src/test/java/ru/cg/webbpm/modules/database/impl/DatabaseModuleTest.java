/*
 * Exercises the module's wiring: where the data source comes from in each mode, which transaction
 * manager runs transactions, how connections are lent and taken back, and how a replica's JNDI
 * name gives read-only access. The shared context starts in the default mode and is opened by
 * start and closed by stop. The production test sets webbpm.mode to PROD, starts a second context
 * of its own, and clears the property in finally so the other tests keep the default. The tests
 * pass null as the JNDI name to select the master.
 */
package ru.cg.webbpm.modules.database.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

import javax.naming.InitialContext;

import org.jooq.DSLContext;
import org.jooq.conf.Settings;
import org.jooq.exception.DataAccessException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.transaction.jta.JtaTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import appserver.AppServer;
import ru.cg.webbpm.modules.database.api.ConfigurationProvider;
import ru.cg.webbpm.modules.database.api.provider.ConnectionProvider;
import ru.cg.webbpm.modules.database.api.provider.DslProvider;

class DatabaseModuleTest {

    private static final String REPLICA = "webbpm/ReplicaDS";

    private static AnnotationConfigApplicationContext context;
    private static DSLContext master;

    @BeforeAll
    static void start() throws Exception {
        context = AppServer.start();
        master = context.getBean(DslProvider.class).getDslContext(null);
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    @Test
    void developmentModeQueriesThroughItsOwnHikariPool() {
        // In the default mode, the bean named datasource is expected to be a Hikari pool.
        assertInstanceOf(HikariDataSource.class, context.getBean("datasource"));
        assertEquals(List.of(1, 2), master.fetchValues("select generate_series(1, 2)"));
    }

    @Test
    void prodModeTakesTheServersDataSourceAndJta() throws Exception {
        System.setProperty("webbpm.mode", "PROD");
        try (AnnotationConfigApplicationContext prod = AppServer.start()) {
            // In PROD the data source is expected to be the very object bound in JNDI under
            // webbpm/AppDS, and transactions are expected to go through JTA.
            assertSame(new InitialContext().lookup("webbpm/AppDS"), prod.getBean("datasource"));
            assertInstanceOf(JtaTransactionManager.class, prod.getBean(ConfigurationProvider.class).getTransactionManager());
            // A query timeout of 0 in jOOQ Settings leaves queries without a timeout of their own.
            assertEquals(0, prod.getBean(Settings.class).getQueryTimeout());
            assertEquals(1, prod.getBean(DslProvider.class).getDslContext(null).fetchValue("select 1"));
        } finally {
            System.clearProperty("webbpm.mode");
        }
    }

    @Test
    void transactionsOfTheManagerRollBackAndCommit() {
        master.execute("drop table if exists tx_sample; create table tx_sample (id int)");
        // TransactionTemplate runs each callback in a transaction of the module's manager, and the
        // master DSL is expected to take part in it.
        TransactionTemplate transaction = new TransactionTemplate(context.getBean(ConfigurationProvider.class).getTransactionManager());
        transaction.executeWithoutResult(status -> {
            master.execute("insert into tx_sample values (1)");
            // Marking the first transaction rollback-only discards row 1, so only row 2, from the
            // second transaction, is committed.
            status.setRollbackOnly();
        });
        transaction.executeWithoutResult(status -> master.execute("insert into tx_sample values (2)"));
        assertEquals(List.of(2), master.fetchValues("select id from tx_sample"));
    }

    @Test
    void connectionsAreHandedOutAndTakenBack() throws Exception {
        ConnectionProvider connections = context.getBean(ConnectionProvider.class);
        HikariDataSource pool = (HikariDataSource) context.getBean("datasource");
        Connection connection = connections.getConnection(null);
        assertEquals(7, selectOne(connection, "select 7"));
        // One pool connection is active while the borrowed connection is held and none after
        // release, which shows that release hands it back to the pool.
        assertEquals(1, pool.getHikariPoolMXBean().getActiveConnections());
        connections.releaseConnection(connection, null);
        assertEquals(0, pool.getHikariPoolMXBean().getActiveConnections());
    }

    @Test
    void replicaReadsTheMasterAndRefusesWrites() throws Exception {
        DSLContext replica = context.getBean(DslProvider.class).getDslContext(REPLICA);
        master.execute("drop table if exists replica_sample; create table replica_sample (id int); insert into replica_sample values (5)");
        // The replica name reaches the same database here, so the row the master has just written
        // is visible at once.
        assertEquals(List.of(5), replica.fetchValues("select id from replica_sample"));
        DataAccessException refused = assertThrows(DataAccessException.class, () -> replica.execute("insert into replica_sample values (6)"));
        // SQL state 25006 is the standard code for a write inside a read-only transaction.
        assertEquals("25006", refused.sqlState());

        ConnectionProvider connections = context.getBean(ConnectionProvider.class);
        Connection connection = connections.getConnection(REPLICA);
        assertTrue(connection.isReadOnly());
        assertEquals(5, selectOne(connection, "select id from replica_sample"));
        connections.releaseConnection(connection, REPLICA);
        // Unlike a master connection, which goes back to the pool, a released replica connection
        // is expected to be closed.
        assertTrue(connection.isClosed());
    }

    private static int selectOne(Connection connection, String sql) throws Exception {
        try (ResultSet resultSet = connection.prepareStatement(sql).executeQuery()) {
            resultSet.next();
            return resultSet.getInt(1);
        }
    }
}
