/*
 * Builds the thirty-document test index with TestIndexBuilder.main and checks its stored fields
 * and a crawler-style search over it. The index fixer test also uses buildTestIndex. The count
 * helper turns a query XML into Lucene syntax with CaTIES_QueryXmlToLuceneTransformer, then parses
 * it with the same analyzers used for indexing.
 */
package edu.jalvanex.opi.caBIG.caTIES.server.index;

import static org.junit.Assert.assertEquals;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_JDomUtils;
import edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search.CaTIES_QueryXmlToLuceneTransformer;

import java.io.File;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestIndexBuilderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Builds an index with TestIndexBuilder.main into the folder caties.lucene.index names. */
	public static File buildTestIndex(File index) {
		// main takes its target folder from this property; clearing it in finally keeps later
		// tests from inheriting it.
		System.setProperty("caties.lucene.index", index.getPath());
		try {
			TestIndexBuilder.main(new String[0]);
		} finally {
			System.clearProperty("caties.lucene.index");
		}
		return index;
	}

	/** Hits of a query XML, turned into Lucene syntax as the crawler does it. */
	static int count(IndexSearcher searcher, String queryXml) throws Exception {
		String lucene = new CaTIES_QueryXmlToLuceneTransformer(CaTIES_JDomUtils.convertXmlToDocument(queryXml)
				.getRootElement()).getLuceneQueryAsString();
		// Unqualified terms go to documentText, and the analyzers are the ones used at indexing
		// time.
		QueryParser parser = new QueryParser(Version.LUCENE_40, "documentText",
				CaTIES_DocumentTemplate.initialAnalyzersForAllFields());
		// totalHits counts all matches, not only the first 1000.
		return searcher.search(parser.parse(lucene), 1000).totalHits;
	}

	@Test
	public void mainBuildsThirtyDocumentsWithSearchableFields() throws Exception {
		File index = buildTestIndex(new File(folder.getRoot(), "test_ctn_index"));
		DirectoryReader reader = DirectoryReader.open(FSDirectory.open(index));
		try {
			assertEquals(30, reader.numDocs());
			Document first = reader.document(0);
			// Stored values are zero-padded: patientId to ten digits and age at event to three,
			// for example 52 as "052".
			assertEquals("0000000000", first.get("patientId"));
			assertEquals("052", first.get("patientAgeAtEvent"));
			assertEquals("2013", first.get("eventYear"));
			IndexSearcher searcher = new IndexSearcher(reader);
			// Both conditions must hold, Male Gender and the term LIVER, and 18 of the 30
			// documents meet them.
			assertEquals(18, count(searcher, "<and><eq><variableComponent>Gender</variableComponent><ctext>Male Gender</ctext></eq>"
					+ "<eq><variableComponent>Search Term</variableComponent><ctext>LIVER</ctext></eq></and>"));
		} finally {
			reader.close();
		}
	}
}
