/*
 * Spring component that picks a condition adapter for "COLUMN" conditions, based on the Java type
 * of the condition's column. A String or Boolean type must match exactly, while any subclass of
 * Number or Date is accepted.
 */
package ru.cg.webbpm.modules.database.impl.entity_graph.adapter;

import java.util.Date;
import java.util.Objects;

import org.springframework.stereotype.Component;

import ru.cg.webbpm.modules.database.api.entity_graph.condition.ConditionAdapter;
import ru.cg.webbpm.modules.database.api.entity_graph.condition.ConditionAdapterProvider;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.condition.Condition;

@Component
public class ColumnAdapterProviderImpl implements ConditionAdapterProvider {

	@Override
	public String getValueTypeCode() {
		// Type code this provider reports; the constant-value provider reports "CONST" instead.
		return "COLUMN";
	}

	@Override
	public ConditionAdapter<?> createAdapter(Condition condition) {
		EntityColumn entityColumn = condition.getColumn();
		Class<?> clazz = entityColumn.getType();
		// Checks run in order: exact String, exact Boolean, then any Number or Date subclass. For
		// example, Integer gets NumberConditionAdapter and java.sql.Timestamp gets
		// DateConditionAdapter; any other type throws.
		if (Objects.equals(clazz, String.class))
			return new StringConditionAdapter();
		if (Objects.equals(clazz, Boolean.class))
			return new BooleanConditionAdapter();
		if (Number.class.isAssignableFrom(clazz))
			return new NumberConditionAdapter();
		if (Date.class.isAssignableFrom(clazz))
			return new DateConditionAdapter();
		throw new IllegalArgumentException("Unsupported table column type " + clazz.getName());
	}
}
