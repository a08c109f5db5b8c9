/*
 * Builds a HikariCP pool from the user, password, driver class and JDBC URL in a Datasource bean.
 * The maximum pool size comes from the webbpm.db.pool_size property.
 */
package ru.cg.webbpm.modules.database.impl.data_source;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.lang.invoke.MethodHandles;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import ru.cg.webbpm.modules.database.bean.config.Datasource;

@Component
public final class HikariDataSourceFactory {
	private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	private final int poolSize;

	@Autowired
	public HikariDataSourceFactory(@Value("${webbpm.db.pool_size:5}") int poolSize) {
		this.poolSize = poolSize;
	}

	public HikariDataSource createDataSource(Datasource config) {
		HikariConfig datasourceConfig = new HikariConfig();
		datasourceConfig.setUsername(config.getUser());
		datasourceConfig.setPassword(config.getPassword());
		datasourceConfig.setDriverClassName(config.getDriverClassName());
		datasourceConfig.setJdbcUrl(config.getUrl());
		datasourceConfig.setMaximumPoolSize(poolSize);
		// The log records the user, URL and pool size but not the password.
		logger.info("Creating project db data source, user: [{}], url:[{}], maxPoolSize: [{}]",
				datasourceConfig.getUsername(), datasourceConfig.getJdbcUrl(), datasourceConfig.getMaximumPoolSize());
		// The HikariDataSource constructor checks the config and starts the pool at once, so bad
		// settings fail here rather than on first use.
		return new HikariDataSource(datasourceConfig);
	}
}
