/*
 * Spring component that picks a condition adapter for "CONST" conditions, based on the condition's
 * column type. It follows the same rules as the "COLUMN" provider, except that it also accepts
 * Enum.class as a string.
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
public class ConstAdapterProviderImpl implements ConditionAdapterProvider {

	@Override
	public String getValueTypeCode() {
		// Type code this provider reports, distinct from the "COLUMN" provider's code.
		return "CONST";
	}

	@Override
	public ConditionAdapter<?> createAdapter(Condition condition) {
		EntityColumn entityColumn = condition.getColumn();
		Class<?> clazz = entityColumn.getType();
		// Only the exact Enum.class maps to the String adapter. A concrete enum class is not equal
		// to Enum.class, is neither Number nor Date, and so reaches the exception.
		if (Objects.equals(clazz, String.class) || Objects.equals(clazz, Enum.class))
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
