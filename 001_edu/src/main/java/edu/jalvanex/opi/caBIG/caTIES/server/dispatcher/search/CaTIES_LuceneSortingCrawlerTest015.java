/*
 * Runs one search command through a CaTIES_LuceneSortingCrawler against an on-disk Lucene index
 * and checks the reply it builds. setUp loads properties and log4j before each test. runTest sends
 * the XML command from generateQueryForTest to processCommand, parses the outer reply, decodes the
 * encoded text in its Response child, parses that as a second XML document, and checks the root's
 * attributes. The asserted payload sizes of 50 equal the count of 50 requested in the query's all
 * element.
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

public class CaTIES_LuceneSortingCrawlerTest015 {

	@Before
	public void setUp() throws Exception {
		// The new instance is discarded, so only what its constructor does matters; it runs before
		// the logging setup and before runTest builds the crawler.
		new CaTIES_PropertyLoader();
		ApplicationLauncher.doLog4JSetup();
		
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void runTest() {

	
		String query = generateQueryForTest();
		
		
		CaTIES_LuceneSortingCrawler c = new CaTIES_LuceneSortingCrawler();
		// The index property is set before establishLuceneIndex is called, and the test relies on
		// that order.
		c.setProperty("caties.lucene.index", "Z:/ties/indices/PRODINDEX");
	
		
		/**
		 * Do this next to really read the lucene index, comment out to do compile time activity only
		 */
		c.establishLuceneIndex();
		try {
		// Authorization and activity logging are both set before processCommand, so the command
		// runs with these settings.
		c.setAuthorized(true);
		
		c.setActivityLogging(false);
		
		
		// processCommand returns Object and the reply is cast to String below, so a reply of any
		// other type would throw ClassCastException.
		Object responseObj = c.processCommand(query);
		
		Document responseDocument = CaTIES_JDomUtils.convertXmlToDocument((String) responseObj);
		
		// The reply has two layers: the outer envelope's Response child holds encoded text that
		// decodeLob turns back into a second XML string. getBytes uses the platform default
		// charset.
		String responseDecoded = (String) CaBIG_LobUtilities.decodeLob(responseDocument.getRootElement().getChild("Response").getText().getBytes());
		
		Assert.assertTrue(responseDecoded.length() > 0);
		
		System.out.println(responseDecoded);
		 
		Document doc = CaTIES_JDomUtils.convertXmlToDocument(responseDecoded);
		
		/**
		 * This has all the document ids in it
		 */
		Element responseElement = doc.getRootElement();
		
		Assert.assertNotNull(responseElement);
		Assert.assertNotNull(responseElement.getName());
		// Attribute values are compared as exact strings, so a value such as "050" for the payload
		// size would fail even though it reads as the same number.
		Assert.assertTrue(responseElement.getName().equals("Response"));
		Assert.assertNotNull(responseElement.getAttributeValue("processingState"));
		Assert.assertTrue(responseElement.getAttributeValue("processingState").equals("FINISHED"));
		Assert.assertNotNull(responseElement.getAttributeValue("cumulativePayLoadSize"));
		Assert.assertTrue(responseElement.getAttributeValue("cumulativePayLoadSize").equals("50"));
		Assert.assertNotNull(responseElement.getAttributeValue("responsePayLoadSize"));
		Assert.assertTrue(responseElement.getAttributeValue("responsePayLoadSize").equals("50"));
		Assert.assertNotNull(responseElement.getAttributeValue("iterationIndexSearches"));
		Assert.assertTrue(responseElement.getAttributeValue("iterationIndexSearches").equals("1"));
		Assert.assertNotNull(responseElement.getAttributeValue("totalIndexSearches"));
		Assert.assertTrue(responseElement.getAttributeValue("totalIndexSearches").equals("1"));
		
		} finally {
			// Closing in finally releases the index even when an assertion above throws.
			c.closeIndex();
		}
	
	}
	
	/**
	 * Builds the command envelope: the search query sits inside Request and the user identity in
	 * TiesUser. The event condition joins a Document Type test and a coded Search Term test with
	 * and, and the all element's count of 50 is the figure the payload assertions expect.
	 */
	private String generateQueryForTest()
	{
		StringBuffer sb = new StringBuffer();

		sb.append("<CaTIESCommand action=\"process\" className=\"edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search.CaTIES_LuceneSortingCrawler\" uuid=\"a516d556-458d-4836-bb49-8c69cf96dafd\">\n");
		sb.append("  <Request>\n");
		
		sb.append("<query xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://caties.example/caties/schemas/catiesquery.xsd\">\n");		
		sb.append("  <conditions>\n");
		sb.append("    <condition>\n");
		sb.append("      <all count=\"50\">\n");
		sb.append("        <variable code=\"34574-4\" name=\"Surgical Pathology Tissue Dx\" system=\"LN\" />\n");
		sb.append("      </all>\n");
		sb.append("      <events>\n");
		sb.append("        <eventcondition id=\"0\">\n");
		sb.append("          <and>\n");
		sb.append("            <eq>\n");
		sb.append("              <variableComponent>Document Type</variableComponent>\n");
		sb.append("              <ctext>PATHOLOGY</ctext>\n");
		sb.append("            </eq>\n");
		sb.append("            <eq>\n");
		sb.append("              <variableComponent>Search Term</variableComponent>\n");
		sb.append("              <ccode code=\"ACL001192\" name=\"Metastasis\" system=\"NCIMETA\" />\n");
		sb.append("            </eq>\n");
		sb.append("          </and>\n");
		sb.append("        </eventcondition>\n");
		sb.append("      </events>\n");
		sb.append("    </condition>\n");
		sb.append("  </conditions>\n");
		sb.append("</query>\n");
		
		sb.append("  </Request>\n");
		/**
		 * This part will need to come in from the query
		 */
		sb.append("  <TiesUser LastName=\"Tester\" FirstName=\"Sam\" Organization=\"Example University\" DistinguishedName=\"O=Example University,OU=CATIES,OU=SPIRIT,CN=testuser\" Study=\"Test Study\" Role=\"Researcher\" />\n");
		sb.append("</CaTIESCommand>\n");
		return sb.toString();
		
		
	}


}
