/*
 * Extends jOOQ's data-source provider so every acquired connection is wrapped in a DBConnection
 * carrying the shared ProcessSqlService; subclasses build on this acquire.
 */
package ru.cg.webbpm.modules.database.impl.provider;

import java.sql.Connection;

import javax.sql.DataSource;

import org.jooq.impl.DataSourceConnectionProvider;

import ru.cg.webbpm.modules.database.impl.bean.DBConnection;
import ru.cg.webbpm.modules.database.impl.service.ProcessSqlService;

/**
 * Connection Provider used for Jooq.
 */
public class JooqConnectionProvider extends DataSourceConnectionProvider {

    protected final ProcessSqlService processSqlService;

    public JooqConnectionProvider(DataSource dataSource, ProcessSqlService processSqlService) {
        super(dataSource);
        this.processSqlService = processSqlService;
    }

    @Override
    public Connection acquire() {
        // The raw connection from the data source is wrapped before being handed out.
        return new DBConnection(super.acquire(), processSqlService);
    }
}
