/*
 * Drives a CaTIES_LucenePreliminaryUserCrawler end to end with one XML command and checks the
 * statistics attributes of its reply. runTest builds the command with generateQueryForTest, points
 * the crawler at an index location and opens the index. It then marks the caller authorized with
 * activity logging off and passes the command string to processCommand. The reply is parsed as
 * XML, and the text of its Response child is decoded with CaBIG_LobUtilities into a second XML
 * document whose root attributes are compared with fixed values. The query asks for a year
 * breakdown, and the expected search counts equal its number of cutpoints.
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
 * Holds no fields; the crawler is created and closed inside runTest, so each run works on its own
 * instance.
 */
public class CaTIES_LucenePreliminaryUserCrawlerTest000 {

	@Before
	public void setUp() throws Exception {
	  // The loader instance is discarded at once, so only the work done by its constructor counts
	  // here; it runs before each test, ahead of the logging setup.
	  new CaTIES_PropertyLoader();
	  ApplicationLauncher.doLog4JSetup();
	}

	/**
	 * Left empty because runTest closes the index itself.
	 */
	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void runTest() {
		String query = generateQueryForTest();
		
		CaTIES_LucenePreliminaryUserCrawler c = new CaTIES_LucenePreliminaryUserCrawler();
		// Set on the crawler before establishLuceneIndex is called; the location is a fixed
		// absolute drive path written into the test, not read from the loaded properties.
		c.setProperty("caties.lucene.index", "Z:/ties/indices/PRODINDEX");
		c.establishLuceneIndex();		

		// establishLuceneIndex sits outside this try, so if it throws, closeIndex is not reached;
		// every call after it is covered by the finally block.
		try {
		c.setAuthorized(true);
		c.setActivityLogging(false);
		
		// processCommand takes the whole CaTIESCommand string and returns an Object; the next line
		// casts it to String, so any other return type fails the test with a ClassCastException.
		Object responseObj = c.processCommand(query);

		// The reply is an outer XML envelope whose payload sits as text in its Response child;
		// that text is turned into bytes, decoded by decodeLob, and the result is cast to String.
		Document responseDocument = CaTIES_JDomUtils.convertXmlToDocument((String) responseObj);
	  String responseDecoded = (String) CaBIG_LobUtilities.decodeLob(responseDocument.getRootElement().getChild("Response")
	      .getText().getBytes());
	  
	  
	  
		// Only checks that decoding produced some text before it is parsed as XML below.
		Assert.assertTrue(responseDecoded.length() > 0);
		
		// Prints the decoded reply to standard output for inspection; nothing is asserted on the
		// printed form.
		System.out.println(responseDecoded);

		
		// The decoded text is itself an XML document, and its root is what the assertions below
		// examine.
		Document doc = CaTIES_JDomUtils.convertXmlToDocument(responseDecoded);
		
		Element responseElement = doc.getRootElement();
		Assert.assertNotNull(responseElement);
		Assert.assertNotNull(responseElement.getName());
		// The inner root carries the name Response, the same name as the outer child it was
		// decoded from.
		Assert.assertTrue(responseElement.getName().equals("Response"));
		// Only the presence of processingState is checked here; its value is not compared.
		Assert.assertNotNull(responseElement.getAttributeValue("processingState"));
		
		Assert.assertNotNull(responseElement.getAttributeValue("cumulativePayLoadSize"));
		// Attribute values are compared as strings, so the value must be exactly "0"; a value such
		// as "00" would fail.
		Assert.assertTrue(responseElement.getAttributeValue("cumulativePayLoadSize").equals("0"));

        Assert.assertNotNull(responseElement.getAttributeValue("responsePayLoadSize"));
        Assert.assertTrue(responseElement.getAttributeValue("responsePayLoadSize").equals("0"));				
		
		Assert.assertNotNull(responseElement.getAttributeValue("iterationIndexSearches"));
		// The expected 21 equals the number of cutpoints built in generateQueryForTest: one for
		// years up to 1994 plus one for each year from 1995 through 2014, ordinals 0 to 20.
		Assert.assertTrue(responseElement.getAttributeValue("iterationIndexSearches").equals("21"));		
		
		Assert.assertNotNull(responseElement.getAttributeValue("totalIndexSearches"));
		// The total is expected to match the per-iteration count, both "21".
		Assert.assertTrue(responseElement.getAttributeValue("totalIndexSearches").equals("21"));		
		
		} finally {
		// Runs whether or not the assertions above pass, so the index is always closed.
		c.closeIndex();
		}
	}
	
