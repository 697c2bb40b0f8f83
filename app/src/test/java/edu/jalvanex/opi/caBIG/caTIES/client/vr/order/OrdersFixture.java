package edu.jalvanex.opi.caBIG.caTIES.client.vr.order;

import edu.jalvanex.opi.caBIG.caTIES.client.ApplicationLauncher;
import edu.jalvanex.opi.caBIG.caTIES.client.config.ClientConfiguration;
import edu.jalvanex.opi.caBIG.caTIES.client.search.CaTIES_SearchEngine;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_Desktop;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.App;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.JMessageBar;
import edu.jalvanex.opi.caBIG.caTIES.common.PasswordUtils;
import edu.jalvanex.opi.caBIG.caTIES.connector.CaTIES_DataSourceManager;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.AddressImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DistributionProtocolAssignmentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DistributionProtocolImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DistributionProtocolOrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentDataImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrderItemImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrderSetImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.PatientImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.QueryImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.UserImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.UserKeyImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.UserOrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_DistributionProtocolAssignmentImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_DistributionProtocolImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_DistributionProtocolOrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_MiddleTierImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_UserOrganizationImpl;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * A node's CTRM database of its own (caties_orders_ctrm) for the order and study screens: the
 * organization SMC (under the hub HUB) owns the study "Lung outcomes", RVH provides data to it,
 * LKS (also under HUB) has been asked to. rsmith (SMC) is its primary investigator with two saved queries and five case
 * sets of reports of SMC and RVH; hbroker is SMC's honest broker, rvadmin and lkadmin administer RVH and LKS. The
 * client's middle tier is made anew on it, and the user named logged in.
 */
public class OrdersFixture {

	static final String URL = "jdbc:mysql://127.0.0.1:3306/caties_orders_ctrm?createDatabaseIfNotExist=true&sessionVariables=lock_wait_timeout=60";

	public static void makeTheNodesDataAndLogIn(String username) throws Exception {
		releaseTheMiddleTier();
		CaTIES_DataSourceManager m = new CaTIES_DataSourceManager();
		m.setHibernateConnectionUrl(URL);
		m.setHibernateUserName("caties");
		m.setHibernateUserPassword("caties");
		m.setHibernateHbm2ddlAuto("create");
		Session s = m.getSession();
		s.beginTransaction();
		OrganizationImpl hub = org(s, "Hub", "HUB");
		OrganizationImpl smc = org(s, "Springfield Medical Center", "SMC");
		hub.addOrganization(smc);
		OrganizationImpl rvh = org(s, "Ridgeview Hospital", "RVH");
		OrganizationImpl lks = org(s, "Lakeside Clinic", "LKS");
		hub.addOrganization(lks);
		UserImpl rsmith = user(s, smc, "rsmith", CaTIES_UserOrganizationImpl.ROLE_RESEARCHER);
		user(s, smc, "hbroker", CaTIES_UserOrganizationImpl.ROLE_HONEST_BROKER);
		user(s, rvh, "rvadmin", CaTIES_UserOrganizationImpl.ROLE_ADMINISTRATOR);
		user(s, lks, "lkadmin", CaTIES_UserOrganizationImpl.ROLE_ADMINISTRATOR);

		DistributionProtocolImpl dp = new DistributionProtocolImpl();
		dp.setTitle("Lung outcomes");
		dp.setShortTitle("LUNG");
		dp.setType(CaTIES_DistributionProtocolImpl.TYPE_DATA);
		s.save(dp);
		DistributionProtocolOrganizationImpl owner = dpo(s, dp, smc, CaTIES_DistributionProtocolOrganizationImpl.ROLE_OWNER);
		dpo(s, dp, rvh, CaTIES_DistributionProtocolOrganizationImpl.ROLE_DATA_PROVIDER);
		DistributionProtocolOrganizationImpl asked = dpo(s, dp, lks, CaTIES_DistributionProtocolOrganizationImpl.ROLE_REQUEST_PREFIX
				+ CaTIES_DistributionProtocolOrganizationImpl.ROLE_DATA_PROVIDER);
		DistributionProtocolAssignmentImpl pi = new DistributionProtocolAssignmentImpl();
		pi.setRole(CaTIES_DistributionProtocolAssignmentImpl.ROLE_PRIMARY_INVESTIGATOR);
		owner.addDistributionProtocolAssignment(pi);
		rsmith.addDistributionProtocolAssignment(pi);
		s.save(pi);
		DistributionProtocolAssignmentImpl asking = new DistributionProtocolAssignmentImpl();
		asking.setRole(CaTIES_DistributionProtocolOrganizationImpl.ROLE_REQUEST_PREFIX
				+ CaTIES_DistributionProtocolAssignmentImpl.ROLE_RESEARCHER);
		asked.addDistributionProtocolAssignment(asking);
		rsmith.addDistributionProtocolAssignment(asking);
		s.save(asking);

		for (String name : new String[] { "Smokers", "Adenocarcinoma" }) {
			QueryImpl q = new QueryImpl();
			q.setName(name);
			q.setDescription(name + " since 2000");
			pi.addQuery(q);
			s.save(q);
		}
		DocumentImpl smc1 = document(s, smc, "smc-report-1", Boolean.TRUE);
		DocumentImpl smc2 = document(s, smc, "smc-report-2", null);
		DocumentImpl rvh1 = document(s, rvh, "rvh-report-1", Boolean.FALSE);
		DocumentImpl rvh2 = document(s, rvh, "rvh-report-2", Boolean.FALSE);
		set(s, pi, "Open set", "Not Submitted", smc1, rvh1, rvh2);
		set(s, pi, "Spare set", "Not Submitted", smc2);
		set(s, pi, "Pending set", "Pending", smc2);
		set(s, pi, "Retrieved set", "Retrieved", smc1);
		set(s, pi, "Done set", "Distributed", smc2);
		s.getTransaction().commit();
		m.destroy();

		System.setProperty("caties.ctrm.database.url", URL);
		System.setProperty("caties.ctrm.database.username", "caties");
		System.setProperty("caties.ctrm.database.password", "caties");
		App.setAppObject("MiddleTier", CaTIES_MiddleTierImpl.getInstance());
		App.setAppObject("SearchEngine", new CaTIES_SearchEngine());
		App.setAppObject("PRCache", null);
		if (!ApplicationLauncher.logIn(username, "secret"))
			throw new AssertionError("no login");
	}

