package ru.cg.webbpm.modules.database.impl.analytics;

import org.jooq.ExecuteContext;
import org.jooq.ExecuteType;
import org.jooq.impl.DSL;
import org.jooq.impl.DefaultExecuteListener;
import org.jooq.tools.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

import ru.cg.webbpm.modules.core.app_info.api.mode.AppMode;
import ru.cg.webbpm.modules.core.runtime.api.context.ExecutionContextHelper;

/**
 * Base class for analytic listener implementations
 */

public class BaseExecuteListener extends DefaultExecuteListener {

    @Autowired
    protected ExecutionContextHelper executionContextHelper;

    /**
     * Returns query string with inlined values
     * Returns an empty string in production mode
     *
     * @param ctx ExecuteContext
     * @return String representation Query
     */
    protected String queryWithValues(ExecuteContext ctx) {
        // Production never renders inlined bind values, so logs there carry no parameter data.
        if (AppMode.mode() == AppMode.Mode.PROD) {
            return "";
        }

        if (ctx.query() != null) {
            return DSL.using(ctx.configuration()).renderInlined(ctx.query());
        } else if (ctx.routine() != null) {
            return DSL.using(ctx.configuration()).renderInlined(ctx.routine());
        } else if (!StringUtils.isBlank(ctx.sql())) {
            if (ctx.type() == ExecuteType.BATCH) {
                return "Batch query: " + ctx.sql();
            }
            return ctx.sql();
        } else if (ctx.batchSQL().length > 0 && ctx.batchSQL()[ctx.batchSQL().length - 1]  != null) {
            // For example, statements "a" and "b" give "Batch query: {a},{b}".
            return "Batch query: {" + String.join("},{", ctx.batchSQL()) + "}";
        }

        return "";
    }

    /**
     * Format final string to log
     *
     * @param ctx ExecuteContext
     * @return String representation Query with values
     */
    protected String getFormattedQueryWithValues(ExecuteContext ctx) {
        String queryWithValues = queryWithValues(ctx);
        // Returns an empty string rather than an empty "query_with_values=[]" label when nothing
        // could be rendered.
        return StringUtils.isEmpty(queryWithValues) ? "" : String.format("query_with_values=[%s]", queryWithValues);
    }

    /**
     * Returns debug information about concrete process instance and flow object instance
     *
     * @return String representation execution context
     */
    protected String getExecutionContext() {
        return executionContextHelper.getExecutionContext();
    }

}
