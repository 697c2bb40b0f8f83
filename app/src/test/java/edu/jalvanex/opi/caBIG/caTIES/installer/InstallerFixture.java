package edu.jalvanex.opi.caBIG.caTIES.installer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import edu.jalvanex.opi.caBIG.caTIES.connector.CaTIES_DataSourceManager;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl;

import gov.nih.nci.cagrid.gridca.common.KeyUtil;

import java.math.BigInteger;
import java.security.KeyPair;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.hibernate.Session;

import hub.HubStandIn;
import uk.org.ogsadai.server.DataRequestExecutionServer;

/**
 * What the installer tests share: the hub stand-in serving the project's template trees and a
 * small caties.jar, a home folder of the test's own (for the installer cookie), and the settings
 * the wizard would hold.
 */
public class InstallerFixture {

	public final File dir;
	public final File catiesJar;
	public final HttpServer hub;
	public HttpServer registrar;
	/**
	 * Field initializers run before the constructor body, so this captures the real home folder
	 * before the constructor replaces it, which lets close put it back.
	 */
	private final String userHome = System.getProperty("user.home");

	/**
	 * Taken at construction, before any database work; it blocks until no other process holds the
	 * lock file.
	 */
	private final FileLock lock = lockDatabases();

	public InstallerFixture() throws IOException {
		dir = Files.createTempDirectory("caties_installer").toFile();
		catiesJar = new File(dir, "caties.jar");
		Manifest m = new Manifest();
		m.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		m.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, "5.1");
		// The jar holds only a manifest declaring Implementation-Version 5.1; updatePath compares
		// the installed jar's length to this file's length.
		new JarOutputStream(new FileOutputStream(catiesJar), m).close();
		// Port 0 lets the system pick a free port, which the next lines read back from the bound
		// address.
		hub = HubStandIn.start(0, new File("../hub"), catiesJar);
		System.setProperty("caties.hub.ip", "127.0.0.1");
		System.setProperty("caties.hub.port", "" + hub.getAddress().getPort());
		// Redirects the home folder into the temporary folder, so files written there, such as the
		// installer cookie, stay out of the real home; close restores it.
		System.setProperty("user.home", new File(dir, "home").getPath());
		new File(dir, "home").mkdirs();
	}

	/**
	 * The hub's registrar, at caties.hub.dispatcher.url: the OGSA-DAI stand-in with the hub's
	 * anonymous dispatcher, whose database (caties_installer_hub) holds the license of the
	 * organization "TST" (key "lic-1"), and whose security folder the hub's CA certificate and key.
	 * Returns the settings folder.
	 */
	public File startHubRegistrar() throws Exception {
		CaTIES_InstallerDatabaseUtils.createDatabase(configuration(dir, null), CaTIES_InstallerDatabaseUtils.DB_TYPE.PRIVATE,
				"caties_installer_hub", true);
		String url = "jdbc:mysql://127.0.0.1:3306/caties_installer_hub";
		// The database was just made by name, so the data source manager can connect to it with
		// the same credentials.
		CaTIES_DataSourceManager dsm = CaTIES_InstallerDatabaseUtils.makeDataSourceManager(url, "caties", "caties", "create",
				CaTIES_DataSourceManager.MODE.COMM);
		Session session = dsm.getSession();
		OrganizationImpl license = new OrganizationImpl();
		license.setName("Test Organization");
		license.setAbbreviationName("TST");
		license.setUuid("lic-1");
		// The license row is committed before destroy shuts down the data source, so it is stored
		// before the registrar starts.
		session.beginTransaction();
		session.save(license);
		session.getTransaction().commit();
		dsm.destroy();

		File dai = new File(dir, "hub-dai");
		File security = new File(dai, "security");
		security.mkdirs();
		// The dispatcher's properties point it at the database just filled, with the same URL and
		// credentials.
		Files.write(new File(dai, "ActivityProdAnonymousEncryptedServicesDispatcher.properties").toPath(),
				("caties.hibernate.driver = com.mysql.jdbc.Driver\ncaties.hibernate.dialect = org.hibernate.dialect.MySQLDialect\n"
						+ "caties.ctrm.database.url = " + url + "\ncaties.ctrm.database.username = caties\n"
						+ "caties.ctrm.database.password = caties\n").getBytes("UTF-8"));
		KeyPair keys = KeyUtil.generateRSAKeyPair1024();
		X500Name name = new X500Name("O=HUB,OU=CATIES,OU=SPIRIT");
		// Issuer and subject are the same name, so the certificate is self-signed; it has serial 1
		// and is valid from now for 86400000 ms, that is 24 hours.
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(),
				new Date(System.currentTimeMillis() + 86400000L), name, keys.getPublic());
		// Basic constraints, marked critical and with the CA flag set, make this a CA certificate.
		builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		byte[] cert = new JcaX509CertificateConverter()
				.getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()))).getEncoded();
		// The PEM body is MIME Base64 wrapped at 64 characters with bare newlines, placed between
		// the standard BEGIN and END lines.
		Files.write(new File(security, "hub-cert.pem").toPath(), ("-----BEGIN CERTIFICATE-----\n"
				+ Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(cert) + "\n-----END CERTIFICATE-----\n").getBytes("UTF-8"));
		Files.write(new File(security, "hub-key.pem").toPath(), KeyUtil.writePrivateKey(keys.getPrivate(), null).getBytes("UTF-8"));
		// Serves the dai folder just written, on a free port that is read back on the next line.
		registrar = DataRequestExecutionServer.start(0, dai, "edu.jalvanex.opi.caBIG.caTIES.activity.CaTIES_DispatcherActivity");
		System.setProperty("caties.hub.dispatcher.url", "http://127.0.0.1:" + registrar.getAddress().getPort() + "/wsrf/services/");
		return dai;
	}

	/**
	 * Turns every component install flag off, then sets only the update and pipelines flags; for
	 * example, settings(true, false) yields eight entries, with installer.update true and
	 * installer.pipelines.install false.
	 */
	public static Map<String, Object> settings(boolean update, boolean pipelines) {
		Map<String, Object> s = new HashMap<String, Object>();
		for (String p : new String[] { "bridge", "ties", "index", "deid", "delim", "hl7" })
			s.put("installer." + p + ".install", Boolean.FALSE);
		s.put("installer.update", update);
		s.put("installer.pipelines.install", pipelines);
		return s;
	}

	/** A configuration for an installation in the folder node, on the local MariaDB. */
	public static CaTIES_ConfigurationProperties configuration(File node, Map<String, Object> settings) {
		CaTIES_ConfigurationProperties c = new CaTIES_ConfigurationProperties();
		c.setSettings(settings);
		c.setInstallationDirectoryPath(node.getPath());
		// Both database URLs stop at the server with no database name; the HL7 and index paths sit
		// inside node.
		c.setPublicJDBCURL("jdbc:mysql://127.0.0.1:3306");
		c.setPublicDatabaseUserName("caties");
		c.setPublicDatabasePassword("caties");
		c.setPrivateJDBCURL("jdbc:mysql://127.0.0.1:3306");
		c.setPrivateDatabaseUserName("caties");
		c.setPrivateDatabasePassword("caties");
		c.setHL7ImporterDirectory(new File(node, "HL7").getPath());
		c.setIndexLocation(new File(node, "indices/PRODINDEX").getPath());
		return c;
	}

	/**
	 * The installer makes databases of fixed names (TIES_CTRM, TIES_PUBLIC_TEST, ...), dropping some,
	 * and the tests drop their own: installer tests of builds running at the same time on this
	 * machine take turns.
	 */
	public static FileLock lockDatabases() throws IOException {
		// Mode "rw" creates the lock file if it is missing, and lock() blocks until this process
		// holds an exclusive lock. Java file locks belong to the whole JVM, so a second lock()
		// from the same JVM while one is held throws OverlappingFileLockException instead of
		// waiting.
		return new RandomAccessFile("/tmp/caties_installer_databases.lock", "rw").getChannel().lock();
	}

	public static String read(File f) throws IOException {
		// Reads the whole file and decodes it as UTF-8.
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/**
	 * Stops the servers with no grace delay, then restores user.home; the lock is released and its
	 * channel closed, and an IOException is rethrown unchecked because close declares none.
	 */
	public void close() {
		hub.stop(0);
		// registrar stays null unless startHubRegistrar ran.
		if (registrar != null)
			registrar.stop(0);
		System.setProperty("user.home", userHome);
		try {
			lock.release();
			lock.channel().close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
