package edu.jalvanex.opi.caBIG.caTIES.installer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import hub.HubStandIn;

/**
 * What the installer tests share: the hub stand-in serving the project's template trees and a
 * small caties.jar, a home folder of the test's own (for the installer cookie), and the settings
 * the wizard would hold.
 */
public class InstallerFixture {

	public final File dir;
	public final File catiesJar;
	public final HttpServer hub;

	public InstallerFixture() throws IOException {
		dir = Files.createTempDirectory("caties_installer").toFile();
		catiesJar = new File(dir, "caties.jar");
		Manifest m = new Manifest();
		m.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		m.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, "5.1");
		new JarOutputStream(new FileOutputStream(catiesJar), m).close();
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		hub = HubStandIn.start(port, new File("../hub"), catiesJar);
		System.setProperty("caties.hub.ip", "127.0.0.1");
		System.setProperty("caties.hub.port", "" + port);
		System.setProperty("user.home", new File(dir, "home").getPath());
		new File(dir, "home").mkdirs();
	}

	public static Map<String, Object> settings(boolean update, boolean pipelines) {
		Map<String, Object> s = new HashMap<String, Object>();
		for (String p : new String[] { "bridge", "ties", "index", "deid", "delim", "hl7" })
			s.put("installer." + p + ".install", Boolean.FALSE);
		s.put("installer.update", update);
		s.put("installer.pipelines.install", pipelines);
		return s;
	}

	/** A configuration for an installation in dir/<name>, on the local MariaDB. */
	public CaTIES_ConfigurationProperties configuration(String name, Map<String, Object> settings) {
		CaTIES_ConfigurationProperties c = new CaTIES_ConfigurationProperties();
		c.setSettings(settings);
		c.setInstallationDirectoryPath(new File(dir, name).getPath());
		c.setPublicJDBCURL("jdbc:mysql://127.0.0.1:3306");
		c.setPublicDatabaseUserName("caties");
		c.setPublicDatabasePassword("caties");
		c.setPrivateJDBCURL("jdbc:mysql://127.0.0.1:3306");
		c.setPrivateDatabaseUserName("caties");
		c.setPrivateDatabasePassword("caties");
		c.setHL7ImporterDirectory(new File(dir, name + "/HL7").getPath());
		c.setIndexLocation(new File(dir, name + "/indices/PRODINDEX").getPath());
		return c;
	}

	/**
	 * The installer makes databases of fixed names (TIES_CTRM, TIES_PUBLIC_TEST, ...), dropping some:
	 * builds running at the same time on this machine take turns.
	 */
	public static FileLock lockDatabases() throws IOException {
		return new RandomAccessFile("/tmp/caties_installer_databases.lock", "rw").getChannel().lock();
	}

	public static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	public void close() {
		hub.stop(0);
	}
}
