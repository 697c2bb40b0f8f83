/*
 * Runs the node installer as a Swing wizard. main loads the default property files, and start then
 * checks that the hub URL answers before it sets up logging, the UI defaults and the certificates,
 * and builds the frame on the event thread. Every page shares one WizardSettings map, which is
 * seeded with false install flags. When the wizard finishes, an update or pipelines-only run just
 * closes the window, while any other run registers the node. Registration copies the settings into
 * the CaTIES_ConfigurationProperties singleton, then runs the installer's two register steps and
 * the Tomcat start on a SwingWorker, showing progress on the registration page's message bar.
 */
package edu.jalvanex.opi.caBIG.caTIES.installer.ui;

import edu.jalvanex.opi.caBIG.caTIES.client.ApplicationLauncher;
import edu.jalvanex.opi.caBIG.caTIES.client.config.ClientConfiguration;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_Aesthetics;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.DropShadowBorder;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.UIUtilities;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.JMessageBar;
import edu.jalvanex.opi.caBIG.caTIES.common.GeneralUtilities;
import edu.jalvanex.opi.caBIG.caTIES.common.PasswordUtils;
import edu.jalvanex.opi.caBIG.caTIES.control.panel.configuration.ConfigurationUtils;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.AddressImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.UserImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.UserKeyImpl;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_ConfigurationProperties;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_Installer;
import edu.jalvanex.opi.caBIG.caTIES.installer.InstallerDefaults;
import edu.jalvanex.opi.caBIG.caTIES.installer.ui.pages.RegistrationPage;
import edu.jalvanex.opi.caBIG.caTIES.security.CertificateCopier;
import edu.jalvanex.opi.caBIG.common.ProxyURLFactory;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ContainerEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.LoggerRepository;
import org.ciscavate.cjwizard.FlatWizardSettings;
import org.ciscavate.cjwizard.WizardContainer;
import org.ciscavate.cjwizard.WizardListener;
import org.ciscavate.cjwizard.WizardPage;
import org.ciscavate.cjwizard.WizardSettings;
import org.ciscavate.cjwizard.pagetemplates.DefaultPageTemplate;

public class InstallerUI extends JFrame {

	public static Logger logger = Logger.getLogger(InstallerUI.class);
	
