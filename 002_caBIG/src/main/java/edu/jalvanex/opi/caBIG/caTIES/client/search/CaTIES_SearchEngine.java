package edu.jalvanex.opi.caBIG.caTIES.client.search;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_MiddleTierImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_PathologyReportImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The client's access to the reports of the organizations a study searches (App object
 * "SearchEngine").
 */
public class CaTIES_SearchEngine {

	/**
	 * The organization's reports with these uuids, as far as the node's data holds them; with their
	 * identified twins when identified.
	 */
	public List<CaTIES_PathologyReportImpl> getPathologyReports(List<String> uuids, OrganizationImpl org, boolean identified) {
		List<CaTIES_PathologyReportImpl> reports = new ArrayList<CaTIES_PathologyReportImpl>();
		if (uuids.isEmpty())
			return reports;
		List<?> documents = CaTIES_MiddleTierImpl.getInstance().getSession()
				.createQuery("from DocumentImpl d where d.organization = :org and d.uuid in (:uuids)")
				.setParameter("org", org).setParameterList("uuids", uuids).list();
		for (Object d : documents)
			reports.add(new CaTIES_PathologyReportImpl((DocumentImpl) d));
		return reports;
	}
}
