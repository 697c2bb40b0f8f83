/*
 * Sets up a node's database for the query tests and provides shared helpers for Swing tests.
 * makeTheNodesData first releases any middle tier and search configuration that are still held. It
 * then has Hibernate recreate the schema, saves one organization with a researcher user, two
 * report types, one report with two sections and one extra section type, commits, and closes the
 * manager. Last, it sets system properties giving the database's location and login. The other
 * helpers close a message dialog, click a button on the event thread, and collect the components
 * of a type below a container.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.query;

import static edu.jalvanex.opi.caBIG.caTIES.client.vr.order.OrdersFixture.find;
import static edu.jalvanex.opi.caBIG.caTIES.client.vr.order.OrdersFixture.waitForDialog;

import edu.jalvanex.opi.caBIG.caTIES.client.config.SearchConfiguration;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.order.OrdersFixture;
import edu.jalvanex.opi.caBIG.caTIES.common.PasswordUtils;
import edu.jalvanex.opi.caBIG.caTIES.connector.CaTIES_DataSourceManager;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentTypeImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.SectionImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.SectionTypeImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.UserImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.UserKeyImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.UserOrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_UserOrganizationImpl;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.hibernate.Session;

/**
 * A node's CTRM database for the query tests (caties_query_ctrm): the organization PITT with its
 * RADIOLOGY and SURGICAL PATHOLOGY report types, a radiology report with FINDINGS and IMPRESSION
 * sections, the user rsmith / secret; and helpers to work the dialogs.
 */
public class QueryFixture {

	/**
	 * createDatabaseIfNotExist lets the first run start on an empty MySQL server, and the
	 * session's lock_wait_timeout caps a wait on a metadata lock at 60 seconds.
	 */
	public static final String URL = "jdbc:mysql://127.0.0.1:3306/caties_query_ctrm?createDatabaseIfNotExist=true&sessionVariables=lock_wait_timeout=60";

	public static void makeTheNodesData() throws Exception {
		// Releases the previous test's middle tier and configuration before the schema under them
		// is dropped and recreated.
		letGo();
		CaTIES_DataSourceManager m = new CaTIES_DataSourceManager();
		m.setHibernateConnectionUrl(URL);
		m.setHibernateUserName("caties");
		m.setHibernateUserPassword("caties");
		// "create" makes Hibernate drop and rebuild the tables each time, so every test starts
		// from exactly the rows saved here.
		m.setHibernateHbm2ddlAuto("create");
		Session s = m.getSession();
		s.beginTransaction();
		OrganizationImpl pitt = new OrganizationImpl();
		pitt.setName("University of Pittsburgh");
		pitt.setAbbreviationName("PITT");
		UserImpl user = new UserImpl();
		user.setUsername("rsmith");
		user.setFirstName("Rita");
		user.setLastName("Smith");
		user.setDistinguishedName("CN=rsmith,O=PITT");
		user.setUserKey(new UserKeyImpl());
		// Only a salted hash of the password is stored, never the password itself.
		user.getUserKey().setPassword(PasswordUtils.getSaltedHash("secret"));
		UserOrganizationImpl uo = new UserOrganizationImpl();
		uo.setRole(CaTIES_UserOrganizationImpl.ROLE_RESEARCHER);
		uo.setStartDate(new Date());
		// The user-organization link is added on both sides before either object is saved, within
		// one transaction.
		user.addUserOrganization(uo);
		pitt.addUserOrganization(uo);
		s.save(user);
		s.save(pitt);
		DocumentTypeImpl radiology = documentType(s, "RADIOLOGY", pitt);
		documentType(s, "SURGICAL PATHOLOGY", pitt);
		DocumentImpl report = new DocumentImpl();
		report.setUuid("rad-1");
		report.setOrganization(pitt);
		report.setDocumentType(radiology);
		s.save(report);
		for (String name : new String[] { "FINDINGS", "IMPRESSION" }) {
			SectionTypeImpl type = new SectionTypeImpl();
			type.setName(name);
			s.save(type);
			SectionImpl section = new SectionImpl();
			section.setName(name);
			section.setSectionType(type);
			section.setDocument(report);
			s.save(section);
		}
		// A section type with no section attached to it.
		SectionTypeImpl diagnosis = new SectionTypeImpl();
		diagnosis.setName("FINAL DIAGNOSIS");
		s.save(diagnosis);
		s.getTransaction().commit();
		// The manager is closed once the rows are committed; the system properties set next let
		// later code open the same database.
		m.destroy();
		System.setProperty("caties.ctrm.database.url", URL);
		System.setProperty("caties.ctrm.database.username", "caties");
		System.setProperty("caties.ctrm.database.password", "caties");
	}

	/**
	 * The client's middle tier and search configuration let go of their database, so the next
	 * test's are made anew on its own.
	 */
	public static void letGo() throws Exception {
		OrdersFixture.releaseTheMiddleTier();
		// Reflection clears the private static instance, so the next getInstance call builds a new
		// search configuration.
		Field configuration = SearchConfiguration.class.getDeclaredField("instance");
		configuration.setAccessible(true);
		configuration.set(null, null);
	}

	private static DocumentTypeImpl documentType(Session s, String name, OrganizationImpl org) {
		DocumentTypeImpl type = new DocumentTypeImpl();
		type.setName(name);
		type.setOrganization(org);
		s.save(type);
		return type;
	}

	/**
	 * Closes the message dialog that shows, and returns its message.
	 */
	public static String dismissMessage() throws Exception {
		// Waits for whichever dialog shows, then reads the message from the option pane inside it
		// before pressing OK.
		JDialog d = waitForDialog(null);
		String message = find(d, javax.swing.JOptionPane.class, null).getMessage().toString();
		click(d, "OK");
		return message;
	}

	public static void click(final Container c, final String text) throws Exception {
		// invokeAndWait runs the click on the event thread and returns only once its listeners
		// have finished; it throws if called from the event thread itself.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				find(c, AbstractButton.class, text).doClick();
			}
		});
	}

	/** All the components of the type below c. */
	public static <T extends Component> List<T> findAll(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			// A matching container is both added and searched, and parents come before their
			// children, depth first in component order.
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(findAll((Container) child, type));
		}
		return found;
	}
}
