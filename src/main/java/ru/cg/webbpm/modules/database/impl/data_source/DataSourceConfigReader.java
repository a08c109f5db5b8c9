package ru.cg.webbpm.modules.database.impl.data_source;

import jakarta.xml.bind.JAXB;

import java.io.InputStream;

import ru.cg.webbpm.modules.database.bean.config.Datasource;
import ru.cg.webbpm.modules.resources.api.ResourceProvider;

public final class DataSourceConfigReader {

	private static final String RESOURCE = "database/datasource.xml";

	private DataSourceConfigReader() {
		// Not used
	}

	/**
	 * Fails fast with IllegalStateException when the datasource resource is absent, so startup
	 * stops instead of returning null.
	 */
	public static Datasource read(ResourceProvider resourceProvider) {
		InputStream resourceAsStream = resourceProvider.getResourceAsStreamByPath(RESOURCE);
		if (resourceAsStream == null) {
			throw new IllegalStateException("Database not initialized, resource (" + RESOURCE + ") not found");
		}
		// JAXB.unmarshal maps the XML onto Datasource; the stream is handed over as is and this
		// method never closes it.
		return JAXB.unmarshal(resourceAsStream, Datasource.class);
	}
}
