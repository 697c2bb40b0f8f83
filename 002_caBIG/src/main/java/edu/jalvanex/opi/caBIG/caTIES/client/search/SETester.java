/*
 * Command-line check of CaTIES_SearchEngine. It copies every key of the "setester" resource bundle
 * into the system properties, then reads public.handle, private.handle and public.uuid back from
 * them. It fetches the pathology report for that uuid, using an organization built from the two
 * handles, and only if that works fetches the identified report with the private handle. A null at
 * either step is logged as fatal.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.search;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.IdentifiedPathologyReport;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.Organization;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.PathologyReport;
import edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.OrganizationImpl;

import java.util.Enumeration;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class SETester {

	private static final Logger logger = Logger.getLogger(SETester.class);

	public static void main (String[] args) {
		
		CaTIES_SearchEngine se = new CaTIES_SearchEngine();
	
		logger.info("Loading properties...");
		ResourceBundle resourceBundle = PropertyResourceBundle.getBundle("setester");
		Enumeration keys = resourceBundle.getKeys();
		while (keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			String value = String.valueOf(resourceBundle.getObject(key));
			logger.info(new StringBuffer(key).append(" ==> ").append(value).toString());
			// Bundle values replace any system property of the same name for the rest of the run.
			System.getProperties().setProperty(key, value);
		}
		
		Organization o = new OrganizationImpl();
		o.setPublicHandle(System.getProperty("public.handle"));
		o.setPrivateHandle(System.getProperty("private.handle"));
		
		logger.info("Retrieving pathology report...");
		PathologyReport p = se.getPathologyReport(System.getProperty("public.uuid"), o);
		// A null report is taken as failure, and the identified lookup is skipped.
		if (p == null) {
			logger.fatal(new StringBuffer("Error when retrieving path report for uuid:").append(System.getProperty("public.uuid")).toString());
		} else {
			logger.info("Successfully retrieved pathology report");
			logger.info("Retrieving identified pathology report");
			IdentifiedPathologyReport ip = se.getIdentifiedPathologyReport(System.getProperty("public.uuid"), o.getPrivateHandle());
			if (ip == null) {
				logger.fatal(new StringBuffer("Error when retrieving identified path report for deid:").append(System.getProperty("public.uuid")).toString());
			} else {
				logger.info("Successfully retrieved identified pathology report");
			}
		}
		
		logger.info("Finished.");
	}
}
