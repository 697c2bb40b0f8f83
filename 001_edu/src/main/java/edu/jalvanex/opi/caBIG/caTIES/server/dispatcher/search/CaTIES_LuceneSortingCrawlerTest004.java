/*
 * Runs one search command through CaTIES_LuceneSortingCrawler against a Lucene index on disk and
 * checks the statistics header of the reply. setUp loads properties and logging before each test.
 * runTest configures the crawler, sends the XML built by generateQueryForTest to processCommand,
 * then unwraps the reply in two steps: it parses the outer envelope, decodes the payload held in
 * its Response child, and parses that payload as a second XML document. Attribute checks on that
 * inner root decide the result, and the crawler's index is closed in a finally block.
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
 * Needs the index directory named in runTest to exist on the machine running the test, and the
 * expected counts are tied to that index's contents as well as to the query built here.
 */
public class CaTIES_LuceneSortingCrawlerTest004 {

	public CaTIES_LuceneSortingCrawlerTest004() {
		super();
	}

	@Before
	public void setUp() throws Exception {
		// The new loader is not kept in a variable, so whatever it contributes happens in its
		// constructor.
		new CaTIES_PropertyLoader();
		ApplicationLauncher.doLog4JSetup();
	}



	@After
	public void tearDown() throws Exception {
	
	}

	@Test
	public void runTest(){



		// Builds the query first, so a failure while building the string happens before the index
		// is touched.
		String query = generateQueryForTest();

		// The crawler is declared outside the try block so the finally block can reach it to call
		// closeIndex. Because establishLuceneIndex runs before the try, an exception thrown there
		// skips closeIndex.
		CaTIES_LuceneSortingCrawler c = new CaTIES_LuceneSortingCrawler();
		c.setProperty("caties.lucene.index","Z:/ties/indices/PRODINDEX");
		c.establishLuceneIndex();
		// Authorization and activity logging are set on the crawler before the command is
		// processed, and this test does not vary them.
		c.setAuthorized(true);
		c.setActivityLogging(false);
		try {

		
		// processCommand returns an Object. The cast on the next line assumes a String, and any
		// other type fails the test with a ClassCastException rather than an assertion error.
		Object responseObj =  c.processCommand(query);
		// First parse covers only the outer envelope; the search result is carried inside it as
		// encoded text.
		Document responseDocument = CaTIES_JDomUtils.convertXmlToDocument((String)responseObj);
		// getChild returns null when the envelope has no Response child, which would end the test
		// with a NullPointerException here. getBytes uses the platform default charset before
		// decodeLob turns the text back into the inner XML string.
		String responseDecoded = (String) CaBIG_LobUtilities.decodeLob(responseDocument.getRootElement().getChild("Response").getText().getBytes());
		// An empty decoded payload fails here, before the second parse would fail on it less
		// clearly.
		Assert.assertTrue(responseDecoded.length() > 0);
		// Prints the whole decoded reply to standard output for manual inspection; nothing reads
		// it back.
		System.out.println(responseDecoded);
		

		// Second parse turns the decoded payload into its own document, whose root carries the
		// processing statistics.
		Document doc = CaTIES_JDomUtils.convertXmlToDocument(responseDecoded);
		Element responseElement = doc.getRootElement();		

		

		// The name checks confirm that the payload's root, not the outer envelope, is being read.
		Assert.assertNotNull(responseElement);
		Assert.assertNotNull(responseElement.getName());
		Assert.assertTrue(responseElement.getName().equals("Response"));

		// Each attribute is checked for null before equals is called on it, so a missing attribute
		// reports as an assertion failure instead of a NullPointerException.
		Assert.assertNotNull(responseElement.getAttributeValue("processingState"));
		Assert.assertTrue(responseElement.getAttributeValue("processingState").equals("FINISHED"));
	
		Assert.assertNotNull(responseElement.getAttributeValue("cumulativePayLoadSize"));
		// Compared as strings, so the value must be exactly "0"; a numerically equal form such as
		// "00" would fail.
		Assert.assertTrue(responseElement.getAttributeValue("cumulativePayLoadSize").equals("0"));

		Assert.assertNotNull(responseElement.getAttributeValue("responsePayLoadSize"));
		Assert.assertTrue(responseElement.getAttributeValue("responsePayLoadSize").equals("0"));	
		
		Assert.assertNotNull(responseElement.getAttributeValue("iterationIndexSearches"));
		// 21 matches the number of cutpoints that generateQueryForTest builds (ordinals 0 through
		// 20).
		Assert.assertTrue(responseElement.getAttributeValue("iterationIndexSearches").equals("21"));
		
		
		Assert.assertNotNull(responseElement.getAttributeValue("totalIndexSearches"));
		// Checked against the same 21 as the per-iteration count, so this test expects every
		// search to happen in a single iteration.
		Assert.assertTrue(responseElement.getAttributeValue("totalIndexSearches").equals("21"));
		} finally {
		// Runs whether or not the assertions above pass, so a failure still closes the index.
		// tearDown does nothing.
		c.closeIndex();
		}
	
	
	}



