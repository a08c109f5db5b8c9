/*
 * Chooses and builds the project's javax.sql.DataSource from the application mode. In PROD the
 * data source comes from a JNDI lookup supplier passed in by the caller; in any other mode a
 * Hikari pool is built from the Datasource config through HikariDataSourceFactory. Each returned
 * data source is first checked by opening a connection and a statement. Only the Hikari pool this
 * factory created is kept in localDataSource, so destroy closes that pool and leaves sources from
 * the container alone.
 */
package ru.cg.webbpm.modules.database.impl.data_source;

import com.zaxxer.hikari.HikariDataSource;

import java.lang.invoke.MethodHandles;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cg.webbpm.modules.core.app_info.api.mode.AppMode;
import ru.cg.webbpm.modules.database.bean.config.Datasource;

public class DataSourceFactory {

	private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	private HikariDataSource localDataSource;
	private HikariDataSourceFactory hikariDataSourceFactory;

	public DataSourceFactory(HikariDataSourceFactory hikariDataSourceFactory) {
		this.hikariDataSourceFactory = hikariDataSourceFactory;
	}

	/**
	 * The mode is read on each call: PROD maps to CONTAINER and every other mode maps to HIKARI.
	 */
	public DataSourceType dataSourceType() {
		if (AppMode.mode() == AppMode.Mode.PROD) {
			return DataSourceType.CONTAINER;
		}
		return DataSourceType.HIKARI;
	}

	public javax.sql.DataSource createDataSource(Datasource config,
												 Supplier<javax.sql.DataSource> jndiDatasourceCreator) {
		DataSourceType dataSourceType = dataSourceType();
		if (dataSourceType == DataSourceType.CONTAINER) {
			logger.info("Initializing project db data source using jndi data source");
			javax.sql.DataSource providedDataSource = jndiDatasourceCreator.get();
			testConnection(providedDataSource);
			return providedDataSource;
		} else if (dataSourceType == DataSourceType.HIKARI) {
			logger.info("Initializing project db data source using hikari data source");
			// The field holds the one pool that destroy closes, so a second Hikari creation on the
			// same instance throws instead of overwriting it.
			if (localDataSource != null) {
				throw new IllegalStateException("Data source already exists, method must be called only from spring configuration");
			}
			localDataSource = hikariDataSourceFactory.createDataSource(config);
			testConnection(localDataSource);
			return localDataSource;
		}
		throw new IllegalStateException("Unknown data source type " + dataSourceType);
	}

	/**
	 * Replica sources always come from the supplier, whatever the mode, and are not stored, so
	 * destroy never closes them.
	 */
	public javax.sql.DataSource createReplicaDataSource(Supplier<javax.sql.DataSource> jndiDatasourceCreator) {
		logger.info("Initializing relica db data source using jndi data source");
		javax.sql.DataSource providedDataSource = jndiDatasourceCreator.get();
		testConnection(providedDataSource);
		return providedDataSource;
	}

	public javax.sql.DataSource createReplicaDataSource(Supplier<javax.sql.DataSource> jndiDatasourceCreator, String replicaJndiName) {
		logger.info("Initializing relica db data source using jndi data source");
		javax.sql.DataSource providedDataSource = jndiDatasourceCreator.get();
		testConnection(providedDataSource);
		return providedDataSource;
	}

	/**
	 * Makes a bad configuration fail at startup. Any SQLException while getting the connection or
	 * creating the statement becomes an IllegalStateException, while errors on close are only
	 * logged so they do not turn a passed test into a failure.
	 */
	private void testConnection(javax.sql.DataSource dataSource) {
		Connection connection = null;
		Statement statement = null;
		try {
			connection = dataSource.getConnection();
			statement = connection.createStatement();
		} catch (SQLException e) {
			throw new IllegalStateException("DB data source test failed, can't open db connection", e);
		} finally {
			// The statement is closed before its connection. Either one may be null if the step
			// that creates it failed.
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException e) {
					logger.error("Can't close db test statement", e);
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
					logger.error("Can't close db test connection", e);
				}
			}
		}
	}

	public void destroy() {
		if (localDataSource != null) {
			logger.info("Closing project db's local data source");
			localDataSource.close();
		}
	}

	public enum DataSourceType {
		HIKARI,
		CONTAINER
	}
}
