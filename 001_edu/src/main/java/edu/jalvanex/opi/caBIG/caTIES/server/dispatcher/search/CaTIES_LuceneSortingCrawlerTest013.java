/*
 * Runs one complete search conversation against a sorting Lucene crawler and checks the set of
 * document identifiers it returns. A one-time class setup builds a single crawler tied to an
 * index. The only JUnit test then calls three steps in a fixed order: an initial query, a loop of
 * continuation commands that runs until a response reports a finished state, and a final check on
 * the collected identifiers. Each call passes an XML command string to processCommand, and each
 * reply is unwrapped twice: the envelope's Response text is decoded as a LOB, and the decoded text
 * is parsed again as a Response document. The static crawler and the static identifier set are the
 * state the steps share, so the steps only work in the order testAll runs them.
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

/**
 * Keeps no per-instance state. JUnit 4 creates a fresh instance for each test method, so both
 * fields are static: that lets the crawler built in the class setup, and the identifiers gathered
 * by one step, still be there for the next step and for the class teardown.
 */
public class CaTIES_LuceneSortingCrawlerTest013 {

	/**
	 * The one crawler every step sends commands to. It stays null until setUpBeforeClass assigns
	 * it, and tearDownAfterClass closes its index, so every step depends on the class setup having
	 * finished without throwing.
	 */
	private static CaTIES_LuceneSortingCrawler crawler = null;
	
