/*
 * Reads reports in two ways. Single reports come from a remote grid data service, by SQL through
 * query. Lists come from the local middle tier's Hibernate session. The single-report getters
 * catch every failure, log it and return null, so null stands for both "not found" and "failed".
 * query makes a service for a handle, runs one parameterized statement, and destroys the service
 * before the caller reads the rows.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.search;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.IdentifiedPathologyReport;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.Organization;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.PathologyReport;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.IdentifiedPathologyReportImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.PathologyReportImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_MiddleTierImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_PathologyReportImpl;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import uk.org.ogsadai.client.toolkit.GridDataService;
import uk.org.ogsadai.client.toolkit.ServiceFetcher;
import uk.org.ogsadai.client.toolkit.activity.sql.SQLQuery;

/**
 * Fetches reports from an organization's databases through their grid data services: de-identified
 * reports from its public handle, identified ones from its private (honest broker) handle. A report
 * that can't be had is null.
 */
public class CaTIES_SearchEngine {

	private static final Logger logger = Logger.getLogger(CaTIES_SearchEngine.class);

	/**
	 * The de-identified report of this uuid in the organization's public database.
	 */
	public PathologyReport getPathologyReport(String uuid, Organization organization) {
		try {
			ResultSet result = query(organization.getPublicHandle(),
					"select uuid, collection_date_time, document_text, concept_code_set from pathology_report where uuid = ?", uuid);
			// Only the first matching row is used; any further rows are ignored.
			if (!result.next()) {
				return null;
			}
			PathologyReportImpl report = new PathologyReportImpl();
			report.setUuid(result.getString(1));
			report.setCollectionDateTime(result.getTimestamp(2));
			report.setDocumentText(result.getString(3));
			report.setConceptCodeSet(result.getString(4));
			// The organization is not among the selected columns, so the one passed in is
			// attached.
			report.setOrganization(organization);
			return report;
		} catch (Exception x) {
			logger.error("Cannot get the pathology report " + uuid, x);
			return null;
		}
	}

	/**
	 * The identified report whose de-identified twin has this uuid, from the private database.
	 */
	public IdentifiedPathologyReport getIdentifiedPathologyReport(String uuid, String privateHandle) {
		try {
			// The match is on deidentified_id, not on the identified report's own uuid, so the
			// caller passes the de-identified report's uuid.
			ResultSet result = query(privateHandle,
					"select uuid, accession_number, collection_date_time, document_text, honest_broker_comment, deidentified_id "
					+ "from identified_pathology_report where deidentified_id = ?", uuid);
			if (!result.next()) {
				return null;
			}
			IdentifiedPathologyReportImpl report = new IdentifiedPathologyReportImpl();
			report.setUuid(result.getString(1));
			report.setAccessionNumber(result.getString(2));
			report.setCollectionDateTime(result.getTimestamp(3));
			report.setDocumentText(result.getString(4));
			report.setHonestBrokerComment(result.getString(5));
			report.setDeidentifiedId(result.getString(6));
			return report;
		} catch (Exception x) {
			logger.error("Cannot get the identified pathology report of " + uuid, x);
			return null;
		}
	}

	/**
	 * The organization's reports with these uuids, as far as the node's data (the client's middle
	 * tier) holds them.
	 */
	public List<CaTIES_PathologyReportImpl> getPathologyReports(List<String> uuids, OrganizationImpl org, boolean identified) {
		List<CaTIES_PathologyReportImpl> reports = new ArrayList<CaTIES_PathologyReportImpl>();
		// Returning early keeps an empty list out of the in clause.
		if (uuids.isEmpty())
			return reports;
		// Documents must match both the organization and a uuid. Unknown uuids are simply absent,
		// so the result can be shorter than the input, and its order is not tied to the input
		// list.
		List<?> documents = CaTIES_MiddleTierImpl.getInstance().getSession()
				.createQuery("from DocumentImpl d where d.organization = :org and d.uuid in (:uuids)")
				.setParameter("org", org).setParameterList("uuids", uuids).list();
		for (Object d : documents)
			reports.add(new CaTIES_PathologyReportImpl((DocumentImpl) d));
		return reports;
	}

	private ResultSet query(String handle, String sql, String parameter) throws Exception {
		// A new service is made for each call, and the finally block destroys it whether perform
		// succeeds or throws.
		GridDataService service = ServiceFetcher.getFactory(handle).createGridDataService();
		try {
			SQLQuery query = new SQLQuery(sql);
			// The value binds to the first placeholder; each statement passed here has exactly
			// one.
			query.setParameter(1, parameter);
			service.perform(query);
			return query.getResultSet();
		} finally {
			service.destroy();
		}
	}
}
