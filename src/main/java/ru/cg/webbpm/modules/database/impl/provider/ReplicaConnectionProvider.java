package ru.cg.webbpm.modules.database.impl.provider;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import ru.cg.webbpm.modules.database.impl.service.ProcessSqlService;

/**
 * Read only connections provider.
 */

public class ReplicaConnectionProvider extends JooqConnectionProvider {

    public ReplicaConnectionProvider(DataSource dataSource, ProcessSqlService processSqlService) {
        super(dataSource, processSqlService);
    }

    @Override
    public Connection acquire() {
        Connection connection = super.acquire();
        try {
            connection.setReadOnly(true);
            return connection;
        } catch (SQLException e) {
            // A driver refusing read-only mode fails the acquire rather than handing out a
            // writable connection; the acquired connection is released first.
            release(connection);
            throw new RuntimeException("Couldn't use connection in readonly mode", e);
        }
    }

}
