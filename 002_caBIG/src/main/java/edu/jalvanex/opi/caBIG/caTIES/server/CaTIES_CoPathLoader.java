/*
 * Opens a Sybase connection, runs two diagnostic queries and closes it. The driver class and URL
 * come from system properties with built-in defaults; the credentials come from static fields.
 * main must set those static credentials before construction, because the constructor connects at
 * once. The first query stores a matched government number in the static govtNum. The second logs
 * a row count for each table in tableNames under schemaName. A private Oracle path passes a
 * property set to DbConnection and profiles the resulting connection with DbProfiler.
 */
package edu.jalvanex.opi.caBIG.caTIES.server;

import edu.jalvanex.oip.imcpl.server.DbConnection;
import edu.jalvanex.oip.imcpl.server.DbProfiler;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.apache.log4j.Logger;

public class CaTIES_CoPathLoader 
{
	/**
	 * The Log4J logger.
	 */
	static private Logger logger = Logger.getLogger( CaTIES_CoPathLoader.class );

	/**
	 * Holds the value from the last row read by processTestQueryOne; it stays an empty string if
	 * no row matches or the query fails.
	 */
	public static String govtNum = "";
	
	/**
	 * These four credentials are set only by main from its arguments, so they are null if the
	 * class is constructed any other way.
	 */
	private static String oracleUserName = null;
	
	private static String oraclePassword = null;
	
	private static String syBaseUserName = null;
	
	private static String syBasePassword = null;
	
	private Connection conn = null;
	
	private String schemaName = "sur.dbo";
	
	/**
	 * Each name is qualified with schemaName and a dot before querying, for example
	 * "sur.dbo.c_specimen_ph".
	 */
	private String [] tableNames = { "r_pat_demograph", "c_specimen_ph", "cp_synoptic_value" };
	
	/**
	 * The standard constructor. 
	 *
	 */
	public CaTIES_CoPathLoader() 
	{
		// For now, connect to SyBase and run queries.
		testSyBaseConnection();
	}

	private void testOracleConnection()
	{
		try
		{
			// Build the connection configuration.
			Properties properties = new Properties();

			properties.put( "driver", "oracle.jdbc.driver.OracleDriver" );
			properties.put( "url", "jdbc:oracle:thin:@203.0.113.46:1521:testdb" );
			properties.put( "userName", oracleUserName );
			properties.put( "password", oraclePassword );
			
			// Create a connection.
			DbConnection dbConnection = new DbConnection( properties );
						
			// Profile the database.
			DbProfiler dbProfiler = new DbProfiler( dbConnection.getConnection() );
			
			// Close the connection.
			dbConnection.closeConnection();
		}
		catch ( Exception x )
		{
			x.printStackTrace();
		}
	}
	
	private void testSyBaseConnection()
	{
		try
		{
	        Class.forName( System.getProperty( "copath.sybase.driver", "com.sybase.jdbc2.jdbc.SybDriver" ) );
	        
	        // A copath.sybase.url system property overrides the default URL.
	        conn = DriverManager.getConnection( System.getProperty( "copath.sybase.url", "jdbc:sybase:Tds:203.0.113.11:5000" ), syBaseUserName, syBasePassword );
	        
	        processTestQueryOne();
	        
	        processTestQueryTwo();
	        
	        conn.close();
	    } 
		catch ( ClassNotFoundException e )
		{
	        e.printStackTrace();
	    } 
		catch ( SQLException e )
		{
	        e.printStackTrace();
	    }
		finally
		{
        	// If an exception skipped the close above, the connection is closed here; the isClosed
        	// check avoids a second close after the normal path.
        	try
        	{
        		if ( ( conn != null ) && ( conn.isClosed() == false ) )
        			conn.close();
        	}
        	catch ( Exception x )
        	{
        		x.printStackTrace();
        	}
		}
	}

	private void processTestQueryOne()
	{
		try
        {
        	Statement stmt = conn.createStatement();
        	
        	String st = new String( "SELECT \"govt_num\" FROM sur.dbo.r_pat_demograph where \"govt_num\" = '000-00-0000'" );
        	logger.debug( new StringBuffer( "Query: " ).append( st ).toString() );
        	ResultSet rs = stmt.executeQuery( st );

        	while ( rs.next() )
        	{
        		// The loop overwrites govtNum on every row, so with several matches the last row
        		// read wins.
        		govtNum = rs.getString( "\"govt_num\"" );
        		logger.debug( new StringBuffer( "GovtNum: " ).append( govtNum ).toString() );
        	}
        }
		catch ( Exception e )
		{
        	logger.debug( new StringBuffer( "An exception occurred." ).append( e ).toString() );
        }
	}

	private void processTestQueryTwo()
	{
		try
        {
			for ( int idx = 0; idx < tableNames.length; idx++ )
			{
				String tableName = tableNames[ idx ];
				
				Statement stmt = conn.createStatement();
				
				// For the first table this yields "SELECT count(*) as theCount FROM
				// sur.dbo.r_pat_demograph"; the alias lets getInt read the count by name.
				String st = new StringBuffer( "SELECT count(*) as theCount FROM " ).append( schemaName ).append( "." ).append( tableName ).toString();
				
				logger.debug( new StringBuffer( "Query: " ).append( st ).toString() );
				
				ResultSet rs = stmt.executeQuery( st );
				
				while ( rs.next() )
				{
					int theCount = rs.getInt( "theCount" );
					
					logger.debug( new StringBuffer( tableName ).append( " has : " ).append( theCount ).append( " records." ).toString() );
				}
				
				stmt.close();
			}
		}
		catch ( Exception e )
		{
        	// One catch wraps the whole loop, so a failure on one table stops the counting of all
        	// later tables.
        	logger.debug( new StringBuffer( "An exception occurred." ).append( e ).toString() );
        }
	}

	/**
	 * This method is used for testing. It can be run like any Java 
	 * application and its output may be seen at the console. 
	 * 
	 * @param args - the Oracle user name and password, followed by
	 *               the SyBase user name and password.
	 */
	public static void main( String [] args )
	{
		// Set the user names and passwords.
		oracleUserName = args[ 0 ];
		oraclePassword = args[ 1 ];
		
		// args must hold four entries: Oracle user, Oracle password, Sybase user, Sybase password.
		// With fewer, these reads throw before any connection is opened.
		syBaseUserName = args[ 2 ];
		syBasePassword = args[ 3 ];
		
		// Create a new database connection.
		new CaTIES_CoPathLoader();
	}
}
