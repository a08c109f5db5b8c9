/*
 * The ways a condition group joins its conditions and nested groups.
 */
package ru.cg.webbpm.modules.database.bean.entity_graph.condition;

public enum Operator {
	AND,
	OR,
	AND_NOT,
	OR_NOT
}
