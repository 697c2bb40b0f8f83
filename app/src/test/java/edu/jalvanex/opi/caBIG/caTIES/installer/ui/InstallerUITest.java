/*
 * Drives the installer wizard through its pages from test code. Every Swing access runs on the
 * event dispatch thread through edt, and components are located by name or button text through
 * find. Each test gets a fresh InstallerFixture and a newly started wizard, then walks one path:
 * pipelines only, an update of an existing 5.1 node, a fresh install with registration, or a
 * refused port pair. Afterwards it checks the files, databases and logs the installer produced.
 * Helpers such as next, type and click act on the current page only, so tests must call them in
 * page order; tearDown disposes every frame and closes the fixture.
 */
package edu.jalvanex.opi.caBIG.caTIES.installer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_ConfigurationProperties;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_InstallerDatabaseUtils;
import edu.jalvanex.opi.caBIG.caTIES.installer.InstallerFixture;
import edu.jalvanex.opi.caBIG.caTIES.installer.task.CaTIES_InstallationTaskUnpackPipelines;
import edu.jalvanex.opi.caBIG.caTIES.installer.ui.pages.DatabaseConfigurationPage;
import edu.jalvanex.opi.caBIG.caTIES.installer.ui.pages.InstallLocationPage;
import edu.jalvanex.opi.caBIG.caTIES.installer.ui.pages.InstallProgressPage;
import edu.jalvanex.opi.caBIG.caTIES.installer.ui.pages.NetworkConfigurationPage;
import edu.jalvanex.opi.caBIG.caTIES.installer.ui.pages.RegistrationPage;
import edu.jalvanex.opi.caBIG.caTIES.installer.ui.pages.SelectPipelinesPage;
import edu.jalvanex.opi.caBIG.caTIES.installer.ui.pages.UpdateOrInstallPage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.ciscavate.cjwizard.WizardContainer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The installer wizard, started as its main does and driven in code under a display, against the
 * hub stand-in: each path is walked to its end and the installed tree checked.
 */
public class InstallerUITest {

	private InstallerFixture fx;
	private WizardContainer wc;

	@Before
	public void setUp() throws Exception {
		// The fixture comes first, so the hub address and the redirected home folder are set
		// before the wizard starts.
		fx = new InstallerFixture();
		new InstallerUI().start();
		// Polls for up to 100 × 100 ms, ten seconds, until a displayable InstallerUI frame exists
		// and holds a WizardContainer; if none appears, wc stays null and the first step fails.
		for (int i = 0; i < 100 && wc == null; i++) {
			Thread.sleep(100);
			wc = edt(new Callable<WizardContainer>() {
				public WizardContainer call() {
					for (Frame f : Frame.getFrames())
						if (f instanceof InstallerUI && f.isDisplayable())
							return find(f, WizardContainer.class, null);
					return null;
				}
			});
		}
	}

	@After
	public void tearDown() throws Exception {
		// Disposed frames stop being displayable, so the next test's setUp cannot pick up a wizard
		// left by this one.
		edt(new Callable<Object>() {
			public Object call() {
				for (Frame f : Frame.getFrames())
					f.dispose();
				return null;
			}
		});
		fx.close();
	}

	/**
	 * FutureTask catches anything the callable throws, assertion errors included, and get rethrows
	 * it wrapped in ExecutionException, so failures on the event thread fail the test.
	 */
	static <T> T edt(Callable<T> c) throws Exception {
		FutureTask<T> t = new FutureTask<T>(c);
		SwingUtilities.invokeAndWait(t);
		return t.get();
	}

