package edu.jalvanex.opi.caBIG.caTIES.middletier;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.PrettyObject;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.UIConstants;

/**
 * The access types a study (distribution protocol) grants.
 */
public class CaTIES_DistributionProtocolImpl {

	/** Anonymized data only, as in the preliminary users' study. */
	public static final String TYPE_ADATA = "ADATA";
	public static final String TYPE_DATA = "DATA";
	public static final String TYPE_DATA_AND_TISSUE = "DATA_AND_TISSUE";

	public static PrettyObject getPrettyType(String type) {
		return UIConstants.STUDY_ACCESS_TYPES.get(type);
	}
}
