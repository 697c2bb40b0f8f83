package edu.jalvanex.opi.caBIG.caTIES.control.panel.configuration;

import com.google.common.base.Joiner;

import edu.jalvanex.opi.caBIG.caTIES.client.config.ClientConfiguration;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_Constants;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_ConfigurationProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.log4j.Logger;

/**
 * Reads and writes the configuration files of a node installation (key = value lines) from and to
 * the shared CaTIES_ConfigurationProperties.
 */
public class ConfigurationUtils {

	private static final Logger logger = Logger.getLogger(ConfigurationUtils.class);

	public static Joiner osDependentSlashJoiner = Joiner.on(File.separator);

	private final CaTIES_ConfigurationProperties conf;

	public ConfigurationUtils(CaTIES_ConfigurationProperties conf) {
		this.conf = conf;
	}

	/** The value after the first '=', trimmed; null when the line has none. */
	public static String splitAndReturnSecond(String line) {
		int index = line.indexOf('=');
		return index < 0 ? null : line.substring(index + 1).trim();
	}

	private static String keyOf(String line) {
		int index = line.indexOf('=');
		return (index < 0 || line.trim().startsWith("#")) ? null : line.substring(0, index).trim();
	}

	/** caties.dir from ~/.tiesinstaller.cookie, or null when there is no cookie. */
	public static String loadInstallLocationFromInstallerCookie() {
		File cookie = new File(osDependentSlashJoiner.join(System.getProperty("user.home"), ".tiesinstaller.cookie"));
		if (!cookie.exists())
			return null;
		for (String line : readLines(cookie))
			if ("caties.dir".equals(keyOf(line)))
				return splitAndReturnSecond(line);
		return null;
	}

	/** The Implementation-Version of the caties.jar the public Tomcat of an installation runs. */
	public static String loadVersionFromTomcatJar(String installationPath) {
		File jar = new File(osDependentSlashJoiner.join(installationPath, "tomcatPub", "webapps", "wsrf", "WEB-INF", "lib",
				"caties.jar"));
		if (!jar.exists())
			return null;
		try (JarFile jarFile = new JarFile(jar)) {
			Manifest manifest = jarFile.getManifest();
			return manifest == null ? null : manifest.getMainAttributes().getValue("Implementation-Version");
		} catch (IOException e) {
			logger.warn("Could not read " + jar + ": " + e.getMessage());
			return null;
		}
	}

	/** <installation>/configuration/variables.txt, or null when the folder holds none. */
	public static String getConfigurationFilePath(File installationFolder) {
		File f = new File(osDependentSlashJoiner.join(installationFolder.getAbsolutePath(), "configuration", "variables.txt"));
		return f.exists() ? f.getAbsolutePath() : null;
	}

	/**
	 * Loads an installation's variables.txt into the configuration. Database URLs are cut back to
	 * the server part (jdbc:mysql://host:port), as the installer holds them.
	 */
	public boolean loadPropertiesFile(String path) {
		File f = new File(path);
		if (!f.exists())
			return false;
		for (String line : readLines(f)) {
			String key = keyOf(line);
			if (key == null)
				continue;
			String value = splitAndReturnSecond(line);
			if (key.equals("caties.dir"))
				conf.setInstallationDirectoryPath(value);
			else if (key.equals("caties.application.version"))
				conf.setExistingInstallationVersion(value);
			else if (key.equals("caties.jms.uri"))
				conf.setJMSURI(value);
			else if (key.equals("caties.hibernate.driver"))
				conf.setDatabaseDriver(value);
			else if (key.equals("caties.hibernate.dialect"))
				conf.setDatabaseDialect(value);
			else if (key.equals("caties.public.database.url"))
				conf.setPublicJDBCURL(serverPart(value));
			else if (key.equals("caties.public.database.username"))
				conf.setPublicDatabaseUserName(value);
			else if (key.equals("caties.public.database.password"))
				conf.setPublicDatabasePassword(value);
			else if (key.equals("caties.private.database.url"))
				conf.setPrivateJDBCURL(serverPart(value));
			else if (key.equals("caties.private.database.username"))
				conf.setPrivateDatabaseUserName(value);
			else if (key.equals("caties.private.database.password"))
				conf.setPrivateDatabasePassword(value);
		}
		if (conf.getInstallationDirectoryPath() != null && conf.getIndexLocation(false) == null)
			conf.setIndexLocation(osDependentSlashJoiner.join(conf.getInstallationDirectoryPath(), "indices/PRODINDEX"));
		return true;
	}

	private static String serverPart(String url) {
		int index = url.indexOf("/", url.indexOf("//") + 2);
		return index > 0 ? url.substring(0, index) : url;
	}

