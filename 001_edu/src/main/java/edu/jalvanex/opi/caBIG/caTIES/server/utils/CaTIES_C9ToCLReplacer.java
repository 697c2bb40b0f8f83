/*
 * Rewrites every "C9" to "CL" inside the encoded DOCUMENT_BINARY of each pathology_report row in
 * the public database, staging changed documents in a temp table `temppr` so an interrupted run
 * can pick up where it stopped. run() opens the public connection, creates the temp table, then
 * streams source rows with an ID above the highest staged ID, decoding, replacing and re-encoding
 * each one into temp. Only a full pass unlocks copying temp rows back by ID, and only a full copy
 * unlocks dropping the temp table. Both streaming steps read on the connection held in
 * publicConnection, then swap that field to a fresh connection for their writes.
 */
package edu.jalvanex.opi.caBIG.caTIES.server.utils;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_PropertyLoader;
import edu.jalvanex.opi.caBIG.common.CaBIG_LobUtilities;

import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

/**
 * Runnable so main can run the whole conversion on its own thread.
 */
public class CaTIES_C9ToCLReplacer  implements Runnable {

	private static final Logger logger = Logger.getLogger(CaTIES_C9ToCLReplacer.class);
	
	/**
	 * Values of these system properties are classpath resource names of Hibernate XML configs that
	 * hold the JDBC settings.
	 */
	public final static String PRIVATE_DATA_STORE_HANDLE= "caties.hibernate.private.cfg";
	public final static String PUBLIC_DATA_STORE_HANDLE= "caties.hibernate.public.cfg";
	
	private Connection privateConnection;
	private Connection publicConnection;
	
	/**
	 * Parameter 1 is the ID and parameter 2 the binary, relying on the column order of `temppr`
	 * (ID, then DOCUMENT_BINARY).
	 */
	private String insertIntoTempprSQL = "INSERT INTO `temppr` VALUE(?,?)";
	private String updateBinaryInRealSQL = "UPDATE pathology_report SET DOCUMENT_BINARY = ? WHERE ID = ?";
	private String updateCodeSetSQL = "UPDATE pathology_report SET CONCEPT_CODE_SET = REPLACE(CONCEPT_CODE_SET ,'C9','CL')";
	
	/**
	 * On an empty temp table max(ID) is NULL, which getInt reads as 0, so a fresh run scans from
	 * ID>0.
	 */
	private String getMaxIDFromTempSQL = "SELECT max(ID) FROM `temppr`";
	private String dropTempTableSQL = "DROP TABLE IF EXISTS `temppr`";
	
	/**
	 * Ends at "ID>" because replaceC9WithCL appends the resume ID and the ORDER BY clause.
	 */
	private String getBinaryFromRealSQL = "SELECT DOCUMENT_BINARY, ID FROM pathology_report WHERE ID>";
	private String getBinaryFromTempSQL = "SELECT DOCUMENT_BINARY, ID FROM `temppr` ORDER BY ID ASC";
	/**
	 * IF NOT EXISTS keeps rows staged by an earlier interrupted run; the primary key on ID makes a
	 * second insert of the same ID fail.
	 */
	private String createTempTableSQL = "CREATE TABLE IF NOT EXISTS `temppr` (" +
				"`ID` BIGINT(20) UNSIGNED NOT NULL," +
				"`DOCUMENT_BINARY` MEDIUMBLOB NOT NULL," +
				"PRIMARY KEY (`ID`)" +
				")";
	
	/**
	 * Set only when the conversion pass reads every row, and it gates the copy back;
	 * completedCopyFromTemp likewise gates dropping the temp table.
	 */
	private boolean completedConversion;
	private boolean completedCopyFromTemp;
	
	public CaTIES_C9ToCLReplacer() {
		super();
	}

