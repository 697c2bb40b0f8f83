/*
 * Runs the two installers' install methods with a Progress listener on configurations built by
 * InstallerFixture, then reads the written files to check paths, database URLs and copied jars.
 * The node test continues by starting the hub registrar, registering an organization and
 * administrator in two steps and logging in through ApplicationLauncher. The last test points the
 * hub port at a closed socket and expects the pipeline jar update to fail without touching the
 * installed jar. tearDown calls releaseTheMiddleTier and closes the fixture after each test.
 */
package edu.jalvanex.opi.caBIG.caTIES.installer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.jalvanex.opi.caBIG.caTIES.client.ApplicationLauncher;
import edu.jalvanex.opi.caBIG.caTIES.client.config.ClientConfiguration;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.order.OrdersFixture;
import edu.jalvanex.opi.caBIG.caTIES.common.PasswordUtils;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.AddressImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.UserImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.UserKeyImpl;
import edu.jalvanex.opi.caBIG.caTIES.installer.task.CaTIES_InstallationTaskUpdatePipelineJARS;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The installers run their tasks on this machine against the hub stand-in: the pipelines-only
 * install (no database), and the full node install on MariaDB with its registration.
 */
public class CaTIES_InstallerTest {

	private InstallerFixture fx;

	/** Counts the progress the installers report. */
	static class Progress implements CaTIES_InstallerListener {
		/**
		 * total comes from installationStarted and done sums every step value passed to
		 * updateProgress, so done equals total only when the reported steps add up to the
		 * announced count.
		 */
		int total, done;
		boolean finished;
		String error;

		public void installationStarted(int totalSteps, String message) { total = totalSteps; }
		public void updateProgress(int step, String message) { done += step; }
		public void installationFinished() { finished = true; }
		public void errorOccured(String message) { error = message; }
	}

	@Before
	public void setUp() throws Exception {
		fx = new InstallerFixture();
	}

	@After
	public void tearDown() throws Exception {
		OrdersFixture.releaseTheMiddleTier();
		fx.close();
	}

	@Test
	public void pipelinesOnlyInstallKeepsTheChosenPipelinesAndConfiguresThem() throws Exception {
		Map<String, Object> s = InstallerFixture.settings(false, true);
		// Chooses the HL7 importer pipeline, the only pipeline this test expects to remain.
		s.put("installer.hl7.install", true);
		// a nested folder that does not exist yet
		CaTIES_ConfigurationProperties c = InstallerFixture.configuration(new File(fx.dir, "a/b/node"), s);
		Progress p = new Progress();
		new CaTIES_PipelinesInstaller().install(c, p);

		assertTrue(p.finished);
		assertEquals("progress ends at its total", p.total, p.done);
		File pipelines = new File(c.getInstallationDirectoryPath(), "pipelines");
		File hl7 = new File(pipelines, "HL7ImportPipeController");
		// The installed jar must match the fixture's caties.jar byte for byte.
		assertArrayEquals(Files.readAllBytes(fx.catiesJar.toPath()), Files.readAllBytes(new File(hl7, "lib/caties.jar").toPath()));
		// the pipelines not chosen are gone, with all they held
		assertFalse(new File(pipelines, "DeidPipeController").exists());
		assertFalse(new File(pipelines, "TiesPipeController").exists());
		assertFalse(new File(pipelines, "JMSCoderConsumer").exists());
		// The template archive is not left in the installation directory.
		assertFalse(new File(c.getInstallationDirectoryPath(), "pipelinesTemplate.zip").exists());
		assertTrue(new File(c.getInstallationDirectoryPath(), "nobleTools/README.txt").exists());

		String props = InstallerFixture.read(new File(hl7, "classes/config/caTIES.properties"));
		assertTrue(props.contains("caties.hl7importer.directory.home = " + c.getHL7ImporterDirectory()));
		// The trailing newline proves the URL ends at TIES_PRIVATE, not at a longer name such as
		// TIES_PRIVATE_TEST.
		assertTrue(props.contains("caties.private.database.url = jdbc:mysql://127.0.0.1:3306/TIES_PRIVATE\n"));
		assertTrue(props.contains("caties.delimimporter.delimiter = |"));
		assertTrue(InstallerFixture.read(new File(hl7, "conf/wrapper.conf"))
				.contains("wrapper.java.command = " + new File(c.getInstallationDirectoryPath(), "jdk1.7.0_71/bin/java").getPath()));
		// The cookie lives in the user's home directory, outside the fixture directory.
		String cookie = InstallerFixture.read(new File(System.getProperty("user.home"), ".tiesinstaller.cookie"));
		assertTrue(cookie.contains("caties.dir = " + c.getInstallationDirectoryPath()));
	}

