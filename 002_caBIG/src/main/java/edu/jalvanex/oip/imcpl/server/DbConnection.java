/*
 * Opens one JDBC connection in the constructor and keeps it until closeConnection is called.
 * Callers share it through getConnection, and a failure to load the driver or to connect is thrown
 * from the constructor.
 */
package edu.jalvanex.oip.imcpl.server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * A JDBC connection opened from the properties driver, url, userName and password.
 */
public class DbConnection {

	private Connection connection = null;

	public DbConnection( Properties properties ) throws ClassNotFoundException, SQLException
	{
		// Loading the driver class by name registers it with DriverManager before the URL is
		// resolved.
		Class.forName( properties.getProperty( "driver" ) );
		connection = DriverManager.getConnection( properties.getProperty( "url" ),
				properties.getProperty( "userName" ), properties.getProperty( "password" ) );
	}

	public Connection getConnection()
	{
		return connection;
	}

	public void closeConnection() throws SQLException
	{
		connection.close();
	}
}