	public static void main(String[] args){
		ApplicationLauncher.loadDefaultPropertyFiles();
		InstallerUI i = new InstallerUI();
		i.start();
	}
	/**
	 * Expects the default property files to be loaded already, as main does first, because the hub
	 * check reads its URL from ClientConfiguration.
	 */
	public void start(){
		Thread.currentThread().setName("TIES Main Thread");
		// On failure this returns before any log4j or UI setup, so no installer frame is ever
		// shown.
		if(!areRequiredPropertiesPresent()){
			JOptionPane.showMessageDialog(null,"Could not reach the TCRN Hub server. The installer cannot continue.","TCRN Hub Server Unreachable", JOptionPane.ERROR_MESSAGE);
			System.err.println("Required properties not initialized properly, or server not reachable. Exiting.");
			return;
		}else{
			ApplicationLauncher.doLog4JSetup();
			ApplicationLauncher.doUIManagerSetup();
			
			// A false result from initCertificates is only logged and installation carries on.
			boolean fileCopyError = CertificateCopier.initCertificates();
			
			if(!fileCopyError)
				logger.error("TCRN Root Certificate could not be copied");
		}
		// The frame and wizard are built on the event dispatch thread, since Swing components must
		// be created and changed there.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Thread.currentThread().setName("TIES Event Dispatch Thread");
				ToolTipManager.sharedInstance().setInitialDelay(200);
				initGUI();
			}
		});
	}
	
	private boolean areRequiredPropertiesPresent(){
		return isHubLocationPresent();
	}

	/**
	 * A null hub URL gives false without any network call; otherwise existsURL on the URL's string
	 * form decides.
	 */
	private boolean isHubLocationPresent(){
		if(ClientConfiguration.getHubLocationURL()==null)
			return false;
		
		String configURL=ClientConfiguration.getHubLocationURL().toString();
		return  GeneralUtilities.existsURL(configURL);		
	}

	private void initGUI() {

		this.setIconImages(CaTIES_Aesthetics.ICONS_CATIES_LOGOS);
		String name = ClientConfiguration.getApplicationName();
		String version = ClientConfiguration.getApplicationVersion();
		// A null version becomes empty so the title never contains "null"; for example name "TIES"
		// with a null version gives "TIES  Installer (...)" with two spaces.
		if (version == null){
			version = "";
		}
		String title = name + " "+ version + " Installer ("+ClientConfiguration.getBuildDate()+")";
		if (isRegistrationOnly()) {title += " - Registration Only";}
		setTitle(title);
		
		final WizardContainer wc = new WizardContainer(new WizardPageFactory(),
				new DefaultPageTemplate(),
				new FlatWizardSettings());

		// The flags must be seeded before any page runs, because onFinished,
		// syncConfigurationWithSettings and WizardPageFactory.createPage unbox them and would
		// throw on a missing key.
		loadDefaultSettings(wc.getSettings());

		wc.setFinishEnabled(false);
		wc.setNextEnabled(true);

				
		wc.addWizardListener(new WizardListener() {

			public void onCanceled(List<WizardPage> path, WizardSettings settings) {
				logger.debug("settings: " + wc.getSettings());
					InstallerUI.this.dispose();
			}

			public void onFinished(List<WizardPage> path, WizardSettings settings) {
				// The last page writes its fields into settings first, so the flags read below
				// include what was entered on that page.
				WizardPage p = path.get(path.size()-1);
				p.updateSettings(settings);
				// If either flag is true the window simply closes; otherwise it stays open while
				// doRegistration runs in the background.
				if((Boolean)(settings.get("installer.update")) 
						|| (Boolean)(settings.get("installer.pipelines.install")))
				{ InstallerUI.this.dispose(); }
				else 
				{ doRegistration(wc,settings);}

			}

			public void onPageChanged(WizardPage newPage, List<WizardPage> path) {
				logger.debug("settings: " + wc.getSettings());
			}

		});
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		getContentPane().add(wc);
		this.setSize(new Dimension(580,800));
		setVisible(true);
		setLocationRelativeTo(null);
	}
	private void loadDefaultSettings(WizardSettings settings){
		settings.put("installer.bridge.install", 	new Boolean(false));
		settings.put("installer.ties.install", 	new Boolean(false));
		settings.put("installer.index.install", 	new Boolean(false));
		settings.put("installer.deid.install", 	new Boolean(false));
		settings.put("installer.delim.install", 	new Boolean(false));
		settings.put("installer.hl7.install", 	new Boolean(false));
		settings.put("installer.update", 			new Boolean(false));
		settings.put("installer.pipelines.install",
													new Boolean(false));
	}

	/**
	 * The match is exact and case-sensitive: "yes" or "true" turn registration-only mode on, while
	 * "TRUE" or "1" do not.
	 */
	public static boolean isRegistrationOnly(){
		String skip = System.getProperty("installer.skipToRegistration");
		if(skip!=null && (skip.equals("yes") || skip.equals("true"))){
			return true;
		}
		return false;
	}
	/**
	 * Also called from doRegistration's background thread. Paths, database, JMS and the worker
	 * defaults are always copied. The organisation, address and admin user are filled only when
	 * this is not an update run. Existing objects in the singleton are reused, so a retried
	 * registration overwrites their fields instead of creating new ones.
	 */
	public static void syncConfigurationWithSettings(final WizardSettings settings){
		CaTIES_ConfigurationProperties c = CaTIES_ConfigurationProperties.getInstance();
		c.setSettings(settings);

		c.setExistingInstallationVersion((String)settings.get("installer.existing.version"));

		// caties.dir must be non-null because replaceWithForwardSlashes dereferences it; the path
		// is set here first because the importer and index directories below are built from it.
		c.setInstallationDirectoryPath(replaceWithForwardSlashes((String)settings.get("caties.dir")));
		c.setMmtxLocation((String)settings.get("caties.mmtx.location"));

		// The JDBC URLs are trimmed so that stray spaces typed into the text fields do not end up
		// in the URL.
		c.setPublicJDBCURL(GeneralUtilities.getNullSafeToString(settings.get("caties.public.database.url")).trim());
		c.setPublicDatabaseUserName((String)settings.get("caties.public.database.username"));
		c.setPublicDatabasePassword((String)settings.get("caties.public.database.password"));

		c.setPrivateJDBCURL(GeneralUtilities.getNullSafeToString(settings.get("caties.private.database.url")).trim());
		c.setPrivateDatabaseUserName((String)settings.get("caties.private.database.username"));
		c.setPrivateDatabasePassword((String)settings.get("caties.private.database.password"));

		c.setJMSURI((String)settings.get("caties.jms.uri"));

		// These worker values come from InstallerDefaults, not from anything the user entered in
		// the wizard.
		c.setHL7ImporterSleepDuration(InstallerDefaults.getDefaultForProperty("caties.hl7importer.sleepsize"));
		// Each directory is the installation path joined with a fixed subfolder, for example
		// "C:/ties" plus "HL7".
		c.setHL7ImporterDirectory(ConfigurationUtils.osDependentSlashJoiner.join(
				c.getInstallationDirectoryPath(), 
				"HL7", 
				new Object[]{}));

		c.setDelimImporterSleepDuration(InstallerDefaults.getDefaultForProperty("caties.delimimporter.sleepsize"));
		c.setDelimImporterDirectory(ConfigurationUtils.osDependentSlashJoiner.join(
				c.getInstallationDirectoryPath(), 
				"DELIMITED", 
				new Object[]{}));

		c.setDeidentifierClassName(InstallerDefaults.getDefaultForProperty("caties.deid.classname"));
		c.setDeidBatchSize(InstallerDefaults.getDefaultForProperty("caties.deid.batchsize"));
		c.setDeidSleepDuration(InstallerDefaults.getDefaultForProperty("caties.deid.sleepsize"));
		c.setDeIDHomeDirectory(InstallerDefaults.getDefaultForProperty("caties.deid.home"));
		c.setCoderSleepDuration(InstallerDefaults.getDefaultForProperty("caties.coder.sleepsize"));
		c.setCoderTerminology(InstallerDefaults.getDefaultForProperty("installer.terminology"));
		c.setCoderProcesses(InstallerDefaults.getDefaultForProperty("caties.coder.processes"));
		c.setIndexerSleepDuration(InstallerDefaults.getDefaultForProperty("caties.indexer.sleepsize"));
		c.setIndexLocation(ConfigurationUtils.osDependentSlashJoiner.join(
				c.getInstallationDirectoryPath(), 
				"indices/PRODINDEX", 
				new Object[]{}));

		// Unboxing relies on the default seeded in loadDefaultSettings; update runs skip
		// everything below and keep the organisation and admin already held by the singleton.
		Boolean update = (Boolean)settings.get("installer.update");
		if(!update){
			OrganizationImpl o = c.getSpokeOrg();
			if(o==null){
				o = new OrganizationImpl();
				c.setSpokeOrg(o);
			}
			c.setUseEmbeddedMySQL((Boolean)settings.get("installer.use.embedded.database"));
			
			o.setName(GeneralUtilities.getNullSafeToString(settings.get("installer.org.name")).trim());
			o.setAbbreviationName(GeneralUtilities.getNullSafeToString(settings.get("installer.org.abbr")).trim());

			// The spoke organisation is always stored as not visible, whatever the settings hold.
			o.setIsVisible(new Boolean(false));
			o.setUuid(GeneralUtilities.getNullSafeToString(settings.get("installer.org.uuid")).trim());
			o.setPrivateIP((String)(settings.get("installer.node.intranet.ip")));
			o.setPublicIP((String)(settings.get("installer.node.internet.ip")));

			o.setPrivateHTTPPort(((String)settings.get("installer.tomcat.private.port")));
			o.setPublicHTTPPort(((String)settings.get("installer.tomcat.public.port")));

			AddressImpl a = c.getAddress();
			if(a==null){
				a = new AddressImpl();
				c.setAddress(a);
			}
			a.setStreet((String)settings.get("installer.admin.street"));
			a.setCity((String)settings.get("installer.admin.city"));
			a.setState((String)settings.get("installer.admin.state"));
			a.setCountry((String)settings.get("installer.admin.country"));
			a.setZipCode((String)settings.get("installer.admin.zipcode"));

			a.setEmailAddress((String)settings.get("installer.admin.email"));
			a.setFaxNumber((String)settings.get("installer.admin.fax"));
			a.setPhoneNumber((String)settings.get("installer.admin.phone"));

			UserImpl u = c.getAdmin();
			if(u==null){
				u = new UserImpl();
				c.setAdmin(u);
			}
			// The admin user holds the same AddressImpl instance that was just filled in, not a
			// copy.
			u.setAddress(a);
			UserKeyImpl uk = u.getUserKey();
			if(uk==null){
				uk = new UserKeyImpl();
				u.setUserKey(uk);
			}					
			u.setFirstName((String)settings.get("installer.admin.firstname"));
			u.setLastName((String)settings.get("installer.admin.lastname"));
			u.setUsername((String)settings.get("installer.admin.username"));

			// The admin is created unlocked but must change the password at first login.
			u.setRequirePasswordChange(true);
			u.setIsLocked(false);

			// Only the salted hash is stored in the user key. A null password leaves the key's
			// password unchanged, and a hashing error is logged without stopping the sync.
			try{
				String pass = (String)settings.get("installer.admin.password");
				if(pass!=null){
					String salted = PasswordUtils.getSaltedHash(pass);
					uk.setPassword(salted);
				}
			}catch(Exception e){
				e.printStackTrace();
				InstallerUI.logger.error(e.getMessage());
			}
		}
	}

	/**
	 * input must be non-null. The regex "\\\\" matches one backslash, so "C:\ties\home" becomes
	 * "C:/ties/home".
	 */
	public static String replaceWithForwardSlashes(final String input){
		if(input.contains("\\")){
			return input.replaceAll("\\\\", "/");
		}
		return input;
	}

	public void doRegistration(final WizardContainer wc, final WizardSettings settings){
		logger.debug("settings: " + wc.getSettings());

		// The cast assumes the last page in the path is the RegistrationPage, which holds when
		// this is reached from onFinished.
		final RegistrationPage rp = (RegistrationPage)wc.getPath().get(wc.getPath().size()-1);
		// The text-field listeners and the Back/Finish buttons stay off while the worker runs;
		// done() restores the listeners, and re-enables the buttons only on failure.
		rp.removeTextFieldListeners();
		rp.getMsgBar().setVisible(true);
		rp.getMsgBar().setMessage(JMessageBar.MSG_TYPE_LOADING, "Registering...");
		wc.setPrevEnabled(false);
		wc.setFinishEnabled(false);
		SwingWorker<String,String> w = new SwingWorker<String,String>(){
			@Override
			protected String doInBackground() throws Exception {

				// This runs off the event thread in a fixed order: sync, register step 1, register
				// step 2, then the Tomcat start.
				syncConfigurationWithSettings(settings);

				CaTIES_Installer installer = new  CaTIES_Installer();
				installer.doRegisterStep1(CaTIES_ConfigurationProperties.getInstance());
				publish("Successfully Registered. Finishing up...");
				installer.doRegisterStep2(CaTIES_ConfigurationProperties.getInstance());
				publish("Starting Tomcats...");
				// Only a Tomcat failure is caught here, since registration has already succeeded
				// by then. Exceptions from the sync or the register steps reach done() as an
				// ExecutionException.
				try{
					installer.startTomcats(CaTIES_ConfigurationProperties.getInstance());
				}catch(Exception e){
					e.printStackTrace();
					return "TOMCATFAILED";
				}
				return "DONE";
			}
			@Override
			protected void process(List<String> chunks) {
				// publish calls may be merged into one batch, so only the newest message is shown.
				rp.getMsgBar().setMessage(JMessageBar.MSG_TYPE_LOADING, chunks.get(chunks.size()-1));
			}

			@Override
			protected void done() {
				rp.addTextFieldListeners();
				try {
					// get() does not block here because done() runs after doInBackground has
					// returned.
					if(get().equals("DONE")){
						JOptionPane.showMessageDialog(InstallerUI.this, "Your TIES node is now ready to use.\n"
								+" Before you login, set the tomcat services to start under " +System.getProperty("user.name") +" account.\n\n" +
								""
								+ "Login Credentials:\n"
								+ "Username: "+settings.get("installer.admin.username")
								+ "\nPassword: "+settings.get("installer.admin.password")
								+ "\nThe TIES Client(http://client-portal.example/app/) will now launch...", 
								"Registration Successful", JOptionPane.PLAIN_MESSAGE);
						InstallerUI.this.dispose();
						UIUtilities.browseURLInSystemBrowser("http://client-portal.example/app/");
					}else if(get().equals("TOMCATFAILED")){
						JOptionPane.showMessageDialog(InstallerUI.this, "You registration was successful "
								+ "but there was a problem installing the Tomcats as Windows Services.\nYou can install them manually.\n\n"
								+ "Your TIES node is now ready to use.\n"
								+ "Login using these credentials:\n"
								+ "Username: "+settings.get("installer.admin.username")
								+ "\nPassword: "+settings.get("installer.admin.password"),
								"Registration Successful, Tomcat Service Installation Failed", JOptionPane.PLAIN_MESSAGE);
						InstallerUI.this.dispose();
					}else{
						JOptionPane.showMessageDialog(InstallerUI.this, "Registration Failed.","Registration Failed",JOptionPane.ERROR_MESSAGE);
						wc.setPrevEnabled(true);
						wc.setFinishEnabled(true);
					}

				} catch (HeadlessException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(InstallerUI.this, e.getMessage(),"Registration Failed",JOptionPane.ERROR_MESSAGE);
					rp.getMsgBar().setMessage(JMessageBar.MSG_TYPE_ERROR, e.getMessage());
					wc.setPrevEnabled(true);
					wc.setFinishEnabled(true);
				}
			}
		};
		// execute returns at once and the worker runs on a background thread.
		w.execute();

	}
}
