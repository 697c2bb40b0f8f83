/*
 * Builds each constraint panel around a constraint from SearchConfiguration, edits it as a user
 * would, and checks that the change lands in the constraint and reaches this class as a listener.
 * changes counts those events across the whole test. The search-term panel uses a FilterFlowGraph
 * whose Report Type box decides which report sections it lists. Two smaller tests check that every
 * stored value of a multiple choice shows as selected, and that a term button keeps its term after
 * the mouse leaves it.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.dialogs;

import static edu.jalvanex.opi.caBIG.caTIES.client.vr.order.OrdersFixture.find;
import static edu.jalvanex.opi.caBIG.caTIES.client.vr.query.QueryFixture.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.jalvanex.opi.caBIG.caTIES.client.config.SearchConfiguration;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.FilterFlowGraph;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.popupactions.AddVertexAction;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.ConstraintChangeEvent;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.ConstraintChangeListener;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.EnumeratedConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.NumericConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.PlainTextConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.SearchTermConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.query.QueryFixture;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * Each constraint panel shows its constraint, writes every edit into it and tells its
 * listeners.
 */
public class ConstraintPanelsTest implements ConstraintChangeListener {

	/**
	 * Running total of change events from every panel; it is checked after each panel, so each
	 * step's count adds to the ones before.
	 */
	int changes;

	public void constraintChanged(ConstraintChangeEvent e) {
		changes++;
	}

	@AfterClass
	public static void letGo() throws Exception {
		QueryFixture.letGo();
	}

	@Test
	public void panelsEditTheirConstraints() throws Exception {
		QueryFixture.makeTheNodesData();
		SearchConfiguration config = SearchConfiguration.getInstance();

		// Type, min and max are set before the panel is built, so the panel starts from these
		// values.
		NumericConstraint age = (NumericConstraint) config.getAgeConstraint();
		age.setType(1);
		age.setMin(40);
		age.setMax(60);
		NumericConstraintPanel numeric = new NumericConstraintPanel(age);
		numeric.addConstraintChangeListener(this);
		// The first spinner shows the stored minimum of 40.
		assertEquals(40, find(numeric, JSpinner.class, null).getValue());
		click(numeric, "equal/less/greater");
		QueryFixture.findAll(numeric, JComboBox.class).get(1).setSelectedItem("Greater Than");
		assertEquals(3, age.getType());
		// Two events so far: one from the mode button and one from the combo box.
		assertEquals(2, changes);

		EnumeratedConstraint sex = (EnumeratedConstraint) config.getGenderConstraint();
		EnumeratedConstraintPanel enumerated = new EnumeratedConstraintPanel(sex);
		enumerated.addConstraintChangeListener(this);
		// List item 2 is Male Gender, and this one selection adds one event.
		find(enumerated, JList.class, null).setSelectedIndex(2);
		assertArrayEquals(new Object[] { "Male Gender" }, sex.getConstraint());
		assertEquals(3, changes);

		PlainTextConstraint codes = (PlainTextConstraint) config.getExamCodeConstraint();
		PlainTextConstraintPanel text = new PlainTextConstraintPanel(codes, true);
		text.addConstraintChangeListener(this);
		// Setting the area's text writes straight into the constraint and fires one event.
		find(text, JTextArea.class, null).setText("71010");
		assertEquals("71010", codes.getConstraint());
		assertEquals(4, changes);

		// Search terms, with the sections of the report type the sub-query searches.
		FilterFlowGraph graph = new FilterFlowGraph();
		EnumeratedConstraint types = (EnumeratedConstraint) config.getSourcesConstraint();
		// The Report Type box holds the first value of its domain; the panel reads that box from
		// the graph to list its sections.
		types.setConstraint(new Object[] { types.getEnumeratedValueDomain()[0] });
		new AddVertexAction(3, graph, null).addVertexBelow(graph.getFirstStartBox(), types);
		SearchTermConstraint terms = (SearchTermConstraint) config.getSearchTermConstraint();
		SearchTermConstraintPanel searchTerms = new SearchTermConstraintPanel(null, terms, graph);
		// The empty-text button switches the panel to text mode before a term is typed; doAdd then
		// adds the typed term.
		click(searchTerms, "");
		assertTrue(searchTerms.isInTextMode());
		find(searchTerms, JTextField.class, null).setText("carcinoma");
		searchTerms.doAdd();
		click(searchTerms, "Return documents that DO NOT contain these terms.");
		JList sections = find(searchTerms, JList.class, null);
		// That report type has two sections, and item 1 is IMPRESSION.
		assertEquals(2, sections.getModel().getSize());
		sections.setSelectedIndex(1);
		assertEquals(Arrays.asList((Object) "carcinoma"), terms.getConstraint());
		assertTrue(terms.isNOT());
		assertEquals("IMPRESSION", terms.getSectionTypeSelection().iterator().next().getName());
	}

	@Test
	public void aMultipleChoiceShowsEveryStoredValue() {
		EnumeratedConstraint types = new EnumeratedConstraint("Document Type", "Report Type",
				new Object[] { "RADIOLOGY", "SURGICAL PATHOLOGY" }, true);
		types.setConstraint(new Object[] { "RADIOLOGY", "SURGICAL PATHOLOGY" });
		JList list = find(new EnumeratedConstraintPanel(types), JList.class, null);
		assertArrayEquals(new Object[] { "RADIOLOGY", "SURGICAL PATHOLOGY" }, list.getSelectedValues());
	}

	@Test
	public void aTermLeftFromItsDeleteZoneStaysWhenItsButtonIsPressed() {
		SearchTermListPanel list = new SearchTermListPanel(new ArrayList<Object>(Arrays.asList("liver")));
		JButton term = find(list, JButton.class, null);
		term.setSize(100, 20);
		term.dispatchEvent(new MouseEvent(term, MouseEvent.MOUSE_MOVED, 0, 0, 1, 10, 0, false));
		term.dispatchEvent(new MouseEvent(term, MouseEvent.MOUSE_EXITED, 0, 0, -5, 10, 0, false));
		term.doClick();
		assertEquals(Arrays.asList((Object) "liver"), list.getSearchTerms());
	}
}
