package edu.jalvanex.opi.caBIG.caTIES.client.config;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The client's settings: the application's name, version and build date, and the hub's location,
 * all read from the System properties that ApplicationLauncher.loadDefaultPropertyFiles fills.
 */
public class ClientConfiguration {

	public static String getApplicationName() {
		return System.getProperty("caties.application.name", "caTIES");
	}

	public static String getApplicationVersion() {
		return System.getProperty("caties.application.version");
	}

	/**
	 * The date the program's classes (their folder or jar) were last written.
	 */
	public static String getBuildDate() {
		try {
			File f = new File(ClientConfiguration.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			return new SimpleDateFormat("yyyy-MM-dd").format(new Date(f.lastModified()));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * http://caties.hub.ip:caties.hub.port/, or null when the hub's address is not set.
	 */
	public static URL getHubLocationURL() {
		String ip = System.getProperty("caties.hub.ip");
		String port = System.getProperty("caties.hub.port");
		if (ip == null || port == null)
			return null;
		try {
			return new URL("http://" + ip + ":" + port + "/");
		} catch (MalformedURLException e) {
			return null;
		}
	}
}
