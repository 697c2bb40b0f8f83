/*
 * Starts the TIES control panel desktop tool: it finds the installation folder, loads the shared
 * configuration properties singleton from it, then opens a window and fills it with panels. The
 * folder comes from the first of four sources that yields one: a directory given as the first
 * argument, the installer cookie, the path of the code source this class was loaded from, or a
 * folder chooser dialog. The folder is kept in a static field that loadConfigurationProperties,
 * loadConfigFromOtherFiles and detectInstalledComponents read, so it must be set before they run.
 * Which configuration panels appear depends on which pipeline directories exist under that folder.
 */
package edu.jalvanex.opi.caBIG.caTIES.control.panel;

import com.google.common.base.Joiner;

import edu.jalvanex.opi.caBIG.caTIES.client.ApplicationLauncher;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_Aesthetics;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.UIUtilities;
import edu.jalvanex.opi.caBIG.caTIES.control.panel.configuration.CoderConfigurable;
import edu.jalvanex.opi.caBIG.caTIES.control.panel.configuration.ConfigurationPanel;
import edu.jalvanex.opi.caBIG.caTIES.control.panel.configuration.ConfigurationUtils;
import edu.jalvanex.opi.caBIG.caTIES.control.panel.configuration.DatabaseDashboardPanel;
import edu.jalvanex.opi.caBIG.caTIES.control.panel.configuration.DeidConfigurable;
import edu.jalvanex.opi.caBIG.caTIES.control.panel.configuration.DelimitedConfigurable;
import edu.jalvanex.opi.caBIG.caTIES.control.panel.configuration.HL7Configurable;
import edu.jalvanex.opi.caBIG.caTIES.control.panel.configuration.IndexConfigurable;
import edu.jalvanex.opi.caBIG.caTIES.control.panel.configuration.InstalledComponents;
import edu.jalvanex.opi.caBIG.caTIES.control.panel.configuration.TerminologyConfigurable;
import edu.jalvanex.opi.caBIG.caTIES.control.panel.utilities.DataCleanupUtilityPanel;
import edu.jalvanex.opi.caBIG.caTIES.control.panel.utilities.DocumentLookup;
import edu.jalvanex.opi.caBIG.caTIES.control.panel.utilities.HIPAAScrubberUtility;
import edu.jalvanex.opi.caBIG.caTIES.control.panel.utilities.NodeUpgraderUtility;
import edu.jalvanex.opi.caBIG.caTIES.control.panel.utilities.StructuredDataLoaderUtility;
import edu.jalvanex.opi.caBIG.caTIES.control.panel.utilities.UtilityPanel;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_ConfigurationProperties;

