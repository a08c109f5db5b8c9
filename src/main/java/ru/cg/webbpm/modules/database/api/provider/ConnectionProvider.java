package ru.cg.webbpm.modules.database.api.provider;

import java.sql.Connection;

/**
 * Hands out and takes back connections of the master (empty name) or of a replica, by its JNDI name.
 */
public interface ConnectionProvider {

    Connection getConnection(String jndiName);

    /**
     * Pass the same JNDI name the connection was taken with. A replica connection is closed on
     * release, while a master connection goes back to the pool.
     */
    void releaseConnection(Connection connection, String jndiName);
}
