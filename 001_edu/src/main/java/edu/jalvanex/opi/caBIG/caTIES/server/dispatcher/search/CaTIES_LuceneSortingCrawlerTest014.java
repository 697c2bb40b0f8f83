/*
 * Runs a JUnit check of CaTIES_LuceneSortingCrawler against an on-disk Lucene index. One shared
 * crawler is set up once per class and sent a large XML search command, then empty continuation
 * commands until it reports the FINISHED state. Every reply is an outer XML document whose
 * Response child carries an encoded payload, which is decoded into a second XML document whose
 * Document children hold documentId attributes. Ids from the first reply and from every
 * continuation go into one static set, which is written to a text file and compared with a fixed
 * expected count. The three steps share that set and the crawler, so testAll must call them in the
 * order shown.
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
 * All state lives in two static fields managed by the class-level setup and teardown, so the
 * instance methods here only read and add to that shared state and never reset it between steps.
 */
public class CaTIES_LuceneSortingCrawlerTest014 {
	/**
	 * Created once in setUpBeforeClass and shared by every step, so each continuation command
	 * reaches the same crawler instance that received the initial query and whatever progress it
	 * holds.
	 */
	private static CaTIES_LuceneSortingCrawler crawler = null;
	/**
	 * Distinct document ids collected across all replies. Because this is a HashSet, an id
	 * returned in two batches counts once: ids A and B in one batch and B and C in the next give a
	 * size of 3, not 4. It is static, so it outlives test instances and is emptied only in
	 * tearDownAfterClass.
	 */
	private static HashSet<String> documentIds = new HashSet<String>();

	/**
	 * Runs once before any test. Properties and Log4J are prepared first, then the crawler is
	 * built and configured, so everything is ready before testAll sends the first command.
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		// The loader instance is not kept; it is only constructed here, ahead of the logging setup
		// and the crawler.
		new CaTIES_PropertyLoader();
		ApplicationLauncher.doLog4JSetup();
		crawler = new CaTIES_LuceneSortingCrawler();
		// This property is set before establishLuceneIndex is called, so that call sees this index
		// location rather than whatever the loaded properties held.
		crawler.setProperty("caties.lucene.index", "Z:/ties/indices/PRODINDEX");
		crawler.establishLuceneIndex();
		// Authorization is switched on and activity logging off before any command is processed;
		// the first processCommand call happens later, inside testAll.
		crawler.setAuthorized(true);
		crawler.setActivityLogging(false);
	}

	/**
	 * Runs once after all tests in the class have finished.
	 */
	@AfterClass
	public static void tearDownAfterClass() throws Exception {
		// Clearing the static set means ids from this run cannot carry into a later run of the
		// class in the same JVM.
		documentIds.clear();
		// Pairs with the establishLuceneIndex call made in setUpBeforeClass.
		crawler.closeIndex();
	}

	/**
	 * Nothing is prepared or undone per test, because all state is class-level and handled by the
	 * static methods.
	 */
	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

	/**
	 * One test drives the whole sequence. Splitting the steps into separate test methods would
	 * lose the fixed order, because JUnit 4 does not promise any order among test methods, and the
	 * later steps depend on the earlier ones.
	 */
	@Test
	public void testAll() {
		// FileNotFoundException is a subclass of IOException, so its catch must come first or the
		// code will not compile. Either exception is printed and then fails this test, so a
		// failure to write the id list is reported as a test failure.
		try {
			// Sends the full query first. The continuation used in the next step carries no
			// conditions of its own, so it only has meaning after this call.
			initialQueryTest();
			// Repeats continuation commands until the crawler reports FINISHED, adding each
			// batch's ids to the same set this call started.
			runPullMoreDocsTest();
			// Runs last because it judges the set filled by both earlier steps.
			checkDocumentIdsTest();
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
			Assert.fail(e.toString());
		} catch (final IOException e) {
			e.printStackTrace();
			Assert.fail(e.toString());
		}

	}

