/*
 * Builds a wizard page for the two database servers: six labelled fields, an embedded-MySQL check
 * box and a connection test button. Every edit in any field reruns checkFields, which lets Next on
 * only while both server URLs and both users hold text, and rendering runs the same check so the
 * page opens in the right state. Check Connection copies the fields into the shared configuration
 * singleton and asks the installer to reach both servers, reporting the outcome in the message
 * bar. Each component's name is a settings key such as caties.public.database.url, and the error
 * messages show that name.
 */
package edu.jalvanex.opi.caBIG.caTIES.installer.ui.pages;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.JMessageBar;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_ConfigurationProperties;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_Installer;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.SystemUtils;
import org.ciscavate.cjwizard.WizardPage;
import org.ciscavate.cjwizard.WizardSettings;

/**
 * The public and the private database servers (URL without a database, user, password), and on
 * Windows the choice of the embedded MySQL instead. A server URL and user are required.
 */
public class DatabaseConfigurationPage extends WizardPage {

	/**
	 * The URL fields start at a local MySQL server on its default port 3306 and name no database;
	 * the user fields start empty.
	 */
	private final JTextField publicUrl = field("caties.public.database.url", "jdbc:mysql://localhost:3306");
	private final JTextField publicUser = field("caties.public.database.username", "");
	/**
	 * The password fields are JPasswordField instances typed as JTextField so they fit the same
	 * fields array and are read with getText.
	 */
	private final JTextField publicPassword = password("caties.public.database.password");
	private final JTextField privateUrl = field("caties.private.database.url", "jdbc:mysql://localhost:3306");
	private final JTextField privateUser = field("caties.private.database.username", "");
	private final JTextField privatePassword = password("caties.private.database.password");
	private final JCheckBox embedded = new JCheckBox("Use the embedded MySQL server");
	private final JMessageBar msgBar = new JMessageBar();

	public DatabaseConfigurationPage(String title, String description) {
		super(title, description);
		setLayout(new BorderLayout());
		JPanel p = new JPanel(new GridLayout(0, 2, 5, 5));
		// Labels pair with fields by index, so both arrays must keep the same order and length.
		String[] labels = { "Public server URL", "Public user", "Public password", "Private server URL", "Private user",
				"Private password" };
		JTextField[] fields = { publicUrl, publicUser, publicPassword, privateUrl, privateUser, privatePassword };
		DocumentListener check = new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { checkFields(); }
			public void removeUpdate(DocumentEvent e) { checkFields(); }
			// Plain text documents do not fire attribute changes, so only inserts and removals
			// need to recheck.
			public void changedUpdate(DocumentEvent e) { }
		};
		for (int i = 0; i < fields.length; i++) {
			p.add(new JLabel(labels[i]));
			p.add(fields[i]);
			// One listener serves all six fields, but checkFields looks at only four of them, so a
			// password edit rechecks without changing the outcome.
			fields[i].getDocument().addDocumentListener(check);
		}
		embedded.setName("installer.use.embedded.database");
		// On any other system the box is still shown but disabled, so it stays unticked unless set
		// elsewhere.
		embedded.setEnabled(SystemUtils.IS_OS_WINDOWS);
		p.add(embedded);
		JButton checkB = new JButton("Check Connection");
		checkB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { checkConnection(); }
		});
		p.add(checkB);
		p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		add(p, BorderLayout.NORTH);
		add(msgBar, BorderLayout.SOUTH);
	}

	private static JTextField field(String name, String text) {
		JTextField f = new JTextField(text);
		f.setName(name);
		return f;
	}

	private static JTextField password(String name) {
		JTextField f = new JPasswordField();
		f.setName(name);
		return f;
	}

	@Override
	public void rendering(List<WizardPage> path, WizardSettings settings) {
		super.rendering(path, settings);
		// The check runs on each render, so Next is already right before the user types anything.
		checkFields();
	}

	/** Next is refused while a server URL or user is blank. */
	private void checkFields() {
		// The first blank field in this order wins the message: with the public user and the
		// private URL both blank, the bar names caties.public.database.username.
		for (JTextComponent f : new JTextComponent[] { publicUrl, publicUser, privateUrl, privateUser }) {
			// Whitespace alone counts as blank.
			if (f.getText().trim().length() == 0) {
				msgBar.setMessage(JMessageBar.MSG_TYPE_ERROR, f.getName() + " is required.");
				setNextEnabled(false);
				return;
			}
		}
		msgBar.setMessage(JMessageBar.MSG_TYPE_NOMESSAGE, "");
		setNextEnabled(true);
	}

	private void checkConnection() {
		// The values go into the singleton even when the test then fails, so later steps see
		// whatever was last tested.
		CaTIES_ConfigurationProperties c = CaTIES_ConfigurationProperties.getInstance();
		// Only the URLs are trimmed; users and passwords are passed exactly as typed.
		c.setPublicJDBCURL(publicUrl.getText().trim());
		c.setPublicDatabaseUserName(publicUser.getText());
		c.setPublicDatabasePassword(publicPassword.getText());
		c.setPrivateJDBCURL(privateUrl.getText().trim());
		c.setPrivateDatabaseUserName(privateUser.getText());
		c.setPrivateDatabasePassword(privatePassword.getText());
		try {
			// This runs on the Swing event thread, so the window waits until both connections have
			// been tried.
			CaTIES_Installer.checkExternalDB(c);
			msgBar.setMessage(JMessageBar.MSG_TYPE_SUCCESS, "Connected to both database servers.");
		} catch (Exception e) {
			msgBar.setMessage(JMessageBar.MSG_TYPE_ERROR, "Could not connect: " + e.getMessage());
		}
	}
}
