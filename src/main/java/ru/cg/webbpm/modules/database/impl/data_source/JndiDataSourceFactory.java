/*
 * Looks up a javax.sql.DataSource in JNDI through JndiUtil, either under the default name
 * webbpm/AppDS or under a name the caller gives.
 */
package ru.cg.webbpm.modules.database.impl.data_source;

import javax.naming.NamingException;
import javax.sql.DataSource;

import ru.cg.webbpm.modules.core.runtime.api.util.JndiUtil;

public final class JndiDataSourceFactory {

	public static final String APP_DS = "webbpm/AppDS";

	private JndiDataSourceFactory() {
		// Not used
	}

	public static javax.sql.DataSource createDataSource() {
		return getDataSource(APP_DS);
	}

	public static javax.sql.DataSource createDataSource(String jndiName) {
		return getDataSource(jndiName);
	}

	private static DataSource getDataSource(String jndiName) {
		Object dataSource;
		try {
			dataSource = JndiUtil.lookup(jndiName);
		} catch (NamingException e) {
			// A naming failure is rethrown unchecked and keeps the original exception as its
			// cause.
			throw new RuntimeException("Can't initialize db connection pool", e);
		}
		// A null lookup result also fails this check, so it ends in IllegalArgumentException
		// rather than a null return.
		if (dataSource instanceof DataSource) {
			return (DataSource) dataSource;
		}
		throw new IllegalArgumentException(String.format("Can't initialize db connection pool, jndi object [%s] is not instance of javax.sql.DataSource", jndiName));
	}

}
