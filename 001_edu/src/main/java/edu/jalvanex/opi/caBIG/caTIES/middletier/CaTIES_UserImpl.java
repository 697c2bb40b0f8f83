/*
 * Wraps a stored user for display and lookups. getCurrentUserOrganization and
 * getCurrentDistributionProtocolAssignment each walk one of the user's collections and wrap the
 * first entry whose end date GeneralUtilities.isExpired does not reject. isHonestBroker reads the
 * role of that current membership. Equality and hashing go by database id, so a list can hold each
 * saved user once.
 */
package edu.jalvanex.opi.caBIG.caTIES.middletier;

import edu.jalvanex.opi.caBIG.caTIES.common.GeneralUtilities;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DistributionProtocolAssignmentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.UserImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.UserOrganizationImpl;

/**
 * A user as the client shows it, with the organization membership and the study assignment the
 * user works under: the first of each that has not ended.
 */
public class CaTIES_UserImpl {

	public UserImpl obj;

	public CaTIES_UserImpl(UserImpl obj) {
		this.obj = obj;
	}

	/**
	 * Gives "Last, First", e.g. "Smith, Ann"; a missing part prints as "null".
	 */
	public static String getPrettyName(UserImpl user) {
		return user.getLastName() + ", " + user.getFirstName();
	}

	public String getPrettyName() {
		return getPrettyName(obj);
	}

	/**
	 * False when no membership is current, whatever role an ended membership held.
	 */
	public boolean isHonestBroker() {
		CaTIES_UserOrganizationImpl uo = getCurrentUserOrganization();
		return uo != null && CaTIES_UserOrganizationImpl.ROLE_HONEST_BROKER.equals(uo.obj.getRole());
	}

	public CaTIES_UserOrganizationImpl getCurrentUserOrganization() {
		for (UserOrganizationImpl uo : obj.getUserOrganizationCollection())
			if (!GeneralUtilities.isExpired(uo.getEndDate()))
				return new CaTIES_UserOrganizationImpl(uo);
		return null;
	}

	public CaTIES_DistributionProtocolAssignmentImpl getCurrentDistributionProtocolAssignment() {
		for (DistributionProtocolAssignmentImpl dpa : obj.getDistributionProtocolAssignmentCollection())
			if (!GeneralUtilities.isExpired(dpa.getEndDate()))
				return new CaTIES_DistributionProtocolAssignmentImpl(dpa);
		return null;
	}

	/**
	 * Wrappers of an unsaved user (null id) are never equal, not even to themselves.
	 */
	public boolean equals(Object o) {
		return o instanceof CaTIES_UserImpl && obj.getId() != null && obj.getId().equals(((CaTIES_UserImpl) o).obj.getId());
	}

	public int hashCode() {
		return obj.getId() == null ? 0 : obj.getId().hashCode();
	}

	public String toString() {
		return getPrettyName();
	}
}