	/**
	 * Sends the full search command once and collects the documentId of every Document in the
	 * first batch. It then checks that the decoded root is named Response and carries the five
	 * bookkeeping attributes.
	 */
	private void initialQueryTest() {
		final String query = generateQueryForTest();
		// processCommand returns Object. The cast below expects a String holding XML; any other
		// type throws ClassCastException, which fails the test.
		final Object responseObj = crawler.processCommand(query);
		final Document responseDocument = CaTIES_JDomUtils
				.convertXmlToDocument((String) responseObj);
		// There are two levels of XML. The outer root must have a Response child whose text is an
		// encoded payload; getBytes turns that text into bytes using the platform default charset,
		// decodeLob decodes them, and the result is cast to String. With no Response child,
		// getChild returns null and the getText call throws NullPointerException.
		final String responseDecoded = (String) CaBIG_LobUtilities
				.decodeLob(responseDocument
						.getRootElement()
						.getChild("Response")
						.getText()
						.getBytes());
		// An empty decoded payload fails here, before the second parse is attempted.
		Assert.assertTrue(responseDecoded.length() > 0);
		// The decoded string is itself XML and is parsed into its own document, separate from the
		// outer command reply.
		final Document doc = CaTIES_JDomUtils
				.convertXmlToDocument(responseDecoded);
		// Root of the decoded payload. The checks below expect it to be named Response, like the
		// outer child it was taken from.
		final Element responseElement = doc.getRootElement();
		// In this JDOM API getChildren returns a raw list, hence the Object loop variable and the
		// instanceof check. A reply with no Document children passes this loop unchanged; the set
		// is checked for emptiness only after every batch.
		for (final Object documentElementObj : responseElement
				.getChildren("Document")) {
			Assert.assertTrue(documentElementObj instanceof Element);
			final Element documentElement = (Element) documentElementObj;
			final String documentId = documentElement
					.getAttributeValue("documentId");
			// A Document without a documentId attribute fails the test here rather than adding
			// null to the set.
			Assert.assertNotNull(documentId);
			// Adding an id already present leaves the set unchanged, so repeated ids are absorbed
			// silently.
			documentIds.add(documentId);
		}
		// These root checks run after the ids were gathered, so a reply with a wrong root name
		// still adds its ids to the set before the test fails.
		Assert.assertNotNull(responseElement);
		Assert.assertNotNull(responseElement.getName());
		Assert.assertTrue(responseElement.getName().equals("Response"));
		// The five attributes must be present, but their values are not checked here. Only
		// processingState is read later, in the continuation loop.
		Assert.assertNotNull(responseElement
				.getAttributeValue("processingState"));
		Assert.assertNotNull(responseElement
				.getAttributeValue("cumulativePayLoadSize"));
		Assert.assertNotNull(responseElement
				.getAttributeValue("responsePayLoadSize"));
		Assert.assertNotNull(responseElement
				.getAttributeValue("iterationIndexSearches"));
		Assert.assertNotNull(responseElement
				.getAttributeValue("totalIndexSearches"));
	}

	/**
	 * Pulls further batches with one unchanging continuation command until processingState reads
	 * FINISHED. Each reply is validated like the first and its ids are added to the shared set.
	 */
	private void runPullMoreDocsTest() {
		// Built once and reused for every pass. Because the command text never changes, any
		// progress between batches has to come from the crawler instance itself.
		final String query = generateContinuation();
		// Starts as null but is always assigned before the loop condition runs: the do-while body
		// runs first, and the assertNotNull above the assignment fails on a missing attribute.
		String processingState = null;
		// Keep requesting further batches until the crawler reports it is finished
		do {
			// At least one continuation is sent even if the initial reply already said FINISHED,
			// because the condition is tested only after the body.
			final Object responseObj = crawler.processCommand(query);
			// Each pass repeats the two-level decode used by initialQueryTest: outer XML, Response
			// child text, decodeLob, then inner XML.
			final Document responseDocument = CaTIES_JDomUtils
					.convertXmlToDocument((String) responseObj);
			final String responseDecoded = (String) CaBIG_LobUtilities
					.decodeLob(responseDocument
							.getRootElement()
							.getChild("Response")
							.getText()
							.getBytes());
			// An empty payload in any batch fails the test at once, and the loop stops with it.
			Assert.assertTrue(responseDecoded.length() > 0);
			final Document doc = CaTIES_JDomUtils
					.convertXmlToDocument(responseDecoded);
			final Element responseElement = doc.getRootElement();
			Assert.assertNotNull(responseElement);
			Assert.assertNotNull(responseElement.getName());
			Assert.assertTrue(responseElement.getName().equals("Response"));
			// With processingState absent this assertion fails, so the while condition never calls
			// equalsIgnoreCase on null.
			Assert.assertNotNull(responseElement
					.getAttributeValue("processingState"));
			Assert.assertNotNull(responseElement
					.getAttributeValue("cumulativePayLoadSize"));
			Assert.assertNotNull(responseElement
					.getAttributeValue("responsePayLoadSize"));
			Assert.assertNotNull(responseElement
					.getAttributeValue("iterationIndexSearches"));
			Assert.assertNotNull(responseElement
					.getAttributeValue("totalIndexSearches"));
			// Read only after validation. The comparison in the while condition ignores case, so
			// finished or Finished also ends the loop, and any other value requests another batch.
			processingState = responseElement
					.getAttributeValue("processingState");
			// Progress for this batch is printed before its ids are added, so the output shows the
			// attributes even if a later id check fails.
			displayResponseElement(responseElement);
			// Ids repeated across batches collapse in the set. A batch with no Document children
			// adds nothing but still leads to another request unless the state is FINISHED.
			for (final Object documentElementObj : responseElement
					.getChildren("Document")) {
				Assert.assertTrue(documentElementObj instanceof Element);
				final Element documentElement = (Element) documentElementObj;
				final String documentId = documentElement
						.getAttributeValue("documentId");
				Assert.assertNotNull(documentId);
				documentIds.add(documentId);
			}
		} while (!processingState.equalsIgnoreCase("FINISHED"));

	}

