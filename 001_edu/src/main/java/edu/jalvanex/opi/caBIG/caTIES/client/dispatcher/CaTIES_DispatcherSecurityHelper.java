package edu.jalvanex.opi.caBIG.caTIES.client.dispatcher;

import org.ietf.jgss.GSSCredential;

import uk.org.ogsadai.client.toolkit.DataRequestExecutionResource;

/**
 * Holds how a dispatcher talks to its server (anonymous or with a credential, encrypted or not,
 * checking the server's host or not) and sets it on the data request execution resource.
 */
public class CaTIES_DispatcherSecurityHelper
{
	private boolean hostAuthorization = false;

	private boolean anonymousConnection = false;

	private boolean secureConnection = false;

	private GSSCredential gsscred = null;

	public void setHostAuthorization(boolean hostAuthorization)
	{
		this.hostAuthorization = hostAuthorization;
	}

	public void setAnonymousConnection(boolean anonymousConnection)
	{
		this.anonymousConnection = anonymousConnection;
	}

	public void setSecureConnection(boolean secureConnection)
	{
		this.secureConnection = secureConnection;
	}

	public GSSCredential getGsscred()
	{
		return gsscred;
	}

	public void setGsscred(GSSCredential gsscred)
	{
		this.gsscred = gsscred;
	}

	public void secureDRER(DataRequestExecutionResource dataRequestExecutionResource)
	{
		dataRequestExecutionResource.addServerCommsProperty("anonymous", Boolean.valueOf(anonymousConnection));
		dataRequestExecutionResource.addServerCommsProperty("encryption", Boolean.valueOf(secureConnection));
		dataRequestExecutionResource.addServerCommsProperty("authorization", hostAuthorization ? "host" : "none");
	}
}
