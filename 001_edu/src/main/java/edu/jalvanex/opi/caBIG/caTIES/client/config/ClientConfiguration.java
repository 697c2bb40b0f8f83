package edu.jalvanex.opi.caBIG.caTIES.client.config;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_UserImpl;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The client's settings: the application's name, version and build date, and the hub's location,
 * all read from the System properties that ApplicationLauncher.loadDefaultPropertyFiles fills; and
 * the user logged in.
 */
public class ClientConfiguration {

	private static CaTIES_UserImpl currentUser;

	/**
	 * The user logged in, or null before the login.
	 */
	public static CaTIES_UserImpl getCurrentUser() {
		return currentUser;
	}

	public static void setCurrentUser(CaTIES_UserImpl user) {
		currentUser = user;
	}

	/**
	 * The organization of the logged-in user's current membership.
	 */
	public static OrganizationImpl getCurrentOrganization() {
		return currentUser.getCurrentUserOrganization().obj.getOrganization();
	}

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
