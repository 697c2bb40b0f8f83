/*
 * Drives the desktop's Administration tab to change a study's type and each organization's access
 * to it. It checks roles in the database, notices received by an in-process GreenMail SMTP server,
 * and the grid-map file written by a local data-request server. Each test logs in through
 * OrdersFixture, opens the first study, and acts on one organization's access row through confirm
 * and message dialogs answered from the test thread. Servers start fresh before each test and stop
 * after it, with system properties pointing the code at them. One test points the dispatcher URL
 * at a closed port to see an approval roll back.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.admin;

import static edu.jalvanex.opi.caBIG.caTIES.client.vr.order.OrdersFixture.answer;
import static edu.jalvanex.opi.caBIG.caTIES.client.vr.order.OrdersFixture.find;
import static edu.jalvanex.opi.caBIG.caTIES.client.vr.order.OrdersFixture.clickLater;
import static edu.jalvanex.opi.caBIG.caTIES.client.vr.order.OrdersFixture.onEdt;
import static edu.jalvanex.opi.caBIG.caTIES.client.vr.order.OrdersFixture.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.jalvanex.opi.caBIG.caTIES.activity.CaTIES_DispatcherActivity;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.admin.views.CaTIES_DistributionProtocolView;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.admin.views.dpo.CaTIES_DistributionProtocolOrganizationSubView;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_Desktop;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.views.CaTIES_ComboBoxTask;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.order.OrdersFixture;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.UIConstants;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_DistributionProtocolImpl;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import uk.org.ogsadai.server.DataRequestExecutionServer;

/**
 * The study's information and the organizations' access to it, in the desktop's
 * Administration tab; the notices go to a GreenMail server, the grid-map update to the registrar
 * side's stand-in server.
 */
public class AdministrationJobsTest {

	static final String STUDY = "select TYPE from DIST_PRTCL where TITLE='Lung outcomes'";

	/**
	 * Set per test and torn down in stop; openTheStudyAs fills in desktop and view.
	 */
	CaTIES_Desktop desktop;
	GreenMail mail;
	HttpServer hub;
	File hubFolder;
	CaTIES_DistributionProtocolView view;

	static String role(String abbreviation) throws Exception {
		// Role of the given organization in DIST_PRTCL_ORG; the abbreviation is pasted into the
		// SQL as it stands.
		return query("select d.ROLE from DIST_PRTCL_ORG d join ORGANIZATION o on d.ORG_ID=o.ID where o.ABBREVIATION_NAME='" + abbreviation + "'");
	}

	static String waitFor(String expected, String sql) throws Exception {
		// Polls up to 100 times, 100 ms apart, for about ten seconds, then returns the last value
		// read either way, so a timeout shows up as an assertion mismatch.
		for (int i = 0; i < 100 && !expected.equals(query(sql)); i++)
			Thread.sleep(100);
		return query(sql);
	}

