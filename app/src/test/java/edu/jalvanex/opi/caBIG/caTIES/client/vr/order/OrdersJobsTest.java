/*
 * Exercises the Orders tab against the node database that OrdersFixture builds. It covers the
 * browser's three status tabs and its tree, the order set view's buttons, and the order item view
 * for a researcher and for an honest broker. Before each test, rsmith is logged in on a freshly
 * built database and a desktop is opened; after each test, the desktop is disposed. The middle
 * tier is released only once, after all tests. Buttons that open modal dialogs are clicked later
 * on the event thread, then the test thread waits for the dialog by title and answers it. Effects
 * are checked by querying the node's tables directly, polling until background saves land.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.order;

import static edu.jalvanex.opi.caBIG.caTIES.client.vr.order.OrdersFixture.answer;
import static edu.jalvanex.opi.caBIG.caTIES.client.vr.order.OrdersFixture.clickLater;
import static edu.jalvanex.opi.caBIG.caTIES.client.vr.order.OrdersFixture.find;
import static edu.jalvanex.opi.caBIG.caTIES.client.vr.order.OrdersFixture.later;
import static edu.jalvanex.opi.caBIG.caTIES.client.vr.order.OrdersFixture.onEdt;
import static edu.jalvanex.opi.caBIG.caTIES.client.vr.order.OrdersFixture.query;
import static edu.jalvanex.opi.caBIG.caTIES.client.vr.order.OrdersFixture.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import edu.jalvanex.opi.caBIG.caTIES.activity.CaTIES_DispatcherActivity;
import edu.jalvanex.opi.caBIG.caTIES.client.config.ClientConfiguration;
import edu.jalvanex.opi.caBIG.caTIES.client.search.CaTIES_SearchEngine;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_Desktop;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaseSetCacheManager;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.order.views.CaTIES_OrderItemView;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.order.views.CaTIES_OrderSetView;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.order.views.CaTIES_OrderTable;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.App;
import edu.jalvanex.opi.caBIG.caTIES.connector.CaTIES_DataSourceManager;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedDocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedPatientImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrderSetImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_MiddleTierImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_OrderItemImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_OrderSetImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_PathologyReportImpl;

import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import com.sun.net.httpserver.HttpServer;

import javax.print.DocFlavor;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.hibernate.Session;

import uk.org.ogsadai.server.DataRequestExecutionServer;

/**
 * The orders browser in the desktop, the order set view and the order
 * item view, on case sets of rows made by OrdersFixture.
 */
public class OrdersJobsTest {

	/**
	 * The desktop opened for the current test. close() disposes it unless the test has set it to
	 * null.
	 */
	CaTIES_Desktop desktop;

