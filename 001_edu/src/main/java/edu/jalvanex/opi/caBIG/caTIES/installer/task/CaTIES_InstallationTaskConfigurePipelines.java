/*
 * Configures the installed pipelines and, on Windows, registers them as services. execute first
 * builds the pipelines directory path, which every later step depends on. It then rewrites the
 * shared variables file through the node task, and for each directory in
 * CaTIES_Constants.SERVICE_DIRS it sets keys in caTIES.properties and points wrapper.conf at the
 * bundled JDK. On Windows it finally stops, uninstalls and reinstalls a fixed set of services
 * chosen by the installer.pipelines.install setting; on other systems it only prints a notice.
 */
package edu.jalvanex.opi.caBIG.caTIES.installer.task;

import com.google.common.base.Joiner;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_Constants;
import edu.jalvanex.opi.caBIG.caTIES.control.panel.configuration.ConfigurationUtils;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_ConfigurationProperties;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_InstallerDatabaseUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Logger;

public class CaTIES_InstallationTaskConfigurePipelines extends CaTIES_InstallationTask {
	private final static Logger logger = Logger.getLogger(CaTIES_InstallationTaskCreateDirectory.class);
	/**
	 * Used to launch the Windows service batch files.
	 */
	private Runtime runtime = Runtime.getRuntime();
	private CaTIES_ConfigurationProperties configuration;
	private Joiner osDependentSlashJoiner = ConfigurationUtils.osDependentSlashJoiner;
	/**
	 * Set by initPath from the installation directory and null until execute has called it, so the
	 * update and install methods assume it is set.
	 */
	private String pipelineDirPath; 
	CaTIES_InstallerDatabaseUtils dbUtils;
	
	public void execute() throws Exception {
		
		logger.debug("Started " + this.getClass().getSimpleName());

		initPath();
		CaTIES_InstallationTaskConfigureNode.updateVariablesFile(configuration);
		
		for (String dir : CaTIES_Constants.SERVICE_DIRS){
			updateFiles(dir);
		}

		if (SystemUtils.IS_OS_WINDOWS) {

				// The setting is cast and then unboxed, so a missing value raises
				// NullPointerException and a non-Boolean one raises ClassCastException, in both
				// cases after three services have already been handled.
				boolean pipesOnly = ((Boolean)this.configuration.getSettings().get("installer.pipelines.install")).booleanValue();
				installWindowsServices("HL7ImportPipeController");
				installWindowsServices("DelimitedFileImporter");
				installWindowsServices("DeidPipeController");
				// When true, the JMS-based controllers and the coder and indexer consumers and
				// producers are installed; otherwise IndexPipeController and TiesPipeController
				// are installed. The three services above are installed in both cases.
				if (pipesOnly) {
                    installWindowsServices("JMSIndexPipeController");	
                    installWindowsServices("JMSTiesPipeController");	
                    installWindowsServices("JMSCoderConsumer");
                    installWindowsServices("JMSCoderProducer");
                    installWindowsServices("JMSIndexerConsumer");
                    installWindowsServices("JMSIndexerProducer");
				}else{
					installWindowsServices("IndexPipeController");
					installWindowsServices("TiesPipeController");
				}
		}else{
			System.out.println("Detected " + System.getProperty("os.name") + ". Skipping Windows Service Installation.");
		}
		
		logger.debug("Completed " + this.getClass().getSimpleName());
	}

	private void initPath(){
		pipelineDirPath = osDependentSlashJoiner.join(this.configuration.getInstallationDirectoryPath(), "pipelines");
	}
	private void updateFiles(String pipelineName) throws IOException {
		updatePropertiesFile(pipelineName);
		updateWrapperFile(pipelineName);
	}
	/**
	 * Each pipeline's classes/config/caTIES.properties gets the JMS, de-identification, GATE,
	 * coder, indexer, importer and database keys, with forTest false.
	 */
	private void updatePropertiesFile(String pipelineName) throws IOException {
		String filePath = osDependentSlashJoiner.join(pipelineDirPath, pipelineName, "classes", "config", "caTIES.properties");
		ConfigurationUtils cu = new ConfigurationUtils(configuration);

		List<String> propertiesToUpdate = new ArrayList<String>();
		propertiesToUpdate.add("caties.jms.uri");
		propertiesToUpdate.add("caties.jms.queue.size");
		propertiesToUpdate.add("caties.jms.timeout");

		propertiesToUpdate.add("caties.jms.timeout");

		propertiesToUpdate.add("caties.deid.home");
		propertiesToUpdate.add("caties.deid.classname");
		propertiesToUpdate.add("caties.deid.sleepsize");

		propertiesToUpdate.add("caties.gate.home");
		propertiesToUpdate.add("caties.coder.resource.path");
		propertiesToUpdate.add("caties.coder.sleepsize");

		propertiesToUpdate.add("caties.lucene.index");
		propertiesToUpdate.add("caties.indexer.sleepsize");

		propertiesToUpdate.add("caties.hl7importer.directory.home");
		propertiesToUpdate.add("caties.hl7importer.sleepsize");

		propertiesToUpdate.add("caties.delimimporter.sleepsize");

		propertiesToUpdate.add("caties.delimimporter.directory.home");
		propertiesToUpdate.add("caties.delimimporter.delimited.file.descriptor");

		propertiesToUpdate.add("caties.delimimporter.delimiter");
		propertiesToUpdate.add("caties.delimimporter.date.format");
		propertiesToUpdate.add("caties.delimimporter.qualifier");
		propertiesToUpdate.add("caties.delimimporter.pretty.headers");
        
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

		cu.updatePropertiesFile(filePath, propertiesToUpdate, false);
	}

