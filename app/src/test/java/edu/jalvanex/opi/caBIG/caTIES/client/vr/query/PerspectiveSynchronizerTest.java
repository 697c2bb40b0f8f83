/*
 * Checks that the dashboard's keyword rows and the graph are converted into each other whenever
 * the perspective is switched. Each test builds a panel over a query with no provider, so only the
 * two perspectives are exercised and no search runs. It works rows through their Text and AND
 * buttons and through the ADD and REM actions of their fields and lists, then switches to the
 * graph and walks successors from the first start box. On the graph it adds an OR branch through
 * AddVertexAction, switches back, and checks the rows and connectors that come out. The helpers at
 * the end read terms out of a constraint's tree model and entries out of a list model, so that
 * lists can be compared in order.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.query;

import static edu.jalvanex.opi.caBIG.caTIES.client.vr.query.QueryFixture.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.DashBoard.QueryRow;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.FilterFlowGraph;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.popupactions.AddVertexAction;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.TextConstraint;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.QueryImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_QueryImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jgraph.graph.DefaultGraphCell;
import org.junit.AfterClass;
import org.junit.Test;

/**
 * The dashboard's keyword rows and the graph stay in step both ways, and a row shows its
 * terms in the order they were added.
 */
public class PerspectiveSynchronizerTest {

	@AfterClass
	public static void letGo() throws Exception {
		QueryFixture.letGo();
	}

	@Test
	public void keywordRowsAndGraphStayInStep() throws Exception {
		QueryFixture.makeTheNodesData();
		// A null provider list is enough here, because nothing is searched.
		CaTIES_QueryPanel panel = new CaTIES_QueryPanel(new CaTIES_QueryImpl(null, new QueryImpl()));
		FilterFlowGraph graph = panel.getGraph();
		QueryRow row = row(panel, 0);
		click(row, "Text");
		// Box 0 is the row's include field and box 1 its exclude field, so this row holds two
		// included terms and one excluded term.
		add(row, 0, "lung", "breast");
		add(row, 1, "benign");
		// Clicking AND on the first row adds the second row, joined by AND, which row(panel, 1)
		// then reaches.
		click(row, "AND");
		click(row(panel, 1), "Text");
		add(row(panel, 1), 0, "carcinoma");

		// Row 1's terms, then its excluded term, then row 2's.
		panel.getPerspectives().setSelectedIndex(CaTIES_QueryPanel.GRAPH);
		// Following the first successor each time walks the chain start, include box, exclude box,
		// carcinoma box; a row's include and exclude terms become two boxes in line.
		DefaultGraphCell include = graph.getSuccessors(graph.getFirstStartBox()).get(0);
		DefaultGraphCell exclude = graph.getSuccessors(include).get(0);
		DefaultGraphCell carcinoma = graph.getSuccessors(exclude).get(0);
		assertEquals(Arrays.asList("lung", "breast"), terms(include));
		assertTrue(((TextConstraint) exclude.getUserObject()).isNOT());
		assertEquals(Arrays.asList("carcinoma"), terms(carcinoma));
		// The include box must be laid out wholly below the start box: its top lies past the start
		// box's bottom edge.
		assertTrue(graph.getCellBounds(include).getY() > graph.getCellBounds(graph.getFirstStartBox()).getMaxY());

		// An OR branch on the graph becomes a row joined to the one before it by OR.
		new AddVertexAction(4, graph, carcinoma).actionPerformed(null);
		panel.getPerspectives().setSelectedIndex(CaTIES_QueryPanel.DASHBOARD);
		// The OR branch hanging from the carcinoma box turns the graph into three rows.
		assertEquals(3, panel.getDashboard().getQueryRows().size());
		assertEquals(QueryRow.CONNECTOR_OR, row(panel, 1).getConnector());

		// A row of excluded terms alone after that OR row goes back to the graph as a NOT box below the
		// branch point, and from there to the dashboard again.
		QueryRow third = row(panel, 2);
		// The row's first list is its include list; removing its only entry leaves the row with
		// just the excluded term added next.
		JList terms = QueryFixture.findAll(third, JList.class).get(0);
		terms.setSelectedIndex(0);
		terms.getActionMap().get("REM").actionPerformed(null);
		add(third, 1, "adenoma");
		panel.getPerspectives().setSelectedIndex(CaTIES_QueryPanel.GRAPH);
		// The cells are looked up afresh after the switch instead of reusing the earlier ones; the
		// second box in the chain is the exclude box, and the NOT box must hang from it.
		exclude = graph.getSuccessors(graph.getSuccessors(graph.getFirstStartBox()).get(0)).get(0);
		DefaultGraphCell adenoma = graph.getSuccessors(exclude).get(0);
		assertTrue(((TextConstraint) adenoma.getUserObject()).isNOT());
		assertEquals(Arrays.asList("adenoma"), terms(adenoma));
		panel.getPerspectives().setSelectedIndex(CaTIES_QueryPanel.DASHBOARD);
		assertEquals(3, panel.getDashboard().getQueryRows().size());

		// Terms keep their order when one is removed, and a row loaded again holds only the new terms.
		QueryRow first = row(panel, 0);
		// The first row already holds "lung" and "breast". After these four are added it holds six
		// terms, and removing entry 0 drops "lung" and keeps the rest in the order added.
		add(first, 0, "colon", "prostate", "skin", "bone");
		JList list = QueryFixture.findAll(first, JList.class).get(0);
		list.setSelectedIndex(0);
		list.getActionMap().get("REM").actionPerformed(null);
		// List entries are numbered from 1, with OR after every term except the last.
		assertEquals(Arrays.asList("1. \"breast\" OR", "2. \"colon\" OR", "3. \"prostate\" OR", "4. \"skin\" OR",
				"5. \"bone\""), elements(list.getModel()));
		// The row's include constraint holds the same five terms in the same order as its list.
		assertEquals(Arrays.asList("breast", "colon", "prostate", "skin", "bone"),
				terms((TextConstraint) first.getConstraint()[0]));
		TextConstraint other = new TextConstraint("Search Term", "Search Term", true);
		((DefaultMutableTreeNode) other.getConstraint().getModel().getRoot()).add(new DefaultMutableTreeNode("liver"));
		// setConstraint replaces the row's terms rather than adding to them, so only "liver" is
		// left.
		first.setConstraint(other);
		assertEquals(Arrays.asList("liver"), terms((TextConstraint) first.getConstraint()[0]));
	}

