/*
 * Prepares the installation directory: it creates the directory with any missing parents when it
 * is absent. Otherwise, unless the install is pipelines-only, it removes the directory's mysql5
 * subtree.
 */
package edu.jalvanex.opi.caBIG.caTIES.installer.task;

import edu.jalvanex.opi.caBIG.caTIES.control.panel.configuration.ConfigurationUtils;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_ConfigurationProperties;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class CaTIES_InstallationTaskCreateDirectory extends CaTIES_InstallationTask {
	private final static Logger logger = Logger.getLogger(CaTIES_InstallationTaskCreateDirectory.class);
	private CaTIES_ConfigurationProperties configuration;

	@Override
	public void execute() throws IOException {

		logger.debug("Started " + this.getClass().getSimpleName());
		File installationDirectory = new File(this.configuration.getInstallationDirectoryPath());
		if (!installationDirectory.exists()) {
			installationDirectory.mkdirs();

		} else{
			// Unboxed in the if, so a missing setting throws NullPointerException; on a
			// pipelines-only install the directory is left alone and the Completed message is not
			// logged.
			Boolean pipesOnly = (Boolean)this.configuration.getSettings().get("installer.pipelines.install");
			if (pipesOnly) return;
			
			File mysqlDirectory = new File(ConfigurationUtils.osDependentSlashJoiner.join(this.configuration.getInstallationDirectoryPath(), "mysql5"));
			recursiveDelete(mysqlDirectory);
		}
		logger.debug("Completed " + this.getClass().getSimpleName());
	}

	/**
	 * Depth-first: children are deleted before their directory, and a directory is removed only if
	 * it is empty afterwards. E.g. for mysql5/data/a.frm, a.frm is deleted, then data, then
	 * mysql5. A missing path falls through to file.delete(), which then just returns false.
	 */
	static void recursiveDelete(File file) throws IOException {
		if (file.isDirectory()) {
			if (file.list().length == 0) { // if no files inside the folder
				file.delete(); // we can delete it

			} else {
				String files[] = file.list();
				for (String fileName : files) {
					File fileDelete = new File(file, fileName);
					recursiveDelete(fileDelete);
				}

				if (file.list().length == 0) {
					file.delete();
				}
			}

		} else {
			file.delete();
		}
	}

	public CaTIES_InstallationTaskCreateDirectory(CaTIES_ConfigurationProperties configuration){
		this.configuration = configuration;
	}
}
