/*
 * Contract for steps that take SQL text and return possibly rewritten SQL.
 */
package ru.cg.webbpm.modules.database.impl.processor;

public interface SqlRequestProcessor {

	String processSQL(String sql);
}