import java.awt.Dimension;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class TIES_ControlPanelUILauncher extends JPanel  {

	//Where caTIES is installed
	private static File tiesInstallationFolder;


	/**
	 * Order matters here: the look and feel is set up first, the folder must be resolved before
	 * the configuration is read, and the window is built only after loading succeeded. If no
	 * folder is found or the chooser is cancelled, main returns without showing anything.
	 */
	public static void main(String[] args) throws InvocationTargetException, InterruptedException {
		ApplicationLauncher.doUIManagerSetup();

		///////////////////////
		//
		// GET INSTALLATION PATH
		//
		///////////////////////
		
		// The invocation can add an arg[0] containing the installation path.
		if (args.length > 0 && new File(args[0]).isDirectory()) {
			// An argument that is not an existing directory is ignored, and the cookie is tried
			// instead.
			tiesInstallationFolder = new File(args[0]);
		} else {
			// Try to read it from the installer cookie.
			tiesInstallationFolder = detectTIESInstallationFromCookie();
		}

		// Try to derive the path from the location of this class.
		if (tiesInstallationFolder == null ) {
			// Reached both when the cookie gave nothing and when the cookie path did not exist.
			tiesInstallationFolder = detectTIESInstallation();
		}

		// Ask user for the path.
		if (tiesInstallationFolder == null) {
			// invokeAndWait blocks the main thread until the dialog closes, so the null check
			// below sees the user's choice; cancelling leaves the field null.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					JFileChooser fc = new JFileChooser();
					fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					fc.setDialogTitle("Select TIES Installation Location");
					int returnVal = fc.showDialog(null, "Select");
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						tiesInstallationFolder = fc.getSelectedFile();
					}
				}
			});
		}
		
		///////////////////////
		//
		// LOAD PARAMETERS AND UI
		//
		///////////////////////

		if (tiesInstallationFolder != null) {

			System.out.println("Using TIES Installation at: " + tiesInstallationFolder.getAbsolutePath());

			// Load Configuration properties.
			if (!loadConfigurationProperties()) {
				// Returning here ends main before any window is created.
				System.err.println("Could not load configuration file. The control panel should be run from the <tiesinstallation>/configuration directory.");
				return;
			}



			// Swing components are created on the event dispatch thread, and panels are installed
			// only after the frame is visible.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					TIES_ControlPanelUI cp = createAndShowGUI(tiesInstallationFolder);
					installPanels(cp);
				}
			});
		}
	}

	/**
	 * Returns null when the cookie yields no location or when that location does not exist on
	 * disk.
	 */
	private static File detectTIESInstallationFromCookie() {

		String loc = ConfigurationUtils.loadInstallLocationFromInstallerCookie();
		if (loc == null) {
			return null;
		}
		final File installPath = new File(loc);
		if (installPath.exists()) {
			return installPath;
		} else {
			return null;
		}
	}

	/**
	 * Fills the configuration singleton, which the panels later share, from the properties file
	 * found under the installation folder. Returns false when no file path is found, when loading
	 * reports failure, or when an exception is thrown, whose stack trace is printed. If the file
	 * leaves the installation directory unset, it is filled in from the resolved folder.
	 */
	private static boolean loadConfigurationProperties() {

		CaTIES_ConfigurationProperties conf = CaTIES_ConfigurationProperties.getInstance();
		ConfigurationUtils cu = new ConfigurationUtils(conf);


		// There is a TIES installation. Try to instantiate the Configuration properties.
		String path = ConfigurationUtils.getConfigurationFilePath(tiesInstallationFolder);
		if (path == null) {
			return false;
		}

		try {
			boolean success = cu.loadPropertiesFile(path);
			if (!success) {
				return false;
			} 
			if (conf.getInstallationDirectoryPath() == null) {
				loadConfigFromOtherFiles();
			}

			return true;
		}  catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Only the installation directory is filled in, set to the absolute path of the folder
	 * resolved in main.
	 */
	private static void loadConfigFromOtherFiles() {
		CaTIES_ConfigurationProperties conf = CaTIES_ConfigurationProperties.getInstance();
		conf.setInstallationDirectoryPath(tiesInstallationFolder.getAbsolutePath());
	}


	/**
	 * Installs the database dashboard first, then one configuration panel per detected component,
	 * then the utility panels without any condition. The terminology panel needs either the TIES
	 * or the index pipeline. For example, a folder with only pipelines/IndexPipeController gets
	 * the terminology and index panels but no coder panel.
	 */
	protected static void installPanels(TIES_ControlPanelUI cp) {
		CaTIES_ConfigurationProperties conf = CaTIES_ConfigurationProperties.getInstance();

		cp.install(new DatabaseDashboardPanel(conf));
		InstalledComponents ic = detectInstalledComponents();

		if (ic.isTiesInstalled() || ic.isIndexInstalled()) {
			cp.install(new ConfigurationPanel(new TerminologyConfigurable(), conf));		
		}
		if (ic.isDelimInstalled()) {
			cp.install(new ConfigurationPanel(new DelimitedConfigurable(), conf));			
		}
		if (ic.isHL7Installed()) {
			cp.install(new ConfigurationPanel(new HL7Configurable(), conf));			
		}
		if (ic.isDeidInstalled()) {
			cp.install(new ConfigurationPanel(new DeidConfigurable(), conf));			
		}
		if (ic.isTiesInstalled()) {
			cp.install(new ConfigurationPanel(new CoderConfigurable(), conf));
		}
		if (ic.isIndexInstalled()) {
			cp.install(new ConfigurationPanel(new IndexConfigurable(), conf));
		}
		cp.install(new UtilityPanel(new HIPAAScrubberUtility(conf)));			
		cp.install(new UtilityPanel(new edu.jalvanex.opi.caBIG.caTIES.control.panel.utilities.PatientNameScrubberUtility(conf)));
		cp.install(new UtilityPanel(new NodeUpgraderUtility(conf)));
		cp.install(new DocumentLookup(conf));
		cp.install(new DataCleanupUtilityPanel(conf));
		cp.install(new UtilityPanel(new StructuredDataLoaderUtility(conf)));	
	}

	/**
	 * Takes the path of the jar or class directory this class came from and cuts it just before
	 * the first occurrence of configuration. For /opt/ties/configuration/cp.jar that gives
	 * /opt/ties/. If the word is absent, indexOf returns -1 and substring throws, and the catch
	 * turns that into a printed message and null.
	 */
	private static File detectTIESInstallation() {
		try {
			// Going through toURI().getPath() decodes escapes such as %20, so the File matches the
			// real path on disk.
			String jarPath = TIES_ControlPanelUILauncher.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
			final File jarFile = new File(jarPath);

			String path = jarFile.getAbsolutePath().substring(0, jarFile.getAbsolutePath().indexOf("configuration"));

			final File installPath = new File(path);
			if (installPath.exists()) {
				return installPath;
			} else {
				return null;
			}

		} catch (Exception e) {
			System.err.println(e.getMessage());
			return null;
		}
	}

	/**
	 * The frame's close action exits the JVM. setLocationRelativeTo(null) runs while the frame has
	 * no size yet, and UIUtilities.centerFrame is called after sizing and showing.
	 */
	private static TIES_ControlPanelUI createAndShowGUI(File installFolder) {
		// Create and set up the window.
		final JFrame frame = new JFrame("TIES Control Panel");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE
		);
		frame.setIconImages(CaTIES_Aesthetics.ICONS_TIES_SETTINGS_LOGOS);

		//Create and set up the content pane.
		final TIES_ControlPanelUI cp = new TIES_ControlPanelUI();
		frame.setContentPane(cp);

		//Display the window.
		frame.setLocationRelativeTo(null);
		frame.setSize(new Dimension(800,600));
		frame.setVisible(true);
		UIUtilities.centerFrame(frame);
		return cp;
	}


	/**
	 * Probes eleven fixed subfolders of pipelines under the installation folder and records
	 * whether each exists as a directory. A missing path and a plain file both count as not
	 * installed. Joining with File.separator gives, for example,
	 * tiesHome\pipelines\HL7ImportPipeController on Windows. Only the TIES, index, delimited, HL7
	 * and deid flags are read by installPanels; the JMS and consumer/producer flags are stored in
	 * the result but not read there.
	 */
	private static InstalledComponents detectInstalledComponents() {
		
		Joiner osDependentSlashJoiner = Joiner.on(File.separator);
		
		String tiesHome = tiesInstallationFolder.getAbsolutePath();
	
		String indexPath = osDependentSlashJoiner.join(tiesHome,"pipelines", "IndexPipeController" );
		String mIndexPath = osDependentSlashJoiner.join(tiesHome,"pipelines", "JMSIndexPipeController" );
		String tiesPath = osDependentSlashJoiner.join(tiesHome,"pipelines", "TiesPipeController");
		String mtiesPath = osDependentSlashJoiner.join(tiesHome, "pipelines","JMSTiesPipeController" );
		String delimPath = osDependentSlashJoiner.join(tiesHome, "pipelines","DelimitedFileImporter" );
		String coderConsumerPath = osDependentSlashJoiner.join(tiesHome, "pipelines", "JMSCoderConsumer");
		String coderProducerPath = osDependentSlashJoiner.join(tiesHome, "pipelines", "JMSCoderProducer");
		String indexerConsumerPath = osDependentSlashJoiner.join(tiesHome, "pipelines", "JMSIndexerConsumer");
		String indexerProducerPath = osDependentSlashJoiner.join(tiesHome, "pipelines", "JMSIndexerProducer");
		String hl7Path = osDependentSlashJoiner.join(tiesHome, "pipelines", "HL7ImportPipeController");
	    String deidPath = osDependentSlashJoiner.join(tiesHome, "pipelines", "DeidPipeController");

		boolean isHL7Installed = false;
		if (new File(hl7Path).isDirectory()) {
			isHL7Installed = true;
		}    	
		boolean isDeidInstalled = false;
		if (new File(deidPath).isDirectory()) {
			isDeidInstalled = true;
		}

		boolean isDelimInstalled = false;
		if (new File(delimPath).isDirectory()) {
			isDelimInstalled = true;
		}
		boolean isTiesInstalled = false;
		if (new File(tiesPath).isDirectory()) {
			isTiesInstalled = true;
		}
		boolean isJMSTiesInstalled = false;
		if (new File(mtiesPath).isDirectory()) {
			isJMSTiesInstalled = true;
		}
		boolean isIndexInstalled = false;
		if (new File(indexPath).isDirectory()) {
			isIndexInstalled = true;
		}
		boolean isJMSIndexInstalled = false;
		if (new File(mIndexPath).isDirectory()) {
			isJMSIndexInstalled = true;
		}
		
		boolean isICInstalled = false;
		if (new File(indexerConsumerPath).isDirectory()) {
			isICInstalled = true;
		}
		
		boolean isIPInstalled = false;
		if (new File(indexerProducerPath).isDirectory()) {
			isIPInstalled = true;
		}
		
		boolean isCCInstalled = false;
		if (new File(coderConsumerPath).isDirectory()) {
			isCCInstalled = true;
		}
		
		boolean isCPInstalled = false;
		if (new File(coderProducerPath).isDirectory()) {
			isCPInstalled = true;
		}
		
		

		InstalledComponents installedComponents = new InstalledComponents();
		installedComponents.setDelimInstalled(isDelimInstalled);
		installedComponents.setDeidInstalled(isDeidInstalled);
		installedComponents.setHL7Installed(isHL7Installed);
		installedComponents.setIndexInstalled(isIndexInstalled);
		installedComponents.setJMSIndexInstalled(isJMSIndexInstalled);
		installedComponents.setTiesInstalled(isTiesInstalled);
		installedComponents.setJMSTiesInstalled(isJMSTiesInstalled);
		installedComponents.setCCInstalled(isCCInstalled);
		installedComponents.setCPInstalled(isCPInstalled);
		installedComponents.setICInstalled(isICInstalled);
		installedComponents.setIPInstalled(isIPInstalled);

		return installedComponents;
	}


}
