/*
 * Each test gets a fresh InstallerFixture whose directory holds the node. The tests build a
 * configuration with InstallerFixture.configuration and settings, call the installer's database
 * utilities or update tasks directly, and check the outcome over JDBC or by reading the files
 * written. The last test runs the file update task's main in a separate JVM whose working
 * directory is the fixture directory.
 */
package edu.jalvanex.opi.caBIG.caTIES.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.jalvanex.opi.caBIG.caTIES.installer.task.CaTIES_InstallationTaskUpdateDatabase;
import edu.jalvanex.opi.caBIG.caTIES.installer.task.CaTIES_InstallationTaskUpdateFiles;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The installer's databases on MariaDB, and the update of an existing installation's databases
 * and dispatcher files.
 */
public class CaTIES_InstallerDatabaseUtilsTest {

	private InstallerFixture fx;

	@Before
	public void setUp() throws Exception {
		fx = new InstallerFixture();
	}

	@After
	public void tearDown() {
		fx.close();
	}

	@Test
	public void checkDBConnectionRefusesAWrongPassword() throws Exception {
		CaTIES_ConfigurationProperties c = InstallerFixture.configuration(new File(fx.dir, "node"), InstallerFixture.settings(false, false));
		// The right password is tried first, so the failure below can come only from the changed
		// password.
		CaTIES_InstallerDatabaseUtils.checkDBConnection(c);
		c.setPrivateDatabasePassword("wrong");
		try {
			CaTIES_InstallerDatabaseUtils.checkDBConnection(c);
			// Reached only if no SQLException was thrown.
			fail("the private server refuses");
		} catch (SQLException expected) {
		}
	}

