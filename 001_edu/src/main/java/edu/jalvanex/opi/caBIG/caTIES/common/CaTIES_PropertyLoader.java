package edu.jalvanex.opi.caBIG.caTIES.common;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Loads the classpath file /config/caTIES.properties into the System properties. A property
 * already set on the command line (-D) keeps its value.
 */
public class CaTIES_PropertyLoader {

	private static final Logger logger = Logger.getLogger(CaTIES_PropertyLoader.class);

	public static final String PROPERTIES_RESOURCE = "/config/caTIES.properties";

	public CaTIES_PropertyLoader() {
		Properties properties = new Properties();
		try {
			InputStream is = CaTIES_PropertyLoader.class.getResourceAsStream(PROPERTIES_RESOURCE);
			if (is == null) {
				logger.error("Missing " + PROPERTIES_RESOURCE);
				return;
			}
			properties.load(is);
			is.close();
		} catch (Exception x) {
			logger.error("Failed to load " + PROPERTIES_RESOURCE, x);
		}
		for (Map.Entry<Object, Object> entry : properties.entrySet()) {
			String key = (String) entry.getKey();
			if (System.getProperty(key) == null)
				System.setProperty(key, ((String) entry.getValue()).trim());
		}
	}
}
