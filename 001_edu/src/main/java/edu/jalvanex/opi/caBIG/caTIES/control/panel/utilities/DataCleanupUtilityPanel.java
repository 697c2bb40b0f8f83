/*
 * A Swing panel runs the cleanup utility from two buttons, Analyze and Cleanup, that share one
 * START/STOP command scheme. The clicked button sets analyzeOnly, doStart copies it into the
 * ANALYZEONLY setting and runs the utility on a new thread, and doStopUI and doStartUI turn only
 * that button into Stop and back while the other is disabled during the run.
 */
package edu.jalvanex.opi.caBIG.caTIES.control.panel.utilities;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.forms.fields.FormField;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_ConfigurationProperties;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

public class DataCleanupUtilityPanel extends UtilityPanel {
	/**
	 * Set by whichever button was clicked last; doStartUI and doStopUI read it to pick which
	 * button to relabel and which to disable or enable.
	 */
	boolean analyzeOnly = true;
	private JButton analyzeButton;
	private Thread utilityThread;

	public DataCleanupUtilityPanel(CaTIES_ConfigurationProperties conf) {
		super(new DataCleanupUtility(conf));
	}

	public void loadUI() {
		super.loadUI();
		contentPanel.add(new JPanel(), BorderLayout.NORTH);
	}

	protected JPanel buildActionPanel() {
		JPanel panel = new JPanel(new FlowLayout());

		progressBar.setStringPainted(true);
		progressBar.setVisible(false);
		panel.add(progressBar);

		analyzeButton = makeAnalyzeButton();

		actionButton = makeActionButton();

		panel.add(analyzeButton);
		panel.add(actionButton);

		return panel;
	}

	private JButton makeAnalyzeButton() {
		JButton button = new JButton("Analyze");
		button.setActionCommand(START);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				analyzeOnly = true;
				// The same button starts a run or, once relabelled Stop with the STOP command,
				// stops it.
				if (e.getActionCommand().equals(START)) {
					doStart();
				} else {
					doStop();
				}
			}
		});

		return button;
	}

	private JButton makeActionButton() {
		JButton button = new JButton("Cleanup");
		button.setActionCommand(START);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				analyzeOnly = false;
				if (e.getActionCommand().equals(START)) {
					doStart();
				} else {
					doStop();
				}
			}
		});

		return button;
	}

	/**
	 * The ANALYZEONLY value is overwritten after updateSettings, so the clicked button decides the
	 * mode whatever the form holds.
	 */
	private void doStart() {
		List<FormField> settings = getSettings();
		updateSettings(settings);
		for (FormField field : settings) {
			if (field.getProperty().equals(
					DataCleanupUtility.SETTING_ANALYZEONLY)) {
				field.setValue(new Boolean(analyzeOnly));
			}
		}

		// Each start creates a new thread, so the utility runs off the event thread.
		utilityThread = new Thread(utility.getRunnable(getSettings()),
				utility.getName());
		utilityThread.start();
	}

	private void doStop() {
		utility.stop();
	}

	protected void doStartUI(JButton actionButton) {
		formPanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

		if (analyzeOnly) {
			analyzeButton.setText("Analyze");
			analyzeButton.setActionCommand(START);
			actionButton.setEnabled(true);
		} else {
			actionButton.setText("Cleanup");
			actionButton.setActionCommand(START);
			analyzeButton.setEnabled(true);
		}
		progressBar.setVisible(false);
		formPanel.setEnabled(true);
	}

	/**
	 * Enters the running state: wait cursor, progress reset to 0 and shown, form disabled.
	 */
	protected void doStopUI(JButton actionButton) {
		formPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		if (analyzeOnly) {
			analyzeButton.setText("Stop");
			analyzeButton.setActionCommand(STOP);
			actionButton.setEnabled(false);
		} else {
			actionButton.setText("Stop");
			actionButton.setActionCommand(STOP);
			analyzeButton.setEnabled(false);
		}

		progressBar.setValue(0);
		progressBar.setVisible(true);
		formPanel.setEnabled(false);
	}
}
