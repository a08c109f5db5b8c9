package ru.cg.webbpm.modules.database.api.provider;

import org.jooq.DSLContext;

/**
 * Gives the DSL context of the master (empty name) or of a replica, by its JNDI name.
 */
public interface DslProvider {

    /**
     * A null name also gives the master. Replica contexts are read-only, and writes fail with SQL
     * state 25006.
     */
    DSLContext getDslContext(String jndiName);
}
