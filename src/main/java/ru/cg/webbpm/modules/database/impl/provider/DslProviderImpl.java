/*
 * Supplies a jOOQ DSLContext per JNDI name: the master context for a null or empty name and a
 * replica context otherwise. The constructor builds one read-only replica context per configured
 * replica name. It registers each replica's connection provider and context into the maps passed
 * in, so those maps are filled as a side effect of construction.
 */
package ru.cg.webbpm.modules.database.impl.provider;

import java.util.Map;

import javax.sql.DataSource;

import org.jooq.Configuration;
import org.jooq.ConnectionProvider;
import org.jooq.DSLContext;
import org.jooq.impl.DefaultDSLContext;
import org.jooq.tools.StringUtils;

import ru.cg.webbpm.modules.database.api.provider.DslProvider;
import ru.cg.webbpm.modules.database.bean.config.Datasource;
import ru.cg.webbpm.modules.database.impl.data_source.DataSourceFactory;
import ru.cg.webbpm.modules.database.impl.data_source.JndiDataSourceFactory;
import ru.cg.webbpm.modules.database.impl.service.ProcessSqlService;

/**
 * Implementation for {@link DslProvider}.
 */
public class DslProviderImpl implements DslProvider {

    private DSLContext masterDslContext;
    private Map<String, DSLContext> dslContextMap;

    public DslProviderImpl(DSLContext masterDslContext, DataSourceFactory dataSourceFactory,
                           Configuration masterConfiguration, Datasource datasource,
                           ProcessSqlService processSqlService,
                           Map<String, ConnectionProvider> connectionProviderMap,
                           Map<String, DSLContext> dslContextMap) {
        this.masterDslContext = masterDslContext;
        this.dslContextMap = dslContextMap;

        // Without replica names only the master context is served and both maps are left
        // untouched.
        if (datasource.getReplicaJndiNames() == null) {
            return;
        }
        for (String replicaJndiName : datasource.getReplicaJndiNames()) {

            // The JNDI lookup is handed to the factory as a supplier instead of being performed
            // here.
            DataSource replicaDataSource = dataSourceFactory.createReplicaDataSource(() -> JndiDataSourceFactory.createDataSource(replicaJndiName));
            // Deriving keeps the master settings while the replica provider replaces only the
            // connection source.
            Configuration configuration = masterConfiguration.derive();
            ReplicaConnectionProvider replicaConnectionProvider = new ReplicaConnectionProvider(replicaDataSource, processSqlService);
            configuration.set(replicaConnectionProvider);
            DefaultDSLContext replicaDsl = new DefaultDSLContext(configuration);

            connectionProviderMap.put(replicaJndiName, replicaConnectionProvider);
            dslContextMap.put(replicaJndiName, replicaDsl);
        }
    }

    @Override
    public DSLContext getDslContext(String jndiName) {
        // A name with no replica entry returns null.
        return StringUtils.isEmpty(jndiName) ? masterDslContext : dslContextMap.get(jndiName);
    }
}
