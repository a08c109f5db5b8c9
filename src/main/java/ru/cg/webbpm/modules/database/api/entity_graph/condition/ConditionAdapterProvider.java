package ru.cg.webbpm.modules.database.api.entity_graph.condition;

import ru.cg.webbpm.modules.database.bean.entity_graph.condition.Condition;

/**
 * Creates the value adapter of a condition for one condition type code.
 */
public interface ConditionAdapterProvider {

	/**
	 * The Condition type code this provider serves, such as CONST or COLUMN.
	 */
	String getValueTypeCode();

	ConditionAdapter<?> createAdapter(Condition condition);
}
