package edu.jalvanex.opi.caBIG.caTIES.security;

import edu.jalvanex.opi.caBIG.caTIES.client.config.ClientConfiguration;
import edu.jalvanex.opi.caBIG.caTIES.common.GeneralUtilities;

import java.io.File;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * Copies the hub's root certificate, which the hub serves at /installer/certificates/hub-cert.pem,
 * into the user's trusted certificates (~/.globus/certificates).
 */
public class CertificateCopier {

	private static final Logger logger = Logger.getLogger(CertificateCopier.class);

	/** @return true when the certificate is in place */
	public static boolean initCertificates() {
		try {
			File dir = new File(System.getProperty("user.home"), ".globus" + File.separator + "certificates");
			dir.mkdirs();
			URL url = new URL(ClientConfiguration.getHubLocationURL(), "installer/certificates/hub-cert.pem");
			GeneralUtilities.downloadFileFromURL(new File(dir, "hub-cert.pem"), url);
			return true;
		} catch (Exception e) {
			logger.error("Could not copy the hub certificate: " + e.getMessage());
			return false;
		}
	}
}
