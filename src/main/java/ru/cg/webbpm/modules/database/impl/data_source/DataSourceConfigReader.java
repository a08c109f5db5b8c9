/*
 * Reads the database connection settings from a fixed resource path through the given
 * ResourceProvider and turns them into a Datasource bean with JAXB.
 */
package ru.cg.webbpm.modules.database.impl.data_source;

import jakarta.xml.bind.JAXB;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import ru.cg.webbpm.modules.database.bean.config.Datasource;
import ru.cg.webbpm.modules.resources.api.ResourceProvider;

public final class DataSourceConfigReader {

	private static final String RESOURCE = "database/datasource.xml";

	private DataSourceConfigReader() {
		// Not used
	}

	public static Datasource read(ResourceProvider resourceProvider) {
		InputStream resourceAsStream = resourceProvider.getResourceAsStreamByPath(RESOURCE);
		// If the resource is missing, no database configuration is packaged, so startup stops here
		// with IllegalStateException instead of handing a null stream to JAXB.
		if (resourceAsStream == null) {
			throw new IllegalStateException("Database not initialized, resource (" + RESOURCE + ") not found");
		}
		// JAXB.unmarshal maps the XML onto Datasource; the stream is closed once it is read.
		try (resourceAsStream) {
			return JAXB.unmarshal(resourceAsStream, Datasource.class);
		} catch (IOException e) {
			// A failure while closing the stream is rethrown unchecked, so callers need no throws
			// clause.
			throw new UncheckedIOException(e);
		}
	}
}
