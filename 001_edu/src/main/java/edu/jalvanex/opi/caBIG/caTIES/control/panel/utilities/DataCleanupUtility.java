/*
 * Runs a four-step cleanup of two databases and a Lucene index, either only reporting counts or
 * changing records, as the ANALYZEONLY setting decides. start calls doPurgeDocs, doOrphanDocs,
 * doIndex and doDeletingDocs in that order and fires progress and status events between them.
 * Records move through application statuses: a document whose index entry is removed becomes
 * DELETING, one whose removal fails becomes DEINDEXING, and doDeletingDocs finally deletes
 * DELETING rows. The index reader, writer and directory are opened lazily, cached in fields and
 * shared by all steps until destroy closes them at the end of each run.
 */
package edu.jalvanex.opi.caBIG.caTIES.control.panel.utilities;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.forms.fields.FormField;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.IdentifiedDocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_ConfigurationProperties;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_DataMiddleTierImpl;
import edu.jalvanex.opi.caBIG.caTIES.server.index.CaTIES_CombinedLuceneAnalyzer;
import edu.jalvanex.opi.caBIG.caTIES.server.index.CaTIES_DocumentTemplate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Bits;
import org.apache.lucene.util.Version;

public class DataCleanupUtility extends DatabaseUtility {
	public static final String SETTING_ANALYZEONLY = "ANALYZEONLY";

	/**
	 * Identified documents requested per fetch in doPurgeDocs; also the progress-print interval in
	 * cleanupOrphanDocs and the divisor for the printed batch totals.
	 */
	private static final int PAGE_SIZE = 1000;
	private static final int BATCH_SIZE = 50;

	private FSDirectory fsDirectory;
	private IndexReader reader;
	private IndexWriter writer;

	public DataCleanupUtility(CaTIES_ConfigurationProperties conf) {
		super(conf);
	}

	public List<FormField> getDefaultSettings() {
		List<FormField> defaults = new ArrayList<FormField>();

		defaults.add(new FormField(SETTING_ANALYZEONLY, "Analyze Only",
				"Only analyze database", new Boolean(true), true));

		return defaults;
	}

	public String getName() {
		return "Data Cleanup";
	}

	public String getActionButtonLabel() {
		return "Clean";
	}

