/*
 * Drives the saved-query picker through the desktop's menu while polling from the test thread. It
 * opens the desktop as a user, clicks the first item of the first menu off the test thread, and
 * polls every window until the picker shows. It removes the second listed query, answers the
 * confirmation, and waits for the list to shrink, checking the database as well. Next it builds a
 * graph on its own, stores the graph's XML in the remaining saved query, and selects that query.
 * The newest desktop tab must then carry the query's name and give back the same XML.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.query.dialogs;

import static edu.jalvanex.opi.caBIG.caTIES.client.vr.order.OrdersFixture.answer;
import static edu.jalvanex.opi.caBIG.caTIES.client.vr.order.OrdersFixture.find;
import static edu.jalvanex.opi.caBIG.caTIES.client.vr.order.OrdersFixture.later;
import static edu.jalvanex.opi.caBIG.caTIES.client.vr.order.OrdersFixture.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import edu.jalvanex.opi.caBIG.caTIES.client.config.SearchConfiguration;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.FilterFlowGraph;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.popupactions.AddTemporalAction;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.popupactions.AddVertexAction;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.EnumeratedConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.NumericConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.SearchTermConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_Desktop;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.order.OrdersFixture;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.query.CaTIES_QueryPanel;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_JDomUtils;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_MiddleTierImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_QueryImpl;

import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTabbedPane;

import org.jgraph.graph.DefaultGraphCell;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Test;

/**
 * The saved-query picker, opened from the desktop's File menu, lists the user's queries,
 * removes one, and opens one in a query tab, under its name, as the graph it was saved from.
 */
public class CaTIES_QuerySelectDialogTest {

	/**
	 * Kept as a field so the anonymous runnables below can reach the desktop.
	 */
	CaTIES_Desktop desktop;

	@AfterClass
	public static void letGo() throws Exception {
		OrdersFixture.releaseTheMiddleTier();
	}

	@Test
	public void listsTheUsersQueriesRemovesOneAndOpensOne() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		desktop = OrdersFixture.openTheDesktopAs("rsmith");
		// The menu click is handed off so that this thread can go on to look for the picker while
		// the click is handled.
		later(new Runnable() {
			public void run() {
				desktop.getJMenuBar().getMenu(0).getItem(0).doClick();
			}
		});
		CaTIES_QuerySelectDialog dialog = null;
		// Polls every open window up to 100 times, 100 ms apart (about 10 seconds); if the picker
		// never shows, dialog stays null and the find below fails.
		for (int i = 0; i < 100 && dialog == null; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof CaTIES_QuerySelectDialog && w.isShowing())
					dialog = (CaTIES_QuerySelectDialog) w;
			Thread.sleep(100);
		}
		final CaTIES_QuerySelectDialog picker = dialog;
		final JList list = find(picker, JList.class, null);
		assertEquals(2, list.getModel().getSize());
		assertEquals("Adenocarcinoma", list.getModel().getElementAt(0).toString());

		// Selecting index 1 and pressing Remove brings up a confirmation titled "Remove Query",
		// which answer closes with Yes.
		later(new Runnable() {
			public void run() {
				list.setSelectedIndex(1);
				find(picker, JButton.class, "Remove").doClick();
			}
		});
		answer("Remove Query", "Yes");
		// Waits up to about 5 seconds for the list to drop to one entry before checking both the
		// database and the list.
		for (int i = 0; i < 50 && list.getModel().getSize() != 1; i++)
			Thread.sleep(100);
		assertEquals("Adenocarcinoma", OrdersFixture.query("select NAME from QUERY order by NAME"));
		assertEquals(1, list.getModel().getSize());

		// Built on the graph: a search term, a NOT search term, an age range and its OR branch, then a
		// sub-query asking for a sex; saved as the query's XML.
		SearchConfiguration config = SearchConfiguration.getInstance();
		// A graph that is never shown, built only to produce the XML to save.
		FilterFlowGraph graph = new FilterFlowGraph();
		AddVertexAction add = new AddVertexAction(3, graph, null);
		SearchTermConstraint term = (SearchTermConstraint) config.getSearchTermConstraint();
		term.getConstraint().add("liver");
		DefaultGraphCell box = add.addVertexBelow(graph.getFirstStartBox(), term);
		// A fresh constraint is taken from the configuration for the second box, which is marked
		// NOT.
		term = (SearchTermConstraint) config.getSearchTermConstraint();
		term.getConstraint().add("prostate");
		term.setNOT(true);
		box = add.addVertexBelow(box, term);
		NumericConstraint age = (NumericConstraint) config.getAgeConstraint();
		age.setType(1);
		age.setMax(60);
		new AddVertexAction(4, graph, add.addVertexBelow(box, age)).actionPerformed(null);
		// The sex box is hung below the second start node, which getStartNodes lists after this
		// call.
		new AddTemporalAction(graph, null).addTemporalConstraint();
		EnumeratedConstraint sex = (EnumeratedConstraint) config.getGenderConstraint();
		sex.setConstraint(new Object[] { "Male Gender" });
		add.addVertexBelow((DefaultGraphCell) graph.getStartNodes().get(1), sex);
		// The serialized query is kept as the expected text for the reopened tab.
		final String xml = CaTIES_JDomUtils.convertElementToString(graph.getQuery(), null);
		// The single entry left after removal; its obj is the persisted query that is rewritten
		// below.
		final CaTIES_QueryImpl saved = (CaTIES_QueryImpl) list.getModel().getElementAt(0);
		// Saving, committing and pressing Select run in order on the event thread, so the new XML
		// is stored before Select opens the query.
		onEdt(new Runnable() {
			public void run() {
				saved.obj.setXmlText(xml);
				CaTIES_MiddleTierImpl.getInstance().saveOrUpdateObject(saved.obj);
				CaTIES_MiddleTierImpl.getInstance().commitTransaction();
				list.setSelectedIndex(0);
				find(picker, JButton.class, "Select").doClick();
			}
		});
		assertFalse(picker.isShowing());
		JTabbedPane tabs = find(desktop.getContentPane(), JTabbedPane.class, null);
		// The opened query is the last tab.
		CaTIES_QueryPanel opened = (CaTIES_QueryPanel) tabs.getComponentAt(tabs.getTabCount() - 1);
		assertEquals("Adenocarcinoma", tabs.getTitleAt(tabs.getTabCount() - 1));
		// The reopened graph must serialize to exactly the saved XML.
		assertEquals(xml, CaTIES_JDomUtils.convertElementToString(opened.getGraph().getQuery(), null));
		onEdt(new Runnable() {
			public void run() {
				desktop.dispose();
			}
		});
	}
}
