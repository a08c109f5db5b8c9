package ru.cg.webbpm.modules.database.api.utils;

import java.sql.Timestamp;
import java.util.Date;

import org.jooq.Field;
import org.jooq.Name;
import org.jooq.SQLDialect;
import org.jooq.impl.DSL;
import org.jooq.impl.DefaultDataType;
import org.jooq.impl.SQLDataType;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

public final class QueryUtils {

    private QueryUtils() {
        // Not used
    }

    /**
     * The column's field, qualified by the table's alias when it has one, else by schema and table, and typed in
     * the dialect from the column's Java type: java.util.Date as a timestamp, an enum as its text, no type untyped.
     */
    @SuppressWarnings("unchecked")
    public static Field<Object> toJooqField(EntityColumn column, SQLDialect dialect, boolean quoted) {
        // With an alias the schema is left out: "t"."name" rather than
        // "public"."sample_tag"."name".
        String[] parts = column.getTableAlias() != null
            ? new String[]{column.getTableAlias(), column.getName()}
            : new String[]{column.getSchemaName(), column.getTableName(), column.getName()};
        // Quoted parts keep their case. Unquoted parts follow the database's case folding.
        Name name = quoted ? DSL.quotedName(parts) : DSL.unquotedName(parts);
        Class<?> type = column.getType();
        if (type == null) {
            return DSL.field(name);
        }
        if (Enum.class.isAssignableFrom(type)) {
            // Enum columns compare as text, so a constant "angry" matches the database enum label.
            return (Field<Object>) (Field<?>) DSL.field(name).cast(SQLDataType.VARCHAR);
        }
        // java.util.Date binds as Timestamp, so the time of day takes part in comparisons.
        Class<Object> fieldType = (Class<Object>) (type == Date.class ? Timestamp.class : type);
        // Java types the dialect doesn't know fall back to SQLDataType.OTHER.
        return DSL.field(name, DefaultDataType.getDataType(dialect, fieldType, SQLDataType.OTHER));
    }
}
