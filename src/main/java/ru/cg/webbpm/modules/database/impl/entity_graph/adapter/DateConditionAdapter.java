/*
 * Adapter for java.util.Date conditions that overrides adapt to read the value as a JSON string.
 * That string is parsed as an ISO local date-time or date and placed in the JVM's default time
 * zone.
 */
package ru.cg.webbpm.modules.database.impl.entity_graph.adapter;

import com.google.gson.Gson;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.Objects;

import ru.cg.webbpm.modules.database.api.entity_graph.condition.SimpleConditionAdapter;

public class DateConditionAdapter extends SimpleConditionAdapter<Date> {

	public DateConditionAdapter() {
		super(Date.class);
	}

	@Override
	public Date adapt(String value) {
		// The value is JSON text, so it must be a quoted string literal; JSON null decodes to
		// null, and the method then returns a null Date.
		String jsonDate = new Gson().fromJson(value, String.class);
		if (Objects.nonNull(jsonDate)) {
			LocalDateTime localDateTime = parse(jsonDate);
			// Uses the server's default zone, so the same input maps to different instants on
			// machines in different zones.
			return Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
		}
		return null;
	}

	/**
	 * Tries the full ISO local date-time format first and, if that fails, parses an ISO date alone
	 * at midnight. Text that fits neither format throws DateTimeParseException from the second
	 * parse.
	 */
	public static LocalDateTime parse(String date){
		try {
			return LocalDateTime.parse(date, DateTimeFormatter.ISO_LOCAL_DATE_TIME);
		} catch (DateTimeParseException e) {
			return LocalDateTime.of(LocalDate.parse(date, DateTimeFormatter.ISO_LOCAL_DATE), LocalTime.MIN);
		}
	}
}
