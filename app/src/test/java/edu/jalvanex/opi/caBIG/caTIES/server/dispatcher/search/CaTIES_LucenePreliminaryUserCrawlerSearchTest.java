/*
 * Reuses the sorting crawler test's index builder, XML helpers and send and open methods to run a
 * preliminary-user crawler over its own fresh 120-document index. A plain radiology query must
 * finish in one reply that reports a count but carries no Document elements. A query with the
 * event-year breakdown must return cutpoint counts with no payload.
 */
package edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search;

import static edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search.CaTIES_LuceneSortingCrawlerSearchTest.*;
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.jdom.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The preliminary user's search over the sorting crawler's test index: counts, no documents. */
public class CaTIES_LucenePreliminaryUserCrawlerSearchTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void countsAtMostFiftyDocumentsAndSendsNone() throws Exception {
		// A per-test temporary folder gets its own four-run index, so this test does not depend on
		// the other class's class-level index.
		CaTIES_LuceneSortingCrawler crawler = open(new CaTIES_LucenePreliminaryUserCrawler(), buildIndex(new File(folder.getRoot(), "index")));
		try {
			String radiology = "<eventcondition id=\"0\">" + eq("Document Type", "<ctext>radiology</ctext>") + "</eventcondition>";
			Element response = send(crawler, command("CaTIES_LucenePreliminaryUserCrawler", query("<all />", radiology, "<returnStatistics />")));
			assertEquals("FINISHED", response.getAttributeValue("processingState"));
			// All 120 indexed documents are radiology, yet the reported payload stops at 50 and no
			// Document elements follow.
			assertEquals("50", response.getAttributeValue("cumulativePayLoadSize"));
			assertEquals("50", response.getAttributeValue("responsePayLoadSize"));
			assertEquals("1", response.getAttributeValue("totalIndexSearches"));
			assertEquals(0, response.getChildren("Document").size());

			response = send(crawler, command("CaTIES_LucenePreliminaryUserCrawler", query("<all />", radiology, EVENT_YEAR_STATISTICS)));
			assertEquals("0", response.getAttributeValue("responsePayLoadSize"));
			// The crawler instance is reused, so this reading of 2 comes after the first request's
			// 1.
			assertEquals("2", response.getAttributeValue("totalIndexSearches"));
			// The second cutpoint, the event year itself, counts all 120 radiology documents even
			// though the preliminary user's document count stops at 50.
			assertEquals("120", ((Element) response.getChild("breakdownVariable").getChildren("cutpoint").get(1)).getAttributeValue("count"));
		} finally {
			crawler.dispose();
		}
	}
}