	/**
	 * Identifiers gathered from the initial page and from every continuation page. A HashSet keeps
	 * each identifier once, so an ID that shows up on two pages counts once: a first page with A
	 * and B followed by a page with B and C leaves three entries, not four. The final size check
	 * depends on this de-duplication.
	 */
	private static HashSet<String> documentIds = new HashSet<String>();

	
	/**
	 * Runs once before the test. The order matters: properties and logging come first, the index
	 * location is set before establishLuceneIndex is called, and the two flags are set on the
	 * crawler only after that call. Any exception here stops the test from running at all.
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		
		// The loader is built and then thrown away. Nothing keeps a reference, so the statement
		// exists only for whatever the constructor does.
		new CaTIES_PropertyLoader();
		// Logging is set up before the crawler is created, so output from the crawler's
		// constructor onward goes through the configured setup.
		ApplicationLauncher.doLog4JSetup();
		
		crawler = new CaTIES_LuceneSortingCrawler();
		// Sets the index location under the key the crawler reads. It has to come before
		// establishLuceneIndex. The exact count asserted at the end was measured against whatever
		// index this points to, so changing the location changes the expected result.
		crawler.setProperty("caties.lucene.index", "Z:/ties/indices/PRODINDEX");
		crawler.establishLuceneIndex();
		// Both flags stay as set here for every command the three steps send, because the same
		// crawler instance is reused across all of them.
		crawler.setAuthorized(true);
		crawler.setActivityLogging(false);
	}

	
	/**
	 * Runs once after the test. It empties the static set, which would otherwise keep identifiers
	 * from this run for any later use of the class in the same JVM, and it closes the crawler's
	 * index.
	 */
	@AfterClass
	public static void tearDownAfterClass() throws Exception {
		
		documentIds.clear();
		crawler.closeIndex();
	}

	
	/**
	 * The per-test hooks are empty because all setup and cleanup happens at class level.
	 */
	@Before
	public void setUp() throws Exception {
	}

	
	@After
	public void tearDown() throws Exception {
	}

	
	@Test
	public void testAll() {
		
		try {
			initialQueryTest();
			runPullMoreDocsTest();
			checkDocumentIdsTest();
		}
		catch (FileNotFoundException e) {
			// FileNotFoundException has to be caught before its superclass IOException. In the
			// reverse order the second handler could never be reached and the code would not
			// compile. Both handlers print the stack trace and then fail the test with the
			// exception text.
			e.printStackTrace();
			Assert.fail(e.toString());
		}
		catch (IOException e) {
			e.printStackTrace();
			Assert.fail(e.toString());
		}

	}
	
	
	/**
	 * Sends the full query once, collects the identifiers on the first page, and checks the shape
	 * of the response. The reply is an envelope whose Response child holds an encoded payload.
	 * That payload decodes to a second XML document whose root must be named Response, must carry
	 * five status attributes, and lists results as Document children with a documentId attribute.
	 */
	private void initialQueryTest() { 
		
		String query = generateQueryForTest();
		// processCommand returns Object. The cast on the next line throws ClassCastException if
		// the crawler returns anything other than a String.
		Object responseObj = crawler.processCommand(query);
		
		Document responseDocument = CaTIES_JDomUtils.convertXmlToDocument((String) responseObj);
		// JDOM's getChild returns null when the envelope root has no Response child, which would
		// end the step with a NullPointerException. getBytes uses the platform default charset,
		// and the value returned by decodeLob is cast to String.
		String responseDecoded = (String) CaBIG_LobUtilities.decodeLob(
				responseDocument.getRootElement().getChild("Response").getText().getBytes());
		// Rejects an empty decoded payload before it is parsed again.
		Assert.assertTrue((responseDecoded.length() > 0));
		
		// Second parse: the decoded payload is a complete XML document of its own, with its root
		// expected to be the Response element.
		Document doc = CaTIES_JDomUtils.convertXmlToDocument(responseDecoded);
		Element responseElement = doc.getRootElement();
		// getChildren in this JDOM API returns a raw List, which is why the loop variable is
		// Object and each entry is checked with instanceof before the cast. Only direct children
		// named exactly Document are visited. A page with no such children adds nothing and
		// passes.
		for (Object documentElementObj : responseElement.getChildren("Document")){
			Assert.assertTrue(documentElementObj instanceof Element);
			Element documentElement = (Element) documentElementObj;

			// getAttributeValue returns null when the attribute is missing, so every Document
			// element on the page must carry documentId or the step fails.
			String documentId = documentElement.getAttributeValue("documentId");
			Assert.assertNotNull(documentId);
			// Adding an identifier that is already present leaves the set unchanged.
			documentIds.add(documentId);
		}
		
		// processingState
		// cumulativePayLoadSize
		// responsePayLoadSize
		// iterationIndexSearches
		// totalIndexSearches
		
		Assert.assertNotNull(responseElement);
		// The root name must equal Response exactly, since equals is case-sensitive.
		Assert.assertNotNull(responseElement.getName());
		Assert.assertTrue(responseElement.getName().equals("Response"));
		
		// Only the presence of the five status attributes is checked here, not their values.
		// processingState is the one whose value matters later, because it controls the
		// continuation loop.
		Assert.assertNotNull(responseElement.getAttributeValue("processingState"));
		Assert.assertNotNull(responseElement.getAttributeValue("cumulativePayLoadSize"));
		Assert.assertNotNull(responseElement.getAttributeValue("responsePayLoadSize"));
		Assert.assertNotNull(responseElement.getAttributeValue("iterationIndexSearches"));
		Assert.assertNotNull(responseElement.getAttributeValue("totalIndexSearches"));
	}
	
	
	/**
	 * Sends continuation commands until the crawler reports a finished state, collecting
	 * identifiers from each page. Every page gets the same unwrapping and the same presence checks
	 * as the initial response. Each page's status attributes are printed before its identifiers
	 * are added to the shared set.
	 */
	private void runPullMoreDocsTest() {
		// The continuation string is built once and the same text is resent on every pass through
		// the loop.
		String query = generateContinuation();
		
		String processingState;
		// A do-while loop, so at least one continuation is sent even if the initial response
		// already reported a finished state. initialQueryTest does not pass its processingState on
		// to this step.
		do {
			// Same unwrapping as the initial query: cast to String, parse the envelope, take the
			// Response text, decode it, then parse the decoded text.
			Object responseObj = crawler.processCommand(query);
			
			Document responseDocument = CaTIES_JDomUtils.convertXmlToDocument((String) responseObj);
			String responseDecoded = (String) CaBIG_LobUtilities.decodeLob(
					responseDocument.getRootElement().getChild("Response").getText().getBytes());
			// An empty decoded payload on any page fails the test and ends the loop.
			Assert.assertTrue((responseDecoded.length() > 0));
			
			Document doc = CaTIES_JDomUtils.convertXmlToDocument(responseDecoded);
			Element responseElement = doc.getRootElement();
			
			Assert.assertNotNull(responseElement);
			Assert.assertNotNull(responseElement.getName());
			Assert.assertTrue(responseElement.getName().equals("Response"));
			
			// These presence checks run on every page. In particular, processingState is known to
			// be non-null before it is read for the loop condition.
			Assert.assertNotNull(responseElement.getAttributeValue("processingState"));
			Assert.assertNotNull(responseElement.getAttributeValue("cumulativePayLoadSize"));
			Assert.assertNotNull(responseElement.getAttributeValue("responsePayLoadSize"));
			Assert.assertNotNull(responseElement.getAttributeValue("iterationIndexSearches"));
			Assert.assertNotNull(responseElement.getAttributeValue("totalIndexSearches"));
			
			// Read only after the non-null assertion above, so the equalsIgnoreCase call in the
			// loop condition cannot throw. The loop ends only when this value equals FINISHED
			// ignoring case, so "finished" or "Finished" also ends it, and any other value sends
			// another continuation.
			processingState = responseElement.getAttributeValue("processingState");
			// Prints this page's status attributes before its identifiers are collected.
			displayResponseElement(responseElement);
			
			// Identifiers are collected the same way as on the first page, into the same set, so
			// one already seen on an earlier page is not counted again.
			for (Object documentElementObj : responseElement.getChildren("Document")){
				Assert.assertTrue(documentElementObj instanceof Element);
				Element documentElement = (Element) documentElementObj;

				String documentId = documentElement.getAttributeValue("documentId");
				Assert.assertNotNull(documentId);
				documentIds.add(documentId);
			}
			
		} while (! processingState.equalsIgnoreCase("FINISHED"));

	}
	
	
	private void displayResponseElement(Element responseElement) {
		StringBuffer sb = new StringBuffer();
		
		sb.append("processingState " + responseElement.getAttributeValue("processingState") + "\n");
		sb.append("cumulativePayLoadSize " + responseElement.getAttributeValue("cumulativePayLoadSize") + "\n");
		sb.append("iterationIndexSearches " + responseElement.getAttributeValue("iterationIndexSearches") + "\n");
		sb.append("totalIndexSearches " + responseElement.getAttributeValue("totalIndexSearches") + "\n");
		// The whole block goes out in a single println, so each page's lines appear together.
		System.out.println(sb.toString());
	}

	
	/**
	 * Checks the identifiers gathered by the two earlier steps, writes them to a fixed file one
	 * per line, and asserts how many distinct identifiers there are. The file is written before
	 * the count is checked. The checked exceptions declared here come from the file operations and
	 * are handled in testAll.
	 */
	private void checkDocumentIdsTest() throws FileNotFoundException, IOException {
		// Fails if neither the first page nor any continuation page produced a single identifier.
		Assert.assertFalse(documentIds.isEmpty());
		
		// Prints the distinct count before the exact-count assertion, so the actual number is
		// visible even when that assertion fails.
		System.out.println("Got " + documentIds.size() + " documents.");

		
		// One identifier per line, each followed by a newline. HashSet iteration order is
		// unspecified, so the order of lines in the file can differ between runs even when the set
		// is the same.
		StringBuffer sb = new StringBuffer();
		for (String documentIdString : documentIds) {
			sb.append(documentIdString + "\n");
		}
		// The output file path is fixed.
		File f = new File("C:/DOCUME~1/jdoe/Desktop/pe_mars_equiv.txt");
		// An existing file is deleted and then re-created, so the contents come only from this
		// run. The boolean result of delete is not checked. createNewFile throws IOException if
		// the file cannot be created at that path.
		if (f.exists()) {
			f.delete();
		}
		f.createNewFile();
		// Writes the newline-separated list into the fresh file. Exceptions from this call reach
		// the handlers in testAll.
		FileUtils.setContents(f, sb.toString());
		
		// The set must hold exactly 21028 distinct identifiers. Because the file is already
		// written at this point, the list is on disk even when this assertion fails. The number
		// depends on the contents of the index configured in the class setup.
		Assert.assertTrue(documentIds.size() == 21028);
	}
	
