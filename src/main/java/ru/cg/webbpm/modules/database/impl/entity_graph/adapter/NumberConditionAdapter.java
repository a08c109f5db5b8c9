/*
 * Condition adapter for Number values, passing Number.class to the generic base class.
 */
package ru.cg.webbpm.modules.database.impl.entity_graph.adapter;

import ru.cg.webbpm.modules.database.api.entity_graph.condition.SimpleConditionAdapter;

public class NumberConditionAdapter extends SimpleConditionAdapter<Number> {

	public NumberConditionAdapter() {
		super(Number.class);
	}
}