	/**
	 * Builds the command as one string: a CaTIESCommand root whose className names the crawler
	 * class, a Request holding the query, and a TiesUser element. The query has two parts:
	 * conditions that select documents, and returnStatistics that asks for counts broken down by
	 * year.
	 */
	private String generateQueryForTest() {
		StringBuffer sb = new StringBuffer();
		// The uuid attribute is fixed, so every run sends the same command identifier.
		sb.append("<CaTIESCommand action=\"process\" className=\"edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search.CaTIES_LuceneSortingCrawler\" uuid=\"a516d556-458d-4836-bb49-8c69cf96dafd\">\n");
		sb.append("  <Request>\n");
		sb.append("    <query xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://schemas.example/caties/schemas/catiesquery.xsd\">\n");
		sb.append("      <conditions>\n");
		sb.append("        <condition>\n");
		sb.append("          <all>\n");
		// The all element names the variable, by code and system, that the event conditions below
		// are applied to.
		sb.append("            <variable code=\"34574-4\" name=\"Surgical Pathology Tissue Dx\" system=\"LN\" />\n");
		sb.append("          </all>\n");
		sb.append("          <events>\n");
		sb.append("            <eventcondition id=\"0\">\n");
		// The and joins a document-type test, which must equal PATHOLOGY, with an or of
		// search-term tests, so a document must pass both.
		sb.append("              <and>\n");
		sb.append("                <eq>\n");
		sb.append("                  <variableComponent>Document Type</variableComponent>\n");
		sb.append("                  <ctext>PATHOLOGY</ctext>\n");
		sb.append("                </eq>\n");
		// Twelve eq branches follow, all with the same ccode. Only the sectionType attribute
		// differs between them, so the or accepts a match on that code in any of the twelve listed
		// sections.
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
		// Asks for results to be grouped by the Event Year component, one bucket per cutpoint,
		// with buckets identified by their ordinal.
		sb.append("      <returnStatistics>\n");
		// The breakdown variable's name and its variableComponent are both Event Year.
		sb.append("        <breakdownVariable name=\"Event Year\" ordinal=\"0\">\n");
		sb.append("          <variableComponent>Event Year</variableComponent>\n");
		sb.append("          <breakdown>\n");
		// The "<" in the name must be escaped as &lt;, because a raw "<" inside an attribute value
		// is not well-formed XML and parsing would fail.
		sb.append("            <cutpoint ordinal=\"0\" name=\"&lt; 1995\">\n");
		// The first cutpoint has an empty minvalue element in place of a lower cn, with 1994 as
		// its upper bound. Every later cutpoint gives two cn bounds.
		sb.append("              <interval closure=\"closed-closed\">\n");
		sb.append("                <minvalue />\n");
		sb.append("                <cn>1994</cn>\n");
		sb.append("              </interval>\n");
		sb.append("            </cutpoint>\n");
		// From this cutpoint on, each interval is closed-closed with the same year as both bounds,
		// so each bucket covers exactly one year.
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
		// The last cutpoint has ordinal 20, making 21 cutpoints in total.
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
		// TiesUser sits beside Request, not inside it, and supplies the name, organization,
		// distinguished name, study and role attributes that go with the command.
		sb.append("  <TiesUser LastName=\"Doe\" FirstName=\"Jane\" Organization=\"Example Institute\" DistinguishedName=\"O=Example Institute,OU=CATIES,OU=SPIRIT,CN=jdoe\" Study=\"Test Study\" Role=\"Researcher\" />\n");
		// Each appended line ends in a newline, so the returned string is multi-line XML that ends
		// with a newline after the closing root tag.
		sb.append("</CaTIESCommand>\n");
		return sb.toString();
	}
}
