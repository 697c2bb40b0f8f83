/*
 * Pairs the browser, on the left of a split pane, with a right side rebuilt on each selection
 * event. showView finds the view class in the browser's view map, builds it reflectively and wraps
 * it in an EntityViewPane, which becomes the current view. Update events reload that pane only for
 * the entity object it was built for.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.JMessageBar;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.JMessagePane;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import org.apache.log4j.Logger;

/**
 * A browser beside the view of its selected entity. The view's class comes from the browser's
 * view map and is made with its constructor that takes the entity.
 */
public class CaTIES_EntityExplorer extends JSplitPane implements CaTIES_EntitySelectionListener {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(CaTIES_EntityExplorer.class);

	private final CaTIES_EntityBrowser browser;
	private EntityViewPane currentEntityView;

	/**
	 * The current view, with a message bar under it.
	 */
	public static class EntityViewPane extends JMessagePane {

		private static final long serialVersionUID = 1L;

		final Object entity;
		final CaTIES_EntityView view;

		EntityViewPane(Object entity, JComponent view) {
			super(view);
			this.entity = entity;
			// Only a CaTIES_EntityView can be reloaded; any other component, such as the blank
			// fallback panel, leaves view null, so reload does nothing.
			this.view = view instanceof CaTIES_EntityView ? (CaTIES_EntityView) view : null;
		}

		public void reload() {
			if (view != null)
				view.reload();
		}
	}

	public CaTIES_EntityExplorer(CaTIES_EntityBrowser browser) {
		super(HORIZONTAL_SPLIT);
		this.browser = browser;
		setLeftComponent((Component) browser);
		setDividerLocation(280);
		browser.addEntitySelectionListener(this);
		showView(null);
	}

	public CaTIES_EntityBrowser getBrowser() {
		return browser;
	}

	public EntityViewPane getCurrentEntityView() {
		return currentEntityView;
	}

	public void entitySelected(CaTIES_EntityEvent e) {
		showView(e.getEntity());
	}

	public void entityUpdated(CaTIES_EntityEvent e) {
		// Compares by identity, so an update for an equal but different object leaves the view
		// alone.
		if (currentEntityView != null && currentEntityView.entity == e.getEntity())
			currentEntityView.reload();
	}

	private void showView(Object entity) {
		JComponent view = null;
		// The map lookup and the constructor lookup both use the exact runtime class, so an
		// instance of a subclass of a mapped class gets the default view.
		Class viewClass = entity == null ? null : browser.getViewMap().get(entity.getClass());
		if (viewClass != null) {
			try {
				view = (JComponent) viewClass.getConstructor(entity.getClass()).newInstance(entity);
			} catch (Exception x) {
				logger.error("Could not open a " + viewClass.getName(), x);
			}
		} else {
			view = browser.getDefaultView();
		}
		currentEntityView = new EntityViewPane(entity, view == null ? new JPanel() : view);
		// Only a mapped class whose view failed to build gets the error message; an unmapped
		// entity just shows the default view.
		if (viewClass != null && view == null)
			currentEntityView.setMessage(JMessageBar.MSG_TYPE_ERROR, "This item could not be opened.");
		int divider = getDividerLocation();
		setRightComponent(new JScrollPane(currentEntityView));
		setDividerLocation(divider);
	}
}
