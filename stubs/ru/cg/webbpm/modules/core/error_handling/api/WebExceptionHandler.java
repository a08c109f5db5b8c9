/*
 * Stand-in for the platform's web exception handler contract.
 */
package ru.cg.webbpm.modules.core.error_handling.api;

public interface WebExceptionHandler {

    boolean accept(Throwable throwable);

    double weight();

    ProcessedWebException process(Throwable throwable);
}