	/**
	 * The client's background work (of this or another test) ends first, so that none of it makes
	 * the middle tier again; then the middle tier lets go of its database and the user is logged
	 * out. The middle tier is made anew on its next use.
	 */
	public static void releaseTheMiddleTier() throws Exception {
		settle();
		Field instance = CaTIES_MiddleTierImpl.class.getDeclaredField("instance");
		instance.setAccessible(true);
		Object middleTier = instance.get(null);
		if (middleTier != null) {
			Field manager = CaTIES_MiddleTierImpl.class.getDeclaredField("dataSourceManager");
			manager.setAccessible(true);
			CaTIES_DataSourceManager old = (CaTIES_DataSourceManager) manager.get(middleTier);
			SessionFactory factory = old.getSession().getSessionFactory();
			try {
				old.destroy();
			} catch (RuntimeException e) {
				factory.close();
			}
			instance.set(null, null);
		}
		App.setAppObject("MiddleTier", null);
		ClientConfiguration.setCurrentUser(null);
	}

	static OrganizationImpl org(Session s, String name, String abbreviation) {
		OrganizationImpl org = new OrganizationImpl();
		org.setName(name);
		org.setAbbreviationName(abbreviation);
		s.save(org);
		return org;
	}

	static UserImpl user(Session s, OrganizationImpl org, String username, String role) throws Exception {
		UserImpl user = new UserImpl();
		user.setUsername(username);
		user.setFirstName(username.substring(0, 1).toUpperCase());
		user.setLastName(username.substring(1));
		user.setUserKey(new UserKeyImpl());
		user.getUserKey().setPassword(PasswordUtils.getSaltedHash("secret"));
		user.setDistinguishedName("O=" + org.getName() + ",OU=CATIES,OU=SPIRIT,CN=" + username);
		user.setAddress(new AddressImpl());
		user.getAddress().setEmailAddress(username + "@" + org.getAbbreviationName().toLowerCase() + ".example");
		UserOrganizationImpl uo = new UserOrganizationImpl();
		uo.setRole(role);
		uo.setStartDate(new Date());
		user.addUserOrganization(uo);
		org.addUserOrganization(uo);
		s.save(user);
		return user;
	}

	static DistributionProtocolOrganizationImpl dpo(Session s, DistributionProtocolImpl dp, OrganizationImpl org, String role) {
		DistributionProtocolOrganizationImpl dpo = new DistributionProtocolOrganizationImpl();
		dpo.setRole(role);
		dpo.setIrbApprovalDate(new Date());
		dp.addDistributionProtocolOrganization(dpo);
		org.addDistributionProtocolOrganization(dpo);
		s.save(dpo);
		return dpo;
	}

