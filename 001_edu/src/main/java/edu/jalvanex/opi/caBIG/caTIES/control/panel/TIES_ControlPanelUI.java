package edu.jalvanex.opi.caBIG.caTIES.control.panel;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_Aesthetics;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The control panel window's content: one tab per installed panel, in the order installed.
 */
public class TIES_ControlPanelUI extends JPanel {

	private final JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.LEFT);
	private IControlPanel currentTab;

	public TIES_ControlPanelUI() {
		super(new BorderLayout());
		tabbedPane.setFont(CaTIES_Aesthetics.FONT_MEDIUMTYPE);
		tabbedPane.setBorder(CaTIES_Aesthetics.contentWiderInnerBorder);
		add(tabbedPane, BorderLayout.CENTER);

		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				IControlPanel tab = (IControlPanel) tabbedPane.getSelectedComponent();
				if (tab == currentTab) {
					return;
				}
				if (currentTab != null) {
					currentTab.willDisappear();
				}
				currentTab = tab;
				if (tab != null) {
					tab.willAppear();
				}
			}
		});
	}

	/**
	 * Builds the panel and adds it as the last tab; the first tab installed is shown first.
	 */
	public void install(IControlPanel cp) {
		cp.loadUI();
		tabbedPane.addTab(cp.getControlName(), (Component) cp);
	}
}