	/**
	 * Order matters: each step depends on the previous one's table state, and the two flags stop a
	 * partial result from being copied or the staged data from being dropped.
	 */
	public void run() {
		initPublicDBConnection();
		
		createTempTable();
		
		replaceC9WithCL();
		
		if( completedConversion ){
			copyFromTempToRealTable();
		}
		
		if( completedCopyFromTemp ){
			dropTempTable();
		}
		
		closeConnections();
	}
	
	
	/**
	 * Builds the JDBC connection from the four connection.* property elements of the config XML.
	 * On any caught failure it prints the trace and leaves publicConnection as it was, so a failed
	 * reconnect keeps the previous value.
	 */
	public void initPublicDBConnection() {

		String hibernateFile = System
				.getProperty(PUBLIC_DATA_STORE_HANDLE);

		URL hibernateFileURL = getClass().getResource("/" + hibernateFile);

		SAXBuilder builder = new SAXBuilder();
		Document doc;
		try {
			doc = builder.build(hibernateFileURL);
			XPath path;
			String driverclass;
			String url;
			String userName;
			String password;

			path = XPath.newInstance("//property[@name='connection.driver_class']");
			driverclass = ((Element) path.selectSingleNode(doc)).getValue();

			path = XPath.newInstance("//property[@name='connection.url']");
			url = ((Element) path.selectSingleNode(doc)).getValue();

			path = XPath.newInstance("//property[@name='connection.username']");
			userName = ((Element) path.selectSingleNode(doc)).getValue();

			path = XPath.newInstance("//property[@name='connection.password']");
			password = ((Element) path.selectSingleNode(doc)).getValue();

			Class.forName(driverclass).newInstance();
			publicConnection = DriverManager.getConnection(url, userName, password);
			
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Same procedure as initPublicDBConnection, filling privateConnection; run does not call it.
	 */
	public void initPrivateDBConnection() {

		String hibernateFile = System
				.getProperty(PRIVATE_DATA_STORE_HANDLE);

		URL hibernateFileURL = getClass().getResource("/" + hibernateFile);

		SAXBuilder builder = new SAXBuilder();
		Document doc;
		try {
			doc = builder.build(hibernateFileURL);
			XPath path;
			String driverclass;
			String url;
			String userName;
			String password;

			path = XPath.newInstance("//property[@name='connection.driver_class']");
			driverclass = ((Element) path.selectSingleNode(doc)).getValue();

			path = XPath.newInstance("//property[@name='connection.url']");
			url = ((Element) path.selectSingleNode(doc)).getValue();

			path = XPath.newInstance("//property[@name='connection.username']");
			userName = ((Element) path.selectSingleNode(doc)).getValue();

			path = XPath.newInstance("//property[@name='connection.password']");
			password = ((Element) path.selectSingleNode(doc)).getValue();

			Class.forName(driverclass).newInstance();
			privateConnection = DriverManager.getConnection(url, userName, password);
			
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Resumes from the highest staged ID: if `temppr` already holds up to ID 500, the scan becomes
	 * "... WHERE ID>500 ORDER BY ID ASC", so ascending order is what makes max(ID) a valid resume
	 * point.
	 */
	private void replaceC9WithCL() {
		Connection firstConnection = null;
		
		try {
			
			if( publicConnection == null){
				return;
			}
			logger.info("Replacing C9 with CL and saving to TEMP");

			java.sql.Statement statement = publicConnection.createStatement(
					ResultSet.TYPE_FORWARD_ONLY, 
					ResultSet.CONCUR_READ_ONLY);
			
			// With MySQL Connector/J, a forward-only, read-only statement with fetch size
			// Integer.MIN_VALUE streams rows one by one instead of buffering them all. The
			// connection cannot run other statements until the stream is drained, which is why
			// inserts need a second connection.
			statement.setFetchSize(Integer.MIN_VALUE);	
			
			//determine what has already been done
			ResultSet resultSet = statement.executeQuery(getMaxIDFromTempSQL);
			resultSet.next();
			int maxid = resultSet.getInt(1);

			logger.info("Resuming from ID:" + Integer.toString(maxid));
			resultSet.close();

			String sql = new StringBuilder(getBinaryFromRealSQL).append(maxid).append(" ORDER BY ID ASC").toString();
			resultSet = statement.executeQuery(sql);

			int insertCount = 0;
			int processedCount = 0;
			// The streaming connection is kept here because initPublicDBConnection replaces the
			// field. It is closed once the result set is drained, or when an SQLException ends the run.
			firstConnection = publicConnection;

			//the streaming connection is busy with the result set, so writes go through a new one
			initPublicDBConnection();
			PreparedStatement preparedStatement = 
				publicConnection.prepareStatement(
						insertIntoTempprSQL);
			
			while (resultSet.next()) {
				
				String sprString = (String) CaBIG_LobUtilities.decodeLob(resultSet.getBytes(1));
				// Rows whose binary decodes to null are skipped and are not counted as processed.
				if(sprString == null){
					logger.info("document_binary = null for id:" + resultSet.getInt(2) + ". Skipping...");
					continue;
				}
				processedCount++;
				// Progress log every 100 processed rows, e.g. after 200 rows with 37 of them
				// changed it reports Processed: 200; Inserted:37.
				if(processedCount%100 == 0){
					logger.info("Processed: " + processedCount + "; Inserted:" + insertCount + "; Last ID:" + resultSet.getInt(2)); 
				}
				
				// Only documents that contain "C9" are staged, so unchanged rows never reach
				// `temppr` and are never rewritten later. "C9" has no regex metacharacters, so
				// replaceAll acts as a plain replace.
				if (sprString.contains("C9")) {
					sprString = sprString.replaceAll("C9", "CL");
					
					preparedStatement.setBytes(2, CaBIG_LobUtilities.encodeLob(sprString).getBytes());
					preparedStatement.setInt(1, resultSet.getInt(2));
					preparedStatement.executeUpdate();
					insertCount++;
				}
			}
			

			// Reached only if the loop ends without an SQLException.
			completedConversion = true;
			preparedStatement.close();

			logger.info("Finished all rows");

			resultSet.close();
			statement.close();
			
			// Closes the read connection; publicConnection now holds the write connection that the
			// later steps and closeConnections use.
			firstConnection.close();
			
		} catch (SQLException e) {
			e.printStackTrace();

			// Leaves staged rows in `temppr`, so the next run resumes after the highest staged ID.
			completedConversion = false;			
			closeStreamingConnection(firstConnection);
		}

	}
	
	/**
	 * A failure here is only printed; the max(ID) query in replaceC9WithCL then fails and blocks
	 * the later steps.
	 */
	private void createTempTable() {
		if( publicConnection == null){
			return;
		}
		try {
			
			java.sql.Statement statement = publicConnection.createStatement();
			statement.executeUpdate(createTempTableSQL);
			
			statement.close();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}	
	}
	
	private void dropTempTable() {

		logger.info("Deleting temp table");

		if( publicConnection == null){
			return;
		}
		try {
			
			java.sql.Statement statement = 
				publicConnection.createStatement();
			statement.executeUpdate(dropTempTableSQL);
			
			statement.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same stream-and-swap pattern as replaceC9WithCL. Staged bytes are written back
	 * unchanged by ID, so rerunning after a failed copy rewrites rows already done with identical
	 * values.
	 */
	private void copyFromTempToRealTable() {
		Connection firstConnection = null;

		try {
			
			if( publicConnection == null){
				return;
			}
			
			logger.info("Copying from TEMP into REAL PR");

			java.sql.Statement statement = publicConnection.createStatement(
					ResultSet.TYPE_FORWARD_ONLY, 
					ResultSet.CONCUR_READ_ONLY);
			
			statement.setFetchSize(Integer.MIN_VALUE);	
			ResultSet resultSet = statement.executeQuery(getBinaryFromTempSQL);

			int count = 0;
			firstConnection = publicConnection;
			initPublicDBConnection();
			PreparedStatement preparedStatement = 
				publicConnection.prepareStatement(
						updateBinaryInRealSQL);
			
			while (resultSet.next()) {
				preparedStatement.setBytes(1, resultSet.getBytes(1));
				preparedStatement.setInt(2, resultSet.getInt(2));
				preparedStatement.executeUpdate();
				
				count++;
				
				if(count%100 == 0){
					logger.info("Updated " + count + " rows(id:" + resultSet.getInt(2) + ")");
				}
			}
			
			completedCopyFromTemp = true;
			preparedStatement.close();
			
			logger.info("Finished all rows");

			resultSet.close();
			statement.close();
			
			firstConnection.close();
			
		} catch (SQLException e) {
			e.printStackTrace();

			completedCopyFromTemp = false;
			closeStreamingConnection(firstConnection);
		}
		
	}
	
	/**
	 * Skips null and the case where the failure struck before the swap, when the streaming
	 * connection is still the field and closeConnections will close it.
	 */
	private void closeStreamingConnection(Connection firstConnection) {
		if (firstConnection == null || firstConnection == publicConnection) {
			return;
		}
		try {
			firstConnection.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The fields are nulled in finally even if a close throws; if closing the public connection
	 * throws, the private one is not closed.
	 */
	public void closeConnections(){
		
		try {
			if( publicConnection != null){
				publicConnection.close();
			}
			
			if( privateConnection != null){
				privateConnection.close();
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally{
			publicConnection = null;
			privateConnection = null;
		}
		
	}

	
	/**
	 * The property loader is constructed for its side effects before the worker starts, and the
	 * instance is discarded.
	 */
	public static void main(String[] args) {
	
		new CaTIES_PropertyLoader();
		
		CaTIES_C9ToCLReplacer monitor = new CaTIES_C9ToCLReplacer();
		new Thread(monitor).start();

	}
}
