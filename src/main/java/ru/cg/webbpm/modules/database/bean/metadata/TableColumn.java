/*
 * One key column, read from XML attributes: its name, an optional enum type name, and its Java
 * type, given as a full class name that ClassNameAdapter loads while the XML is read.
 */
package ru.cg.webbpm.modules.database.bean.metadata;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import ru.cg.webbpm.modules.database.bean.ClassNameAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
public class TableColumn {

    @XmlAttribute
    private String name;
    @XmlAttribute
    @XmlJavaTypeAdapter(ClassNameAdapter.class)
    private Class<?> type;
    @XmlAttribute
    private String enumTypeName;

    public String getName() {
        return name;
    }

    public Class<?> getType() {
        return type;
    }

    public String getEnumTypeName() {
        return enumTypeName;
    }
}
