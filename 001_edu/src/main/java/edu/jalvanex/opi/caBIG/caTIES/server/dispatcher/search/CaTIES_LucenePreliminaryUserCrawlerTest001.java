/*
 * Runs the same end-to-end crawler check as the year-breakdown test, but with a query made of one
 * document-type condition and one coded search term and with no statistics requested. The reply's
 * Response text is decoded into an inner XML document, and its attributes must show a FINISHED
 * state, payload sizes of 50 and a single index search.
 */
package edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search;

import edu.jalvanex.opi.caBIG.caTIES.client.ApplicationLauncher;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_JDomUtils;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_PropertyLoader;
import edu.jalvanex.opi.caBIG.common.CaBIG_LobUtilities;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class CaTIES_LucenePreliminaryUserCrawlerTest001 {

	@Before
	public void setUp() throws Exception {
	  new CaTIES_PropertyLoader();
	  ApplicationLauncher.doLog4JSetup();
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void runTest() {
		String query = generateQueryForTest();
		
		CaTIES_LucenePreliminaryUserCrawler c = new CaTIES_LucenePreliminaryUserCrawler();
		c.setProperty("caties.lucene.index", "Z:/ties/indices/PRODINDEX");
		c.establishLuceneIndex();		

		try {
		c.setAuthorized(true);
		c.setActivityLogging(false);
		
		// Passes the command built by generateQueryForTest; the reply is an outer envelope whose
		// Response child holds the encoded payload decoded below.
		Object responseObj = c.processCommand(query);
		
	  
      Document responseDocument = CaTIES_JDomUtils.convertXmlToDocument((String) responseObj);
      String responseDecoded = (String) CaBIG_LobUtilities.decodeLob(responseDocument.getRootElement().getChild("Response")
              .getText().getBytes());
      
      
     

		Assert.assertTrue(responseDecoded.length() > 0);
		
		System.out.println(responseDecoded);
		 
		
		
		Document doc = CaTIES_JDomUtils.convertXmlToDocument(responseDecoded);
		
		Element responseElement = doc.getRootElement();
		Assert.assertNotNull(responseElement);
		Assert.assertNotNull(responseElement.getName());
		Assert.assertTrue(responseElement.getName().equals("Response"));
		Assert.assertNotNull(responseElement.getAttributeValue("processingState"));
		// Here the state is checked by value, not just presence: it must read exactly FINISHED.
		Assert.assertTrue(responseElement.getAttributeValue("processingState").equals("FINISHED"));
		
		Assert.assertNotNull(responseElement.getAttributeValue("cumulativePayLoadSize"));
		// Cumulative and per-response payload sizes are both expected to be "50", compared as
		// exact strings.
		Assert.assertTrue(responseElement.getAttributeValue("cumulativePayLoadSize").equals("50"));

        Assert.assertNotNull(responseElement.getAttributeValue("responsePayLoadSize"));
        Assert.assertTrue(responseElement.getAttributeValue("responsePayLoadSize").equals("50"));				
		
		Assert.assertNotNull(responseElement.getAttributeValue("iterationIndexSearches"));
		// Both search counts are expected to be 1 for this query, which has no breakdown
		// cutpoints, against 21 in the test whose query carries 21 year cutpoints.
		Assert.assertTrue(responseElement.getAttributeValue("iterationIndexSearches").equals("1"));		
		
		Assert.assertNotNull(responseElement.getAttributeValue("totalIndexSearches"));
		Assert.assertTrue(responseElement.getAttributeValue("totalIndexSearches").equals("1"));		
		
		
		} finally {
		// Runs even if an assertion above fails, because tearDown does not close the index.
		c.closeIndex();
		}
	}
	
	/**
	 * Builds a smaller command than the year-breakdown query, with the same action, className,
	 * uuid and TiesUser but one search term and no breakdown.
	 */
	private String generateQueryForTest() {
				
		StringBuffer sb = new StringBuffer();
	
		sb.append("<CaTIESCommand action=\"process\" className=\"edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search.CaTIES_LucenePreliminaryUserCrawler\" uuid=\"a516d556-458d-4836-bb49-8c69cf96dafd\">\n");
		sb.append("  <Request>\n");
		sb.append("    <query xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://caties.example/caties/schemas/catiesquery.xsd\">\n");
		sb.append("      <conditions>\n");
		sb.append("        <condition>\n");
		sb.append("          <all>\n");
		sb.append("            <variable code=\"34574-4\" name=\"Surgical Pathology Tissue Dx\" system=\"LN\" />\n");
		sb.append("          </all>\n");
		sb.append("          <events>\n");
		sb.append("            <eventcondition id=\"0\">\n");
		sb.append("              <and>\n");
		sb.append("               <eq>\n");
		sb.append("                  <variableComponent>Document Type</variableComponent>\n");
		sb.append("                  <ctext>PATHOLOGY</ctext>\n");
		sb.append("                </eq>\n");
		sb.append("                <eq>\n");
		sb.append("                  <variableComponent>Search Term</variableComponent>\n");
		// This ccode has no sectionType attribute, unlike the per-section matches in the
		// year-breakdown query.
		sb.append("                  <ccode code=\"AC0751690\" name=\"MPNST\" system=\"NCIMETA\" />\n");
		sb.append("                </eq>\n");
		sb.append("              </and>\n");
		sb.append("            </eventcondition>\n");
		sb.append("          </events>\n");
		sb.append("        </condition>\n");
		sb.append("      </conditions>\n");
		// The empty returnStatistics element lists no breakdown variables.
		sb.append("      <returnStatistics />\n");
		sb.append("    </query>\n");
		sb.append("  </Request>\n");
		sb.append("  <TiesUser LastName=\"Doe\" FirstName=\"Jane\" Organization=\"Example University\" DistinguishedName=\"O=Example University,OU=CATIES,OU=SPIRIT,CN=testuser\" Study=\"Test Study\" Role=\"Researcher\" />\n");
		sb.append("</CaTIESCommand>\n");
	
		return sb.toString();
	}

}