	/**
	 * Builds a four-line progress report, one name and value per line, and prints it.
	 * responsePayLoadSize is checked for presence elsewhere but is not part of this report.
	 */
	private void displayResponseElement(final Element responseElement) {
		final StringBuffer sb = new StringBuffer();
		// String concatenation turns a missing attribute into the text null, so this method never
		// throws on absent attributes; the callers have already asserted they exist.
		sb
				.append("processingState "
						+ responseElement.getAttributeValue("processingState")
						+ "\n");
		sb
				.append("cumulativePayLoadSize "
						+ responseElement
								.getAttributeValue("cumulativePayLoadSize")
						+ "\n");

		sb
				.append("iterationIndexSearches "
						+ responseElement
								.getAttributeValue("iterationIndexSearches")
						+ "\n");
		sb.append("totalIndexSearches "
				+ responseElement.getAttributeValue("totalIndexSearches")
				+ "\n");
		// Output goes to standard output, not to the Log4J setup configured in setUpBeforeClass.
		System.out.println(sb.toString());
	}

	/**
	 * Asserts that at least one id was gathered, writes all ids one per line to a fixed file, then
	 * asserts the exact distinct count. The file is written before the count check, so it exists
	 * for inspection even when the count is wrong.
	 */
	private void checkDocumentIdsTest() throws FileNotFoundException,
			IOException {
		Assert.assertFalse(documentIds.isEmpty());
		// The count is printed before any file work, so it appears in the output even if writing
		// the file throws.
		System.out.println("Got " + documentIds.size() + " documents.");
		final StringBuffer sb = new StringBuffer();
		// HashSet iteration order is unspecified, so line order in the file can vary between runs:
		// for ids A and B the file holds A then B or B then A, each followed by a newline, and the
		// last line also ends with a newline.
		for (final String documentIdString : documentIds) {
			sb.append(documentIdString + "\n");
		}
		// Fixed absolute path. Its parent folder must already exist, or createNewFile throws an
		// IOException, which testAll turns into a test failure.
		final File f = new File(
				"C:/DOCUME~1/jdoe/Desktop/pe_mars_very_equiv.txt");
		// Any earlier file is removed first, so the contents come only from this run.
		if (f.exists())
			f.delete();
		f.createNewFile();
		// Exceptions declared by this helper and by createNewFile propagate to the catch blocks in
		// testAll.
		FileUtils.setContents(f, sb.toString());
		// Compares the size of the distinct set, not the number of Document elements received,
		// with a fixed expected value; duplicates across batches therefore do not raise the count.
		Assert.assertTrue(documentIds.size() == 20505);
	}

