/*
 * Each getter passes a status condition to find, which joins it into one query over the current
 * user's order sets, ordered by name, and wraps each row as a CaTIES_OrderSetImpl.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop;

import edu.jalvanex.opi.caBIG.caTIES.client.config.ClientConfiguration;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrderSetImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_MiddleTierImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_OrderSetImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The logged-in user's case sets by status, read from the node's data on each call: not yet
 * submitted, submitted (in the honest broker's hands), and completed (cancelled or distributed).
 */
public class CaseSetCacheManager {

	private static final CaseSetCacheManager instance = new CaseSetCacheManager();

	/**
	 * Prefix matches, so a status with text after 'Cancelled' or 'Distributed' still counts. The
	 * submitted group is whatever is neither not-submitted nor completed, so the three groups do
	 * not overlap.
	 */
	private static final String COMPLETED = "(o.status like 'Cancelled%' or o.status like 'Distributed%')";

	public static CaseSetCacheManager getInstance() {
		return instance;
	}

	public Collection<CaTIES_OrderSetImpl> getNotSubmittedCaseSets() {
		return find("o.status like 'Not Submitted%'");
	}

	public Collection<CaTIES_OrderSetImpl> getSubmittedCaseSets() {
		return find("not (o.status like 'Not Submitted%' or " + COMPLETED + ")");
	}

	public Collection<CaTIES_OrderSetImpl> getCompletedCaseSets() {
		return find(COMPLETED);
	}

	private Collection<CaTIES_OrderSetImpl> find(String statusCondition) {
		// The user is bound as a parameter, but the status condition is joined into the query
		// text, so it must refer to the alias o.
		List<?> sets = CaTIES_MiddleTierImpl.getInstance().getSession()
				.createQuery("from OrderSetImpl o where o.distributionProtocolAssignment.user = :user and "
						+ statusCondition + " order by o.name")
				.setParameter("user", ClientConfiguration.getCurrentUser().obj).list();
		List<CaTIES_OrderSetImpl> result = new ArrayList<CaTIES_OrderSetImpl>();
		for (Object o : sets)
			result.add(new CaTIES_OrderSetImpl((OrderSetImpl) o));
		return result;
	}
}
