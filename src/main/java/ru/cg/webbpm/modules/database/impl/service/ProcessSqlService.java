/*
 * Rewrites SQL text by passing it through each injected SqlRequestProcessor in list order, each
 * one receiving the previous one's output.
 */
package ru.cg.webbpm.modules.database.impl.service;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import ru.cg.webbpm.modules.database.impl.processor.SqlRequestProcessor;

/**
 * Service for processing sql query.
 */

@Component
public class ProcessSqlService {

    @Autowired
    private List<SqlRequestProcessor> sqlRequestProcessors;

    public String processSql(String sql) {
        var processedSql = sql;
        // Order matters because each processor sees earlier rewrites, e.g. processors A then B
        // give B(A(sql)).
        for (var sqlRequestProcessor : sqlRequestProcessors) {
            processedSql = sqlRequestProcessor.processSQL(processedSql);
        }
        return processedSql;
    }

}
