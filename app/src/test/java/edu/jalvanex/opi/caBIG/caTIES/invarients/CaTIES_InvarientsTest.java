/*
 * Exercises two command-line checks, CaTIES_ChecksumRdbmsVsIndex and
 * CaTIES_PatientEventIntegrityChecker, against a scratch MySQL database with three minimal tables;
 * the checksum test also uses a Lucene index in a temporary folder. Each main runs through
 * runMain, which captures standard output and standard error so the tests can assert on the
 * messages. Connection details reach the checks through system properties that setUp sets and
 * tearDown clears.
 */
package edu.jalvanex.opi.caBIG.caTIES.invarients;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.Statement;

import edu.jalvanex.opi.caBIG.caTIES.server.DataToolsTest;

import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The two checks over a database and an index made here. */
public class CaTIES_InvarientsTest {

	private static final String SERVER = "jdbc:mysql://127.0.0.1:3306/";
	private static final String DATABASE = "caties_search_invarients";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Connection connection;
	private Statement statement;

	@Before
	public void setUp() throws Exception {
		// DataToolsTest.database returns a statement on the named database, and its connection is
		// kept so it can be closed after the drop.
		statement = DataToolsTest.database(DATABASE);
		connection = statement.getConnection();
		statement.execute("create table path_report (id bigint primary key, uuid varchar(36), application_status varchar(10))");
		statement.execute("create table patient (id bigint primary key, uuid varchar(36))");
		statement.execute("create table patient_event (indexed_sequence_number bigint, patient_id bigint, collection_date_time datetime)");
		// useSSL=false is a MySQL Connector/J option that turns off SSL for the local server.
		System.setProperty("caties.public.database.url", SERVER + DATABASE + "?useSSL=false");
		System.setProperty("caties.public.database.password", "caties");
	}

	@After
	public void tearDown() throws Exception {
		statement.execute("drop database " + DATABASE);
		connection.close();
		System.clearProperty("caties.public.database.url");
		System.clearProperty("caties.public.database.password");
		// Cleared here too, because only the checksum test sets it.
		System.clearProperty("caties.lucene.index");
	}

	/**
	 * Swaps System.out and System.err for in-memory buffers and restores them in finally, even if
	 * the main throws; returns what was written, standard output first and standard error second.
	 */
	private static String[] runMain(Runnable main) {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream outBytes = new ByteArrayOutputStream(), errBytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(outBytes));
		System.setErr(new PrintStream(errBytes));
		try {
			main.run();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return new String[] { outBytes.toString(), errBytes.toString() };
	}

	@Test
	public void checksumWalksEveryReportAndStopsAtAnIdlingOneMissingFromTheIndex() throws Exception {
		// KeywordAnalyzer and StringField keep each uuid as a single untokenized term.
		IndexWriter writer = new IndexWriter(FSDirectory.open(folder.getRoot()), new IndexWriterConfig(Version.LUCENE_40,
				new KeywordAnalyzer()));
		for (String uuid : new String[] { "0b6e2f3a-1c44-4d7e-9a51-2f0c8d7e6b01", "0b6e2f3a-1c44-4d7e-9a51-2f0c8d7e6b02" }) {
			Document document = new Document();
			document.add(new StringField("uuid", uuid, Field.Store.YES));
			writer.addDocument(document);
		}
		writer.close();
		System.setProperty("caties.lucene.index", folder.getRoot().getPath());
		// Reports 1 and 2 are IDLING and indexed; report 3 is missing from the index but is
		// INDEXING, so the first run must report nothing missing.
		statement.execute("insert into path_report values (1, '0b6e2f3a-1c44-4d7e-9a51-2f0c8d7e6b01', 'IDLING'),"
				+ " (2, '0b6e2f3a-1c44-4d7e-9a51-2f0c8d7e6b02', 'IDLING'), (3, '0b6e2f3a-1c44-4d7e-9a51-2f0c8d7e6b03', 'INDEXING')");
		Runnable checksum = new Runnable() {
			public void run() {
				CaTIES_ChecksumRdbmsVsIndex.main(new String[0]);
			}
		};

		String[] output = runMain(checksum);
		assertTrue(output[0], output[0].contains("All done."));
		assertFalse(output[1], output[1].contains("not in the index"));

		// A fourth IDLING report that is missing from the index must now be named on standard
		// error.
		statement.execute("insert into path_report values (4, '0b6e2f3a-1c44-4d7e-9a51-2f0c8d7e6b04', 'IDLING')");
		output = runMain(checksum);
		assertTrue(output[1], output[1].contains("IDLING report is not in the index (id = 4 "));
	}

	@Test
	public void integrityCheckerReportsEventsOutOfOrder() throws Exception {
		statement.execute("insert into patient values (1, 'aaaa'), (2, 'bbbb')");
		// Patient 1's events 1, 2 and 5 have rising dates; patient 2's events 3 and 4 go from 2009
		// back to 2008, so both are reported under uuid bbbb while event 2 is not.
		statement.execute("insert into patient_event values (1, 1, '2010-01-01'), (2, 1, '2011-01-01'),"
				+ " (3, 2, '2009-01-01'), (4, 2, '2008-01-01'), (5, 1, '2012-01-01')");
		String[] output = runMain(new Runnable() {
			public void run() {
				CaTIES_PatientEventIntegrityChecker.main(new String[0]);
			}
		});
		assertFalse(output[1], output[1].contains("Invariant is broken at 2,"));
		assertTrue(output[1], output[1].contains("Invariant is broken at 3, bbbb"));
		assertTrue(output[1], output[1].contains("Invariant is broken at 4, bbbb"));
	}
}
