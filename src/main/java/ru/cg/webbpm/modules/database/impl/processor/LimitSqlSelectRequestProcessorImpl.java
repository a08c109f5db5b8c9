/*
 * Limits SQL row counts in two ways. As a SqlRequestProcessor, it appends a LIMIT to plain SELECT
 * statements when the query-limit flag is on. As a jOOQ execute listener, it checks every result
 * size after it is read, throwing at the maximum and logging a warning at the minimum. The flag
 * and both thresholds come from webbpm.db properties, with defaults false, 100000 and 1000.
 */
package ru.cg.webbpm.modules.database.impl.processor;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.jooq.ExecuteContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.stereotype.Component;

import ru.cg.webbpm.modules.core.runtime.api.MessageBundleUtils;
import ru.cg.webbpm.modules.database.impl.analytics.BaseExecuteListener;
import ru.cg.webbpm.modules.database.impl.exception.DatabaseOperationException;

@Component
public class LimitSqlSelectRequestProcessorImpl extends BaseExecuteListener implements SqlRequestProcessor {

	private static final Logger logger = LoggerFactory.getLogger(LimitSqlSelectRequestProcessorImpl.class);
	private static final MessageSourceAccessor MESSAGE_SOURCE =
			MessageBundleUtils.createAccessor("ru/cg/webbpm/modules/database/impl/db_limits");

	/**
	 * Used both as the LIMIT value appended to queries and as the row count at which resultEnd
	 * throws.
	 */
	private final Integer selectRecordsMaxLimit;

	private final Integer selectRecordsMinLimit;

	private final boolean queryLimitEnabled;

	@Autowired
	public LimitSqlSelectRequestProcessorImpl(
			@Value("${webbpm.db.select_records_max_limit:100000}") Integer selectRecordsMaxLimit,
			@Value("${webbpm.db.select_records_min_limit:1000}") Integer selectRecordsMinLimit,
			@Value("${webbpm.db.query_limit_enabled:false}") boolean queryLimitEnabled) {
		this.selectRecordsMaxLimit = selectRecordsMaxLimit;
		this.selectRecordsMinLimit = selectRecordsMinLimit;
		this.queryLimitEnabled = queryLimitEnabled;
	}

	@Override
	public String processSQL(String sql) {
		// When disabled, the SQL is returned untouched, not even trimmed; the resultEnd checks
		// still run regardless of this flag.
		if (!queryLimitEnabled) {
			return sql;
		}
		String trimmedSql = sql.trim();
		// Only one trailing semicolon is removed, so the appended LIMIT stays inside the
		// statement.
		if (trimmedSql.endsWith(";")) {
			trimmedSql = trimmedSql.substring(0, trimmedSql.length() - 1);
		}
		// Splits on single whitespace characters, so a keyword counts only as a whole word; text
		// such as "select*" next to punctuation does not match.
		List<String> words = Arrays.stream(trimmedSql.split("\\s"))
				.map(String::toLowerCase)
				.collect(Collectors.toList());
		// With defaults, "SELECT id FROM t;" becomes "SELECT id FROM t LIMIT 100000". Statements
		// without SELECT, or containing LIMIT, INSERT, UPDATE or DELETE, come back trimmed but
		// otherwise unchanged.
		if (!words.contains("select")
				|| words.contains("limit")
				|| words.contains("insert")
				|| words.contains("update")
				|| words.contains("delete")
		) {
			return trimmedSql;
		}

		return trimmedSql.concat(" LIMIT " + selectRecordsMaxLimit);
	}

	@Override
	public void resultEnd(ExecuteContext ctx) {

		// A missing result counts as zero rows, so it never throws or warns.
		int resultSize = ctx.result() != null ? ctx.result().size() : 0;

		String queryWithValues = queryWithValues(ctx);
		// Reaching the maximum exactly also throws. With defaults, 100000 rows or more throws,
		// while 1000 to 99999 rows only log a warning.
		if (resultSize >= selectRecordsMaxLimit) {
			throw new DatabaseOperationException(
					MESSAGE_SOURCE.getMessage("db_limits.select_records_max_limit_exceed",
							new Object[]{selectRecordsMaxLimit, ctx.sql(), queryWithValues}, Locale.getDefault()));
		} else if (resultSize >= selectRecordsMinLimit) {
			logger.warn("The minimal limit of the number of rows returned by the database has been exceeded.  " +
					"The current limit is {} rows. " +
					"results_count=[{}] query=[{}]. query_with_values=[{}]. {}",
					selectRecordsMinLimit, resultSize, ctx.sql(),
					getFormattedQueryWithValues(ctx), getExecutionContext()
			);
		}
	}
}
