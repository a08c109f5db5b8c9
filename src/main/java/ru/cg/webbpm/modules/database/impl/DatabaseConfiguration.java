/*
 * Wires the module's database stack as Spring beans. A Datasource config read through the
 * ResourceProvider feeds DataSourceFactory, which builds the primary DataSource and is also handed
 * JndiDataSourceFactory's creator method. That data source is wrapped in a
 * TransactionAwareDataSourceProxy and passed to DefaultConnectionProvider, which backs the primary
 * jOOQ Configuration and the DSLContext built on it. The transaction manager and the jOOQ Settings
 * both branch on the factory's data source type. The two maps of named DSLContexts and
 * ConnectionProviders are created here and passed by reference, so DefaultConnectionProvider and
 * DslProviderImpl work on the same map instances.
 */
package ru.cg.webbpm.modules.database.impl;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.jooq.ConnectionProvider;
import org.jooq.DSLContext;
import org.jooq.ExecuteListener;
import org.jooq.conf.Settings;
import org.jooq.impl.DefaultConfiguration;
import org.jooq.impl.DefaultDSLContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.TransactionAwareDataSourceProxy;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.jta.JtaTransactionManager;

import ru.cg.webbpm.modules.database.api.ConfigurationProvider;
import ru.cg.webbpm.modules.database.api.provider.DslProvider;
import ru.cg.webbpm.modules.database.bean.config.Datasource;
import ru.cg.webbpm.modules.database.impl.data_source.DataSourceConfigReader;
import ru.cg.webbpm.modules.database.impl.data_source.DataSourceFactory;
import ru.cg.webbpm.modules.database.impl.data_source.HikariDataSourceFactory;
import ru.cg.webbpm.modules.database.impl.data_source.JndiDataSourceFactory;
import ru.cg.webbpm.modules.database.impl.provider.DefaultConnectionProvider;
import ru.cg.webbpm.modules.database.impl.provider.DslProviderImpl;
import ru.cg.webbpm.modules.database.impl.service.ProcessSqlService;
import ru.cg.webbpm.modules.resources.api.ResourceProvider;

@Configuration
public class DatabaseConfiguration {

    /**
     * Defaults to 120 when the property is absent. It reaches jOOQ only through jooqSettings, and
     * only for Hikari data sources.
     */
    @Value("${webbpm.db.query_timeout:120}")
    private Integer queryTimeout;

    @Autowired
    private ResourceProvider resourceProvider;

    @Autowired
    private ProcessSqlService processSqlService;

    /**
     * Spring injects every ExecuteListener bean in the context, PerformanceListener included, and
     * jooqConfiguration attaches them all.
     */
    @Autowired
    private ExecuteListener[] executeListeners;

    /**
     * Only DslProviderImpl receives this map, so it alone fills and reads it.
     */
    private final Map<String, DSLContext> dslContextMap = new HashMap<>();

    /**
     * The same instance goes to both DefaultConnectionProvider and DslProviderImpl, so an entry
     * added by one is visible to the other.
     */
    private final Map<String, ConnectionProvider> connectionProviderMap = new HashMap<>();

    @Bean
    public Datasource datasourceConfig() {
        return DataSourceConfigReader.read(resourceProvider);
    }

    /**
     * Spring calls the factory's destroy method when the context shuts down.
     */
    @Bean(destroyMethod = "destroy")
    public DataSourceFactory dataSourceFactory(HikariDataSourceFactory hikariDataSourceFactory) {
        return new DataSourceFactory(hikariDataSourceFactory);
    }

    @Bean
    @Primary
    public DataSource datasource(DataSourceFactory dataSourceFactory) {
        // Because this class is a proxied @Configuration, calling datasourceConfig() here returns
        // the singleton Datasource bean instead of reading the config again.
        return dataSourceFactory.createDataSource(datasourceConfig(), JndiDataSourceFactory::createDataSource);
    }

