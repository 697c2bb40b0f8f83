/*
 * Runs SQL text given to executeQuery or executeUpdate as an SQLQuery or SQLUpdate activity,
 * performed on the GridDataService passed in at construction, and keeps the outcome of the latest
 * call for getResultSet and getUpdateCount. A query stores its result set and resets the count to
 * -1. An update clears the result set and stores the row count parsed from the activity's output.
 * Any exception from perform is rethrown as an SQLException with the same message and cause. The
 * constructors that take type, concurrency and holdability discard those values, and every
 * Statement method outside this path throws SQLFeatureNotSupportedException.
 */
package edu.jalvanex.opi.caBIG.connection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

import uk.org.ogsadai.client.toolkit.GridDataService;
import uk.org.ogsadai.client.toolkit.activity.sql.SQLQuery;
import uk.org.ogsadai.client.toolkit.activity.sql.SQLUpdate;

/**
 * Implements java.sql.Statement: each statement runs as an SQL activity on the connection's
 * GridDataService. What the activities cannot carry is not supported.
 */
public class Statement implements java.sql.Statement {

    /**
     * Only handed back by getConnection; no activity in this class goes through it.
     */
    protected final Connection connection;

    /**
     * Every activity of this statement is performed here; it is protected so subclasses can run
     * their own activities on the same service.
     */
    protected final GridDataService gridDataService;

    /**
     * Holds the result of the latest successful query. It is null before any query, after an
     * update and after close.
     */
    private ResultSet resultSet = null;

    /**
     * -1 is the JDBC value for "no update count", kept whenever the latest successful call was a
     * query or nothing has run yet.
     */
    private int updateCount = -1;

    public Statement(Connection connection, GridDataService gridDataService) {
        this.connection = connection;
        this.gridDataService = gridDataService;
    }

    public Statement(Connection connection, GridDataService gridDataService, int resultSetType,
            int resultSetConcurrency) {
        // The result set type and concurrency are dropped, so getResultSetType and
        // getResultSetConcurrency cannot report them and throw instead.
        this(connection, gridDataService);
    }

    public Statement(Connection connection, GridDataService gridDataService, int resultSetType,
            int resultSetConcurrency, int resultSetHoldability) {
        // Holdability is dropped along with type and concurrency.
        this(connection, gridDataService);
    }

    /**
     * Performs the query; its rows come back detached from the service.
     */
    protected ResultSet query(SQLQuery query) throws SQLException {
        // If perform or getResultSet throws, both fields keep the values from the previous call.
        try {
            gridDataService.perform(query);
            resultSet = query.getResultSet();
        } catch (Exception x) {
            throw new SQLException(x.getMessage(), x);
        }
        // Reset only after success, so a query that follows an update reports -1 rather than the
        // old row count.
        updateCount = -1;
        return resultSet;
    }

    protected int update(SQLUpdate update) throws SQLException {
        try {
            gridDataService.perform(update);
        } catch (Exception x) {
            throw new SQLException(x.getMessage(), x);
        }
        // Cleared before the count is parsed, so a failed parse still leaves no result set.
        resultSet = null;
        // The activity's output data must be a decimal integer: output "3" gives updateCount 3 and
        // returns 3. Any other text makes parseInt throw NumberFormatException, which is not
        // wrapped in SQLException.
        updateCount = Integer.parseInt(update.getOutput().getData());
        return updateCount;
    }

    public ResultSet executeQuery(String sql) throws SQLException {
        return query(new SQLQuery(sql));
    }

    public int executeUpdate(String sql) throws SQLException {
        return update(new SQLUpdate(sql));
    }

    public ResultSet getResultSet() throws SQLException {
        return resultSet;
    }

    public int getUpdateCount() throws SQLException {
        return updateCount;
    }

    public java.sql.Connection getConnection() throws SQLException {
        return connection;
    }

    public void close() throws SQLException {
        // Only the stored result set is dropped. The statement can still run further queries and
        // updates, and isClosed does not report the state.
        resultSet = null;
    }

    /**
     * Batches, the general execute forms, fetch and limit settings, warnings and wrapper lookups
     * all throw. Callers must use the single-argument executeQuery or executeUpdate. Even
     * isWrapperFor throws rather than answering false.
     */
    public void addBatch(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void cancel() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void clearBatch() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void clearWarnings() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void closeOnCompletion() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean execute(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean execute(String p0, String[] p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean execute(String p0, int p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean execute(String p0, int[] p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int[] executeBatch() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int executeUpdate(String p0, String[] p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int executeUpdate(String p0, int p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int executeUpdate(String p0, int[] p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getFetchDirection() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getFetchSize() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.ResultSet getGeneratedKeys() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxFieldSize() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getMaxRows() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean getMoreResults() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean getMoreResults(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getQueryTimeout() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getResultSetConcurrency() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getResultSetHoldability() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getResultSetType() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.SQLWarning getWarnings() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean isCloseOnCompletion() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean isClosed() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean isPoolable() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean isWrapperFor(Class<?> p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setCursorName(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setEscapeProcessing(boolean p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setFetchDirection(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setFetchSize(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setMaxFieldSize(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setMaxRows(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setPoolable(boolean p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setQueryTimeout(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public <T> T unwrap(Class<T> p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
}
