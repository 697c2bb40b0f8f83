package edu.jalvanex.opi.caBIG.caTIES.installer.task;

import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_ConfigurationProperties;

import java.io.File;
import java.io.IOException;

/**
 * Fetches the pipelines pack, pipelinesTemplate.zip, from the hub into the installation directory, where the unpack
 * task finds it.
 */
public class CaTIES_InstallationTaskPullPipelinesPackZipFile extends CaTIES_InstallationTask {

	private final CaTIES_ConfigurationProperties configuration;

	public CaTIES_InstallationTaskPullPipelinesPackZipFile(CaTIES_ConfigurationProperties configuration) {
		this.configuration = configuration;
	}

	public void execute() throws IOException {
		downloadFromHub("pipelinesTemplate.zip", new File(configuration.getInstallationDirectoryPath(), "pipelinesTemplate.zip"));
	}
}
