/*
 * Stand-in for the platform's application mode: read from the system property webbpm.mode, DEVELOPMENT when unset.
 */
package ru.cg.webbpm.modules.core.app_info.api.mode;

public final class AppMode {

    private AppMode() {
        // Not used
    }

    public static Mode mode() {
        return Mode.valueOf(System.getProperty("webbpm.mode", Mode.DEVELOPMENT.name()));
    }

    public enum Mode {
        PROD,
        DEVELOPMENT
    }
}
