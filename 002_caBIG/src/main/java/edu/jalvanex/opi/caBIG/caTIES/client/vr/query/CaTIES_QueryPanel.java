package edu.jalvanex.opi.caBIG.caTIES.client.vr.query;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.DashBoard.DashboardQuery;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.FilterFlowGraph;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.utils.FiltersPanelController;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.utils.FiltersPanelView;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.FieldConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.TextConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.JMessageBar;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_QueryImpl;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The query tab: the query as dashboard rows and as the filter flow graph with its Filters panel.
 * Changing from one perspective to the other brings it in step with the other; a graph the rows
 * cannot show (more than one sub-query, boxes other than search terms, age, sex and race) stays as
 * it is, and the dashboard says so.
 */
public class CaTIES_QueryPanel extends JPanel implements ChangeListener {

	private static final long serialVersionUID = 1L;

	public static final int DASHBOARD = 0, GRAPH = 1;

	private final CaTIES_QueryImpl query;

	private final FilterFlowGraph graph = new FilterFlowGraph();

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
		perspectives.addChangeListener(this);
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
			if (!dash.advancedQuery)
				synchronizer.syncWithDashboard();
			messageBar.setMessage(JMessageBar.MSG_TYPE_NOMESSAGE, "");
			return;
		}
		boolean shown = synchronizer.syncWithGraph();
		for (Object fc : graph.getConstraintFields())
			shown &= fc instanceof TextConstraint
					|| Arrays.asList("AGE", "SEX", "RACE").contains(((FieldConstraint) fc).getDisplayName().toUpperCase());
		dash.advancedQuery = !shown;
		if (!shown)
			messageBar.setMessage(JMessageBar.MSG_TYPE_WARNING,
					"This query has more than the dashboard can show: change it in the Graph.");
	}
}
