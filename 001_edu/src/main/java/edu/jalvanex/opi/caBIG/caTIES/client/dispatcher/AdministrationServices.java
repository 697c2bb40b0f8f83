package edu.jalvanex.opi.caBIG.caTIES.client.dispatcher;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_Error;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_Null;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.registration.CaTIES_GridMapUpdater;

/**
 * Administration through the dispatcher.
 */
public class AdministrationServices {

	/**
	 * Has the registrar side (the hub's dispatcher at caties.hub.dispatcher.url) let the
	 * organization's users into the grid-map files of the roles they have there (over an encrypted
	 * connection when encrypted); false when it could not be reached.
	 */
	public static boolean updateGridMapsOnSpoke(OrganizationImpl org, boolean encrypted) throws Exception {
		CaTIES_Dispatcher dispatcher = new CaTIES_Dispatcher("AnonymousEncryptedServices",
				System.getProperty("caties.hub.dispatcher.url"), CaTIES_GridMapUpdater.class.getName(), true, encrypted, true);
		if (!dispatcher.connect())
			return false;
		Object response;
		try {
			dispatcher.processCommand("updateGridMaps", org);
			response = dispatcher.getResponseObject();
		} finally {
			dispatcher.disconnect();
		}
		if (response instanceof CaTIES_Error)
			throw ((CaTIES_Error) response).getException();
		return response instanceof CaTIES_Null;
	}
}