	@Test
	public void databasesAreMadeAndAnOldInstallationsDataUpdated() throws Exception {
		CaTIES_ConfigurationProperties c = InstallerFixture.configuration(new File(fx.dir, "node"), InstallerFixture.settings(true, false));
		// The configuration is marked as an existing 5.0 installation before the databases are
		// made and the update task runs.
		c.setExistingInstallationVersion("5.0");
		CaTIES_InstallerDatabaseUtils.createDatabases(c);
		CaTIES_InstallerDatabaseUtils.touchDatabases(c);
		try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/TIES_PUBLIC_TEST", "caties", "caties");
				Statement st = conn.createStatement()) {
			Set<String> names = new HashSet<String>();
			// SHOW DATABASES lists every database the account can see; the eight names must be
			// among them.
			ResultSet rs = st.executeQuery("SHOW DATABASES");
			while (rs.next())
				names.add(rs.getString(1));
			for (String db : new String[] { "TIES_CTRM", "TIES_CTRM_TEST", "TIES_PUBLIC", "TIES_PUBLIC_TEST", "TIES_PRIVATE",
					"TIES_PRIVATE_TEST", "TIES_CTRM_HUB", "TIES_CTRM_HUB_TEST" })
				assertTrue(db, names.contains(db));
			// a 5.0 database keeps its report dates in the COLLECTION_ columns, and IS_INDEXALBE
			for (String db : new String[] { "TIES_PUBLIC", "TIES_PUBLIC_TEST" })
				st.executeUpdate("ALTER TABLE " + db + ".DOCUMENT ADD COLUMN IF NOT EXISTS COLLECTION_DATE_TIME DATETIME,"
						+ " ADD COLUMN IF NOT EXISTS COLLECTION_YEAR INT");
			// ADD COLUMN IF NOT EXISTS lets these statements run whether or not the fresh schema
			// already has the columns.
			for (String db : new String[] { "TIES_PRIVATE", "TIES_PRIVATE_TEST" })
				st.executeUpdate("ALTER TABLE " + db + ".IDENT_DOCUMENT ADD COLUMN IF NOT EXISTS COLLECTION_DATE_TIME DATETIME");
			for (String db : new String[] { "TIES_PUBLIC", "TIES_PRIVATE" })
				st.executeUpdate("ALTER TABLE " + db + ".SECTION_TYPE ADD COLUMN IF NOT EXISTS IS_INDEXALBE BIT");
			// The unqualified DOCUMENT table is the one in the connection's own database, the
			// public test database.
			st.executeUpdate("INSERT INTO DOCUMENT (ID, COLLECTION_DATE_TIME, COLLECTION_YEAR) VALUES (1, '2001-02-03 04:05:06', 2001)");
			new CaTIES_InstallationTaskUpdateDatabase(c).execute();
			// The update task is expected to have moved the collection date into EVENT_DATE_TIME
			// and the year into EVENT_YEAR.
			rs = st.executeQuery("SELECT EVENT_DATE_TIME, EVENT_YEAR FROM DOCUMENT");
			assertTrue(rs.next());
			// Timestamp.toString adds the fractional ".0", so the stored 04:05:06 reads back as
			// 04:05:06.0.
			assertEquals("2001-02-03 04:05:06.0", rs.getTimestamp(1).toString());
			assertEquals(2001, rs.getInt(2));
		}
	}

	/** An existing installation's dispatcher files: backed up, then given the current command processors. */
	private static File installationWithDispatcherFiles(File dir) throws Exception {
		// Copies the template dispatcher folders from a path relative to the working directory; if
		// a template folder is absent, listFiles returns null and the loop throws.
		for (String tomcat : new String[] { "tomcatPub", "tomcatPvt" }) {
			File from = new File("../hub/installer/nodeTemplate/" + tomcat + "/webapps/wsrf/WEB-INF/etc/dai");
			File to = new File(dir, tomcat + "/webapps/wsrf/WEB-INF/etc/dai");
			to.mkdirs();
			for (File f : from.listFiles()) {
				Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
				// Appends an "old.Processor" entry to each copied file, so the checks can tell old
				// content from rewritten content.
				Files.write(new File(to, f.getName()).toPath(), "caties.command.processor.7 = old.Processor\n".getBytes(),
						java.nio.file.StandardOpenOption.APPEND);
			}
		}
		return dir;
	}

	/** The task's own main updates C:/sandbox/updatertest, a folder below where it runs. */
	@Test
	public void updateFilesMainRunsOnItsSandbox() throws Exception {
		installationWithDispatcherFiles(new File(fx.dir, "C:/sandbox/updatertest"));
		// Starts the same java binary with the test's own class path and the fixture directory as
		// working directory; inheritIO sends the child's output to the test's console.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), CaTIES_InstallationTaskUpdateFiles.class.getName()).directory(fx.dir)
				.inheritIO().start();
		// A non-zero exit code from the task's main fails the test.
		assertEquals(0, p.waitFor());
		String hb = InstallerFixture.read(new File(fx.dir,
				"C:/sandbox/updatertest/tomcatPvt/webapps/wsrf/WEB-INF/etc/dai/ActivityTestHonestBrokerServicesDispatcher.properties"));
		assertTrue(hb.contains("caties.command.processor.0=edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.jdbc.CaTIES_JdbcDriverBridge"));
		// The appended old processor is gone from the rewritten file.
		assertTrue(!hb.contains("old.Processor"));
		assertTrue(hb.contains("caties.hibernate.driver=com.mysql.jdbc.Driver"));
		File pub = new File(fx.dir, "C:/sandbox/updatertest/tomcatPub/webapps/wsrf/WEB-INF/etc/dai");
		assertTrue(InstallerFixture.read(new File(pub, "ActivityProdAnonymousEncryptedServicesDispatcher.properties"))
				.contains("caties.command.processor.0=edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.registration.CaTIES_Registrar"));
		// The file in backup_Legacy keeps the content from before the update, appended entry
		// included.
		assertTrue(InstallerFixture.read(new File(pub, "backup_Legacy/ActivityProdAnonymousEncryptedServicesDispatcher.properties"))
				.contains("old.Processor"));
	}
}
