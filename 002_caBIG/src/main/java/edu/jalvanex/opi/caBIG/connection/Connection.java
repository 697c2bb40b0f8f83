/*
 * A JDBC connection whose only state is an OGSA-DAI GridDataService handle, which its creator sets
 * through setGridDataService after construction. The createStatement and prepareStatement
 * factories pass this connection and the handle, as it stands at the time of the call, to
 * Statement or PreparedStatement. prepareCall builds a CallableStatement from the SQL and
 * result-set options alone. getMetaData returns a fresh DatabaseMetaData object. Transaction,
 * savepoint, catalog, type-map, warning and JDBC 4 members log or do nothing and return fixed
 * values (0, false or null), never touching the handle.
 */
package edu.jalvanex.opi.caBIG.connection;

import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Map;

import org.apache.log4j.Logger;

import uk.org.ogsadai.client.toolkit.GridDataService;

/**
 * Implements java.sql.Connection
 * 
 */

public class Connection implements java.sql.Connection {

    /** the logger for connection */
    private static final Logger logger = Logger.getLogger(Connection.class);

    /** the grid data service handle */
    private GridDataService gridDataService = null;

    /**
     * Creates a new connection
     * 
     */
    public Connection() {
        // The handle stays null here, so setGridDataService must be called before any statement
        // factory if statements are to receive a usable service.
        logger.debug("Building a connection...");
    }

    /**
     * Returns the GridDataService for this Connection
     * 
     * @return the GridDataService for this Connection
     */
    public GridDataService getGridDataService() {
        logger.debug(" getGridDataService() ");
        // Returns null until setGridDataService has been called.
        return gridDataService;
    }

    /**
     * Sets the GridDataService for this Connection.
     * 
     * @param gridDataService
     *            The GridDataService for this Connection.
     */
    public void setGridDataService(GridDataService gridDataService) {
        logger.debug(" setGridDataService(GridDataService gridDataService) ");
        // Statement factories read this field on each call, so statements created after a
        // replacement get the new handle, while statements created earlier were passed the
        // previous one.
        this.gridDataService = gridDataService;
    }

    //---------------------------------------------------------------------
    // Implementation of java.sql.Connection
    //---------------------------------------------------------------------

    /*
     * @see java.sql.Connection#getHoldability()
     */
    public int getHoldability() throws SQLException {
        logger.debug(" getHoldability() throws SQLException ");
        // Returns 0 whatever setHoldability was given, because setHoldability keeps no value.
        return 0;
    }

    /*
     * @see java.sql.Connection#getTransactionIsolation()
     */
    public int getTransactionIsolation() throws SQLException {
        logger.debug(" getTransactionIsolation() throws SQLException ");
        // 0 is the value of Connection.TRANSACTION_NONE; it is returned regardless of any
        // setTransactionIsolation call, since that setter stores nothing.
        return 0;
    }

    /*
     * @see java.sql.Connection#clearWarnings()
     */
    public void clearWarnings() throws SQLException {
        // TODO Implement clearWarnings() for Connection
        logger.debug(" clearWarnings() throws SQLException ");
    }

    /*
     * @see java.sql.Connection#close()
     */
    public void close() throws SQLException {
        // TODO Implement close() for Connection
        logger.debug(" close() throws SQLException ");
    }

    /*
     * @see java.sql.Connection#commit()
     */
    public void commit() throws SQLException {
        // TODO Implement commit() for Connection
        logger.debug(" commit() throws SQLException ");
    }

    /*
     * @see java.sql.Connection#rollback()
     */
    public void rollback() throws SQLException {
        // TODO Implement rollback() for Connection
        logger.debug(" rollback() throws SQLException ");
    }

    /*
     * @see java.sql.Connection#getAutoCommit()
     */
    public boolean getAutoCommit() throws SQLException {
        // TODO Implement getAutoCommit() for Connection
        logger.debug(" getAutoCommit() throws SQLException ");
        // Returns false even after setAutoCommit(true), since that setter only logs; commit and
        // rollback likewise only log.
        return false;
    }

    /*
     * @see java.sql.Connection#isClosed()
     */
    public boolean isClosed() throws SQLException {
        // TODO Implement isClosed() for Connection
        logger.debug(" isClosed() throws SQLException ");
        // close only logs and no closed flag exists, so this returns false even after close has
        // been called.
        return false;
    }

    /*
     * @see java.sql.Connection#isReadOnly()
     */
    public boolean isReadOnly() throws SQLException {
        // TODO Implement isReadOnly() for Connection
        logger.debug(" isReadOnly() throws SQLException ");
        // Returns false regardless of setReadOnly, which keeps no value.
        return false;
    }

    /*
     * @see java.sql.Connection#setHoldability(int)
     */
    public void setHoldability(int holdability) throws SQLException {
        // TODO Implement setHoldability() for Connection
        logger.debug(" setHoldability(int holdability) throws SQLException ");
    }

