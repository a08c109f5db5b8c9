/*
 * Times each jOOQ query through its lifecycle callbacks and logs the queries that cross configured
 * thresholds. Each callback stores a System.currentTimeMillis timestamp in the ExecuteContext's
 * data map under a webbpm.* key, and resultEnd also stores the row count there. Later callbacks
 * read these values back to compute execution, result read and full durations. Slow execution and
 * slow reading are logged at debug level, while large result counts, slow total time and slow
 * failed queries are logged at warn level. Each log entry carries the SQL, the inlined query from
 * BaseExecuteListener and the execution context.
 */
package ru.cg.webbpm.modules.database.impl.analytics;

import java.lang.invoke.MethodHandles;

import org.jooq.ExecuteContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Jooq query execute listener for performance analytics
 */
@Component
public class PerformanceListener extends BaseExecuteListener {
    private static final long serialVersionUID = 1793043028000018449L;

    private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * These keys live in each execution's own ExecuteContext, so timings of queries running at the
     * same time do not mix.
     */
    private static final String START_TIME = "webbpm.start_time";
    private static final String EXECUTE_START_TIME = "webbpm.execute_start_time";
    private static final String EXECUTE_END_TIME = "webbpm.execute_end_time";
    private static final String RESULTS_READ_START_TIME = "webbpm.results_read_start_time";
    private static final String RESULTS_READ_END_TIME = "webbpm.results_read_end_time";
    private static final String END_TIME = "webbpm.end_time";

    private static final String RESULTS_COUNT = "webbpm.results_count";

    /**
     * The three time thresholds are in milliseconds and are compared against differences of
     * currentTimeMillis. resultsCountThreshold is a number of rows.
     */
    private final Integer executionTimeThreshold;
    private final Integer resultReadTimeThreshold;
    private final Integer resultsCountThreshold;
    private final Integer fullTimeThreshold;

    @Autowired
    public PerformanceListener(
        @Value("${webbpm.db.execution_time_threshold:1000}")
            Integer executionTimeThreshold,
        @Value("${webbpm.db.result_read_time_threshold:50}")
            Integer resultReadTimeThreshold,
        @Value("${webbpm.db.results_count_threshold:1000}")
            Integer resultsCountThreshold,
        @Value("${webbpm.db.full_time_threshold:#{null}}")
            Integer fullTimeThreshold) {
        this.executionTimeThreshold = executionTimeThreshold;
        this.resultReadTimeThreshold = resultReadTimeThreshold;
        this.resultsCountThreshold = resultsCountThreshold;
        // If webbpm.db.full_time_threshold is unset, the #{null} default makes it the sum of the
        // other two time thresholds. With the defaults that is 1000 + 50 = 1050 ms.
        this.fullTimeThreshold = fullTimeThreshold == null
            ? executionTimeThreshold + resultReadTimeThreshold
            : fullTimeThreshold;
    }

    @Override
    public void start(ExecuteContext ctx) {
        ctx.data(START_TIME, System.currentTimeMillis());
    }

    @Override
    public void executeStart(ExecuteContext ctx) {
        ctx.data(EXECUTE_START_TIME, System.currentTimeMillis());
    }

    @Override
    public void executeEnd(ExecuteContext ctx) {
        ctx.data(EXECUTE_END_TIME, System.currentTimeMillis());
        // The guard skips computing the duration and rendering the inlined SQL when debug logging
        // is off.
        if (logger.isDebugEnabled()) {
            long executionTime = executionTime(ctx);
            // For example, executeStart at 100 and executeEnd at 1201 give 1101 ms. That is above
            // the default of 1000, so the query is logged.
            if (executionTime > executionTimeThreshold) {
                logger.debug("Query execution threshold exceeded. execution_time=[{}ms] query=[{}]. query_with_values=[{}]. {}",
                    executionTime, ctx.sql(), getFormattedQueryWithValues(ctx), executionContextHelper.getExecutionContext());
            }
        }
    }

    @Override
    public void resultStart(ExecuteContext ctx) {
        ctx.data(RESULTS_READ_START_TIME, System.currentTimeMillis());
    }