	/**
	 * Rewrites wrapper.java.command to the java launcher of the JDK under the installation
	 * directory; e.g. with installation /opt/caTIES on Linux, the line becomes
	 * 'wrapper.java.command = /opt/caTIES/jdk1.7.0_71/bin/java'. Other lines are copied unchanged.
	 */
	private void updateWrapperFile(String pipelineName) throws IOException {
		String wrapperFilePath = osDependentSlashJoiner.join(pipelineDirPath, pipelineName, "conf", "wrapper.conf");
	
		File tempFile = new File(wrapperFilePath + ".tmp");
		File originalFile = new File(wrapperFilePath);
		
		// Pipelines without a wrapper.conf are skipped silently rather than failing.
		if (!originalFile.exists()) return;

		BufferedReader input = null;
		PrintWriter output = null;
		try {
			input = new BufferedReader(new FileReader(originalFile));
			output = new PrintWriter(new FileWriter(tempFile));

			String line = null;
			while ((line = input.readLine()) != null) {
				if (line.startsWith("wrapper.java.command")) {
					line = "wrapper.java.command = "
							+ osDependentSlashJoiner.join(configuration.getInstallationDirectoryPath(), "jdk1.7.0_71", "bin", "java");
									
				}
				output.println(line);
			}

		} finally {
			// Streams are closed even on failure; an exception then propagates before the swap
			// below, leaving the original in place.
			if (input != null) {
				input.close();
			}

			if (output != null) {
				output.close();
			}
		}
		// The original is deleted first because File.renameTo may not replace an existing file on
		// every platform.
		originalFile.delete();
		tempFile.renameTo(originalFile);
	}

	/**
	 * Returns without action when the pipeline has no InstallWindowsService-NT.bat. Otherwise it
	 * runs the stop, uninstall and install scripts as separate processes without waiting for any
	 * of them to exit; the three-second pauses are all that spaces the steps apart.
	 */
	private void installWindowsServices(String pipelineName) throws IOException, InterruptedException {
		String stopFile = osDependentSlashJoiner.join(pipelineDirPath, pipelineName, "bin", "StopWindowsService-NT.bat");
		String uninstallFile = osDependentSlashJoiner.join(pipelineDirPath, pipelineName, "bin", "UninstallWindowsService-NT.bat");
		String installFile = osDependentSlashJoiner.join(pipelineDirPath, pipelineName, "bin", "InstallWindowsService-NT.bat");

		File f = new File(installFile);
		if (!f.exists()) return;
		
		Process ps = null;

		// stop, uninstall and reinstall the service, pausing between steps
		ps = runtime.exec(new String[] { stopFile });
		// Each process's output and error streams are drained on their own threads, because an
		// undrained pipe can fill and block the child process.
		new CaTIES_StreamGobbler(ps.getInputStream(), logger).start();
		new CaTIES_StreamGobbler(ps.getErrorStream(), logger).start();
		delay(3000);
		ps = runtime.exec(new String[] { uninstallFile });
		new CaTIES_StreamGobbler(ps.getInputStream(), logger).start();
		new CaTIES_StreamGobbler(ps.getErrorStream(), logger).start();
		delay(3000);
		ps = runtime.exec(new String[] { installFile });
		new CaTIES_StreamGobbler(ps.getInputStream(), logger).start();
		new CaTIES_StreamGobbler(ps.getErrorStream(), logger).start();
	}

	/**
	 * An interrupt cuts the pause short; the exception is printed and swallowed, so the caller
	 * carries on with the next step.
	 */
	private void delay(long milliSecondDelay) {
		try {
			Thread.sleep(milliSecondDelay);

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the configuration used for every path and property value; the pipelines path is not
	 * built until execute calls initPath.
	 */
	public CaTIES_InstallationTaskConfigurePipelines(CaTIES_ConfigurationProperties configuration){
		this.configuration = configuration;
		this.dbUtils = new CaTIES_InstallerDatabaseUtils(configuration);
		
	}
}
