package ru.cg.webbpm.modules.database.bean;

/**
 * A table as a query names it: schema, name and the alias it has there.
 */
public class QueryTable {

    private final String schemaName;
    private final String name;
    /**
     * Immutable. The alias may be null. Primary key columns found for this table carry it as their
     * table alias.
     */
    private final String alias;

    public QueryTable(String schemaName, String name, String alias) {
        this.schemaName = schemaName;
        this.name = name;
        this.alias = alias;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }
}
