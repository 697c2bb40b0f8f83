package edu.jalvanex.opi.caBIG.caTIES.installer.task;

import com.google.common.base.Joiner;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_Constants;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_Utils;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_ConfigurationProperties;
import edu.jalvanex.opi.caBIG.caTIES.installer.InstallerConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Update the service properties files in each tomcat's dai directory.
 * 
 * -backup <installationdirectory>/<tomcat>/dai/<file> into <installationdirectory>/<tomcat>/dai/backup_<existing version>/<file>
 * 
 * -read <installationdirectory>/<tomcat>/dai/<file>
 * -remove all caties.command.processor.* entries
 * -add the command processors from InstallerConstants
 *
 */
public class CaTIES_InstallationTaskUpdateFiles extends CaTIES_InstallationTask
{
	private Logger logger = Logger.getLogger(CaTIES_InstallationTaskUpdateFiles.class);
	
	/**
	 * The configuration.
	 */
	private CaTIES_ConfigurationProperties configuration;
	
	
	public CaTIES_InstallationTaskUpdateFiles(CaTIES_ConfigurationProperties configuration)
	{
		this.configuration = configuration;
	}


	/** 
	 * {@inheritDoc}
	 */
	public void execute() throws Exception
	{
		logger.debug("Started " + this.getClass().getSimpleName());
		updateServicePropertyFiles();
		logger.debug("Completed " + this.getClass().getSimpleName());
	}
	
	private void updateServicePropertyFiles() throws FileNotFoundException, IOException
	{
		backupServiceProperties();
		updateServiceProperties();

	}
	
	private void backupServiceProperties() 
	{
		System.out.println("Backing up files...");
		try
		{
			backupDaiServicePropertiesFile("tomcatPub", "ActivityProdAdministratorServicesDispatcher.properties", false);
			backupDaiServicePropertiesFile("tomcatPub", "ActivityProdAnonymousEncryptedServicesDispatcher.properties", false);
			backupDaiServicePropertiesFile("tomcatPub", "ActivityProdPreliminaryUserServicesDispatcher.properties", false);
			backupDaiServicePropertiesFile("tomcatPub", "ActivityProdResearcherServicesDispatcher.properties", false);
			backupDaiServicePropertiesFile("tomcatPub", "ActivityProdUserServicesDispatcher.properties", false);
			backupDaiServicePropertiesFile("tomcatPub", "ActivityTestAdministratorServicesDispatcher.properties", true);
			backupDaiServicePropertiesFile("tomcatPub", "ActivityTestAnonymousEncryptedServicesDispatcher.properties", true);
			backupDaiServicePropertiesFile("tomcatPub", "ActivityTestPreliminaryUserServicesDispatcher.properties", true);
			backupDaiServicePropertiesFile("tomcatPub", "ActivityTestResearcherServicesDispatcher.properties", true);
			backupDaiServicePropertiesFile("tomcatPub", "ActivityTestUserServicesDispatcher.properties", true);
			System.out.println("Public Tomcat Backups in " + getOrCreateBackupDirPath("tomcatPub"));
			backupDaiServicePropertiesFile("tomcatPvt", "ActivityProdAdministratorServicesDispatcher.properties", false);
			backupDaiServicePropertiesFile("tomcatPvt", "ActivityProdHonestBrokerServicesDispatcher.properties", false);
			backupDaiServicePropertiesFile("tomcatPvt", "ActivityTestAdministratorServicesDispatcher.properties", true);
			backupDaiServicePropertiesFile("tomcatPvt", "ActivityTestHonestBrokerServicesDispatcher.properties", true);
			System.out.println("Private Tomcat Backups in " + getOrCreateBackupDirPath("tomcatPvt"));
		}
		catch(IOException e)
		{
			e.printStackTrace();
			logger.warn("Could not backup property files before update. Will still proceed, however rollback will not be possible...");
		}
	}

	/**
	 * Backup a single .properties file to its tomcat's backups directory
	 * 
	 * @param tomcatDir tomcat directory string
	 * @param filename properties filename string
	 * @param forPrivate is this file for a private node?
	 * @throws IOException
	 */
	private void backupDaiServicePropertiesFile(String tomcatDir, String filename, boolean forPrivate) throws IOException
	{
		String filePath = osDependentSlashJoiner.join(this.configuration.getInstallationDirectoryPath(), tomcatDir, CaTIES_Constants.DIR_DAI, filename);
		File srcFile = new File(filePath);
		if(!srcFile.exists())
			return;
		
		String backupDirPath = this.getOrCreateBackupDirPath(tomcatDir);
		File backupFile = new File(osDependentSlashJoiner.join(backupDirPath,filename));
		
		CaTIES_Utils.copyFile(srcFile, backupFile);
		
	}
	
	/**
	 * Get the backups directory for the given tomcat. Create if it doesn't exist.
	 * 
	 * @param tomcatDir tomcatdir to get or create backups dir in
	 * @return the absolute path to where backups go
	 */
	private String getOrCreateBackupDirPath(String tomcatDir)
	{
		String filePath = osDependentSlashJoiner.join(this.configuration.getInstallationDirectoryPath(), tomcatDir, CaTIES_Constants.DIR_DAI);
		File f = new File(filePath);
		if(!f.exists())
			return null;
		
		String existingVer = this.configuration.getExistingInstallationVersion();
		if(existingVer == null)
			existingVer = "Legacy";
		String backupDirName = "backup_"+existingVer;
		
		f = new File(filePath + File.separator + backupDirName);
		f.mkdir();
		if(f.exists())
			return f.getAbsolutePath();
		else
			return null;

	}