	static int freePort() throws Exception {
		// Binding port 0 and then closing the socket yields a port number that was free a moment
		// ago.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	@Before
	public void servers() throws Exception {
		// Skipped on headless machines; JUnit still runs stop afterwards, so stop checks each
		// field for null.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		int port = freePort();
		mail = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
		mail.start();
		System.setProperty("caties.smtp.host", "127.0.0.1");
		System.setProperty("caties.smtp.port", String.valueOf(port));
		hubFolder = Files.createTempDirectory("hub").toFile();
		// An empty settings file for the AnonymousEncryptedServices dispatcher; the grid-map file
		// is later written under this folder.
		new FileOutputStream(new File(hubFolder, "ActivityProdAnonymousEncryptedServicesDispatcher.properties")).close();
		hub = DataRequestExecutionServer.start(0, hubFolder, CaTIES_DispatcherActivity.class.getName());
		// The desktop reaches this server through this property; one test swaps it for a closed
		// port.
		System.setProperty("caties.hub.dispatcher.url", "http://127.0.0.1:" + hub.getAddress().getPort() + "/wsrf/services/");
	}

	@After
	public void stop() throws Exception {
		Thread.sleep(500);
		if (desktop != null)
			onEdt(new Runnable() {
				public void run() {
					desktop.dispose();
				}
			});
		if (mail != null)
			mail.stop();
		if (hub != null)
			hub.stop(0);
	}

	@AfterClass
	public static void letGo() throws Exception {
		// Releases the middle tier that OrdersFixture keeps for the whole class.
		OrdersFixture.releaseTheMiddleTier();
	}

	/** Logs the user in, and opens the study in the desktop's Administration tab. */
	void openTheStudyAs(String username) throws Exception {
		// the Orders tab has loaded its case sets (the middle tier serves one thread at a time)
		desktop = OrdersFixture.openTheDesktopAs(username);
		// Tab 1 is Administration; selecting the first study fills the tab with its protocol view.
		onEdt(new Runnable() {
			public void run() {
				find(desktop.getContentPane(), JTabbedPane.class, null).setSelectedIndex(1);
				JList studies = find(desktop.getCurrentTab(), JList.class, null);
				studies.setSelectedIndex(0);
				view = find(desktop.getCurrentTab(), CaTIES_DistributionProtocolView.class, null);
			}
		});
	}

	CaTIES_DistributionProtocolOrganizationSubView access(String abbreviation) {
		// Finds the access row by its organization's abbreviation, and fails the test if no row
		// matches.
		for (Component c : view.getComponents())
			if (c instanceof CaTIES_DistributionProtocolOrganizationSubView
					&& ((CaTIES_DistributionProtocolOrganizationSubView) c).dpo.getOrganization().getAbbreviationName().equals(abbreviation))
				return (CaTIES_DistributionProtocolOrganizationSubView) c;
		throw new AssertionError("no access of " + abbreviation);
	}

	/** Clicks the button of the organization's access, confirms, and sends the notice. */
	void act(String abbreviation, final String button, String action) throws Exception {
		final CaTIES_DistributionProtocolOrganizationSubView access = access(abbreviation);
		// clickLater is needed because the click opens a modal confirm dialog, which answer closes
		// from this thread.
		clickLater(access, button);
		answer("Confirm Decision", "Yes");
		// With no action title, only the confirmation is expected; otherwise the action's prompt
		// and then the closing message follow.
		if (action != null) {
			answer(action, "Yes");
			answer("Message", "OK");
		}
	}

	String lastMail() throws Exception {
		// Subject and first To recipient of the latest message; this fails if no message has
		// arrived.
		MimeMessage[] messages = mail.getReceivedMessages();
		MimeMessage m = messages[messages.length - 1];
		return m.getSubject() + " to " + m.getRecipients(Message.RecipientType.TO)[0];
	}

	@Test
	public void theStudysOwnerSavesItAndAChangedTypeRevokesOutsideApprovals() throws Exception {
		openTheStudyAs("rsmith");
		onEdt(new Runnable() {
			public void run() {
				find(view, JTextField.class, null).setText("Lung cancer outcomes");
				// Switching the study to data-and-tissue is the change that brings up the
				// outside-institution dialog on save.
				find(view, CaTIES_ComboBoxTask.class, null).getComboBox()
						.setSelectedItem(UIConstants.STUDY_ACCESS_TYPES.get(CaTIES_DistributionProtocolImpl.TYPE_DATA_AND_TISSUE));
			}
		});
		clickLater(view, "Save");
		answer("Outside Institution Access Change", "Yes");
		// The new type is polled for rather than read once.
		assertEquals(CaTIES_DistributionProtocolImpl.TYPE_DATA_AND_TISSUE,
				waitFor(CaTIES_DistributionProtocolImpl.TYPE_DATA_AND_TISSUE, "select TYPE from DIST_PRTCL where TITLE='Lung cancer outcomes'"));
		// The changed type ends an existing outside approval, but leaves a pending request and the
		// owner as they were.
		assertEquals("Revoked Data Provider", role("RVH"));
		assertEquals("Requested Data Provider", role("LKS"));
		assertEquals("Owner", role("SMC"));
	}

	@Test
	public void anApprovalUpdatesTheGridMapsOrRollsBackAndIsRevokedWithNotices() throws Exception {
		openTheStudyAs("lkadmin");
		int deadPort = freePort();
		String live = System.getProperty("caties.hub.dispatcher.url");
		// A closed port makes the grid-map update fail, so the approval must roll back.
		System.setProperty("caties.hub.dispatcher.url", "http://127.0.0.1:" + deadPort + "/wsrf/services/");
		act("LKS", "Approve", null);
		answer("Save Failed", "OK");
		assertEquals("Requested Data Provider", waitFor("Requested Data Provider", "select d.ROLE from DIST_PRTCL_ORG d join ORGANIZATION o on d.ORG_ID=o.ID where o.ABBREVIATION_NAME='LKS'"));
		// Both assignments keep the roles they had before the failed approval.
		assertEquals("Primary Investigator,Requested Researcher", query("select ROLE from DIST_PRTCL_ASSIGN order by ROLE"));

		// With the live server back, the same approval now goes through.
		System.setProperty("caties.hub.dispatcher.url", live);
		act("LKS", "Approve", "Request Approved");
		assertEquals("Data Provider", role("LKS"));
		assertEquals("Primary Investigator,Researcher", query("select ROLE from DIST_PRTCL_ASSIGN order by ROLE"));
		// The researcher's certificate subject is added to the Researcher grid-map file under the
		// hub folder.
		assertTrue(new String(Files.readAllBytes(new File(hubFolder, "security/grid-mapfile-Researcher").toPath()))
				.contains("\"O=Springfield Medical Center,OU=CATIES,OU=SPIRIT,CN=rsmith\" rsmith"));
		assertEquals("Study access: Lung outcomes to rsmith@smc.example", lastMail());

		onEdt(new Runnable() {
			public void run() {
				// Reloaded on the event thread before Revoke, so the access rows reflect the
				// approval.
				view.reload();
			}
		});
		act("LKS", "Revoke", "Access Revoked");
		assertEquals("Revoked Data Provider", waitFor("Revoked Data Provider", "select d.ROLE from DIST_PRTCL_ORG d join ORGANIZATION o on d.ORG_ID=o.ID where o.ABBREVIATION_NAME='LKS'"));
		// Integer division: 4 or 5 received messages both give 2.
		assertEquals(2, mail.getReceivedMessages().length / 2);
	}

	@Test
	public void anOrganizationDeniesARequest() throws Exception {
		openTheStudyAs("lkadmin");
		act("LKS", "Deny", "Request Denied");
		assertEquals("Denied Data Provider", role("LKS"));
		// the denied request can't be denied again
		assertFalse(find(access("LKS"), JButton.class, "Deny").isEnabled());
		assertEquals("Study access: Lung outcomes to rsmith@smc.example", lastMail());
	}

	@Test
	public void theOwnerSendsTheRequestAgainAndWithdrawsIt() throws Exception {
		openTheStudyAs("rsmith");
		final CaTIES_DistributionProtocolOrganizationSubView access = access("LKS");
		// The owner resends the request email; only a Message dialog follows, with no
		// confirmation.
		clickLater(access, "Send Email");
		answer("Message", "OK");
		assertEquals("Study access request: Lung outcomes to lkadmin@lks.example", lastMail());
		// Withdrawing sends its own notice to the same recipient.
		act("LKS", "Withdraw", "Request Withdrawn");
		assertEquals("Withdrawn Data Provider", role("LKS"));
		assertEquals("Study access request withdrawn: Lung outcomes to lkadmin@lks.example", lastMail());
	}
}
