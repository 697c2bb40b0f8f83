/*
 * Owns one graph and one dashboard built from the graph's constraint fields, and a synchronizer
 * copies the query between them whenever the tab changes. The graph is the form that is saved and
 * searched. runQuery first copies the rows into the graph when the dashboard is showing and can
 * hold the query. It then stores the graph's XML in the query and sends it to each data provider.
 * Search runs runQuery through a worker and reports the count or the failure in the message bar.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.query;

import edu.jalvanex.opi.caBIG.caTIES.client.dispatcher.CaTIES_Dispatcher;
import edu.jalvanex.opi.caBIG.caTIES.client.dispatcher.CaTIES_DispatcherFactory;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.DashBoard.DashboardQuery;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.FilterFlowGraph;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.utils.FiltersPanelController;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.utils.FiltersPanelView;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.FieldConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.TextConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.progress.ProgressSwingWorker;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.JMessageBar;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_Error;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_JDomUtils;
import edu.jalvanex.opi.caBIG.caTIES.database.Cloner;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_QueryImpl;
import edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search.CaTIES_LuceneSortingCrawler;
import edu.jalvanex.opi.caBIG.common.CaBIG_LobUtilities;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * The query tab: the query as dashboard rows and as the filter flow graph with its Filters panel.
 * Changing from one perspective to the other brings it in step with the other; a graph the rows
 * cannot show (more than one sub-query, boxes other than search terms, age, sex and race) stays as
 * it is, and the dashboard says so. Search runs the query and tells how many documents it found.
 */
public class CaTIES_QueryPanel extends JPanel implements ChangeListener {

	private static final long serialVersionUID = 1L;

	/**
	 * These tab indices match the order in which the constructor adds the tabs.
	 */
	public static final int DASHBOARD = 0, GRAPH = 1;

	private final CaTIES_QueryImpl query;

	private final FilterFlowGraph graph = new FilterFlowGraph();

	/**
	 * Field initializers run in the order written, so graph already exists here, and the
	 * synchronizer below can use both.
	 */
	private final DashboardQuery dash = new DashboardQuery(graph.getConstraintFields());

	private final PerspectiveSynchronizer synchronizer = new PerspectiveSynchronizer(graph, dash);

	private final JTabbedPane perspectives = new JTabbedPane();

	private final JMessageBar messageBar = new JMessageBar();

	public CaTIES_QueryPanel(CaTIES_QueryImpl query) {
		super(new BorderLayout());
		this.query = query;
		JPanel graphPanel = new JPanel(new BorderLayout());
		JPanel filters = new JPanel(new BorderLayout());
		filters.add(new FiltersPanelView(new FiltersPanelController(graph)), BorderLayout.NORTH);
		graphPanel.add(filters, BorderLayout.WEST);
		graphPanel.add(new JScrollPane(graph), BorderLayout.CENTER);
		perspectives.addTab("Dashboard", dash);
		perspectives.addTab("Graph", graphPanel);
		// The listener is added after both tabs exist, so adding them does not trigger a sync.
		perspectives.addChangeListener(this);
		JButton search = new JButton("Search");
		search.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				search();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(search);
		add(buttons, BorderLayout.NORTH);
		add(perspectives, BorderLayout.CENTER);
		add(messageBar, BorderLayout.SOUTH);
	}

	public CaTIES_QueryImpl getQuery() {
		return query;
	}

	public FilterFlowGraph getGraph() {
		return graph;
	}

	public DashboardQuery getDashboard() {
		return dash;
	}

	public JTabbedPane getPerspectives() {
		return perspectives;
	}

	/**
	 * The perspective changed: it takes the query from the other one.
	 */
	public void stateChanged(ChangeEvent e) {
		if (perspectives.getSelectedIndex() == GRAPH) {
			// An advanced query is not overwritten from the rows, which could not hold it.
			if (!dash.advancedQuery)
				synchronizer.syncWithDashboard();
			graph.applyLayout();
			messageBar.setMessage(JMessageBar.MSG_TYPE_NOMESSAGE, "");
			return;
		}
		// The sync result is narrowed further. Any graph field that is neither a TextConstraint
		// nor named age, sex or race (in any case) marks the query as advanced.
		boolean shown = synchronizer.syncWithGraph();
		for (Object fc : graph.getConstraintFields())
			shown &= fc instanceof TextConstraint
					|| Arrays.asList("AGE", "SEX", "RACE").contains(((FieldConstraint) fc).getDisplayName().toUpperCase());
		// The flag stays set until a later switch to the dashboard finds the graph simple again.
		// While it is set, neither the Graph tab nor runQuery copies from the rows.
		dash.advancedQuery = !shown;
		if (!shown)
			messageBar.setMessage(JMessageBar.MSG_TYPE_WARNING,
					"This query has more than the dashboard can show: change it in the Graph.");
	}

