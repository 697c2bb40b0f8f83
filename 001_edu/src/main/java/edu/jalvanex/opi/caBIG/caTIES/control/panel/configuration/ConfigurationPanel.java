/*
 * Shows one Configurable's settings as an editable form and writes edits back. init asks the
 * configurable to load its settings from the shared configuration, and getFormFields hands that
 * list to the inherited form. loadUI adds a right-aligned bar below the form with a message bar
 * and a Save button. save passes the list, after the form has acted on it, to the configurable and
 * reports the outcome in the message bar.
 */
package edu.jalvanex.opi.caBIG.caTIES.control.panel.configuration;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.forms.TIES_InputFormPanel;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.forms.fields.FormField;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.JMessageBar;
import edu.jalvanex.opi.caBIG.caTIES.control.panel.IControlPanel;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_ConfigurationProperties;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A tab that shows a configurable's settings as they are in its pipelines' files and saves edits
 * back to them.
 */
public class ConfigurationPanel extends TIES_InputFormPanel implements IControlPanel {

	/**
	 * Supplies the tab and control name and does all loading and saving; this panel only holds the
	 * list between them.
	 */
	private final Configurable configurable;
	private final CaTIES_ConfigurationProperties conf;
	/**
	 * Null until init runs; the same list is built into the form, updated from it and passed to
	 * saveSettings.
	 */
	private List<FormField> settings;
	private final JMessageBar messageBar = new JMessageBar();

	public ConfigurationPanel(Configurable configurable, CaTIES_ConfigurationProperties conf) {
		super(configurable.getName());
		this.configurable = configurable;
		this.conf = conf;
	}

	protected void init() {
		settings = configurable.loadSettings(conf);
	}

	protected List<FormField> getFormFields() {
		return settings;
	}

	public void loadUI() {
		super.loadUI();
		JButton saveButton = new JButton("Save");
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		JPanel actionPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		actionPanel.add(messageBar);
		actionPanel.add(saveButton);
		// contentPanel comes from the superclass form; placing the bar at SOUTH keeps it under the
		// fields.
		contentPanel.add(actionPanel, BorderLayout.SOUTH);
	}

	/**
	 * Saves the form's values; the message bar tells how it went.
	 */
	public void save() {
		// Runs before saveSettings so the list that is saved reflects the form, not the values as
		// first loaded.
		updateSettings(settings);
		try {
			// Only IOException is caught here; any other exception from saveSettings reaches the
			// button's listener instead of the message bar.
			int files = configurable.saveSettings(conf, settings);
			messageBar.setMessage(JMessageBar.MSG_TYPE_SUCCESS, "Saved to " + files + " file(s).");
		} catch (IOException e) {
			messageBar.setMessage(JMessageBar.MSG_TYPE_ERROR, "Could not save: " + e.getMessage());
		}
	}

	public String getControlName() {
		return configurable.getName();
	}

	/**
	 * Nothing is reloaded when the tab is shown, so the form keeps the values from init or from
	 * the last edit.
	 */
	public void willAppear() {
	}

	public void willDisappear() {
	}
}
