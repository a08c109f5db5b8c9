package ru.cg.webbpm.modules.database.api.entity_graph.condition;

import ru.cg.webbpm.modules.database.bean.entity_graph.condition.ConditionGroup;

/**
 * Builds the jOOQ condition of a filter group.
 */
public interface ConditionBuilder {

	/**
	 * A null group gives a condition that matches every row.
	 */
	org.jooq.Condition build(ConditionGroup group);
}
