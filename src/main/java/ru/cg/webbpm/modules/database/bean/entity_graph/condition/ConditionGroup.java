/*
 * A node of a filter tree that Gson fills from JSON; both lists start empty, so a group whose JSON
 * leaves out conditions or groups still has empty lists, not null.
 */
package ru.cg.webbpm.modules.database.bean.entity_graph.condition;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions and nested groups joined by one operator.
 */
public class ConditionGroup {

	private Operator operator;
	private List<Condition> conditions = new ArrayList<>();
	private List<ConditionGroup> groups = new ArrayList<>();

	public Operator getOperator() {
		return operator;
	}

	public List<Condition> getConditions() {
		return conditions;
	}

	public List<ConditionGroup> getGroups() {
		return groups;
	}
}
