/*
 * One table of the structure model, read by JAXB. The schema and name come from attributes, the
 * primary key from a primaryKey element, and the other unique keys from repeated key elements; a
 * missing primaryKey element leaves that field null.
 */
package ru.cg.webbpm.modules.database.bean.metadata;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.List;

import ru.cg.webbpm.modules.database.bean.metadata.key.UniqueKey;

@XmlAccessorType(XmlAccessType.FIELD)
public class Table {

    @XmlAttribute
    private String schemaName;
    @XmlAttribute
    private String name;
    private UniqueKey primaryKey;
    @XmlElement(name = "key")
    private List<UniqueKey> keys;

    public String getSchemaName() {
        return schemaName;
    }

    public String getName() {
        return name;
    }

    public UniqueKey getPrimaryKey() {
        return primaryKey;
    }

    public List<UniqueKey> getKeys() {
        return keys;
    }
}