	@Test
	public void nodeInstallConfiguresTheNodeAndMakesItsDatabasesAndRegistrationLetsItsAdministratorLogIn() throws Exception {
		CaTIES_ConfigurationProperties c = InstallerFixture.configuration(new File(fx.dir, "node"), InstallerFixture.settings(false, false));
		Progress p = new Progress();
		new CaTIES_Installer().install(c, p);
		assertTrue(p.finished);
		// The node installer announces 9 steps, and the step values it reports must add up to
		// that.
		assertEquals(9, p.total);
		assertEquals(p.total, p.done);
		File node = new File(c.getInstallationDirectoryPath());
		String variables = InstallerFixture.read(new File(node, "configuration/variables.txt"));
		assertTrue(variables.contains("caties.dir = " + node.getPath()));
		// Again the newline pins the URL to TIES_PUBLIC and not its _TEST variant.
		assertTrue(variables.contains("caties.public.database.url = jdbc:mysql://127.0.0.1:3306/TIES_PUBLIC\n"));
		assertTrue(variables.contains("caties.ctrm.database.username = caties"));
		String dai = "webapps/wsrf/WEB-INF/etc/dai/";
		String test = InstallerFixture.read(new File(node, "tomcatPvt/" + dai + "ActivityTestHonestBrokerServicesDispatcher.properties"));
		// Test dispatchers point at the _TEST databases and prod dispatchers at the production
		// ones.
		assertTrue(test.contains("caties.private.database.url = jdbc:mysql://127.0.0.1:3306/TIES_PRIVATE_TEST"));
		String prod = InstallerFixture.read(new File(node, "tomcatPub/" + dai + "ActivityProdUserServicesDispatcher.properties"));
		assertTrue(prod.contains("caties.lucene.index = " + c.getIndexLocation(false)));
		assertTrue(InstallerFixture.read(new File(node, "tomcatPvt/" + dai + "dai.properties"))
				.contains("caties.private.database.url = jdbc:mysql://127.0.0.1:3306/TIES_PRIVATE\n"));
		assertTrue(InstallerFixture.read(new File(node, "tomcatPub/webapps/wsrf/WEB-INF/classes/log4j.properties"))
				.contains("log4j.appender.file.File=" + node.getPath() + "/tomcatPub/logs/caTIES.log"));
		assertArrayEquals(Files.readAllBytes(fx.catiesJar.toPath()),
				Files.readAllBytes(new File(node, "tomcatPvt/webapps/wsrf/WEB-INF/lib/caties.jar").toPath()));
		// The node install keeps the TIES pipeline with its jar, but leaves out the HL7 importer.
		assertTrue(new File(node, "pipelines/TiesPipeController/lib/caties.jar").exists());
		assertFalse(new File(node, "pipelines/HL7ImportPipeController").exists());

		// registered as the wizard does it (the administrator's key holds his salted password), the
		// administrator logs in to the client on the node's TIES_CTRM
		fx.startHubRegistrar();
		OrganizationImpl org = new OrganizationImpl();
		org.setName("Test Organization");
		org.setAbbreviationName("TST");
		org.setUuid("lic-1");
		AddressImpl address = new AddressImpl();
		address.setEmailAddress("admin@tst.example");
		UserImpl admin = new UserImpl();
		admin.setUsername("tstadmin");
		admin.setAddress(address);
		admin.setUserKey(new UserKeyImpl());
		// The key stores the salted hash, not the plain password, and logIn must accept the plain
		// password against it.
		admin.getUserKey().setPassword(PasswordUtils.getSaltedHash("s3cret"));
		c.setSpokeOrg(org);
		c.setAddress(address);
		c.setAdmin(admin);
		new CaTIES_Installer().doRegisterStep1(c);
		new CaTIES_Installer().doRegisterStep2(c);
		// Points the client's database settings at the node's TIES_CTRM before logging in.
		System.setProperty("caties.ctrm.database.url", "jdbc:mysql://127.0.0.1:3306/TIES_CTRM");
		System.setProperty("caties.ctrm.database.username", "caties");
		System.setProperty("caties.ctrm.database.password", "caties");
		OrdersFixture.releaseTheMiddleTier();
		// The wrong password is refused before the right one is accepted on the same account.
		assertFalse(ApplicationLauncher.logIn("tstadmin", "wrong"));
		assertTrue(ApplicationLauncher.logIn("tstadmin", "s3cret"));
		// The logged-in session's organization is the one registered above.
		assertEquals("Test Organization", ClientConfiguration.getCurrentOrganization().getName());
	}

	/** An update's pipeline jars, with the hub not answering: the installed caties.jar stays as it was. */
	@Test
	public void pipelineJarsUpdateKeepsTheJarWhenTheHubIsDown() throws Exception {
		CaTIES_ConfigurationProperties c = InstallerFixture.configuration(new File(fx.dir, "node"), InstallerFixture.settings(true, false));
		File jar = new File(c.getInstallationDirectoryPath(), "configuration/lib/caties.jar");
		jar.getParentFile().mkdirs();
		Files.write(jar.toPath(), "old".getBytes("UTF-8"));
		// Port 0 asks the system for a free port; the socket closes at the end of the block, so
		// nothing listens there unless another process takes the port.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("caties.hub.port", "" + closed.getLocalPort());
		}
		try {
			// The update must fail with an IOException when the hub port does not answer.
			new CaTIES_InstallationTaskUpdatePipelineJARS(c).execute();
			fail("the hub does not answer");
		} catch (IOException expected) {
		}
		// The jar still holds the "old" bytes written above, so the failed update did not replace
		// it.
		assertEquals("old", InstallerFixture.read(jar));
	}
}