	/** The configured value of a key, or null when the configuration does not set it. */
	private String valueFor(String key, boolean forTest) {
		String dir = conf.getInstallationDirectoryPath();
		if (key.equals("caties.application.version"))
			return ClientConfiguration.getApplicationVersion();
		if (key.equals("caties.dir"))
			return dir;
		if (key.equals("caties.jms.uri"))
			return conf.getJMSURI();
		if (key.equals("caties.hibernate.driver"))
			return conf.getDatabaseDriver();
		if (key.equals("caties.hibernate.dialect"))
			return conf.getDatabaseDialect();
		if (key.equals("caties.ctrm.database.url"))
			return conf.getCompleteCTRMDatabaseUrl(forTest);
		if (key.equals("caties.ctrm.database.username") || key.equals("caties.public.database.username"))
			return conf.getPublicDatabaseUserName();
		if (key.equals("caties.ctrm.database.password") || key.equals("caties.public.database.password"))
			return conf.getPublicDatabasePassword();
		if (key.equals("caties.public.database.url"))
			return conf.getCompletePublicDatabaseUrl(forTest);
		if (key.equals("caties.private.database.url"))
			return conf.getCompletePrivateDatabaseUrl(forTest);
		if (key.equals("caties.private.database.username"))
			return conf.getPrivateDatabaseUserName();
		if (key.equals("caties.private.database.password"))
			return conf.getPrivateDatabasePassword();
		if (key.equals("caties.lucene.index"))
			return conf.getIndexLocation(forTest);
		if (key.equals("caties.coder.resource.path"))
			return dir == null ? null : osDependentSlashJoiner.join(dir, "nobleTools");
		if (key.equals("caties.coder.sleepsize"))
			return conf.getCoderSleepDuration();
		if (key.equals("caties.indexer.sleepsize"))
			return conf.getIndexerSleepDuration();
		if (key.equals("caties.deid.home"))
			return conf.getDeIDHomeDirectory();
		if (key.equals("caties.deid.classname"))
			return conf.getDeidentifierClassName();
		if (key.equals("caties.deid.sleepsize"))
			return conf.getDeidSleepDuration();
		if (key.equals("caties.hl7importer.directory.home"))
			return conf.getHL7ImporterDirectory();
		if (key.equals("caties.hl7importer.sleepsize"))
			return conf.getHL7ImporterSleepDuration();
		if (key.equals("caties.delimimporter.directory.home"))
			return conf.getDelimImporterDirectory();
		if (key.equals("caties.delimimporter.sleepsize"))
			return conf.getDelimImporterSleepDuration();
		return null;
	}

	/**
	 * Sets each listed key that the configuration has a value for: its line is replaced, or added
	 * at the end when the file has none. Other lines stay as they are. A missing file (a pipeline
	 * not installed) is skipped.
	 */
	public void updatePropertiesFile(String filePath, List<String> propertiesToUpdate, boolean forTest) throws IOException {
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (String key : propertiesToUpdate) {
			String value = valueFor(key, forTest);
			if (value != null)
				values.put(key, value);
		}
		updatePropertiesFile(filePath, values);
	}

	/** Sets each key to its value in a key = value file, as the method above does. */
	public static void updatePropertiesFile(String filePath, Map<String, String> values) throws IOException {
		File file = new File(filePath);
		if (!file.exists()) {
			logger.warn("Skipped missing configuration file " + filePath);
			return;
		}
		List<String> lines = readAllLines(file);
		for (String key : values.keySet()) {
			String line = key + " = " + values.get(key);
			boolean found = false;
			for (int i = 0; i < lines.size(); i++) {
				if (key.equals(keyOf(lines.get(i)))) {
					lines.set(i, line);
					found = true;
				}
			}
			if (!found)
				lines.add(line);
		}
		PrintWriter out = new PrintWriter(new FileWriter(file));
		try {
			for (String line : lines)
				out.println(line);
		} finally {
			out.close();
		}
	}

	/** The value of a key in a key = value file, or null when the file does not set it. */
	public static String getPropertyValue(String filePath, String key) {
		for (String line : readLines(new File(filePath)))
			if (key.equals(keyOf(line)))
				return splitAndReturnSecond(line);
		return null;
	}

	/**
	 * Points the DAI data resource of a node's Tomcat (<tomcat>/DIR_DAI/dai.properties) at that
	 * side's database: tomcatPvt serves the private database, tomcatPub the public one.
	 */
	public void updateDaiConfigFile(String tomcatServerName) throws IOException {
		String side = tomcatServerName.equals("tomcatPvt") ? "private" : "public";
		List<String> keys = new ArrayList<String>();
		keys.add("caties.hibernate.driver");
		keys.add("caties.hibernate.dialect");
		keys.add("caties." + side + ".database.url");
		keys.add("caties." + side + ".database.username");
		keys.add("caties." + side + ".database.password");
		updatePropertiesFile(osDependentSlashJoiner.join(conf.getInstallationDirectoryPath(), tomcatServerName,
				CaTIES_Constants.DIR_DAI, "dai.properties"), keys, false);
	}

	private static List<String> readLines(File file) {
		try {
			return readAllLines(file);
		} catch (IOException e) {
			logger.error("Could not read " + file + ": " + e.getMessage());
			return new ArrayList<String>();
		}
	}

	private static List<String> readAllLines(File file) throws IOException {
		List<String> lines = new ArrayList<String>();
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = in.readLine()) != null)
				lines.add(line);
		}
		return lines;
	}
}
