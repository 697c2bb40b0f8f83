/*
 * Rewrites a node installation's configuration files in place so they point at the chosen
 * installation directory and database settings. execute runs a fixed sequence: the shared
 * variables file, the DAI dispatcher properties of both Tomcat servers, their DAI config files,
 * the index and coder paths in the public server's dispatchers, and finally the log4j appender
 * locations. Property rewriting is delegated to ConfigurationUtils.updatePropertiesFile, which is
 * given a file path, the keys to set and a forTest flag. The log and batch files are instead
 * edited line by line into a temporary file that then replaces the original.
 */
package edu.jalvanex.opi.caBIG.caTIES.installer.task;

import com.google.common.base.Joiner;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_Constants;
import edu.jalvanex.opi.caBIG.caTIES.control.panel.configuration.ConfigurationUtils;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_ConfigurationProperties;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_InstallerDatabaseUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class CaTIES_InstallationTaskConfigureNode extends CaTIES_InstallationTask {
	private Logger logger = Logger.getLogger(CaTIES_InstallationTaskConfigureNode.class);
	/**
	 * Source of the installation directory and settings; every path and ConfigurationUtils
	 * instance built here is derived from it at call time.
	 */
	private CaTIES_ConfigurationProperties configuration;
	CaTIES_InstallerDatabaseUtils dbUtils;
	
	public CaTIES_InstallationTaskConfigureNode(CaTIES_ConfigurationProperties configuration){
		this.configuration = configuration;
		this.dbUtils = new CaTIES_InstallerDatabaseUtils(configuration);
	}
	/**
	 * Steps run in the order shown, and an IOException from any step stops the steps after it, so
	 * a failed run can leave earlier files rewritten and later ones untouched.
	 */
	public void execute() throws IOException {
		logger.debug("Started " + this.getClass().getSimpleName());
		updateVariablesFile(configuration);
		updateDaiServicePropertiesFiles();
		updateDaiConfigFiles();

		updateIndicesAndCoderPaths();
		updateLogFiles();
		
		logger.debug("Completed " + this.getClass().getSimpleName());
	}
	/**
	 * Substitutes the installation directory for every $TIES_HOME token in
	 * configuration/run_configuration_tool.bat. It is not part of execute; being public and
	 * static, it needs only a configuration to run.
	 */
	public static void updateConfigurationBatchFile(CaTIES_ConfigurationProperties configuration) throws IOException {
		String propertiesFilePath = ConfigurationUtils.osDependentSlashJoiner.join(configuration.getInstallationDirectoryPath(), "configuration", "run_configuration_tool.bat");
	
		// Output goes to a sibling .tmp file, so the original is read intact while the new content
		// is written.
		File tempFile = new File(propertiesFilePath + ".tmp");
		File originalFile = new File(propertiesFilePath);

		BufferedReader input = null;
		PrintWriter output = null;
		try {
			input = new BufferedReader(new FileReader(originalFile));
			output = new PrintWriter(new FileWriter(tempFile));

			String line = null;
			while ((line = input.readLine()) != null) {
				// String.replace is literal, so the $ needs no escaping and every occurrence on
				// the line is replaced; e.g. with installation path C:\caTIES, 'cd $TIES_HOME\bin'
				// becomes 'cd C:\caTIES\bin'.
				line = line.replace("$TIES_HOME", configuration.getInstallationDirectoryPath());
				output.println(line);
			}
			// PrintWriter hides write failures, so checkError, which also flushes, is how this
			// loop learns the temp file was not fully written.
			if (output.checkError()) {
				throw new IOException("Could not write " + tempFile.getPath());
			}

		} catch (IOException e) {
			e.printStackTrace();
			throw e;

		} finally {
			if (input != null) {
				input.close();
			}

			if (output != null) {
				output.close();
			}
		}
		// The original is removed first because File.renameTo may not overwrite an existing file
		// on every platform.
		originalFile.delete();
		tempFile.renameTo(originalFile);
	}
	/**
	 * Sets the listed keys in configuration/variables.txt under the installation directory. It is
	 * public and static because the pipelines task also calls it before editing its own files.
	 */
	public static void updateVariablesFile(CaTIES_ConfigurationProperties conf) throws IOException {
	
		// The second piece already contains a forward slash, so only the separator between the
		// installation path and configuration comes from the joiner.
		String propertiesFilePath = ConfigurationUtils.osDependentSlashJoiner.join(conf.getInstallationDirectoryPath(), "configuration/variables.txt");
		ConfigurationUtils cu = new ConfigurationUtils(conf);

		List<String> propertiesToUpdate = new ArrayList<String>();
		propertiesToUpdate.add("caties.application.version");
		propertiesToUpdate.add("caties.dir");
	
		propertiesToUpdate.add("caties.jms.uri");
		propertiesToUpdate.add("caties.hibernate.driver");
		
		
		propertiesToUpdate.add("caties.hibernate.driver");
		propertiesToUpdate.add("caties.hibernate.driver");
		propertiesToUpdate.add("caties.hibernate.driver");
		propertiesToUpdate.add("caties.hibernate.dialect");
		
		propertiesToUpdate.add("caties.ctrm.database.url");
		propertiesToUpdate.add("caties.ctrm.database.username");
		propertiesToUpdate.add("caties.ctrm.database.password");
		
		propertiesToUpdate.add("caties.public.database.url");
		propertiesToUpdate.add("caties.public.database.username");
		propertiesToUpdate.add("caties.public.database.password");
		
		propertiesToUpdate.add("caties.private.database.url");
		propertiesToUpdate.add("caties.private.database.username");
		propertiesToUpdate.add("caties.private.database.password");
		
		// forTest is false here; among the dispatcher files below, only the ActivityTest ones pass
		// true.
		cu.updatePropertiesFile(propertiesFilePath, propertiesToUpdate, false);
	}

	/**
	 * Points the lucene index and coder resource keys of eight dispatcher files in the public
	 * server's webapps/wsrf/WEB-INF/etc/dai directory at this installation; the four Prod files
	 * get forTest false and the four Test files get true.
	 */
	private void updateIndicesAndCoderPaths() throws IOException {
		String daiDirPath = ConfigurationUtils.osDependentSlashJoiner.join(configuration.getInstallationDirectoryPath(), "tomcatPub", "webapps", "wsrf", "WEB-INF", "etc", "dai");

		updateCoderAndIndexPaths(ConfigurationUtils.osDependentSlashJoiner.join(daiDirPath, "ActivityProdAnonymousUnEncryptedServicesDispatcher.properties"), false);
		updateCoderAndIndexPaths(ConfigurationUtils.osDependentSlashJoiner.join(daiDirPath, "ActivityProdUserServicesDispatcher.properties"), false);
		updateCoderAndIndexPaths(ConfigurationUtils.osDependentSlashJoiner.join(daiDirPath, "ActivityProdPreliminaryUserServicesDispatcher.properties"), false);
		updateCoderAndIndexPaths(ConfigurationUtils.osDependentSlashJoiner.join(daiDirPath, "ActivityProdResearcherServicesDispatcher.properties"), false);

		updateCoderAndIndexPaths(ConfigurationUtils.osDependentSlashJoiner.join(daiDirPath, "ActivityTestAnonymousUnEncryptedServicesDispatcher.properties"), true);
		updateCoderAndIndexPaths(ConfigurationUtils.osDependentSlashJoiner.join(daiDirPath, "ActivityTestUserServicesDispatcher.properties"), true);
		updateCoderAndIndexPaths(ConfigurationUtils.osDependentSlashJoiner.join(daiDirPath, "ActivityTestPreliminaryUserServicesDispatcher.properties"), true);
		updateCoderAndIndexPaths(ConfigurationUtils.osDependentSlashJoiner.join(daiDirPath, "ActivityTestResearcherServicesDispatcher.properties"), true);
	}

	/**
	 * A fresh ConfigurationUtils is made for each file, and only the index and coder keys are
	 * passed to it.
	 */
	private void updateCoderAndIndexPaths(String filePath, boolean forTest) throws FileNotFoundException, IOException {
		ConfigurationUtils cu = new ConfigurationUtils(configuration);

		List<String> propertiesToUpdate = new ArrayList<String>();
		propertiesToUpdate.add("caties.lucene.index");
		propertiesToUpdate.add("caties.coder.resource.path");
		
		cu.updatePropertiesFile(filePath, propertiesToUpdate, forTest);
	}

	private void updateDaiConfigFiles() throws IOException {
		ConfigurationUtils cu = new ConfigurationUtils(configuration);
		cu.updateDaiConfigFile("tomcatPub");
		cu.updateDaiConfigFile("tomcatPvt");
	}

	/**
	 * Updates fourteen dispatcher files: five Prod and five Test on the public server, and two
	 * Prod and two Test on the private one, with forTest true only for the Test files.
	 */
	private void updateDaiServicePropertiesFiles() throws FileNotFoundException, IOException {

		updateDaiServicePropertiesFile("tomcatPub", "ActivityProdAdministratorServicesDispatcher.properties", false);
		updateDaiServicePropertiesFile("tomcatPub", "ActivityProdAnonymousEncryptedServicesDispatcher.properties", false);
		updateDaiServicePropertiesFile("tomcatPub", "ActivityProdPreliminaryUserServicesDispatcher.properties", false);
		updateDaiServicePropertiesFile("tomcatPub", "ActivityProdResearcherServicesDispatcher.properties", false);
		updateDaiServicePropertiesFile("tomcatPub", "ActivityProdUserServicesDispatcher.properties", false);
		
		updateDaiServicePropertiesFile("tomcatPub", "ActivityTestAdministratorServicesDispatcher.properties", true);
		updateDaiServicePropertiesFile("tomcatPub", "ActivityTestAnonymousEncryptedServicesDispatcher.properties", true);
		updateDaiServicePropertiesFile("tomcatPub", "ActivityTestPreliminaryUserServicesDispatcher.properties", true);
		updateDaiServicePropertiesFile("tomcatPub", "ActivityTestResearcherServicesDispatcher.properties", true);
		updateDaiServicePropertiesFile("tomcatPub", "ActivityTestUserServicesDispatcher.properties", true);
			
		updateDaiServicePropertiesFile("tomcatPvt", "ActivityProdAdministratorServicesDispatcher.properties", false);
		updateDaiServicePropertiesFile("tomcatPvt", "ActivityProdHonestBrokerServicesDispatcher.properties", false);
		
		updateDaiServicePropertiesFile("tomcatPvt", "ActivityTestAdministratorServicesDispatcher.properties", true);
		updateDaiServicePropertiesFile("tomcatPvt", "ActivityTestHonestBrokerServicesDispatcher.properties", true);
		
	}

	/**
	 * The path is installation directory / server / CaTIES_Constants.DIR_DAI / file name. The keys
	 * passed are the Hibernate driver and dialect, plus the URL, user name and password of the
	 * ctrm, public and private databases.
	 */
	private void updateDaiServicePropertiesFile(String tomcatServerName, String fileName, boolean forTest) throws FileNotFoundException, IOException {
		String filePath = ConfigurationUtils.osDependentSlashJoiner.join(this.configuration.getInstallationDirectoryPath(), tomcatServerName, CaTIES_Constants.DIR_DAI, fileName);
		ConfigurationUtils cu = new ConfigurationUtils(configuration);

		List<String> propertiesToUpdate = new ArrayList<String>();
		propertiesToUpdate.add("caties.hibernate.driver");
		propertiesToUpdate.add("caties.hibernate.dialect");
        
		propertiesToUpdate.add("caties.ctrm.database.url");
		propertiesToUpdate.add("caties.ctrm.database.username");
		propertiesToUpdate.add("caties.ctrm.database.password");
		
		propertiesToUpdate.add("caties.public.database.url");
		propertiesToUpdate.add("caties.public.database.username");
		propertiesToUpdate.add("caties.public.database.password");
		
		propertiesToUpdate.add("caties.private.database.url");
		propertiesToUpdate.add("caties.private.database.username");
		propertiesToUpdate.add("caties.private.database.password");


		cu.updatePropertiesFile(filePath, propertiesToUpdate, forTest);
	}

	/**
	 * Edits each server's WEB-INF/classes/log4j.properties so that it logs to that server's own
	 * logs/caTIES.log.
	 */
	private void updateLogFiles() throws IOException {
		// Only the joined pieces are separated by '/'; the installation path itself is inserted as
		// given, so any backslashes inside it remain.
		final Joiner forwardSlashJoiner = Joiner.on("/");
		String publicLogFilePath = ConfigurationUtils.osDependentSlashJoiner.join(this.configuration.getInstallationDirectoryPath(), "tomcatPub", "webapps", "wsrf", "WEB-INF", "classes", "log4j.properties");
		String privateLogFilePath = ConfigurationUtils.osDependentSlashJoiner.join(this.configuration.getInstallationDirectoryPath(), "tomcatPvt", "webapps", "wsrf", "WEB-INF", "classes", "log4j.properties");

		// log4j expects forward slashes in the appender location
		String publicLogLocation = forwardSlashJoiner.join(this.configuration.getInstallationDirectoryPath(), "tomcatPub", "logs", "caTIES.log");
		String privateLogLocation = forwardSlashJoiner.join(this.configuration.getInstallationDirectoryPath(), "tomcatPvt", "logs", "caTIES.log");

		updateLogFile(publicLogFilePath, publicLogLocation);
		updateLogFile(privateLogFilePath, privateLogLocation);
	}
	
	/**
	 * Copies the file line by line into a .tmp sibling, replacing each line that begins with
	 * log4j.appender.file.File by that key set to logLocation. For example,
	 * /opt/caTIES/tomcatPub/logs/caTIES.log gives
	 * 'log4j.appender.file.File=/opt/caTIES/tomcatPub/logs/caTIES.log'; all other lines are copied
	 * unchanged.
	 */
	private void updateLogFile(String filePath, String logLocation) throws IOException {
		File tempFile = new File(filePath + ".tmp");
		File originalFile = new File(filePath);

		BufferedReader input = null;
		PrintWriter output = null;

		input = new BufferedReader(new FileReader(originalFile));
		output = new PrintWriter(new FileWriter(tempFile));

		String line = null;
		while ((line = input.readLine()) != null) {
			if (line.startsWith("log4j.appender.file.File")) {
				line = "log4j.appender.file.File=" + logLocation;

			}
			output.println(line);
		}

		if (input != null) {
			input.close();

		}
				
		if (output != null) {
			output.close();
		}
				
		// Same swap as the batch file: the original is deleted, then the temp file is renamed into
		// its place.
		originalFile.delete();
		tempFile.renameTo(originalFile);
	}

	public CaTIES_ConfigurationProperties getConfiguration() {
		return configuration;
	}

	public void setConfiguration(CaTIES_ConfigurationProperties configuration) {
		this.configuration = configuration;
	}

}