	private void updateServiceProperties() throws FileNotFoundException, IOException
	{
		updateDaiServicePropertiesFile("tomcatPub", "ActivityProdAdministratorServicesDispatcher.properties", false);
		updateDaiServicePropertiesFile("tomcatPub", "ActivityProdAnonymousEncryptedServicesDispatcher.properties", false);
		updateDaiServicePropertiesFile("tomcatPub", "ActivityProdPreliminaryUserServicesDispatcher.properties", false);
		updateDaiServicePropertiesFile("tomcatPub", "ActivityProdResearcherServicesDispatcher.properties", false);
		updateDaiServicePropertiesFile("tomcatPub", "ActivityProdUserServicesDispatcher.properties", false);
		updateDaiServicePropertiesFile("tomcatPub", "ActivityTestAdministratorServicesDispatcher.properties", false);
		updateDaiServicePropertiesFile("tomcatPub", "ActivityTestAnonymousEncryptedServicesDispatcher.properties", false);
		updateDaiServicePropertiesFile("tomcatPub", "ActivityTestPreliminaryUserServicesDispatcher.properties", false);
		updateDaiServicePropertiesFile("tomcatPub", "ActivityTestResearcherServicesDispatcher.properties", false);
		updateDaiServicePropertiesFile("tomcatPub", "ActivityTestUserServicesDispatcher.properties", false);
		updateDaiServicePropertiesFile("tomcatPvt", "ActivityProdAdministratorServicesDispatcher.properties", true);
		updateDaiServicePropertiesFile("tomcatPvt", "ActivityProdHonestBrokerServicesDispatcher.properties", true);
		updateDaiServicePropertiesFile("tomcatPvt", "ActivityTestAdministratorServicesDispatcher.properties", true);
		updateDaiServicePropertiesFile("tomcatPvt", "ActivityTestHonestBrokerServicesDispatcher.properties", true);

	}
	
	
	
	private Joiner osDependentSlashJoiner = Joiner.on(File.separator);
	/**
	 * Update the service properties file
	 * 
	 * @param tomcatServerName tomcat server name (i.e. tomcatPub)
	 * @param fileName properties file name
	 * @param isPrivate is this file in the private node?
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private void updateDaiServicePropertiesFile(String tomcatServerName, String fileName, boolean isPrivate) throws FileNotFoundException, IOException
	{
		System.out.println("Updating " + fileName);
		String filePath = osDependentSlashJoiner.join(this.configuration.getInstallationDirectoryPath(), tomcatServerName, CaTIES_Constants.DIR_DAI, fileName);
		
		Properties prop = new Properties();
		try(FileInputStream in = new FileInputStream(filePath))
		{
			prop.load(in);
		}
		
		//remove existing cps
		CaTIES_InstallationTaskUpdateFiles.this.removeCommandProcessorProperties(prop);
		
		//add the new ones
		if(!CaTIES_InstallationTaskUpdateFiles.this.addCommandProcessorProperties(prop, fileName, isPrivate))
		{
			System.out.println("Could not find " + (isPrivate? "private" : "public") + " command processors for property file:" + fileName);
		}
		
		try(FileOutputStream out = new FileOutputStream(filePath))
		{
			prop.store(out,null);
		}
		
		
	}
	
	/**
	 * Add new command processor properties to the .properties object
	 * 
	 * @param prop object to add to
	 * @param fileName file to add to
	 * @param isPrivate is this file in the private node?
	 * @return flag for success
	 */
	private boolean addCommandProcessorProperties(Properties prop, String fileName, boolean isPrivate)
	{
		List<Class> cpList = InstallerConstants.getCommandProcessorsForService(fileName, isPrivate);
	
		if(cpList == null)
			return false;
		
		for(int i=0; i<cpList.size(); i++)
		{
			Class c = cpList.get(i);
			prop.put("caties.command.processor."+i, c.getCanonicalName());
		}
		return true;
	}
	
	/**
	 * Remove all command processor entries so that we can replace them.
	 * 
	 * @param prop .properties object to remove from
	 */
	private void removeCommandProcessorProperties(Properties prop)
	{
		List<Object> keysToRemove = new ArrayList<Object>();
		for(Object key : prop.keySet())
		{
			if(key.toString().startsWith("caties.command.processor"))
				keysToRemove.add(key);
		}
		for(Object key : keysToRemove)
		{
			prop.remove(key);
		}
	}
	
	public static void main(String[] args)
	{
		CaTIES_ConfigurationProperties configuration = CaTIES_ConfigurationProperties.getInstance();
		configuration.setInstallationDirectoryPath("C:/sandbox/updatertest");
		
		CaTIES_InstallationTaskUpdateFiles task = new CaTIES_InstallationTaskUpdateFiles(configuration);
		try
		{
			task.execute();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	

}