	/**
	 * Builds the CaTIESCommand text passed to processCommand: action process, a className naming
	 * the crawler class, a Request holding the query, and a TiesUser element describing the
	 * requesting user. Each fragment ends with a newline.
	 */
	private String generateQueryForTest() {
				
		StringBuffer sb = new StringBuffer();
	
		// The className attribute names the same crawler class that runTest constructs, though the
		// test calls processCommand on that instance directly.
		sb.append("<CaTIESCommand action=\"process\" className=\"edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search.CaTIES_LucenePreliminaryUserCrawler\" uuid=\"a516d556-458d-4836-bb49-8c69cf96dafd\">\n");
		sb.append("  <Request>\n");
		sb.append("    <query xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://caties.example/caties/schemas/catiesquery.xsd\">\n");
		sb.append("      <conditions>\n");
		sb.append("        <condition>\n");
		// The all element holds one coded variable, and events holds a single eventcondition with
		// id 0 whose conditions follow.
		sb.append("          <all>\n");
		sb.append("            <variable code=\"34574-4\" name=\"Surgical Pathology Tissue Dx\" system=\"LN\" />\n");
		sb.append("          </all>\n");
		sb.append("          <events>\n");
		sb.append("            <eventcondition id=\"0\">\n");
		// The and pairs the Document Type check against PATHOLOGY with the or group below.
		sb.append("              <and>\n");
		sb.append("                <eq>\n");
		sb.append("                  <variableComponent>Document Type</variableComponent>\n");
		sb.append("                  <ctext>PATHOLOGY</ctext>\n");
		sb.append("                </eq>\n");
		// The or lists twelve eq entries that share one ccode code and name and differ only in
		// sectionType: Post-Op Diagnosis, Final Diagnosis, Frozen Section Diagnosis, Report Text,
		// Pre-Op Diagnosis, Microscopic Description, Procedure, SNOMED Codes, Comment, Synoptic,
		// Gross Description and Clinical History.
		sb.append("                <or>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ccode code=\"AC0033572\" name=\"prostate(C0033572)\" system=\"NCIMETA\" sectionType=\"Post-Op Diagnosis\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ccode code=\"AC0033572\" name=\"prostate(C0033572)\" system=\"NCIMETA\" sectionType=\"Final Diagnosis\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ccode code=\"AC0033572\" name=\"prostate(C0033572)\" system=\"NCIMETA\" sectionType=\"Frozen Section Diagnosis\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ccode code=\"AC0033572\" name=\"prostate(C0033572)\" system=\"NCIMETA\" sectionType=\"Report Text\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ccode code=\"AC0033572\" name=\"prostate(C0033572)\" system=\"NCIMETA\" sectionType=\"Pre-Op Diagnosis\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ccode code=\"AC0033572\" name=\"prostate(C0033572)\" system=\"NCIMETA\" sectionType=\"Microscopic Description\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ccode code=\"AC0033572\" name=\"prostate(C0033572)\" system=\"NCIMETA\" sectionType=\"Procedure\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ccode code=\"AC0033572\" name=\"prostate(C0033572)\" system=\"NCIMETA\" sectionType=\"SNOMED Codes\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ccode code=\"AC0033572\" name=\"prostate(C0033572)\" system=\"NCIMETA\" sectionType=\"Comment\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ccode code=\"AC0033572\" name=\"prostate(C0033572)\" system=\"NCIMETA\" sectionType=\"Synoptic\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ccode code=\"AC0033572\" name=\"prostate(C0033572)\" system=\"NCIMETA\" sectionType=\"Gross Description\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ccode code=\"AC0033572\" name=\"prostate(C0033572)\" system=\"NCIMETA\" sectionType=\"Clinical History\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                </or>\n");
		sb.append("              </and>\n");
		sb.append("            </eventcondition>\n");
		sb.append("          </events>\n");
		sb.append("        </condition>\n");
		sb.append("      </conditions>\n");
		// returnStatistics asks for a breakdown on Event Year; the cutpoints below are numbered by
		// ordinal from 0 to 20, twenty-one in all.
		sb.append("      <returnStatistics>\n");
		sb.append("        <breakdownVariable name=\"Event Year\" ordinal=\"0\">\n");
		sb.append("          <variableComponent>Event Year</variableComponent>\n");
		sb.append("          <breakdown>\n");
		// The name is escaped as &lt; because a raw < is not allowed inside an XML attribute
		// value. The empty minvalue leaves no lower bound, so this bucket runs up to 1994.
		sb.append("            <cutpoint ordinal=\"0\" name=\"&lt; 1995\">\n");
		// Every cutpoint uses closed-closed closure, so both bounds of its interval count as
		// inside it.
		sb.append("              <interval closure=\"closed-closed\">\n");
		sb.append("                <minvalue />\n");
		sb.append("                <cn>1994</cn>\n");
		sb.append("              </interval>\n");
		sb.append("            </cutpoint>\n");
		// From ordinal 1 on, each interval has the same year as both bounds, so with closed-closed
		// closure it covers exactly that one year; for ordinal 1 that is 1995 only.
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
		// The last cutpoint, ordinal 20, covers 2014; no cutpoint in this query covers a later
		// year.
		sb.append("            <cutpoint ordinal=\"20\" name=\"2014\">\n");
		sb.append("              <interval closure=\"closed-closed\">\n");
		sb.append("                <cn>2014</cn>\n");
		sb.append("                <cn>2014</cn>\n");
		sb.append("              </interval>\n");
		sb.append("            </cutpoint>\n");
		sb.append("          </breakdown>\n");
		sb.append("        </breakdownVariable>\n");
		sb.append("      </returnStatistics>\n");
		sb.append("    </query>\n");
		sb.append("  </Request>\n");
		// TiesUser gives the user's name, organization, distinguished name, study and role; it
		// sits beside Request inside CaTIESCommand, not inside the query.
		sb.append("  <TiesUser LastName=\"Doe\" FirstName=\"Jane\" Organization=\"Example University\" DistinguishedName=\"O=Example University,OU=CATIES,OU=SPIRIT,CN=testuser\" Study=\"Test Study\" Role=\"Researcher\" />\n");
		sb.append("</CaTIESCommand>\n");
	
		// A new buffer is built on each call, so the returned text shares nothing between runs.
		return sb.toString();
	}

}
