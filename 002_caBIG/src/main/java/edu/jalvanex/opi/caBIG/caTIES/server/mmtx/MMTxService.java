/*
 * Declares a request string and an MMTxAPI handle, with no methods that use them.
 */
package edu.jalvanex.opi.caBIG.caTIES.server.mmtx;

import gov.nih.nlm.nls.mmtx.MMTxAPI;

public class MMTxService {
	 protected String request;
	 MMTxAPI mmtx;
}
