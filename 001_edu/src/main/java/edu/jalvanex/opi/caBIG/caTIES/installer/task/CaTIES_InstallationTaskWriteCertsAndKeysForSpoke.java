package edu.jalvanex.opi.caBIG.caTIES.installer.task;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_Constants;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_Utils;
import edu.jalvanex.opi.caBIG.caTIES.common.FileUtils;
import edu.jalvanex.opi.caBIG.caTIES.connector.CaTIES_DataSourceManager;
import edu.jalvanex.opi.caBIG.caTIES.control.panel.configuration.ConfigurationUtils;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.UserOrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_ConfigurationProperties;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_InstallerDatabaseUtils;

import gov.nih.nci.cagrid.gridca.common.KeyUtil;

import java.io.File;

/**
 * Writes what registration gave the node into the security folder of both Tomcats, beside their
 * dispatcher settings (webapps/wsrf/WEB-INF/etc/dai/security): the hub's certificate (hub-cert.pem), the spoke's signed
 * certificate (<abbr>-cert.pem) and its private key (<abbr>-key.pem). Then it saves into the node's TIES_CTRM, where
 * the client logs users in, the organization as registered (under the hub) and its administrator, with the key the
 * wizard made him (his salted password). The hub's answer is of the comm model, whose columns the client's tables all
 * have, so their schema is left as it is.
 */
public class CaTIES_InstallationTaskWriteCertsAndKeysForSpoke extends CaTIES_InstallationTask {

	private final CaTIES_ConfigurationProperties configuration;

	public CaTIES_InstallationTaskWriteCertsAndKeysForSpoke(CaTIES_ConfigurationProperties configuration) {
		this.configuration = configuration;
	}

	public void execute() throws Exception {
		OrganizationImpl hub = configuration.getRegisteredHubOrg();
		String abbr = configuration.getSpokeOrg().getAbbreviationName().toLowerCase();
		OrganizationImpl spoke = null;
		for (OrganizationImpl o : hub.getOrganizationCollection())
			if (o.getAbbreviationName().equalsIgnoreCase(abbr))
				spoke = o;
		if (spoke == null)
			throw new Exception("The hub's answer holds no certificate for " + abbr);
		String key = KeyUtil.writePrivateKey(configuration.getSpokePrivateKey(), (String) null);
		for (String tomcat : new String[] { "tomcatPub", "tomcatPvt" }) {
			File dir = new File(ConfigurationUtils.osDependentSlashJoiner.join(configuration.getInstallationDirectoryPath(), tomcat,
					CaTIES_Constants.DIR_DAI, "security"));
			dir.mkdirs();
			FileUtils.setContents(new File(dir, "hub-cert.pem"), hub.getCertificate());
			FileUtils.setContents(new File(dir, abbr + "-cert.pem"), spoke.getCertificate());
			FileUtils.setContents(new File(dir, abbr + "-key.pem"), key);
		}
		for (UserOrganizationImpl uo : spoke.getUserOrganizationCollection())
			uo.getUser().setUserKey(configuration.getAdmin().getUserKey());
		CaTIES_DataSourceManager ctrm = new CaTIES_InstallerDatabaseUtils(configuration).makeCommPublicSession(
				configuration.getPublicDatabaseUserName(), configuration.getPublicDatabasePassword(), "TIES_CTRM", null);
		CaTIES_Utils.cloneAndSaveOrgGraph(ctrm.getSession(), spoke);
		ctrm.destroy();
	}
}