	/**
	 * Depth-first search that returns the first component of the given type whose component name,
	 * or for buttons whose text, equals name; a null name matches any component. For example,
	 * find(page, AbstractButton.class, "Install") finds a button labelled Install even if it has
	 * no component name.
	 */
	static <T> T find(Container parent, Class<T> type, String name) {
		for (Component c : parent.getComponents()) {
			if (type.isInstance(c) && (name == null || name.equals(c.getName())
					|| (c instanceof AbstractButton && name.equals(((AbstractButton) c).getText()))))
				return type.cast(c);
			if (c instanceof Container) {
				T t = find((Container) c, type, name);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	private Component page() throws Exception {
		return edt(new Callable<Component>() {
			public Component call() {
				return wc.getCurrentPage();
			}
		});
	}

	private void next() throws Exception {
		edt(new Callable<Object>() {
			public Object call() {
				// Checking Next before pressing it makes a disabled Next fail the test at this
				// step.
				assertTrue("Next is on", wc.isNextEnabled());
				wc.next();
				return null;
			}
		});
	}

	private void type(final String name, final String text) throws Exception {
		edt(new Callable<Object>() {
			public Object call() {
				// Only the current page is searched, so a field name from another page leaves find
				// returning null, and setText then throws a NullPointerException.
				find((Container) wc.getCurrentPage(), JTextComponent.class, name).setText(text);
				return null;
			}
		});
	}

	private void click(final String name) throws Exception {
		edt(new Callable<Object>() {
			public Object call() {
				find((Container) wc.getCurrentPage(), AbstractButton.class, name).doClick();
				return null;
			}
		});
	}

	private boolean nextOn() throws Exception {
		return edt(new Callable<Boolean>() {
			public Boolean call() {
				return wc.isNextEnabled();
			}
		});
	}

	private boolean finishOn() throws Exception {
		return edt(new Callable<Boolean>() {
			public Boolean call() {
				return wc.isFinishEnabled();
			}
		});
	}

	/** Welcome, then the location page, where a blank location is refused. */
	private void chooseLocation(String folder) throws Exception {
		next();
		assertTrue(page() instanceof InstallLocationPage);
		// Blanking the field first checks the refusal before the real folder is typed.
		type("caties.dir", "");
		assertFalse("a blank location is refused", nextOn());
		type("caties.dir", folder);
		next();
		assertTrue(page() instanceof UpdateOrInstallPage);
	}

	private void configureDatabases() throws Exception {
		assertTrue(page() instanceof DatabaseConfigurationPage);
		type("caties.public.database.url", "jdbc:mysql://127.0.0.1:3306");
		type("caties.public.database.username", "caties");
		type("caties.public.database.password", "caties");
		type("caties.private.database.url", "jdbc:mysql://127.0.0.1:3306");
		// A blank private user must turn Next off.
		type("caties.private.database.username", "");
		assertFalse("a blank user is refused", nextOn());
		type("caties.private.database.username", "caties");
		type("caties.private.database.password", "caties");
		next();
	}

	private void install() throws Exception {
		assertTrue(page() instanceof InstallProgressPage);
		click("Install");
		// Waits up to 600 × 100 ms, one minute, for Next or Finish to come on; a timeout is not
		// reported here, so the caller's next step fails instead.
		for (int i = 0; i < 600 && !nextOn() && !finishOn(); i++)
			Thread.sleep(100);
	}

	@Test
	public void pipelinesOnlyPath() throws Exception {
		File node = new File(fx.dir, "pipes");
		chooseLocation(node.getPath());
		click("Install pipelines only");
		next();
		assertTrue(page() instanceof SelectPipelinesPage);
		// Only the delimited importer is chosen, which is why the HL7 pipeline folder must be
		// absent below.
		click("Delimited File Importer");
		next();
		configureDatabases();
		install();
		finish();
		assertFalse("the installer window closes", edt(new Callable<Boolean>() {
			public Boolean call() {
				return wc.isDisplayable();
			}
		}));
		assertTrue(new File(node, "pipelines/DelimitedFileImporter/lib/caties.jar").exists());
		assertFalse(new File(node, "pipelines/HL7ImportPipeController").exists());
		assertTrue(InstallerFixture.read(new File(node, "pipelines/DelimitedFileImporter/classes/config/caTIES.properties"))
				.contains("caties.public.database.url = jdbc:mysql://127.0.0.1:3306/TIES_PUBLIC\n"));
		// The path counts the six pages visited: welcome, location, update or install, pipelines,
		// databases and progress.
		assertEquals(6, edt(new Callable<Integer>() {
			public Integer call() {
				return wc.getPath().size();
			}
		}).intValue());
	}

	private void finish() throws Exception {
		assertTrue("Finish comes on", finishOn());
		edt(new Callable<Object>() {
			public Object call() {
				wc.finish();
				return null;
			}
		});
	}

	/**
	 * Binds port 0 to learn a free port, then releases it; another process could take that port
	 * before the installer binds it.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	public void updatePath() throws Exception {
		// an installation of version 5.1, as the node template holds it
		final File node = new File(fx.dir, "old");
		// Copies the node template to make a 5.1 installation for the update to run on.
		CaTIES_InstallationTaskUnpackPipelines.copyFolder(new File("../hub/installer/nodeTemplate"), node);
		File variables = new File(node, "configuration/variables.txt");
		Files.write(variables.toPath(), InstallerFixture.read(variables).replace("caties.application.version = ", "caties.application.version = 5.1")
				.replace("username = ", "username = caties").replace("password = ", "password = caties")
				.replace("localhost", "127.0.0.1").getBytes("UTF-8"));
		CaTIES_ConfigurationProperties c = InstallerFixture.configuration(node,
				InstallerFixture.settings(true, false));
		// The databases the update works on are made in advance, from the same credentials.
		CaTIES_InstallerDatabaseUtils.createDatabases(c);
		chooseLocation(node.getPath());
		// In update mode, one Next leads straight to the progress page, with no network or
		// database pages.
		next();
		install();
		finish();
		assertFalse("the installer window closes", edt(new Callable<Boolean>() {
			public Boolean call() {
				return wc.isDisplayable();
			}
		}));
		File dai = new File(node, "tomcatPub/webapps/wsrf/WEB-INF/etc/dai");
		assertTrue(InstallerFixture.read(new File(dai, "ActivityProdUserServicesDispatcher.properties"))
				.contains("caties.command.processor.0=edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.jdbc.CaTIES_JdbcDriverBridge"));
		// The dispatcher properties from before the update are kept in a backup folder named for
		// the old version.
		assertTrue(new File(dai, "backup_5.1/ActivityProdUserServicesDispatcher.properties").exists());
		assertEquals(fx.catiesJar.length(), new File(node, "tomcatPub/webapps/wsrf/WEB-INF/lib/caties.jar").length());
		// The cookie is written under the redirected home folder and records the installed
		// location.
		assertTrue(InstallerFixture.read(new File(System.getProperty("user.home"), ".tiesinstaller.cookie"))
				.contains("caties.dir = " + node.getPath()));
	}

	/** A port error stays, and Next off, when an address is edited afterwards. */
	@Test
	public void equalPortsStayRefusedWhenAnAddressIsEdited() throws Exception {
		chooseLocation(new File(fx.dir, "new").getPath());
		next();
		assertTrue(page() instanceof NetworkConfigurationPage);
		int port = freePort();
		// Giving both Tomcats the same free port must keep Next off.
		type("installer.tomcat.public.port", "" + port);
		type("installer.tomcat.private.port", "" + port);
		assertFalse("equal ports are refused", nextOn());
		type("installer.node.internet.ip", "127.0.0.1");
		assertFalse("equal ports are still refused", nextOn());
	}

	@Test
	public void installPath() throws Exception {
		File node = new File(fx.dir, "new");
		chooseLocation(node.getPath());
		next();
		assertTrue(page() instanceof NetworkConfigurationPage);
		// The private port is kept so it can be found later in the private Tomcat's log.
		int privatePort = freePort();
		type("installer.tomcat.public.port", "" + freePort());
		type("installer.tomcat.private.port", "" + privatePort);
		next();
		configureDatabases();
		install();
		// The dispatcher settings exist as soon as installation ends, before registration.
		assertTrue(new File(node, "tomcatPub/webapps/wsrf/WEB-INF/etc/dai/dai.properties").exists());
		next();
		assertTrue(page() instanceof RegistrationPage);
		// The registrar starts only now, after installation, and its address is set as a system
		// property before Finish is pressed.
		File hubDai = fx.startHubRegistrar();
		String[][] fields = { { "installer.org.name", "Test Organization" }, { "installer.org.abbr", "TST" },
				{ "installer.org.uuid", "lic-1" }, { "installer.admin.firstname", "Ada" }, { "installer.admin.lastname", "Admin" },
				{ "installer.org.street", "1 Main St" }, { "installer.org.city", "Springfield" }, { "installer.org.zipcode", "00001" },
				{ "installer.admin.username", "tstadmin" }, { "installer.admin.email", "admin@tst.example" } };
		for (String[] f : fields)
			type(f[0], f[1]);
		// Blanking one required field must turn Finish off.
		type("installer.admin.email", "");
		assertFalse("a blank required field is refused", finishOn());
		type("installer.admin.email", "admin@tst.example");
		finish();
		// the registration ends with a message, then the window closes
		JDialog dialog = null;
		// Polls for up to one minute for any visible dialog, which carries the registration
		// result.
		for (int i = 0; i < 600 && dialog == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isVisible())
					dialog = (JDialog) w;
		}
		// If no dialog appeared, dialog is null here and the test fails with a
		// NullPointerException.
		assertEquals("Registration Successful", dialog.getTitle());
		final JDialog shown = dialog;
		edt(new Callable<Object>() {
			public Object call() {
				shown.dispose();
				return null;
			}
		});
		File security = new File(node, "tomcatPub/webapps/wsrf/WEB-INF/etc/dai/security");
		// The node's certificate and key must exist, and the hub's security folder must hold a
		// copy of the node certificate.
		assertTrue(InstallerFixture.read(new File(security, "tst-cert.pem")).contains("BEGIN CERTIFICATE"));
		assertTrue(new File(security, "tst-key.pem").isFile());
		assertTrue(new File(hubDai, "security/tst-cert.pem").isFile());
		try (Connection hubDb = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/caties_installer_hub", "caties", "caties")) {
			ResultSet rs = hubDb.createStatement().executeQuery("SELECT STATE, COUNTRY FROM ADDRESS WHERE EMAIL_ADDRESS = 'admin@tst.example'");
			assertTrue(rs.next());
			// The state is not typed on the registration page, yet the hub's address row must hold
			// PA.
			assertEquals("PA", rs.getString(1));
		}
		// The private Tomcat must have logged the port chosen on the network page.
		assertTrue(InstallerFixture.read(new File(node, "tomcatPvt/logs/catalina.out")).contains("on port " + privatePort));
	}
}
