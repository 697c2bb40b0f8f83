package edu.jalvanex.opi.caBIG.connection;

import java.sql.SQLException;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;

import uk.org.ogsadai.client.toolkit.GridDataService;
import uk.org.ogsadai.client.toolkit.GridDataServiceFactory;
import uk.org.ogsadai.client.toolkit.MalformedHandleException;
import uk.org.ogsadai.client.toolkit.ServiceCommsException;
import uk.org.ogsadai.client.toolkit.ServiceFetcher;

/**
 * Hibernate ConnectionProvider used in conjunction with Hibernate Session
 * Factory to obtain a JDBC like connection.
 * 
 */
public class ConnectionProvider implements
        org.hibernate.connection.ConnectionProvider {
    
    /** the logger for connection provider */
    private static Logger logger = Logger
            .getLogger(ConnectionProvider.class);
    
    /** the grid data service factory for making the connection */
    private GridDataServiceFactory gridDataServiceFactory = null; 

    /**
     * Constructor for a ConnectionProvider.
     * 
     */
    public ConnectionProvider() {
        logger.debug("Creating a ConnectionProvider.");
    }

    /* (non-Javadoc)
     * @see org.hibernate.connection.ConnectionProvider#close()
     */
    public void close() {
        // Do Nothing
    }

    /* (non-Javadoc)
     * @see org.hibernate.connection.ConnectionProvider#closeConnection(java.sql.Connection)
     */
    public void closeConnection(java.sql.Connection conn) {
        // Do Nothing
    }

    /* (non-Javadoc)
     * @see org.hibernate.connection.ConnectionProvider#configure(java.util.Properties)
     */
    public void configure(Properties props) {
        String factoryHandle = props.getProperty("factory.handle");
        try {
            gridDataServiceFactory = ServiceFetcher.getFactory(factoryHandle);
        } catch (MalformedHandleException e) {
            throw new HibernateException(e.getMessage(), e);
        }
    }

    /* (non-Javadoc)
     * @see org.hibernate.connection.ConnectionProvider#getConnection()
     */
    public java.sql.Connection getConnection() throws SQLException {
        Connection ogsaDaiConnection = new Connection();
        GridDataService gridDataService = null;
        
        try {
            gridDataService = this.gridDataServiceFactory.createGridDataService();
        } catch (ServiceCommsException e) {
            throw new SQLException(e.getMessage(), e);
        }
        
        ogsaDaiConnection.setGridDataService(gridDataService);
        
        return ogsaDaiConnection;
    }

    /* (non-Javadoc)
     * @see org.hibernate.connection.ConnectionProvider#supportsAggressiveRelease()
     */
    public boolean supportsAggressiveRelease() {
        return false;
    }
}
