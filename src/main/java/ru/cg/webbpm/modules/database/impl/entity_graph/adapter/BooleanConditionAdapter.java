/*
 * Condition adapter for Boolean values, passing Boolean.class to the generic base that supplies
 * its behaviour.
 */
package ru.cg.webbpm.modules.database.impl.entity_graph.adapter;

import ru.cg.webbpm.modules.database.api.entity_graph.condition.SimpleConditionAdapter;

public class BooleanConditionAdapter extends SimpleConditionAdapter<Boolean> {

	public BooleanConditionAdapter() {
		super(Boolean.class);
	}
}
