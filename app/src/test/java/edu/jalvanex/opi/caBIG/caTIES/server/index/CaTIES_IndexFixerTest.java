/*
 * Checks that CaTIES_IndexFixer.main rewrites the demographic fields of an existing Lucene index
 * in place, using the tables under bin/config, while keeping every document and its text
 * searchable. The test builds the thirty-document test index and appends one document with coded
 * race and ethnicity. It then runs the fixer on that folder through the caties.lucene.index
 * property, reopens the index and counts term hits per field.
 */
package edu.jalvanex.opi.caBIG.caTIES.server.index;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CaTIES_IndexFixerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void mainRemapsDemographicsThroughTheTablesAndKeepsTheText() throws Exception {
		// Starts from the thirty documents that TestIndexBuilder writes.
		File index = TestIndexBuilderTest.buildTestIndex(new File(folder.getRoot(), "index"));
		// one more document, coded as the MARS configuration files know them
		IndexWriter writer = new IndexWriter(FSDirectory.open(index), new IndexWriterConfig(Version.LUCENE_40,
				CaTIES_DocumentTemplate.initialAnalyzersForAllFields()));
		CaTIES_DocumentTemplate template = new CaTIES_DocumentTemplate();
		// The documentId lookup below searches for this id, 999.
		template.setDocumentId(999L);
		template.setRace("2054-5");
		template.setEthnicity("2135-2");
		template.setDocumentText("liver");
		writer.addDocument(template.getDocument());
		writer.close();

		// the fixer reads its tables relative to the working directory
		File config = new File("bin/config");
		// Copies the tables from the parent folder's bin/config; the finally block removes the
		// whole bin folder again.
		FileUtils.copyDirectory(new File("../bin/config"), config);
		System.setProperty("caties.lucene.index", index.getPath());
		try {
			CaTIES_IndexFixer.main(new String[0]);
		} finally {
			// Cleared even if main throws, so no later test inherits this index path.
			System.clearProperty("caties.lucene.index");
			FileUtils.deleteDirectory(new File("bin"));
		}

		DirectoryReader reader = DirectoryReader.open(FSDirectory.open(index));
		try {
			IndexSearcher searcher = new IndexSearcher(reader);
			// Thirty built documents plus the one added here, so the fixer neither added nor
			// dropped any.
			assertEquals(31, reader.numDocs());
			// Thirty of 31 because the added document's ethnicity maps to Hispanic or Latino
			// instead.
			assertEquals(30, searcher.search(new TermQuery(new Term("ethnicity", "Not Reported")), 100).totalHits);
			assertEquals(30, searcher.search(new TermQuery(new Term("race", "White")), 100).totalHits);
			Document coded = searcher.doc(searcher.search(new TermQuery(new Term("documentId", "999")), 1).scoreDocs[0].doc);
			assertEquals("Black or African American", coded.get("race"));
			assertEquals("Hispanic or Latino", coded.get("ethnicity"));
			// The added document never set a gender, yet after fixing it reads Not Reported.
			assertEquals("Not Reported", coded.get("gender"));
			// The added document supplies one hit, so 18 of the built documents contain liver.
			assertEquals(19, searcher.search(new TermQuery(new Term("documentText", "liver")), 100).totalHits);
		} finally {
			reader.close();
		}
	}
}