	@Test
	public void anOrGroupRightBelowTheStartStaysAnOrGroup() throws Exception {
		QueryFixture.makeTheNodesData();
		CaTIES_QueryPanel panel = new CaTIES_QueryPanel(new CaTIES_QueryImpl(null, new QueryImpl()));
		FilterFlowGraph graph = panel.getGraph();
		click(row(panel, 0), "Text");
		add(row(panel, 0), 0, "lung");
		panel.getPerspectives().setSelectedIndex(CaTIES_QueryPanel.GRAPH);
		new AddVertexAction(4, graph, graph.getSuccessors(graph.getFirstStartBox()).get(0)).actionPerformed(null);
		panel.getPerspectives().setSelectedIndex(CaTIES_QueryPanel.DASHBOARD);
		assertEquals(QueryRow.CONNECTOR_OR, row(panel, 0).getConnector());
		panel.getPerspectives().setSelectedIndex(CaTIES_QueryPanel.GRAPH);
		assertEquals(2, graph.getSuccessors(graph.getFirstStartBox()).size());
	}

	private static QueryRow row(CaTIES_QueryPanel panel, int i) {
		return (QueryRow) panel.getDashboard().getQueryRows().get(i);
	}

	/** Types each term in the row's include (0) or exclude (1) box and presses Enter. */
	private static void add(QueryRow row, int box, String... terms) {
		// findAll returns the fields in component order, depth first, so index 0 is the include
		// field and index 1 the exclude field.
		JTextField field = QueryFixture.findAll(row, JTextField.class).get(box);
		for (String term : terms) {
			field.setText(term);
			// The text must be set before the ADD action is called with no event, because the
			// action takes the word from the field.
			field.getActionMap().get("ADD").actionPerformed(null);
		}
	}

	private static List<Object> terms(DefaultGraphCell box) {
		return terms((TextConstraint) box.getUserObject());
	}

	/**
	 * Only the root's direct children are read, in tree order, which is the order the terms were
	 * added.
	 */
	private static List<Object> terms(TextConstraint c) {
		List<Object> terms = new ArrayList<Object>();
		for (Enumeration e = ((DefaultMutableTreeNode) c.getConstraint().getModel().getRoot()).children(); e.hasMoreElements();)
			terms.add(((DefaultMutableTreeNode) e.nextElement()).getUserObject());
		return terms;
	}

	/**
	 * Copies the entries the list shows, numbering and connector words included.
	 */
	private static List<Object> elements(ListModel model) {
		List<Object> elements = new ArrayList<Object>();
		for (int i = 0; i < model.getSize(); i++)
			elements.add(model.getElementAt(i));
		return elements;
	}

}
