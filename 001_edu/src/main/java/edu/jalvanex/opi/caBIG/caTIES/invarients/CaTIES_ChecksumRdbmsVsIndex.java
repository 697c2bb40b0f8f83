/*
 * Walks every row of path_report in ascending id order and checks that each report's uuid can be
 * found in a Lucene index on disk. main pages through the ids one query at a time, fetches uuid
 * and application_status for each, and hands the uuid to searchForUuid, which opens the index
 * afresh on each call, runs a uuid query and reports whether a stored document came back. The walk
 * ends when no larger id remains, or at the first IDLING report missing from the index.
 */
package edu.jalvanex.opi.caBIG.caTIES.invarients;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.AtomicReaderContext;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.Collector;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Scorer;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

public class CaTIES_ChecksumRdbmsVsIndex {
	
	private final static org.apache.log4j.Logger logger = org.apache.log4j.Logger
			.getLogger(CaTIES_ChecksumRdbmsVsIndex.class);
	
	
	private static FSDirectory sequentialFsDirectory;
	
	public static void main(String[] args) {
		logger.debug("Running CaTIES_ChecksumRdbmsVsIndex");
		Connection con = null;
		// Load the MySQL JDBC driver
		try {
			String dbUrl = "jdbc:mysql://db-host-1.example:3306/caties_public";
			// The system property wins; the second argument is used only when
			// caties.public.database.url is unset.
			dbUrl = System.getProperty("caties.public.database.url", "jdbc:mysql://db-host-2.example:3306/caties_public");
			// Loads the MySQL driver class by name so DriverManager can serve the jdbc:mysql URL.
			Class.forName("com.mysql.jdbc.Driver").newInstance();
			con = DriverManager.getConnection(dbUrl, System.getProperty("caties.public.database.username", "caties"),
					System.getProperty("caties.public.database.password", "CHANGE_ME"));
			if (!con.isClosed())
				System.out
						.println("Successfully connected to " + "MySQL server using TCP/IP...");
			String sqlQuery;

			// Starting below any non-negative id makes the first query return the lowest id; with
			// ids 5 and 9 the walk visits 5, then 9, then gets NULL and finishes.
			Long currentMinId = new Long(-1);
			int reportIdx = 0;
			while (true) {
				 // Each pass asks only for the next id above the last one seen, so rows are
				 // visited one at a time in id order.
				 sqlQuery = "select min(id) from path_report where id > ?";
				PreparedStatement stmt = con.prepareStatement(sqlQuery);
				stmt.setLong(1, currentMinId);
				ResultSet rs = stmt.executeQuery();
				// min(id) is NULL past the last id
				if (rs.next() && rs.getObject(1) != null) {
					currentMinId = rs.getLong(1);
					rs.close();
					stmt.close();

					// Now get the rest of them
					sqlQuery = "select uuid, application_status from path_report where id = ?";
					PreparedStatement stmt2 = con.prepareStatement(sqlQuery);
					stmt2.setLong(1, currentMinId);
					ResultSet rs2 = stmt2.executeQuery();
					if (rs2.next()) {
						String uuid = rs2.getString(1);
						String applicationStatus = rs2.getString(2);

						boolean comparisonResult = searchForUuid(uuid);
						if (comparisonResult) {
							// Progress is printed only for found reports whose position is a
							// multiple of 100.
							if (reportIdx%100 == 0)
							{ 
								System.out.println("Processed "+reportIdx+" reports.");
							}
						}
						else
						{
							// Missing reports with any other status are passed over and the walk
							// continues.
							if (applicationStatus.equals("IDLING")){
								System.err.println("IDLING report is not in the index (id = "+currentMinId+" uuid = "+uuid+")");
								// Stop at the first IDLING report missing from the index
								break;
							}
						}
					}
					stmt2.close();
				} else {
					System.out.println("All done.");
					break;
				}
				// Counts only reports reached through a found id; both break paths leave the loop
				// before this increment.
				reportIdx++;
			}
			con.close();
		} catch (Exception e) {
			System.err.println("Exception: " + e.getMessage());
		}
		finally{
			try {
				if (con != null) {
					con.close();
				}
			} catch (SQLException e) {
			}
		}
	}
	
	/**
	 * Returns the outcome for the last matching document: true when its stored document loads,
	 * false when nothing matches, the document is null, or opening, parsing or reading fails.
	 */
	private static boolean searchForUuid(String uuid) {
		boolean result = false;
		try {

			String reportIndexLocation = System.getProperty("caties.lucene.index", "U:/indices/MAININDEX-02212011");
			FSDirectory fsDirectory = FSDirectory.open(new File(
					reportIndexLocation));
			IndexReader reader = DirectoryReader.open(fsDirectory);
			IndexSearcher searcher = new IndexSearcher(reader);
			// KeywordAnalyzer passes each parsed term through whole, without splitting or
			// lowercasing it.
			KeywordAnalyzer analyzer = new KeywordAnalyzer();
			QueryParser queryParser = new QueryParser(Version.LUCENE_40, "uuid",
					analyzer);
			String queryStr = "uuid:(" + uuid + ")";
			Query q = queryParser.parse(queryStr);
			// Filled by the collector below with each matching doc id.
			final ArrayList<Integer> docs = new ArrayList<Integer>();
			searcher.search(q, new Collector() {
				@Override
				public boolean acceptsDocsOutOfOrder() {
					// false asks the searcher to deliver hits in increasing doc id order.
					return false;
				}

				@Override
				public void collect(int docID) throws IOException {
					docs.add(new Integer(docID));

				}

				@Override
				public void setNextReader(AtomicReaderContext arg0)
						throws IOException {
				}

				@Override
				public void setScorer(Scorer arg0) throws IOException {
				}
			});
			// Each iteration overwrites result, so the last hit decides; with no hits it stays
			// false.
			for (Integer docid : docs) {
				Document doc = searcher.doc(docid);
				if (doc != null) {
					result = true;
				}
				else
				{
					System.err.println("Failed to find doc for uuid = "+uuid);
					result = false;
				}
			}
			reader.close();
			fsDirectory.close();
			/* Hints to gc */
			searcher = null;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		} catch (ParseException e) {
			// A uuid the parser rejects leaves result false.
			e.printStackTrace();
		}
		return result;
	}

}
