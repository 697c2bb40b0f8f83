package edu.jalvanex.opi.caBIG.caTIES.installer.task;

import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_ConfigurationProperties;

import java.io.File;
import java.io.IOException;

/**
 * Fetches the node pack, nodeTemplate.zip, from the hub into the installation directory, where the unpack
 * task finds it.
 */
public class CaTIES_InstallationTaskPullNodePackZipFile extends CaTIES_InstallationTask {

	private final CaTIES_ConfigurationProperties configuration;

	public CaTIES_InstallationTaskPullNodePackZipFile(CaTIES_ConfigurationProperties configuration) {
		this.configuration = configuration;
	}

	public void execute() throws IOException {
		downloadFromHub("nodeTemplate.zip", new File(configuration.getInstallationDirectoryPath(), "nodeTemplate.zip"));
	}
}
