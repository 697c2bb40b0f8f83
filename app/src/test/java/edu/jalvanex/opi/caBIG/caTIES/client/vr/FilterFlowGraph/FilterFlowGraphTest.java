/*
 * Drives the query graph the way a user would. Filters are added from FiltersPanelView and from
 * the boxes' popup actions, and each constraint is edited in its modal dialog, opened on the event
 * thread and answered from the test thread. The single test builds a Report Type and Age chain, an
 * OR branch, exam codes, search terms, a NOT text box and a temporally linked sub-query. It then
 * deletes parts of the graph and counts the fields left. The graph field is shared by the test and
 * the edit helper.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph;

import static edu.jalvanex.opi.caBIG.caTIES.client.vr.order.OrdersFixture.clickLater;
import static edu.jalvanex.opi.caBIG.caTIES.client.vr.order.OrdersFixture.find;
import static edu.jalvanex.opi.caBIG.caTIES.client.vr.order.OrdersFixture.waitForDialog;
import static edu.jalvanex.opi.caBIG.caTIES.client.vr.query.QueryFixture.click;
import static edu.jalvanex.opi.caBIG.caTIES.client.vr.query.QueryFixture.dismissMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.popupactions.AddVertexAction;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.popupactions.ModifyGroupAction;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.popupactions.ModifyTemporalEdgeAction;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.popupactions.ModifyVertexAction;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.popupactions.UnGroupAction;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.utils.FiltersPanelController;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.utils.FiltersPanelView;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.EnumeratedConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.FieldConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.NumericConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.PlainTextConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.SearchTermConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.TemporalConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.TextConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.query.QueryFixture;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Test;

/**
 * A query built on the graph with the Filters panel and the boxes' popup actions, each
 * constraint edited in its dialog; the panel's rules on report types and exam codes hold.
 */
public class FilterFlowGraphTest {

	/**
	 * Set by the test and read by the event-thread task in edit; it is an instance field because
	 * that anonymous Runnable uses it.
	 */
	FilterFlowGraph graph;

	@AfterClass
	public static void letGo() throws Exception {
		// Hands clean-up to QueryFixture once every test of the class has run.
		QueryFixture.letGo();
	}

