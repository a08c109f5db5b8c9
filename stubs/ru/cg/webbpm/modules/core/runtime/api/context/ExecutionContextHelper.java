/*
 * Stand-in for the platform's process runtime context: no process runtime runs here, so it has none to report.
 */
package ru.cg.webbpm.modules.core.runtime.api.context;

import org.springframework.stereotype.Component;

@Component
public class ExecutionContextHelper {

    public String getExecutionContext() {
        return "";
    }
}
