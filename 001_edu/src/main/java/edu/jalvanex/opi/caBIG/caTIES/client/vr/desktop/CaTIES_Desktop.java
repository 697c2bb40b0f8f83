package edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop;

import edu.jalvanex.opi.caBIG.caTIES.client.config.ClientConfiguration;
import edu.jalvanex.opi.caBIG.caTIES.client.dispatcher.emailer.CaTIES_EmailerClient;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.admin.CaTIES_AdministrationBrowser;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.order.CaTIES_OrdersBrowser;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.query.dialogs.CaTIES_QuerySelectDialog;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.JMessageBar;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.query.CaTIES_QueryPanel;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.QueryImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_QueryImpl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

/**
 * The client's main window: one tab per browser (orders, administration, queries), and a status
 * line naming the user.
 */
public class CaTIES_Desktop extends JFrame {

	private static final long serialVersionUID = 1L;

	private static CaTIES_Desktop instance;

	private final JTabbedPane tabs = new JTabbedPane();
	private final JMessageBar status = new JMessageBar();

	public CaTIES_Desktop() {
		instance = this;
		String version = ClientConfiguration.getApplicationVersion();
		setTitle(ClientConfiguration.getApplicationName() + (version == null ? "" : " " + version));
		setIconImages(CaTIES_Aesthetics.ICONS_CATIES_LOGOS);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		tabs.setFont(CaTIES_Aesthetics.FONT_MEDIUMTYPE);
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(status, BorderLayout.SOUTH);
		if (ClientConfiguration.getCurrentUser() != null) {
			status.setMessage(JMessageBar.MSG_TYPE_MESSAGE, "Logged in as "
					+ ClientConfiguration.getCurrentUser().getPrettyName() + ", "
					+ ClientConfiguration.getCurrentOrganization().getName());
			// the studies are read before the orders browser's worker shares the session
			CaTIES_AdministrationBrowser administration = new CaTIES_AdministrationBrowser();
			addTab("Orders", new CaTIES_OrdersBrowser());
			addTab("Administration", administration);
			JMenuItem open = new JMenuItem("Open Query...");
			open.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					new CaTIES_QuerySelectDialog(CaTIES_Desktop.this).setVisible(true);
				}
			});
			setJMenuBar(new JMenuBar());
			getJMenuBar().add(new JMenu("File")).add(open);
			addQueryTab(new CaTIES_QueryImpl(Collections.singletonList(ClientConfiguration.getCurrentOrganization()),
					new QueryImpl()));
		}
		setSize(new Dimension(1100, 750));
		setLocationRelativeTo(null);
	}

	public static CaTIES_Desktop getInstance() {
		return instance;
	}

	public static CaTIES_EmailerClient getEmailerClient() {
		return new CaTIES_EmailerClient();
	}

	public CaTIES_DesktopTab addTab(String title, CaTIES_EntityBrowser browser) {
		CaTIES_DesktopTab tab = new CaTIES_DesktopTab(browser);
		tabs.addTab(title, tab);
		return tab;
	}

	/**
	 * Opens the query in a tab of its own, titled by its name ("Query" while it has none), its graph
	 * built from its XML when it has one.
	 */
	public CaTIES_QueryPanel addQueryTab(CaTIES_QueryImpl query) {
		CaTIES_QueryPanel panel = new CaTIES_QueryPanel(query);
		if (query.obj.getXmlText() != null)
			panel.openQuery();
		tabs.addTab(query.obj.getName() == null ? "Query" : query.obj.getName(), panel);
		return panel;
	}

	/**
	 * Closes the tab that shows the query.
	 */
	public void closeTabForQuery(CaTIES_QueryImpl query) {
		for (int i = tabs.getTabCount() - 1; i >= 0; i--)
			if (tabs.getComponentAt(i) instanceof CaTIES_QueryPanel
					&& ((CaTIES_QueryPanel) tabs.getComponentAt(i)).getQuery().obj == query.obj)
				tabs.removeTabAt(i);
	}

	public CaTIES_DesktopTab getCurrentTab() {
		return (CaTIES_DesktopTab) tabs.getSelectedComponent();
	}

	/**
	 * The orders shown in the current tab changed: its browser loads them again.
	 */
	public void orderTabChanged() {
		getCurrentTab().getExplorer().getBrowser().reload();
	}
}
