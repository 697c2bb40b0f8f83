/*
 * Does all its work in the constructor. It reads the connection's metadata and logs at debug level
 * the product name and version, then one line per table.
 */
package edu.jalvanex.oip.imcpl.server;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Logs a profile of the database behind a connection: its product and its tables.
 */
public class DbProfiler {

	static private Logger logger = Logger.getLogger( DbProfiler.class );

	public DbProfiler( Connection connection ) throws SQLException
	{
		DatabaseMetaData metaData = connection.getMetaData();
		logger.debug( new StringBuffer( metaData.getDatabaseProductName() ).append( " " ).append( metaData.getDatabaseProductVersion() ).toString() );
		// A null catalog and schema with the pattern % match tables in every schema; asking only
		// for type TABLE leaves out views and other table types.
		ResultSet tables = metaData.getTables( null, null, "%", new String[] { "TABLE" } );
		while ( tables.next() )
			logger.debug( new StringBuffer( "Table: " ).append( tables.getString( "TABLE_NAME" ) ).toString() );
		tables.close();
	}
}