	@Test
	public void buildsAQueryOnTheGraph() throws Exception {
		// Skipped, not failed, on a headless machine, because the test opens real windows.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		QueryFixture.makeTheNodesData();
		graph = new FilterFlowGraph();
		FiltersPanelView view = new FiltersPanelView(new FiltersPanelController(graph));
		DefaultGraphCell start = graph.getFirstStartBox();

		// Filters go below the selected box; Report Type always just below the start box.
		click(view, "Age");
		click(view, "Report Type");
		// Report Type was added last, yet it sits between start and Age: start, then Report Type,
		// then Age, then finish.
		DefaultGraphCell report = graph.getSuccessors(start).get(0);
		DefaultGraphCell age = graph.getSuccessors(report).get(0);
		assertEquals("Report Type", name(report));
		assertEquals("Age", name(age));
		assertEquals(graph.getFinishNodes().get(0), graph.getSuccessors(age).get(0));

		// One report type per sub-query; exam codes only once PITT's RADIOLOGY is chosen.
		clickLater(view, "Report Type");
		assertEquals("A Report Type filter has already been added for this sub query.", dismissMessage());
		clickLater(view, "Exam Code");
		assertTrue(dismissMessage().startsWith("This filter is only available when searching radiology reports."));
		// Item 1 of the report-type list is RADIOLOGY, and choosing it unlocks Exam Code.
		JDialog d = edit(report);
		select(find(d, JList.class, null), 1);
		click(d, "OK");
		assertEquals("RADIOLOGY", ((EnumeratedConstraint) report.getUserObject()).getConstraint()[0].toString());
		// A new filter goes below the selected box, so Exam Code becomes Age's successor.
		graph.setSelectionCell(age);
		click(view, "Exam Code");
		DefaultGraphCell exam = graph.getSuccessors(age).get(0);
		assertTrue(exam.getUserObject() instanceof PlainTextConstraint);

		// An OR branch beside the age box, from the panel and from the popup menu.
		graph.setSelectionCell(age);
		// With the OR option on, Sex lands beside Age: both hang under Report Type and share Age's
		// successor.
		click(view, "as an alternative (OR)");
		click(view, "Sex");
		DefaultGraphCell sex = (DefaultGraphCell) graph.getSelectionCell();
		assertEquals(new HashSet<Object>(Arrays.asList(age, sex)), new HashSet<Object>(graph.getSuccessors(report)));
		assertEquals(graph.getSuccessors(age), graph.getSuccessors(sex));
		// The popup action adds one more sibling, giving Report Type three successors; the next
		// click turns the OR option back off.
		new AddVertexAction(4, graph, sex).actionPerformed(null);
		assertEquals(3, graph.getSuccessors(report).size());
		click(view, "as an alternative (OR)");

		// Each constraint type in its dialog.
		d = edit(age);
		// Choosing the equal/less/greater mode and setting spinner 2 to 40 stores type 4 and
		// relative value 40.
		click(d, "equal/less/greater");
		setValue(d, 2, 40);
		click(d, "OK");
		assertEquals(4, ((NumericConstraint) age.getUserObject()).getType());
		assertEquals(40, ((NumericConstraint) age.getUserObject()).getRelativeConstraint());
		d = edit(sex);
		// Item 1 of the sex list is Female Gender.
		select(find(d, JList.class, null), 1);
		click(d, "OK");
		assertEquals("Female Gender", ((EnumeratedConstraint) sex.getUserObject()).getConstraint()[0]);
		d = edit(exam);
		// Exam codes keep their line breaks in the stored text.
		find(d, JTextArea.class, null).setText("71010\n71020");
		click(d, "OK");
		assertEquals("71010\n71020", ((PlainTextConstraint) exam.getUserObject()).getConstraint());
		graph.setSelectionCell(exam);
		click(view, "Search Term");
		DefaultGraphCell term = (DefaultGraphCell) graph.getSelectionCell();
		d = edit(term);
		// The button with empty text switches the panel to text entry; list item 0 then selects
		// the FINDINGS section.
		click(d, "");
		find(d, JTextField.class, null).setText("carcinoma");
		select(find(d, JList.class, null), 0);
		click(d, "OK");
		SearchTermConstraint terms = (SearchTermConstraint) term.getUserObject();
		assertEquals(Arrays.asList((Object) "carcinoma"), terms.getConstraint());
		assertEquals("FINDINGS", terms.getSectionTypeSelection().iterator().next().getName());
		// A text constraint made in code, with one node added to its term tree, is then placed
		// above the finish node.
		TextConstraint text = new TextConstraint("Search Term", "Search Term", true);
		((DefaultMutableTreeNode) text.getConstraint().getModel().getRoot()).add(new DefaultMutableTreeNode("lung"));
		DefaultGraphCell textBox = new AddVertexAction(2, graph, null).addVertexAbove((DefaultGraphCell) graph.getFinishNodes().get(0), text);
		d = edit(textBox);
		// The NOT option puts NOT in front of the constraint's text.
		click(d, "Return documents that DO NOT contain these terms.");
		click(d, "OK");
		assertTrue(text.isNOT());
		assertEquals("NOT Search Term: lung", text.toString());

		// A sub-query joined by a temporal edge, whose time is edited in the numeric dialog.
		click(view, "Sub Query");
		assertEquals(2, graph.getStartNodes().size());
		final DefaultEdge temporal = (DefaultEdge) ((org.jgraph.graph.DefaultPort) graph.getModel().getChild(
				graph.getStartNodes().get(1), 0)).getEdges().iterator().next();
		// The action opens a modal dialog, so it runs later on the event thread while this thread
		// waits for the Time Between dialog.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new ModifyTemporalEdgeAction(graph, temporal, 0, 0).actionPerformed(null);
			}
		});
		d = waitForDialog("Time Between");
		// Choosing the ranging-between mode and setting spinner 1 to 30 stores type 1 and maximum
		// 30.
		click(d, "ranging between");
		setValue(d, 1, 30);
		click(d, "OK");
		TemporalConstraint time = (TemporalConstraint) temporal.getUserObject();
		assertEquals(1, time.getType());
		assertEquals(30, time.getMax());

		// Group and ungroup lay the graph out; Delete takes a box, then the second sub-query.
		new ModifyGroupAction(graph, graph.getModel().getParent(start)).actionPerformed(null);
		new UnGroupAction(graph, graph.getModel().getParent(start)).actionPerformed(null);
		// Deleting Sex leaves Report Type with Age and the box added by the popup action.
		graph.setSelectionCell(sex);
		click(view, "Delete");
		assertEquals(2, graph.getSuccessors(report).size());
		// Selecting the parent of the second start node and deleting it removes that whole
		// sub-query.
		graph.setSelectionCell(graph.getModel().getParent(graph.getStartNodes().get(1)));
		click(view, "Delete");
		assertEquals(1, graph.getStartNodes().size());
		List fields = graph.getConstraintFields();
		assertEquals(6, fields.size());
	}

	/**
	 * Display name of a box whose user object is a FieldConstraint; any other user object fails
	 * the cast.
	 */
	private static String name(DefaultGraphCell cell) {
		return ((FieldConstraint) cell.getUserObject()).getDisplayName();
	}

	/**
	 * Posts the modify action to the event thread and returns the dialog once it appears;
	 * waitForDialog matches its title against the box's display name.
	 */
	private JDialog edit(final DefaultGraphCell cell) throws InterruptedException {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new ModifyVertexAction(graph, cell, 0, 0).actionPerformed(null);
			}
		});
		return waitForDialog(((FieldConstraint) cell.getUserObject()).getDisplayName());
	}

	/**
	 * Runs on the event thread and waits, so the selection and its listeners have finished before
	 * the next step.
	 */
	private static void select(final JList list, final int index) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				list.setSelectedIndex(index);
			}
		});
	}

	/**
	 * spinner is an index into all the spinners of the dialog, in the order QueryFixture.findAll
	 * returns them.
	 */
	private static void setValue(JDialog d, final int spinner, final int value) throws Exception {
		final JSpinner s = QueryFixture.findAll(d, JSpinner.class).get(spinner);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				s.setValue(value);
			}
		});
	}
}
