/*
 * Turns a jOOQ DataAccessException found anywhere in a throwable's cause chain into a localized
 * message for the web layer. Both accept and process walk the same cause chain. process first
 * looks for a project bundle key contained in the exception message and returns that entry's text.
 * Otherwise it maps the SQL state to a key in the module bundle and appends the state in
 * parentheses.
 */
package ru.cg.webbpm.modules.database.impl.error_handling;

import java.util.Map;
import java.util.stream.Collectors;

import org.jooq.exception.DataAccessException;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

import ru.cg.webbpm.modules.core.error_handling.api.ProcessedWebException;
import ru.cg.webbpm.modules.core.error_handling.api.WebExceptionHandler;
import ru.cg.webbpm.modules.database.impl.util.PSQLState;
import ru.cg.webbpm.modules.resources.api.ResourceMessageBundle;

@Component
public class DbConstraintViolationExceptionHandler implements WebExceptionHandler {

	/**
	 * Both bundles are read per request, in the locale of that request.
	 */
	private final ResourceMessageBundle projectLocalizedMessages = new ResourceMessageBundle("i18n/db-constraints-messages");

	private final ResourceMessageBundle dbLocalizedMessages = new ResourceMessageBundle("ru/cg/webbpm/modules/database/impl/db_constraints");

	@Override
	public boolean accept(Throwable throwable) {
		Throwable foundException = findDataAccessException(throwable);
		return foundException instanceof DataAccessException;
	}

	@Override
	public double weight() {
		return 3000;
	}

	@Override
	public ProcessedWebException process(Throwable throwable) {
		// Relies on accept having returned true for this throwable; otherwise the found value may
		// be null or a different type, and the cast fails.
		DataAccessException dataAccessException = (DataAccessException) findDataAccessException(throwable);
		Map<String, String> projectMessages = collectMessages(projectLocalizedMessages);
		// Project messages win over state-based ones. If several keys occur in the message, the
		// first key from the map's iteration is used, and that order is not defined for the
		// HashMap that toMap builds.
		String projectLocalizedMessageKey = getProjectLocalizedMessageKey(projectMessages, dataAccessException.getMessage());
		ProcessedWebException processedWebException = new ProcessedWebException();
		if (projectLocalizedMessageKey != null) {
			return processedWebException
					.addMessage(projectMessages.get(projectLocalizedMessageKey));
		}
		String sqlState = dataAccessException.sqlState();
		String localizedMessage = getLocalizedMessageByState(sqlState);
		// With state 23505 and a resolved bundle entry, the result is "<entry text> (23505)". With
		// no key or entry, the exception's own localized message replaces the entry text.
		return processedWebException.addMessage(String.format("%s (%s)", localizedMessage == null ? dataAccessException.getLocalizedMessage() : localizedMessage, sqlState));
	}

	private Throwable findDataAccessException(Throwable throwable) {
		// Follows getCause until it reaches a DataAccessException. It returns null when the chain
		// ends and stops at a throwable that is its own cause, returning that one, so accept then
		// yields false.
		while (throwable != null
				&& !(throwable instanceof DataAccessException)
				&& !throwable.equals(throwable.getCause())) {
			throwable = throwable.getCause();
		}
		return throwable;
	}

	private Map<String, String> collectMessages(ResourceMessageBundle bundle) {
		// Copies the bundle's entries for the current request locale into a fresh map.
		return bundle.getMessages(LocaleContextHolder.getLocale())
				.entrySet().stream()
				.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
	}

	private String getProjectLocalizedMessageKey(Map<String, String> projectMessages, String errorMessage) {
		// Returns the first project key that occurs as a substring of the error message, or null
		// if none does.
		return projectMessages.keySet().stream()
				.filter(errorMessage::contains)
				.findFirst().orElse(null);
	}

	private String getLocalizedMessageByState(String sqlState) {
		String keyByCode = PSQLState.keyByCode(sqlState);
		// Null when PSQLState knows no key for the state or the bundle lacks that key, which sends
		// process to its fallback text.
		return keyByCode == null ? null : collectMessages(dbLocalizedMessages).get(keyByCode);
	}

}
