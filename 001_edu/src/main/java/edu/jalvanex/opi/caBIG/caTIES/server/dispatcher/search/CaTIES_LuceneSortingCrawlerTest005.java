/*
 * Runs one JUnit test that sends a hand-built XML search command to a CaTIES_LuceneSortingCrawler
 * and checks the reply. runTest builds the command with generateQueryForTest, points the crawler
 * at a fixed index location, establishes the index, marks the crawler authorized with activity
 * logging off, and passes the command string to processCommand. The reply is an XML document whose
 * Response child holds encoded text, and decodeLob turns that text into a second XML document
 * whose root attributes are checked. The query keeps pathology documents that have one search code
 * in any of twelve section types, asks for an Event Year breakdown of 21 cutpoints, and the test
 * expects a finished state, zero payload and 21 index searches.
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

/**
 * Has no fields, so runTest creates its own crawler and query on each run; setUp and runTest are
 * linked only by what the two setUp calls do beforehand.
 */
public class CaTIES_LuceneSortingCrawlerTest005
{

	 /**
	  * JUnit runs this before each test method, so the loader and the logging setup are both done
	  * before runTest creates the crawler.
	  */
	 @Before
	 public void setUp() throws Exception
	 {
	     // The new object is not kept; the constructor is called only for what it does when
	     // created.
	     new CaTIES_PropertyLoader();
	     ApplicationLauncher.doLog4JSetup();
	 }

	 /**
	  * Left empty because the index is closed in the finally block of runTest, the only method
	  * that holds the crawler.
	  */
	 @After
	 public void tearDown() throws Exception {
	 }
	     
	  @Test
	  public void runTest() {   
         // The command string is built fresh on each run and handed unchanged to processCommand.
         String query = generateQueryForTest();
         CaTIES_LuceneSortingCrawler c = new CaTIES_LuceneSortingCrawler();
         // The index location is a fixed absolute drive path, and the counts asserted below are
         // hard-coded, so they hold only for the index found at that location.
         c.setProperty("caties.lucene.index", "Z:/ties/indices/PRODINDEX");
         // Runs after the location property is set and before the try block is entered.
         c.establishLuceneIndex();
         try {
         // Both flags are set inside the try, so closeIndex in the finally block still runs if
         // either call throws.
         c.setAuthorized(true);
         c.setActivityLogging(false);        
         
         // Returns an Object; the cast on the next line assumes it is a String and throws
         // ClassCastException otherwise.
         Object responseObj = c.processCommand(query);
         
         Document responseDocument = CaTIES_JDomUtils.convertXmlToDocument( (String) responseObj);      
         
         // The Response text is turned into bytes with the platform default charset, decoded by
         // decodeLob and cast to String; getChild returns null when there is no Response child, so
         // a missing one ends the test with a NullPointerException.
         String responseDecoded = (String) CaBIG_LobUtilities.decodeLob(responseDocument.getRootElement().getChild("Response").getText().getBytes());
         
         // Fails early on an empty decoded payload, before that text is parsed as XML below.
         Assert.assertTrue(responseDecoded.length() > 0);
         
         // Prints the decoded reply so its full content can be read in the test output when a
         // later assertion fails.
         System.out.println( responseDecoded );
         
         // The decoded text is itself an XML document, and its root, not the outer document's,
         // carries the attributes checked below.
         Document doc = CaTIES_JDomUtils.convertXmlToDocument( responseDecoded );

         Element responseElement = doc.getRootElement();
         
         // Each value is checked for null first, so a missing element or attribute fails with an
         // assertion error instead of a NullPointerException from the equals call that follows.
         Assert.assertNotNull(responseElement);
         Assert.assertNotNull(responseElement.getName());
         // The decoded root is expected to share the name Response with the outer child that
         // carried it.
         Assert.assertTrue(responseElement.getName().equals("Response"));
                  
         Assert.assertNotNull(responseElement.getAttributeValue("processingState"));
         // Values are compared as exact strings, so a count of 21 written as 021 would fail.
         Assert.assertTrue(responseElement.getAttributeValue("processingState").equals("FINISHED"));
                  
         Assert.assertNotNull(responseElement.getAttributeValue("cumulativePayLoadSize"));
         // Both payload sizes are expected to be zero for this query.
         Assert.assertTrue(responseElement.getAttributeValue("cumulativePayLoadSize").equals("0"));
         
         Assert.assertNotNull(responseElement.getAttributeValue("responsePayLoadSize"));
         Assert.assertTrue(responseElement.getAttributeValue("responsePayLoadSize").equals("0"));

         // The query built below has 21 cutpoints, ordinals 0 through 20, and this test expects
         // that same number, 21, for both search counts.
         Assert.assertNotNull(responseElement.getAttributeValue("iterationIndexSearches"));
         Assert.assertTrue(responseElement.getAttributeValue("iterationIndexSearches").equals("21"));
         
         Assert.assertNotNull(responseElement.getAttributeValue("totalIndexSearches"));
         // With both counts at 21, the per-iteration and total search counts are expected to be
         // equal after this single call.
         Assert.assertTrue(responseElement.getAttributeValue("totalIndexSearches").equals("21"));       
         
         } finally {
         // Runs whether or not the assertions above pass, so the index is always closed.
         c.closeIndex();
         }
	  }
	  
