/*
 * Wraps one CachedRowSet and forwards every interface method to it unchanged; the wrapper itself
 * adds only the Serializable marker and a fixed serialVersionUID. The code expects a set order:
 * construct it, load rows with populate (or with execute after setting a command), and only then
 * move through them with next and the getters. All state lives in the single delegate field,
 * including the cursor position, in-memory updates, command parameters, listeners and connection
 * settings. Nothing is checked, converted or cached on the way through, so every result and
 * exception is the delegate's own.
 */
package edu.jalvanex.opi.caBIG.caTIES.connector.bridge;

import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;
import java.util.Map;

import javax.sql.RowSet;
import javax.sql.RowSetEvent;
import javax.sql.RowSetListener;
import javax.sql.RowSetMetaData;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;
import javax.sql.rowset.RowSetWarning;
import javax.sql.rowset.spi.SyncProvider;
import javax.sql.rowset.spi.SyncProviderException;

/**
 * The rows of a server-side ResultSet, carried to the client by serialization. Every member hands
 * on to the Java runtime's own CachedRowSet, made through RowSetProvider.
 */
public class CaTIES_ResultSet implements CachedRowSet, Serializable
{
	/**
	 * Fixed at 1 so a stream written on one side reads on the other; if the two sides hold
	 * different values, deserialization fails with InvalidClassException instead of loading a
	 * mismatched layout.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The one delegate every method forwards to. It is final and set once in the constructor.
	 * Because it is neither static nor transient, serializing the wrapper writes this object and
	 * the rows it holds, and deserialization restores it.
	 */
	private final CachedRowSet rowSet;

	/**
	 * Leaves the delegate empty, with no rows and no metadata, until populate or execute is
	 * called. A SQLException here means the rowset factory or the cached rowset could not be
	 * created.
	 */
	public CaTIES_ResultSet() throws SQLException
	{
		// Each wrapper gets its own CachedRowSet from createCachedRowSet, so no rows, cursor or
		// parameters are shared between instances.
		rowSet = RowSetProvider.newFactory().createCachedRowSet();
	}

