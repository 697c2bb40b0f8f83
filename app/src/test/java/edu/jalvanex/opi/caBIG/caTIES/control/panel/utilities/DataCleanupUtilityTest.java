/*
 * Builds five reports in different application states and a Lucene index of 54 entries, then
 * drives the cleanup panel twice through ControlPanelFixture. The Analyze run must only report:
 * afterwards every record and all 54 entries are still there. The open IndexWriter holds Lucene's
 * write lock during that run and is closed before the second run, which must purge, delete and
 * de-index. The checks then read both the public copies and the private identified rows through a
 * cleared Hibernate session, and reopen the index to count what is left.
 */
package edu.jalvanex.opi.caBIG.caTIES.control.panel.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.IdentifiedDocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.server.index.CaTIES_DocumentTemplate;

import java.io.File;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;
import org.hibernate.Transaction;
import org.junit.Test;

/**
 * Job: the Data Cleanup tab, Analyze then Cleanup, on documents to purge, to delete and orphaned,
 * and on an index with entries whose documents are gone.
 */
public class DataCleanupUtilityTest {

	@Test
	public void analyzeChangesNothingThenCleanupPurgesDeletesAndDeindexes() throws Exception {
		ControlPanelFixture fx = new ControlPanelFixture().openDatabases();
		try {
			IdentifiedDocumentImpl purged = fx.report("Al", "Ng", "M-1", "S-1", "PURGE", "one");
			IdentifiedDocumentImpl publicPurge = fx.report("Bea", "Ng", "M-2", "S-2", "IDLING", "two");
			// Only the public copy is switched to PURGE here; the identified row keeps IDLING, and
			// the later checks expect that row to survive while the public copy goes.
			DocumentImpl doc = fx.copyOf(publicPurge.getDeidentifiedId());
			doc.setApplicationStatus("PURGE");
			fx.pub.saveOrUpdateObjectWithCommit(doc);
			// A public document with no identified report behind it.
			DocumentImpl orphan = fx.document("IDLING", "three");
			IdentifiedDocumentImpl kept = fx.report("Cy", "Ng", "M-3", "S-3", "IDLING", "four");
			IdentifiedDocumentImpl deleting = fx.report("Di", "Ng", "M-4", "S-4", "DELETING", "five");

			// the index: 50 entries of documents that are gone, then the four documents above
			FSDirectory index = FSDirectory.open(new File(fx.conf.getIndexLocation(false)));
			IndexWriter pipeline = new IndexWriter(index, new IndexWriterConfig(Version.LUCENE_40,
					CaTIES_DocumentTemplate.initialAnalyzersForAllFields()));
			CaTIES_DocumentTemplate template = new CaTIES_DocumentTemplate();
			// Ids -50 through -1 give 50 entries, none belonging to the documents made above.
			for (long id = -50; id < 0; id++)
				add(pipeline, template, id);
			// Only three reports' public copies are indexed; the DELETING report gets no entry, so
			// the count is 50 + 3 + 1 (orphan) = 54.
			for (IdentifiedDocumentImpl r : new IdentifiedDocumentImpl[] { purged, publicPurge, kept })
				add(pipeline, template, fx.copyOf(r.getDeidentifiedId()).getId());
			add(pipeline, template, orphan.getId());
			pipeline.commit();

			DataCleanupUtilityPanel panel = ControlPanelFixture.load(new DataCleanupUtilityPanel(fx.conf));
			// Analyze while the index pipeline holds the index
			assertEquals("Finished", ControlPanelFixture.run(panel, ControlPanelFixture.button(panel, "Analyze")));
			// Analyze changed nothing: statuses are still PURGE and the orphan and DELETING copies
			// still exist.
			assertEquals("PURGE", fx.copyOf(purged.getDeidentifiedId()).getApplicationStatus());
			assertEquals("PURGE", fx.copyOf(publicPurge.getDeidentifiedId()).getApplicationStatus());
			assertNotNull(fx.copyOf(orphan.getUuid()));
			assertNotNull(fx.copyOf(deleting.getDeidentifiedId()));
			// 54 = the 50 negative-id entries plus purged, publicPurge, kept and orphan.
			assertEquals(54, pipeline.numDocs());
			// Closing the writer releases the index lock, so the cleanup run below can rewrite the
			// index.
			pipeline.close();

			// The run with no named button is expected to do the cleanup, as the checks that
			// follow show.
			assertEquals("Finished", ControlPanelFixture.run(panel));
			assertNull(fx.copyOf(purged.getDeidentifiedId()));
			assertNull(fx.copyOf(publicPurge.getDeidentifiedId()));
			assertNull(fx.copyOf(orphan.getUuid()));
			assertNull(fx.copyOf(deleting.getDeidentifiedId()));
			assertEquals("IDLING", fx.copyOf(kept.getDeidentifiedId()).getApplicationStatus());
			// Clearing the session makes the gets below read the database instead of objects
			// cached in the session.
			fx.pvt.clearSession();
			Transaction tx = fx.pvt.getSession().beginTransaction();
			assertNull(fx.pvt.getSession().get(IdentifiedDocumentImpl.class, purged.getId()));
			assertNull(fx.pvt.getSession().get(IdentifiedDocumentImpl.class, deleting.getId()));
			// This identified row stays because only its public copy was marked PURGE.
			assertNotNull(fx.pvt.getSession().get(IdentifiedDocumentImpl.class, publicPurge.getId()));
			tx.commit();
			DirectoryReader reader = DirectoryReader.open(index);
			// Of the 54 entries only one is left: the 50 negative ids and the purged, publicPurge
			// and orphan entries are gone.
			assertEquals(1, reader.numDocs());
			// docFreq counts entries holding this documentId term, so 1 means the kept report's
			// entry is the survivor.
			assertEquals(1, reader.docFreq(new Term("documentId", "" + fx.copyOf(kept.getDeidentifiedId()).getId())));
			reader.close();
		} finally {
			fx.close();
		}
	}

	/**
	 * The one template is reused for every entry; clearFields drops the previous entry's fields,
	 * so each entry holds only its own id and the text "report " plus the id, for example "report
	 * -50".
	 */
	private static void add(IndexWriter writer, CaTIES_DocumentTemplate template, long id) throws Exception {
		template.clearFields();
		template.setDocumentId(id);
		template.setDocumentText("report " + id);
		writer.addDocument(template.getDocument());
	}
}
