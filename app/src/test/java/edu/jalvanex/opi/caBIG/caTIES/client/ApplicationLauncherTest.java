/*
 * Builds a CTRM schema on a local MySQL-protocol database with Hibernate, then points the client
 * at it through system properties. The data is one organization, a researcher who belongs to it
 * with a salted password hash, a distribution protocol reached through an assignment, and one
 * unsubmitted order set. The test starts ApplicationLauncher.main on its own thread and drives the
 * login dialog through the Swing fixtures, first with a wrong password and then with the right
 * one. It then checks the desktop, the registered app objects, the current user, organization and
 * protocol, and the case-set cache. It is skipped when there is no display.
 */
package edu.jalvanex.opi.caBIG.caTIES.client;

import static edu.jalvanex.opi.caBIG.caTIES.client.vr.order.OrdersFixture.find;
import static edu.jalvanex.opi.caBIG.caTIES.client.vr.order.OrdersFixture.waitForDialog;
import static edu.jalvanex.opi.caBIG.caTIES.client.vr.query.QueryFixture.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import edu.jalvanex.opi.caBIG.caTIES.client.config.ClientConfiguration;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_Desktop;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaseSetCacheManager;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.order.OrdersFixture;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.App;
import edu.jalvanex.opi.caBIG.caTIES.common.PasswordUtils;
import edu.jalvanex.opi.caBIG.caTIES.connector.CaTIES_DataSourceManager;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DistributionProtocolAssignmentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DistributionProtocolImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DistributionProtocolOrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrderSetImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.UserImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.UserKeyImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.UserOrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_MiddleTierImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_OrderSetImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_UserOrganizationImpl;

import java.awt.GraphicsEnvironment;
import java.util.Collection;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.hibernate.Session;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job: the client's start against a node's CTRM database on MariaDB, with an organization and a
 * user made here. A wrong password is refused with a message; the right one opens the desktop.
 */
public class ApplicationLauncherTest {

	/**
	 * createDatabaseIfNotExist lets the first connection create the database itself. Together with
	 * the "create" setting below, which makes Hibernate drop and rebuild the tables, each run
	 * starts from the same data.
	 */
	static final String URL = "jdbc:mysql://127.0.0.1:3306/caties_client_ctrm?createDatabaseIfNotExist=true";

	@BeforeClass
	public static void makeTheNodesData() throws Exception {
		// Runs before the data is built and again after the class, so middle-tier state is handled
		// at both ends of the run.
		OrdersFixture.releaseTheMiddleTier();
		CaTIES_DataSourceManager m = new CaTIES_DataSourceManager();
		m.setHibernateConnectionUrl(URL);
		m.setHibernateUserName("caties");
		m.setHibernateUserPassword("caties");
		m.setHibernateHbm2ddlAuto("create");
		Session s = m.getSession();
		s.beginTransaction();
		OrganizationImpl org = new OrganizationImpl();
		org.setName("Springfield Medical Center");
		org.setAbbreviationName("SMC");
		UserImpl user = new UserImpl();
		user.setUsername("rsmith");
		user.setFirstName("Rita");
		user.setLastName("Smith");
		user.setUserKey(new UserKeyImpl());
		// Only the salted hash of "secret" is stored, so "secret" is the password that logs in and
		// "wrong" is refused.
		user.getUserKey().setPassword(PasswordUtils.getSaltedHash("secret"));
		UserOrganizationImpl uo = new UserOrganizationImpl();
		uo.setRole(CaTIES_UserOrganizationImpl.ROLE_RESEARCHER);
		uo.setStartDate(new Date());
		// Each association is linked from both ends before anything is saved.
		user.addUserOrganization(uo);
		org.addUserOrganization(uo);
		DistributionProtocolImpl dp = new DistributionProtocolImpl();
		dp.setTitle("Breast cancer outcomes");
		DistributionProtocolOrganizationImpl dpo = new DistributionProtocolOrganizationImpl();
		dp.addDistributionProtocolOrganization(dpo);
		org.addDistributionProtocolOrganization(dpo);
		DistributionProtocolAssignmentImpl dpa = new DistributionProtocolAssignmentImpl();
		dpo.addDistributionProtocolAssignment(dpa);
		user.addDistributionProtocolAssignment(dpa);
		OrderSetImpl set = new OrderSetImpl();
		set.setName("Cases 1");
		set.setStatus("Not Submitted");
		dpa.addOrderSet(set);
		// Only user, organization and protocol are saved directly. The key, membership, assignment
		// and order set are reached through them, so whether they persist depends on the cascade
		// settings of the Hibernate mappings.
		s.save(user);
		s.save(org);
		s.save(dp);
		s.getTransaction().commit();
		// Releases this manager once the data is committed. The client makes its own connection
		// later, from the three properties set next.
		m.destroy();
		// These are set before the test starts the launcher, so the client reads this URL and
		// these credentials.
		System.setProperty("caties.ctrm.database.url", URL);
		System.setProperty("caties.ctrm.database.username", "caties");
		System.setProperty("caties.ctrm.database.password", "caties");
	}

