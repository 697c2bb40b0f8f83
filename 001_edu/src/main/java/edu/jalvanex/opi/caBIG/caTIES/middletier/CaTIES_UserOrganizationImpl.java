package edu.jalvanex.opi.caBIG.caTIES.middletier;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.UserOrganizationImpl;

/**
 * A user's membership of an organization, and the roles a membership can have.
 */
public class CaTIES_UserOrganizationImpl {

	public static final String ROLE_ADMINISTRATOR = "Administrator";
	public static final String ROLE_HONEST_BROKER = "Honest Broker";
	public static final String ROLE_RESEARCHER = "Researcher";
	public static final String ROLE_PRELIMINARY = "Preliminary";

	public UserOrganizationImpl obj;

	public CaTIES_UserOrganizationImpl(UserOrganizationImpl obj) {
		this.obj = obj;
	}
}
