/*
 * Holds the project database's connection settings, which JAXB writes straight into the fields
 * because access is by field; there are getters but no setters and no defaults, so any element
 * missing from the XML leaves its field null.
 */
package ru.cg.webbpm.modules.database.bean.config;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;

import java.util.List;

import org.jooq.SQLDialect;

/**
 * The project database's settings, read from database/datasource.xml.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Datasource {

    private String url;
    private String user;
    private String password;
    private String driverClassName;
    /**
     * Read as a jOOQ SQLDialect enum constant, so the XML must give the constant's name.
     */
    private SQLDialect sqlDialect;

    /**
     * JNDI names of the read-only replicas; null when there are none.
     */
    @XmlElementWrapper
    @XmlElement(name = "jndiName")
    private List<String> replicaJndiNames;

    public String getUrl() {
        return url;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public String getDriverClassName() {
        return driverClassName;
    }

    public SQLDialect getSqlDialect() {
        return sqlDialect;
    }

    public List<String> getReplicaJndiNames() {
        return replicaJndiNames;
    }
}
