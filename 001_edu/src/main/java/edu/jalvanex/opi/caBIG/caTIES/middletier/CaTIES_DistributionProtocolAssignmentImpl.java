package edu.jalvanex.opi.caBIG.caTIES.middletier;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DistributionProtocolAssignmentImpl;

/**
 * A user's assignment to a study, and the roles an assignment can have.
 */
public class CaTIES_DistributionProtocolAssignmentImpl {

	public static final String ROLE_PRIMARY_INVESTIGATOR = "Primary Investigator";
	public static final String ROLE_RESEARCHER = "Researcher";
	public static final String ROLE_PRELIMINARY_USER = "Preliminary User";

	public DistributionProtocolAssignmentImpl obj;

	public CaTIES_DistributionProtocolAssignmentImpl(DistributionProtocolAssignmentImpl obj) {
		this.obj = obj;
	}
}