	  /**
	   * Builds the command as one string of newline-terminated XML lines; nothing in it depends on
	   * runtime input, so every call returns the same text.
	   */
	  private String generateQueryForTest()
	  {
	     StringBuffer sb = new StringBuffer();

	     // The root names the action, the crawler class and a fixed uuid, and processCommand
	     // receives this whole document as one string.
	     sb.append("<CaTIESCommand action=\"process\" className=\"edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search.CaTIES_LuceneSortingCrawler\" uuid=\"673a6c87-9e60-48dd-b810-b92258e581ae\">\n");
	     sb.append("  <Request>\n");
	     // The xsi namespace is declared on this element so that the xsi:schemaLocation attribute
	     // on the same element is well-formed XML.
	     sb.append("    <query xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://caties.example/caties/schemas/catiesquery.xsd\">\n");
	     sb.append("      <conditions>\n");
	     sb.append("        <condition>\n");
	     // The all element names one coded variable; its code and name are sent exactly as
	     // written.
	     sb.append("          <all>\n");
	     sb.append("            <variable code=\"34574-4\" name=\"Surgical Pathology Tissue Dx\" system=\"LN\" />\n");
	     sb.append("          </all>\n");
	     sb.append("          <events>\n");
	     // A single event condition, id 0, joins with and a Document Type test and an or over
	     // section types.
	     sb.append("            <eventcondition id=\"0\">\n");
	     sb.append("              <and>\n");
	     sb.append("                <eq>\n");
	     // Because this test sits directly under and, every match must also have Document Type
	     // PATHOLOGY.
	     sb.append("                  <variableComponent>Document Type</variableComponent>\n");
	     sb.append("                  <ctext>PATHOLOGY</ctext>\n");
	     sb.append("                </eq>\n");
	     // Twelve eq branches follow, each with the same search code and name and differing only
	     // in sectionType, so the or lists that one code once per section type.
	     sb.append("                <or>\n");
	     sb.append("                  <eq>\n");
	     sb.append("                    <variableComponent>Search Term</variableComponent>\n");
	     sb.append("                    <ccode code=\"AC0001418\" name=\"adenocarcinoma(C0001418)\" system=\"NCIMETA\" sectionType=\"Procedure\" />\n");
	     sb.append("                  </eq>\n");
	     sb.append("                  <eq>\n");
	     sb.append("                    <variableComponent>Search Term</variableComponent>\n");
	     sb.append("                    <ccode code=\"AC0001418\" name=\"adenocarcinoma(C0001418)\" system=\"NCIMETA\" sectionType=\"Comment\" />\n");
	     sb.append("                  </eq>\n");
	     sb.append("                  <eq>\n");
	     sb.append("                    <variableComponent>Search Term</variableComponent>\n");
	     sb.append("                    <ccode code=\"AC0001418\" name=\"adenocarcinoma(C0001418)\" system=\"NCIMETA\" sectionType=\"Pre-Op Diagnosis\" />\n");
	     sb.append("                  </eq>\n");
	     sb.append("                  <eq>\n");
	     sb.append("                    <variableComponent>Search Term</variableComponent>\n");
	     sb.append("                    <ccode code=\"AC0001418\" name=\"adenocarcinoma(C0001418)\" system=\"NCIMETA\" sectionType=\"Gross Description\" />\n");
	     sb.append("                  </eq>\n");
	     sb.append("                  <eq>\n");
	     sb.append("                    <variableComponent>Search Term</variableComponent>\n");
	     sb.append("                    <ccode code=\"AC0001418\" name=\"adenocarcinoma(C0001418)\" system=\"NCIMETA\" sectionType=\"Synoptic\" />\n");
	     sb.append("                  </eq>\n");
	     sb.append("                  <eq>\n");
	     sb.append("                    <variableComponent>Search Term</variableComponent>\n");
	     sb.append("                    <ccode code=\"AC0001418\" name=\"adenocarcinoma(C0001418)\" system=\"NCIMETA\" sectionType=\"Microscopic Description\" />\n");
	     sb.append("                  </eq>\n");
	     sb.append("                  <eq>\n");
	     sb.append("                    <variableComponent>Search Term</variableComponent>\n");
	     sb.append("                    <ccode code=\"AC0001418\" name=\"adenocarcinoma(C0001418)\" system=\"NCIMETA\" sectionType=\"Report Text\" />\n");
	     sb.append("                  </eq>\n");
	     sb.append("                  <eq>\n");
	     sb.append("                    <variableComponent>Search Term</variableComponent>\n");
	     sb.append("                    <ccode code=\"AC0001418\" name=\"adenocarcinoma(C0001418)\" system=\"NCIMETA\" sectionType=\"Final Diagnosis\" />\n");
	     sb.append("                  </eq>\n");
	     sb.append("                  <eq>\n");
	     sb.append("                    <variableComponent>Search Term</variableComponent>\n");
	     sb.append("                    <ccode code=\"AC0001418\" name=\"adenocarcinoma(C0001418)\" system=\"NCIMETA\" sectionType=\"Clinical History\" />\n");
	     sb.append("                  </eq>\n");
	     sb.append("                  <eq>\n");
	     sb.append("                    <variableComponent>Search Term</variableComponent>\n");
	     sb.append("                    <ccode code=\"AC0001418\" name=\"adenocarcinoma(C0001418)\" system=\"NCIMETA\" sectionType=\"SNOMED Codes\" />\n");
	     sb.append("                  </eq>\n");
	     sb.append("                  <eq>\n");
	     sb.append("                    <variableComponent>Search Term</variableComponent>\n");
	     sb.append("                    <ccode code=\"AC0001418\" name=\"adenocarcinoma(C0001418)\" system=\"NCIMETA\" sectionType=\"Frozen Section Diagnosis\" />\n");
	     sb.append("                  </eq>\n");
	     sb.append("                  <eq>\n");
	     sb.append("                    <variableComponent>Search Term</variableComponent>\n");
	     sb.append("                    <ccode code=\"AC0001418\" name=\"adenocarcinoma(C0001418)\" system=\"NCIMETA\" sectionType=\"Post-Op Diagnosis\" />\n");
	     sb.append("                  </eq>\n");
	     // The closing or and then and must mirror the opening tags exactly, or the command is not
	     // well-formed XML.
	     sb.append("                </or>\n");
	     sb.append("              </and>\n");
	     sb.append("            </eventcondition>\n");
	     sb.append("          </events>\n");
	     sb.append("        </condition>\n");
	     sb.append("      </conditions>\n");
	     // Asks for statistics broken down by Event Year in addition to the conditions above.
	     sb.append("      <returnStatistics>\n");
	     // Only one breakdown variable is sent, with ordinal 0.
	     sb.append("        <breakdownVariable name=\"Event Year\" ordinal=\"0\">\n");
	     sb.append("          <variableComponent>Event Year</variableComponent>\n");
	     sb.append("          <breakdown>\n");
	     // The '<' in the name is written as &lt; because a raw '<' is not allowed in an XML
	     // attribute value. The empty <minvalue /> leaves the lower end open, so this bucket holds
	     // every year up to and including 1994.
	     sb.append("            <cutpoint ordinal=\"0\" name=\"&lt; 1995\">\n");
	     // closed-closed includes both ends of the interval, so the 1994 bound here belongs to
	     // this bucket.
	     sb.append("              <interval closure=\"closed-closed\">\n");
	     sb.append("                <minvalue />\n");
	     sb.append("                <cn>1994</cn>\n");
	     sb.append("              </interval>\n");
	     sb.append("            </cutpoint>\n");
	     // From here each cutpoint repeats its year as both ends of a closed-closed interval, so
	     // it spans exactly one year; for example ordinal 1 covers 1995 to 1995.
	     sb.append("            <cutpoint ordinal=\"1\" name=\"1995\">\n");
	     sb.append("              <interval closure=\"closed-closed\">\n");
	     sb.append("                <cn>1995</cn>\n");
	     sb.append("                <cn>1995</cn>\n");
	     sb.append("              </interval>\n");
	     sb.append("            </cutpoint>\n");
	     sb.append("            <cutpoint ordinal=\"2\" name=\"1996\">\n");
	     sb.append("              <interval closure=\"closed-closed\">\n");
	     sb.append("                <cn>1996</cn>\n");
	     sb.append("                <cn>1996</cn>\n");
	     sb.append("              </interval>\n");
	     sb.append("            </cutpoint>\n");
	     sb.append("            <cutpoint ordinal=\"3\" name=\"1997\">\n");
	     sb.append("              <interval closure=\"closed-closed\">\n");
	     sb.append("                <cn>1997</cn>\n");
	     sb.append("                <cn>1997</cn>\n");
	     sb.append("              </interval>\n");
	     sb.append("            </cutpoint>\n");
	     sb.append("            <cutpoint ordinal=\"4\" name=\"1998\">\n");
	     sb.append("              <interval closure=\"closed-closed\">\n");
	     sb.append("                <cn>1998</cn>\n");
	     sb.append("                <cn>1998</cn>\n");
	     sb.append("              </interval>\n");
	     sb.append("            </cutpoint>\n");
	     sb.append("            <cutpoint ordinal=\"5\" name=\"1999\">\n");
	     sb.append("              <interval closure=\"closed-closed\">\n");
	     sb.append("                <cn>1999</cn>\n");
	     sb.append("                <cn>1999</cn>\n");
	     sb.append("              </interval>\n");
	     sb.append("            </cutpoint>\n");
	     sb.append("            <cutpoint ordinal=\"6\" name=\"2000\">\n");
	     sb.append("              <interval closure=\"closed-closed\">\n");
	     sb.append("                <cn>2000</cn>\n");
	     sb.append("                <cn>2000</cn>\n");
	     sb.append("              </interval>\n");
	     sb.append("            </cutpoint>\n");
	     sb.append("            <cutpoint ordinal=\"7\" name=\"2001\">\n");
	     sb.append("              <interval closure=\"closed-closed\">\n");
	     sb.append("                <cn>2001</cn>\n");
	     sb.append("                <cn>2001</cn>\n");
	     sb.append("              </interval>\n");
	     sb.append("            </cutpoint>\n");
	     sb.append("            <cutpoint ordinal=\"8\" name=\"2002\">\n");
	     sb.append("              <interval closure=\"closed-closed\">\n");
	     sb.append("                <cn>2002</cn>\n");
	     sb.append("                <cn>2002</cn>\n");
	     sb.append("              </interval>\n");
	     sb.append("            </cutpoint>\n");
	     sb.append("            <cutpoint ordinal=\"9\" name=\"2003\">\n");
	     sb.append("              <interval closure=\"closed-closed\">\n");
	     sb.append("                <cn>2003</cn>\n");
	     sb.append("                <cn>2003</cn>\n");
	     sb.append("              </interval>\n");
	     sb.append("            </cutpoint>\n");
	     // Ordinals rise by one with each year, so a cutpoint's year is 1994 plus its ordinal;
	     // ordinal 10 gives 2004.
	     sb.append("            <cutpoint ordinal=\"10\" name=\"2004\">\n");
	     sb.append("              <interval closure=\"closed-closed\">\n");
	     sb.append("                <cn>2004</cn>\n");
	     sb.append("                <cn>2004</cn>\n");
	     sb.append("              </interval>\n");
	     sb.append("            </cutpoint>\n");
	     sb.append("            <cutpoint ordinal=\"11\" name=\"2005\">\n");
	     sb.append("              <interval closure=\"closed-closed\">\n");
	     sb.append("                <cn>2005</cn>\n");
	     sb.append("                <cn>2005</cn>\n");
	     sb.append("              </interval>\n");
	     sb.append("            </cutpoint>\n");
	     sb.append("            <cutpoint ordinal=\"12\" name=\"2006\">\n");
	     sb.append("              <interval closure=\"closed-closed\">\n");
	     sb.append("                <cn>2006</cn>\n");
	     sb.append("                <cn>2006</cn>\n");
	     sb.append("              </interval>\n");
	     sb.append("            </cutpoint>\n");
	     sb.append("            <cutpoint ordinal=\"13\" name=\"2007\">\n");
	     sb.append("              <interval closure=\"closed-closed\">\n");
	     sb.append("                <cn>2007</cn>\n");
	     sb.append("                <cn>2007</cn>\n");
	     sb.append("              </interval>\n");
	     sb.append("            </cutpoint>\n");
	     sb.append("            <cutpoint ordinal=\"14\" name=\"2008\">\n");
	     sb.append("              <interval closure=\"closed-closed\">\n");
	     sb.append("                <cn>2008</cn>\n");
	     sb.append("                <cn>2008</cn>\n");
	     sb.append("              </interval>\n");
	     sb.append("            </cutpoint>\n");
	     sb.append("            <cutpoint ordinal=\"15\" name=\"2009\">\n");
	     sb.append("              <interval closure=\"closed-closed\">\n");
	     sb.append("                <cn>2009</cn>\n");
	     sb.append("                <cn>2009</cn>\n");
	     sb.append("              </interval>\n");
	     sb.append("            </cutpoint>\n");
	     sb.append("            <cutpoint ordinal=\"16\" name=\"2010\">\n");
	     sb.append("              <interval closure=\"closed-closed\">\n");
	     sb.append("                <cn>2010</cn>\n");
	     sb.append("                <cn>2010</cn>\n");
	     sb.append("              </interval>\n");
	     sb.append("            </cutpoint>\n");
	     sb.append("            <cutpoint ordinal=\"17\" name=\"2011\">\n");
	     sb.append("              <interval closure=\"closed-closed\">\n");
	     sb.append("                <cn>2011</cn>\n");
	     sb.append("                <cn>2011</cn>\n");
	     sb.append("              </interval>\n");
	     sb.append("            </cutpoint>\n");
	     sb.append("            <cutpoint ordinal=\"18\" name=\"2012\">\n");
	     sb.append("              <interval closure=\"closed-closed\">\n");
	     sb.append("                <cn>2012</cn>\n");
	     sb.append("                <cn>2012</cn>\n");
	     sb.append("              </interval>\n");
	     sb.append("            </cutpoint>\n");
	     sb.append("            <cutpoint ordinal=\"19\" name=\"2013\">\n");
	     sb.append("              <interval closure=\"closed-closed\">\n");
	     sb.append("                <cn>2013</cn>\n");
	     sb.append("                <cn>2013</cn>\n");
	     sb.append("              </interval>\n");
	     sb.append("            </cutpoint>\n");
	     // The last cutpoint, ordinal 20, covers only 2014; no cutpoint here has an open upper
	     // end, unlike ordinal 0 at the lower end.
	     sb.append("            <cutpoint ordinal=\"20\" name=\"2014\">\n");
	     sb.append("              <interval closure=\"closed-closed\">\n");
	     sb.append("                <cn>2014</cn>\n");
	     sb.append("                <cn>2014</cn>\n");
	     sb.append("              </interval>\n");
	     sb.append("            </cutpoint>\n");
	     // That makes 21 cutpoints in all: one open-ended bucket up to 1994 and twenty single
	     // years from 1995 to 2014.
	     sb.append("          </breakdown>\n");
	     sb.append("        </breakdownVariable>\n");
	     sb.append("      </returnStatistics>\n");
	     sb.append("    </query>\n");
	     sb.append("  </Request>\n");
	     // User identity, organization, study and role travel with the command as attributes of
	     // one TiesUser element placed after the Request.
	     sb.append("  <TiesUser LastName=\"Doe\" FirstName=\"Jane\" Organization=\"Example University\" DistinguishedName=\"O=Example University,OU=CATIES,OU=SPIRIT,CN=doej\" Study=\"Test Study\" Role=\"Researcher\" />\n");
	     sb.append("</CaTIESCommand>\n");
	     
	     // The returned text ends with a newline after the closing root tag.
	     return sb.toString();
	  }
}
