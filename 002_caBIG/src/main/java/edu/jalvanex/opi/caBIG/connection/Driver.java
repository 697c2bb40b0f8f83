/*
 * A JDBC driver that registers an instance of itself with DriverManager when the class loads.
 * connect treats the URL as an OGSA-DAI factory handle and caches the fetched factory per driver
 * instance together with that URL. Each call then creates a new GridDataService and, unless
 * security is turned off, sets message-encryption and authorization properties on its stub. The
 * service is then wrapped in a Connection. main runs one fixed query through a connection as a
 * usage example.
 */
package edu.jalvanex.opi.caBIG.connection;

import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;

import javax.xml.rpc.Stub;

import org.globus.ogsa.impl.security.authentication.Constants;
import org.globus.ogsa.impl.security.authorization.NoAuthorization;

import uk.org.ogsadai.client.toolkit.ActivityException;
import uk.org.ogsadai.client.toolkit.ActivityOutputException;
import uk.org.ogsadai.client.toolkit.DataFormatException;
import uk.org.ogsadai.client.toolkit.GridDataService;
import uk.org.ogsadai.client.toolkit.GridDataServiceFactory;
import uk.org.ogsadai.client.toolkit.MalformedHandleException;
import uk.org.ogsadai.client.toolkit.RequestException;
import uk.org.ogsadai.client.toolkit.ServiceCommsException;
import uk.org.ogsadai.client.toolkit.ServiceFetcher;
import uk.org.ogsadai.client.toolkit.activity.sql.SQLQuery;

/**
 * This is the main class of the OGSA-DAI driver.  This class is registered with DriverManager.
 * 
 * 
 */
public class Driver implements java.sql.Driver {
	/**
	 * Cached factory, reused by connect while the requested URL equals gridDataServiceFactoryUrl.
	 */
	private GridDataServiceFactory gridDataServiceFactory = null;  
	private String gridDataServiceFactoryUrl = null;
	
  static {
  	try { 
  		// Runs once at class load; the registered instance keeps its own factory cache, separate
  		// from instances made with new.
  		DriverManager.registerDriver(new Driver()); 
  	} catch (SQLException E) { 
  		// Turns the checked failure into an unchecked one, so class initialisation fails.
  		throw new RuntimeException("Can't register driver!"); 
  	}
  }
  public Driver() throws SQLException {
  }
  public int getMajorVersion() {
    return 0;
  }
  public int getMinorVersion() {
    return 0;
  }
  public boolean jdbcCompliant() { return true; }
  public boolean acceptsURL(String url) throws SQLException {
    // Returns true for any string, so this driver claims every URL offered to it.
    return true;
  }
  public java.sql.Connection connect(String url, Properties info) 
    throws SQLException {
	  try {
		// The factory is refetched only when none is cached or the URL changed: connect("A"), then
		// connect("A") reuses one factory, and a later connect("B") replaces it.
		if (gridDataServiceFactory==null || !url.equals(gridDataServiceFactoryUrl)) {
			gridDataServiceFactory = ServiceFetcher.getFactory(url);
			gridDataServiceFactoryUrl = url;
		}
	} catch (MalformedHandleException e) {
		// Thrown before the fields are assigned, so the previously cached factory and URL survive
		// a bad handle.
		throw new SQLException(e.getMessage(), e);
	}
	Connection ogsaDaiConnection = new Connection();  
	GridDataService gridDataService = null;
	try {
		// A new GridDataService is created on every connect, even when the factory is reused.
		gridDataService = this.gridDataServiceFactory.createGridDataService();

		//Allows for secure connection to be turned off by use of secure.connection = false
		String secureConnection = info.getProperty("secure.connection");
		// Security stays on unless the property is exactly "false"; a missing value or "FALSE"
		// keeps encryption.
		if (secureConnection==null || !secureConnection.equals("false")) {		
	        ((Stub) gridDataService.getGDSPortType())._setProperty("org.globus.security.secConv.msg.type", Constants.ENCRYPTION);
	        ((Stub) gridDataService.getGDSPortType())._setProperty("org.globus.ogsa.security.authorization", NoAuthorization.getInstance());
		}
	} catch (ServiceCommsException e) {
		throw new SQLException(e.getMessage(), e);
	}
	ogsaDaiConnection.setGridDataService(gridDataService);
    return ogsaDaiConnection;
  }
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) 
    throws SQLException {
    // Returns null rather than an empty array.
    return null;
  }
  public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }
  
  public static void main(String[] args) {
	  Driver driver = null; 
	try {
		driver = new Driver();
	} catch (SQLException e1) {
		e1.printStackTrace();
	}
	Connection connection = null;
	try {
		// System properties serve as the connection info, so -Dsecure.connection=false on the
		// command line turns security off.
		connection = (Connection)driver.connect(System.getProperty("factory.handle", "http://203.0.113.10:80/ogsa/services/caTIES/MySqlGDSF2"), System.getProperties());
	} catch (SQLException e1) {
		e1.printStackTrace();
	}
	GridDataService gridDataService = connection.getGridDataService();
	SQLQuery sqlQuery = new SQLQuery("select * from events");
	try {
		gridDataService.perform(sqlQuery);
	} catch (RequestException e) {
		e.printStackTrace();
	} catch (ActivityException e) {
		e.printStackTrace();
	} catch (ServiceCommsException e) {
		e.printStackTrace();
	}
	try {
		// The result set is fetched, then discarded.
		sqlQuery.getResultSet();
	} catch (ActivityOutputException e) {
		e.printStackTrace();
	} catch (DataFormatException e) {
		e.printStackTrace();
	}
  }
}
