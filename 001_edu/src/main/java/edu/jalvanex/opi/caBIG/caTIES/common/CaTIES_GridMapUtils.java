package edu.jalvanex.opi.caBIG.caTIES.common;

import edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.UserImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.UserOrganizationImpl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The grid-mapfiles of a server's security folder, one for each role (grid-mapfile-<role>), that
 * let a user's certificate (its distinguished name) into the services of that role. A line is
 * "<distinguished name>" <user name>.
 */
public class CaTIES_GridMapUtils {

	private static final Logger logger = Logger.getLogger(CaTIES_GridMapUtils.class);

	/**
	 * Adds each user of the organization, who has a distinguished name, to the grid-mapfile of each
	 * of the user's roles there, unless the line is in it already.
	 */
	public static void provisionOrganizationToGridmaps(String gridMapRootDirectory, Properties properties, OrganizationImpl org) {
		for (UserOrganizationImpl userOrg : org.getUserOrganizationCollection()) {
			UserImpl user = userOrg.getUser();
			if (user == null || user.getDistinguishedName() == null || userOrg.getRole() == null)
				continue;
			File gridMapFile = new File(gridMapRootDirectory, "grid-mapfile-" + userOrg.getRole());
			String line = "\"" + user.getDistinguishedName() + "\" " + user.getUsername();
			try {
				if (gridMapFile.exists() && Files.readAllLines(gridMapFile.toPath()).contains(line))
					continue;
				gridMapFile.getParentFile().mkdirs();
				FileWriter writer = new FileWriter(gridMapFile, true);
				writer.write(line + "\n");
				writer.close();
			} catch (IOException e) {
				logger.error("Cannot write " + gridMapFile + ": " + e.getMessage());
			}
		}
	}
}
