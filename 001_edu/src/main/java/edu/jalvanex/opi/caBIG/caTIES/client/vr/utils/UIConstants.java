package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils;

import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_DistributionProtocolImpl;

import java.util.LinkedHashMap;
import java.util.Map;

public class UIConstants {

	/**
	 * The study access types by their stored value, in the order they are offered.
	 */
	public static final Map<String, PrettyObject> STUDY_ACCESS_TYPES = new LinkedHashMap<String, PrettyObject>();
	static {
		put("Data", CaTIES_DistributionProtocolImpl.TYPE_DATA);
		put("Data and Tissue", CaTIES_DistributionProtocolImpl.TYPE_DATA_AND_TISSUE);
		put("Anonymized Data", CaTIES_DistributionProtocolImpl.TYPE_ADATA);
	}

	private static void put(String prettyName, String type) {
		STUDY_ACCESS_TYPES.put(type, new PrettyObject(prettyName, type));
	}
}