	/**
	 * The graph is built from the XML the query keeps, and the dashboard follows it.
	 */
	public void openQuery() {
		try {
			graph.setQuery(CaTIES_JDomUtils.convertXmlToDocument(query.obj.getXmlText()).getRootElement());
			// The event is not read by stateChanged, which acts on whichever tab is selected.
			stateChanged(null);
		} catch (Exception e) {
			Logger.getLogger(CaTIES_QueryPanel.class).error("The query could not be read", e);
			messageBar.setMessage(JMessageBar.MSG_TYPE_ERROR, "The query could not be read: " + e.getMessage());
		}
	}

	private void search() {
		messageBar.setMessage(JMessageBar.MSG_TYPE_LOADING, "Searching...");
		new ProgressSwingWorker() {
			// found and failure carry the result from doWork to doDone; failure stays null on
			// success, and doDone tests for that.
			int found;

			Exception failure;

			protected boolean doWork() {
				try {
					found = runQuery();
				} catch (Exception e) {
					Logger.getLogger(CaTIES_QueryPanel.class).error("The search failed", e);
					failure = e;
				}
				return failure == null;
			}

			protected String getProgressMessage() {
				return "Searching...";
			}

			protected void doDone() {
				if (failure == null)
					messageBar.setMessage(JMessageBar.MSG_TYPE_SUCCESS, found + (found == 1 ? " document" : " documents") + " found");
				else
					messageBar.setMessage(JMessageBar.MSG_TYPE_ERROR, "The search failed: " + failure.getMessage());
			}
		}.execute();
	}

	/**
	 * Runs the query on the search engine of each data provider, the sorting crawler behind the
	 * provider's user services dispatcher, page after page; the number of documents found. The
	 * query keeps its XML.
	 */
	public int runQuery() throws Exception {
		if (perspectives.getSelectedIndex() == DASHBOARD && !dash.advancedQuery)
			synchronizer.syncWithDashboard();
		Element queryXml = graph.getQuery();
		// The XML is saved on the query before any provider is contacted.
		query.obj.setXmlText(CaTIES_JDomUtils.convertElementToString(queryXml, null));
		int found = 0;
		for (OrganizationImpl provider : query.dataProviders) {
			// Each provider gets its own dispatcher, which the finally block disconnects. A
			// failure at any provider ends the whole search, and the count so far is not returned.
			CaTIES_Dispatcher dispatcher = CaTIES_DispatcherFactory.createUserDispatcher(Cloner.getOrgCommClone(provider),
					CaTIES_LuceneSortingCrawler.class.getName());
			if (!dispatcher.connect())
				throw new Exception("The search engine of " + provider.getName() + " cannot be reached", dispatcher.getLastException());
			// The first request carries a clone, so the query element itself is never attached to
			// a request. Later requests are empty and ask for the next page.
			Element request = CaTIES_Dispatcher.generateRequestElement().addContent((Element) queryXml.clone());
			String state;
			try {
				do {
					// The decoded reply is either an error, whose exception is rethrown, or the
					// XML of one page.
					Object reply = CaBIG_LobUtilities.decodeLob(dispatcher.processCommand(request).getText().getBytes());
					if (reply instanceof CaTIES_Error)
						throw ((CaTIES_Error) reply).getException();
					Element response = CaTIES_JDomUtils.convertXmlToDocument((String) reply).getRootElement();
					// Each page adds its Document children to the count. Paging goes on until
					// processingState is FINISHED, so a reply without that attribute leads to
					// another request.
					found += response.getChildren("Document").size();
					state = response.getAttributeValue("processingState");
					request = CaTIES_Dispatcher.generateRequestElement();
				} while (!"FINISHED".equals(state));
			} finally {
				dispatcher.disconnect();
			}
		}
		return found;
	}
}
