/*
 * Replaces the caties.jar shared by the installation's pipelines with a fresh copy fetched over
 * HTTP from the hub named by the caties.hub.ip and caties.hub.port system properties. The jar is
 * downloaded to a side file next to configuration/lib/caties.jar and swapped in for that file. It
 * is then used as the single source copied into each pipeline's lib directory. The configuration
 * copy must be replaced first, because every pipeline copy is taken from it.
 */
package edu.jalvanex.opi.caBIG.caTIES.installer.task;

import com.google.common.base.Joiner;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_Utils;
import edu.jalvanex.opi.caBIG.caTIES.common.GeneralUtilities;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_ConfigurationProperties;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * Downloads caties.jar from the hub into the configuration/lib dir and copies it over the 
 * caties.jar in the lib dir of each pipeline where one exists.
 *
 */
public class CaTIES_InstallationTaskUpdatePipelineJARS extends CaTIES_InstallationTask
{
	private Logger logger = Logger.getLogger(CaTIES_InstallationTaskUpdatePipelineJARS.class);
	/**
	 * The configuration.
	 */
	private CaTIES_ConfigurationProperties configuration;
	
	
	public CaTIES_InstallationTaskUpdatePipelineJARS(CaTIES_ConfigurationProperties configuration)
	{
		this.configuration = configuration;
	}