	protected void start() {
		try {
			stopRequested = false;

			// * Database Cleanup
			// Find De-ID documents in PURGE status and
			// - De-index them from Lucene
			// - Mark as DELETING
			// Find Identified documents in PURGE status and mark as DELETING
			// Delete DELETING documents
			// Find orphan De-indentified records and purge them and flush from
			// index
			// Find all orphan records in index and delete
			long totalCount = 5;
			long count = 0;

			// The total of 5 matches the five PRG events below, one after each of the four steps
			// and one more at the end, so the bar reaches 5/5 only when no step throws.
			firePropertyChange("PTL",
					new Long(totalCount));

			firePropertyChange("ST", "Running");

			// Check settings
			boolean analyzeOnly = true;
			// analyzeOnly starts as true, so without an ANALYZEONLY setting the run only reports.
			Iterator iterator = settings.iterator();
			while (iterator.hasNext()) {
				FormField field = (FormField) iterator.next();
				if (field.getProperty().equals(
						DataCleanupUtility.SETTING_ANALYZEONLY)) {
					analyzeOnly = ((Boolean) field.getValue()).booleanValue();
				}
			}

			// A cleaning run pauses one second, and stopRequested is checked only after the pause,
			// so this is the one chance to cancel before records change.
			if (!analyzeOnly) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}

			if (stopRequested) {
				firePropertyChange("ST", "Stopped");
				return;
			}

			String actionName = "Analyzing";
			if (analyzeOnly) {
				System.out
						.println("Analyzing database only. No records will be altered...");
			} else {
				actionName = "Cleaning";
				System.out.println("Cleaning up database...");
			}

			System.out.println("");
			firePropertyChange("MSG", actionName
					+ " PURGE records...");
			// The deletion step runs last so that earlier steps can still find the rows they mark
			// DELETING; doIndex also counts DELETING rows as orphan index entries.
			doPurgeDocs(analyzeOnly);
			firePropertyChange("PRG", new Long(++count));

			System.out.println("");
			firePropertyChange("MSG", actionName
					+ " orphan de-identified records...");
			doOrphanDocs(analyzeOnly);
			firePropertyChange("PRG", new Long(++count));

			System.out.println("");
			firePropertyChange("MSG", actionName
					+ " orphan records in index...");
			doIndex(analyzeOnly);
			firePropertyChange("PRG", new Long(++count));

			System.out.println("");
			firePropertyChange("MSG", actionName
					+ " records marked for deletion...");
			doDeletingDocs(analyzeOnly);

			firePropertyChange("PRG", new Long(++count));
			// Update UI
			firePropertyChange("PRG", new Long(++count));

			firePropertyChange("ST", "Finished");

		} catch (Exception e) {
			e.printStackTrace();
			firePropertyChange("ST", "Failed");
		} finally {
			destroy();
		}

	}

	/**
	 * Closes the database side through the superclass, then the index reader, writer and
	 * directory, nulling each so the getters reopen them on the next run. All three closes share
	 * one try block, and errors are only printed.
	 */
	protected void destroy() {
		super.destroy();

		try {
			if (reader != null) {
				reader.close();
				reader = null;
			}
			if (writer != null) {
				writer.close();
				writer = null;
			}
			if (fsDirectory != null) {
				fsDirectory.close();
				fsDirectory = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When cleaning, marks identified PURGE records DELETING and de-indexes their linked
	 * de-identified documents, found by UUID, then does the same for de-identified PURGE records.
	 * Each de-identified record becomes DELETING if its index entry was removed, otherwise
	 * DEINDEXING.
	 */
	private void doPurgeDocs(boolean analyzeOnly) {
		CaTIES_DataMiddleTierImpl pvtMT = getPrivateMiddleTier();
		CaTIES_DataMiddleTierImpl pubMT = getPublicMiddleTier();

		long pvtcount = pvtMT.getCountForIdentifiedDocumentsInStatus("PURGE",
				0L);
		long pubcount = pubMT.getCountForDocumentsInStatus("PURGE", 0L);

		if (analyzeOnly) {
			System.out.println("Identified Documents in PURGE status: "
					+ pvtcount);
			System.out.println("De-identified Documents in PURGE status: "
					+ pubcount);
		} else {
			if (pvtcount > 0) {
				System.out.println("Processing " + pvtcount
						+ " Identified Documents in PURGE status");

				int count = 0;
				List<IdentifiedDocumentImpl> iddocs;
				// The loop ends only on an empty fetch; each record handled in a pass is saved
				// with a status other than PURGE. The printed total is pvtcount / 1000 + 1: 2500
				// records show as batches 1/3, 2/3 and so on.
				do {
					count++;

					System.out
							.println("De-indexing and marking for deletion batch "
									+ count + "/" + ((pvtcount / PAGE_SIZE) + 1));
					iddocs = pvtMT.getIdentifiedDocumentsInStatus("PURGE",
							PAGE_SIZE);

					for (IdentifiedDocumentImpl iddoc : iddocs) {
						iddoc.setApplicationStatus("DELETING");
						getPrivateMiddleTier().saveOrUpdateObjectWithCommit(
								iddoc);

						DocumentImpl obj = pubMT.getDocumentForUuid(iddoc
								.getDeidentifiedId());
						if (obj != null) {
							if (!removefromIndex(obj.getId())) {
								obj.setApplicationStatus("DEINDEXING");
							} else {
								obj.setApplicationStatus("DELETING");
							}
							pubMT.saveOrUpdateObjectWithCommit(obj);
						}
					}

					pvtMT.clearSession();
					pubMT.clearSession();
				} while (iddocs.size() > 0);
			} else {
				System.out.println("No Identified Documents in PURGE status found.");

			}

			if (pubcount > 0) {
				System.out.println("De-indexing " + pubcount
						+ " De-identified Documents in PURGE status");

				int count = 0;
				List<edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentImpl> docs;
				do {
					count++;

					System.out
							.println("De-indexing and marking for deletion batch "
									+ count + "/" + ((pubcount / PAGE_SIZE) + 1));
					// This fetch passes 0L rather than PAGE_SIZE; it too ends only when handled
					// records have left PURGE status and a fetch comes back empty.
					docs = pubMT.getDocumentsInStatus("PURGE", 0L);

					for (edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentImpl obj : docs) {
						if (obj != null) {
							if (!removefromIndex(obj.getId())) {
								obj.setApplicationStatus("DEINDEXING");
							} else {
								obj.setApplicationStatus("DELETING");
							}
							pubMT.saveOrUpdateObjectWithCommit(obj);
						}
					}

					pubMT.clearSession();

				} while (docs.size() > 0);
			} else {
				System.out.println("No De-identified Documents in PURGE status found.");
			}

			// removefromIndex only queues deletions in the writer; this single commit applies them
			// to the index on disk.
			try {
				if (pubcount > 0 || pvtcount > 0) {
					IndexWriter writer = getIndexWriter();
					if (writer != null) {
						writer.commit();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Each database gets one bulk delete call only when its DELETING count is above zero; the
	 * printed totals are the counts taken before deletion.
	 */
	private void doDeletingDocs(boolean analyzeOnly) {
		CaTIES_DataMiddleTierImpl pvtMT = getPrivateMiddleTier();
		CaTIES_DataMiddleTierImpl pubMT = getPublicMiddleTier();

		long pvtcount = pvtMT.getCountForIdentifiedDocumentsInStatus(
				"DELETING", 0L);
		long pubcount = pubMT.getCountForDocumentsInStatus("DELETING", 0L);

		if (analyzeOnly) {
			System.out.println("Identified Documents marked for deletion: "
					+ pvtcount);
			System.out.println("De-identified Documents marked for deletion: "
					+ pubcount);
		} else {
			if (pvtcount > 0) {
				pvtMT.deleteAllDeletingDocuments("IdentifiedDocumentImpl");
				System.out
						.println("Identified Documents deleted: " + pvtcount);
			} else {
				System.out.println("No Identified Documents marked for deletion.");
			}

			if (pubcount > 0) {
				pubMT.deleteAllDeletingDocuments("DocumentImpl");
				System.out
						.println("De-identified Documents deleted: " + pubcount);
			} else {
				System.out.println("No De-identified Documents marked for deletion.");
			}
		}
	}

	/**
	 * Orphans are detected by comparing the counts both databases return for a null status; only
	 * when the de-identified count is larger is a scan done. For 120 against 100 it reports 20,
	 * and when cleaning it still prints this difference, not the number cleanupOrphanDocs changed.
	 */
	private void doOrphanDocs(boolean analyzeOnly) {
		long pvtcount = getPrivateMiddleTier()
				.getCountForIdentifiedDocumentsInStatus(null, 0L);
		long pubcount = getPublicMiddleTier()
				.getCountForDocumentsInStatus(null, 0L);

		if (pubcount <= pvtcount) {
			System.out.println("No orphan de-identified documents found.");
			return;
		}

		if (analyzeOnly) {
			System.out.println("Found " + (pubcount - pvtcount)
					+ " orphan de-identified documents");
		} else {
			cleanupOrphanDocs();

			System.out.println("Removed " + (pubcount - pvtcount)
					+ " orphan de-identified documents");
		}

	}

	/**
	 * Pages through de-identified documents, passing the last id seen to each fetch. For each one
	 * not already DELETING that has no identified document with its UUID, it removes the entry
	 * from the index and marks the record DELETING, or DEINDEXING if removal failed.
	 */
	private void cleanupOrphanDocs() {
		long lastId = 0;
		int count = 0;
		int deindexed = 0;

		CaTIES_DataMiddleTierImpl pvtMT = getPrivateMiddleTier();
		CaTIES_DataMiddleTierImpl pubMT = getPublicMiddleTier();

		List<edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentImpl> dl = null;
		do {
			dl = pubMT.getDocumentsInStatus(null, lastId);

			for (edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentImpl obj : dl) {
				count++;
				// lastId advances before the DELETING check, so skipped records still move the
				// paging cursor.
				lastId = obj.getId();

				if ("DELETING".equals(obj.getApplicationStatus())) {
					continue;
				}
				IdentifiedDocumentImpl iddoc = getPrivateMiddleTier()
						.getIdentifiedDocumentForUUID(obj.getUuid());

				if (iddoc == null) {
					deindexed++;
					if (!removefromIndex(obj.getId())) {
						obj.setApplicationStatus("DEINDEXING");
					} else {
						obj.setApplicationStatus("DELETING");
					}
					pubMT.saveOrUpdateObjectWithCommit(obj);
				}

				// Prints every 1000 documents up to 10000, then every 10000: counts 3000 and 20000
				// print, 15000 does not.
				if ((count < 10000 && count % PAGE_SIZE == 0)
						|| count % 10000 == 0) {
					System.out.println("Processed " + count
							+ " documents. Marked for De-indexing:"
							+ deindexed + "\tLast ID:" + lastId);
				}
			}

			pvtMT.clearSession();
			pubMT.clearSession();
			try {
				IndexWriter writer = getIndexWriter();
				if (writer != null) {
					writer.commit();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} while (dl.size() > 0);
	}

	/**
	 * Queues deletion of index entries whose documentId term equals the id as text, so 42 matches
	 * "42". Returns false when no writer opens or the call throws, and callers then mark the
	 * record DEINDEXING instead of DELETING.
	 */
	private boolean removefromIndex(Long id) {
		try {
			IndexWriter writer = getIndexWriter();

			if (writer == null) {
				return false;
			}

			Query deleteQuery = new TermQuery(new Term("documentId", id + ""));

			writer.deleteDocuments(deleteQuery);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Scans every index slot, skips deleted entries, and counts an entry as orphan when its
	 * documentId has no database record or the record is DELETING. The reader is opened once, so
	 * removals queued here through the writer do not change what the scan sees.
	 */
	private void doIndex(boolean analyzeOnly) {
		int orphanDocs = 0;

		CaTIES_DataMiddleTierImpl pubMT = getPublicMiddleTier();
		IndexReader reader = getIndexReader();

		if (reader == null) {
			System.err
					.println("Could not open index in read-only mode. Cannot proceed with index analysis");
			return;
		}

		// null when the index has no deletions
		Bits liveDocs = MultiFields.getLiveDocs(reader);

		int count = 0;
		for (int i = 0; i < reader.maxDoc(); i++) {
			count++;
			try {
				Document doc = reader.document(i);
				if (liveDocs != null && !liveDocs.get(i))
					continue;

				// A missing or non-numeric documentId throws NumberFormatException, which is not
				// caught here and makes start report Failed.
				Long id = Long.parseLong(doc.get("documentId"));
				edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentImpl dbdoc = pubMT
						.getDocumentForId(id);

				if (dbdoc == null || "DELETING".equals(dbdoc
						.getApplicationStatus())) {
					orphanDocs++;
					if (!analyzeOnly) {
						removefromIndex(id);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Every 50 scanned documents the session is cleared. When cleaning, a commit is made only
			// when the orphan count is then a multiple of 50, including zero, and the index is open.
			if (count % BATCH_SIZE == 0) {
				pubMT.clearSession();
				if (!analyzeOnly && orphanDocs % BATCH_SIZE == 0 && getIndexWriter() != null) {
					try {
						getIndexWriter().commit();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		if (analyzeOnly) {
			System.out.println("Found " + orphanDocs
					+ " orphan documents in the index.");
		} else {
			try {
				IndexWriter writer = getIndexWriter();
				if (writer != null) {
					writer.commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("Removed " + orphanDocs
					+ " orphan documents from the index.");
		}
	}

	/**
	 * Opens the reader once and caches it; returns null when no index location is configured or
	 * opening fails.
	 */
	private IndexReader getIndexReader() {
		if (reader != null) {
			return reader;
		}

		try {
			FSDirectory dir = getFSDirectory();

			if (dir == null) {
				return null;
			}

			// Open a reader on the index
			DirectoryReader dreader = DirectoryReader.open(dir);
			IndexSearcher searcher = new IndexSearcher(dreader);
			this.reader = searcher.getIndexReader();

			return reader;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Opens the writer once in APPEND mode, so an index must already exist at the configured
	 * location. On any IOException, such as a missing index or a held write lock, it prints the
	 * error and returns null, which callers treat as no index.
	 */
	private IndexWriter getIndexWriter() {
		if (writer != null) {
			return writer;
		}

		try {
			FSDirectory dir = getFSDirectory();

			if (dir == null) {
				return null;
			}

			CaTIES_CombinedLuceneAnalyzer combinedLuceneAnalyzer = CaTIES_DocumentTemplate.initialAnalyzersForAllFields();
			IndexWriterConfig indexWriterConf = new IndexWriterConfig(
					Version.LUCENE_40, combinedLuceneAnalyzer);
			indexWriterConf.setOpenMode(IndexWriterConfig.OpenMode.APPEND);
			this.writer = new IndexWriter(dir, indexWriterConf);

			return writer;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns null when no index location is configured; I/O errors from opening pass to the
	 * caller.
	 */
	private FSDirectory getFSDirectory() throws IOException {
		if (fsDirectory == null) {

			String indexPath = conf.getIndexLocation(false);
			if (indexPath == null) {
				return null;
			}

			fsDirectory = FSDirectory.open(new File(indexPath));
		}

		return fsDirectory;
	}

	public boolean runOnFirstView() {
		return false;
	}

}
