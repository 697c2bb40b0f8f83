/*
 * Shows one utility as a tab: loadUI builds a settings form from the utility's settings, a
 * read-only message log, and a bar holding a progress bar and a single start/stop button. Pressing
 * the button in its START state copies the form's values into the utility's settings list and runs
 * the utility's runnable on a new thread named after the utility. The utility reports back through
 * property change events. These are moved to the event thread and turned into progress, log lines
 * and the button's state. loadUI must run before the tab is used, since the form and the button
 * exist only after it.
 */
package edu.jalvanex.opi.caBIG.caTIES.control.panel.utilities;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.forms.FormPanel;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.forms.TIES_InputFormPanel;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.forms.fields.FormField;
import edu.jalvanex.opi.caBIG.caTIES.control.panel.IControlPanel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * A tab that runs one utility: its settings form on top, its progress messages in the middle, and
 * a progress bar with the action button below. The utility runs on its own thread; its reports
 * update the tab on the event thread.
 */
public class UtilityPanel extends JPanel implements IControlPanel {

	/**
	 * Action commands of the one button; the current command, not the label, decides whether a
	 * click starts or stops the utility.
	 */
	protected static final String START = "START";
	protected static final String STOP = "STOP";

	protected IUtility utility;
	protected JPanel contentPanel;
	protected FormPanel formPanel;
	/**
	 * Hidden until the utility reports that it runs; its maximum and value come from the task
	 * length and progress events.
	 */
	protected JProgressBar progressBar = new JProgressBar();
	protected JButton actionButton;
	private final JTextArea messageArea = new JTextArea(10, 40);

	public UtilityPanel(IUtility utility) {
		this.utility = utility;
	}

	public String getControlName() {
		return utility.getName();
	}

	public void loadUI() {
		// The form takes its fields from the utility's own settings list, so the values the form
		// later writes land in the list the run reads.
		TIES_InputFormPanel form = new TIES_InputFormPanel(utility.getName()) {
			protected List<FormField> getFormFields() {
				return utility.getSettings();
			}

			protected void init() {
			}
		};
		form.loadUI();
		formPanel = form;
		messageArea.setEditable(false);

		contentPanel = new JPanel(new BorderLayout());
		contentPanel.add(formPanel, BorderLayout.NORTH);
		contentPanel.add(new JScrollPane(messageArea), BorderLayout.CENTER);
		contentPanel.add(buildActionPanel(), BorderLayout.SOUTH);
		setLayout(new BorderLayout());
		add(contentPanel, BorderLayout.CENTER);

		// The utility fires its events from its worker thread, so each one is handed to
		// invokeLater and applied on the event thread, where Swing components may be changed.
		utility.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(final PropertyChangeEvent evt) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						showProgress(evt.getPropertyName(), evt.getNewValue());
					}
				});
			}
		});
	}

	protected JPanel buildActionPanel() {
		JPanel panel = new JPanel(new FlowLayout());
		progressBar.setStringPainted(true);
		progressBar.setVisible(false);
		panel.add(progressBar);

		actionButton = new JButton(utility.getActionButtonLabel());
		actionButton.setActionCommand(START);
		actionButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getActionCommand().equals(START)) {
					List<FormField> settings = getSettings();
					updateSettings(settings);
					// The button turns into Stop only when the utility reports its running status,
					// not here.
					new Thread(utility.getRunnable(settings), utility.getName()).start();
				} else {
					utility.stop();
				}
			}
		});
		panel.add(actionButton);
		return panel;
	}

	/**
	 * Chooses the action by property name and ignores any other name. A running status puts the
	 * tab into its stop state, and any other status puts it back into its start state, so a
	 * finished or failed run frees the form again.
	 */
	private void showProgress(String property, Object value) {
		if (IUtility.PROPERTY_TASK_LENGTH_LONG.equals(property)) {
			progressBar.setMaximum(((Long) value).intValue());
		} else if (IUtility.PROPERTY_PROGRESS_LONG.equals(property)) {
			progressBar.setValue(((Long) value).intValue());
		} else if (IUtility.PROPERTY_PROGRESS_MESSAGE_STRING.equals(property)) {
			messageArea.append(IUtility.TIMEFORMAT.format(new Date()) + "   " + value + "\n");
		} else if (IUtility.PROPERTY_STATUS.equals(property)) {
			messageArea.append(IUtility.TIMEFORMAT.format(new Date()) + "   " + value + "\n");
			if (IUtility.PROPERTY_STATUS_RUNNING.equals(value)) {
				doStopUI(actionButton);
			} else {
				doStartUI(actionButton);
			}
		}
	}

	/**
	 * The settings the next run takes: the utility's own list.
	 */
	public List<FormField> getSettings() {
		return utility.getSettings();
	}

	/**
	 * Copies the form's values into the settings.
	 */
	public void updateSettings(List<FormField> settings) {
		formPanel.updateSettings(settings);
	}

	/**
	 * The tab as it is when the utility is not running: the button starts it.
	 */
	protected void doStartUI(JButton actionButton) {
		formPanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		actionButton.setText(utility.getActionButtonLabel());
		actionButton.setActionCommand(START);
		progressBar.setVisible(false);
		formPanel.setEnabled(true);
	}

	/**
	 * The tab while the utility runs: the button stops it.
	 */
	protected void doStopUI(JButton actionButton) {
		formPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		actionButton.setText("Stop");
		actionButton.setActionCommand(STOP);
		progressBar.setValue(0);
		progressBar.setVisible(true);
		formPanel.setEnabled(false);
	}

	public void willAppear() {
	}

	public void willDisappear() {
	}
}
