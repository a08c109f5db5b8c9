/*
 * Comparisons that one filter condition makes between its column and its values.
 */
package ru.cg.webbpm.modules.database.bean.entity_graph.condition;

public enum Operation {
	EQUAL,
	NOT_EQUAL,
	GREATER_THAN,
	LESS_THAN,
	GREATER_OR_EQUAL,
	LESS_OR_EQUAL,
	IN,
	NOT_IN,
	LIKE,
	NOT_LIKE,
	IS_NULL,
	IS_NOT_NULL
}