    /*
     * @see java.sql.Connection#setTransactionIsolation(int)
     */
    public void setTransactionIsolation(int level) throws SQLException {
        // TODO Implement setTransactionIsolation() for Connection
        logger
                .debug(" setTransactionIsolation(int level) throws SQLException ");
    }

    /*
     * @see java.sql.Connection#setAutoCommit(boolean)
     */
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        // TODO Implement setAutoCommit() for Connection
        logger
                .debug(" setAutoCommit(boolean autoCommit) throws SQLException ");
    }

    /*
     * @see java.sql.Connection#setReadOnly(boolean)
     */
    public void setReadOnly(boolean readOnly) throws SQLException {
        // TODO Implement setReadOnly() for Connection
        logger.debug(" setReadOnly(boolean readOnly) throws SQLException ");
    }

    /*
     * @see java.sql.Connection#getCatalog()
     */
    public String getCatalog() throws SQLException {
        // TODO Implement getCatalog() for Connection
        logger.debug(" getCatalog() throws SQLException ");
        // Returns null whatever catalog was passed to setCatalog.
        return null;
    }

    /*
     * @see java.sql.Connection#setCatalog(java.lang.String)
     */
    public void setCatalog(String catalog) throws SQLException {
        // TODO Implement setCatalog() for Connection
        logger.debug(" setCatalog(String catalog) throws SQLException ");
    }

    /*
     * @see java.sql.Connection#getMetaData()
     */
    public java.sql.DatabaseMetaData getMetaData() throws SQLException {
        // Builds a new DatabaseMetaData on each call without passing it this connection or the
        // handle, and without logging.
        return new DatabaseMetaData();
    }

    /*
     * @see java.sql.Connection#getWarnings()
     */
    public SQLWarning getWarnings() throws SQLException {
        // TODO Implement getWarnings() for Connection
        logger.debug(" getWarnings() throws SQLException ");
        // A null result means "no warnings" under JDBC, consistent with clearWarnings having
        // nothing to clear.
        return null;
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#setSavepoint()
     */
    public java.sql.Savepoint setSavepoint() throws SQLException {
        logger.debug(" setSavepoint() throws SQLException ");
        // The caller gets null rather than a Savepoint, so passing the result on to
        // releaseSavepoint or rollback(Savepoint) passes null, and both of those only log.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.Connection#releaseSavepoint(java.sql.Savepoint)
     */
    public void releaseSavepoint(java.sql.Savepoint savepoint) throws SQLException {
        // Logs only; the savepoint argument is not examined.
        logger
                .debug(" releaseSavepoint(Savepoint savepoint) throws SQLException ");
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#rollback(java.sql.Savepoint)
     */
    public void rollback(java.sql.Savepoint savepoint) throws SQLException {
        // Logs only; no work is undone on the service.
        logger.debug("Called rollback(Savepiont savepoint");
    }

    /*
     * @see java.sql.Connection#createStatement()
     */
    public java.sql.Statement createStatement() throws SQLException {
        // Passes the handle as currently set; if setGridDataService has not run yet, the Statement
        // receives null.
        return new Statement(this, this.gridDataService);
    }

    /*
     * @see java.sql.Connection#createStatement(int, int)
     */
    public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency)
            throws SQLException {
        // The type and concurrency values are forwarded unchecked; any validation is left to
        // Statement.
        return new Statement(this, this.gridDataService,
                resultSetType, resultSetConcurrency);
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#createStatement(int, int, int)
     */
    public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        // Holdability is forwarded to the Statement even though this connection's getHoldability
        // reports 0.
        return new Statement(this, this.gridDataService, resultSetType,
                resultSetConcurrency, resultSetHoldability);
    }

    /*
     * @see java.sql.Connection#getTypeMap()
     */
    public Map getTypeMap() throws SQLException {
        // TODO Implement getTypeMap() for Connection
        logger.debug(" getTypeMap() throws SQLException ");
        // Returns null rather than an empty map; setTypeMap keeps nothing.
        return null;
    }

    /*
     * @see java.sql.Connection#setTypeMap(java.util.Map)
     */
    public void setTypeMap(Map map) throws SQLException {
        // TODO Implement setTypeMap() for Connection
        logger.debug(" setTypeMap(Map map) throws SQLException ");
    }

    /*
     * @see java.sql.Connection#nativeSQL(java.lang.String)
     */
    public String nativeSQL(String sql) throws SQLException {
        // TODO Implement nativeSQL() for Connection
        logger.debug(" nativeSQL(String sql) throws SQLException ");
        // Returns null rather than the SQL it was given.
        return null;
    }

    /*
     * @see java.sql.Connection#prepareCall(java.lang.String)
     */
    public java.sql.CallableStatement prepareCall(String sql) throws SQLException {
        // Unlike the other factories, the CallableStatement gets only the SQL text, with neither
        // this connection nor the grid data service handle.
        return new CallableStatement(sql);
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#prepareCall(java.lang.String, int, int)
     */
    public java.sql.CallableStatement prepareCall(String sql, int resultSetType,
            int resultSetConcurrency) throws SQLException {
        // Only the SQL and the two result-set options reach the CallableStatement.
        return new CallableStatement(sql, resultSetType,
                resultSetConcurrency);
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#prepareCall(java.lang.String, int, int, int)
     */
    public java.sql.CallableStatement prepareCall(String sql, int resultSetType,
            int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        // Holdability is passed along with the SQL, but still no connection or handle.
        return new CallableStatement(sql, resultSetType,
                resultSetConcurrency, resultSetHoldability);
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#prepareStatement(java.lang.String)
     */
    public java.sql.PreparedStatement prepareStatement(String sql) throws SQLException {
        // The PreparedStatement receives this connection, the current handle and the SQL text.
        return new PreparedStatement(this,
                this.gridDataService, sql);
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#prepareStatement(java.lang.String, int)
     */
    public java.sql.PreparedStatement prepareStatement(String sql,
            int autoGeneratedKeys) throws SQLException {
        return new PreparedStatement(this,
                this.gridDataService, sql, autoGeneratedKeys);
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#prepareStatement(java.lang.String, int, int)
     */
    public java.sql.PreparedStatement prepareStatement(String sql, int resultSetType,
            int resultSetConcurrency) throws SQLException {
        // Same as the single-argument form, plus the result-set type and concurrency.
        return new PreparedStatement(this,
                this.gridDataService, sql, resultSetType, resultSetConcurrency);
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#prepareStatement(java.lang.String, int, int, int)
     */
    public java.sql.PreparedStatement prepareStatement(String sql, int resultSetType,
            int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        // All three result-set options are forwarded to PreparedStatement unchanged.
        return new PreparedStatement(this,
                this.gridDataService, sql, resultSetType, resultSetConcurrency,
                resultSetHoldability);
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#prepareStatement(java.lang.String, int[])
     */
    public java.sql.PreparedStatement prepareStatement(String sql, int[] columnIndexes)
            throws SQLException {
        logger.debug("Called prepareStatement(String sql, int[] columnIndexes)");
        // Returns null instead of building a PreparedStatement, so a caller using the column-index
        // form gets no statement object.
        return null;
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#setSavepoint(java.lang.String)
     */
    public java.sql.Savepoint setSavepoint(String name) throws SQLException {
        logger.debug("Called setSavepoint");
        // The name is ignored and null is returned, as in the unnamed setSavepoint.
        return null;
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#prepareStatement(java.lang.String, java.lang.String[])
     */
    public java.sql.PreparedStatement prepareStatement(String sql, String[] columnNames)
            throws SQLException {
        logger.debug("Called prepareStatement(String sql, int[] columnNames)");
        // Returns null for the column-name form, the same as the column-index form.
        return null;
    }

    //---------------------------------------------------------------------
    // JDBC 4 members of java.sql.Connection
    //---------------------------------------------------------------------

    public void abort(java.util.concurrent.Executor executor) throws SQLException {}
    /**
     * Each factory for a JDBC object type (array, blob, clob, nclob, SQLXML and struct) returns
     * null.
     */
    public java.sql.Array createArrayOf(String typeName, Object[] elements) throws SQLException { return null; }
    public java.sql.Blob createBlob() throws SQLException { return null; }
    public java.sql.Clob createClob() throws SQLException { return null; }
    public java.sql.NClob createNClob() throws SQLException { return null; }
    public java.sql.SQLXML createSQLXML() throws SQLException { return null; }
    public java.sql.Struct createStruct(String typeName, Object[] attributes) throws SQLException { return null; }
    /**
     * No client info is kept; both getters return null, and both setters accept values without
     * storing them.
     */
    public java.util.Properties getClientInfo() throws SQLException { return null; }
    public String getClientInfo(String name) throws SQLException { return null; }
    /**
     * Under JDBC, 0 means no network timeout; it is returned whatever setNetworkTimeout was given.
     */
    public int getNetworkTimeout() throws SQLException { return 0; }
    /**
     * Returns null, and setSchema stores nothing.
     */
    public String getSchema() throws SQLException { return null; }
    /**
     * Returns false for every timeout, even when a handle is set.
     */
    public boolean isValid(int timeout) throws SQLException { return false; }
    /**
     * Reports no wrapped interfaces, and unwrap returns null for any class.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException { return false; }
    public void setClientInfo(java.util.Properties properties) throws java.sql.SQLClientInfoException {}
    public void setClientInfo(String name, String value) throws java.sql.SQLClientInfoException {}
    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {}
    public void setSchema(String schema) throws SQLException {}
    public <T> T unwrap(Class<T> iface) throws SQLException { return null; }

}
