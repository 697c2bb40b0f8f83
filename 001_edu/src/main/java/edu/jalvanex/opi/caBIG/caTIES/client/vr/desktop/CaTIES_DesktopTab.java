package edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * One tab of the desktop; a browsing tab holds an entity explorer.
 */
public class CaTIES_DesktopTab extends JPanel {

	private static final long serialVersionUID = 1L;

	private final CaTIES_EntityExplorer explorer;

	public CaTIES_DesktopTab(CaTIES_EntityBrowser browser) {
		super(new BorderLayout());
		explorer = new CaTIES_EntityExplorer(browser);
		add(explorer, BorderLayout.CENTER);
	}

	public CaTIES_EntityExplorer getExplorer() {
		return explorer;
	}
}