	/**
	 * Reads data through the delegate and keeps its rows and column metadata in memory, so the
	 * source ResultSet, statement and connection can be closed afterwards. The cursor starts
	 * before the first row, so next must be called before any getter.
	 */
	public void populate(ResultSet data) throws SQLException { rowSet.populate(data); }
	/**
	 * Runs the delegate's command on conn and loads the rows it returns; the command and any setX
	 * parameters below must be set before this call.
	 */
	public void execute(Connection conn) throws SQLException { rowSet.execute(conn); }
	/**
	 * Writes rows changed by the update, insert and delete methods back to the data source through
	 * the delegate's SyncProvider. Until a call like this, those changes exist only in memory;
	 * failures come back as SyncProviderException.
	 */
	public void acceptChanges() throws SyncProviderException { rowSet.acceptChanges(); }
	/**
	 * Same write-back, using con as the connection.
	 */
	public void acceptChanges(Connection con) throws SyncProviderException { rowSet.acceptChanges(con); }
	/**
	 * Drops in-memory changes and goes back to the rows as they were loaded; the three undo
	 * methods below do the same for the current row only.
	 */
	public void restoreOriginal() throws SQLException { rowSet.restoreOriginal(); }
	/**
	 * Removes the delegate's rows; listeners added with addRowSetListener are told of the change.
	 */
	public void release() throws SQLException { rowSet.release(); }
	public void undoDelete() throws SQLException { rowSet.undoDelete(); }
	public void undoInsert() throws SQLException { rowSet.undoInsert(); }
	public void undoUpdate() throws SQLException { rowSet.undoUpdate(); }
	/**
	 * Tells whether a column of the current row has been changed in memory; the int form counts
	 * columns from 1.
	 */
	public boolean columnUpdated(int idx) throws SQLException { return rowSet.columnUpdated(idx); }
	public boolean columnUpdated(String columnName) throws SQLException { return rowSet.columnUpdated(columnName); }
	/**
	 * Gives the rows, or with the overloads one column's values, as a Collection built from the
	 * delegate's in-memory data.
	 */
	public Collection<?> toCollection() throws SQLException { return rowSet.toCollection(); }
	public Collection<?> toCollection(int column) throws SQLException { return rowSet.toCollection(column); }
	public Collection<?> toCollection(String column) throws SQLException { return rowSet.toCollection(column); }
	/**
	 * The SyncProvider decides how acceptChanges writes back; setSyncProvider takes the provider's
	 * class name as a string.
	 */
	public SyncProvider getSyncProvider() throws SQLException { return rowSet.getSyncProvider(); }
	public void setSyncProvider(String providerStr) throws SQLException { rowSet.setSyncProvider(providerStr); }
	/**
	 * Number of rows held in memory, 0 before any populate; it does not move the cursor.
	 */
	public int size() { return rowSet.size(); }
	public void setMetaData(RowSetMetaData md) throws SQLException { rowSet.setMetaData(md); }
	/**
	 * Returns a ResultSet over the rows as first loaded, without later in-memory changes;
	 * getOriginalRow does the same for the current row, and setOriginalRow makes the current row's
	 * present values its new original.
	 */
	public ResultSet getOriginal() throws SQLException { return rowSet.getOriginal(); }
	public ResultSet getOriginalRow() throws SQLException { return rowSet.getOriginalRow(); }
	public void setOriginalRow() throws SQLException { rowSet.setOriginalRow(); }
	/**
	 * The table name and key columns tell the write-back which table to change and which columns
	 * identify a row; key columns are 1-based indexes.
	 */
	public String getTableName() throws SQLException { return rowSet.getTableName(); }
	public void setTableName(String tabName) throws SQLException { rowSet.setTableName(tabName); }
	public int[] getKeyColumns() throws SQLException { return rowSet.getKeyColumns(); }
	public void setKeyColumns(int[] keys) throws SQLException { rowSet.setKeyColumns(keys); }
	/**
	 * createShared returns a second rowset over the same rows, so changes through one show in the
	 * other; createCopy makes an independent copy, and the next two copy only the schema, or the
	 * rows without constraints.
	 */
	public RowSet createShared() throws SQLException { return rowSet.createShared(); }
	public CachedRowSet createCopy() throws SQLException { return rowSet.createCopy(); }
	public CachedRowSet createCopySchema() throws SQLException { return rowSet.createCopySchema(); }
	public CachedRowSet createCopyNoConstraints() throws SQLException { return rowSet.createCopyNoConstraints(); }
	public RowSetWarning getRowSetWarnings() throws SQLException { return rowSet.getRowSetWarnings(); }
	/**
	 * When true, rows marked by deleteRow stay visible to the cursor until written back; otherwise
	 * the cursor skips them.
	 */
	public boolean getShowDeleted() throws SQLException { return rowSet.getShowDeleted(); }
	public void setShowDeleted(boolean value) throws SQLException { rowSet.setShowDeleted(value); }
	/**
	 * Commit and both rollbacks go to the delegate, which ends or undoes the transaction on the
	 * connection it used to write back; rollback(s) goes back only as far as the savepoint.
	 */
	public void commit() throws SQLException { rowSet.commit(); }
	public void rollback() throws SQLException { rowSet.rollback(); }
	public void rollback(Savepoint s) throws SQLException { rowSet.rollback(s); }
	/**
	 * Lets the delegate notify listeners during a long populate; numRows is how many rows are read
	 * between notices.
	 */
	public void rowSetPopulated(RowSetEvent event, int numRows) throws SQLException { rowSet.rowSetPopulated(event, numRows); }
	/**
	 * Loads from data starting at row start, counting from 1, so with a page size set only a slice
	 * of a large result is held.
	 */
	public void populate(ResultSet data, int start) throws SQLException { rowSet.populate(data, start); }
	/**
	 * Caps how many rows populate or execute loads at once, with 0 meaning no cap; nextPage and
	 * previousPage then load the following or earlier slice and return false when there is none.
	 */
	public void setPageSize(int size) throws SQLException { rowSet.setPageSize(size); }
	public int getPageSize() { return rowSet.getPageSize(); }
	public boolean nextPage() throws SQLException { return rowSet.nextPage(); }
	public boolean previousPage() throws SQLException { return rowSet.previousPage(); }
	/**
	 * The URL, data source name, user name, password and isolation level below are the settings
	 * the delegate uses to open its own connection in execute() and acceptChanges().
	 */
	public String getUrl() throws SQLException { return rowSet.getUrl(); }
	public void setUrl(String url) throws SQLException { rowSet.setUrl(url); }
	public String getDataSourceName() { return rowSet.getDataSourceName(); }
	public void setDataSourceName(String name) throws SQLException { rowSet.setDataSourceName(name); }
	public String getUsername() { return rowSet.getUsername(); }
	public void setUsername(String name) throws SQLException { rowSet.setUsername(name); }
	public String getPassword() { return rowSet.getPassword(); }
	public void setPassword(String pass) throws SQLException { rowSet.setPassword(pass); }
	public int getTransactionIsolation() { return rowSet.getTransactionIsolation(); }
	public void setTransactionIsolation(int level) throws SQLException { rowSet.setTransactionIsolation(level); }
	/**
	 * The type map tells getObject which Java class to build for each user-defined SQL type name.
	 */
	public Map<String, Class<?>> getTypeMap() throws SQLException { return rowSet.getTypeMap(); }
	public void setTypeMap(Map<String, Class<?>> map) throws SQLException { rowSet.setTypeMap(map); }
	/**
	 * The SQL text that execute runs; its question-mark placeholders are filled by the setX
	 * methods below.
	 */
	public String getCommand() { return rowSet.getCommand(); }
	public void setCommand(String cmd) throws SQLException { rowSet.setCommand(cmd); }
	/**
	 * When read-only is set, the delegate refuses the update methods below.
	 */
	public boolean isReadOnly() { return rowSet.isReadOnly(); }
	public void setReadOnly(boolean value) throws SQLException { rowSet.setReadOnly(value); }
	/**
	 * These limits are passed on when the delegate runs its command; 0 for max field size, max
	 * rows or query timeout means no limit.
	 */
	public int getMaxFieldSize() throws SQLException { return rowSet.getMaxFieldSize(); }
	public void setMaxFieldSize(int max) throws SQLException { rowSet.setMaxFieldSize(max); }
	public int getMaxRows() throws SQLException { return rowSet.getMaxRows(); }
	public void setMaxRows(int max) throws SQLException { rowSet.setMaxRows(max); }
	public boolean getEscapeProcessing() throws SQLException { return rowSet.getEscapeProcessing(); }
	public void setEscapeProcessing(boolean enable) throws SQLException { rowSet.setEscapeProcessing(enable); }
	public int getQueryTimeout() throws SQLException { return rowSet.getQueryTimeout(); }
	public void setQueryTimeout(int seconds) throws SQLException { rowSet.setQueryTimeout(seconds); }
	/**
	 * Type sets scrolling and concurrency sets whether rows may be updated; both take the
	 * ResultSet constants.
	 */
	public void setType(int type) throws SQLException { rowSet.setType(type); }
	public void setConcurrency(int concurrency) throws SQLException { rowSet.setConcurrency(concurrency); }
	/**
	 * The setX family sets parameters of the command, not column values: the int forms take
	 * 1-based placeholder positions. Values stay until clearParameters and are reused by each
	 * execute.
	 */
	public void setNull(int parameterIndex, int sqlType) throws SQLException { rowSet.setNull(parameterIndex, sqlType); }
	public void setNull(String parameterName, int sqlType) throws SQLException { rowSet.setNull(parameterName, sqlType); }
	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException { rowSet.setNull(parameterIndex, sqlType, typeName); }
	public void setNull(String parameterName, int sqlType, String typeName) throws SQLException { rowSet.setNull(parameterName, sqlType, typeName); }
	public void setBoolean(int parameterIndex, boolean x) throws SQLException { rowSet.setBoolean(parameterIndex, x); }
	public void setBoolean(String parameterName, boolean x) throws SQLException { rowSet.setBoolean(parameterName, x); }
	public void setByte(int parameterIndex, byte x) throws SQLException { rowSet.setByte(parameterIndex, x); }
	public void setByte(String parameterName, byte x) throws SQLException { rowSet.setByte(parameterName, x); }
	public void setShort(int parameterIndex, short x) throws SQLException { rowSet.setShort(parameterIndex, x); }
	public void setShort(String parameterName, short x) throws SQLException { rowSet.setShort(parameterName, x); }
	public void setInt(int parameterIndex, int x) throws SQLException { rowSet.setInt(parameterIndex, x); }
	public void setInt(String parameterName, int x) throws SQLException { rowSet.setInt(parameterName, x); }
	public void setLong(int parameterIndex, long x) throws SQLException { rowSet.setLong(parameterIndex, x); }
	public void setLong(String parameterName, long x) throws SQLException { rowSet.setLong(parameterName, x); }
	public void setFloat(int parameterIndex, float x) throws SQLException { rowSet.setFloat(parameterIndex, x); }
	public void setFloat(String parameterName, float x) throws SQLException { rowSet.setFloat(parameterName, x); }
	public void setDouble(int parameterIndex, double x) throws SQLException { rowSet.setDouble(parameterIndex, x); }
	public void setDouble(String parameterName, double x) throws SQLException { rowSet.setDouble(parameterName, x); }
	/**
	 * BigDecimal keeps the exact decimal value, unlike setDouble, so it suits money and other
	 * exact numbers.
	 */
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException { rowSet.setBigDecimal(parameterIndex, x); }
	public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException { rowSet.setBigDecimal(parameterName, x); }
	public void setString(int parameterIndex, String x) throws SQLException { rowSet.setString(parameterIndex, x); }
	public void setString(String parameterName, String x) throws SQLException { rowSet.setString(parameterName, x); }
	public void setBytes(int parameterIndex, byte[] x) throws SQLException { rowSet.setBytes(parameterIndex, x); }
	public void setBytes(String parameterName, byte[] x) throws SQLException { rowSet.setBytes(parameterName, x); }
	public void setDate(int parameterIndex, Date x) throws SQLException { rowSet.setDate(parameterIndex, x); }
	public void setTime(int parameterIndex, Time x) throws SQLException { rowSet.setTime(parameterIndex, x); }
	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException { rowSet.setTimestamp(parameterIndex, x); }
	public void setTimestamp(String parameterName, Timestamp x) throws SQLException { rowSet.setTimestamp(parameterName, x); }
	/**
	 * The stream forms read x when the command runs, not now, so x must stay open until then;
	 * length is how many bytes, or characters for a Reader, to read.
	 */
	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException { rowSet.setAsciiStream(parameterIndex, x, length); }
	public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException { rowSet.setAsciiStream(parameterName, x, length); }
	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException { rowSet.setBinaryStream(parameterIndex, x, length); }
	public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException { rowSet.setBinaryStream(parameterName, x, length); }
	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException { rowSet.setCharacterStream(parameterIndex, reader, length); }
	public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException { rowSet.setCharacterStream(parameterName, reader, length); }
	/**
	 * These forms read the stream to its end instead of to a given length.
	 */
	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException { rowSet.setAsciiStream(parameterIndex, x); }
	public void setAsciiStream(String parameterName, InputStream x) throws SQLException { rowSet.setAsciiStream(parameterName, x); }
	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException { rowSet.setBinaryStream(parameterIndex, x); }
	public void setBinaryStream(String parameterName, InputStream x) throws SQLException { rowSet.setBinaryStream(parameterName, x); }
	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException { rowSet.setCharacterStream(parameterIndex, reader); }
	public void setCharacterStream(String parameterName, Reader reader) throws SQLException { rowSet.setCharacterStream(parameterName, reader); }
	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException { rowSet.setNCharacterStream(parameterIndex, value); }
	/**
	 * targetSqlType is a java.sql.Types code; scale is the number of digits after the point for
	 * DECIMAL and NUMERIC values and is ignored for other types.
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException { rowSet.setObject(parameterIndex, x, targetSqlType, scale); }
	public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException { rowSet.setObject(parameterName, x, targetSqlType, scale); }
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException { rowSet.setObject(parameterIndex, x, targetSqlType); }
	public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException { rowSet.setObject(parameterName, x, targetSqlType); }
	public void setObject(String parameterName, Object x) throws SQLException { rowSet.setObject(parameterName, x); }
	public void setObject(int parameterIndex, Object x) throws SQLException { rowSet.setObject(parameterIndex, x); }
	public void setRef(int parameterIndex, Ref ref) throws SQLException { rowSet.setRef(parameterIndex, ref); }
	/**
	 * A Blob can be passed as an object or as a stream with or without a length; the Clob forms
	 * below do the same with character data.
	 */
	public void setBlob(int parameterIndex, Blob x) throws SQLException { rowSet.setBlob(parameterIndex, x); }
	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException { rowSet.setBlob(parameterIndex, inputStream, length); }
	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException { rowSet.setBlob(parameterIndex, inputStream); }
	public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException { rowSet.setBlob(parameterName, inputStream, length); }
	public void setBlob(String parameterName, Blob x) throws SQLException { rowSet.setBlob(parameterName, x); }
	public void setBlob(String parameterName, InputStream inputStream) throws SQLException { rowSet.setBlob(parameterName, inputStream); }
	public void setClob(int parameterIndex, Clob x) throws SQLException { rowSet.setClob(parameterIndex, x); }
	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException { rowSet.setClob(parameterIndex, reader, length); }
	public void setClob(int parameterIndex, Reader reader) throws SQLException { rowSet.setClob(parameterIndex, reader); }
	public void setClob(String parameterName, Reader reader, long length) throws SQLException { rowSet.setClob(parameterName, reader, length); }
	public void setClob(String parameterName, Clob x) throws SQLException { rowSet.setClob(parameterName, x); }
	public void setClob(String parameterName, Reader reader) throws SQLException { rowSet.setClob(parameterName, reader); }
	/**
	 * Binds a SQL ARRAY value to the placeholder.
	 */
	public void setArray(int parameterIndex, Array array) throws SQLException { rowSet.setArray(parameterIndex, array); }
	/**
	 * The Calendar gives the time zone used to turn the value into the database's form; the forms
	 * without one use the JVM's default zone.
	 */
	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException { rowSet.setDate(parameterIndex, x, cal); }
	public void setDate(String parameterName, Date x) throws SQLException { rowSet.setDate(parameterName, x); }
	public void setDate(String parameterName, Date x, Calendar cal) throws SQLException { rowSet.setDate(parameterName, x, cal); }
	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException { rowSet.setTime(parameterIndex, x, cal); }
	public void setTime(String parameterName, Time x) throws SQLException { rowSet.setTime(parameterName, x); }
	public void setTime(String parameterName, Time x, Calendar cal) throws SQLException { rowSet.setTime(parameterName, x, cal); }
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException { rowSet.setTimestamp(parameterIndex, x, cal); }
	public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException { rowSet.setTimestamp(parameterName, x, cal); }
	/**
	 * Clears all parameter values set so far, so the next execute needs them set again.
	 */
	public void clearParameters() throws SQLException { rowSet.clearParameters(); }
	/**
	 * Opens a connection from the stored URL or data source name and credentials, runs the
	 * command, and loads its rows into memory.
	 */
	public void execute() throws SQLException { rowSet.execute(); }
	/**
	 * Listeners are told of cursor moves, row changes and rowset changes made through the
	 * delegate.
	 */
	public void addRowSetListener(RowSetListener listener) { rowSet.addRowSetListener(listener); }
	public void removeRowSetListener(RowSetListener listener) { rowSet.removeRowSetListener(listener); }
	/**
	 * SQLXML, RowId and the N methods below bind XML, row identifiers and national character data;
	 * otherwise they work like the plain forms.
	 */
	public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException { rowSet.setSQLXML(parameterIndex, xmlObject); }
	public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException { rowSet.setSQLXML(parameterName, xmlObject); }
	public void setRowId(int parameterIndex, RowId x) throws SQLException { rowSet.setRowId(parameterIndex, x); }
	public void setRowId(String parameterName, RowId x) throws SQLException { rowSet.setRowId(parameterName, x); }
	public void setNString(int parameterIndex, String value) throws SQLException { rowSet.setNString(parameterIndex, value); }
	public void setNString(String parameterName, String value) throws SQLException { rowSet.setNString(parameterName, value); }
	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException { rowSet.setNCharacterStream(parameterIndex, value, length); }
	public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException { rowSet.setNCharacterStream(parameterName, value, length); }
	public void setNCharacterStream(String parameterName, Reader value) throws SQLException { rowSet.setNCharacterStream(parameterName, value); }
	public void setNClob(String parameterName, NClob value) throws SQLException { rowSet.setNClob(parameterName, value); }
	public void setNClob(String parameterName, Reader reader, long length) throws SQLException { rowSet.setNClob(parameterName, reader, length); }
	public void setNClob(String parameterName, Reader reader) throws SQLException { rowSet.setNClob(parameterName, reader); }
	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException { rowSet.setNClob(parameterIndex, reader, length); }
	public void setNClob(int parameterIndex, NClob value) throws SQLException { rowSet.setNClob(parameterIndex, value); }
	public void setNClob(int parameterIndex, Reader reader) throws SQLException { rowSet.setNClob(parameterIndex, reader); }
	public void setURL(int parameterIndex, URL x) throws SQLException { rowSet.setURL(parameterIndex, x); }
	/**
	 * Match columns name the columns a JoinRowSet would join this rowset on; the getters return
	 * them and unsetMatchColumn clears them.
	 */
	public void setMatchColumn(int columnIdx) throws SQLException { rowSet.setMatchColumn(columnIdx); }
	public void setMatchColumn(int[] columnIdxes) throws SQLException { rowSet.setMatchColumn(columnIdxes); }
	public void setMatchColumn(String columnName) throws SQLException { rowSet.setMatchColumn(columnName); }
	public void setMatchColumn(String[] columnNames) throws SQLException { rowSet.setMatchColumn(columnNames); }
	public int[] getMatchColumnIndexes() throws SQLException { return rowSet.getMatchColumnIndexes(); }
	public String[] getMatchColumnNames() throws SQLException { return rowSet.getMatchColumnNames(); }
	public void unsetMatchColumn(int columnIdx) throws SQLException { rowSet.unsetMatchColumn(columnIdx); }
	public void unsetMatchColumn(int[] columnIdxes) throws SQLException { rowSet.unsetMatchColumn(columnIdxes); }
	public void unsetMatchColumn(String columnName) throws SQLException { rowSet.unsetMatchColumn(columnName); }
	public void unsetMatchColumn(String[] columnIdxes) throws SQLException { rowSet.unsetMatchColumn(columnIdxes); }
	/**
	 * Moves to the following row and returns false once past the last; with one row loaded, the
	 * first call returns true and the second false.
	 */
	public boolean next() throws SQLException { return rowSet.next(); }
	/**
	 * Closing releases the delegate's rows; getters then have nothing to read.
	 */
	public void close() throws SQLException { rowSet.close(); }
	/**
	 * Refers to the most recent getter call: primitive getters return 0 or false for SQL NULL, so
	 * this is the only way to tell a real 0 from NULL.
	 */
	public boolean wasNull() throws SQLException { return rowSet.wasNull(); }
	/**
	 * Column getters read the current row from memory. Indexes count from 1, so getString(1) reads
	 * the first column; with the cursor before the first or after the last row they fail with
	 * SQLException.
	 */
	public String getString(int columnIndex) throws SQLException { return rowSet.getString(columnIndex); }
	public boolean getBoolean(int columnIndex) throws SQLException { return rowSet.getBoolean(columnIndex); }
	public byte getByte(int columnIndex) throws SQLException { return rowSet.getByte(columnIndex); }
	public short getShort(int columnIndex) throws SQLException { return rowSet.getShort(columnIndex); }
	public int getInt(int columnIndex) throws SQLException { return rowSet.getInt(columnIndex); }
	public long getLong(int columnIndex) throws SQLException { return rowSet.getLong(columnIndex); }
	public float getFloat(int columnIndex) throws SQLException { return rowSet.getFloat(columnIndex); }
	public double getDouble(int columnIndex) throws SQLException { return rowSet.getDouble(columnIndex); }
	/**
	 * The scale form returns the value with scale digits after the point.
	 */
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException { return rowSet.getBigDecimal(columnIndex, scale); }
	public byte[] getBytes(int columnIndex) throws SQLException { return rowSet.getBytes(columnIndex); }
	public Date getDate(int columnIndex) throws SQLException { return rowSet.getDate(columnIndex); }
	public Time getTime(int columnIndex) throws SQLException { return rowSet.getTime(columnIndex); }
	public Timestamp getTimestamp(int columnIndex) throws SQLException { return rowSet.getTimestamp(columnIndex); }
	public InputStream getAsciiStream(int columnIndex) throws SQLException { return rowSet.getAsciiStream(columnIndex); }
	public InputStream getUnicodeStream(int columnIndex) throws SQLException { return rowSet.getUnicodeStream(columnIndex); }
	public InputStream getBinaryStream(int columnIndex) throws SQLException { return rowSet.getBinaryStream(columnIndex); }
	/**
	 * The name forms find the column by its label, as findColumn does, and then read it as the
	 * index forms do.
	 */
	public String getString(String columnName) throws SQLException { return rowSet.getString(columnName); }
	public boolean getBoolean(String columnName) throws SQLException { return rowSet.getBoolean(columnName); }
	public byte getByte(String columnName) throws SQLException { return rowSet.getByte(columnName); }
	public short getShort(String columnName) throws SQLException { return rowSet.getShort(columnName); }
	public int getInt(String columnName) throws SQLException { return rowSet.getInt(columnName); }
	public long getLong(String columnName) throws SQLException { return rowSet.getLong(columnName); }
	public float getFloat(String columnName) throws SQLException { return rowSet.getFloat(columnName); }
	public double getDouble(String columnName) throws SQLException { return rowSet.getDouble(columnName); }
	public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException { return rowSet.getBigDecimal(columnName, scale); }
	public byte[] getBytes(String columnName) throws SQLException { return rowSet.getBytes(columnName); }
	public Date getDate(String columnName) throws SQLException { return rowSet.getDate(columnName); }
	public Time getTime(String columnName) throws SQLException { return rowSet.getTime(columnName); }
	public Timestamp getTimestamp(String columnName) throws SQLException { return rowSet.getTimestamp(columnName); }
	public InputStream getAsciiStream(String columnName) throws SQLException { return rowSet.getAsciiStream(columnName); }
	public InputStream getUnicodeStream(String columnName) throws SQLException { return rowSet.getUnicodeStream(columnName); }
	public InputStream getBinaryStream(String columnName) throws SQLException { return rowSet.getBinaryStream(columnName); }
	/**
	 * Warnings come from the delegate; clearWarnings empties them so later calls report only new
	 * ones.
	 */
	public SQLWarning getWarnings() throws SQLException { return rowSet.getWarnings(); }
	public void clearWarnings() throws SQLException { rowSet.clearWarnings(); }
	public String getCursorName() throws SQLException { return rowSet.getCursorName(); }
	/**
	 * Metadata comes from what populate copied, so column count, names and types are there without
	 * the source connection.
	 */
	public ResultSetMetaData getMetaData() throws SQLException { return rowSet.getMetaData(); }
	public Object getObject(int columnIndex) throws SQLException { return rowSet.getObject(columnIndex); }
	public Object getObject(String columnName) throws SQLException { return rowSet.getObject(columnName); }
	/**
	 * Turns a column name into its 1-based index; a name not in the rowset gives SQLException.
	 */
	public int findColumn(String columnName) throws SQLException { return rowSet.findColumn(columnName); }
	public Reader getCharacterStream(int columnIndex) throws SQLException { return rowSet.getCharacterStream(columnIndex); }
	public Reader getCharacterStream(String columnName) throws SQLException { return rowSet.getCharacterStream(columnName); }
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException { return rowSet.getBigDecimal(columnIndex); }
	public BigDecimal getBigDecimal(String columnName) throws SQLException { return rowSet.getBigDecimal(columnName); }
	/**
	 * The position checks and moves all work on the in-memory rows, so the rowset can scroll both
	 * ways even when the source ResultSet could not.
	 */
	public boolean isBeforeFirst() throws SQLException { return rowSet.isBeforeFirst(); }
	public boolean isAfterLast() throws SQLException { return rowSet.isAfterLast(); }
	public boolean isFirst() throws SQLException { return rowSet.isFirst(); }
	public boolean isLast() throws SQLException { return rowSet.isLast(); }
	public void beforeFirst() throws SQLException { rowSet.beforeFirst(); }
	public void afterLast() throws SQLException { rowSet.afterLast(); }
	public boolean first() throws SQLException { return rowSet.first(); }
	public boolean last() throws SQLException { return rowSet.last(); }
	/**
	 * Gives the 1-based number of the current row, or 0 when the cursor is on no row.
	 */
	public int getRow() throws SQLException { return rowSet.getRow(); }
	/**
	 * A negative row counts back from the end: with 5 rows, absolute(-1) goes to row 5 and
	 * absolute(-5) to row 1.
	 */
	public boolean absolute(int row) throws SQLException { return rowSet.absolute(row); }
	/**
	 * Moves from the current row: relative(-1) acts like previous and relative(1) like next.
	 */
	public boolean relative(int rows) throws SQLException { return rowSet.relative(rows); }
	public boolean previous() throws SQLException { return rowSet.previous(); }
	/**
	 * Fetch direction and size are hints for how rows are read; the delegate already holds its
	 * rows in memory.
	 */
	public void setFetchDirection(int direction) throws SQLException { rowSet.setFetchDirection(direction); }
	public int getFetchDirection() throws SQLException { return rowSet.getFetchDirection(); }
	public void setFetchSize(int rows) throws SQLException { rowSet.setFetchSize(rows); }
	public int getFetchSize() throws SQLException { return rowSet.getFetchSize(); }
	/**
	 * Returns the scroll type and concurrency set with setType and setConcurrency.
	 */
	public int getType() throws SQLException { return rowSet.getType(); }
	public int getConcurrency() throws SQLException { return rowSet.getConcurrency(); }
	/**
	 * Tell whether the current row has been changed, inserted or marked deleted in memory since
	 * loading or the last write-back.
	 */
	public boolean rowUpdated() throws SQLException { return rowSet.rowUpdated(); }
	public boolean rowInserted() throws SQLException { return rowSet.rowInserted(); }
	public boolean rowDeleted() throws SQLException { return rowSet.rowDeleted(); }
	/**
	 * The updateX methods change the current row only in memory; updateRow keeps the new values in
	 * the row and acceptChanges sends them to the database.
	 */
	public void updateNull(int columnIndex) throws SQLException { rowSet.updateNull(columnIndex); }
	public void updateBoolean(int columnIndex, boolean x) throws SQLException { rowSet.updateBoolean(columnIndex, x); }
	public void updateByte(int columnIndex, byte x) throws SQLException { rowSet.updateByte(columnIndex, x); }
	public void updateShort(int columnIndex, short x) throws SQLException { rowSet.updateShort(columnIndex, x); }
	public void updateInt(int columnIndex, int x) throws SQLException { rowSet.updateInt(columnIndex, x); }
	public void updateLong(int columnIndex, long x) throws SQLException { rowSet.updateLong(columnIndex, x); }
	public void updateFloat(int columnIndex, float x) throws SQLException { rowSet.updateFloat(columnIndex, x); }
	public void updateDouble(int columnIndex, double x) throws SQLException { rowSet.updateDouble(columnIndex, x); }
	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException { rowSet.updateBigDecimal(columnIndex, x); }
	public void updateString(int columnIndex, String x) throws SQLException { rowSet.updateString(columnIndex, x); }
	public void updateBytes(int columnIndex, byte[] x) throws SQLException { rowSet.updateBytes(columnIndex, x); }
	public void updateDate(int columnIndex, Date x) throws SQLException { rowSet.updateDate(columnIndex, x); }
	public void updateTime(int columnIndex, Time x) throws SQLException { rowSet.updateTime(columnIndex, x); }
	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException { rowSet.updateTimestamp(columnIndex, x); }
	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException { rowSet.updateAsciiStream(columnIndex, x, length); }
	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException { rowSet.updateBinaryStream(columnIndex, x, length); }
	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException { rowSet.updateCharacterStream(columnIndex, x, length); }
	public void updateObject(int columnIndex, Object x, int scale) throws SQLException { rowSet.updateObject(columnIndex, x, scale); }
	public void updateObject(int columnIndex, Object x) throws SQLException { rowSet.updateObject(columnIndex, x); }
	/**
	 * The name forms work like the index forms, finding the column by its label first.
	 */
	public void updateNull(String columnName) throws SQLException { rowSet.updateNull(columnName); }
	public void updateBoolean(String columnName, boolean x) throws SQLException { rowSet.updateBoolean(columnName, x); }
	public void updateByte(String columnName, byte x) throws SQLException { rowSet.updateByte(columnName, x); }
	public void updateShort(String columnName, short x) throws SQLException { rowSet.updateShort(columnName, x); }
	public void updateInt(String columnName, int x) throws SQLException { rowSet.updateInt(columnName, x); }
	public void updateLong(String columnName, long x) throws SQLException { rowSet.updateLong(columnName, x); }
	public void updateFloat(String columnName, float x) throws SQLException { rowSet.updateFloat(columnName, x); }
	public void updateDouble(String columnName, double x) throws SQLException { rowSet.updateDouble(columnName, x); }
	public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException { rowSet.updateBigDecimal(columnName, x); }
	public void updateString(String columnName, String x) throws SQLException { rowSet.updateString(columnName, x); }
	public void updateBytes(String columnName, byte[] x) throws SQLException { rowSet.updateBytes(columnName, x); }
	public void updateDate(String columnName, Date x) throws SQLException { rowSet.updateDate(columnName, x); }
	public void updateTime(String columnName, Time x) throws SQLException { rowSet.updateTime(columnName, x); }
	public void updateTimestamp(String columnName, Timestamp x) throws SQLException { rowSet.updateTimestamp(columnName, x); }
	public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException { rowSet.updateAsciiStream(columnName, x, length); }
	public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException { rowSet.updateBinaryStream(columnName, x, length); }
	public void updateCharacterStream(String columnName, Reader reader, int length) throws SQLException { rowSet.updateCharacterStream(columnName, reader, length); }
	public void updateObject(String columnName, Object x, int scale) throws SQLException { rowSet.updateObject(columnName, x, scale); }
	public void updateObject(String columnName, Object x) throws SQLException { rowSet.updateObject(columnName, x); }
	/**
	 * insertRow needs moveToInsertRow first and the new row's columns set with the updateX
	 * methods; moveToCurrentRow then returns to the row the cursor was on before.
	 */
	public void insertRow() throws SQLException { rowSet.insertRow(); }
	public void updateRow() throws SQLException { rowSet.updateRow(); }
	/**
	 * Marks the current row deleted in memory; it is hidden unless showDeleted is set and leaves
	 * the database only on write-back.
	 */
	public void deleteRow() throws SQLException { rowSet.deleteRow(); }
	/**
	 * cancelRowUpdates drops updateX changes that updateRow has not yet kept.
	 */
	public void refreshRow() throws SQLException { rowSet.refreshRow(); }
	public void cancelRowUpdates() throws SQLException { rowSet.cancelRowUpdates(); }
	public void moveToInsertRow() throws SQLException { rowSet.moveToInsertRow(); }
	public void moveToCurrentRow() throws SQLException { rowSet.moveToCurrentRow(); }
	/**
	 * Returns whatever statement the delegate reports as having made its rows.
	 */
	public Statement getStatement() throws SQLException { return rowSet.getStatement(); }
	/**
	 * The map forms use the given type map instead of the one set with setTypeMap.
	 */
	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException { return rowSet.getObject(columnIndex, map); }
	public Ref getRef(int columnIndex) throws SQLException { return rowSet.getRef(columnIndex); }
	public Blob getBlob(int columnIndex) throws SQLException { return rowSet.getBlob(columnIndex); }
	public Clob getClob(int columnIndex) throws SQLException { return rowSet.getClob(columnIndex); }
	public Array getArray(int columnIndex) throws SQLException { return rowSet.getArray(columnIndex); }
	public Object getObject(String columnName, Map<String, Class<?>> map) throws SQLException { return rowSet.getObject(columnName, map); }
	public Ref getRef(String colName) throws SQLException { return rowSet.getRef(colName); }
	public Blob getBlob(String colName) throws SQLException { return rowSet.getBlob(colName); }
	public Clob getClob(String colName) throws SQLException { return rowSet.getClob(colName); }
	public Array getArray(String colName) throws SQLException { return rowSet.getArray(colName); }
	/**
	 * The Calendar gives the time zone used to read the stored value; the forms without one use
	 * the JVM's default zone.
	 */
	public Date getDate(int columnIndex, Calendar cal) throws SQLException { return rowSet.getDate(columnIndex, cal); }
	public Date getDate(String columnName, Calendar cal) throws SQLException { return rowSet.getDate(columnName, cal); }
	public Time getTime(int columnIndex, Calendar cal) throws SQLException { return rowSet.getTime(columnIndex, cal); }
	public Time getTime(String columnName, Calendar cal) throws SQLException { return rowSet.getTime(columnName, cal); }
	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException { return rowSet.getTimestamp(columnIndex, cal); }
	public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException { return rowSet.getTimestamp(columnName, cal); }
	public URL getURL(int columnIndex) throws SQLException { return rowSet.getURL(columnIndex); }
	public URL getURL(String columnName) throws SQLException { return rowSet.getURL(columnName); }
	public void updateRef(int columnIndex, Ref ref) throws SQLException { rowSet.updateRef(columnIndex, ref); }
	public void updateRef(String columnName, Ref ref) throws SQLException { rowSet.updateRef(columnName, ref); }
	public void updateBlob(int columnIndex, Blob b) throws SQLException { rowSet.updateBlob(columnIndex, b); }
	public void updateBlob(String columnName, Blob b) throws SQLException { rowSet.updateBlob(columnName, b); }
	public void updateClob(int columnIndex, Clob c) throws SQLException { rowSet.updateClob(columnIndex, c); }
	public void updateClob(String columnName, Clob c) throws SQLException { rowSet.updateClob(columnName, c); }
	public void updateArray(int columnIndex, Array a) throws SQLException { rowSet.updateArray(columnIndex, a); }
	public void updateArray(String columnName, Array a) throws SQLException { rowSet.updateArray(columnName, a); }
	/**
	 * RowId, holdability and the closed state below come straight from the delegate.
	 */
	public RowId getRowId(int columnIndex) throws SQLException { return rowSet.getRowId(columnIndex); }
	public RowId getRowId(String columnName) throws SQLException { return rowSet.getRowId(columnName); }
	public void updateRowId(int columnIndex, RowId x) throws SQLException { rowSet.updateRowId(columnIndex, x); }
	public void updateRowId(String columnName, RowId x) throws SQLException { rowSet.updateRowId(columnName, x); }
	public int getHoldability() throws SQLException { return rowSet.getHoldability(); }
	public boolean isClosed() throws SQLException { return rowSet.isClosed(); }
	/**
	 * The N methods handle national character data and otherwise work like the plain forms.
	 */
	public void updateNString(int columnIndex, String nString) throws SQLException { rowSet.updateNString(columnIndex, nString); }
	public void updateNString(String columnName, String nString) throws SQLException { rowSet.updateNString(columnName, nString); }
	public void updateNClob(int columnIndex, NClob nClob) throws SQLException { rowSet.updateNClob(columnIndex, nClob); }
	public void updateNClob(String columnName, NClob nClob) throws SQLException { rowSet.updateNClob(columnName, nClob); }
	public NClob getNClob(int i) throws SQLException { return rowSet.getNClob(i); }
	public NClob getNClob(String colName) throws SQLException { return rowSet.getNClob(colName); }
	public SQLXML getSQLXML(int columnIndex) throws SQLException { return rowSet.getSQLXML(columnIndex); }
	public SQLXML getSQLXML(String colName) throws SQLException { return rowSet.getSQLXML(colName); }
	public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException { rowSet.updateSQLXML(columnIndex, xmlObject); }
	public void updateSQLXML(String columnName, SQLXML xmlObject) throws SQLException { rowSet.updateSQLXML(columnName, xmlObject); }
	public String getNString(int columnIndex) throws SQLException { return rowSet.getNString(columnIndex); }
	public String getNString(String columnName) throws SQLException { return rowSet.getNString(columnName); }
	public Reader getNCharacterStream(int columnIndex) throws SQLException { return rowSet.getNCharacterStream(columnIndex); }
	public Reader getNCharacterStream(String columnName) throws SQLException { return rowSet.getNCharacterStream(columnName); }
	/**
	 * The long-length forms read up to length bytes or characters from the stream; the forms
	 * without a length below read it to its end.
	 */
	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException { rowSet.updateNCharacterStream(columnIndex, x, length); }
	public void updateNCharacterStream(String columnName, Reader x, long length) throws SQLException { rowSet.updateNCharacterStream(columnName, x, length); }
	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { rowSet.updateAsciiStream(columnIndex, x, length); }
	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { rowSet.updateBinaryStream(columnIndex, x, length); }
	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException { rowSet.updateCharacterStream(columnIndex, x, length); }
	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException { rowSet.updateAsciiStream(columnLabel, x, length); }
	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException { rowSet.updateBinaryStream(columnLabel, x, length); }
	public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { rowSet.updateCharacterStream(columnLabel, reader, length); }
	public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException { rowSet.updateBlob(columnIndex, inputStream, length); }
	public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException { rowSet.updateBlob(columnLabel, inputStream, length); }
	public void updateClob(int columnIndex, Reader reader, long length) throws SQLException { rowSet.updateClob(columnIndex, reader, length); }
	public void updateClob(String columnLabel, Reader reader, long length) throws SQLException { rowSet.updateClob(columnLabel, reader, length); }
	public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException { rowSet.updateNClob(columnIndex, reader, length); }
	public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException { rowSet.updateNClob(columnLabel, reader, length); }
	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException { rowSet.updateNCharacterStream(columnIndex, x); }
	public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException { rowSet.updateNCharacterStream(columnLabel, reader); }
	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { rowSet.updateAsciiStream(columnIndex, x); }
	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { rowSet.updateBinaryStream(columnIndex, x); }
	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException { rowSet.updateCharacterStream(columnIndex, x); }
	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { rowSet.updateAsciiStream(columnLabel, x); }
	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { rowSet.updateBinaryStream(columnLabel, x); }
	public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException { rowSet.updateCharacterStream(columnLabel, reader); }
	/**
	 * These stream forms read to the end of the stream, as the length-free update methods above
	 * do.
	 */
	public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException { rowSet.updateBlob(columnIndex, inputStream); }
	public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException { rowSet.updateBlob(columnLabel, inputStream); }
	public void updateClob(int columnIndex, Reader reader) throws SQLException { rowSet.updateClob(columnIndex, reader); }
	public void updateClob(String columnLabel, Reader reader) throws SQLException { rowSet.updateClob(columnLabel, reader); }
	public void updateNClob(int columnIndex, Reader reader) throws SQLException { rowSet.updateNClob(columnIndex, reader); }
	public void updateNClob(String columnLabel, Reader reader) throws SQLException { rowSet.updateNClob(columnLabel, reader); }
	/**
	 * Converts the column's value to type, failing with SQLException when the delegate cannot.
	 */
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException { return rowSet.getObject(columnIndex, type); }
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { return rowSet.getObject(columnLabel, type); }
	/**
	 * unwrap and isWrapperFor are forwarded as they are, so they answer for the delegate's class
	 * rather than for this wrapper.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException { return rowSet.unwrap(iface); }
	public boolean isWrapperFor(Class<?> interfaces) throws SQLException { return rowSet.isWrapperFor(interfaces); }
}
