/*
 * Runs one query end to end through a CaTIES_LuceneSortingCrawler against an on-disk Lucene index
 * and checks the paged XML replies. setUpBeforeClass builds and opens one shared crawler. testAll
 * then sends the initial query, sends empty continuation commands until a reply's processingState
 * reads FINISHED, and finally checks the pooled document ids. Each reply is XML whose Response
 * child holds an encoded payload; that payload decodes to a second XML document with a Response
 * root, progress attributes and Document children. Ids from every page go into one static set, so
 * the final count is of distinct ids, and the ids are also written to a text file.
 */
package edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search;

import edu.jalvanex.opi.caBIG.caTIES.client.ApplicationLauncher;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_JDomUtils;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_PropertyLoader;
import edu.jalvanex.opi.caBIG.caTIES.common.FileUtils;
import edu.jalvanex.opi.caBIG.common.CaBIG_LobUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class CaTIES_LuceneSortingCrawlerTest017 {

	/**
	 * Created once in setUpBeforeClass and closed in tearDownAfterClass, so the initial query and
	 * every continuation reach the same crawler instance.
	 */
	private static CaTIES_LuceneSortingCrawler c = null;
	/**
	 * Pools documentId values from the initial reply and every continuation page. Because it is a
	 * set, an id returned on two pages counts once: three pages of 20 ids with 5 repeats leave 55
	 * entries.
	 */
	private static HashSet<String> documentIds = new HashSet<String>();
	
	
	@BeforeClass
	public static void setUpBeforeClass() throws Exception
	{
		// Initialize properties
		new CaTIES_PropertyLoader();
		ApplicationLauncher.doLog4JSetup();
		c = new CaTIES_LuceneSortingCrawler();
		// The index path is supplied before establishLuceneIndex is called, and the setup depends
		// on that order to search this directory.
		c.setProperty("caties.lucene.index","Z:/ties/indices/PRODINDEX");
		c.establishLuceneIndex();
		// Authorization and activity logging are set once here, before any command, and hold for
		// every processCommand call made in testAll.
		c.setAuthorized(true);
		c.setActivityLogging(false);
		
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception
	{
		// The set is static and outlives the test instance, so clearing it keeps these ids from
		// lingering in the class for the rest of the JVM run.
		documentIds.clear();
		// Releases the index that establishLuceneIndex opened in setUpBeforeClass.
		c.closeIndex();
	}

	@Before
	public void setUp() throws Exception
	{
	}

	@After
	public void tearDown() throws Exception
	{
	}

	/**
	 * The three steps sit in one test method because they must run in this order and share
	 * documentIds, and JUnit guarantees no order across separate test methods.
	 */
	@Test
	public void testAll()
	{
		// Only checkDocumentIdsTest declares the checked exceptions caught here, and since
		// FileNotFoundException is an IOException it takes the first catch. Assertion failures
		// from any step pass straight through to JUnit.
		try {
		initialQueryTest();
		runPullMoreDocsTest();
	    checkDocumentIdsTest();
		} catch (FileNotFoundException e) {
			
			// An I/O problem while writing the id file becomes a test failure that carries the
			// exception text.
			e.printStackTrace();
			Assert.fail(e.toString());
		} catch (IOException e) {
			
			e.printStackTrace();
			Assert.fail(e.toString());
		}
	}
	
	/**
	 * Sends the full query and gathers the ids from the first page of results. It then checks that
	 * the decoded reply has a Response root with all five progress attributes present.
	 */
	private void initialQueryTest()
	{
		String query = generateQueryForTest();
		// processCommand returns an Object. The casts here and on decodeLob's result assume
		// Strings, so any other type fails with a ClassCastException rather than an assertion.
		Object responseObj = c.processCommand(query);
		Document responseDocument = CaTIES_JDomUtils.convertXmlToDocument((String) responseObj);
		// The outer reply wraps the real answer: the text of its Response child is taken as bytes
		// in the platform default charset and decoded into a second XML string, which is parsed
		// below.
		String responseDecoded = (String) CaBIG_LobUtilities.decodeLob(responseDocument.getRootElement().getChild("Response").getText().getBytes());
		// An empty decoded payload fails here, before any parse is attempted.
		Assert.assertTrue(responseDecoded.length()>0);
		Document doc = CaTIES_JDomUtils.convertXmlToDocument(responseDecoded);
		Element responseElement = doc.getRootElement();
		// org.jdom's getChildren returns an untyped List, hence the Object loop variable and the
		// instanceof check. A page with no Document children adds nothing and still passes.
		for(Object documentElementObj : responseElement.getChildren("Document"))
		{
			Assert.assertTrue(documentElementObj instanceof Element);
			Element documentElement = (Element) documentElementObj;
			String documentId = documentElement.getAttributeValue("documentId");
			// A Document element without a documentId attribute fails the test instead of putting
			// null into the set.
			Assert.assertNotNull(documentId);
			documentIds.add(documentId);
			
		}
		// These checks only require each attribute to be present; their values are not compared.
		Assert.assertNotNull(responseElement);
		Assert.assertNotNull(responseElement.getName());
		Assert.assertTrue(responseElement.getName().equals("Response"));
		Assert.assertNotNull(responseElement.getAttributeValue("processingState"));
		Assert.assertNotNull(responseElement.getAttributeValue("cumulativePayLoadSize"));
		Assert.assertNotNull(responseElement.getAttributeValue("responsePayLoadSize"));
		Assert.assertNotNull(responseElement.getAttributeValue("iterationIndexSearches"));
		Assert.assertNotNull(responseElement.getAttributeValue("totalIndexSearches"));
		
	}
	
	/**
	 * Keeps sending continuation commands until the crawler reports FINISHED.
	 */
	private void runPullMoreDocsTest()
	{
		// The continuation carries an empty Request, so it holds no query of its own. testAll
		// sends it only after initialQueryTest has queried the same crawler, and the same string
		// is reused for every round.
		String query = generateContinuation();

		String processingState;
		// Because this is a do-while, at least one continuation goes out even if the initial reply
		// already said FINISHED. The loop ends only when a reply's processingState equals FINISHED
		// ignoring case, so "finished" also stops it.
		do
		{
			Object responseObj = c.processCommand(query);
			Document responseDocument = CaTIES_JDomUtils.convertXmlToDocument((String) responseObj);
			String responseDecoded = (String) CaBIG_LobUtilities.decodeLob(responseDocument.getRootElement().getChild("Response").getText().getBytes());
			Assert.assertTrue(responseDecoded.length()>0);
			Document doc = CaTIES_JDomUtils.convertXmlToDocument(responseDecoded);
			Element responseElement = doc.getRootElement();
			Assert.assertNotNull(responseElement);
			Assert.assertNotNull(responseElement.getName());
			Assert.assertTrue(responseElement.getName().equals("Response"));
			Assert.assertNotNull(responseElement.getAttributeValue("processingState"));
			Assert.assertNotNull(responseElement.getAttributeValue("cumulativePayLoadSize"));
			Assert.assertNotNull(responseElement.getAttributeValue("responsePayLoadSize"));
			Assert.assertNotNull(responseElement.getAttributeValue("iterationIndexSearches"));
			Assert.assertNotNull(responseElement.getAttributeValue("totalIndexSearches"));
			
			// This read comes after the assertNotNull above, so the loop condition never calls
			// equalsIgnoreCase on null.
			processingState = responseElement.getAttributeValue("processingState");
			// Prints progress for each page; responsePayLoadSize is asserted above but is not
			// among the printed values.
			displayResponseElement(responseElement);
			
			// Ids from each page join the same set as the initial page's ids.
			for(Object documentElementObj : responseElement.getChildren("Document"))
			{
				Assert.assertTrue(documentElementObj instanceof Element);
				Element documentElement = (Element) documentElementObj;
				String documentId = documentElement.getAttributeValue("documentId");
				Assert.assertNotNull(documentId);
				documentIds.add(documentId);
			}
			
		} while(!(processingState.equalsIgnoreCase("FINISHED")));
		
	}

	/**
	 * Builds one block of four name-value lines and prints it once per page. A missing attribute
	 * would print as null, though the caller has already asserted all of them.
	 */
	private void displayResponseElement(Element responseElement) {
		StringBuffer sb = new StringBuffer();
		sb.append("processingState " + responseElement.getAttributeValue("processingState") + "\n");
		sb.append("cumulativePayLoadSize " + responseElement.getAttributeValue("cumulativePayLoadSize") + "\n");
		sb.append("iterationIndexSearches " + responseElement.getAttributeValue("iterationIndexSearches") + "\n");
		sb.append("totalIndexSearches " + responseElement.getAttributeValue("totalIndexSearches") + "\n");
		System.out.println(sb.toString());
	}


	/**
	 * Runs last, over the ids pooled from all pages. It fails on an empty set, writes the ids one
	 * per line, then requires at least 50 distinct ids. The set's iteration order, not the reply
	 * order, decides the line order.
	 */
	private void checkDocumentIdsTest() throws FileNotFoundException, IOException
	{
			
		Assert.assertFalse(documentIds.isEmpty());
		System.out.println("Got " + documentIds.size() + " documents.");
		StringBuffer sb = new StringBuffer();
		for(String documentIdString : documentIds)
		{
			sb.append(documentIdString + "\n");
		}
		// Any file already at this path is deleted and recreated, so each run leaves only its own
		// ids, written through FileUtils.setContents.
		File f = new File("C:/Users/jdoe/Desktop/PE_Concept_Query.txt");
		if(f.exists())
			f.delete();
		f.createNewFile();
		FileUtils.setContents(f,sb.toString());
		// The count check comes after the file is written, so the ids are saved even when fewer
		// than 50 come back and the test fails.
		Assert.assertTrue(documentIds.size()>=50);
		
	}


	
	
	/**
	 * Builds the initial command: a process action naming the crawler class, a Request holding the
	 * query XML, and the requesting user. The query selects documents through a single event
	 * condition whose parts are joined by and.
	 */
	private String generateQueryForTest()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<CaTIESCommand action=\"process\" className=\"edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search.CaTIES_LuceneSortingCrawler\" uuid=\"2249deac-05fc-4bfe-a685-1aeb440c1d6c\">\n");
		sb.append("  <Request>\n");
		sb.append("<query xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://caties.example/caties/schemas/catiesquery.xsd\">\n");
		sb.append("  <conditions>\n");
		sb.append("    <condition>\n");
		sb.append("      <all count=\"5000000\">\n");
		sb.append("        <variable code=\"34574-4\" name=\"Surgical Pathology Tissue Dx\" system=\"LN\" />\n");
		sb.append("      </all>\n");
		sb.append("      <events>\n");
		sb.append("        <eventcondition id=\"0\">\n");
		// The outer and joins four parts: the document type, an or of search terms, an Event Year
		// range, and an or of exam codes.
		sb.append("          <and>\n");
		sb.append("            <eq>\n");
		sb.append("              <variableComponent>Document Type</variableComponent>\n");
		sb.append("              <ctext>RADIOLOGY</ctext>\n");
		sb.append("            </eq>\n");
		// Two concept codes each appear under four section types, giving eight alternatives; a
		// match on any one of them satisfies this part.
		sb.append("            <or>\n");
		sb.append("              <eq>\n");
		sb.append("                <variableComponent>Search Term</variableComponent>\n");
		sb.append("                <ccode code=\"AC0034065\" name=\"Pulmonary embolism\" system=\"NCIMETA\" sectionType=\"Diagnosis\" />\n");
		sb.append("              </eq>\n");
		sb.append("              <eq>\n");
		sb.append("                <variableComponent>Search Term</variableComponent>\n");
		sb.append("                <ccode code=\"AC0034065\" name=\"Pulmonary embolism\" system=\"NCIMETA\" sectionType=\"Findings\" />\n");
		sb.append("              </eq>\n");
		sb.append("              <eq>\n");
		sb.append("                <variableComponent>Search Term</variableComponent>\n");
		sb.append("                <ccode code=\"AC0034065\" name=\"Pulmonary embolism\" system=\"NCIMETA\" sectionType=\"Impression\" />\n");
		sb.append("              </eq>\n");
		sb.append("              <eq>\n");
		sb.append("                <variableComponent>Search Term</variableComponent>\n");
		sb.append("                <ccode code=\"AC0034065\" name=\"Pulmonary embolism\" system=\"NCIMETA\" sectionType=\"Report Text\" />\n");
		sb.append("              </eq>\n");
		sb.append("              <eq>\n");
		sb.append("                <variableComponent>Search Term</variableComponent>\n");
		sb.append("                <ccode code=\"AC0524702\" name=\"Pulmonary thromboembolism\" system=\"NCIMETA\" sectionType=\"Diagnosis\" />\n");
		sb.append("              </eq>\n");
		sb.append("              <eq>\n");
		sb.append("                <variableComponent>Search Term</variableComponent>\n");
		sb.append("                <ccode code=\"AC0524702\" name=\"Pulmonary thromboembolism\" system=\"NCIMETA\" sectionType=\"Findings\" />\n");
		sb.append("              </eq>\n");
		sb.append("              <eq>\n");
		sb.append("                <variableComponent>Search Term</variableComponent>\n");
		sb.append("                <ccode code=\"AC0524702\" name=\"Pulmonary thromboembolism\" system=\"NCIMETA\" sectionType=\"Impression\" />\n");
		sb.append("              </eq>\n");
		sb.append("              <eq>\n");
		sb.append("                <variableComponent>Search Term</variableComponent>\n");
		sb.append("                <ccode code=\"AC0524702\" name=\"Pulmonary thromboembolism\" system=\"NCIMETA\" sectionType=\"Report Text\" />\n");
		sb.append("              </eq>\n");
		sb.append("            </or>\n");
		// Bounds Event Year from both sides, below 2009 via lt and above 2006 via gt, and both
		// bounds must hold.
		sb.append("            <and>\n");
		sb.append("              <lt>\n");
		sb.append("                <variableComponent>Event Year</variableComponent>\n");
		sb.append("                <cm unit=\"Year\">2009</cm>\n");
		sb.append("              </lt>\n");
		sb.append("              <gt>\n");
		sb.append("                <variableComponent>Event Year</variableComponent>\n");
		sb.append("                <cm unit=\"Year\">2006</cm>\n");
		sb.append("              </gt>\n");
		sb.append("            </and>\n");
		// Seven exam codes, each tagged with sectionType Exam Type; any one of them satisfies this
		// part.
		sb.append("            <or>\n");
		sb.append("              <eq>\n");
		sb.append("                <variableComponent>Radiology Exam Code</variableComponent>\n");
		sb.append("                <ctext sectionType=\"Exam Type\">CCT214</ctext>\n");
		sb.append("              </eq>\n");
		sb.append("              <eq>\n");
		sb.append("                <variableComponent>Radiology Exam Code</variableComponent>\n");
		sb.append("                <ctext sectionType=\"Exam Type\">CTACHESTW</ctext>\n");
		sb.append("              </eq>\n");
		sb.append("              <eq>\n");
		sb.append("                <variableComponent>Radiology Exam Code</variableComponent>\n");
		sb.append("                <ctext sectionType=\"Exam Type\">CTACHESTWX</ctext>\n");
		sb.append("              </eq>\n");
		sb.append("              <eq>\n");
		sb.append("                <variableComponent>Radiology Exam Code</variableComponent>\n");
		sb.append("                <ctext sectionType=\"Exam Type\">CTCHESTW</ctext>\n");
		sb.append("              </eq>\n");
		sb.append("              <eq>\n");
		sb.append("                <variableComponent>Radiology Exam Code</variableComponent>\n");
		sb.append("                <ctext sectionType=\"Exam Type\">MCT214</ctext>\n");
		sb.append("              </eq>\n");
		sb.append("              <eq>\n");
		sb.append("                <variableComponent>Radiology Exam Code</variableComponent>\n");
		sb.append("                <ctext sectionType=\"Exam Type\">YCT214</ctext>\n");
		sb.append("              </eq>\n");
		sb.append("              <eq>\n");
		sb.append("                <variableComponent>Radiology Exam Code</variableComponent>\n");
		sb.append("                <ctext sectionType=\"Exam Type\">ZCT214</ctext>\n");
		sb.append("              </eq>\n");
		sb.append("            </or>\n");
		sb.append("          </and>\n");
		sb.append("        </eventcondition>\n");
		sb.append("      </events>\n");
		sb.append("    </condition>\n");
		sb.append("  </conditions>\n");
		sb.append("</query>\n");
		sb.append("  </Request>\n");
		// The same TiesUser element closes both this command and the continuation.
		sb.append("  <TiesUser LastName=\"Doe\" FirstName=\"Jane\" Organization=\"Example Imaging\" DistinguishedName=\"O=Example Imaging,OU=CATIES,OU=SPIRIT,CN=jdoe\" Study=\"Radiology QA\" Role=\"Researcher\" />\n");
		sb.append("</CaTIESCommand>\n");
		
		return sb.toString();

	}
	
	
	/**
	 * Builds the follow-up command: the same action, class name and user element, but a different
	 * uuid from the initial query and an empty Request.
	 */
	private String generateContinuation()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<CaTIESCommand action=\"process\" className=\"edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search.CaTIES_LuceneSortingCrawler\" uuid=\"faa0a947-c75c-4206-9cbd-892ce60645b1\">\n");
		sb.append("  <Request>\n");
		sb.append("  </Request>\n");
		sb.append("  <TiesUser LastName=\"Doe\" FirstName=\"Jane\" Organization=\"Example Imaging\" DistinguishedName=\"O=Example Imaging,OU=CATIES,OU=SPIRIT,CN=jdoe\" Study=\"Radiology QA\" Role=\"Researcher\" />\n");
		sb.append("</CaTIESCommand>\n");
		
		return sb.toString();

	}

	
}
