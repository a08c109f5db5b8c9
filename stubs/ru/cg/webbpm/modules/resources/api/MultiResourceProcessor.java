/*
 * Stand-in for the platform's contract of a processor of all the resources that match a pattern.
 */
package ru.cg.webbpm.modules.resources.api;

public interface MultiResourceProcessor {

    String getResourcePattern();

    void process();
}