	static DocumentImpl document(Session s, OrganizationImpl org, String uuid, Boolean tissue) {
		PatientImpl patient = new PatientImpl();
		patient.setGender("F");
		patient.setOrganization(org);
		s.save(patient);
		DocumentImpl d = new DocumentImpl();
		d.setUuid(uuid);
		d.setOrganization(org);
		d.setPatient(patient);
		d.setIsTissueAvailable(tissue);
		d.setEventDateTime(new Date());
		d.setPatientAgeAtCollection(60);
		DocumentDataImpl data = new DocumentDataImpl();
		data.setDocumentText("FINAL DIAGNOSIS: " + uuid);
		d.setDocumentData(data);
		s.save(d);
		return d;
	}

	static void set(Session s, DistributionProtocolAssignmentImpl dpa, String name, String status, DocumentImpl... documents) {
		OrderSetImpl set = new OrderSetImpl();
		set.setName(name);
		set.setStatus(status);
		dpa.addOrderSet(set);
		for (DocumentImpl d : documents) {
			OrderItemImpl item = new OrderItemImpl();
			item.setStatus(status);
			item.setDocument(d);
			set.addOrderItem(item);
			dpa.addRequestedItem(item);
			item.setItemRequestingAssignment(dpa);
		}
		s.save(set);
	}

	/** Logs the user in and opens the desktop, once its Orders tab has loaded its case sets. */
	public static CaTIES_Desktop openTheDesktopAs(String username) throws Exception {
		makeTheNodesDataAndLogIn(username);
		final CaTIES_Desktop[] desktop = new CaTIES_Desktop[1];
		onEdt(new Runnable() {
			public void run() {
				desktop[0] = new CaTIES_Desktop();
				App.setAppObject("Desktop", desktop[0]);
			}
		});
		JMessageBar loading = find((Container) desktop[0].getCurrentTab().getExplorer().getBrowser(), JMessageBar.class, null);
		for (int i = 0; i < 100 && loading.isVisible(); i++)
			Thread.sleep(100);
		return desktop[0];
	}

	/** The first column of the rows the SQL selects in the node's database, joined by commas. */
	public static String query(String sql) throws Exception {
		Connection c = DriverManager.getConnection(URL, "caties", "caties");
		try {
			ResultSet rs = c.createStatement().executeQuery(sql);
			StringBuilder sb = new StringBuilder();
			while (rs.next())
				sb.append(sb.length() == 0 ? "" : ",").append(rs.getString(1));
			return sb.toString();
		} finally {
			c.close();
		}
	}

	/** Runs the action later on the event thread: it may open a modal dialog. */
	public static void later(Runnable action) {
		SwingUtilities.invokeLater(action);
	}

	/**
	 * Runs the action on the event thread once the screens' background work has ended, as a user
	 * waits for a screen to fill: the screens' workers and the event thread share one session.
	 */
	public static void onEdt(Runnable action) throws Exception {
		settle();
		SwingUtilities.invokeAndWait(action);
	}

	static void settle() throws Exception {
		for (int quiet = 0, round = 0; quiet < 3 && round < 200; quiet++, round++) {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
			Thread.sleep(50);
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
				for (StackTraceElement frame : stack)
					if (frame.getMethodName().equals("doInBackground"))
						quiet = -1;
		}
	}

	/** Clicks the button later on the event thread: it may open a modal dialog. */
	public static void clickLater(final Container c, final String button) {
		later(new Runnable() {
			public void run() {
				find(c, JButton.class, button).doClick();
			}
		});
	}

	/** Waits for the dialog with the title, and clicks its button. */
	public static JDialog answer(String title, final String button) throws Exception {
		final JDialog dialog = waitForDialog(title);
		onEdt(new Runnable() {
			public void run() {
				find(dialog, AbstractButton.class, button).doClick();
			}
		});
		return dialog;
	}

	/** Waits for the dialog with the title, or for any dialog when none is given. */
	public static JDialog waitForDialog(String title) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && (title == null || title.equals(((JDialog) w).getTitle())))
					return (JDialog) w;
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog " + title);
	}

	/** The first component of the type below c, with the text when one is given. */
	public static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(
					child instanceof JLabel ? ((JLabel) child).getText() : child instanceof AbstractButton ? ((AbstractButton) child).getText() : null)))
				return type.cast(child);
			if (child instanceof Container) {
				T t = find((Container) child, type, text);
				if (t != null)
					return t;
			}
		}
		return null;
	}
}
