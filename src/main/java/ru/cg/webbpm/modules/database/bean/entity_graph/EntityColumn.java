/*
 * Describes one column as a query uses it: the column's table by schema, name and alias, its own
 * name, an optional enum type name, and its Java type. The type is not taken by either
 * constructor; it comes from Gson or from a later setType call.
 */
package ru.cg.webbpm.modules.database.bean.entity_graph;

import com.google.gson.annotations.JsonAdapter;

import ru.cg.webbpm.modules.database.bean.ClassNameAdapter;

/**
 * A column of a table in a query, with its Java type.
 */
public class EntityColumn {

    private String schemaName;
    private String tableName;
    private String tableAlias;
    private String name;
    private String enumTypeName;
    /**
     * Gson runs ClassNameAdapter for this field, so the JSON gives the type as a full class name
     * such as java.lang.String.
     */
    @JsonAdapter(ClassNameAdapter.class)
    private Class<?> type;

    public EntityColumn(String schemaName, String tableName, String tableAlias, String name) {
        // Leaves the enum type name null, and the type stays null until setType.
        this(schemaName, tableName, tableAlias, name, null);
    }

    public EntityColumn(String schemaName, String tableName, String tableAlias, String name, String enumTypeName) {
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.tableAlias = tableAlias;
        this.name = name;
        this.enumTypeName = enumTypeName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public String getName() {
        return name;
    }

    public String getEnumTypeName() {
        return enumTypeName;
    }

    public Class<?> getType() {
        return type;
    }

    public void setType(Class<?> type) {
        this.type = type;
    }
}
