package ru.cg.webbpm.modules.database.api;

import org.springframework.transaction.PlatformTransactionManager;

/**
 * Gives the module's transaction manager to the code that runs transactions.
 */
public interface ConfigurationProvider {

    /**
     * Callers run their work inside this manager, for example through a TransactionTemplate; in
     * PROD mode it is a JtaTransactionManager.
     */
    PlatformTransactionManager getTransactionManager();
}