	/**
	 * Skipped without a display. Otherwise it rebuilds the node's data and opens a desktop for
	 * rsmith before every test.
	 */
	@Before
	public void logInAndOpenTheDesktop() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		desktop = OrdersFixture.openTheDesktopAs("rsmith");
	}

	/**
	 * Runs once after all tests, so the middle tier and its database connection are not left held
	 * for what runs next.
	 */
	@AfterClass
	public static void letGo() throws Exception {
		OrdersFixture.releaseTheMiddleTier();
	}

	@After
	public void close() throws Exception {
		Thread.sleep(1000); // a reload the test started ends
		// desktop is null when a test has already closed its desktop itself, as the honest broker
		// test does.
		if (desktop != null)
			onEdt(new Runnable() {
				public void run() {
					desktop.dispose();
				}
			});
	}

	/**
	 * Waits up to 20 seconds (200 × 100 ms) for the browser's status bar to hide, then for any
	 * remaining background workers. This ensures the case set cache and the trees are filled
	 * before a test reads them.
	 */
	CaTIES_OrdersBrowser loadedBrowser() throws Exception {
		CaTIES_OrdersBrowser browser = (CaTIES_OrdersBrowser) desktop.getCurrentTab().getExplorer().getBrowser();
		for (int i = 0; i < 200 && browser.status.isVisible(); i++)
			Thread.sleep(100);
		OrdersFixture.settle();
		return browser;
	}

	/**
	 * Finds a case set by name among the cached unsubmitted and submitted sets. Returns null when
	 * no set has that name.
	 */
	CaTIES_OrderSetImpl set(String name) {
		// Copied into a new list so that the addAll below only adds to this list.
		List<CaTIES_OrderSetImpl> all = new ArrayList<CaTIES_OrderSetImpl>(CaseSetCacheManager.getInstance().getNotSubmittedCaseSets());
		all.addAll(CaseSetCacheManager.getInstance().getSubmittedCaseSets());
		for (CaTIES_OrderSetImpl set : all)
			if (set.obj.getName().equals(name))
				return set;
		return null;
	}

	@Test
	public void theBrowserFilesSetsByStatusOpensTheirViewsAndRenamesWithF2() throws Exception {
		final CaTIES_OrdersBrowser browser = loadedBrowser();
		// The counts follow from the fixture's statuses. Case Sets holds Open set and Spare set
		// (Not Submitted). Submitted Orders holds Pending set and Retrieved set. Completed Orders
		// holds only Done set (Distributed).
		assertEquals("Case Sets (2)", browser.bar.getTitleAt(0));
		assertEquals("Submitted Orders (2)", browser.bar.getTitleAt(1));
		assertEquals("Completed Orders (1)", browser.bar.getTitleAt(2));
		// the first case set is selected and its view opened
		assertNotNull(find(desktop.getCurrentTab().getExplorer().getCurrentEntityView(), CaTIES_OrderSetView.class, null));

		// Open set holds one SMC report and two RVH reports, so its children are one node per
		// organization, each labelled with the organization's role in the study.
		final DefaultMutableTreeNode setNode = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) browser.openTree.getModel().getRoot()).getFirstChild();
		assertEquals("Open set", setNode.getUserObject().toString());
		assertEquals("Ridgeview Hospital (Data Provider)", setNode.getChildAt(0).toString());
		assertEquals("Springfield Medical Center (Owner)", setNode.getChildAt(1).toString());
		onEdt(new Runnable() {
			public void run() {
				// Selecting the first report under the Ridgeview node replaces the set view with
				// an order item view.
				browser.openTree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) setNode.getChildAt(0).getChildAt(0)).getPath()));
			}
		});
		assertNotNull(find(desktop.getCurrentTab().getExplorer().getCurrentEntityView(), CaTIES_OrderItemView.class, null));
		// F2 on an item renames nothing
		onEdt(new Runnable() {
			public void run() {
				// Calling the key listeners directly runs the F2 handler synchronously inside
				// onEdt, with no key event queued behind it.
				for (KeyListener l : browser.openTree.getKeyListeners())
					l.keyPressed(new KeyEvent(browser.openTree, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F2, KeyEvent.CHAR_UNDEFINED));
			}
		});

		// F2 on the selected set renames it
		onEdt(new Runnable() {
			public void run() {
				browser.openTree.setSelectionPath(new TreePath(setNode.getPath()));
			}
		});
		// Posted with later because F2 on a set opens the modal Rename Case Set dialog, which
		// would block onEdt's invokeAndWait until someone answered it.
		later(new Runnable() {
			public void run() {
				for (KeyListener l : browser.openTree.getKeyListeners())
					l.keyPressed(new KeyEvent(browser.openTree, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F2, KeyEvent.CHAR_UNDEFINED));
			}
		});
		final JDialog rename = waitForDialog("Rename Case Set");
		onEdt(new Runnable() {
			public void run() {
				// The rename dialog's first text field holds the new name.
				find(rename, JTextField.class, null).setText("Lung cases");
			}
		});
		answer("Rename Case Set", "OK");
		// The new name is saved in the background, so it is polled for up to 5 seconds before the
		// assertion.
		for (int i = 0; i < 50 && !"Lung cases".equals(query("select NAME from ORDER_SET where NAME='Lung cases'")); i++)
			Thread.sleep(100);
		assertEquals("Lung cases", query("select NAME from ORDER_SET where NAME='Lung cases'"));
		OrdersFixture.settle();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) browser.openTree.getModel().getRoot();
		// After the rename, the root's children read as Spare set followed by Lung cases, so the
		// renamed set now sits after Spare set.
		assertEquals("[Spare set, Lung cases]", java.util.Collections.list(root.children()).toString());

		// a node of a String (the root) selected again after another is taken off the history
		onEdt(new Runnable() {
			public void run() {
				TreePath root = new TreePath(browser.openTree.getModel().getRoot());
				browser.openTree.setSelectionPath(root);
				browser.openTree.setSelectionPath(new TreePath(setNode.getPath()));
				browser.openTree.setSelectionPath(root);
			}
		});
		assertEquals(0, browser.orgNodeHistory.size());
	}

	@Test
	public void theOrderSetViewSubmitsCancelsConfirmsChangesDeletesChecksPrintsAndExports() throws Exception {
		loadedBrowser();
		// Clearing the report cache forces the views to fetch reports. The replacement search
		// engine counts its getPathologyReports calls in fetches.
		App.setAppObject("PRCache", null);
		final int[] fetches = new int[1];
		App.setAppObject("SearchEngine", new CaTIES_SearchEngine() {
			public List<CaTIES_PathologyReportImpl> getPathologyReports(List<String> uuids, OrganizationImpl org, boolean identified) {
				fetches[0]++;
				return super.getPathologyReports(uuids, org, identified);
			}
		});
		final CaTIES_OrderSetImpl open = set("Open set");
		final CaTIES_OrderSetView[] views = new CaTIES_OrderSetView[1];
		// Two views are built on the same set. The first fetches and caches RVH's reports. The
		// second finds them cached, which is why fetches stays at 1.
		onEdt(new Runnable() {
			public void run() {
				new CaTIES_OrderSetView(open);
				views[0] = new CaTIES_OrderSetView(open);
			}
		});
		// RVH's two reports are fetched once, and cached by their uuids
		assertEquals(1, fetches[0]);
		// A TreeSet sorts the cache's keys, so the comparison does not depend on HashMap iteration
		// order.
		assertEquals("[rvh-report-1, rvh-report-2]", new java.util.TreeSet(((HashMap) App.getAppObject("PRCache")).keySet()).toString());

		final CaTIES_OrderSetView view = views[0];
		final CaTIES_OrderTable table = find(view, CaTIES_OrderTable.class, null);
		// One row per item of Open set: smc-report-1, rvh-report-1 and rvh-report-2.
		assertEquals(3, table.getRowCount());
		onEdt(new Runnable() {
			public void run() {
				// Checking the first row switches the print link to the selected items. The row's
				// identifier in column 1 is kept so it can be looked for in the preview and the
				// export.
				table.setValueAt(Boolean.TRUE, 0, 0);
			}
		});
		assertNotNull(find(view, JLabel.class, "Print Selected Order Items"));
		String checked = (String) table.getValueAt(0, 1);

		// Print opens a modal dialog titled after the set, so the click is posted later and the
		// dialog is then waited for.
		clickLater(view, "Print");
		JDialog printer = waitForDialog("Print Open set");
		JEditorPane preview = find(printer, JEditorPane.class, null);
		assertTrue(preview.getText().contains(checked));
		// Splitting on "report-" gives one more piece than there are matches, so subtracting 1
		// counts the reports. For example, "a report-1 b" splits into 2 pieces, which counts 1.
		// The preview must therefore hold only the checked report.
		assertEquals(1, preview.getText().split("report-").length - 1);
		File ps = File.createTempFile("orders", ".ps");
		// The preview is printed to a PostScript stream service backed by a temporary file, so no
		// printer is needed. The file is then checked for the %!PS header.
		StreamPrintServiceFactory factory = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
				DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript")[0];
		FileOutputStream out = new FileOutputStream(ps);
		StreamPrintService service = factory.getPrintService(out);
		// The arguments pass no header, no footer and no print dialog, and interactive is false.
		// The call prints straight to the stream and returns true unless printing is cancelled.
		assertTrue(preview.print(null, null, false, service, null, false));
		out.close();
		assertTrue(new String(Files.readAllBytes(ps.toPath()), "ISO-8859-1").startsWith("%!PS"));
		printer.dispose();

		clickLater(view, "Export");
		final JDialog exporter = waitForDialog("Export Open set");
		final File exported = File.createTempFile("orders", ".txt");
		// The export dialog holds a file chooser. Selecting the temporary file and approving the
		// selection writes the export into it.
		onEdt(new Runnable() {
			public void run() {
				JFileChooser chooser = find(exporter, JFileChooser.class, null);
				chooser.setSelectedFile(exported);
				chooser.approveSelection();
			}
		});
		// Polled until the file has content, for up to 5 seconds, before its lines are read.
		for (int i = 0; i < 50 && exported.length() == 0; i++)
			Thread.sleep(100);
		List<String> lines = Files.readAllLines(exported.toPath());
		assertEquals("Identifier\tOrganization\tOrdered By\tFilled By\tStatus", lines.get(0));
		// The export holds a header plus one line, so only the checked item is exported.
		assertEquals(2, lines.size());
		assertTrue(lines.get(1).startsWith(checked + "\t"));

		// an item removed from the open set through its view
		CaTIES_OrderItemImpl rvh2 = null;
		// Finds the item for rvh-report-2 by its document's uuid.
		for (CaTIES_OrderItemImpl i : open.getOrderItems())
			if (i.obj.getDocument().getUuid().equals("rvh-report-2"))
				rvh2 = i;
		final CaTIES_OrderItemImpl item = rvh2;
		final CaTIES_OrderItemView[] itemView = new CaTIES_OrderItemView[1];
		onEdt(new Runnable() {
			public void run() {
				itemView[0] = new CaTIES_OrderItemView(item);
			}
		});
		clickLater(itemView[0], "Remove");
		// Open set had three items, so removing one through its item view leaves 2 rows, once the
		// background delete has landed.
		for (int i = 0; i < 50 && !"2".equals(query("select count(*) from ORDER_ITEM i join ORDER_SET s on i.ORDER_SET_ID=s.ID where s.NAME='Open set'")); i++)
			Thread.sleep(100);
		assertEquals("2", query("select count(*) from ORDER_ITEM i join ORDER_SET s on i.ORDER_SET_ID=s.ID where s.NAME='Open set'"));

		// submitted: SMC's items pending, the others not found
		clickLater(view, "Submit");
		answer("Order Submitted", "OK");
		assertEquals("Pending", query("select STATUS from ORDER_SET where NAME='Open set'"));
		// Statuses are sorted and joined by commas. "Not Found,Pending" means one of each: the
		// remaining smc-report-1 is Pending and rvh-report-1 is Not Found.
		assertEquals("Not Found,Pending", query("select i.STATUS from ORDER_ITEM i join ORDER_SET s on i.ORDER_SET_ID=s.ID where s.NAME='Open set' order by i.STATUS"));

		final CaTIES_OrderSetView[] more = new CaTIES_OrderSetView[4];
		onEdt(new Runnable() {
			public void run() {
				// The fourth view is also on Retrieved set and is built before the confirm. Its
				// Change then takes the confirmed set back to Not Submitted.
				more[0] = new CaTIES_OrderSetView(set("Spare set"));
				more[1] = new CaTIES_OrderSetView(set("Pending set"));
				more[2] = new CaTIES_OrderSetView(set("Retrieved set"));
				more[3] = new CaTIES_OrderSetView(set("Retrieved set"));
			}
		});
		clickLater(more[0], "Delete");
		// Deletion first asks Yes or No, then reports the deletion. An empty query result means no
		// row with that name is left.
		answer("Confirm Order Deletion", "Yes");
		answer("Order Deleted", "OK");
		assertEquals("", query("select NAME from ORDER_SET where NAME='Spare set'"));
		clickLater(more[1], "Cancel");
		answer("Order Cancelled", "OK");
		assertEquals("Cancelled", query("select STATUS from ORDER_SET where NAME='Pending set'"));
		clickLater(more[2], "Confirm");
		answer("Order Confirmed", "OK");
		assertEquals("Confirmed", query("select STATUS from ORDER_SET where NAME='Retrieved set'"));
		clickLater(more[3], "Change");
		answer("Order open for modification", "OK");
		assertEquals("Not Submitted", query("select STATUS from ORDER_SET where NAME='Retrieved set'"));
	}

	@Test
	public void theOrderItemViewShowsAnHonestBrokerThePatientFromThePrivateSide() throws Exception {
		// The honest broker's private database, built in COMM mode, holds one identified patient
		// linked to the deidentified id smc-report-1.
		String url = "jdbc:mysql://127.0.0.1:3306/caties_orders_private?createDatabaseIfNotExist=true";
		CaTIES_DataSourceManager dsm = new CaTIES_DataSourceManager();
		dsm.setCurrentMode(CaTIES_DataSourceManager.MODE.COMM);
		dsm.setHibernateConnectionUrl(url);
		dsm.setHibernateUserName("caties");
		dsm.setHibernateUserPassword("caties");
		dsm.setHibernateHbm2ddlAuto("create");
		Session session = dsm.getSession();
		session.beginTransaction();
		IdentifiedPatientImpl patient = new IdentifiedPatientImpl();
		patient.setFirstName("Ann");
		patient.setMiddleName("M");
		patient.setLastName("Lee");
		patient.setBirthDate(new java.util.Date(0));
		patient.setMedicalRecordNumber("MRN-77");
		session.save(patient);
		IdentifiedDocumentImpl document = new IdentifiedDocumentImpl();
		document.setDeidentifiedId("smc-report-1");
		document.setPatient(patient);
		session.save(document);
		session.getTransaction().commit();
		dsm.destroy();
		// The folder given to the server holds a properties file naming the private database.
		File folder = Files.createTempDirectory("private").toFile();
		Properties settings = new Properties();
		settings.setProperty("caties.private.database.url", url);
		settings.setProperty("caties.private.database.username", "caties");
		settings.setProperty("caties.private.database.password", "caties");
		FileOutputStream out = new FileOutputStream(new File(folder, "ActivityProdHonestBrokerServicesDispatcher.properties"));
		settings.store(out, null);
		out.close();
		// Port 0 lets the server take a free port. That port is read back below and set as the
		// organization's private HTTP port.
		HttpServer server = DataRequestExecutionServer.start(0, folder, CaTIES_DispatcherActivity.class.getName());
		try {
			// The desktop opened for rsmith is loaded and closed, and desktop is set to null so
			// the @After close skips it. The node's data is then rebuilt with hbroker logged in.
			loadedBrowser();
			close();
			desktop = null;
			OrdersFixture.makeTheNodesDataAndLogIn("hbroker");
			// Points the current organization at the local server started above.
			ClientConfiguration.getCurrentOrganization().setPrivateIP("127.0.0.1");
			ClientConfiguration.getCurrentOrganization().setPrivateHTTPPort(String.valueOf(server.getAddress().getPort()));
			OrderSetImpl retrieved = (OrderSetImpl) CaTIES_MiddleTierImpl.getInstance().getSession()
					.createQuery("from OrderSetImpl where name = 'Retrieved set'").uniqueResult();
			// Retrieved set holds only smc-report-1, so its one item view should show Ann M Lee
			// and MRN-77 from the private database.
			for (final CaTIES_OrderItemImpl item : new CaTIES_OrderSetImpl(retrieved).getOrderItems())
				onEdt(new Runnable() {
					public void run() {
						CaTIES_OrderItemView view = new CaTIES_OrderItemView(item);
						assertNotNull(find(view, JLabel.class, "Ann M Lee"));
						assertNotNull(find(view, JLabel.class, "MRN-77"));
					}
				});
		} finally {
			// The server is stopped even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void theOrderItemViewShowsTheReportAndSavesInstructions() throws Exception {
		loadedBrowser();
		CaTIES_OrderSetImpl open = set("Open set");
		final CaTIES_OrderItemView[] views = new CaTIES_OrderItemView[3];
		OrdersFixture.settle();
		for (CaTIES_OrderItemImpl item : open.getOrderItems()) {
			final CaTIES_OrderItemImpl i = item;
			// Views are indexed by report: 0 for smc-report-1 (tissue TRUE), 1 for rvh-report-1
			// (FALSE) and 2 for rvh-report-2. The checks below then do not depend on the order of
			// getOrderItems.
			final int n = item.obj.getDocument().getUuid().equals("smc-report-1") ? 0 : item.obj.getDocument().getUuid().equals("rvh-report-1") ? 1 : 2;
			onEdt(new Runnable() {
				public void run() {
					views[n] = new CaTIES_OrderItemView(i);
				}
			});
		}
		// Tissue availability shows Yes for TRUE and No for FALSE, and view 0 has no Unknown
		// label.
		assertNotNull(find(views[0], JLabel.class, "Yes"));
		assertNotNull(find(views[1], JLabel.class, "No"));
		assertFalse(find(views[0], JLabel.class, "Unknown") != null);

		final JTextPane inst = find(views[0], JTextPane.class, null);
		onEdt(new Runnable() {
			public void run() {
				// The click is dispatched before the text is set, in the order a user would click
				// into the pane and then type.
				inst.dispatchEvent(new MouseEvent(inst, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
				inst.setText("Two unstained slides, please.");
			}
		});
		clickLater(views[0], "Save");
		// The fixture sets no comments, so the only non-null COMMENT is the saved one. It is
		// polled for up to 5 seconds.
		for (int i = 0; i < 50 && query("select COMMENT from ORDER_ITEM where COMMENT is not null").isEmpty(); i++)
			Thread.sleep(100);
		assertEquals("Two unstained slides, please.", query("select COMMENT from ORDER_ITEM where COMMENT is not null"));
	}
}
