/*
 * Builds an in-memory Database model by merging the tables of every database_structure.xml
 * resource at startup and answers key lookups against it. process replaces the model with a fresh
 * one and appends each file's tables in the order the resource provider returns them, so calling
 * it again reloads. The key queries find a QueryTable's table by schema and name and return empty
 * results when it is unknown.
 */
package ru.cg.webbpm.modules.database.impl.structure;

import jakarta.xml.bind.JAXB;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import ru.cg.webbpm.modules.database.api.DatabaseStructureManager;
import ru.cg.webbpm.modules.database.bean.QueryTable;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.metadata.Database;
import ru.cg.webbpm.modules.database.bean.metadata.Table;
import ru.cg.webbpm.modules.database.bean.metadata.TableColumn;
import ru.cg.webbpm.modules.database.bean.metadata.key.UniqueKey;
import ru.cg.webbpm.modules.resources.api.MultiResourceProcessor;
import ru.cg.webbpm.modules.resources.api.ResourceFile;
import ru.cg.webbpm.modules.resources.api.ResourceProvider;

/**
 * Loads and holds state of database from database_structure.xml files.
 */
@Component
public class DatabaseStructureManagerImpl implements DatabaseStructureManager, MultiResourceProcessor {

    private static final String DATABASE_STRUCTURE_XML = "database_structure.xml";

    private Database database;
    @Autowired
    private ResourceProvider resourceProvider;

    /**
     * Runs after injection, so resourceProvider is set before process uses it.
     */
    @PostConstruct
    public void init() {
        process();
    }

    @Override
    public Database getDatabase() {
        return database;
    }

    @Override
    public List<EntityColumn> getTablePrimaryKeyFields(QueryTable table) {
        var tableOptional = database.getTable(table.getSchemaName(), table.getName());
        // Unknown tables and tables without a primary key both yield an empty list rather than an
        // error.
        if (!tableOptional.isPresent()) return Collections.emptyList();
        var primaryKey = tableOptional.get().getPrimaryKey();
        if (primaryKey == null) return Collections.emptyList();
        return primaryKey.getFields().stream()
            .map(field -> {
                // Enum-typed fields also carry their enum type name; each column copies the query
                // table's schema, name and alias.
                EntityColumn entityColumn = field.getType() != Enum.class
                    ? new EntityColumn(table.getSchemaName(), table.getName(), table.getAlias(), field.getName())
                    : new EntityColumn(table.getSchemaName(), table.getName(), table.getAlias(), field.getName(), field.getEnumTypeName());
                entityColumn.setType(field.getType());
                return entityColumn;
            })
            .collect(Collectors.toList());
    }

    @Override
    public Set<Set<String>> getUniqueConstraintColumns(QueryTable table) {
        // Each unique key adds its set of column names; as a set of sets, keys (a,b) and (b,a)
        // collapse into {{a,b}}.
        Set<Set<String>> result = new HashSet<>();
        Optional<Table> databaseTable = database.getTable(table.getSchemaName(), table.getName());
        if (databaseTable.isPresent()) {
            List<UniqueKey> uniqueKeys = databaseTable.get().getKeys();
            if (uniqueKeys != null && !uniqueKeys.isEmpty()) {
                uniqueKeys.forEach(key -> {
                    result.add(key.getFields().stream()
                            .map(TableColumn::getName).collect(Collectors.toSet()));
                });
            }
        }
        return result;
    }

    @Override
    public String getResourcePattern() {
        return DATABASE_STRUCTURE_XML;
    }

    @Override
    public void process() {
        database = new Database();
        // Tables are only appended, never deduplicated, so a table described in two files appears
        // twice; only each parsed file's tables are kept.
        resourceProvider.getResourceFilesByPattern(getResourcePattern())
                .forEach((ResourceFile file) -> database.getTables().addAll(JAXB.unmarshal(new ByteArrayInputStream(file.getContent()), Database.class).getTables()));
    }
}
