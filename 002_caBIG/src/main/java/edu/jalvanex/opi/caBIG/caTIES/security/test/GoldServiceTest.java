package edu.jalvanex.opi.caBIG.caTIES.security.test;

import edu.jalvanex.opi.caBIG.caTIES.security.CaTIES_GUMSCredentialGenerator;

import gov.nih.nci.cagrid.data.client.CaBIGXMLQueryActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.rpc.Stub;

import org.apache.log4j.Logger;
import org.globus.ogsa.impl.security.Constants;
import org.globus.ogsa.impl.security.authorization.NoAuthorization;
import org.w3c.dom.Document;

import uk.org.ogsadai.client.toolkit.ActivityRequest;
import uk.org.ogsadai.client.toolkit.GridDataService;
import uk.org.ogsadai.client.toolkit.GridDataServiceFactory;
import uk.org.ogsadai.client.toolkit.Response;
import uk.org.ogsadai.client.toolkit.ServiceFetcher;

/**
 * GoldServiceTest runs a sample caBIGXML query against the caTIES service.
 *
 */
public class GoldServiceTest {

	/**
	 * The logger for use in this file
	 */
	private static Logger logger = Logger.getLogger(GoldServiceTest.class);

	/**
	 * This main method accesses the caTIES service as a GDS
	 */
	public static void main(String [] args) {

		//The reference to the GDS service
		String caTIES_GSH = null;

		//The data service created from the factory
		GridDataService service1 = null;

		//The caBIGXML Query to the service
		// for one pathology report image
		String myQuery1 =
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
				"<caBIGXMLQuery name=\"MyQueryTest1\">\n" +
				"<Target name=\"edu.jalvanex.opi.cabig.caties.document.domain.PathologyReport\" path=\"edu.jalvanex.opi.cabig.caties.document.domain.Patient\">\n" +
				"<Objects name=\"edu.jalvanex.opi.cabig.caties.document.domain.Patient\">\n" +
				"<Property name=\"id\" predicate=\"equal\" value=\"00066221-23b2-11da-8508-c32bd48fb6b0\"/>\n" +
				"</Objects>\n" +
				"</Target>\n" +
				"</caBIGXMLQuery>";

		// Any failure, including the factory lookup, only prints a stack trace, and main still
		// ends normally.
		try {
			//the location of the GDS
			caTIES_GSH =
				"http://caties.example/ogsa/services/cagrid/caTIES";

			//Fetch the GDSF from the remote service
			GridDataServiceFactory factory = ServiceFetcher.getFactory(
				caTIES_GSH);
			service1 = factory.createGridDataService();

			String OSUServiceHandle =
				"http://dc01.bmi.ohio-state.edu:8080/ogsa/services/cagrid/gums";

			// sets the shared GUMS service handle and credentials
			new CaTIES_GUMSCredentialGenerator(OSUServiceHandle, "griduser", "PASSWORD_PLACEHOLDER");

			// These properties are set on the port type stub before perform: messages are signed
			// and no server authorization check is applied.
			logger.debug("Setting stub properties");

			((Stub)service1.getGDSPortType())._setProperty(
				"org.globus.security.secConv.msg.type",
				Constants.SIGNATURE);

			((Stub)service1.getGDSPortType())._setProperty(
				"org.globus.ogsa.security.authorization",
				NoAuthorization.getInstance());

			logger.debug("Done");

			ActivityRequest request1 = new ActivityRequest();

			// Drop the XML declaration line from the query
			int newlineIndex = myQuery1.indexOf("\n");
			// With no newline, indexOf returns -1 and substring(0) keeps the whole text. Here the
			// query starts just after the XML declaration, with the caBIGXMLQuery element.
			String queryTrial1 = myQuery1.substring(newlineIndex + 1);

			CaBIGXMLQueryActivity queryActivity1 =
				new CaBIGXMLQueryActivity(queryTrial1);

			request1.addActivity(queryActivity1);

			Response response1 = service1.perform(request1);

			String queryResult1 = response1.getAsString();

			// The result was already copied into a string, so destroying the service here loses
			// nothing.
			service1.destroy();
			service1 = null;

			// Unescape the angle brackets in the result
			queryResult1 = queryResult1.replaceAll("&lt;", "<");
			// Only these two entities are unescaped; others such as &amp; are left as they are.
			queryResult1 = queryResult1.replaceAll("&gt;", ">");

			logger.debug(queryResult1);

		} //try
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (service1 != null) {
				try {
					service1.destroy();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns null when parsing fails, after printing the stack trace.
	 */
	public static Document stringToDocument(String xmlString) {
		Document document = null;

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();

			ByteArrayInputStream domSource = new ByteArrayInputStream(
				xmlString.getBytes());

			document = builder.parse(new BufferedInputStream(domSource));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return document;
	}
}
