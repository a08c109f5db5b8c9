/*
 * Turns a tree of ConditionGroup filter definitions into one jOOQ Condition. For each condition in
 * a group, build gets a provider from ConditionAdapterManager and maps the column to a jOOQ field
 * for the DSLContext dialect. It then compares that field with the adapted values, or with a
 * second column when the provider is a column provider. These results, followed by the results of
 * the subgroups, are folded left to right with the group's operator. A null group yields TRUE, and
 * a group with no conditions yields noCondition.
 */
package ru.cg.webbpm.modules.database.impl.entity_graph;

import com.google.gson.Gson;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.jooq.Condition;
import org.jooq.DSLContext;
import org.jooq.Field;
import org.jooq.impl.DSL;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import ru.cg.webbpm.modules.database.api.entity_graph.condition.ConditionAdapter;
import ru.cg.webbpm.modules.database.api.entity_graph.condition.ConditionAdapterManager;
import ru.cg.webbpm.modules.database.api.entity_graph.condition.ConditionAdapterProvider;
import ru.cg.webbpm.modules.database.api.entity_graph.condition.ConditionBuilder;
import ru.cg.webbpm.modules.database.api.utils.QueryUtils;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.condition.ConditionGroup;
import ru.cg.webbpm.modules.database.bean.entity_graph.condition.Operation;
import ru.cg.webbpm.modules.database.bean.entity_graph.condition.Operator;
import ru.cg.webbpm.modules.database.impl.entity_graph.adapter.ColumnAdapterProviderImpl;

@Component
public class ConditionBuilderImpl implements ConditionBuilder {

	@Autowired
	private ConditionAdapterManager adapterManager;
	@Autowired
	private DSLContext dsl;

	private Condition buildCondition(List<ru.cg.webbpm.modules.database.bean.entity_graph.condition.Condition> conditions,
										   Operator operator) {
		Condition[] jooqConditions = conditions.stream().map(condition -> {
			ConditionAdapterProvider provider = adapterManager.getProvider(condition);
			ConditionAdapter<?> conditionAdapter = provider.createAdapter(condition);
			Field<Object> firstField = QueryUtils.toJooqField(
					condition.getColumn(),
					dsl.dialect(),
					false);
			// Here the condition's first value is JSON for an EntityColumn that names the other
			// column, and Gson parses it. An empty values list throws NoSuchElementException.
			if (provider instanceof ColumnAdapterProviderImpl) {
				String value = condition.getValues().stream().findFirst().get();
				Field<Object> secondField = QueryUtils.toJooqField(
						new Gson().fromJson(value, EntityColumn.class),
						dsl.dialect(),
						false);
				return buildConditionByAnotherColumn(firstField, secondField, condition);
			}
			return buildCondition(condition, conditionAdapter, firstField);
		}).filter(Objects::nonNull).toArray(Condition[]::new);

		// This is a left fold. With AND and conditions a, b, c the result is (a and b) and c. With
		// AND_NOT it becomes (a and not b) and not c.
		if (jooqConditions.length > 0) {
			Condition result = jooqConditions[0];
			for (int i = 1; i < jooqConditions.length; i++) {
				Condition condition = jooqConditions[i];
				result = operateCondition(operator, result, condition);
			}
			return result;
		} else {
			return DSL.noCondition();
		}
	}

	/**
	 * Compares one column with another. LIKE and the null checks have no case here, so they reach
	 * the IllegalArgumentException.
	 */
	private Condition buildConditionByAnotherColumn(Field<Object> firstField, Field<Object> secondField,
													   ru.cg.webbpm.modules.database.bean.entity_graph.condition.Condition condition) {
		switch (condition.getOperation()) {
			case EQUAL:
				return firstField.equal(secondField);
			case NOT_EQUAL:
				return firstField.notEqual(secondField);
			case GREATER_THAN:
				return firstField.greaterThan(secondField);
			case LESS_THAN:
				return firstField.lessThan(secondField);
			case GREATER_OR_EQUAL:
				return firstField.greaterOrEqual(secondField);
			case LESS_OR_EQUAL:
				return firstField.lessOrEqual(secondField);
			case IN:
				return firstField.in(secondField);
			case NOT_IN:
				return firstField.notIn(secondField);
		}
		throw new IllegalArgumentException(String.format("Unknown operation: '%s'", condition.getOperation().name()));
	}

	private Condition buildCondition(ru.cg.webbpm.modules.database.bean.entity_graph.condition.Condition condition,
											ConditionAdapter<?> adapter, Field<Object> field) {
		// The null checks are decided before the adapter runs, so they need no values.
		if (condition.getOperation() == Operation.IS_NULL) {
			return field.isNull();
		}
		if (condition.getOperation() == Operation.IS_NOT_NULL) {
			return field.isNotNull();
		}

		Collection<?> paramValues = adapter.adaptValues(condition);
		// If the adapter yields no values, the condition adds no filter. For example, EQUAL with
		// an empty value list becomes noCondition instead of a comparison.
		if (paramValues.isEmpty()) {
			return DSL.noCondition();
		}

		switch (condition.getOperation()) {
			case EQUAL:
				// Operations that compare with one value use only the first adapted value and
				// ignore any others.
				return field.equal(paramValues.iterator().next());
			case NOT_EQUAL:
				return field.notEqual(paramValues.iterator().next());
			case GREATER_THAN:
				return field.greaterThan(paramValues.iterator().next());
			case LESS_THAN:
				return field.lessThan(paramValues.iterator().next());
			case GREATER_OR_EQUAL:
				return field.greaterOrEqual(paramValues.iterator().next());
			case LESS_OR_EQUAL:
				return field.lessOrEqual(paramValues.iterator().next());
			case IN:
				return field.in(paramValues);
			case NOT_IN:
				return field.notIn(paramValues);
			case LIKE:
				Object value = paramValues.iterator().next();
				// The LIKE pattern must adapt to a String, because jOOQ's like takes the pattern
				// as text.
				if (value instanceof String) {
					return field.like((String) value);
				} else {
					throw new IllegalArgumentException("Argument is not of character string.");
				}
			case NOT_LIKE:
				Object valueNotLike = paramValues.iterator().next();
				if (valueNotLike instanceof String) {
					return field.notLike((String) valueNotLike);
				} else {
					throw new IllegalArgumentException("Argument is not of character string.");
				}
		}
		throw new IllegalArgumentException(String.format("Unknown operation: '%s'", condition.getOperation().name()));
	}


	/**
	 * A null operator makes this switch throw NullPointerException, so a group needs an operator
	 * once it has two conditions or any subgroup.
	 */
	private Condition operateCondition(Operator operator, Condition result, Condition condition) {
		switch (operator) {
			case AND:
				result = result.and(condition);
				break;
			case OR:
				result = result.or(condition);
				break;
			case AND_NOT:
				result = result.andNot(condition);
				break;
			case OR_NOT:
				result = result.orNot(condition);
				break;
		}
		return result;
	}

	public Condition build(ConditionGroup group) {
		if (group == null) {
			return DSL.trueCondition();
		}
		Operator operator = group.getOperator();
		Condition condition = buildCondition(group.getConditions(), operator);
		// Subgroups are built recursively and combined, in list order, onto the group's own
		// condition with the parent's operator.
		for (ConditionGroup subGroup : group.getGroups()) {
			Condition groupCondition = build(subGroup);
			if (groupCondition != null) {
				condition = condition == null ? groupCondition : operateCondition(operator, condition, groupCondition);
			}
		}
		return condition;
	}
}
