package ru.cg.webbpm.modules.database.api.entity_graph.condition;

import ru.cg.webbpm.modules.database.bean.entity_graph.condition.Condition;

/**
 * Picks the adapter provider of a condition.
 */
public interface ConditionAdapterManager {

	/**
	 * Building a condition whose type code has no provider, such as PARAM, throws
	 * NoSuchElementException.
	 */
	ConditionAdapterProvider getProvider(Condition condition);
}
