/*
 * Routes connection requests by JNDI name: a null or empty name uses the inherited default data
 * source, whose connections come wrapped for SQL processing, and any other name is served by the
 * provider mapped to it.
 */
package ru.cg.webbpm.modules.database.impl.provider;

import java.sql.Connection;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.util.StringUtils;

import ru.cg.webbpm.modules.database.api.provider.ConnectionProvider;
import ru.cg.webbpm.modules.database.impl.service.ProcessSqlService;

/**
 * Default provider for application connection to DB.
 */
public class DefaultConnectionProvider extends JooqConnectionProvider implements ConnectionProvider {

    protected final Map<String, org.jooq.ConnectionProvider> connectionProviderMap;

    public DefaultConnectionProvider(DataSource dataSource, ProcessSqlService processSqlService,
                                     Map<String, org.jooq.ConnectionProvider> connectionProviderMap) {
        super(dataSource, processSqlService);
        this.connectionProviderMap = connectionProviderMap;
    }

    @Override
    public Connection getConnection(String jndiName) {
        if (StringUtils.isEmpty(jndiName)) {
            return acquire();
        }
        // An unknown name gives null from the map, so the following acquire throws
        // NullPointerException instead of falling back to the default.
        final org.jooq.ConnectionProvider connectionProvider = connectionProviderMap.get(jndiName);
        return connectionProvider.acquire();
    }

    @Override
    public void releaseConnection(Connection connection, String jndiName) {
        // Callers must pass the same name they acquired with, so the connection goes back to the
        // provider that issued it.
        if (StringUtils.isEmpty(jndiName)) {
            release(connection);
        } else {
            final org.jooq.ConnectionProvider connectionProvider = connectionProviderMap.get(jndiName);
            connectionProvider.release(connection);
        }
    }
}
