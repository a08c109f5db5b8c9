/*
 * Tests the condition builder against a real table. Each filter group is written as a JSON string,
 * read by Gson into a ConditionGroup, and built into a jOOQ condition. That condition becomes the
 * WHERE clause of a select of ids, so every assertion compares the ids of the matching rows. The
 * Spring context, the DSL context and the builder are shared by all tests: start opens them and
 * stop closes them. The helpers nest: constant fills condition with the type code CONST, condition
 * adds the column map, and group wraps the conditions under one operator.
 */
package ru.cg.webbpm.modules.database.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.jooq.DSLContext;
import org.jooq.impl.DSL;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import appserver.AppServer;
import ru.cg.webbpm.modules.database.api.entity_graph.condition.ConditionBuilder;
import ru.cg.webbpm.modules.database.bean.entity_graph.condition.ConditionGroup;

class ConditionBuilderTest {

	private static AnnotationConfigApplicationContext context;
	private static DSLContext dsl;
	private static ConditionBuilder builder;

	@BeforeAll
	static void start() throws Exception {
		context = AppServer.start();
		dsl = context.getBean(DSLContext.class);
		builder = context.getBean(ConditionBuilder.class);
		// The table and its enum type are dropped first, so a rerun against the same database
		// begins with an empty table; mood uses a database enum type so that the Enum cases
		// compare against one.
		dsl.execute("drop table if exists cond_sample; drop type if exists cond_mood; create type cond_mood as enum ('calm', 'angry');"
				+ " create table cond_sample (id int, name varchar, amount numeric, limit_amount numeric, active boolean,"
				+ " born date, seen timestamp, mood cond_mood)");
		// Row 3 has null in every column except id and the two amounts, which the null cases and
		// the three-valued logic below depend on; it is also the only row whose amount equals
		// limit_amount, 50 and 50.
		dsl.execute("insert into cond_sample values (1, 'apple', 10, 20, true, '2020-01-31', '2020-01-31 10:15:30', 'calm'),"
				+ " (2, 'banana', 30, 20, false, '2021-05-01', '2021-05-01 08:00:00', 'angry'), (3, null, 50, 50, null, null, null, null)");
	}

	@AfterAll
	static void stop() {
		context.close();
	}

	@Test
	void clientFilterSelectsTheRows() {
		// Only row 1 has the name apple, and its amount of 10 is below 20, so AND keeps id 1
		// alone.
		assertEquals(List.of(1), ids(group("AND", constant("name", "String", "EQUAL", "\"apple\""),
				constant("amount", "Long", "LESS_THAN", "20"))));
	}

	@Test
	void constantsOfEachTypeAndOperation() {
		assertEquals(List.of(2), ids(group("AND", constant("name", "String", "NOT_EQUAL", "\"apple\""))));
		// The amounts are 10, 30 and 50, so greater than 20 keeps rows 2 and 3; row 3's null name
		// does not matter here.
		assertEquals(List.of(2, 3), ids(group("AND", constant("amount", "Integer", "GREATER_THAN", "20"))));
		assertEquals(List.of(2, 3), ids(group("AND", constant("amount", "Integer", "GREATER_OR_EQUAL", "30"))));
		assertEquals(List.of(1, 2), ids(group("AND", constant("amount", "Integer", "LESS_OR_EQUAL", "30"))));
		assertEquals(List.of(1, 3), ids(group("AND", constant("amount", "Integer", "IN", "10", "50"))));
		assertEquals(List.of(2), ids(group("AND", constant("amount", "Integer", "NOT_IN", "10", "50"))));
		assertEquals(List.of(2), ids(group("AND", constant("name", "String", "LIKE", "\"ban%\""))));
		assertEquals(List.of(1), ids(group("AND", constant("name", "String", "NOT_LIKE", "\"ban%\""))));
		// IS_NULL and IS_NOT_NULL pass no values at all.
		assertEquals(List.of(3), ids(group("AND", constant("name", "String", "IS_NULL"))));
		assertEquals(List.of(1, 2), ids(group("AND", constant("name", "String", "IS_NOT_NULL"))));
		assertEquals(List.of(1), ids(group("AND", constant("active", "Boolean", "EQUAL", "true"))));
		// Per the expected ids, a date string typed java.util.Date matches the date column, and a
		// date-time string orders against the timestamp column.
		assertEquals(List.of(1), ids(group("AND", constant("born", "java.util.Date", "EQUAL", "\"2020-01-31\""))));
		assertEquals(List.of(2), ids(group("AND", constant("seen", "java.util.Date", "GREATER_THAN", "\"2020-01-31T10:15:30\""))));
		// The mood column is a database enum, and the expected ids show that the plain string
		// angry compares equal to it.
		assertEquals(List.of(2), ids(group("AND", constant("mood", "Enum", "EQUAL", "\"angry\""))));
		assertEquals(List.of(1, 2), ids(group("AND", constant("mood", "Enum", "IN", "\"calm\"", "\"angry\""))));
		// A value list holding only JSON null is expected to put no restriction on the rows, so
		// all three are returned.
		assertEquals(List.of(1, 2, 3), ids(group("AND", constant("name", "String", "EQUAL", "null"))));
	}

