/*
 * Runs one JUnit test that sends a single-term XML search command to a CaTIES_LuceneSortingCrawler
 * and checks the decoded reply. runTest builds the command, points the crawler at a fixed index,
 * establishes it, sets authorization and logging, calls processCommand, then decodes the Response
 * child's text and parses it again as XML. This query has no year breakdown and an all element
 * with a count, and the test expects a SEARCHING state, payload sizes of 100 and one index search.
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

public class CaTIES_LuceneSortingCrawlerTest006
{

	 @Before
	 public void setUp() throws Exception
	 {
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
         c.setProperty("caties.lucene.index", "Z:/ties/indices/PRODINDEX");
         c.establishLuceneIndex();
         c.setAuthorized(true);
         // These two flags are set before the try block begins, while the index has already been
         // established.
         c.setActivityLogging(false);        
         
         try {
         // The returned Object is cast to String on the next line and throws ClassCastException if
         // it is anything else.
         Object responseObj = c.processCommand(query);
         
         Document responseDocument = CaTIES_JDomUtils.convertXmlToDocument( (String) responseObj);      
         
         // The Response text is turned into bytes with the default charset and decoded by
         // decodeLob into the XML checked below.
         String responseDecoded = (String) CaBIG_LobUtilities.decodeLob(responseDocument.getRootElement().getChild("Response").getText().getBytes());
         
         Assert.assertTrue(responseDecoded.length() > 0);
         
         System.out.println( responseDecoded );
         
         Document doc = CaTIES_JDomUtils.convertXmlToDocument( responseDecoded );

         Element responseElement = doc.getRootElement();
         
         // As in the checks that follow, each value is tested for null before equals is called, so
         // a missing one fails as an assertion.
         Assert.assertNotNull(responseElement);
         Assert.assertNotNull(responseElement.getName());
         Assert.assertTrue(responseElement.getName().equals("Response"));
                  
         Assert.assertNotNull(responseElement.getAttributeValue("processingState"));
         // SEARCHING rather than FINISHED is expected for this query, together with nonzero
         // payload sizes.
         Assert.assertTrue(responseElement.getAttributeValue("processingState").equals("SEARCHING"));
                  
         Assert.assertNotNull(responseElement.getAttributeValue("cumulativePayLoadSize"));
         // Cumulative and per-response payload sizes are both expected to be 100 after this one
         // call.
         Assert.assertTrue(responseElement.getAttributeValue("cumulativePayLoadSize").equals("100"));
         
         Assert.assertNotNull(responseElement.getAttributeValue("responsePayLoadSize"));
         Assert.assertTrue(responseElement.getAttributeValue("responsePayLoadSize").equals("100"));

         Assert.assertNotNull(responseElement.getAttributeValue("iterationIndexSearches"));
         // Exactly one search is expected, both for this iteration and in total.
         Assert.assertTrue(responseElement.getAttributeValue("iterationIndexSearches").equals("1"));
         
         Assert.assertNotNull(responseElement.getAttributeValue("totalIndexSearches"));
         Assert.assertTrue(responseElement.getAttributeValue("totalIndexSearches").equals("1"));             
         
         } finally {
         // Reached whether or not the assertions pass, so the index is always closed.
         c.closeIndex();
         }
	  }
	  
	  /**
	   * Builds a fixed command string with no returnStatistics element, so no breakdown is
	   * requested.
	   */
	  private String generateQueryForTest()
	  {
	     StringBuffer sb = new StringBuffer();

	     sb.append("<CaTIESCommand action=\"process\" className=\"edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search.CaTIES_LuceneSortingCrawler\" uuid=\"4cb00a3c-0ec4-40ac-9625-b61fc9687c23\">\n");
	     sb.append("  <Request>\n");
	     sb.append("    <query xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://caties.example/caties/schemas/catiesquery.xsd\">\n");
	     sb.append("      <conditions>\n");
	     sb.append("        <condition>\n");
	     // The all element carries a count attribute of 10000, which is sent as written.
	     sb.append("          <all count=\"10000\">\n");
	     sb.append("            <variable code=\"34574-4\" name=\"Surgical Pathology Tissue Dx\" system=\"LN\" />\n");
	     sb.append("          </all>\n");
	     sb.append("          <events>\n");
	     sb.append("            <eventcondition id=\"0\">\n");
	     sb.append("              <and>\n");
	     sb.append("                <eq>\n");
	     sb.append("                  <variableComponent>Document Type</variableComponent>\n");
	     sb.append("                  <ctext>PATHOLOGY</ctext>\n");
	     sb.append("                </eq>\n");
	     // Only one search term, in the Final Diagnosis section, is joined by and with the
	     // Document Type test.
	     sb.append("                <eq>\n");
	     sb.append("                  <variableComponent>Search Term</variableComponent>\n");
	     sb.append("                  <ccode code=\"AC0194825\" name=\"radical retropubic prostatectomy(C0194825)\" system=\"NCIMETA\" sectionType=\"Final Diagnosis\" />\n");
	     sb.append("                </eq>\n");
	     sb.append("              </and>\n");
	     sb.append("            </eventcondition>\n");
	     sb.append("          </events>\n");
	     sb.append("        </condition>\n");
	     sb.append("      </conditions>\n");
	     sb.append("    </query>\n");
	     sb.append("  </Request>\n");
	     // User identity, organization, study and role travel with the command as attributes of
	     // one TiesUser element after the Request.
	     sb.append("  <TiesUser LastName=\"Doe\" FirstName=\"Jane\" Organization=\"Example University\" DistinguishedName=\"O=Example University,OU=CATIES,OU=SPIRIT,CN=doej\" Study=\"Test Study\" Role=\"Researcher\" />\n");
	     sb.append("</CaTIESCommand>\n");
	     
	     return sb.toString();
	  }
}
