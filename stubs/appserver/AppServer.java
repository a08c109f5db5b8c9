/*
 * Stand-in for the application server and the platform that load this module: it binds the server's JNDI names
 * (the project data source, its replicas and a UserTransaction) in simple-jndi's in-memory context, builds the
 * Spring context by scanning ru.cg.webbpm.modules and, from main, prints the rows of the SQL given as arguments.
 */
package appserver;

import java.util.List;
import java.util.Objects;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import jakarta.transaction.Status;
import jakarta.transaction.UserTransaction;

import org.postgresql.ds.PGSimpleDataSource;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import ru.cg.webbpm.modules.database.api.provider.DslProvider;
import ru.cg.webbpm.modules.database.bean.config.Datasource;
import ru.cg.webbpm.modules.database.impl.data_source.DataSourceConfigReader;
import ru.cg.webbpm.modules.database.impl.data_source.JndiDataSourceFactory;
import ru.cg.webbpm.modules.resources.api.ResourceProvider;

public final class AppServer {

    private AppServer() {
        // Not used
    }

    public static void main(String[] args) throws NamingException {
        try (AnnotationConfigApplicationContext context = start()) {
            System.out.println(context.getBean(DslProvider.class).getDslContext(null).fetch(String.join(" ", args)));
        }
    }

    /**
     * Binds the server's JNDI names to the database of database/datasource.xml, each replica read-only, and builds
     * the module's context with the caller's own component classes beside it.
     */
    public static AnnotationConfigApplicationContext start(Class<?>... componentClasses) throws NamingException {
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.osjava.sj.MemoryContextFactory");
        System.setProperty("org.osjava.sj.jndi.shared", "true");
        System.setProperty("org.osjava.sj.jndi.ignoreClose", "true");
        Datasource config = DataSourceConfigReader.read(new ResourceProvider());
        Context jndi = new InitialContext();
        jndi.rebind(JndiDataSourceFactory.APP_DS, dataSource(config, config.getUrl()));
        String separator = config.getUrl().contains("?") ? "&" : "?";
        for (String replicaJndiName : Objects.requireNonNullElse(config.getReplicaJndiNames(), List.<String>of())) {
            jndi.rebind(replicaJndiName, dataSource(config, config.getUrl() + separator + "readOnlyMode=always"));
        }
        jndi.rebind("java:comp/UserTransaction", new StandInUserTransaction());
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        if (componentClasses.length > 0) {
            context.register(componentClasses);
        }
        context.scan("ru.cg.webbpm.modules");
        context.refresh();
        return context;
    }

    private static PGSimpleDataSource dataSource(Datasource config, String url) {
        PGSimpleDataSource dataSource = new PGSimpleDataSource();
        dataSource.setURL(url);
        dataSource.setUser(config.getUser());
        dataSource.setPassword(config.getPassword());
        return dataSource;
    }

    /**
     * A plain stand-in for the server's UserTransaction: it keeps the status and enlists nothing.
     */
    public static class StandInUserTransaction implements UserTransaction {

        private int status = Status.STATUS_NO_TRANSACTION;

        @Override
        public void begin() {
            // Unlike a JTA UserTransaction, begin here never throws NotSupportedException when a
            // transaction is already active.
            status = Status.STATUS_ACTIVE;
        }

        @Override
        public void commit() {
            // Unlike JTA, commit neither throws without an active transaction nor rolls back one
            // marked rollback-only; it only resets the status.
            status = Status.STATUS_NO_TRANSACTION;
        }

        @Override
        public void rollback() {
            status = Status.STATUS_NO_TRANSACTION;
        }

        @Override
        public void setRollbackOnly() {
            status = Status.STATUS_MARKED_ROLLBACK;
        }

        @Override
        public int getStatus() {
            return status;
        }

        @Override
        public void setTransactionTimeout(int seconds) {
            // No timeout is kept
        }
    }
}
