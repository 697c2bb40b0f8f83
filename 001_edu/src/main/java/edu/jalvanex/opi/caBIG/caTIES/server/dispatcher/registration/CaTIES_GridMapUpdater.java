package edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.registration;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_GridMapUtils;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_MiddleTierUtils;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_Null;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.CaTIES_CommandProcessor;
import edu.jalvanex.opi.caBIG.common.CaBIG_LobUtilities;

import java.io.File;

import org.jdom.Element;

/**
 * The registrar side's update of the grid-map files in its security folder: the users of the
 * organization sent are let in under the roles they have there (as a registration does for a new
 * organization's users).
 */
public class CaTIES_GridMapUpdater extends CaTIES_CommandProcessor {

	@Override
	protected Object processRequestElement(Element requestElement) throws Exception {
		OrganizationImpl org = (OrganizationImpl) CaBIG_LobUtilities.decodeLob(requestElement.getText().getBytes(), GRAPH_CLASSES);
		CaTIES_GridMapUtils.provisionOrganizationToGridmaps(
				CaTIES_MiddleTierUtils.fetchSecurityDirectory(getPropertiesFilePath()).getAbsolutePath() + File.separator,
				properties, org);
		return new CaTIES_Null();
	}
}
