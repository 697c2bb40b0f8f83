/*
 * Replaces characters whose codes are 29, 0, 7, 15 or 12 with spaces in document_text, in
 * pathology_report (public database) and identified_pathology_report (private database). run reads
 * two system properties and, for each one set to "true", opens that database and cleans its table,
 * then closes both connections. Each clean method reads id and text for every row, scans the text,
 * and writes back only the rows it changed through a prepared UPDATE on the same connection.
 */
package edu.jalvanex.opi.caBIG.caTIES.server.utils;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_PropertyLoader;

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
 * Runnable so main can run the cleaning on its own thread.
 */
public class CaTIES_DocumentTextCleaner  implements Runnable {

	private static final Logger logger = Logger.getLogger(CaTIES_DocumentTextCleaner.class);
	
	/**
	 * System property names whose values are classpath resource names of the Hibernate XML configs
	 * read by the init methods.
	 */
	public final static String PUBLIC_DATA_STORE_HANDLE= "caties.hibernate.public.cfg";
	public final static String PRIVATE_DATA_STORE_HANDLE= "caties.hibernate.private.cfg";
	
	private Connection publicConnection;
	private Connection privateConnection;
		
	public CaTIES_DocumentTextCleaner() {
		super();
	}

	/**
	 * Each flag must be exactly "true" (case-sensitive); an absent property skips that database.
	 * Public is cleaned before private.
	 */
	public void run() {
			
		String cleanPublic = System.getProperty("caties.cleaner.cleanPublic");
		String cleanPrivate = System.getProperty("caties.cleaner.cleanPrivate");
		
		if( cleanPublic != null && cleanPublic.equals("true") ){
			initPublicDBConnection();
			cleanPublic();
		}

		
		if( cleanPrivate != null && cleanPrivate.equals("true")){
			initPrivateDBConnection();
			cleanPrivate();
		}
		
		
		
		closeConnections();
	}
	
	
	/**
	 * Any SQLException ends the whole pass after printing its trace; rows already updated keep
	 * their changes.
	 */
	private void cleanPrivate() {
		
		logger.info("Cleaning Private Documents");
		
		try {
			
			if( privateConnection == null){
				return;
			}
			
			String query = "SELECT id,document_text FROM identified_pathology_report";
			String update = "UPDATE identified_pathology_report SET document_text = ? WHERE id = ?";
			
			ResultSet resultSet = null;
			
			Statement statement = privateConnection.createStatement();
			resultSet = statement.executeQuery(query);
			
			PreparedStatement preparedStatement = 
				privateConnection.prepareStatement(update);
			
			int cleanCount = 0;
			// Each row gets an INFO log whether or not anything changes.
			while(resultSet.next()){
				String text = resultSet.getString("document_text");
				int id = resultSet.getInt("id");
							
				boolean dirty = false;
				logger.info("Checking Report(ID=" + id + ")");
				// Null text is treated as empty, so it is never marked dirty or written back.
				StringBuffer sb = new StringBuffer(text == null ? "" : text);
				for(int idx = 0; idx < sb.length(); idx++){
					if(sb.charAt(idx) == 29 || 
							sb.charAt(idx) == 0 ||
							sb.charAt(idx) == 7||
							sb.charAt(idx) == 15||
							sb.charAt(idx) == 12){
						logger.info("Found bad character at:" + idx);
						sb.setCharAt(idx, ' ');
						dirty = true;
						// Counts characters, not rows: a row with three bad characters adds 3.
						cleanCount++;
					}
				}
				
				text = sb.toString();
				
				// Only changed rows are written, so clean rows are never updated.
				if(dirty){
					preparedStatement.setString(1, text);
					preparedStatement.setInt(2, id);
					preparedStatement.executeUpdate();
				}
			}
			
			logger.info("Cleaned " + cleanCount + " bad characters");
			
			preparedStatement.close();
			resultSet.close();
			statement.close();

		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}


	/**
	 * Mirrors cleanPrivate on the public connection and the pathology_report table.
	 */
	private void cleanPublic() {
		
		logger.info("Cleaning Public Documents");
		
		try {
			
			if( publicConnection == null){
				return;
			}
			
			String query = "SELECT id,document_text FROM pathology_report";
			String update = "UPDATE pathology_report SET document_text = ? WHERE id = ?";
			
			ResultSet resultSet = null;
			
			Statement statement = publicConnection.createStatement();
			resultSet = statement.executeQuery(query);
			
			PreparedStatement preparedStatement = 
				publicConnection.prepareStatement(update);
			
			int cleanCount = 0;
			while(resultSet.next()){
				String text = resultSet.getString("document_text");
				int id = resultSet.getInt("id");
							
				boolean dirty = false;
				logger.info("Checking Report(ID=" + id + ")");
				StringBuffer sb = new StringBuffer(text == null ? "" : text);
				for(int idx = 0; idx < sb.length(); idx++){
					if(sb.charAt(idx) == 29 || 
							sb.charAt(idx) == 0 ||
							sb.charAt(idx) == 7||
							sb.charAt(idx) == 15||
							sb.charAt(idx) == 12){
						logger.info("Found bad character at:" + idx);
						sb.setCharAt(idx, ' ');
						dirty = true;
						cleanCount++;
					}
				}
				
				text = sb.toString();
				
				if(dirty){
					preparedStatement.setString(1, text);
					preparedStatement.setInt(2, id);
					preparedStatement.executeUpdate();
				}
			}
			
			logger.info("Cleaned " + cleanCount + " bad characters");
			
			preparedStatement.close();
			resultSet.close();
			statement.close();

		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Reads driver, URL, user name and password from the connection.* property elements of the
	 * config XML and connects. On any caught failure it prints the trace and leaves
	 * publicConnection unset, which makes cleanPublic return early.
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
	 * Same procedure as initPublicDBConnection, filling privateConnection; on failure cleanPrivate
	 * returns early.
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
		
		CaTIES_DocumentTextCleaner monitor = new CaTIES_DocumentTextCleaner();
		new Thread(monitor).start();

	}
}
