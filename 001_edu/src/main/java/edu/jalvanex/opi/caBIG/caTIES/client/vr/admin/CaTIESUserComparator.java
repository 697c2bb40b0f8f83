/*
 * Orders users so those in a supplied active list come before all others, and ties within each
 * group fall back to comparing pretty names.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.admin;

import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_UserImpl;

import java.util.Comparator;
import java.util.List;

public class CaTIESUserComparator implements Comparator<CaTIES_UserImpl> {

	/**
	 * Membership is checked with List.contains, so it depends on the users' equals method.
	 */
	private List<CaTIES_UserImpl> activeUsers;

	public CaTIESUserComparator(List<CaTIES_UserImpl> activeusers) {
		this.activeUsers = activeusers;

	}

	@Override
	public int compare(CaTIES_UserImpl o1, CaTIES_UserImpl o2) {

		// With no active list, the order is by pretty name alone.
		if (activeUsers == null || activeUsers.isEmpty()) {
			return compareTitles(o1, o2);
		}

		if (activeUsers.contains(o1)) { // first user active
			if (activeUsers.contains(o2)) { // second user active
				// compare titles
				return compareTitles(o1, o2);
			}

			// An active user sorts before an inactive one.
			return -1;
		} else { // first user not active
			if (activeUsers.contains(o2)) { // active second user sorts first
				return 1;
			}

			return compareTitles(o1, o2);
		}
	}

	private int compareTitles(CaTIES_UserImpl o1, CaTIES_UserImpl o2) {
		return o1.getPrettyName().compareTo(
				o2.getPrettyName());

	}

}
