/*
 * Drives one desktop tab from a minimal browser. The test fires selection and update events
 * through the listener that the desktop registers on the browser, then reads back the explorer's
 * current view pane. NoteView and NoteBrowser only count their reloads, so the assertions can see
 * how often the desktop asked each one to reload. The test needs a display and is skipped when the
 * environment is headless.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.JMessageBar;

import java.awt.GraphicsEnvironment;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.junit.Assume;
import org.junit.Test;

/**
 * The desktop's tabs: a browser's selection opens the view its view map names, the views get the
 * updates of their entity, and the views reach the desktop's message bar and orders reload.
 */
public class CaTIES_DesktopTest {

	/**
	 * Its only constructor takes a String, which matches the entity type that NoteBrowser's view
	 * map pairs it with. The desktop builds it itself when a note is selected.
	 */
	public static class NoteView extends JPanel implements CaTIES_EntityView {
		int reloads;

		public NoteView(String note) {
		}

		public void reload() {
			reloads++;
		}
	}

	static class NoteBrowser extends JPanel implements CaTIES_EntityBrowser {
		/**
		 * Holds the listener the desktop registers when the tab is added. The test calls it
		 * directly to deliver selections and updates.
		 */
		CaTIES_EntitySelectionListener listener;
		int reloads;

		public void addEntitySelectionListener(CaTIES_EntitySelectionListener l) {
			listener = l;
		}

		public void removeEntitySelectionListener(CaTIES_EntitySelectionListener l) {
		}

		/**
		 * Maps only String to NoteView. A selected String therefore gets a NoteView, and the
		 * Integer selected at the end of the test gets no view.
		 */
		public HashMap<Class, Class> getViewMap() {
			HashMap<Class, Class> map = new HashMap<Class, Class>();
			map.put(String.class, NoteView.class);
			return map;
		}

		public JComponent getDefaultView() {
			return null;
		}

		public void changeSelectionTo(Object entity) {
		}

		public void reload() {
			reloads++;
		}

		public Object getSelectedEntity() {
			return null;
		}

		public boolean addEntity(Object entity) {
			return false;
		}

		public boolean removeEntity(Object entity) {
			return false;
		}

		public void entityChanged(Object entity) {
		}
	}

	@Test
	public void aSelectionOpensItsViewInTheCurrentTab() {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		CaTIES_Desktop desktop = new CaTIES_Desktop();
		NoteBrowser browser = new NoteBrowser();
		desktop.addTab("Notes", browser);
		String note = "case set 1";
		browser.listener.entitySelected(new CaTIES_EntityEvent(browser, note));

		CaTIES_EntityExplorer.EntityViewPane pane = desktop.getCurrentTab().getExplorer().getCurrentEntityView();
		NoteView view = (NoteView) pane.view;
		pane.setMessage(JMessageBar.MSG_TYPE_LOADING, "Saving...");
		assertTrue(pane.getMessageBar().isVisible());
		pane.setMessage(JMessageBar.MSG_TYPE_PREVIOUS, "");
		assertEquals(JMessageBar.MSG_TYPE_NOMESSAGE, pane.getMessageBar().getCurrentType());
		// The count reaches 2 as follows. pane.reload adds one reload. The update for the note
		// being shown adds a second. The update for "another set", a different entity, adds none.
		pane.reload();
		browser.listener.entityUpdated(new CaTIES_EntityEvent(browser, note));
		browser.listener.entityUpdated(new CaTIES_EntityEvent(browser, "another set"));
		assertEquals(2, view.reloads);

		// The desktop is expected to reload the tab's browser exactly once.
		desktop.orderTabChanged();
		assertEquals(1, browser.reloads);

		// Integer has no entry in the view map, so the current pane is left with no view.
		browser.listener.entitySelected(new CaTIES_EntityEvent(browser, new Integer(7)));
		assertNull(desktop.getCurrentTab().getExplorer().getCurrentEntityView().view);
		desktop.dispose();
	}
}
