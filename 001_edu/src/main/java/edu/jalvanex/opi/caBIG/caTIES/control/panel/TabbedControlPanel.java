/*
 * Base for a titled panel that hosts child control panels as tabs and passes lifecycle calls on to
 * them. Subclasses supply installTabs, which calls install for each child. loadUI must run first
 * because it builds the tabbed pane that install adds to; it then loads each child's UI. Children
 * are kept in a map keyed by control name, which rejects duplicate names, and a change listener
 * tracks the selected tab so that willDisappear and willAppear fire when tabs are switched.
 */
package edu.jalvanex.opi.caBIG.caTIES.control.panel;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_Aesthetics;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.JMessagePane;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.JTitledPanel;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_ConfigurationProperties;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

public abstract class TabbedControlPanel extends JPanel implements IControlPanel {

	Logger logger = Logger.getLogger(TabbedControlPanel.class);
	protected CaTIES_ConfigurationProperties conf;
	private JMessagePane messagePaneWithContent;
	private String title;
	private JTitledPanel titledPanel;
	protected JPanel contentPanel;
	/**
	 * Keyed by getControlName(). HashMap iteration means loadTabs, willAppear and willDisappear
	 * visit children in no fixed order, not in install order.
	 */
	HashMap<String, IControlPanel> installedPanels = new HashMap<String,IControlPanel>();
	private JTabbedPane tabbedPane;
	/**
	 * The last tab that received willAppear; the change listener compares against it to skip
	 * repeat notifications.
	 */
	IControlPanel currentTab;
	
	public TabbedControlPanel(String title, CaTIES_ConfigurationProperties conf){
		super();
		this.title = title;
		this.conf = conf;
	}
	
	private void initGUI() {	
		
		this.tabbedPane = new JTabbedPane();
		this.tabbedPane.setFont(CaTIES_Aesthetics.FONT_MEDIUMTYPE);
		this.tabbedPane.setOpaque(false);	
		
		contentPanel = new JPanel(new BorderLayout());
		contentPanel.add(this.tabbedPane, BorderLayout.CENTER);		
		
		messagePaneWithContent = new JMessagePane(contentPanel);
		titledPanel = new JTitledPanel(title, messagePaneWithContent);

		setLayout(new BorderLayout());
		add(titledPanel, BorderLayout.CENTER);
	

		tabbedPane.setBorder(CaTIES_Aesthetics.contentWiderInnerBorder);
		
		contentPanel.setOpaque(true);
		
		setBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, CaTIES_Aesthetics.LightGrayColor));
		
		// Selecting a different tab first tells the previous tab it will disappear, then tells the
		// new one it will appear; reselecting the same tab does nothing. The cast holds because
		// install only adds IControlPanel instances.
		this.tabbedPane.addChangeListener(new ChangeListener() {
			
			public void stateChanged(ChangeEvent e) {
				IControlPanel tab = (IControlPanel) TabbedControlPanel.this.tabbedPane.getSelectedComponent();
				if (currentTab != null){
					if (currentTab == tab){
						// it's the same tab
						return;
					}
					currentTab.willDisappear();
					
				}
				
				// getSelectedComponent returns null when no tab is selected, for example when the
				// pane is empty.
				if (tab != null){
					currentTab = tab;
					tab.willAppear();
				}
				
			}
		});
		
	}

	
	/**
	 * Throws when a panel with the same control name is already installed, leaving the map and the
	 * tabs unchanged. tabbedPane is created in initGUI, so this must only be called once loadUI
	 * has built it, as installTabs is.
	 */
	public void install(IControlPanel cp) throws Exception{
		if (installedPanels.containsKey(cp.getControlName())){
			throw new Exception("Panel with the name " + cp.getControlName() + " already installed.");
		}
		installedPanels.put(cp.getControlName(), cp);
		
			this.tabbedPane.addTab(cp.getControlName(), (Component) cp);
		
	}

	public JComponent getContentPanel() {
		return this;
	}

	public String getControlName() {
		return title;
	}

	protected void setTitle(String s){
		this.titledPanel.setTitle(s);
	}
	
	protected void displayErrorMessagePopup(String errorMessage){
		JOptionPane.showMessageDialog(this, errorMessage, "Error", JOptionPane.ERROR_MESSAGE);
	}
	
	protected void displayMessagePopup(String message){
		JOptionPane.showMessageDialog(this, message, "", JOptionPane.INFORMATION_MESSAGE);
	}
	
	protected void setMessage(int msgType, String message){
		this.messagePaneWithContent.setMessage(msgType, message);
	}
	
	/**
	 * Builds a fresh layout on each call, then lets the subclass install its tabs, then loads
	 * every installed child.
	 */
	public void loadUI() {

		this.initGUI();

		this.installTabs();		
		
		this.loadTabs();
		
	}


	private void loadTabs() {
		Iterator<IControlPanel> it = installedPanels.values().iterator();
		while (it.hasNext()){
			IControlPanel cp = it.next();
			cp.loadUI();
		}
		
	}

	protected abstract void installTabs();

	/**
	 * Clears the components and the name map so that installTabs can add the same names again
	 * without failing the duplicate check, then rebuilds everything.
	 */
	public void reload() {
		this.removeAll();
		installedPanels.clear();
		this.loadUI();		
	}
	
	/**
	 * Notifies every child, not only the selected tab.
	 */
	public void willAppear() {
		Iterator<IControlPanel> it = installedPanels.values().iterator();
		while (it.hasNext()){
			IControlPanel cp = it.next();
			cp.willAppear();
		}		
	}

	public void willDisappear() {
		Iterator<IControlPanel> it = installedPanels.values().iterator();
		while (it.hasNext()){
			IControlPanel cp = it.next();
			cp.willDisappear();
		}		
		
	}
	

}
