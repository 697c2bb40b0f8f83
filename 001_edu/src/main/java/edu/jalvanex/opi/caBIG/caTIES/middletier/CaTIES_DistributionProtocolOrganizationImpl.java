package edu.jalvanex.opi.caBIG.caTIES.middletier;

/**
 * The roles an organization can have in a study. A role asked for and not yet granted starts with
 * ROLE_REQUEST_PREFIX.
 */
public class CaTIES_DistributionProtocolOrganizationImpl {

	public static final String ROLE_OWNER = "Owner";
	public static final String ROLE_DATA_PROVIDER = "Data Provider";
	public static final String ROLE_REQUEST_PREFIX = "Requested ";
}
