/*
 * Builds a 120-document Lucene index once per class and drives a sorting crawler with XML commands
 * built by small string helpers. send checks each reply's status and parses its payload, and
 * pageToFinished keeps asking for pages until the crawler reports FINISHED. Results are checked
 * for order, for matching counts and against document ids read straight from the index with
 * TermQuery. open must run before any command, because it points the crawler at the index and
 * loads it. Each test disposes of its crawler in finally.
 */
package edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.jalvanex.opi.caBIG.caTIES.client.dispatcher.ResponseDecoder;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_JDomUtils;
import edu.jalvanex.opi.caBIG.caTIES.server.index.TestIndexBuilderTest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.FSDirectory;
import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The sorting crawler over an index of 120 documents that TestIndexBuilder made (four runs of its
 * 30: radiology, Male Gender, age 52, event year 2013, text "liver" and/or "prostate").
 */
public class CaTIES_LuceneSortingCrawlerSearchTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	static File index;

	/**
	 * The index is built once for the whole class. Every test opens a new crawler over it and only
	 * reads from it.
	 */
	@BeforeClass
	public static void buildIndex() {
		index = buildIndex(new File(folder.getRoot(), "index"));
	}

	/** An index of four TestIndexBuilder runs, in the folder caties.lucene.index names. */
	public static File buildIndex(File index) {
		// Four runs into the same folder give the 120 documents that the counts below expect, 30
		// per run.
		for (int run = 0; run < 4; run++)
			TestIndexBuilderTest.buildTestIndex(index);
		return index;
	}

	/**
	 * Wraps a request in a "process" command for the named crawler class, with a fixed uuid and a
	 * user with the Researcher role.
	 */
	static String command(String crawler, String request) {
		return "<CaTIESCommand action=\"process\" className=\"edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search." + crawler
				+ "\" uuid=\"4cb00a3c-0ec4-40ac-9625-b61fc9687c23\"><Request>" + request + "</Request>"
				+ "<TiesUser LastName=\"Doe\" FirstName=\"Jane\" Role=\"Researcher\" /></CaTIESCommand>";
	}

	/**
	 * One condition whose selection element (such as all or random, with an optional count) comes
	 * before its event conditions, followed by the statistics element, which may be empty.
	 */
	static String query(String selection, String eventConditions, String returnStatistics) {
		return "<query><conditions><condition>" + selection + "<events>" + eventConditions + "</events></condition></conditions>"
				+ returnStatistics + "</query>";
	}

	static String eq(String variable, String valueElement) {
		return "<eq><variableComponent>" + variable + "</variableComponent>" + valueElement + "</eq>";
	}

	/**
	 * Two cutpoints on Event Year: a closed-open interval with no minimum that covers the years
	 * below the indexed year, and a closed-closed interval that covers that year alone.
	 */
	static final String EVENT_YEAR_STATISTICS = "<returnStatistics><breakdownVariable name=\"Event Year\" ordinal=\"0\">"
			+ "<variableComponent>Event Year</variableComponent><breakdown>"
			+ "<cutpoint ordinal=\"0\" name=\"&lt; 2013\"><interval closure=\"closed-open\"><minvalue /><cn>2013</cn></interval></cutpoint>"
			+ "<cutpoint ordinal=\"1\" name=\"2013\"><interval closure=\"closed-closed\"><cn>2013</cn><cn>2013</cn></interval></cutpoint>"
			+ "</breakdown></breakdownVariable></returnStatistics>";

	/** The decoded Response of a successful reply. */
	static Element send(CaTIES_LuceneSortingCrawler crawler, String command) throws Exception {
		// An error status fails the assertion on the next line, so tests that expect an error call
		// processCommand themselves.
		ResponseDecoder reply = new ResponseDecoder(crawler.processCommand(command));
		assertTrue(reply.responseStatusIsSuccess());
		// The response object is an XML string, and its root element carries the paging and count
		// attributes that the tests read.
		return CaTIES_JDomUtils.convertXmlToDocument((String) reply.getResponseObject()).getRootElement();
	}

	static CaTIES_LuceneSortingCrawler open(CaTIES_LuceneSortingCrawler crawler, File index) {
		// The index path must be set before establishLuceneIndex, which opens the index that the
		// property names.
		crawler.setProperty("caties.lucene.index", index.getPath());
		crawler.establishLuceneIndex();
		crawler.setAuthorized(true);
		crawler.setActivityLogging(false);
		return crawler;
	}

	/** Every page to FINISHED: the documents' patientId|eventDateTime|documentId, in the order sent. */
	private static List<String> pageToFinished(CaTIES_LuceneSortingCrawler crawler, String request) throws Exception {
		// Each document becomes "patientId|eventDateTime|documentId". Sorting these strings orders
		// by patient, then by event time, which is the order the first test checks.
		List<String> documents = new ArrayList<String>();
		Element response = send(crawler, command("CaTIES_LuceneSortingCrawler", request));
		while (true) {
			for (Object document : response.getChildren("Document"))
				documents.add(((Element) document).getAttributeValue("patientId") + "|"
						+ ((Element) document).getAttributeValue("eventDateTime") + "|"
						+ ((Element) document).getAttributeValue("documentId"));
			// The cumulative payload must equal the running total on every page. With 120
			// documents that reads 100 on the first page and 120 on the second.
			assertEquals("" + documents.size(), response.getAttributeValue("cumulativePayLoadSize"));
			if (response.getAttributeValue("processingState").equals("FINISHED"))
				return documents;
			assertEquals("SEARCHING", response.getAttributeValue("processingState"));
			// Every page before the last holds exactly 100 documents.
			assertEquals("100", response.getAttributeValue("responsePayLoadSize"));
			// An empty request continues the current search and asks for its next page.
			response = send(crawler, command("CaTIES_LuceneSortingCrawler", ""));
		}
	}

	@Test
	public void searchesPageByPageInPatientOrderAndAnswersStatistics() throws Exception {
		CaTIES_LuceneSortingCrawler crawler = open(new CaTIES_LuceneSortingCrawler(), index);
		try {
			String radiology = eq("Document Type", "<ctext>radiology</ctext>");
			String liver = eq("Search Term", "<ctext>liver</ctext>");
			String prostate = eq("Search Term", "<ctext>prostate</ctext>");

			// all 120, on two pages, in patient and event order
			List<String> documents = pageToFinished(crawler, query("<all />", "<eventcondition id=\"0\">" + radiology
					+ "</eventcondition>", ""));
			assertEquals(120, documents.size());
			List<String> sorted = new ArrayList<String>(documents);
			Collections.sort(sorted);
			// The order as sent must equal the order after sorting the keys as strings.
			assertEquals(sorted, documents);

			// liver in one event condition, prostate in another: every document once, the ids indexed
			documents = pageToFinished(crawler, query("<all count=\"1000\" />", "<eventcondition id=\"0\"><and>" + radiology
					+ liver + "</and></eventcondition><eventcondition id=\"1\">" + prostate + "</eventcondition>", ""));
			// documentIds fails on any repeated id, so a document that matches both event
			// conditions must still be sent only once.
			assertEquals(idsWithText("liver", "prostate"), documentIds(documents));

			// age, gender and year ranges
			assertEquals(idsWithText("liver"), documentIds(pageToFinished(crawler, query("<all />", "<eventcondition id=\"0\"><and>"
					+ "<gte><variableComponent>Age</variableComponent><cm>50</cm></gte>"
					+ "<lt><variableComponent>Age</variableComponent><cm>60</cm></lt>" + eq("Gender", "<ctext>Male Gender</ctext>")
					+ eq("Event Year", "<cm>2013</cm>") + liver + "</and></eventcondition>", ""))));
			// Every indexed document has age 52, so an age below 52 matches nothing, while the
			// range from 50 up to 60 above matches every liver document.
			assertEquals(0, pageToFinished(crawler, query("<all />", "<eventcondition id=\"0\"><and>"
					+ "<lt><variableComponent>Age</variableComponent><cm>52</cm></lt>" + liver + "</and></eventcondition>", "")).size());
			// All documents are Male Gender, so asking for Female Gender matches none.
			assertEquals(0, pageToFinished(crawler, query("<all />", "<eventcondition id=\"0\"><and>" + radiology
					+ eq("Gender", "<ctext>Female Gender</ctext>") + "</and></eventcondition>", "")).size());

			// a not-equal alone: every document without the word
			assertEquals(120 - idsWithText("liver").size(), pageToFinished(crawler, query("<all />", "<eventcondition id=\"0\">"
					+ "<neq><variableComponent>Search Term</variableComponent><ctext>liver</ctext></neq></eventcondition>", "")).size());

			// a count of 30
			Element response = send(crawler, command("CaTIES_LuceneSortingCrawler", query("<all count=\"30\" />",
					"<eventcondition id=\"0\">" + radiology + "</eventcondition>", "")));
			// A count of 30 fits under the 100-document page size, so the first reply is already
			// FINISHED.
			assertEquals("FINISHED", response.getAttributeValue("processingState"));
			assertEquals(30, response.getChildren("Document").size());

			// statistics: a count per cutpoint, one index search each, no documents
			response = send(crawler, command("CaTIES_LuceneSortingCrawler", query("<all />", "<eventcondition id=\"0\">" + liver
					+ "</eventcondition>", EVENT_YEAR_STATISTICS)));
			assertEquals("FINISHED", response.getAttributeValue("processingState"));
			assertEquals("0", response.getAttributeValue("cumulativePayLoadSize"));
			assertEquals("2", response.getAttributeValue("iterationIndexSearches"));
			List<?> cutpoints = response.getChild("breakdownVariable").getChildren("cutpoint");
			assertEquals("0", ((Element) cutpoints.get(0)).getAttributeValue("count"));
			// Nothing falls below the indexed year, so the first cutpoint counts 0 and the second
			// counts all 72 liver documents.
			assertEquals("72", ((Element) cutpoints.get(1)).getAttributeValue("count"));
		} finally {
			crawler.dispose();
		}
	}

	@Test
	public void aRandomDrawSendsTheCountAsked() throws Exception {
		CaTIES_LuceneSortingCrawler crawler = open(new CaTIES_LuceneSortingCrawler(), index);
		try {
			Set<String> ids = documentIds(pageToFinished(crawler, query("<random count=\"25\" />", "<eventcondition id=\"0\">"
					+ eq("Search Term", "<ctext>liver</ctext>") + "</eventcondition>", "")));
			// Twenty-five distinct ids come back, and each one must be a liver document according
			// to the index.
			assertEquals(25, ids.size());
			assertTrue(idsWithText("liver").containsAll(ids));
		} finally {
			crawler.dispose();
		}
	}

	@Test
	public void aQueryLuceneCannotReadGetsTheErrorResponse() throws Exception {
		CaTIES_LuceneSortingCrawler crawler = open(new CaTIES_LuceneSortingCrawler(), index);
		try {
			ResponseDecoder reply = new ResponseDecoder(crawler.processCommand(command("CaTIES_LuceneSortingCrawler",
					query("<all />", "<eventcondition id=\"0\">" + eq("Age", "<cm>fifty</cm>") + "</eventcondition>", ""))));
			// "fifty" is not a number for the Age value, so the reply is checked for an error
			// status instead of going through send.
			assertTrue(reply.responseStatusIsError());
		} finally {
			crawler.dispose();
		}
	}

	/**
	 * Takes the third field of each key, the documentId, and fails if two documents share one.
	 */
	private static Set<String> documentIds(List<String> documents) {
		Set<String> ids = new HashSet<String>();
		for (String document : documents)
			ids.add(document.split("\\|")[2]);
		assertEquals(documents.size(), ids.size());
		return ids;
	}

	/** The ids of the indexed documents whose text has one of the words, read from the index itself. */
	private static Set<String> idsWithText(String... words) throws Exception {
		// Opens the crawler's index directly, so the expected ids come from the stored documents
		// rather than from the crawler under test.
		DirectoryReader reader = DirectoryReader.open(FSDirectory.open(index));
		try {
			IndexSearcher searcher = new IndexSearcher(reader);
			Set<String> ids = new HashSet<String>();
			// Each word is a TermQuery on the documentText field capped at 1000 hits, far above
			// the 120 documents, and the set joins the results for all the words.
			for (String word : words)
				for (ScoreDoc hit : searcher.search(new TermQuery(new Term("documentText", word)), 1000).scoreDocs)
					ids.add(searcher.doc(hit.doc).get("documentId"));
			return ids;
		} finally {
			reader.close();
		}
	}
}
