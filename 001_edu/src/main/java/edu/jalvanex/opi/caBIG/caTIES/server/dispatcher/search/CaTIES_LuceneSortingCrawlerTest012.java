/*
 * Runs the sorting crawler end to end as a JUnit test. One crawler, kept in a static field, is
 * configured and opened once, sent a large XML search command, and then sent a fixed continuation
 * command until it reports it is finished. Each reply is an XML envelope whose Response child
 * holds an encoded LOB. The test decodes that LOB into a second XML document, checks the
 * attributes on its Response root and collects every Document's documentId into a shared set. The
 * collected IDs are written to a text file and must reach a fixed minimum count.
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
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class CaTIES_LuceneSortingCrawlerTest012 {
	/**
	 * Shared crawler. It is null until setUpBeforeClass runs, is used by every step, and is closed
	 * in tearDownAfterClass.
	 */
	private static CaTIES_LuceneSortingCrawler c = null;
	/**
	 * Distinct document IDs gathered from the first reply and from every continuation reply.
	 * Because it is a set, an ID returned on two pages counts once: pages {A,B} and {B,C} leave
	 * three entries. It is cleared only after all tests have run.
	 */
	private static HashSet<String> documentIds = new HashSet<String>();
	
	
	/**
	 * @throws java.lang.Exception
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		// The loader instance is discarded, so only what its constructor does takes effect; it
		// runs before logging setup and before the crawler is built.
		new CaTIES_PropertyLoader();
		// Log4J is set up here, still before the crawler is created.
		ApplicationLauncher.doLog4JSetup();

		// Created once for the whole class; each step after this reuses this one instance.
		c = new CaTIES_LuceneSortingCrawler();
		// The index location is set as a property before establishLuceneIndex is called, so the
		// location is already in place when the index is opened.
		c.setProperty("caties.lucene.index", "Z:/ties/indices/PRODINDEX");
		c.establishLuceneIndex();
		// Both flags are set once here and stay in force for every processCommand call the test
		// makes, the initial query and all continuations alike.
		c.setAuthorized(true);
		c.setActivityLogging(false);
	}

	/**
	 * @throws java.lang.Exception
	 */
	@AfterClass
	public static void tearDownAfterClass() throws Exception {
		// Runs once after all tests. It empties the shared set and then closes the index opened in
		// setUpBeforeClass, so nothing touches c after it is closed.
		documentIds.clear();
		c.closeIndex();
	}

	/**
	 * @throws java.lang.Exception
	 */
	@Before
	public void setUp() throws Exception {
	}

	/**
	 * @throws java.lang.Exception
	 */
	@After
	public void tearDown() throws Exception {
	}

	
	@Test
	public void testAll() {
		// Only checkDocumentIdsTest declares checked exceptions. Assertion failures are errors,
		// not IOExceptions, so they pass through these catches and fail the test directly.
		try {
			// Step one sends the full query and adds the first page of IDs to documentIds.
			initialQueryTest();
			// Step two repeats the continuation until the crawler reports FINISHED, adding each
			// page's IDs.
			runPullMoreDocsTest();
			// Step three checks the combined set, writes it to a file and applies the minimum
			// count.
			checkDocumentIdsTest();
		} catch (FileNotFoundException e) {
			// FileNotFoundException is a subclass of IOException, so it has to be caught first.
			// Both branches print the stack trace and then fail with the exception text, which
			// makes a file problem show up as a test failure rather than an error.
			e.printStackTrace();
			Assert.fail(e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Assert.fail(e.toString());
		}
	}

			
    /**
     * Sends the full search command once and records the IDs in the first reply. It must run
     * before runPullMoreDocsTest, because the continuation command carries no query of its own.
     */
    private void initialQueryTest() {			
		// The command is rebuilt on each call from string literals; nothing in it depends on
		// earlier state.
		String query = generateQueryForTest();
		
		// processCommand returns Object, and the cast below assumes it is a String of XML. The
		// reply is unwrapped in two layers. The root of the outer document must have a Response
		// child; its text, taken as bytes in the platform default charset, is passed to decodeLob.
		// The String that comes back is itself an XML document, and its root is the Response that
		// the rest of the method inspects.
		Object responseObj = c.processCommand(query);
		
		// Parse the response 
		Document responseDocument = CaTIES_JDomUtils.convertXmlToDocument((String)responseObj);
		
		// Decode the LOB contents
		String responseDecoded = 
			(String)CaBIG_LobUtilities.decodeLob(responseDocument.getRootElement().getChild("Response").getText().getBytes());
		
		// Assert there is some response
		Assert.assertTrue(responseDecoded.length() > 0);
		
		// Parse the response decoded again
		Document doc = CaTIES_JDomUtils.convertXmlToDocument(responseDecoded);

		// Get the root element
		Element responseElement = doc.getRootElement();
		
		// Process the Documents
		List<?> documents = responseElement.getChildren("Document");
		// JDOM getChildren returns a raw list here, so each item is checked with instanceof before
		// the cast. A reply with no Document children adds nothing and passes this loop.
		Iterator<?> it = documents.iterator();
		while (it.hasNext()) {
			Object documentElementObj = it.next();
			Assert.assertTrue(documentElementObj instanceof Element);
			Element documentElement = (Element)documentElementObj;
			// A Document without a documentId attribute fails the test at once instead of adding
			// null to the set.
			String documentId = documentElement.getAttributeValue("documentId");
			Assert.assertNotNull(documentId);
			
			// Maintain the list of documentIds
			documentIds.add(documentId);
		}

		// The decoded root must be named Response and carry processingState,
		// cumulativePayLoadSize, responsePayLoadSize, iterationIndexSearches and
		// totalIndexSearches. These are the same five attributes required of every continuation
		// reply. Only presence is checked, not values.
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
	 * Sends the continuation command repeatedly and handles each reply the way initialQueryTest
	 * handles the first one, until processingState equals FINISHED ignoring case, so finished or
	 * Finished also ends it. The body is a do-while, so at least one continuation is always sent,
	 * even when the first reply was already FINISHED. There is no iteration cap: the loop ends
	 * only on FINISHED, a failed assertion or an exception.
	 */
	private void runPullMoreDocsTest() {
		// Built once outside the loop. Every iteration sends identical text, so any change from
		// one reply to the next has to come from state held by c.
		String query = generateContinuation();
		
		// Declared outside the loop because the while condition, evaluated after the body, reads
		// it.
		String processingState = null;
		do {
			// Same two-layer unwrap as in initialQueryTest: cast to String, parse, decode the
			// Response child's text with decodeLob, then parse the decoded String again.
			Object responseObj = c.processCommand(query);
			
			// Parse the response 
			Document responseDocument = CaTIES_JDomUtils.convertXmlToDocument((String)responseObj);
			
			// Decode the LOB contents
			String responseDecoded = 
				(String)CaBIG_LobUtilities.decodeLob(responseDocument.getRootElement().getChild("Response").getText().getBytes());
			
			// Assert there is some response
			Assert.assertTrue(responseDecoded.length() > 0);
			
			// Parse the response decoded again
			Document doc = CaTIES_JDomUtils.convertXmlToDocument(responseDecoded);

			// Get the root element
			Element responseElement = doc.getRootElement();
			
			// All five attributes are asserted before processingState is read. This guarantees the
			// loop condition never calls equalsIgnoreCase on null.
			Assert.assertNotNull(responseElement);
			Assert.assertNotNull(responseElement.getName());
			Assert.assertTrue(responseElement.getName().equals("Response"));
			Assert.assertNotNull(responseElement.getAttributeValue("processingState"));
			Assert.assertNotNull(responseElement.getAttributeValue("cumulativePayLoadSize"));
			Assert.assertNotNull(responseElement.getAttributeValue("responsePayLoadSize"));
			Assert.assertNotNull(responseElement.getAttributeValue("iterationIndexSearches"));
			Assert.assertNotNull(responseElement.getAttributeValue("totalIndexSearches"));
			
			// The state is captured before the Document children are processed, but the loop tests
			// it only after they have all been added, so the IDs on the final FINISHED page are
			// still collected.
			processingState = responseElement.getAttributeValue("processingState");
			// Progress is printed for every reply, including the last one.
			displayResponseElement(responseElement);
			
			// Process the Documents
			List<?> documents = responseElement.getChildren("Document");
			// IDs go into the same set as the first reply's, so an ID repeated on a later page is
			// stored once.
			Iterator<?> it = documents.iterator();
			while (it.hasNext()) {
				Object documentElementObj = it.next();
				Assert.assertTrue(documentElementObj instanceof Element);
				Element documentElement = (Element)documentElementObj;
				
				// As in the first reply, a Document without documentId fails the test rather than
				// being skipped.
				String documentId = documentElement.getAttributeValue("documentId");
				Assert.assertNotNull(documentId);
				
				// Maintain the list of documentIds
				documentIds.add(documentId);
			}			
		} while (!processingState.equalsIgnoreCase("FINISHED"));		
	}
	
	/**
	 * Prints four of the reply's attributes to standard output, one "name value" pair per line.
	 * The last reply prints "processingState FINISHED" first. responsePayLoadSize is asserted by
	 * the callers but is not printed here. A missing attribute would print as the text null,
	 * because StringBuffer.append writes null for a null String.
	 */
	private void displayResponseElement(Element responseElement) {
		StringBuffer sb = new StringBuffer();
		sb.append("processingState ");
		sb.append(responseElement.getAttributeValue("processingState"));
		sb.append("\n");
		
		// Values are appended as the raw attribute text; nothing is parsed as a number, so a
		// non-numeric value prints without complaint.
		sb.append("cumulativePayLoadSize ");
		sb.append(responseElement.getAttributeValue("cumulativePayLoadSize"));
		sb.append("\n");
		
		// The per-iteration search count is printed next, before the running total, so the two can
		// be compared line by line.
		sb.append("iterationIndexSearches ");
		sb.append(responseElement.getAttributeValue("iterationIndexSearches"));
		sb.append("\n");

		sb.append("totalIndexSearches ");
		sb.append(responseElement.getAttributeValue("totalIndexSearches"));
		sb.append("\n");	
		
		// The whole block goes out in one println, so its four lines are written together.
		System.out.println(sb.toString());
	}
	
	/**
	 * Runs last. It requires at least one collected ID, prints the count, and writes every ID on
	 * its own line to a fixed file. Only after that does it assert that the count reaches the
	 * minimum, so the file is written even when that final check fails.
	 */
	private void checkDocumentIdsTest() throws FileNotFoundException, IOException {
		// An empty set fails here, before any file is touched.
		Assert.assertFalse(documentIds.isEmpty());
		
		// The printed size is the number of distinct IDs, since duplicates were merged as they
		// were added.
		System.out.println("Got " + documentIds.size() + " documents.");
		
		// IDs are written in HashSet iteration order, which is unspecified, so the lines do not
		// follow the order in which the crawler returned them. Every line ends in a newline,
		// including the last: two IDs give "A\nB\n" or "B\nA\n".
		StringBuffer sb = new StringBuffer();		
		Iterator<String> it = documentIds.iterator();
		while (it.hasNext()) {
			String documentIdString = it.next();
			sb.append(documentIdString + "\n");
		}
		
		// Any existing file is deleted and an empty one created before writing; the return values
		// of delete and createNewFile are not checked.
		File f = new File("C:/DOCUME~1/jdoe/Desktop/pe.txt");
		if (f.exists()) f.delete();
		
		// createNewFile throws IOException when the file cannot be created, for example if its
		// parent folder does not exist, and testAll turns that into a failure.
		f.createNewFile();
		// The whole ID list is handed over in one call; the file ends up holding exactly the
		// buffer's text.
		FileUtils.setContents(f, sb.toString());
		
		// Compares a fixed minimum with the number of distinct IDs in the set, not with the number
		// of Document rows seen across replies.
		Assert.assertTrue(documentIds.size() >= 27794);
	}
		
	
	/**
	 * Builds the initial command as one XML string, appended line by line. The nls token only
	 * silences warnings about the many string literals. The CaTIESCommand root names the crawler
	 * class, the process action and a uuid; Request holds a single query, and TiesUser describes
	 * the requesting user. Indentation and newlines are ignored by an XML parser, but they are
	 * part of the text passed to processCommand.
	 */
	@SuppressWarnings("nls")
	private String generateQueryForTest() {
		StringBuffer sb = new StringBuffer();
		// generateContinuation uses the identical root element, with the same action, className
		// and uuid, so both commands carry the same header attributes.
		sb.append("<CaTIESCommand action=\"process\" className=\"edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search.CaTIES_LuceneSortingCrawler\" uuid=\"faa0a947-c75c-4206-9cbd-892ce60645b1\">\n");
		sb.append("  <Request>\n");
		// The xsi namespace is declared only so that a schemaLocation hint can be attached to the
		// query element.
		sb.append("    <query xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://caties.example/caties/schemas/catiesquery.xsd\">\n");
		sb.append("      <conditions>\n");
		sb.append("        <condition>\n");
		// all carries a count attribute and one coded variable given by code, name and system.
		// These values are passed through exactly as written.
		sb.append("          <all count=\"1000000\">\n");
		sb.append("            <variable code=\"34574-4\" name=\"Surgical Pathology Tissue Dx\" system=\"LN\" />\n");
		sb.append("          </all>\n");
		// events holds one eventcondition, with id 0. Its body is a single and element with four
		// children, in order: a Document Type eq, a nested and of two Event Year bounds, and two
		// or groups of Search Term eq entries.
		sb.append("          <events>\n");
		sb.append("            <eventcondition id=\"0\">\n");
		sb.append("              <and>\n");
		// Each eq pairs a variableComponent name with a value. Here the value is a plain ctext
		// with no sectionType, unlike every Search Term entry further down.
		sb.append("                <eq>\n");
		sb.append("                  <variableComponent>Document Type</variableComponent>\n");
		sb.append("                  <ctext>RADIOLOGY</ctext>\n");
		sb.append("                </eq>\n");
		// The nested and holds an lt and a gt comparison on Event Year. Each compares against a cm
		// value carrying a unit attribute, giving one upper and one lower bound.
		sb.append("                <and>\n");
		sb.append("                  <lt>\n");
		sb.append("                    <variableComponent>Event Year</variableComponent>\n");
		sb.append("                    <cm unit=\"Year(s)\">2011</cm>\n");
		sb.append("                  </lt>\n");
		sb.append("                  <gt>\n");
		sb.append("                    <variableComponent>Event Year</variableComponent>\n");
		sb.append("                    <cm unit=\"Year(s)\">2008</cm>\n");
		sb.append("                  </gt>\n");
		sb.append("                </and>\n");
		// First or group. Every entry is a Search Term eq with a ctext value. Each term is
		// repeated once for each of ten section types, always in this order: Comparison, Findings,
		// Exam Type, Examination, Report Text, Impression, Report Subtype, Technique, Diagnosis,
		// History.
		sb.append("                <or>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		// sectionType is an attribute of ctext, not of eq, so the same eq and variableComponent
		// wrapper is reused for every section.
		sb.append("                    <ctext sectionType=\"Comparison\">ctachestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Findings\">ctachestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Exam Type\">ctachestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Examination\">ctachestw</ctext>\n");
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
		sb.append("                    <ctext sectionType=\"Report Subtype\">ctachestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Technique\">ctachestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Diagnosis\">ctachestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"History\">ctachestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		// The next term starts here, and the ten section types repeat in the same order. Adding or
		// removing a section type means editing one eq block in every term's run, across both or
		// groups.
		sb.append("                    <ctext sectionType=\"Comparison\">ctachestwx</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Findings\">ctachestwx</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Exam Type\">ctachestwx</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Examination\">ctachestwx</ctext>\n");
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
		sb.append("                    <ctext sectionType=\"Report Subtype\">ctachestwx</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Technique\">ctachestwx</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Diagnosis\">ctachestwx</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"History\">ctachestwx</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		// The terms in this group differ only in the ctext text. Each run of ten is otherwise
		// identical to the one before it.
		sb.append("                    <ctext sectionType=\"Comparison\">cct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Findings\">cct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Exam Type\">cct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Examination\">cct214</ctext>\n");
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
		sb.append("                    <ctext sectionType=\"Report Subtype\">cct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Technique\">cct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Diagnosis\">cct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"History\">cct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		// Terms are matched as the literal ctext content; no escaping is applied, so a term
		// containing < or & would have to be written as an XML entity by hand.
		sb.append("                    <ctext sectionType=\"Comparison\">yct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Findings\">yct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Exam Type\">yct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Examination\">yct214</ctext>\n");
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
		sb.append("                    <ctext sectionType=\"Report Subtype\">yct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Technique\">yct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Diagnosis\">yct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"History\">yct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		// The order of entries inside an or group carries no data here; each run simply follows
		// the one above it.
		sb.append("                    <ctext sectionType=\"Comparison\">mct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Findings\">mct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Exam Type\">mct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Examination\">mct214</ctext>\n");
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
		sb.append("                    <ctext sectionType=\"Report Subtype\">mct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Technique\">mct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Diagnosis\">mct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"History\">mct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		// This term runs through the same ten section types as the others in the group.
		sb.append("                    <ctext sectionType=\"Comparison\">ctchestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Findings\">ctchestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Exam Type\">ctchestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Examination\">ctchestw</ctext>\n");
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
		sb.append("                    <ctext sectionType=\"Report Subtype\">ctchestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Technique\">ctchestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Diagnosis\">ctchestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"History\">ctchestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		// Last term of the first or group; its tenth entry, History, closes the group's entries.
		sb.append("                    <ctext sectionType=\"Comparison\">zct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Findings\">zct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Exam Type\">zct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Examination\">zct214</ctext>\n");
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
		sb.append("                    <ctext sectionType=\"Report Subtype\">zct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Technique\">zct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Diagnosis\">zct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"History\">zct214</ctext>\n");
		sb.append("                  </eq>\n");
		// End of the first or group. The second or group follows as the last child of the outer
		// and.
		sb.append("                </or>\n");
		// The second or group mixes two value forms: ctext, which carries text content, and ccode,
		// which carries code, name and system attributes and has no text content. Both forms take
		// the same sectionType attribute and cover the same ten section types in the same order.
		sb.append("                <or>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		// A short term like this is sent exactly as written, including its case, with nothing
		// added around it.
		sb.append("                    <ctext sectionType=\"Comparison\">PE</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Findings\">PE</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Exam Type\">PE</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Examination\">PE</ctext>\n");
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
		sb.append("                    <ctext sectionType=\"Report Subtype\">PE</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Technique\">PE</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Diagnosis\">PE</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"History\">PE</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		// ccode entries are empty elements, and all their identifying data sits in attributes.
		// Changing a concept therefore means updating code, name and system together in each of
		// its ten copies.
		sb.append("                    <ccode code=\"AC0034065\" name=\"Pulmonary embolism\" system=\"NCIMETA\" sectionType=\"Comparison\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ccode code=\"AC0034065\" name=\"Pulmonary embolism\" system=\"NCIMETA\" sectionType=\"Findings\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ccode code=\"AC0034065\" name=\"Pulmonary embolism\" system=\"NCIMETA\" sectionType=\"Exam Type\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ccode code=\"AC0034065\" name=\"Pulmonary embolism\" system=\"NCIMETA\" sectionType=\"Examination\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ccode code=\"AC0034065\" name=\"Pulmonary embolism\" system=\"NCIMETA\" sectionType=\"Report Text\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ccode code=\"AC0034065\" name=\"Pulmonary embolism\" system=\"NCIMETA\" sectionType=\"Impression\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ccode code=\"AC0034065\" name=\"Pulmonary embolism\" system=\"NCIMETA\" sectionType=\"Report Subtype\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ccode code=\"AC0034065\" name=\"Pulmonary embolism\" system=\"NCIMETA\" sectionType=\"Technique\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ccode code=\"AC0034065\" name=\"Pulmonary embolism\" system=\"NCIMETA\" sectionType=\"Diagnosis\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ccode code=\"AC0034065\" name=\"Pulmonary embolism\" system=\"NCIMETA\" sectionType=\"History\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		// Multi-word terms go into ctext as a single phrase with an internal space; the command
		// does not split them into separate words.
		sb.append("                    <ctext sectionType=\"Comparison\">pulmonary thromboembolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Findings\">pulmonary thromboembolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Exam Type\">pulmonary thromboembolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Examination\">pulmonary thromboembolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Report Text\">pulmonary thromboembolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Impression\">pulmonary thromboembolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Report Subtype\">pulmonary thromboembolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Technique\">pulmonary thromboembolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Diagnosis\">pulmonary thromboembolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"History\">pulmonary thromboembolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		// A second coded concept, with the same attribute layout and the same ten section types as
		// the first.
		sb.append("                    <ccode code=\"AC0333203\" name=\"Occlusive thrombus\" system=\"NCIMETA\" sectionType=\"Comparison\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ccode code=\"AC0333203\" name=\"Occlusive thrombus\" system=\"NCIMETA\" sectionType=\"Findings\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ccode code=\"AC0333203\" name=\"Occlusive thrombus\" system=\"NCIMETA\" sectionType=\"Exam Type\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ccode code=\"AC0333203\" name=\"Occlusive thrombus\" system=\"NCIMETA\" sectionType=\"Examination\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ccode code=\"AC0333203\" name=\"Occlusive thrombus\" system=\"NCIMETA\" sectionType=\"Report Text\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ccode code=\"AC0333203\" name=\"Occlusive thrombus\" system=\"NCIMETA\" sectionType=\"Impression\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ccode code=\"AC0333203\" name=\"Occlusive thrombus\" system=\"NCIMETA\" sectionType=\"Report Subtype\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ccode code=\"AC0333203\" name=\"Occlusive thrombus\" system=\"NCIMETA\" sectionType=\"Technique\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ccode code=\"AC0333203\" name=\"Occlusive thrombus\" system=\"NCIMETA\" sectionType=\"Diagnosis\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ccode code=\"AC0333203\" name=\"Occlusive thrombus\" system=\"NCIMETA\" sectionType=\"History\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		// A third coded concept follows the same pattern; the three ccode runs are not adjacent,
		// but each is complete on its own.
		sb.append("                    <ccode code=\"AC0524702\" name=\"Pulmonary thromboembolism\" system=\"NCIMETA\" sectionType=\"Comparison\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ccode code=\"AC0524702\" name=\"Pulmonary thromboembolism\" system=\"NCIMETA\" sectionType=\"Findings\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ccode code=\"AC0524702\" name=\"Pulmonary thromboembolism\" system=\"NCIMETA\" sectionType=\"Exam Type\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ccode code=\"AC0524702\" name=\"Pulmonary thromboembolism\" system=\"NCIMETA\" sectionType=\"Examination\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ccode code=\"AC0524702\" name=\"Pulmonary thromboembolism\" system=\"NCIMETA\" sectionType=\"Report Text\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ccode code=\"AC0524702\" name=\"Pulmonary thromboembolism\" system=\"NCIMETA\" sectionType=\"Impression\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ccode code=\"AC0524702\" name=\"Pulmonary thromboembolism\" system=\"NCIMETA\" sectionType=\"Report Subtype\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ccode code=\"AC0524702\" name=\"Pulmonary thromboembolism\" system=\"NCIMETA\" sectionType=\"Technique\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ccode code=\"AC0524702\" name=\"Pulmonary thromboembolism\" system=\"NCIMETA\" sectionType=\"Diagnosis\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ccode code=\"AC0524702\" name=\"Pulmonary thromboembolism\" system=\"NCIMETA\" sectionType=\"History\" />\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		// The text terms from here to the end of the group are word-form variants of one another,
		// each in its own run of ten entries.
		sb.append("                    <ctext sectionType=\"Comparison\">pulmonary thromboemboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Findings\">pulmonary thromboemboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Exam Type\">pulmonary thromboemboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Examination\">pulmonary thromboemboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Report Text\">pulmonary thromboemboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Impression\">pulmonary thromboemboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Report Subtype\">pulmonary thromboemboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Technique\">pulmonary thromboemboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Diagnosis\">pulmonary thromboemboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"History\">pulmonary thromboemboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		// Another text variant; only the ctext content differs from the run above.
		sb.append("                    <ctext sectionType=\"Comparison\">pulmonary embolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Findings\">pulmonary embolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Exam Type\">pulmonary embolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Examination\">pulmonary embolus</ctext>\n");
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
		sb.append("                    <ctext sectionType=\"Report Subtype\">pulmonary embolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Technique\">pulmonary embolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Diagnosis\">pulmonary embolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"History\">pulmonary embolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		// Final run of the second or group, again covering all ten section types.
		sb.append("                    <ctext sectionType=\"Comparison\">pulmonary emboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Findings\">pulmonary emboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Exam Type\">pulmonary emboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Examination\">pulmonary emboli</ctext>\n");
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
		sb.append("                    <ctext sectionType=\"Report Subtype\">pulmonary emboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Technique\">pulmonary emboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Diagnosis\">pulmonary emboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"History\">pulmonary emboli</ctext>\n");
		sb.append("                  </eq>\n");
		// The closing tags mirror the opening order above: or, and, eventcondition, events,
		// condition, conditions, query, Request. A missing or misordered closing tag would make
		// the command text malformed XML.
		sb.append("                </or>\n");
		sb.append("              </and>\n");
		sb.append("            </eventcondition>\n");
		sb.append("          </events>\n");
		sb.append("        </condition>\n");
		sb.append("      </conditions>\n");
		sb.append("    </query>\n");
		sb.append("  </Request>\n");
		// TiesUser sits beside Request inside the command root. It is repeated verbatim in
		// generateContinuation, so both commands identify the same user.
		sb.append("  <TiesUser LastName=\"Doe\" FirstName=\"Jane\" Organization=\"Example Radiology\" DistinguishedName=\"O=Example Radiology,OU=CATIES,OU=SPIRIT,CN=jdoe\" Study=\"Radiology QA\" Role=\"Researcher\" />\n");
		sb.append("</CaTIESCommand>\n");
		
		// Returns the whole command as one String, which initialQueryTest passes to processCommand
		// unchanged.
		return sb.toString();
	}
	
	
	/**
	 * Builds the follow-up command. It has the same root attributes and TiesUser as the initial
	 * command but an empty Request, so it adds no query. runPullMoreDocsTest sends this same text
	 * on every iteration.
	 */
	@SuppressWarnings("nls")
	private String generateContinuation() {
		StringBuffer sb = new StringBuffer();
		sb.append("<CaTIESCommand action=\"process\" className=\"edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search.CaTIES_LuceneSortingCrawler\" uuid=\"faa0a947-c75c-4206-9cbd-892ce60645b1\">\n");
		sb.append("  <Request>\n");
		// Request has no children here, unlike the initial command, where it holds the whole
		// query.
		sb.append("  </Request>\n");
		sb.append("  <TiesUser LastName=\"Doe\" FirstName=\"Jane\" Organization=\"Example Radiology\" DistinguishedName=\"O=Example Radiology,OU=CATIES,OU=SPIRIT,CN=jdoe\" Study=\"Radiology QA\" Role=\"Researcher\" />\n");
		sb.append("</CaTIESCommand>\n");
		
		// Returns the short command; it is built once per call to runPullMoreDocsTest and reused
		// for every loop pass.
		return sb.toString();
	}	
}
