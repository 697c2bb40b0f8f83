package edu.jalvanex.opi.caBIG.caTIES.installer.ui.pages;

import com.google.common.base.Joiner;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.utils.FilterFlowAesthetics;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_Aesthetics;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.JMessageBar;
import edu.jalvanex.opi.caBIG.caTIES.control.panel.configuration.ConfigurationUtils;
import edu.jalvanex.opi.caBIG.caTIES.installer.InstallerDefaults;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.MatteBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.ciscavate.cjwizard.WizardPage;
import org.ciscavate.cjwizard.WizardSettings;

public class InstallLocationPage extends WizardPage
{
	private JTextField installLocation;
	private JTextField jmsServerURI;
	private JMessageBar msgBar;

	private JButton validateParamsB;
	private JMessageBar vmsgBar;
	
	/**
	 * The order matters: loadDefaults runs before the listeners are attached, so its setText calls
	 * do not trigger validation. loadUIFromExistingInstallation runs after, so a JMS URL it loads
	 * does trigger it.
	 */
	public InstallLocationPage(String title, String description)
	{
		super(title, description);
		initGUI();
		loadDefaults();
		addTextFieldListeners();
		loadUIFromExistingInstallation();
	}

	private void initGUI()
	{
		// Next stays disabled until updateUIForLocation has accepted the current field values.
		setNextEnabled(false);

		installLocation = new JTextField();
		jmsServerURI = new JTextField();

		// These names serve as property keys: loadDefaults looks up the default location by
		// installLocation's name, and "caties.jms.uri" is the same key that
		// loadExistingValuesFromPropertyFile reads from variables.txt.
		installLocation.setName("caties.dir");
		jmsServerURI.setName("caties.jms.uri");
		
		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);
		
		GridBagConstraints gc = new GridBagConstraints();

		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridwidth = 2;

		gc.weightx = 0;
		gc.weighty = 0;

		gc.anchor = GridBagConstraints.WEST;
		gc.insets = FilterFlowAesthetics.installerFirstRowInsets;

		add(new JLabel("TIES Installation Location"), gc);

		gc.gridy = 1;
		gc.weightx = 0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = FilterFlowAesthetics.installerRowInsets;
		gc.anchor = GridBagConstraints.CENTER;

		add(installLocation, gc);

		JButton changeButton = new JButton("Change...");
		gc.gridy = 2;
		gc.weightx = 1;
		gc.weighty = 0;
		gc.insets = FilterFlowAesthetics.installerRowInsets;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.NORTHEAST;

		add(changeButton, gc);

		JButton changeButton2 = new JButton("Change...");

		gc.gridx = 0;
		gc.gridy = 3;

		gc.weightx = 0;
		gc.weighty = 0;

		gc.anchor = GridBagConstraints.WEST;
		gc.insets = FilterFlowAesthetics.installerFirstRowInsets;

		add(new JLabel("JMS Server URL (optional)"), gc);

		gc.gridy = 4;
		gc.weightx = 0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = FilterFlowAesthetics.installerRowInsets;
		gc.anchor = GridBagConstraints.CENTER;

		add(jmsServerURI, gc);

		vmsgBar = new JMessageBar(JMessageBar.MSG_TYPE_NOMESSAGE, "");

		gc.gridx = 0;
		gc.gridy = 5;
		gc.gridwidth = 1;
		gc.weightx = 1;
		gc.weighty = 0;
		gc.ipadx = 5;
		gc.ipady = 6;
		gc.insets = FilterFlowAesthetics.installerFirstColumnInsets;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.anchor = GridBagConstraints.NORTHEAST;

		add(vmsgBar, gc);

		gc.gridx = 1;
		gc.gridy = 5;
		gc.weightx = 0;
		gc.weighty = 0;
		gc.ipadx = 0;
		gc.ipady = 0;
		gc.insets = FilterFlowAesthetics.installerColumnInsets;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.NORTH;

		validateParamsB = new JButton("Check Connection");
		add(validateParamsB, gc);

		// The empty panel with weighty 1 absorbs the page's spare vertical space, so msgBar in row
		// 6 stays pinned to the bottom.
		gc.gridx = 0;
		gc.gridy = 5;
		gc.gridwidth = 2;
		gc.weightx = 1;
		gc.weighty = 1;
		gc.fill = GridBagConstraints.BOTH;

		add(new JPanel(), gc);

		msgBar = new JMessageBar();

		// The one-pixel top border separates the status bar from the form above it.
		msgBar.setBorder(new MatteBorder(1, 0, 0, 0, CaTIES_Aesthetics.LightGrayColor));

