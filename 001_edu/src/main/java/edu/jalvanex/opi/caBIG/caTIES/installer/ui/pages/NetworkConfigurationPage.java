/*
 * Wizard page that collects the server's internal and external addresses, plus its public and
 * private HTTP ports under a collapsible Advanced pane, and enables the wizard's Next button only
 * while they pass validation. Each edit to an address field runs checkIPReachability, which
 * resolves both addresses and then hands off to checkPortAvailability. Each edit to a port field
 * runs checkPortAvailability directly, and that check ends by resolving the addresses again
 * through addressesResolve. All checks report through the shared message bar and setNextEnabled.
 * updateSettings writes the two ports into the wizard settings.
 */
package edu.jalvanex.opi.caBIG.caTIES.installer.ui.pages;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.utils.FilterFlowAesthetics;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_Aesthetics;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.SpringUtilities;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.JCollapsibleTitledPane;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.JMessageBar;
import edu.jalvanex.opi.caBIG.caTIES.common.GeneralUtilities;
import edu.jalvanex.opi.caBIG.caTIES.installer.InstallerDefaults;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.border.MatteBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.ciscavate.cjwizard.WizardPage;
import org.ciscavate.cjwizard.WizardSettings;

public class NetworkConfigurationPage extends WizardPage {

	private JTextField intranetAddress;
	/**
	 * Shared by all checks. rendering reads its current type back to decide whether the port check
	 * still needs to run.
	 */
	private JMessageBar msgBar;
	/**
	 * Created in createAdvancedPanel. Their component names double as keys, both for
	 * InstallerDefaults lookups and for the settings written by updateSettings.
	 */
	private JTextField publicPort;
	private JTextField privatePort;

	private JTextField internetAddress;

	public NetworkConfigurationPage(String title, String description) {
		super(title, description);
		// initGUI must run first because loadDefaults writes into the fields it creates. The
		// listeners are already attached by then, so each setText in loadDefaults fires the
		// validation checks.
		initGUI();

		loadDefaults();
	}

	private void loadDefaults() {
		// The external address defaults to this machine's local IP, and the internal one copies
		// it, so both fields start identical.
		internetAddress.setText(GeneralUtilities.getLocalIPAddress());
		intranetAddress.setText(internetAddress.getText());
		
		// While the public port is being set, the private field is still empty. If the public port
		// passes, the private one reports "not a valid integer" until the next statement fills it
		// in and its listener validates again.
		publicPort.setText(InstallerDefaults
				.getDefaultForProperty(publicPort.getName()));
		privatePort.setText(InstallerDefaults
				.getDefaultForProperty(privatePort.getName()));

	}

