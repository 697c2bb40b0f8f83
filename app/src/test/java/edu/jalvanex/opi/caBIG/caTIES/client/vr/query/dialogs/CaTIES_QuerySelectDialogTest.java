package edu.jalvanex.opi.caBIG.caTIES.client.vr.query.dialogs;

import static edu.jalvanex.opi.caBIG.caTIES.client.vr.order.OrdersFixture.answer;
import static edu.jalvanex.opi.caBIG.caTIES.client.vr.order.OrdersFixture.find;
import static edu.jalvanex.opi.caBIG.caTIES.client.vr.order.OrdersFixture.later;
import static edu.jalvanex.opi.caBIG.caTIES.client.vr.order.OrdersFixture.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_Desktop;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.order.OrdersFixture;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.query.CaTIES_QueryPanel;

import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTabbedPane;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Test;

/**
 * Job 6: the saved-query picker, opened from the desktop's File menu, lists the user's queries,
 * removes one, and opens one in a query tab.
 */
public class CaTIES_QuerySelectDialogTest {

	CaTIES_Desktop desktop;

	@AfterClass
	public static void letGo() throws Exception {
		OrdersFixture.releaseTheMiddleTier();
	}

	@Test
	public void listsTheUsersQueriesRemovesOneAndOpensOne() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		desktop = OrdersFixture.openTheDesktopAs("rsmith");
		later(new Runnable() {
			public void run() {
				desktop.getJMenuBar().getMenu(0).getItem(0).doClick();
			}
		});
		CaTIES_QuerySelectDialog dialog = null;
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

		later(new Runnable() {
			public void run() {
				list.setSelectedIndex(1);
				find(picker, JButton.class, "Remove").doClick();
			}
		});
		answer("Remove Query", "Yes");
		for (int i = 0; i < 50 && list.getModel().getSize() != 1; i++)
			Thread.sleep(100);
		assertEquals("Adenocarcinoma", OrdersFixture.query("select NAME from QUERY order by NAME"));
		assertEquals(1, list.getModel().getSize());

		onEdt(new Runnable() {
			public void run() {
				list.setSelectedIndex(0);
				find(picker, JButton.class, "Select").doClick();
			}
		});
		assertFalse(picker.isShowing());
		JTabbedPane tabs = find(desktop.getContentPane(), JTabbedPane.class, null);
		CaTIES_QueryPanel opened = (CaTIES_QueryPanel) tabs.getComponentAt(tabs.getTabCount() - 1);
		assertEquals("Adenocarcinoma", opened.getQuery().obj.getName());
		onEdt(new Runnable() {
			public void run() {
				desktop.dispose();
			}
		});
	}
}
