/*
 * Reads every patient event, joined to its patient's uuid, in indexed_sequence_number order and
 * checks that this order also runs by patient uuid and, within one uuid, by collection time. The
 * first row seeds the predecessor values; each later row is compared with the one before and then
 * becomes the new predecessor. Violations go to standard error and the scan carries on to the end.
 */
package edu.jalvanex.opi.caBIG.caTIES.invarients;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

public class CaTIES_PatientEventIntegrityChecker {

	public static void main(String[] args) {
		Connection con = null;
		// Load the MySQL JDBC driver
		try {
			String dbUrl = "jdbc:mysql://db-host-1.example:3306/caties_public";
			dbUrl = System.getProperty("caties.public.database.url", "jdbc:mysql://db-host-2.example:3306/caties_public");
			Class.forName("com.mysql.jdbc.Driver").newInstance();
			con = DriverManager.getConnection(dbUrl, System.getProperty("caties.public.database.username", "caties"),
					System.getProperty("caties.public.database.password", "CHANGE_ME"));
			if (!con.isClosed())
				System.out
						.println("Successfully connected to " + "MySQL server using TCP/IP...");

			// The join drops events whose patient_id matches no patient row, so those events are
			// never checked.
			String sqlQuery = " select pe.indexed_sequence_number, pe.patient_id pid, p.uuid patient_uuid, pe.collection_date_time from patient_event pe, patient p where pe.patient_id = p.id order by indexed_sequence_number";
			Statement stmt = con.createStatement();
			int patientEventsProcessed = 0;
			ResultSet rs = stmt.executeQuery(sqlQuery);
			// An empty result skips the scan; a single row has nothing to compare with.
			if (rs.next()) {
				Long predecessorSequence = rs.getLong("indexed_sequence_number");
				Long predecessorPatientId = rs.getLong("pid");
				String predecessorUuid = rs.getString("patient_uuid");
				Timestamp predecessorCollectionDateTime = rs.getTimestamp("collection_date_time");
				while (rs.next()) {
					// The post-increment tests the count before this row, so messages show 1,
					// 10001, 20001 and so on; the seeding row is not counted.
					if (patientEventsProcessed++ % 10000 == 0) {
						System.out.println("Processed " + patientEventsProcessed + " patient events.");
					}
					Long currentSequence = rs.getLong("indexed_sequence_number");
					String currentUuid = rs.getString("patient_uuid");
					Timestamp currentCollectionDateTime = rs.getTimestamp("collection_date_time");
					boolean blownInvariant = false;
					// Uuids compare lexicographically with String.compareTo; a predecessor "b"
					// followed by "a" breaks the order.
					if (currentUuid.compareTo(predecessorUuid) < 0) {
						blownInvariant = true;
					} else if (predecessorUuid.compareTo(currentUuid) == 0) {
						// Equal times pass; only a strictly earlier time under the same uuid
						// counts as a break.
						if (currentCollectionDateTime.before(predecessorCollectionDateTime)) {
							blownInvariant = true;
						}
					}
					if (blownInvariant) {
						System.err.println("Invariant is broken at "
								+ predecessorSequence + ", " + predecessorUuid + ", "
								+ predecessorCollectionDateTime + ", " + currentSequence + ", "
								+ currentUuid + ", " + currentCollectionDateTime);
					}
					// The current row becomes the predecessor even after a break, so each
					// violation is reported once, against its immediate neighbour.
					predecessorSequence = currentSequence;
					predecessorUuid = currentUuid;
					predecessorCollectionDateTime = currentCollectionDateTime;

				}
			}
			rs.close();
			stmt.close();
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

}