	/** 
	 * {@inheritDoc}
	 */
	public void execute() throws IOException
	{
		Joiner osDependentSlashJoiner = Joiner.on(File.separator);
		logger.debug("Started " + this.getClass().getSimpleName());
		// Every path ends in caties.jar under the installation directory; for example, with
		// installation directory /opt/caties and separator /, indexPath becomes
		// /opt/caties/pipelines/IndexPipeController/lib/caties.jar.
		String configPath	 	 	= osDependentSlashJoiner.join(this.configuration.getInstallationDirectoryPath(), "configuration", "lib", "caties.jar");
		String indexPath		 	= osDependentSlashJoiner.join(this.configuration.getInstallationDirectoryPath(), "pipelines", "IndexPipeController", "lib", "caties.jar");
		String mIndexPath 		 	= osDependentSlashJoiner.join(this.configuration.getInstallationDirectoryPath(), "pipelines", "JMSIndexPipeController", "lib", "caties.jar");
		String tiesPath			 	= osDependentSlashJoiner.join(this.configuration.getInstallationDirectoryPath(), "pipelines", "TiesPipeController", "lib", "caties.jar");
		String mtiesPath	  	 	= osDependentSlashJoiner.join(this.configuration.getInstallationDirectoryPath(), "pipelines", "JMSTiesPipeController", "lib", "caties.jar");
		String coderConsumerPath    = osDependentSlashJoiner.join(this.configuration.getInstallationDirectoryPath(), "pipelines", "JMSCoderConsumer", "lib", "caties.jar");
		String coderProducerPath    = osDependentSlashJoiner.join(this.configuration.getInstallationDirectoryPath(), "pipelines", "JMSCoderProducer", "lib", "caties.jar");
		String indexerConsumerPath  = osDependentSlashJoiner.join(this.configuration.getInstallationDirectoryPath(), "pipelines", "JMSIndexerConsumer", "lib", "caties.jar");
		String indexerProducerPath  = osDependentSlashJoiner.join(this.configuration.getInstallationDirectoryPath(), "pipelines", "JMSIndexerProducer", "lib", "caties.jar");
		String hl7Path          	= osDependentSlashJoiner.join(this.configuration.getInstallationDirectoryPath(), "pipelines", "HL7ImportPipeController", "lib", "caties.jar");
		String delimPath          	= osDependentSlashJoiner.join(this.configuration.getInstallationDirectoryPath(), "pipelines", "DelimitedFileImporter", "lib", "caties.jar");
		String deidPath         	= osDependentSlashJoiner.join(this.configuration.getInstallationDirectoryPath(), "pipelines", "DeidPipeController", "lib", "caties.jar");
	
		File configCaTIESJarFile = new File(configPath);
		// The download goes to caties.jar.download beside the live jar, and the live jar is
		// deleted only after the download call returns. If that call throws, the current
		// configuration jar is left in place.
		File downloadedJarFile = new File(configPath + ".download");
		
		//create the empty file that the jar will be copied to
		downloadedJarFile.createNewFile();
		
		//set up the URL that the caties.jar will be retrieved from
		String hubServerIp = System.getProperty("caties.hub.ip");
		// System.getProperty returns null for an unset property, and the string concatenation
		// below then puts the text null into the URL.
		String hubServerPort = System.getProperty("caties.hub.port");
		String sourceFilePath = "http://" + 
								 hubServerIp + ":" + 
								 hubServerPort + "/" + 
								 "installer/jars/unsigned/"  +
								 "caties.jar";
		URL caTIESJARWebURL = new URL(sourceFilePath);
		
		//download
		GeneralUtilities.downloadFileFromURL(downloadedJarFile, caTIESJARWebURL);
		
		//Remove the existing caties.jar in the configuration/lib dir
		if(configCaTIESJarFile.exists())
		{
			// The old jar is deleted before the rename because File.renameTo onto an existing file
			// fails on some platforms. Throwing here stops the task before any pipeline is
			// touched, and the downloaded side file remains on disk.
			if(!configCaTIESJarFile.delete())
				throw new IOException("Could not replace caties.jar file in Configuration.");
		}
		else
			logger.warn("Did not find caties.jar at " + configPath);
		// If no jar was present, the rename still puts the download in place. If the rename fails
		// after a successful delete, the exception is thrown with no caties.jar left in
		// configuration/lib.
		if(!downloadedJarFile.renameTo(configCaTIESJarFile))
			throw new IOException("Could not replace caties.jar file in Configuration.");
		
		//copy replace files
		CaTIES_Utils.replaceFileIfExists(configCaTIESJarFile, new File(tiesPath));
		// These eleven calls, including the one above, all use configCaTIESJarFile as the source,
		// so they must run after the rename. An exception from any call leaves the later pipelines
		// unchanged.
		CaTIES_Utils.replaceFileIfExists(configCaTIESJarFile, new File(mtiesPath));
		CaTIES_Utils.replaceFileIfExists(configCaTIESJarFile, new File(indexPath));
		CaTIES_Utils.replaceFileIfExists(configCaTIESJarFile, new File(mIndexPath));
		CaTIES_Utils.replaceFileIfExists(configCaTIESJarFile, new File(coderConsumerPath));
		CaTIES_Utils.replaceFileIfExists(configCaTIESJarFile, new File(coderProducerPath));
		CaTIES_Utils.replaceFileIfExists(configCaTIESJarFile, new File(indexerConsumerPath));
		CaTIES_Utils.replaceFileIfExists(configCaTIESJarFile, new File(indexerProducerPath));
		CaTIES_Utils.replaceFileIfExists(configCaTIESJarFile, new File(deidPath));
		CaTIES_Utils.replaceFileIfExists(configCaTIESJarFile, new File(hl7Path));
		CaTIES_Utils.replaceFileIfExists(configCaTIESJarFile, new File(delimPath));
	
		logger.debug("Completed " + this.getClass().getSimpleName());
	}

	/** 
	 * Get the configuration.
	 * 
	 * @return the configuration
	 */
	public CaTIES_ConfigurationProperties getConfiguration()
	{
		return configuration;
	}

	/** 
	 * Set the configuration.
	 * 
	 * @param configuration the configuration to set
	 */
	public void setConfiguration(CaTIES_ConfigurationProperties configuration)
	{
		// Later execute calls build every path from this configuration's installation directory.
		this.configuration = configuration;
	}
}
