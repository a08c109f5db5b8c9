/*
 * Prefixes SQL with a line comment carrying the current request id. The SQL is returned unchanged
 * when no SqlRequestIdentifier bean is present or its id is null.
 */
package ru.cg.webbpm.modules.database.impl.processor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import ru.cg.webbpm.modules.database.api.SqlRequestIdentifier;

@Component
public class SqlRequestIdentityProcessorImpl implements SqlRequestProcessor {

	@Autowired(required = false)
	private SqlRequestIdentifier sqlRequestIdentifier;

 	@Override
	public String processSQL(String sql) {
		// For an id "abc", the result is "--abc", a newline, then the original SQL.
		return sqlRequestIdentifier != null && sqlRequestIdentifier.getRequestId() != null
				? "--" + sqlRequestIdentifier.getRequestId() + "\n" + sql : sql;
	}
}