	private void initGUI() {
		// Next stays disabled until some check reaches the end of checkPortAvailability.
		setNextEnabled(false);
		
		intranetAddress = new JTextField();
		intranetAddress.setName("installer.node.intranet.ip");

		internetAddress = new JTextField();
		internetAddress.setName("installer.node.internet.ip");
		// Only insert and remove events trigger validation; changedUpdate reports attribute
		// changes, not text edits. Every keystroke or setText on either address field therefore
		// runs checkIPReachability again.
		internetAddress.getDocument().addDocumentListener(
				new DocumentListener() {

					@Override
					public void changedUpdate(DocumentEvent e) {
					}

					@Override
					public void insertUpdate(DocumentEvent e) {
						checkIPReachability();
					}

					@Override
					public void removeUpdate(DocumentEvent e) {
						checkIPReachability();
					}

				});

		intranetAddress.getDocument().addDocumentListener(
				new DocumentListener() {

					@Override
					public void changedUpdate(DocumentEvent e) {
					}

					@Override
					public void insertUpdate(DocumentEvent e) {
						checkIPReachability();
					}

					@Override
					public void removeUpdate(DocumentEvent e) {
						checkIPReachability();
					}

				});

		GridBagLayout layout = new GridBagLayout();

		setLayout(layout);

		// One constraints object is reused for every cell, so any field not reset carries over
		// from the previous add.
		GridBagConstraints gc = new GridBagConstraints();

		gc.gridx = 0;
		gc.gridy = 0;
		gc.insets = FilterFlowAesthetics.installerFirstColumnInsets;
		JLabel pvtlabel = new JLabel("Internal Address:");
		add(pvtlabel, gc);

		gc.gridx = 1;
		gc.gridy = 0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = FilterFlowAesthetics.installerColumnInsets;
		add(intranetAddress, gc);

		gc.gridx = 0;
		gc.gridy = 1;
		gc.weightx = 1;
		gc.weighty = 0;
		gc.gridwidth = 2;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.anchor = GridBagConstraints.NORTH;
		gc.insets = FilterFlowAesthetics.installerNearRowInsets;
		JTextArea ta = new JTextArea();
		ta.setLineWrap(true);
		ta.setWrapStyleWord(true);
		ta.setFont(FilterFlowAesthetics.getTextConstraintFont());
		ta.setRows(2);
		ta.setOpaque(false);
		ta
				.setText("Specify either the internal IP address or the domain name that can be used to access the server from inside your institution's firewall.");
		add(ta, gc);

		gc.gridx = 0;
		gc.gridy = 2;
		gc.weightx = 0;
		gc.weighty = 0;
		gc.gridwidth = 1;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.WEST;
		gc.insets = FilterFlowAesthetics.installerFirstColumnInsets;
		JLabel publabel = new JLabel("External Address:");
		add(publabel, gc);

		gc.gridx = 1;
		gc.gridy = 2;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = FilterFlowAesthetics.installerColumnInsets;
		add(internetAddress, gc);

		gc.gridx = 0;
		gc.gridy = 3;
		gc.weightx = 1;
		gc.weighty = 0;
		gc.gridwidth = 2;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.anchor = GridBagConstraints.NORTH;
		gc.insets = FilterFlowAesthetics.installerNearRowInsets;
		ta = new JTextArea();
		ta.setLineWrap(true);
		ta.setWrapStyleWord(true);
		ta.setFont(FilterFlowAesthetics.getTextConstraintFont());
		ta.setRows(2);
		ta.setOpaque(false);
		ta
				.setText("This will be different than the internal address when you server has a different address or domain name to access it from outside the firewall.");
		add(ta, gc);

		final JPanel advancedPanel = createAdvancedPanel();
		final JCollapsibleTitledPane advancedPane = new JCollapsibleTitledPane(
				"Advanced", advancedPanel);
		advancedPane.setBorder(BorderFactory.createEtchedBorder());

		// Only gridy changes here, so the pane inherits gridx 0, gridwidth 2 and anchor NORTH from
		// row 3. weighty 1 makes this row take the spare height, which pushes the message bar to
		// the bottom.
		gc.gridy = 4;
		gc.weightx = 1;
		gc.weighty = 1;
		gc.insets = FilterFlowAesthetics.installerFirstRowInsets;
		gc.fill = GridBagConstraints.HORIZONTAL;
		add(advancedPane, gc);

		msgBar = new JMessageBar();

		msgBar.setBorder(new MatteBorder(1, 0, 0, 0,
				CaTIES_Aesthetics.LightGrayColor));
		gc.gridy = 5;
		gc.weightx = 1;
		gc.weighty = 0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.ipadx = 5;
		gc.ipady = 8;
		// Zero insets let the message bar's top rule reach both edges. ipadx and ipady enlarge its
		// preferred size.
		gc.insets = new Insets(0, 0, 0, 0);
		gc.anchor = GridBagConstraints.WEST;
		add(msgBar, gc);

		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0,
				CaTIES_Aesthetics.getFrameBorderColor()));

		// The Advanced pane starts collapsed, but its port fields are still validated while
		// hidden.
		advancedPane.collapsePane();
	}

	private JPanel createAdvancedPanel() {
		JPanel p = new JPanel(new SpringLayout());
		p.add(new JLabel("Public HTTP Server Port:"));
		publicPort = new JTextField();
		publicPort.setName("installer.tomcat.public.port");
		p.add(publicPort);

		p.add(new JLabel("Private HTTP Server Port:"));
		privatePort = new JTextField();
		privatePort.setName("installer.tomcat.private.port");
		p.add(privatePort);

		// Port edits skip address probing and go straight to checkPortAvailability.
		publicPort.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void changedUpdate(DocumentEvent e) {
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				checkPortAvailability();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				checkPortAvailability();
			}

		});

		privatePort.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void changedUpdate(DocumentEvent e) {
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				checkPortAvailability();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				checkPortAvailability();
			}

		});

		// Lays out the four components as 2 rows by 2 columns in the order they were added (label,
		// field, label, field), with no initial offset and 5-pixel gaps. Adding them in another
		// order would pair labels with the wrong fields.
		SpringUtilities.makeCompactGrid(p, 2, 2, 0, 0, 5, 5);

		p.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));

		return p;
	}

	/**
	 * Resolves and probes each non-blank address on every edit, allowing up to 50 ms per probe.
	 * Among address problems, only a name that fails to resolve disables Next, because the probe's
	 * result is never checked. When the addresses pass, the ports are checked too. Blank fields are
	 * skipped, so empty addresses pass. Any other IOException leaves the
	 * message bar and Next as they were.
	 */
	protected void checkIPReachability() {
		try {
			if (internetAddress.getText().trim().length() > 0) {
				InetAddress ea = InetAddress
						.getByName(internetAddress.getText().trim());
				ea.isReachable(50);
			}

			if (intranetAddress.getText().trim().length() > 0) {
				InetAddress ia = InetAddress
						.getByName(intranetAddress.getText().trim());
				ia.isReachable(50);
			}

			// The type is reset to NOMESSAGE because rendering reads getCurrentType. When
			// checkPortAvailability passes, it only hides the bar and leaves the type unchanged.
			msgBar.setVisible(false);
			msgBar.setMessage(JMessageBar.MSG_TYPE_NOMESSAGE, "");
			checkPortAvailability();

		} catch (UnknownHostException e) {
			msgBar.setVisible(true);
			msgBar.setMessage(JMessageBar.MSG_TYPE_WARNING, "Unknown Host: "
					+ e.getMessage());
			setNextEnabled(false);
		} catch (IOException e) {
		}
	}

	@Override
	public void rendering(List<WizardPage> path, WizardSettings settings) {
		super.rendering(path, settings);

		// Validates each time the page is shown, so Next reflects the current field contents and
		// port availability.
		checkIPReachability();

		// The port check is repeated only when the address check left no error or warning.
		if (msgBar.getCurrentType() != JMessageBar.MSG_TYPE_ERROR
				&& msgBar.getCurrentType() != JMessageBar.MSG_TYPE_WARNING)
			checkPortAvailability();
	}

	protected void checkPortAvailability() {
		// Identical non-empty text, such as 8080 and 8080, is rejected before any binding. Two
		// empty fields skip this test, and the public one then fails as not a valid integer.
		if (publicPort.getText().trim().equals(privatePort.getText().trim())
				&& publicPort.getText().trim().length() > 0) {
			displayErrorMsg("Public and Private HTTP server ports cannot be the same.");
			return;
		}

		// The public port is checked first, and each failure returns at once, so only the first
		// problem is shown.
		int publicPortStatus = checkIPPort(publicPort.getText().trim());
		if (publicPortStatus == 1) {
			displayErrorMsg("Public HTTP server port: "
					+ publicPort.getText().trim() + " is not available.");
			return;
		} else if (publicPortStatus == 2) {
			displayErrorMsg("Public HTTP server port: "
					+ publicPort.getText().trim()
					+ " is not a valid integer");
			return;
		} else if (publicPortStatus == 3) {
			displayErrorMsg("Public HTTP server port: "
					+ publicPort.getText().trim()
					+ " is not in the valid range of [1, 65535]");
			return;
		}

		int privatePortStatus = checkIPPort(privatePort.getText().trim());
		if (privatePortStatus == 1) {
			displayErrorMsg("Private HTTP server port: "
					+ privatePort.getText().trim()
					+ " is not available.");
			return;
		} else if (privatePortStatus == 2) {
			displayErrorMsg("Private HTTP server port: "
					+ privatePort.getText().trim()
					+ " is not a valid integer");
			return;
		} else if (privatePortStatus == 3) {
			displayErrorMsg("Private HTTP server port: "
					+ privatePort.getText().trim()
					+ " is not in the valid range of [1, 65535]");
			return;
		}
		

		// Port edits never pass through checkIPReachability, so the addresses are resolved here
		// before Next is enabled. A name that fails to resolve leaves the Unknown Host warning
		// showing and Next disabled.
		if (!addressesResolve())
			return;
		msgBar.setVisible(false);
		setNextEnabled(true);
	}

	/**
	 * Resolves each non-blank address without probing it. Returns false and shows a warning on the
	 * first unresolvable name; otherwise returns true, including when both fields are blank.
	 */
	private boolean addressesResolve() {
		try {
			if (internetAddress.getText().trim().length() > 0)
				InetAddress.getByName(internetAddress.getText().trim());
			if (intranetAddress.getText().trim().length() > 0)
				InetAddress.getByName(intranetAddress.getText().trim());
			return true;
		} catch (UnknownHostException e) {
			msgBar.setVisible(true);
			msgBar.setMessage(JMessageBar.MSG_TYPE_WARNING, "Unknown Host: "
					+ e.getMessage());
			setNextEnabled(false);
			return false;
		}
	}

	/**
	 * Returns 0 if the port can be bound, 1 if it is in use, 2 if it is not
	 * an integer and 3 if it is outside [1, 65535].
	 */
	public static int checkIPPort(String port) {
		ServerSocket ss = null;
		int status = 0;

		try {
			// Empty text, letters, a lone sign or a value past int range such as 99999999999
			// throws NumberFormatException and gives status 2. Values like -1 or 70000 parse and
			// give status 3.
			int portNumber = Integer.valueOf(port);
			
			if(portNumber < 1 || portNumber > 65535) {
				status = 3;
				return status;
			}
			
			// Binding on all local addresses is the availability test. If the bind is refused, for
			// example because another process holds the port, the constructor throws an
			// IOException and the status is 1.
			ss = new ServerSocket(portNumber);
			ss.setReuseAddress(true);
			status = 0;
		} catch (IOException e) {
			status = 1;
		} catch (NumberFormatException nfe) {
			status = 2;
		} finally {
			// The socket is closed on every path, so a passing check leaves the port free again.
			// On the early return for status 3 it is still null.
			if (ss != null) {
				try {
					ss.close();
				} catch (IOException e) {
				}
			}
		}
		return status;
	}

	/**
	 * Errors use MSG_TYPE_ERROR, unlike the Unknown Host warnings; rendering treats both types as
	 * a failure.
	 */
	private void displayErrorMsg(String errorMsg) {
		msgBar.setVisible(true);
		msgBar.setMessage(JMessageBar.MSG_TYPE_ERROR, errorMsg);
		setNextEnabled(false);
	}

	@Override
	public void updateSettings(WizardSettings settings) {
		super.updateSettings(settings);

		// Only the ports are written here, under their component names. They are trimmed, so
		// surrounding spaces the user typed are not stored.
		settings.put(publicPort.getName(), publicPort.getText().trim());
		settings.put(privatePort.getName(), privatePort.getText().trim());
		
	}
}
