/*
 * A table key, as the list of its columns, read from the repeated field elements of the key's XML.
 */
package ru.cg.webbpm.modules.database.bean.metadata.key;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.List;

import ru.cg.webbpm.modules.database.bean.metadata.TableColumn;

@XmlAccessorType(XmlAccessType.FIELD)
public class UniqueKey {

    @XmlElement(name = "field")
    private List<TableColumn> fields;

    public List<TableColumn> getFields() {
        return fields;
    }
}
