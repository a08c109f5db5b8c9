package ru.cg.webbpm.modules.database.bean.entity_graph.condition;

import java.util.List;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

/**
 * One filter condition: a column, an operation and JSON values, constants (type code CONST) or, for type code
 * COLUMN, another column.
 */
public class Condition {

	/**
	 * Filled by Gson from the client's JSON. There are no setters.
	 */
	private String typeCode;
	private EntityColumn column;
	/**
	 * Each value is JSON text: "\"apple\"" for a string, "20" for a number. IS_NULL and
	 * IS_NOT_NULL take no values.
	 */
	private List<String> values;
	private Operation operation;

	public String getTypeCode() {
		return typeCode;
	}

	public EntityColumn getColumn() {
		return column;
	}

	public List<String> getValues() {
		return values;
	}

	public Operation getOperation() {
		return operation;
	}
}