		gc.gridy = 6;
		gc.weightx = 1;
		gc.weighty = 0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.ipadx = 5;
		gc.ipady = 8;
		gc.insets = new Insets(0, 0, 0, 0);
		gc.anchor = GridBagConstraints.SOUTH;

		add(msgBar, gc);

		changeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				JFileChooser fc = new JFileChooser();
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

				// After an approved choice, setText already fires the document listener, so the
				// explicit updateUIForLocation call below runs validation a second time. On cancel
				// it still refreshes the messages for the unchanged text.
				int returnVal = fc.showOpenDialog(InstallLocationPage.this);

				if (returnVal == JFileChooser.APPROVE_OPTION)
				{
					installLocation.setText(fc.getSelectedFile().getAbsolutePath());
				}

				updateUIForLocation();
			}
		});
		
		validateParamsB.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0){
				checkJMSConnection();
			}
		});
		
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, CaTIES_Aesthetics.getFrameBorderColor()));
		// msgBar stays hidden until updateUIForLocation or updateUIForJMSURL decides to show it.
		msgBar.setVisible(false);
	}

	/**
	 * Shared by both text fields, so editing either one revalidates the whole page. changedUpdate
	 * is left empty because attribute changes do not alter the plain text.
	 */
	DocumentListener locationDocumentListener = new DocumentListener()
	{
		public void removeUpdate(DocumentEvent e)
		{
			updateUIForLocation();
		}

		public void insertUpdate(DocumentEvent e)
		{
			updateUIForLocation();
		}

		public void changedUpdate(DocumentEvent e)
		{
			
		}
	};
	
	DocumentListener mmtxLocationDocumentListener = new DocumentListener()
	{
		public void removeUpdate(DocumentEvent e)
		{
			updateUIForMMTXLocation();
		}

		public void insertUpdate(DocumentEvent e)
		{
			updateUIForMMTXLocation();
		}

		public void changedUpdate(DocumentEvent e)
		{
			
		}
	};	
	
	/**
	 * addTextFieldListeners and removeTextFieldListeners must stay paired; adding twice without
	 * removing would register the listener twice and run validation twice per edit.
	 */
	public void addTextFieldListeners()
	{
		installLocation.getDocument().addDocumentListener(locationDocumentListener);
		jmsServerURI.getDocument().addDocumentListener(locationDocumentListener);
	}
	
	public void removeTextFieldListeners()
	{
		installLocation.getDocument().removeDocumentListener(locationDocumentListener);
		jmsServerURI.getDocument().removeDocumentListener(locationDocumentListener);
	}

	/**
	 * If the directory or its configuration/variables.txt is missing, only
	 * installer.existing.install=false is recorded. Otherwise the version is taken from the Tomcat
	 * jar, the install is marked existing with the embedded database off, and matching lines in
	 * variables.txt are copied into settings. A caties.application.version line is read after the
	 * jar, so it replaces the jar's version.
	 */
	protected void loadSettingsFromExistingInstallation(WizardSettings settings)
	{
		// if the install location does not exist return
		if (!checkLocation())
		{
			settings.put("installer.existing.install", new Boolean(false));
			return;
		}

		Joiner osDependentSlashJoiner = Joiner.on(File.separator);
		String propertiesFilePath = osDependentSlashJoiner.join(installLocation.getText().trim(),
				"configuration", "variables.txt");

		File originalFile = new File(propertiesFilePath);
		if (!originalFile.exists())
		{
			settings.put("installer.existing.install", new Boolean(false));
			return;
		}

		existingVersion = ConfigurationUtils.loadVersionFromTomcatJar(installLocation.getText().trim());
		if (existingVersion != null)
		{
			settings.put("installer.existing.version", existingVersion);
		}
		
		settings.put("installer.existing.install", new Boolean(true));
		settings.put("installer.use.embedded.database", new Boolean(false));
		
		BufferedReader input = null;
		try
		{
			input = new BufferedReader(new FileReader(originalFile));

			String line = null; // not declared within while loop
			// Keys are matched with startsWith on the untrimmed line, so a line with leading
			// whitespace is skipped. When a key appears more than once, the last occurrence wins.
			while ((line = input.readLine()) != null)
			{
				// the new variable will always override the old variable
				if (line.startsWith("caties.application.version"))
				{
					settings.put("installer.existing.version", ConfigurationUtils.splitAndReturnSecond(line));
				}

				// the new variable will always override the old variable
				if (line.startsWith("caties.hibernate.driver"))
				{
					settings.put("caties.hibernate.driver", ConfigurationUtils.splitAndReturnSecond(line));
				}

				// the new variable will always override the old variable
				if (line.startsWith("caties.hibernate.dialect"))
				{
					settings.put("caties.hibernate.dialect", ConfigurationUtils.splitAndReturnSecond(line));
				}

				
				// the new variable will always override the old variable
				if (line.startsWith("caties.public.database.url"))
				{
					// keep the URL only up to the first slash after the host part
					String url = ConfigurationUtils.splitAndReturnSecond(line);
					int index = url.indexOf("/", url.indexOf("//") + 2);

					if (index > 0)
					{
						url = url.substring(0, index);
					}

					settings.put("caties.public.database.url", url);
				}

				// the new variable will always override the old variable
				if (line.startsWith("caties.public.database.username"))
				{
					settings.put("caties.public.database.username", ConfigurationUtils.splitAndReturnSecond(line));
				}

				// the new variable will always override the old variable
				if (line.startsWith("caties.public.database.password"))
				{
					settings.put("caties.public.database.password", ConfigurationUtils.splitAndReturnSecond(line));
				}

				// the new variable will always override the old variable
				if (line.startsWith("caties.private.database.url"))
				{
					// keep the URL only up to the first slash after the host part
					String url = ConfigurationUtils.splitAndReturnSecond(line);
					int index = url.indexOf("/", url.indexOf("//") + 2);

					if (index > 0)
					{
						url = url.substring(0, index);
					}

					settings.put("caties.private.database.url", url);
				}

				// the new variable will always override the old variable
				if (line.startsWith("caties.private.database.username"))
				{
					settings.put("caties.private.database.username", ConfigurationUtils.splitAndReturnSecond(line));
				}

				// the new variable will always override the old variable
				if (line.startsWith("caties.private.database.password"))
				{
					settings.put("caties.private.database.password", ConfigurationUtils.splitAndReturnSecond(line));
				}
			}
		}
		catch (IOException e)
		{
			// A read failure is only printed; settings already put, including
			// installer.existing.install=true, remain.
			e.printStackTrace();
		}
		finally
		{
			if (input != null)
			{
				try
				{
					input.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Only the caties.jms.uri key is read. The trimmed line is used for matching, but the
	 * untrimmed line is passed to splitAndReturnSecond. Each setText fires the document listener,
	 * so the page revalidates while reading.
	 */
	protected void loadExistingValuesFromPropertyFile(File propertyFile)
	{
		if(!propertyFile.exists())
			return;
		
		BufferedReader input = null;
		try
		{
			input = new BufferedReader(new FileReader(propertyFile));

			String line = null; // not declared within while loop
			while ((line = input.readLine()) != null)
			{
				String trimmedLine = line.trim();

				if (trimmedLine.startsWith("caties.jms.uri"))
				{
					jmsServerURI.setText(ConfigurationUtils.splitAndReturnSecond(line));
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (input != null)
			{
				try
				{
					input.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	
	
	/**
	 * Set both from the installer cookie and from loadSettingsFromExistingInstallation; it holds
	 * the Tomcat-jar version of the current location, or null if none was found.
	 */
	private String existingVersion;

	public void loadDefaults()
	{
		installLocation.setText(InstallerDefaults.getDefaultForProperty(installLocation.getName()));
		loadFromInstallerCookie();
	}

	/**
	 * Returns true only when a previous install path was recorded. That path replaces the default
	 * and is also used to read the existing version.
	 */
	private boolean loadFromInstallerCookie()
	{
		String installationPath = ConfigurationUtils.loadInstallLocationFromInstallerCookie();

		if (installationPath != null)
		{
			installLocation.setText(installationPath);
			existingVersion = ConfigurationUtils.loadVersionFromTomcatJar(installLocation.getText());
			return true;
		}

		return false;
	}

	/**
	 * Empty hook, called by updateUIForLocation once the location message carries no warning or
	 * error.
	 */
	protected void updateUIForMMTXLocation()
	{

	}

	/**
	 * Listeners are detached for the whole method and reattached on every return path. Any new
	 * early return must do the same, or the fields would stop validating.
	 */
	private void updateUIForLocation()
	{
		removeTextFieldListeners();
		
		String loc = installLocation.getText().trim();

		if(loc.length() == 0)
		{
			addTextFieldListeners();
			setNextEnabled(false);
			return;
		}
		
		// updateUIForJMSURL returns false for both an empty and an invalid URL. The isEmpty test
		// lets an empty URL through, so only a non-empty, non-tcp URL blocks Next, and its error
		// stays shown in msgBar.
		if (!updateUIForJMSURL() && !jmsServerURI.getText().isEmpty())
		{
			addTextFieldListeners();
			setNextEnabled(false);
			return;
		}
		
		setNextEnabled(true);

		msgBar.setVisible(true);
		if (checkLocation())
		{
			// Long paths are shortened for the message bar. A 40-character path becomes its first
			// 32 characters plus "...", which is 35 characters in total.
			if (loc.length() > 35)
			{
				loc = loc.substring(0, 32) + "...";
			}

			Joiner osDependentSlashJoiner = Joiner.on(File.separator);
			String propertiesFilePath = osDependentSlashJoiner.join(installLocation.getText().trim(),
					"configuration", "variables.txt");

			File propFile = new File(propertiesFilePath);

			if (propFile.exists())
			{
				msgBar.setMessage(JMessageBar.MSG_TYPE_WARNING, "Existing installation detected at " + loc + ".");
			}
			else
			{
				msgBar.setMessage(JMessageBar.MSG_TYPE_WARNING, loc
						+ " already exists. Any files will be overwritten.");
			}
		}
		else
		{
			msgBar.setMessage(JMessageBar.MSG_TYPE_SUCCESS, loc + " does not exist and will be created.");
		}
		
		if(!msgBar.hasWarningOrError())
		{
			updateUIForMMTXLocation();
		}

		addTextFieldListeners();
	}

	private boolean checkLocation()
	{
		String s = installLocation.getText().trim();

		if (s.length() == 0)
		{
			return false;
		}

		File f = new File(s);
		return f.exists();
	}

	/**
	 * Shows the same three location messages as updateUIForLocation without touching Next. It also
	 * loads the JMS URL when an existing installation is found.
	 */
	private void loadUIFromExistingInstallation()
	{
		String loc = installLocation.getText().trim();

		if (checkLocation())
		{
			Joiner osDependentSlashJoiner = Joiner.on(File.separator);
			String propertiesFilePath = osDependentSlashJoiner.join(installLocation.getText().trim(),
					"configuration", "variables.txt");

			File propFile = new File(propertiesFilePath);

			if (propFile.exists())
			{
				loadExistingValuesFromPropertyFile(propFile);
				msgBar.setMessage(JMessageBar.MSG_TYPE_WARNING, "Existing installation detected at " + loc + ".");
			}
			else
			{
				msgBar.setMessage(JMessageBar.MSG_TYPE_WARNING, loc
						+ " already exists. Any files will be overwritten.");
			}
		}
		else
		{
			msgBar.setMessage(JMessageBar.MSG_TYPE_SUCCESS, loc + " does not exist and will be created.");
		}
	}
	
	/**
	 * The check is case-insensitive and only looks at the scheme prefix. It shows the error in
	 * msgBar for a non-tcp URL and hides msgBar otherwise.
	 */
	private boolean updateUIForJMSURL()
	{
		String s = jmsServerURI.getText().toLowerCase();
		
		if(s.isEmpty())
		{
			msgBar.setVisible(false);
			return false;
		}
		
		if(!s.startsWith("tcp://"))
		{
			msgBar.setVisible(true);
			msgBar.setMessage(JMessageBar.MSG_TYPE_ERROR, "the JMS URL you specified is not a valid TCP URL");
			return false;
		}
		
		msgBar.setVisible(false);
		return true;
	}
	
	
	private void checkJMSConnection()
	{
		try {			
			if(updateUIForJMSURL())
			{
				URI u = new URI(jmsServerURI.getText());
	
				Socket clientSocket = new Socket(u.getHost(), u.getPort());
				clientSocket.close();
				
				vmsgBar.setMessage(JMessageBar.MSG_TYPE_SUCCESS, "Successfully connected to JMS Provider");
			}
		} catch (UnknownHostException e) {
			vmsgBar.setMessage(JMessageBar.MSG_TYPE_ERROR, "Could not reach JMS Provider.");
		} catch (IOException e) {
			vmsgBar.setMessage(JMessageBar.MSG_TYPE_ERROR, "Could not reach JMS Provider.");
		} catch (URISyntaxException e) {
			vmsgBar.setMessage(JMessageBar.MSG_TYPE_ERROR, "the JMS URI you specified is not a valid TCP URI");
		} catch (IllegalArgumentException e){
			vmsgBar.setMessage(JMessageBar.MSG_TYPE_ERROR, "the JMS URI you specified does not have a valid port specified.");
		}
	
	}
	
	
	/**
	 * super stores the page's own values first, and loadSettingsFromExistingInstallation runs
	 * after it. Where the two share a key, the value from variables.txt is what remains.
	 */
	@Override
	public void updateSettings(final WizardSettings settings)
	{
		super.updateSettings(settings);
		loadSettingsFromExistingInstallation(settings);
	}
}