    @Bean
    public PlatformTransactionManager txManager(DataSourceFactory dataSourceFactory) {
        PlatformTransactionManager platformTransactionManager;
        // The module's own Hikari pool gets a data source manager, the container's data source a JTA
        // manager; any other type fails context startup instead of running without a transaction manager.
        switch (dataSourceFactory.dataSourceType()) {
            case HIKARI:
                // Inside a @Configuration class this call returns the singleton DataSource bean
                // rather than building a second pool. The manager therefore binds connections to
                // the same data source that transactionAwareDataSource wraps.
                platformTransactionManager = new DataSourceTransactionManager(datasource(dataSourceFactory));
                break;
            case CONTAINER:
                platformTransactionManager = new JtaTransactionManager();
                break;
            default:
                throw new IllegalStateException("Unknown data source type " + dataSourceFactory.dataSourceType());
        }
        return platformTransactionManager;
    }


    @Bean
    @Primary
    public TransactionAwareDataSourceProxy transactionAwareDataSource(DataSource dataSource) {
        // When a Spring transaction is active, connections taken through the proxy are the ones
        // bound to that transaction. This is how jOOQ queries join transactions started through
        // txManager.
        return new TransactionAwareDataSourceProxy(dataSource);
    }

    @Bean
    @Primary
    public DefaultConnectionProvider connectionProvider(TransactionAwareDataSourceProxy transactionAwareDataSourceProxy) {
        // The proxy, not the raw DataSource, is passed in so that jOOQ work takes part in Spring
        // transactions.
        return new DefaultConnectionProvider(transactionAwareDataSourceProxy, processSqlService, connectionProviderMap);
    }


    @Bean
    public Settings jooqSettings(DataSourceFactory dataSourceFactory) {
        Settings settings = new Settings();
        if (dataSourceFactory.dataSourceType() == DataSourceFactory.DataSourceType.HIKARI) {
            // query timeout is applied only for Hikari data sources
            settings.setQueryTimeout(queryTimeout);
        }
        return settings;
    }


    @Bean
    @Primary
    public org.jooq.Configuration jooqConfiguration(
        ConnectionProvider connectionProvider,
        Settings jooqSettings
    ) {
        DefaultConfiguration configuration = new DefaultConfiguration();

        // Again resolves to the singleton Datasource bean, so the dialect matches the config used
        // to build the data source.
        configuration.setSQLDialect(datasourceConfig().getSqlDialect());
        // disable jOOQ's built-in execute logging
        jooqSettings = jooqSettings.withExecuteLogging(false);

        // jOOQ's with* setters change the object and return it, so the injected jooqSettings bean
        // itself now has execute logging turned off.
        configuration.setSettings(jooqSettings);
        configuration.setConnectionProvider(connectionProvider);

        // Sets the listeners on this configuration, so they observe every query run through the
        // primary DSLContext.
        configuration.set(executeListeners);

        return configuration;
    }

    @Bean
    @Primary
    public DSLContext dsl(org.jooq.Configuration configuration) {
        // The bean is named "dsl", which is the name dslProvider selects with @Qualifier.
        return new DefaultDSLContext(configuration);
    }

    @Bean
    public ConfigurationProvider configurationProvider(PlatformTransactionManager platformTransactionManager) {
        // The lambda implements ConfigurationProvider's single method and always hands back the
        // one transaction manager bean.
        return () -> platformTransactionManager;
    }

    @Bean
    public DslProvider dslProvider(
        @Qualifier("dsl") DSLContext dsl,
        DataSourceFactory dataSourceFactory,
        org.jooq.Configuration masterConfiguration,
        Datasource datasource
    ) {
        // Gets the master configuration and both shared maps along with the primary DSLContext.
        return new DslProviderImpl(dsl, dataSourceFactory, masterConfiguration, datasource, processSqlService,
            connectionProviderMap, dslContextMap);
    }
}