    @Override
    public void resultEnd(ExecuteContext ctx) {
        ctx.data(RESULTS_READ_END_TIME, System.currentTimeMillis());
        // When no Result is available, null is stored and resultsCount later reads -1.
        ctx.data(RESULTS_COUNT, ctx.result() != null ? ctx.result().size() : null);
        if (logger.isDebugEnabled()) {
            long resultsReadTime = resultsReadTime(ctx);
            if (resultsReadTime > resultReadTimeThreshold) {
                logger.debug("Query results read threshold exceeded. read_time=[{}ms] query=[{}]. query_with_values=[{}]. {}",
                    resultsReadTime, ctx.sql(), getFormattedQueryWithValues(ctx), executionContextHelper.getExecutionContext());
            }
        }
        if (logger.isWarnEnabled()) {
            // With the default threshold of 1000, a result of 1001 rows triggers the warning and
            // 1000 rows does not.
            if (resultsCount(ctx) > resultsCountThreshold) {
                logger.warn("Query results count threshold exceeded. results_count=[{}] query=[{}]. query_with_values=[{}]. {}",
                    resultsCount(ctx), ctx.sql(), getFormattedQueryWithValues(ctx), executionContextHelper.getExecutionContext());
            }
        }
    }

    @Override
    public void end(ExecuteContext ctx) {
        ctx.data(END_TIME, System.currentTimeMillis());
        if (logger.isWarnEnabled()) {
            long fullTime = fullTime(ctx);
            // Full time runs from start to end, so it covers rendering and result reading as well
            // as execution. The default limit is 1050 ms.
            if (fullTime > fullTimeThreshold) {
                logger.warn("Query full time threshold exceeded. full_time=[{}ms] execution_time=[{}ms] read_time=[{}ms] results_count=[{}] query=[{}]. query_with_values=[{}]. {}",
                    fullTime, executionTime(ctx), resultsReadTime(ctx), resultsCount(ctx),
                    ctx.sql(), getFormattedQueryWithValues(ctx), executionContextHelper.getExecutionContext());
            }
        }
    }

    @Override
    public void exception(ExecuteContext ctx) {
        // Stamping END_TIME here lets fullTime measure the time up to the failure.
        ctx.data(END_TIME, System.currentTimeMillis());

        if (logger.isWarnEnabled()) {
            long fullTime = fullTime(ctx);
            // Failed queries are compared against executionTimeThreshold rather than
            // fullTimeThreshold.
            if (fullTime > executionTimeThreshold) {
                logger.warn("Failed Query full time threshold exceeded. full_time=[{}ms] query=[{}]. query_with_values=[{}]. {}",
                    fullTime, ctx.sql(), getFormattedQueryWithValues(ctx), executionContextHelper.getExecutionContext());
            }
        }
    }

    private long executionTime(ExecuteContext ctx) {
        Long end = (Long) ctx.data(EXECUTE_END_TIME);
        Long start = (Long) ctx.data(EXECUTE_START_TIME);
        return duration(end, start);
    }

    private long resultsReadTime(ExecuteContext ctx) {
        Long end = (Long) ctx.data(RESULTS_READ_END_TIME);
        Long start = (Long) ctx.data(RESULTS_READ_START_TIME);
        return duration(end, start);
    }

    private long fullTime(ExecuteContext ctx) {
        Long end = (Long) ctx.data(END_TIME);
        Long start = (Long) ctx.data(START_TIME);
        return duration(end, start);
    }

    private long duration(Long end, Long start) {
        // Returns -1 when either timestamp is missing, for example when a callback did not run for
        // this execution. A -1 does not pass any threshold of zero or more.
        return (end != null && start != null) ? end - start : -1;
    }

    private int resultsCount(ExecuteContext ctx) {
        Integer count = (Integer) ctx.data(RESULTS_COUNT);
        // Returns -1 when resultEnd never ran or stored a null count, so the count check stays
        // below any non-negative threshold.
        return count != null ? count : -1;
    }

}