	/**
	 * Builds the initial search command as one XML string, line by line. The attribute quotes are
	 * escaped for Java only. Any new ctext value containing an ampersand or a less-than sign would
	 * also need XML escaping to keep the command parseable.
	 */
	private String generateQueryForTest() {
		final StringBuffer sb = new StringBuffer();
		// The action attribute is process and className names the crawler class under test. The
		// same two attributes appear in the continuation command.
		sb
				.append("<CaTIESCommand action=\"process\" className=\"edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search.CaTIES_LuceneSortingCrawler\" uuid=\"2249deac-05fc-4bfe-a685-1aeb440c1d6c\">\n");
		sb.append("  <Request>\n");
		sb
				.append("    <query xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://caties.cabig.jalvanex.edu/caties/schemas/catiesquery.xsd\">\n");
		sb.append("      <conditions>\n");
		sb.append("        <condition>\n");
		// The all element carries a count attribute and the variable to report. What the crawler
		// does with the count is not visible in this test.
		sb.append("          <all count=\"1000000\">\n");
		sb
				.append("            <variable code=\"34574-4\" name=\"Surgical Pathology Tissue Dx\" system=\"LN\" />\n");
		sb.append("          </all>\n");
		// A single eventcondition holds one and element with four parts: document type equal to
		// RADIOLOGY, a nested and bounding Event Year, and two or groups of Search Term matches.
		sb.append("          <events>\n");
		sb.append("            <eventcondition id=\"0\">\n");
		sb.append("              <and>\n");
		sb.append("                <eq>\n");
		sb
				.append("                  <variableComponent>Document Type</variableComponent>\n");
		sb.append("                  <ctext>RADIOLOGY</ctext>\n");
		sb.append("                </eq>\n");
		// Event Year is bounded on both sides by strict lt and gt comparisons, each with a unit
		// attribute of Year(s).
		sb.append("                <and>\n");
		sb.append("                  <lt>\n");
		sb
				.append("                    <variableComponent>Event Year</variableComponent>\n");
		sb.append("                    <cm unit=\"Year(s)\">2009</cm>\n");
		sb.append("                  </lt>\n");
		sb.append("                  <gt>\n");
		sb
				.append("                    <variableComponent>Event Year</variableComponent>\n");
		sb.append("                    <cm unit=\"Year(s)\">2006</cm>\n");
		sb.append("                  </gt>\n");
		sb.append("                </and>\n");
		// First or group: 70 eq elements, seven terms each tried against the same ten section
		// types in the same order, Diagnosis through Exam Type. The terms are literal strings
		// passed to the crawler as written.
		sb.append("                <or>\n");
		// Each eq pairs the Search Term component with a ctext whose sectionType attribute ties
		// the term to one report section, so a term is listed once per section.
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Diagnosis\">ctachestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"History\">ctachestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Examination\">ctachestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Comparison\">ctachestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Impression\">ctachestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Technique\">ctachestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Report Subtype\">ctachestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Findings\">ctachestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Report Text\">ctachestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Exam Type\">ctachestw</ctext>\n");
		sb.append("                  </eq>\n");
		// Second term of the group, eq elements 11 to 20. It differs from the first term only by
		// one trailing letter, so both spellings are listed as separate terms.
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Diagnosis\">ctachestwx</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"History\">ctachestwx</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Examination\">ctachestwx</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Comparison\">ctachestwx</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Impression\">ctachestwx</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Technique\">ctachestwx</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Report Subtype\">ctachestwx</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Findings\">ctachestwx</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Report Text\">ctachestwx</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Exam Type\">ctachestwx</ctext>\n");
		sb.append("                  </eq>\n");
		// Third term, eq elements 21 to 30, with the same ten sections in the same order.
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Diagnosis\">cct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"History\">cct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Examination\">cct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Comparison\">cct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Impression\">cct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Technique\">cct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Report Subtype\">cct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Findings\">cct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Report Text\">cct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Exam Type\">cct214</ctext>\n");
		sb.append("                  </eq>\n");
		// Fourth term, eq elements 31 to 40. It differs from the third term only in its first
		// letter.
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Diagnosis\">yct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"History\">yct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Examination\">yct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Comparison\">yct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Impression\">yct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Technique\">yct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Report Subtype\">yct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Findings\">yct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Report Text\">yct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Exam Type\">yct214</ctext>\n");
		sb.append("                  </eq>\n");
		// Fifth term, eq elements 41 to 50, another one-letter variant of the same stem.
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Diagnosis\">mct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"History\">mct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Examination\">mct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Comparison\">mct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Impression\">mct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Technique\">mct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Report Subtype\">mct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Findings\">mct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Report Text\">mct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Exam Type\">mct214</ctext>\n");
		sb.append("                  </eq>\n");
		// Sixth term, eq elements 51 to 60. Compared with the first term it lacks the letter a
		// after ct.
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Diagnosis\">ctchestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"History\">ctchestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Examination\">ctchestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Comparison\">ctchestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Impression\">ctchestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Technique\">ctchestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Report Subtype\">ctchestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Findings\">ctchestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Report Text\">ctchestw</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Exam Type\">ctchestw</ctext>\n");
		sb.append("                  </eq>\n");
		// Seventh and last term of the group, eq elements 61 to 70, so 7 terms times 10 sections
		// gives the 70 in total.
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Diagnosis\">zct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"History\">zct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Examination\">zct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Comparison\">zct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Impression\">zct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Technique\">zct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Report Subtype\">zct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Findings\">zct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Report Text\">zct214</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Exam Type\">zct214</ctext>\n");
		sb.append("                  </eq>\n");
		// Closes the first group. The second or group below is a sibling inside the same and
		// element, not nested in the first.
		sb.append("                </or>\n");
		// Second or group: 90 eq elements, ten terms each tried against nine sections. Exam Type
		// is absent here, and the section order differs from the first group, running from
		// Comparison to Diagnosis.
		sb.append("                <or>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		// Multi-word terms such as this one are sent as a single ctext value; how they are split
		// or matched is up to the crawler.
		sb
				.append("                    <ctext sectionType=\"Comparison\">occlusive thrombus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Examination\">occlusive thrombus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Report Subtype\">occlusive thrombus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Report Text\">occlusive thrombus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Findings\">occlusive thrombus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"History\">occlusive thrombus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Impression\">occlusive thrombus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Technique\">occlusive thrombus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Diagnosis\">occlusive thrombus</ctext>\n");
		sb.append("                  </eq>\n");
		// Second term of this group, eq elements 10 to 18, with the same nine sections in the same
		// order.
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Comparison\">embolifound</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Examination\">embolifound</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Report Subtype\">embolifound</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Report Text\">embolifound</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Findings\">embolifound</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"History\">embolifound</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Impression\">embolifound</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Technique\">embolifound</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Diagnosis\">embolifound</ctext>\n");
		sb.append("                  </eq>\n");
		// Third term, eq elements 19 to 27. It is a short uppercase term, so any case handling is
		// left to the crawler.
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Comparison\">PE</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Examination\">PE</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Report Subtype\">PE</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Report Text\">PE</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Findings\">PE</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"History\">PE</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Impression\">PE</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Technique\">PE</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb.append("                    <ctext sectionType=\"Diagnosis\">PE</ctext>\n");
		sb.append("                  </eq>\n");
		// Fourth term, eq elements 28 to 36, a three-word term sent as one value.
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Comparison\">nonocclusive pulmonary thromboemboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Examination\">nonocclusive pulmonary thromboemboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Report Subtype\">nonocclusive pulmonary thromboemboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Report Text\">nonocclusive pulmonary thromboemboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Findings\">nonocclusive pulmonary thromboemboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"History\">nonocclusive pulmonary thromboemboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Impression\">nonocclusive pulmonary thromboemboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Technique\">nonocclusive pulmonary thromboemboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Diagnosis\">nonocclusive pulmonary thromboemboli</ctext>\n");
		sb.append("                  </eq>\n");
		// Fifth term, eq elements 37 to 45. It differs from the fourth term only in the ending of
		// its last word.
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Comparison\">nonocclusive pulmonary thromboembolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Examination\">nonocclusive pulmonary thromboembolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Report Subtype\">nonocclusive pulmonary thromboembolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Report Text\">nonocclusive pulmonary thromboembolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Findings\">nonocclusive pulmonary thromboembolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"History\">nonocclusive pulmonary thromboembolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Impression\">nonocclusive pulmonary thromboembolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Technique\">nonocclusive pulmonary thromboembolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Diagnosis\">nonocclusive pulmonary thromboembolism</ctext>\n");
		sb.append("                  </eq>\n");
		// Sixth term, eq elements 46 to 54, a single word.
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Comparison\">thromboembolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Examination\">thromboembolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Report Subtype\">thromboembolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Report Text\">thromboembolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Findings\">thromboembolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"History\">thromboembolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Impression\">thromboembolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Technique\">thromboembolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Diagnosis\">thromboembolus</ctext>\n");
		sb.append("                  </eq>\n");
		// Seventh term, eq elements 55 to 63.
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Comparison\">pulmonary embolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Examination\">pulmonary embolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Report Subtype\">pulmonary embolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Report Text\">pulmonary embolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Findings\">pulmonary embolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"History\">pulmonary embolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Impression\">pulmonary embolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Technique\">pulmonary embolus</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Diagnosis\">pulmonary embolus</ctext>\n");
		sb.append("                  </eq>\n");
		// Eighth term, eq elements 64 to 72.
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Comparison\">pulmonary embolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Examination\">pulmonary embolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Report Subtype\">pulmonary embolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Report Text\">pulmonary embolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Findings\">pulmonary embolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"History\">pulmonary embolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Impression\">pulmonary embolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Technique\">pulmonary embolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Diagnosis\">pulmonary embolism</ctext>\n");
		sb.append("                  </eq>\n");
		// Ninth term, eq elements 73 to 81, differing from the eighth only in its word ending.
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Comparison\">pulmonary emboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Examination\">pulmonary emboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Report Subtype\">pulmonary emboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Report Text\">pulmonary emboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Findings\">pulmonary emboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"History\">pulmonary emboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Impression\">pulmonary emboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Technique\">pulmonary emboli</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Diagnosis\">pulmonary emboli</ctext>\n");
		sb.append("                  </eq>\n");
		// Tenth term, eq elements 82 to 90. It has no space, so as a string it differs from the
		// two-word form in elements 64 to 72 and is listed separately.
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Comparison\">pulmonaryembolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Examination\">pulmonaryembolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Report Subtype\">pulmonaryembolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Report Text\">pulmonaryembolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Findings\">pulmonaryembolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"History\">pulmonaryembolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Impression\">pulmonaryembolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Technique\">pulmonaryembolism</ctext>\n");
		sb.append("                  </eq>\n");
		sb.append("                  <eq>\n");
		sb
				.append("                    <variableComponent>Search Term</variableComponent>\n");
		sb
				.append("                    <ctext sectionType=\"Diagnosis\">pulmonaryembolism</ctext>\n");
		sb.append("                  </eq>\n");
		// Closing tags mirror the opening order exactly: or, and, eventcondition, events,
		// condition, conditions, query, Request. Removing or reordering any one makes the command
		// unparseable.
		sb.append("                </or>\n");
		sb.append("              </and>\n");
		sb.append("            </eventcondition>\n");
		sb.append("          </events>\n");
		sb.append("        </condition>\n");
		sb.append("      </conditions>\n");
		sb.append("    </query>\n");
		sb.append("  </Request>\n");
		// The TiesUser element gives user, organisation, study and role attributes next to the
		// request; the continuation command repeats the same element unchanged.
		sb
				.append("  <TiesUser LastName=\"Doe\" FirstName=\"Jane\" Organization=\"Northfield Imaging\" DistinguishedName=\"O=Northfield Imaging,OU=CATIES,OU=SPIRIT,CN=jdoe\" Study=\"Radiology QA\" Role=\"Researcher\" />\n");
		sb.append("</CaTIESCommand>\n");
		// Returns the whole command as one newline-separated string; the newlines and indentation
		// only help readability.
		return sb.toString();

	}

	// Command with an empty request, asking the crawler for its next batch of results
	private String generateContinuation() {
		final StringBuffer sb = new StringBuffer();
		// Same action and className as the initial command but a different uuid attribute. The
		// Request element is present but empty, so the command holds no query conditions.
		sb
				.append("<CaTIESCommand action=\"process\" className=\"edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search.CaTIES_LuceneSortingCrawler\" uuid=\"faa0a947-c75c-4206-9cbd-892ce60645b1\">\n");
		sb.append("  <Request>\n");
		sb.append("  </Request>\n");
		// Identical TiesUser element to the one in the initial command.
		sb
				.append("  <TiesUser LastName=\"Doe\" FirstName=\"Jane\" Organization=\"Northfield Imaging\" DistinguishedName=\"O=Northfield Imaging,OU=CATIES,OU=SPIRIT,CN=jdoe\" Study=\"Radiology QA\" Role=\"Researcher\" />\n");
		sb.append("</CaTIESCommand>\n");
		// A fresh string is built on each call, but runPullMoreDocsTest calls this only once and
		// reuses the result for every batch.
		return sb.toString();
	}

}