	/**
	 * Builds the command for the initial query as one string. Inside a process command for the
	 * crawler class, it nests a Request holding a query with conditions, condition, an all element
	 * and an events block. That block has one event condition: a top-level and that combines a
	 * document-type equality, a nested year range and two or groups. After the Request comes a
	 * user element. A document has to meet every part of the top-level and, but only one clause
	 * inside each or group.
	 */
	private String generateQueryForTest() {
		StringBuffer sb = new StringBuffer();
		
		// The root element names the action, the class the command is for, and a uuid attribute.
		// The continuation command uses the same action and class but a different uuid value.
		sb.append("<CaTIESCommand action=\"process\" className=\"edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search.CaTIES_LuceneSortingCrawler\" uuid=\"d3a5de56-5ff3-4bad-84c2-1ae329225f1c\">\n");
		sb.append("  <Request>\n");
		// Declares the XML Schema instance namespace so the xsi:schemaLocation attribute on the
		// same element is well-formed XML.
		sb.append("    <query xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://caties.example/caties/schemas/catiesquery.xsd\">\n");
		sb.append("      <conditions>\n");
		sb.append("        <condition>\n");
		// The all element carries a count attribute and wraps one variable element with code, name
		// and system attributes. Together they sit beside the events block inside the condition.
		sb.append("          <all count=\"1000000\">\n");
		sb.append("            <variable code=\"34574-4\" name=\"Surgical Pathology Tissue Dx\" system=\"LN\" />\n");
		sb.append("          </all>\n");
		// One event condition with id 0. Everything up to its closing tag sits inside a single
		// and, so the equality, the year range and both or groups below all have to hold together.
		sb.append("          <events>\n");
		sb.append("            <eventcondition id=\"0\">\n");
		sb.append("              <and>\n");
		// Equality on the Document Type component, with the ctext value RADIOLOGY.
		sb.append("                <eq>\n");
		sb.append("                  <variableComponent>Document Type</variableComponent>\n");
		sb.append("                  <ctext>RADIOLOGY</ctext>\n");
		sb.append("                </eq>\n");
		// Nested and of two bounds on the same Event Year component, so a year has to satisfy
		// both. Read as strict comparisons, a year below 2009 and above 2006 leaves only 2007 and
		// 2008.
		sb.append("                <and>\n");
		sb.append("                  <lt>\n");
		sb.append("                    <variableComponent>Event Year</variableComponent>\n");
		sb.append("                    <cm unit=\"Year(s)\">2009</cm>\n");
		sb.append("                  </lt>\n");
		sb.append("                  <gt>\n");
		sb.append("                    <variableComponent>Event Year</variableComponent>\n");
		sb.append("                    <cm unit=\"Year(s)\">2006</cm>\n");
		sb.append("                  </gt>\n");
		sb.append("                </and>\n");
		
		// Opens the first or group. Each eq pairs the Search Term component with one ctext term
		// and a sectionType attribute. Every term is repeated across the same ten section types,
		// in the same order from Diagnosis to Comparison, so the term can match in any of those
		// sections. This first term takes the first ten clauses.
		sb.append("                <or>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Diagnosis\">ctachestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Examination\">ctachestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Exam Type\">ctachestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Findings\">ctachestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Report Subtype\">ctachestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"History\">ctachestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Report Text\">ctachestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Impression\">ctachestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Technique\">ctachestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Comparison\">ctachestw</ctext>\n");
		sb.append("                  </eq>\n");
		
		
		
		// Second term of the first group, repeated over the same ten section types in the same
		// order as the first block.
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Diagnosis\">ctachestwx</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Examination\">ctachestwx</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Exam Type\">ctachestwx</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Findings\">ctachestwx</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Report Subtype\">ctachestwx</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"History\">ctachestwx</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Report Text\">ctachestwx</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Impression\">ctachestwx</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Technique\">ctachestwx</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Comparison\">ctachestwx</ctext>\n");
		sb.append("                  </eq>\n");
		
		
		// Third term of the first group, with the same ten section types.
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Diagnosis\">cct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Examination\">cct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Exam Type\">cct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Findings\">cct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Report Subtype\">cct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"History\">cct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Report Text\">cct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Impression\">cct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Technique\">cct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Comparison\">cct214</ctext>\n");
		sb.append("                  </eq>\n");
		
		
		// Fourth term of the first group. Only the ctext value differs from the block above.
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Diagnosis\">yct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Examination\">yct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Exam Type\">yct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Findings\">yct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Report Subtype\">yct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"History\">yct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Report Text\">yct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Impression\">yct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Technique\">yct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Comparison\">yct214</ctext>\n");
		sb.append("                  </eq>\n");
		
		
		
		// Fifth term of the first group, with the same ten-section layout.
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Diagnosis\">mct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Examination\">mct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Exam Type\">mct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Findings\">mct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Report Subtype\">mct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"History\">mct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Report Text\">mct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Impression\">mct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Technique\">mct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Comparison\">mct214</ctext>\n");
		sb.append("                  </eq>\n");

		// Sixth term of the first group, with the same ten section types in the same order.
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Diagnosis\">ctchestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Examination\">ctchestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Exam Type\">ctchestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Findings\">ctchestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Report Subtype\">ctchestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"History\">ctchestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Report Text\">ctchestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Impression\">ctchestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Technique\">ctchestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Comparison\">ctchestw</ctext>\n");
		sb.append("                  </eq>\n");

		// Seventh and last term of the first group, after which the group closes.
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Diagnosis\">zct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Examination\">zct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Exam Type\">zct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Findings\">zct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Report Subtype\">zct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"History\">zct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Report Text\">zct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Impression\">zct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Technique\">zct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Comparison\">zct214</ctext>\n");
		sb.append("                  </eq>\n");
		
		// Closes the first or group. Seven terms times ten section types gives 70 eq clauses, and
		// any one of them matching satisfies the group. A new section type would have to be added
		// to each term block to keep the group covering the same sections for every term.
		sb.append("                </or>\n");
		
		
		// Opens the second or group. It is a separate member of the top-level and, so a document
		// also has to match at least one clause here. It uses the same layout: each term repeated
		// over the same ten section types.
		sb.append("                <or>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Diagnosis\">occlusive thrombus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Examination\">occlusive thrombus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Exam Type\">occlusive thrombus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Findings\">occlusive thrombus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Report Subtype\">occlusive thrombus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"History\">occlusive thrombus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Report Text\">occlusive thrombus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Impression\">occlusive thrombus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Technique\">occlusive thrombus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Comparison\">occlusive thrombus</ctext>\n");
		sb.append("                  </eq>\n");
		
		
		// Second term of the second group, over the same ten section types.
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Diagnosis\">embolifound</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Examination\">embolifound</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Exam Type\">embolifound</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Findings\">embolifound</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Report Subtype\">embolifound</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"History\">embolifound</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Report Text\">embolifound</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Impression\">embolifound</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Technique\">embolifound</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Comparison\">embolifound</ctext>\n");
		sb.append("                  </eq>\n");
		
		
		// Third term of the second group. The ctext value is a short uppercase string, and it is
		// repeated over the same ten section types as the others.
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Diagnosis\">PE</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Examination\">PE</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Exam Type\">PE</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Findings\">PE</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Report Subtype\">PE</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"History\">PE</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Report Text\">PE</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Impression\">PE</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Technique\">PE</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Comparison\">PE</ctext>\n");
		sb.append("                  </eq>\n");
		
		
		// Fourth term of the second group. The ctext value contains spaces and is written as one
		// string per clause.
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Diagnosis\">nonocclusive pulmonary thromboemboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Examination\">nonocclusive pulmonary thromboemboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Exam Type\">nonocclusive pulmonary thromboemboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Findings\">nonocclusive pulmonary thromboemboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Report Subtype\">nonocclusive pulmonary thromboemboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"History\">nonocclusive pulmonary thromboemboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Report Text\">nonocclusive pulmonary thromboemboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Impression\">nonocclusive pulmonary thromboemboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Technique\">nonocclusive pulmonary thromboemboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Comparison\">nonocclusive pulmonary thromboemboli</ctext>\n");
		sb.append("                  </eq>\n");
		
		
		// Fifth term of the second group, with the same ten-section layout.
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Diagnosis\">nonocclusive pulmonary thromboembolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Examination\">nonocclusive pulmonary thromboembolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Exam Type\">nonocclusive pulmonary thromboembolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Findings\">nonocclusive pulmonary thromboembolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Report Subtype\">nonocclusive pulmonary thromboembolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"History\">nonocclusive pulmonary thromboembolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Report Text\">nonocclusive pulmonary thromboembolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Impression\">nonocclusive pulmonary thromboembolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Technique\">nonocclusive pulmonary thromboembolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Comparison\">nonocclusive pulmonary thromboembolism</ctext>\n");
		sb.append("                  </eq>\n");
		
		
		// Sixth term of the second group.
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Diagnosis\">thromboembolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Examination\">thromboembolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Exam Type\">thromboembolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Findings\">thromboembolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Report Subtype\">thromboembolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"History\">thromboembolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Report Text\">thromboembolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Impression\">thromboembolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Technique\">thromboembolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Comparison\">thromboembolus</ctext>\n");
		sb.append("                  </eq>\n");
		
		
		// Seventh term of the second group, again a multi-word ctext value repeated over the ten
		// section types.
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Diagnosis\">pulmonary embolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Examination\">pulmonary embolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Exam Type\">pulmonary embolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Findings\">pulmonary embolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Report Subtype\">pulmonary embolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"History\">pulmonary embolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Report Text\">pulmonary embolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Impression\">pulmonary embolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Technique\">pulmonary embolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Comparison\">pulmonary embolus</ctext>\n");
		sb.append("                  </eq>\n");
		
		
		// Eighth term of the second group.
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Diagnosis\">pulmonary embolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Examination\">pulmonary embolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Exam Type\">pulmonary embolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Findings\">pulmonary embolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Report Subtype\">pulmonary embolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"History\">pulmonary embolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Report Text\">pulmonary embolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Impression\">pulmonary embolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Technique\">pulmonary embolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Comparison\">pulmonary embolism</ctext>\n");
		sb.append("                  </eq>\n");
		
		
		// Ninth term of the second group.
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Diagnosis\">pulmonary emboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Examination\">pulmonary emboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Exam Type\">pulmonary emboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Findings\">pulmonary emboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Report Subtype\">pulmonary emboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"History\">pulmonary emboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Report Text\">pulmonary emboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Impression\">pulmonary emboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Technique\">pulmonary emboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Comparison\">pulmonary emboli</ctext>\n");
		sb.append("                  </eq>\n");
		
		
		// Tenth and last term of the second group, written as a single word with no space.
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Diagnosis\">pulmonaryembolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Examination\">pulmonaryembolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Exam Type\">pulmonaryembolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Findings\">pulmonaryembolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Report Subtype\">pulmonaryembolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"History\">pulmonaryembolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Report Text\">pulmonaryembolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Impression\">pulmonaryembolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Technique\">pulmonaryembolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Comparison\">pulmonaryembolism</ctext>\n");
		sb.append("                  </eq>\n");
		
		
		// Closes the second or group. Ten terms times ten section types gives 100 eq clauses.
		sb.append("                </or>\n");

		
		// The closing tags have to mirror the openings above, innermost first: the event
		// condition's and, then eventcondition, events, condition, conditions, query and Request.
		// A missing or reordered tag would make the string malformed XML.
		sb.append("              </and>\n");
		sb.append("            </eventcondition>\n");
		sb.append("          </events>\n");
		sb.append("        </condition>\n");// condition
		sb.append("      </conditions>\n");// conditions
		sb.append("    </query>\n");// query
		sb.append("  </Request>\n");// Request
		// The user element is a sibling of Request inside the root. Its attributes match the user
		// element in the continuation command exactly.
		sb.append("  <TiesUser LastName=\"Doe\" FirstName=\"Jane\" Organization=\"Example Radiology\" DistinguishedName=\"O=Example Radiology,OU=CATIES,OU=SPIRIT,CN=jdoe\" Study=\"Radiology QA\" Role=\"Researcher\" />\n"); // TiesUser
		
		// Closes the root element. A blank line follows it in the returned string.
		sb.append("</CaTIESCommand>\n");
		sb.append("\n");
		
		// A new string is built on every call.
		return sb.toString();
	}
	
	/**
	 * Builds the continuation command. It has the same action, class and user element as the
	 * initial query, a different uuid value, and an empty Request with no query or conditions.
	 * Because it carries no search of its own, each page it returns comes from the crawler
	 * instance it is sent to, which is the same static instance that received the initial query.
	 */
	private String generateContinuation() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("<CaTIESCommand action=\"process\" className=\"edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search.CaTIES_LuceneSortingCrawler\" uuid=\"faa0a947-c75c-4206-9cbd-892ce60645b1\">\n");// CaTIESCommand
		sb.append("  <Request>\n");// Request
		sb.append("  </Request>\n");// Request
		sb.append("  <TiesUser LastName=\"Doe\" FirstName=\"Jane\" Organization=\"Example Radiology\" DistinguishedName=\"O=Example Radiology,OU=CATIES,OU=SPIRIT,CN=jdoe\" Study=\"Radiology QA\" Role=\"Researcher\" />\n"); // TiesUser
		sb.append("</CaTIESCommand>\n");// CaTIESCommand
		
		return sb.toString();
	}

}
