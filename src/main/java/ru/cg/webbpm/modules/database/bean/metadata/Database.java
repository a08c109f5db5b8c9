/*
 * The root of the structure model, filled by JAXB from the XML's table elements. getTable scans
 * the list in order and returns the first table whose schema name and table name both match.
 * Objects.equals lets a null name match only a null.
 */
package ru.cg.webbpm.modules.database.bean.metadata;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * The database structure, read from database_structure.xml.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Database {

    @XmlElement(name = "table")
    private List<Table> tables = new ArrayList<>();

    public List<Table> getTables() {
        return tables;
    }

    public Optional<Table> getTable(String schemaName, String tableName) {
        return tables.stream()
            .filter(table -> Objects.equals(table.getSchemaName(), schemaName) && Objects.equals(table.getName(), tableName))
            .findFirst();
    }
}
