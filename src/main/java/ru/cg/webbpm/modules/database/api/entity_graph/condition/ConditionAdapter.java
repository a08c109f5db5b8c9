package ru.cg.webbpm.modules.database.api.entity_graph.condition;

import java.util.Collection;

import ru.cg.webbpm.modules.database.bean.entity_graph.condition.Condition;

/**
 * Turns the JSON values of a filter condition into Java values.
 */
public interface ConditionAdapter<T> {

	/**
	 * May give fewer values than the condition holds: SimpleConditionAdapter drops JSON nulls.
	 */
	Collection<T> adaptValues(Condition condition);
}
