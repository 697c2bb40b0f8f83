/*
 * Runs a query end to end against a live search server and checks the count that the query tab
 * reports. The test builds a Lucene index in a temporary folder and writes its path into a
 * properties file in the same folder. It then starts a data request server on a free port over
 * that folder, makes a user from the fixture database current, and points a provider organization
 * at the server. After that it adds constraint boxes on the graph, or keyword terms on the
 * dashboard, clicks Search, and reads the message bar. The finally block always clears the current
 * user and stops the server, even when an assertion fails.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.query;

import static edu.jalvanex.opi.caBIG.caTIES.client.vr.order.OrdersFixture.find;
import static edu.jalvanex.opi.caBIG.caTIES.client.vr.query.QueryFixture.click;
import static org.junit.Assert.assertEquals;

import edu.jalvanex.opi.caBIG.caTIES.activity.CaTIES_DispatcherActivity;
import edu.jalvanex.opi.caBIG.caTIES.client.config.ClientConfiguration;
import edu.jalvanex.opi.caBIG.caTIES.client.config.SearchConfiguration;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.DashBoard.QueryRow;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.FilterFlowGraph;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.popupactions.AddVertexAction;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.EnumeratedConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.NumericConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.SearchTermConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.JMessageBar;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.QueryImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_MiddleTierImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_QueryImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_UserImpl;
import edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search.CaTIES_LuceneSortingCrawlerSearchTest;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.jgraph.graph.DefaultGraphCell;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import uk.org.ogsadai.server.DataRequestExecutionServer;

/**
 * The query built on the graph, or on the dashboard, runs on the data provider's search
 * engine behind its user services dispatcher, for the user logged in, and the query tab shows how
 * many documents it found (an index of 120 reports of men aged 52; 72 name the liver, 60 the prostate).
 */
public class CaTIES_QueryPanelSearchTest {

	/**
	 * A fresh folder for each test, removed afterwards; it holds both the index and the properties
	 * file that the server is started over.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Runs once after every test in the class, so that the middle tier and search configuration
	 * built here are not reused by the next test class.
	 */
	@AfterClass
	public static void letGo() throws Exception {
		QueryFixture.letGo();
	}

	@Test
	public void runsTheBuiltQueryAndShowsTheCount() throws Exception {
		// Building panels and clicking buttons needs a display, so on a headless JVM the test is
		// skipped instead of failing.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		QueryFixture.makeTheNodesData();
		File index = CaTIES_LuceneSortingCrawlerSearchTest.buildIndex(folder.newFolder("index"));
		Properties settings = new Properties();
		settings.setProperty("caties.lucene.index", index.getPath());
		FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), "ActivityProdUserServicesDispatcher.properties"));
		settings.store(out, null);
		out.close();
		// Port 0 lets the system choose a free port, and the port actually bound is read back from
		// server.getAddress() when the provider is set up.
		HttpServer server = DataRequestExecutionServer.start(0, folder.getRoot(), CaTIES_DispatcherActivity.class.getName());
		// Set before any panel is made so the search runs as this user, and reset to null in the
		// finally block so later tests do not inherit it.
		ClientConfiguration.setCurrentUser(new CaTIES_UserImpl(CaTIES_MiddleTierImpl.getInstance().getUser("rsmith")));
		try {
			OrganizationImpl provider = new OrganizationImpl();
			provider.setName("Provider");
			provider.setPublicIP("127.0.0.1");
			provider.setPublicHTTPPort(String.valueOf(server.getAddress().getPort()));
			CaTIES_QueryImpl query = new CaTIES_QueryImpl(Collections.singletonList(provider), new QueryImpl());
			CaTIES_QueryPanel panel = new CaTIES_QueryPanel(query);
			// The graph perspective is put in view before boxes are added to it and before Search
			// is clicked.
			panel.getPerspectives().setSelectedIndex(CaTIES_QueryPanel.GRAPH);

			// Age 50 to 60, a man, "liver" in the text.
			SearchConfiguration config = SearchConfiguration.getInstance();
			FilterFlowGraph graph = panel.getGraph();
			// Each addVertexBelow returns the box it added, and the next box hangs from it, so the
			// chain runs start, then age, then sex, then the search term.
			AddVertexAction add = new AddVertexAction(3, graph, null);
			// Every constraint comes from the shared search configuration and is set in place
			// before it becomes a box.
			NumericConstraint age = (NumericConstraint) config.getAgeConstraint();
			age.setType(1);
			age.setMin(50);
			age.setMax(60);
			DefaultGraphCell box = add.addVertexBelow(graph.getFirstStartBox(), age);
			EnumeratedConstraint sex = (EnumeratedConstraint) config.getGenderConstraint();
			sex.setConstraint(new Object[] { "Male Gender" });
			box = add.addVertexBelow(box, sex);
			SearchTermConstraint liver = (SearchTermConstraint) config.getSearchTermConstraint();
			liver.getConstraint().add("liver");
			add.addVertexBelow(box, liver);
			assertEquals("72 documents found", search(panel));
			// A second search on the same panel must give the same count, not a larger one.
			assertEquals("72 documents found", search(panel));
			// The sex box holds this same constraint object, so changing it here changes the next
			// search; no indexed report is of a woman, so the count drops to 0.
			sex.setConstraint(new Object[] { "Female Gender" });
			assertEquals("0 documents found", search(panel));

			// A new query on the dashboard: a text keyword row.
			panel = new CaTIES_QueryPanel(query);
			QueryRow row = (QueryRow) panel.getDashboard().getQueryRows().get(0);
			// Clicking Text makes the row a keyword row; the ADD action then adds the typed word
			// just as pressing Enter would.
			click(row, "Text");
			JTextField keyword = find(row, JTextField.class, null);
			keyword.setText("prostate");
			keyword.getActionMap().get("ADD").actionPerformed(null);
			assertEquals("60 documents found", search(panel));
		} finally {
			ClientConfiguration.setCurrentUser(null);
			server.stop(0);
		}
	}

	/** Clicks Search and waits for the count. */
	private static String search(CaTIES_QueryPanel panel) throws Exception {
		// The message bar is found before the click so it can be polled while the search runs.
		JMessageBar bar = find(panel, JMessageBar.class, null);
		click(panel, "Search");
		// Polls every 50 ms, at most 200 times (about 10 seconds), while the bar is still loading;
		// on timeout the loading text is returned and the assertion fails.
		for (int i = 0; i < 200 && bar.getCurrentType() == JMessageBar.MSG_TYPE_LOADING; i++)
			Thread.sleep(50);
		return find(bar, JLabel.class, null).getText();
	}
}