	@AfterClass
	public static void letGo() throws Exception {
		OrdersFixture.releaseTheMiddleTier();
	}

	@Test
	public void logsInRefusingAWrongPasswordAndOpensTheDesktop() throws Exception {
		// Without a display the test is skipped rather than failed.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// main runs off the test thread so the test stays free to wait for and fill in the
		// dialogs.
		new Thread(new Runnable() {
			public void run() {
				ApplicationLauncher.main(new String[0]);
			}
		}).start();

		logIn(waitForDialog("caTIES Login"), "rsmith", "wrong");
		JDialog failed = waitForDialog("Login Failed");
		assertNotNull(find(failed, JLabel.class, "The username or password is not correct."));
		click(failed, "OK");

		logIn(waitForDialog("caTIES Login"), "rsmith", "secret");
		// Polls up to 100 times at 100 ms, about 10 seconds, until the desktop exists and is
		// showing. If it never does, the next lines fail.
		for (int i = 0; i < 100 && (CaTIES_Desktop.getInstance() == null || !CaTIES_Desktop.getInstance().isShowing()); i++)
			Thread.sleep(100);
		final CaTIES_Desktop desktop = CaTIES_Desktop.getInstance();
		assertTrue(desktop.isShowing());
		assertSame(desktop, App.getAppObject("Desktop"));
		assertSame(CaTIES_MiddleTierImpl.getInstance(), App.getAppObject("MiddleTier"));
		// The pretty name is last name, comma, first name, built from the "Smith" and "Rita" set
		// above.
		assertEquals("Smith, Rita", ClientConfiguration.getCurrentUser().getPrettyName());
		assertEquals("SMC", ClientConfiguration.getCurrentOrganization().getAbbreviationName());
		assertEquals("Breast cancer outcomes", ClientConfiguration.getCurrentUser().getCurrentDistributionProtocolAssignment()
				.obj.getDistributionProtocolOrganization().getDistributionProtocol().getTitle());

		Collection<CaTIES_OrderSetImpl> sets = CaseSetCacheManager.getInstance().getNotSubmittedCaseSets();
		// The single order set saved with status "Not Submitted" must be the only unsubmitted set,
		// and no submitted sets may exist.
		assertEquals(1, sets.size());
		assertEquals("Cases 1", sets.iterator().next().obj.getName());
		assertEquals(0, CaseSetCacheManager.getInstance().getSubmittedCaseSets().size());
		// invokeAndWait disposes the desktop on the event thread and blocks until it is done, so
		// the window is gone before the test returns.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				desktop.dispose();
			}
		});
	}

	/**
	 * Text is set on the event thread, and the OK click happens only after invokeAndWait has
	 * returned.
	 */
	static void logIn(final JDialog dialog, final String username, final String password) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// JPasswordField extends JTextField, so each found field is given the password or
				// the username by its actual class rather than by which lookup found it.
				for (JTextField f : new JTextField[] { find(dialog, JTextField.class, null), find(dialog, JPasswordField.class, null) })
					f.setText(f instanceof JPasswordField ? password : username);
			}
		});
		click(dialog, "OK");
	}
}
