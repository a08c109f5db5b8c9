package ru.cg.webbpm.modules.database.api.entity_graph.condition;

import com.google.gson.Gson;

import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collectors;

import ru.cg.webbpm.modules.database.bean.entity_graph.condition.Condition;

/**
 * Reads each JSON value of a condition into the adapter's class; JSON null values are left out.
 */
public class SimpleConditionAdapter<T> implements ConditionAdapter<T> {

	private final Class<T> clazz;

	public SimpleConditionAdapter(Class<T> clazz) {
		this.clazz = clazz;
	}

	public T adapt(String value) {
		// Uses a new Gson for each value. The JSON text "null" reads as null.
		return new Gson().fromJson(value, clazz);
	}

	@Override
	public Collection<T> adaptValues(Condition condition) {
		// Keeps the order of the values. With an empty list the result is empty, and the condition
		// then filters nothing, as EQUAL null shows in the tests.
		return condition.getValues().stream()
				.map(this::adapt)
				.filter(Objects::nonNull)
				.collect(Collectors.toList());
	}
}
