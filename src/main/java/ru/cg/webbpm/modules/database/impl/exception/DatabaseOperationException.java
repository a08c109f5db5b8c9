package ru.cg.webbpm.modules.database.impl.exception;

/**
 * A database operation that the module refuses, such as a select over the records limit.
 */
public class DatabaseOperationException extends RuntimeException {

    /**
     * Unchecked, so it passes out of jOOQ fetch calls to the caller.
     */
    public DatabaseOperationException(String message) {
        super(message);
    }
}
