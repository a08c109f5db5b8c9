package ru.cg.webbpm.modules.database.api;

/**
 * Identifies the request that runs SQL; the caller hands it in as a bean.
 */
public interface SqlRequestIdentifier {

    /**
     * May return null. The SQL is then sent without a request id comment in front.
     */
    String getRequestId();
}
