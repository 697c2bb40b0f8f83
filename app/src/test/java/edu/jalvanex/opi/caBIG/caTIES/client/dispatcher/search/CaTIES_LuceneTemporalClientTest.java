/*
 * Runs CaTIES_LuceneTemporalClient over a folder holding one query file, against a Lucene index
 * built by CaTIES_LuceneSortingCrawlerSearchTest, with the crawler run locally as the search
 * command processor. It then counts patients and reports in the client's INFO log.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.dispatcher.search;

import static org.junit.Assert.assertEquals;

import edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search.CaTIES_LuceneSortingCrawler;
import edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search.CaTIES_LuceneSortingCrawlerSearchTest;

import java.io.File;
import java.io.StringWriter;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CaTIES_LuceneTemporalClientTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void sendsTheFolderOfQueriesAndLogsEveryReportOfPatientsWithMore() throws Exception {
		// The index is built under the temporary folder, which JUnit deletes after the test.
		File index = CaTIES_LuceneSortingCrawlerSearchTest.buildIndex(new File(folder.getRoot(), "index"));
		File queries = folder.newFolder("queries");
		// One event condition that matches every report whose Document Type is radiology.
		FileUtils.writeStringToFile(new File(queries, "radiology.xml"), "<query><conditions><condition><all /><events>"
				+ "<eventcondition id=\"0\"><eq><variableComponent>Document Type</variableComponent><ctext>radiology</ctext></eq>"
				+ "</eventcondition></events></condition></conditions></query>");
		StringWriter log = new StringWriter();
		// The %m%n pattern writes each message bare with a newline, so the separators counted
		// below come from the client's own text.
		WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), log);
		appender.setThreshold(Level.INFO);
		Logger.getLogger(CaTIES_LuceneTemporalClient.class).addAppender(appender);
		// The index path reaches the crawler through this system property, which is cleared in
		// finally so other tests don't inherit it.
		System.setProperty("caties.lucene.index", index.getPath());
		try {
			CaTIES_LuceneTemporalClient client = new CaTIES_LuceneTemporalClient();
			client.setTestSetDirectory(queries.getPath());
			// Local mode runs the named command processor class in this JVM rather than a remote
			// service.
			client.setRemote(false);
			client.setSearchServiceCommandProcessorName(CaTIES_LuceneSortingCrawler.class.getName());
			client.processTestCases();
		} finally {
			System.clearProperty("caties.lucene.index");
			Logger.getLogger(CaTIES_LuceneTemporalClient.class).removeAppender(appender);
		}
		// 15 patients, each with 4 or more of the 120 reports, over two pages of replies
		assertEquals(15, log.toString().split("\\) ", -1).length - 1);
		// Splitting with limit -1 keeps trailing empty pieces, so pieces minus one equals the
		// number of separators: one ") " per patient heading and one newline-tab per report line.
		assertEquals(120, log.toString().split("\n\t", -1).length - 1);
	}
}
