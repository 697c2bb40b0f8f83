package edu.jalvanex.opi.caBIG.caTIES.installer.task;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_Utils;
import edu.jalvanex.opi.caBIG.caTIES.control.panel.configuration.ConfigurationUtils;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_ConfigurationProperties;

import java.io.File;
import java.io.IOException;

/**
 * Downloads caties.jar from the hub and copies it over the caties.jar of the public and the
 * private Tomcat's wsrf web application, where one exists.
 */
public class CaTIES_InstallationTaskUpdateTomcatJARS extends CaTIES_InstallationTask {

	private final CaTIES_ConfigurationProperties configuration;

	public CaTIES_InstallationTaskUpdateTomcatJARS(CaTIES_ConfigurationProperties configuration) {
		this.configuration = configuration;
	}

	public void execute() throws IOException {
		File jar = File.createTempFile("caties", ".jar");
		try {
			downloadFromHub("jars/unsigned/caties.jar", jar);
			for (String tomcat : new String[] { "tomcatPub", "tomcatPvt" })
				CaTIES_Utils.replaceFileIfExists(jar, new File(ConfigurationUtils.osDependentSlashJoiner.join(
						configuration.getInstallationDirectoryPath(), tomcat, "webapps", "wsrf", "WEB-INF", "lib", "caties.jar")));
		} finally {
			jar.delete();
		}
	}
}
