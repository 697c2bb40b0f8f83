package edu.jalvanex.opi.caBIG.caTIES.client.dispatcher;

import edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl;

/**
 * Makes the dispatchers of an organization's node: the user services on its public server and the
 * honest broker services on its private one, both production and encrypted.
 */
public class CaTIES_DispatcherFactory
{
	public static CaTIES_Dispatcher createUserDispatcher(OrganizationImpl org, String className)
	{
		return new CaTIES_Dispatcher("UserServices", buildServicesUrl(org.getPublicIP(), org.getPublicHTTPPort()),
			className, false, true, true);
	}

	public static CaTIES_Dispatcher createHonestBrokerDispatcher(OrganizationImpl org, String className)
	{
		return new CaTIES_Dispatcher("HonestBrokerServices", buildServicesUrl(org.getPrivateIP(), org.getPrivateHTTPPort()),
			className, false, true, true);
	}

	/**
	 * For example, ("node.example", "8080") gives "http://node.example:8080/wsrf/services/".
	 */
	private static String buildServicesUrl(String ip, String port)
	{
		return "http://" + ip + ":" + port + "/wsrf/services/";
	}
}
