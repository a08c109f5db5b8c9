/*
 * Declares the structure questions the module answers: the database model as a whole, the primary
 * key columns of a table named by a query, and each unique constraint as a set of column names.
 */
package ru.cg.webbpm.modules.database.api;

import java.util.List;
import java.util.Set;

import ru.cg.webbpm.modules.database.bean.QueryTable;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.metadata.Database;

/**
 * Answers questions about the database structure.
 */
public interface DatabaseStructureManager {

    Database getDatabase();

    List<EntityColumn> getTablePrimaryKeyFields(QueryTable table);

    Set<Set<String>> getUniqueConstraintColumns(QueryTable table);
}
