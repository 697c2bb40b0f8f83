/*
 * Fills empty uuid values in the identified_patient table of the private database. run opens the
 * private connection from the caties.monitor.privatedb.* system properties. It gives each row
 * whose uuid is null a value from CaBIG_UUIdGenerator.getUUID(), one UPDATE per row, and then
 * closes all connections. main runs this on a new thread. The two connection fields are shared by
 * all the methods, with null meaning not open.
 */
package edu.jalvanex.opi.caBIG.common;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class CaTIES_UUIdFiller implements Runnable {

	protected Connection publicConnection;
	protected Connection privateConnection;

	public void run() {
		// Connect to the private database, fill missing UUIDs, then disconnect
		initPrivateDBConnection();
		fillUUIds();
		closeConnections();
	}

	private void fillUUIds() {
		// If opening the connection failed, the error was only printed and the field is still
		// null, so nothing is done.
		if (privateConnection == null)
			return;
		try {
			String query = "SELECT id FROM identified_patient WHERE uuid is null";
			Statement statement = privateConnection.createStatement();
			ResultSet results = statement.executeQuery(query);
			while ( results.next() ) {
				String updatequery = "UPDATE identified_patient set uuid = '" + CaBIG_UUIdGenerator.getUUID() + "' WHERE id = " + results.getString("id");
				// A second Statement is needed, because executing another statement on the one
				// holding the open ResultSet would close that ResultSet and end the loop.
				Statement updateStatement = privateConnection.createStatement();
				updateStatement.executeUpdate(updatequery);
				updateStatement.close();
			};
			results.close();
			statement.close();
		} catch (Exception e) {
			e.printStackTrace();
			closeConnections();
		}
	}

	/**
	 * Opens the public database connection from system properties, unless
	 * one is already open.
	 */
	public void initPublicDBConnection() {
		String dbDriver = "com.mysql.jdbc.Driver";
		String dbURL = System.getProperty("caties.monitor.publicdb.url");
		String dbUserImpl = System.getProperty("caties.monitor.publicdb.user");
		String dbPasswd = System.getProperty("caties.monitor.publicdb.pass");
		try {
			// Loading the MySQL driver class registers it with DriverManager before getConnection
			// looks it up.
			Class.forName(dbDriver).newInstance();
			if (publicConnection == null)
				publicConnection = DriverManager.getConnection(dbURL,
						dbUserImpl, dbPasswd);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens the private database connection from system properties, unless
	 * one is already open.
	 */
	public void initPrivateDBConnection() {
		String dbDriver = "com.mysql.jdbc.Driver";
		String dbURL = System.getProperty("caties.monitor.privatedb.url");
		String dbUserImpl = System.getProperty("caties.monitor.privatedb.user");
		String dbPasswd = System.getProperty("caties.monitor.privatedb.pass");
		try {
			Class.forName(dbDriver).newInstance();
			if (privateConnection == null)
				privateConnection = DriverManager.getConnection(dbURL,
						dbUserImpl, dbPasswd);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Closes both connections and clears the references.
	 */
	public void closeConnections() {
		try {
			if (publicConnection != null)
				publicConnection.close();
			if (privateConnection != null)
				privateConnection.close();
		} catch (SQLException e) {

			e.printStackTrace();
		} finally {
			// References are cleared even when close throws, so a later init call opens a fresh
			// connection instead of keeping a closed one.
			publicConnection = null;
			privateConnection = null;
		}
	}

	public static void main(String[] args) {
		CaTIES_UUIdFiller monitor = new CaTIES_UUIdFiller();
		new Thread(monitor).start();
	}

}