	@Test
	void columnsCompareWithEachOther() {
		// The right-hand side of a COLUMN condition is itself an EntityColumn in JSON; its alias
		// cond_sample qualifies it by the table name that the query uses.
		String limitAmount = new Gson().toJson(Map.of("tableAlias", "cond_sample", "name", "limit_amount",
				"type", "java.math.BigDecimal"));
		// Compares amount with limit_amount: 10 against 20, 30 against 20, and 50 against 50. So
		// greater than keeps row 2, and equal keeps row 3.
		assertEquals(List.of(2), ids(group("AND", condition("COLUMN", "amount", "java.math.BigDecimal", "GREATER_THAN", limitAmount))));
		assertEquals(List.of(3), ids(group("AND", condition("COLUMN", "amount", "java.math.BigDecimal", "EQUAL", limitAmount))));
	}

	@Test
	void groupsFoldWithTheirOperator() {
		String apple = constant("name", "String", "EQUAL", "\"apple\"");
		String banana = constant("name", "String", "EQUAL", "\"banana\"");
		String large = constant("amount", "Integer", "GREATER_THAN", "20");
		assertEquals(List.of(1, 3), ids(group("OR", apple, constant("amount", "Integer", "EQUAL", "50"))));
		// The rows with amount over 20 are 2 and 3, and the apple row is 1; the expected result is
		// 2, because row 3's null name makes NOT of its comparison unknown.
		assertEquals(List.of(2), ids(group("AND_NOT", large, apple)));
		// apple holds for row 1, and NOT large holds only for row 1, whose amount is 10; row 3
		// gives unknown OR false, so it is dropped.
		assertEquals(List.of(1), ids(group("OR_NOT", apple, large)));
		// A nested group: amount over 5 holds for all three rows, and the inner OR keeps apple and
		// banana, so the result is ids 1 and 2.
		assertEquals(List.of(1, 2), ids("{\"operator\":\"AND\",\"conditions\":[" + constant("amount", "Integer", "GREATER_THAN", "5")
				+ "],\"groups\":[" + group("OR", apple, banana) + "]}"));
		// Gson returns null for the JSON text null, and the builder is expected to turn a null
		// group into a condition that keeps every row.
		assertEquals(List.of(1, 2, 3), ids(null));
	}

	@Test
	void errorsThatTheCodeChecks() {
		// The builder is expected to reject LIKE on an Integer column, a column type with no
		// adapter, and the unknown type code PARAM, each with its own exception type.
		assertThrows(IllegalArgumentException.class, () -> ids(group("AND", constant("amount", "Integer", "LIKE", "1"))));
		assertThrows(IllegalArgumentException.class, () -> ids(group("AND", constant("name", "java.util.UUID", "EQUAL", "\"a\""))));
		assertThrows(NoSuchElementException.class, () -> ids(group("AND", condition("PARAM", "name", "String", "EQUAL", "\"a\""))));
	}

	private static List<Integer> ids(String groupJson) {
		ConditionGroup group = new Gson().fromJson(groupJson, ConditionGroup.class);
		// orderBy(1) sorts by the first selected column, so the ids come back ascending whatever
		// order the database returns them in.
		return dsl.select(DSL.field("id", Integer.class)).from(DSL.table(DSL.name("public", "cond_sample")))
				.where(builder.build(group)).orderBy(1).fetch(0, Integer.class);
	}

	private static String group(String operator, String... conditions) {
		return "{\"operator\":\"" + operator + "\",\"conditions\":[" + String.join(",", conditions) + "]}";
	}

	private static String constant(String column, String type, String operation, String... values) {
		return condition("CONST", column, type, operation, values);
	}

	private static String condition(String typeCode, String column, String type, String operation, String... values) {
		return new Gson().toJson(Map.of("typeCode", typeCode, "column", column(column, type),
				"operation", operation, "values", values));
	}

	private static Map<String, String> column(String name, String type) {
		// A bare type name such as String gets java.lang. in front; a name with a dot is kept as
		// it is, since ClassNameAdapter needs a full class name.
		return Map.of("schemaName", "public", "tableName", "cond_sample", "name", name,
				"type", type.contains(".") ? type : "java.lang." + type);
	}
}
