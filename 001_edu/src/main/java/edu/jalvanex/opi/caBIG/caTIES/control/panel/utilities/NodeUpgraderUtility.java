/*
 * Runs the database update step as a short task with four progress units. It reports the task
 * length and Running, waits one second, and ends as Stopped if a stop was requested by then.
 * Otherwise it moves progress to 3, calls touchDatabases with the configuration, moves progress to
 * 4 and reports Finished. A private helper downloads caties.jar into the installation's temp
 * directory from a hub address held in system properties.
 */
package edu.jalvanex.opi.caBIG.caTIES.control.panel.utilities;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.forms.fields.FormField;
import edu.jalvanex.opi.caBIG.caTIES.common.GeneralUtilities;
import edu.jalvanex.opi.caBIG.caTIES.control.panel.configuration.ConfigurationUtils;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_ConfigurationProperties;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_InstallerDatabaseUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class NodeUpgraderUtility extends DatabaseUtility {
	public NodeUpgraderUtility(CaTIES_ConfigurationProperties conf) {
		super(conf);
	}

	/**
	 * This utility takes no settings, so the returned list is empty.
	 */
	public List<FormField> getDefaultSettings() {
		return new ArrayList<FormField>();
	}
	public String getName() {
		return "Database Updater";
	}
	
	public String getActionButtonLabel() {
		return "Update";
	}
	
	public boolean runOnFirstView() {
		return false;
	}
	protected void start() {
		try {
			stopRequested=false;
			// Four units: three are credited before the database call and one after it, so a
			// failure leaves progress at 3 of 4.
			long totalCount = 4;
			long count = 0;
			
			firePropertyChange(PROPERTY_TASK_LENGTH_LONG, new Long(totalCount));
			firePropertyChange(PROPERTY_STATUS, PROPERTY_STATUS_RUNNING);
			
			try {
				// An interrupted sleep is only printed, and the run continues to the stop check.
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			if (stopRequested) {
				firePropertyChange(PROPERTY_STATUS, PROPERTY_STATUS_STOPPED);
				return;
			}		
			
			count+=3;
			firePropertyChange(PROPERTY_PROGRESS_LONG, new Long(count));
			
			System.out.println("-------------------------------------------");
			
			firePropertyChange(PROPERTY_PROGRESS_MESSAGE_STRING, "Updating databases...");
			// Any exception from the update is caught below, which reports Failed. destroy() runs
			// in every case.
			CaTIES_InstallerDatabaseUtils.touchDatabases(this.conf);
			
			count++;
			firePropertyChange(PROPERTY_PROGRESS_LONG, new Long(count));
			firePropertyChange(PROPERTY_STATUS, PROPERTY_STATUS_FINISHED);
			
		} catch (Exception e) {
			e.printStackTrace();
			firePropertyChange(PROPERTY_STATUS, PROPERTY_STATUS_FAILED);
			return;
		} finally {
			destroy();
		}
	}
	/**
	 * Replaces any existing temp/caties.jar, creating the directory if needed, then fills it from
	 * the hub's installer/jars/unsigned path. It returns the local path. If either system property
	 * is unset, the URL contains the text "null" in its place.
	 */
	private String downloadLatestJarFromWeb() throws Exception
	{
		String tempJarPath = ConfigurationUtils.osDependentSlashJoiner.join(conf.getInstallationDirectoryPath(), "temp", "caties.jar");
		File tempCaTIESJarFile = new File(tempJarPath);
		
		// An existing file that cannot be deleted, or a directory that cannot be created, stops
		// the method with an IOException before any download.
		if(tempCaTIESJarFile.exists() && !tempCaTIESJarFile.delete())
			throw new IOException("Could not replace caties.jar file in temp.");
		
		if(!tempCaTIESJarFile.getParentFile().exists() && !tempCaTIESJarFile.getParentFile().mkdirs())
			throw new IOException("Could not create directory: " + tempCaTIESJarFile.getParentFile().getAbsolutePath());
		
		tempCaTIESJarFile.createNewFile();
		
		String hubServerIp = System.getProperty("caties.hub.ip");
		String hubServerPort = System.getProperty("caties.hub.port");
		String sourceFilePath =  "http://" + hubServerIp + ":" + hubServerPort + "/" +
			"installer" + "/" +  "jars" + "/" + "unsigned" + "/" + "caties.jar";
		URL caTIESJARWebURL = new URL(sourceFilePath);
		GeneralUtilities.downloadFileFromURL(tempCaTIESJarFile, caTIESJARWebURL);
		
		return tempJarPath;
	}

}
