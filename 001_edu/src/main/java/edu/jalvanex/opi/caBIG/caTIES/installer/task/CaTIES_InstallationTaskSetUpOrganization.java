/*
 * Registers this node's organization with the hub and keeps the hub's reply for later tasks. The
 * task links the administrator to the organization when it has no memberships yet, and makes an
 * RSA key pair. It publishes the public key and distinguished names on the organization, and
 * stores the private key in the configuration. It then sends the organization as a "register"
 * command through an encrypted anonymous dispatcher. A CaTIES_Error reply is rethrown; any other
 * reply is stored as the registered hub organization.
 */
package edu.jalvanex.opi.caBIG.caTIES.installer.task;

import edu.jalvanex.opi.caBIG.caTIES.client.dispatcher.CaTIES_Dispatcher;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_CertificateUtils;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_Error;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.UserImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.UserOrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_ConfigurationProperties;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_UserOrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.registration.CaTIES_Registrar;
import edu.jalvanex.opi.caBIG.common.CaBIG_UUIdGenerator;

import gov.nih.nci.cagrid.gridca.common.KeyUtil;

import java.security.KeyPair;
import java.util.Date;

import org.apache.log4j.Logger;
import org.bouncycastle.asn1.x509.X509Name;

/**
 * Registers the node's organization, with its administrator and a new public key, with the hub's
 * registrar (the hub's anonymous dispatcher at caties.hub.dispatcher.url). The hub's answer, which
 * carries the signed certificate, is kept for WriteCertsAndKeysForSpoke.
 */
public class CaTIES_InstallationTaskSetUpOrganization extends CaTIES_InstallationTask {

	private static final Logger logger = Logger.getLogger(CaTIES_InstallationTaskSetUpOrganization.class);
	private final CaTIES_ConfigurationProperties configuration;

	public CaTIES_InstallationTaskSetUpOrganization(CaTIES_ConfigurationProperties configuration) {
		this.configuration = configuration;
	}

	/** Makes the user the organization's administrator for a hundred years from now. */
	public static void buildAdministrator(UserImpl admin, OrganizationImpl org) {
		UserOrganizationImpl uo = new UserOrganizationImpl();
		uo.setUuid(CaBIG_UUIdGenerator.getUUID());
		Date now = new Date();
		uo.setStartDate(now);
		// The end date is a hundred 365-day years with leap days ignored. The long literals keep
		// the product of about 3.15e12 milliseconds from overflowing int.
		uo.setEndDate(new Date(now.getTime() + 100L * 365L * 24L * 60L * 60L * 1000L));
		uo.setRole(CaTIES_UserOrganizationImpl.ROLE_ADMINISTRATOR);
		// The same membership object is added to both the user and the organization, so each side
		// reaches it.
		admin.addUserOrganization(uo);
		org.addUserOrganization(uo);
	}

	public void execute() throws Exception {
		OrganizationImpl org = configuration.getSpokeOrg();
		UserImpl admin = configuration.getAdmin();
		// Attaches the entered address before the organization is sent, so the hub receives it.
		org.setAddress(configuration.getAddress());
		// Keeps a UUID the administrator already has and assigns one only when it is missing.
		if (admin.getUuid() == null)
			admin.setUuid(CaBIG_UUIdGenerator.getUUID());
		// Only an organization with no memberships gets one, so a second run does not add a second
		// administrator membership.
		if (org.getUserOrganizationCollection().isEmpty())
			buildAdministrator(admin, org);
		KeyPair keys = KeyUtil.generateRSAKeyPair1024();
		org.setPublicKey(keys.getPublic());
		// Names are escaped for the DN, so a character such as ',' in the organization name cannot
		// split the DN into extra fields.
		org.setX509Name(new X509Name("O=" + CaTIES_CertificateUtils.escapeDNValue(org.getName()) + ",OU=CATIES,OU=SPIRIT"));
		admin.setDistinguishedName("O=" + CaTIES_CertificateUtils.escapeDNValue(org.getName()) + ",OU=CATIES,OU=SPIRIT,CN="
				+ CaTIES_CertificateUtils.escapeDNValue(admin.getUsername()));
		// Stored before contacting the hub because only the public key goes out. The
		// certificate-writing task later writes this private key next to the signed certificate.
		configuration.setSpokePrivateKey(keys.getPrivate());

		// Read from a JVM system property, so the installer must be started with it set.
		String hubUrl = System.getProperty("caties.hub.dispatcher.url");
		CaTIES_Dispatcher dispatcher = new CaTIES_Dispatcher("AnonymousEncryptedServices", hubUrl,
				CaTIES_Registrar.class.getName(), true, true, true);
		logger.info("Registering " + org.getAbbreviationName() + " with the hub at " + hubUrl);
		if (!dispatcher.connect())
			throw new Exception("Could not reach the hub's registration service at " + hubUrl);
		try {
			dispatcher.processCommand("register", org);
			Object response = dispatcher.getResponseObject();
			// The registrar reports failure as a CaTIES_Error object, not as an exception, so the
			// wrapped exception is thrown here to fail the task.
			if (response instanceof CaTIES_Error)
				throw ((CaTIES_Error) response).getException();
			configuration.setRegisteredHubOrg((OrganizationImpl) response);
		} finally {
			dispatcher.disconnect();
		}
	}
}
