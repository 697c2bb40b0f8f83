/*
 * Lists the studies (distribution protocols) linked to the current organization and reports the
 * user's selection to listeners. reload() fills the list model from the organization's
 * protocol-organization links. The JList shows each study by its title. Each finished selection
 * change becomes a CaTIES_EntityEvent for every registered listener, and getViewMap() lets a
 * caller look up the view class for the selected entity's class.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.admin;

import edu.jalvanex.opi.caBIG.caTIES.client.config.ClientConfiguration;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.admin.views.CaTIES_DistributionProtocolView;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_Aesthetics;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_EntityBrowser;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_EntityEvent;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_EntitySelectionListener;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DistributionProtocolImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DistributionProtocolOrganizationImpl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.hibernate.proxy.HibernateProxy;

/**
 * The studies the current organization takes part in (as owner, or with access asked for or
 * given); a study opens its view.
 */
public class CaTIES_AdministrationBrowser extends JPanel implements CaTIES_EntityBrowser, ListSelectionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Static and shared by every browser. It maps an entity class to the class of the view that
	 * shows it; only DistributionProtocolImpl is mapped.
	 */
	private static final HashMap<Class, Class> viewMap = new HashMap<Class, Class>();

	static {
		viewMap.put(DistributionProtocolImpl.class, CaTIES_DistributionProtocolView.class);
	}

	private final DefaultListModel studies = new DefaultListModel();
	private final JList list = new JList(studies);
	private final Vector<CaTIES_EntitySelectionListener> listeners = new Vector<CaTIES_EntitySelectionListener>();

	public CaTIES_AdministrationBrowser() {
		super(new BorderLayout());
		setBorder(CaTIES_Aesthetics.pageBorder);
		add(new JScrollPane(list), BorderLayout.CENTER);
		list.addListSelectionListener(this);
		// The renderer casts every element to DistributionProtocolImpl, so whatever reload() or
		// addEntity() puts in the model must be a study.
		list.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList l, Object study, int index, boolean selected, boolean focus) {
				return super.getListCellRendererComponent(l, ((DistributionProtocolImpl) study).getTitle(), index, selected, focus);
			}
		});
		// Runs after the listener and renderer are set, so the first fill already renders by
		// title.
		reload();
	}

	/**
	 * Clears the model before refilling it, so calling it again never leaves duplicates. Any
	 * selection is lost with the old elements.
	 */
	public void reload() {
		studies.clear();
		for (DistributionProtocolOrganizationImpl dpo : ClientConfiguration.getCurrentOrganization()
				.getDistributionProtocolOrganizationCollection()) {
			Object dp = dpo.getDistributionProtocol();
			// the view map names the entity's own class, not that of a Hibernate proxy
			studies.addElement(dp instanceof HibernateProxy ? ((HibernateProxy) dp).getHibernateLazyInitializer().getImplementation() : dp);
		}
	}

	/**
	 * Events still marked adjusting are skipped, so a drag fires once. Listeners are walked over a
	 * copy, so one may add or remove listeners while being told. The selected value is null when
	 * the selection was cleared.
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting())
			for (CaTIES_EntitySelectionListener l : new Vector<CaTIES_EntitySelectionListener>(listeners))
				l.entitySelected(new CaTIES_EntityEvent(this, list.getSelectedValue()));
	}

	/**
	 * Registering the same listener twice has no effect, so it is told once per change.
	 */
	public void addEntitySelectionListener(CaTIES_EntitySelectionListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeEntitySelectionListener(CaTIES_EntitySelectionListener listener) {
		listeners.remove(listener);
	}

	public HashMap<Class, Class> getViewMap() {
		return viewMap;
	}

	public JComponent getDefaultView() {
		return null;
	}

	/**
	 * Scrolls the entity into view. Null clears the selection, and an entity not in the list
	 * leaves the selection as it was. A change fires valueChanged as a user click would.
	 */
	public void changeSelectionTo(Object entity) {
		list.setSelectedValue(entity, true);
	}

	public Object getSelectedEntity() {
		return list.getSelectedValue();
	}

	/**
	 * Appends without a duplicate check and always reports success.
	 */
	public boolean addEntity(Object entity) {
		studies.addElement(entity);
		return true;
	}

	/**
	 * False when the entity was not in the list.
	 */
	public boolean removeEntity(Object entity) {
		return studies.removeElement(entity);
	}

	/**
	 * Only repaints, so a changed title shows but the list order stays as it was.
	 */
	public void entityChanged(Object entity) {
		list.repaint();
	}
}
