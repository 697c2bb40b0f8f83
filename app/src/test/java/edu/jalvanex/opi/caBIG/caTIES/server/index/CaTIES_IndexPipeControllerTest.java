/*
 * Runs the database-driven index pipeline end to end. Three pathology documents marked INDEXING
 * are written through Hibernate to a freshly made MySQL database. CaTIES_IndexPipeController.main
 * then starts a pipe thread for the PATHOLOGY type, and the test polls the APPLICATION_STATUS
 * column until each document reaches its expected state. System properties carry the index folder,
 * terminology, database and poll interval to the controller and are cleared afterwards. After the
 * pipe stops, the test checks LAST_INDEXED in the database and the documents left in the Lucene
 * index.
 */
package edu.jalvanex.opi.caBIG.caTIES.server.index;

import static edu.jalvanex.opi.caBIG.caTIES.server.index.JMSIndexPipeThreadTest.hits;
import static edu.jalvanex.opi.caBIG.caTIES.server.index.JMSIndexPipeThreadTest.report;
import static org.junit.Assert.assertEquals;

import edu.jalvanex.opi.caBIG.caTIES.connector.CaTIES_DataSourceManager;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentTypeImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.PatientImpl;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_InstallerDatabaseUtils;
import edu.jalvanex.opi.caBIG.caTIES.server.DataToolsTest;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.hibernate.Session;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The database index pipeline, as its controller starts it, over a public database made here. */
public class CaTIES_IndexPipeControllerTest {

	private static final String SERVER = "jdbc:mysql://127.0.0.1:3306/";
	private static final String DATABASE = "caties_search_index";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Polls every 100 ms, up to 300 times (about 30 seconds), and fails only if the row never
	 * shows the wanted status; a missing row counts as not there yet.
	 */
	private static void waitForStatus(Statement statement, long id, String status) throws Exception {
		for (int tries = 0; tries < 300; tries++) {
			ResultSet rs = statement.executeQuery("select APPLICATION_STATUS from DOCUMENT where ID = " + id);
			if (rs.next() && status.equals(rs.getString(1)))
				return;
			Thread.sleep(100);
		}
		throw new AssertionError("document " + id + " never " + status);
	}

	@Test
	public void indexesTheDocumentsOfItsTypeAndSetsTheirStatus() throws Exception {
		// Gives a statement on a new database of this name; its connection is kept so it can be
		// closed at the end.
		Statement statement = DataToolsTest.database(DATABASE);
		Connection connection = statement.getConnection();
		CaTIES_DataSourceManager dataSourceManager = CaTIES_InstallerDatabaseUtils.makeDataSourceManager(SERVER + DATABASE
				+ "?useSSL=false", "caties", "caties", "create", CaTIES_DataSourceManager.MODE.CLIENT);
		Session session = dataSourceManager.getSession();
		session.beginTransaction();
		// Each call to report() builds its own patient and document type objects.
		DocumentImpl first = report(1L, "INDEXING"), second = report(2L, "INDEXING"), broken = report(3L, "INDEXING");
		// With no document data, this third document is expected to end in INDEXNGERR instead of
		// IDLING.
		broken.setDocumentData(null);
		PatientImpl patient = first.getPatient();
		DocumentTypeImpl pathology = first.getDocumentType();
		// Patient and type are saved first and then shared by all three documents, so the database
		// holds one of each.
		session.save(patient);
		session.save(pathology);
		for (DocumentImpl document : new DocumentImpl[] { first, second, broken }) {
			document.setPatient(patient);
			document.setDocumentType(pathology);
			session.save(document);
		}
		session.getTransaction().commit();
		// Releases this Hibernate session source before the controller opens its own.
		dataSourceManager.destroy();

		File index = new File(folder.getRoot(), "index");
		System.setProperty("caties.lucene.index", index.getPath());
		System.setProperty("caties.coder.resource.path", JMSIndexPipeThreadTest.TERMINOLOGY);
		System.setProperty("caties.public.database.url", SERVER + DATABASE + "?useSSL=false");
		System.setProperty("caties.public.database.username", "caties");
		System.setProperty("caties.public.database.password", "caties");
		// A short poll interval keeps status changes well inside the 30 second waits.
		System.setProperty("caties.indexer.sleepsize", "100");
		CaTIES_IndexPipeController.main(new String[] { "PATHOLOGY" });
		DatabaseIndexPipeThread pipe = null;
		// The controller returns no handle to its thread, so the thread is found by name among all
		// live threads.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals("IndexPipe-PATHOLOGY"))
				pipe = (DatabaseIndexPipeThread) thread;
		try {
			waitForStatus(statement, 1, "IDLING");
			waitForStatus(statement, 2, "IDLING");
			waitForStatus(statement, 3, "INDEXNGERR");
			// Setting the status by hand asks the running pipe to remove document 2, which it
			// reports as DELETING.
			statement.execute("update DOCUMENT set APPLICATION_STATUS = 'DEINDEXING' where ID = 2");
			waitForStatus(statement, 2, "DELETING");
		} finally {
			// Stopping and joining before the index is read lets the pipe finish its writes.
			pipe.stopProcessing();
			pipe.join(10000);
			for (String property : new String[] { "caties.lucene.index", "caties.coder.resource.path", "caties.public.database.url",
					"caties.public.database.username", "caties.public.database.password", "caties.indexer.sleepsize" })
				System.clearProperty(property);
		}
		ResultSet rs = statement.executeQuery("select count(*) from DOCUMENT where LAST_INDEXED is not null");
		rs.next();
		// Documents 1 and 2 got a LAST_INDEXED time; document 3, which failed, did not.
		assertEquals(2, rs.getInt(1));
		statement.execute("drop database " + DATABASE);
		connection.close();

		assertEquals(1, hits(index, "documentId", "1"));
		// Document 2 was indexed first and then removed by the DEINDEXING step.
		assertEquals(0, hits(index, "documentId", "2"));
		assertEquals(0, hits(index, "documentId", "3"));
		// The Final Diagnosis section field holds concept codes as lower-case terms.
		assertEquals(1, hits(index, "document_text_final_diagnosis", "ac0007097"));
	}
}
