package edu.jalvanex.opi.caBIG.caTIES.middletier;

import edu.jalvanex.opi.caBIG.caTIES.common.GeneralUtilities;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DistributionProtocolAssignmentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DistributionProtocolOrganizationImpl;

import java.util.Date;
import java.util.HashMap;

/**
 * The roles an organization can have in a study, and its access to it. A role asked for and not yet
 * granted starts with ROLE_REQUEST_PREFIX; a denied, revoked or withdrawn one with its own prefix.
 * The assignments of the organization's users carry the same prefix as its role. The approval
 * date is also the date of the request; the expiration date is also that of a denial, revocation
 * or withdrawal.
 */
public class CaTIES_DistributionProtocolOrganizationImpl {

	public static final String ROLE_OWNER = "Owner";
	public static final String ROLE_DATA_PROVIDER = "Data Provider";
	public static final String ROLE_REQUEST_PREFIX = "Requested ";
	public static final String ROLE_DENIED_PREFIX = "Denied ";
	public static final String ROLE_REVOKED_PREFIX = "Revoked ";
	public static final String ROLE_WITHDRAWN_PREFIX = "Withdrawn ";

	private static final String[] PREFIXES = { ROLE_REQUEST_PREFIX, ROLE_DENIED_PREFIX, ROLE_REVOKED_PREFIX,
			ROLE_WITHDRAWN_PREFIX };

	/**
	 * The role without its access prefix.
	 */
	private static String baseRole(String role) {
		for (String prefix : PREFIXES)
			if (role.startsWith(prefix))
				return role.substring(prefix.length());
		return role;
	}

	/**
	 * Gives the organization and its users' assignments the base role with the prefix; returns the
	 * assignments changed, with their former roles.
	 */
	private static HashMap<CaTIES_DistributionProtocolAssignmentImpl, String> setAccess(CaTIES_MiddleTier mt,
			DistributionProtocolOrganizationImpl dpo, String prefix, String comment) {
		dpo.setRole(prefix + baseRole(dpo.getRole()));
		if (comment != null)
			dpo.setComment(comment);
		HashMap<CaTIES_DistributionProtocolAssignmentImpl, String> changed = new HashMap<CaTIES_DistributionProtocolAssignmentImpl, String>();
		for (DistributionProtocolAssignmentImpl dpa : dpo.getDistributionProtocolAssignmentCollection()) {
			String role = prefix + baseRole(dpa.getRole());
			if (!role.equals(dpa.getRole())) {
				changed.put(new CaTIES_DistributionProtocolAssignmentImpl(dpa), dpa.getRole());
				dpa.setRole(role);
				mt.saveOrUpdateObject(dpa);
			}
		}
		return changed;
	}

	public static HashMap<CaTIES_DistributionProtocolAssignmentImpl, String> approve(CaTIES_MiddleTier mt,
			DistributionProtocolOrganizationImpl dpo, String comment) {
		dpo.setIrbApprovalDate(new Date());
		dpo.setIrbExpirationDate(null);
		return setAccess(mt, dpo, "", comment);
	}

	public static HashMap<CaTIES_DistributionProtocolAssignmentImpl, String> deny(CaTIES_MiddleTier mt,
			DistributionProtocolOrganizationImpl dpo, String comment) {
		dpo.setIrbExpirationDate(new Date());
		return setAccess(mt, dpo, ROLE_DENIED_PREFIX, comment);
	}

	public static HashMap<CaTIES_DistributionProtocolAssignmentImpl, String> revoke(CaTIES_MiddleTier mt,
			DistributionProtocolOrganizationImpl dpo, String comment) {
		dpo.setIrbExpirationDate(new Date());
		return setAccess(mt, dpo, ROLE_REVOKED_PREFIX, comment);
	}

	public static HashMap<CaTIES_DistributionProtocolAssignmentImpl, String> withdraw(CaTIES_MiddleTier mt,
			DistributionProtocolOrganizationImpl dpo, String comment) {
		dpo.setIrbExpirationDate(new Date());
		return setAccess(mt, dpo, ROLE_WITHDRAWN_PREFIX, comment);
	}

	/**
	 * Puts the organization's access back to requested (its assignments are left as they are).
	 */
	public static void request(DistributionProtocolOrganizationImpl dpo, String comment) {
		dpo.setIrbApprovalDate(new Date());
		dpo.setIrbExpirationDate(null);
		dpo.setRole(ROLE_REQUEST_PREFIX + baseRole(dpo.getRole()));
		if (comment != null)
			dpo.setComment(comment);
	}

	public static boolean isApproved(DistributionProtocolOrganizationImpl dpo) {
		return baseRole(dpo.getRole()).equals(dpo.getRole());
	}

	public static boolean isRequested(DistributionProtocolOrganizationImpl dpo) {
		return dpo.getRole().startsWith(ROLE_REQUEST_PREFIX);
	}

	public static boolean isDenied(DistributionProtocolOrganizationImpl dpo) {
		return dpo.getRole().startsWith(ROLE_DENIED_PREFIX);
	}

	public static boolean isRevoked(DistributionProtocolOrganizationImpl dpo) {
		return dpo.getRole().startsWith(ROLE_REVOKED_PREFIX);
	}

	public static boolean isWithdrawn(DistributionProtocolOrganizationImpl dpo) {
		return dpo.getRole().startsWith(ROLE_WITHDRAWN_PREFIX);
	}

	/**
	 * Approved, with an expiration date that has passed.
	 */
	public static boolean isExpired(DistributionProtocolOrganizationImpl dpo) {
		return isApproved(dpo) && GeneralUtilities.isExpired(dpo.getIrbExpirationDate());
	}

	public static String getPrettyRole(DistributionProtocolOrganizationImpl dpo) {
		return isExpired(dpo) ? "Expired " + dpo.getRole() : dpo.getRole();
	}
}
