package edu.jalvanex.opi.caBIG.caTIES.security;

import org.apache.log4j.Logger;

/**
 * Keeps this host's grid credential: it gets a proxy from the GUMS server named by the settings
 * (system properties) caties.gums.handle, caties.gums.username and caties.gums.password, and saves it at
 * the proxy location. In server mode it renews the proxy every hour until its thread is stopped; otherwise it
 * gets it once.
 */
public class CaTIES_CertificateGenerator implements Runnable
{
	private static final Logger logger = Logger.getLogger(CaTIES_CertificateGenerator.class);

	private static final long RENEWAL_INTERVAL = 60L * 60L * 1000L;

	private boolean serverMode = true;

	public void setServerMode(boolean serverMode)
	{
		this.serverMode = serverMode;
	}

	public void run()
	{
		while (true)
		{
			try
			{
				new CaTIES_GUMSCredentialGenerator(
					System.getProperty("caties.gums.handle", CaTIES_GUMSCredentialGenerator.NCI_GUMS_SERVICE_HANDLE),
					System.getProperty("caties.gums.username"),
					System.getProperty("caties.gums.password")).getGUMSCredential();
				logger.debug("Obtained the grid credential.");
			}
			catch (Exception x)
			{
				logger.error("Failed to obtain the grid credential: " + x.getMessage());
			}
			if (!serverMode)
			{
				break;
			}
			try
			{
				Thread.sleep(RENEWAL_INTERVAL);
			}
			catch (InterruptedException x)
			{
				break;
			}
		}
	}
}
