/*
 * Condition adapter for String values, passing String.class to the generic base class.
 */
package ru.cg.webbpm.modules.database.impl.entity_graph.adapter;

import ru.cg.webbpm.modules.database.api.entity_graph.condition.SimpleConditionAdapter;

public class StringConditionAdapter extends SimpleConditionAdapter<String> {

	public StringConditionAdapter() {
		super(String.class);
	}
}
