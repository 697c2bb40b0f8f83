/*
 * Supplies the JDBC callable-statement type for this connection package by extending
 * PreparedStatement and adding the OUT-parameter getters, registerOutParameter and the by-name
 * setters. Every method declared in this class throws SQLFeatureNotSupportedException at once,
 * before reading its arguments. Members not declared here, such as the by-index setters and
 * execution, come from PreparedStatement and keep whatever behaviour it gives them. Because
 * SQLFeatureNotSupportedException extends SQLException, callers that catch SQLException see these
 * as ordinary driver errors. Catching the subclass instead tells them a feature is absent, not
 * that a call failed.
 */
package edu.jalvanex.opi.caBIG.connection;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * Implements java.sql.CallableStatement. The connection hands it no GridDataService, and the SQL
 * activities run no stored procedures, so none of its members is supported.
 */
public class CallableStatement extends PreparedStatement implements java.sql.CallableStatement {

    /**
     * Passes null for both of PreparedStatement's first two constructor arguments, so the SQL text
     * is the only value taken from the caller.
     */
    public CallableStatement(String sql) {
        super(null, null, sql);
    }

    /**
     * The parameter lists mirror the Connection.prepareCall overloads, but type and concurrency
     * are dropped. For example, TYPE_SCROLL_INSENSITIVE with CONCUR_UPDATABLE yields the same
     * object as new CallableStatement(sql).
     */
    public CallableStatement(String sql, int resultSetType, int resultSetConcurrency) {
        this(sql);
    }

    /**
     * Holdability is dropped along with type and concurrency. All three constructors end in the
     * one-argument form, so they differ only in the signatures they accept.
     */
    public CallableStatement(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) {
        this(sql);
    }

    /**
     * Getters by index and by name read OUT parameters of a procedure call. None can be
     * registered, since registerOutParameter throws, so there is never a value to read. Each
     * throws before looking at its argument, so an out-of-range index or unknown name fails
     * exactly like a valid one.
     */
    public java.sql.Array getArray(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.Array getArray(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.math.BigDecimal getBigDecimal(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.math.BigDecimal getBigDecimal(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * This is the two-int getBigDecimal that takes a scale. It throws like the rest, so neither
     * the index nor the scale is checked.
     */
    public java.math.BigDecimal getBigDecimal(int p0, int p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.Blob getBlob(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.Blob getBlob(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean getBoolean(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean getBoolean(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public byte getByte(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public byte getByte(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Byte, stream and LOB getters throw before creating any reader, stream or locator, so a
     * failed call leaves the caller nothing to close.
     */
    public byte[] getBytes(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public byte[] getBytes(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.io.Reader getCharacterStream(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.io.Reader getCharacterStream(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.Clob getClob(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.Clob getClob(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.Date getDate(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * The Calendar overloads of getDate, getTime and getTimestamp never read the calendar. No
     * time-zone conversion is attempted, and a null calendar fails the same way as a real one.
     */
    public java.sql.Date getDate(String p0, java.util.Calendar p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.Date getDate(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.Date getDate(int p0, java.util.Calendar p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public double getDouble(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public double getDouble(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public float getFloat(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public float getFloat(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getInt(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getInt(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public long getLong(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public long getLong(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.io.Reader getNCharacterStream(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.io.Reader getNCharacterStream(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.NClob getNClob(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.NClob getNClob(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getNString(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getNString(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Object getObject(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * The generic getObject forms throw instead of returning null, so a caller can't mistake an
     * unsupported read for an SQL NULL. The type-map overloads never consult the map, and a null
     * map is not checked.
     */
    public <T> T getObject(String p0, Class<T> p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Object getObject(String p0, java.util.Map<String, Class<?>> p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Object getObject(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public <T> T getObject(int p0, Class<T> p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Object getObject(int p0, java.util.Map<String, Class<?>> p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.Ref getRef(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.Ref getRef(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.RowId getRowId(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.RowId getRowId(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.SQLXML getSQLXML(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.SQLXML getSQLXML(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public short getShort(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public short getShort(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getString(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getString(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.Time getTime(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.Time getTime(String p0, java.util.Calendar p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.Time getTime(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.Time getTime(int p0, java.util.Calendar p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.Timestamp getTimestamp(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.Timestamp getTimestamp(String p0, java.util.Calendar p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.Timestamp getTimestamp(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.sql.Timestamp getTimestamp(int p0, java.util.Calendar p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.net.URL getURL(String p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public java.net.URL getURL(int p0) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * registerOutParameter is the first step of any OUT-parameter workflow. Because it throws, a
     * register, execute, get sequence stops here, before the inherited execution code is reached.
     */
    public void registerOutParameter(String p0, int p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * The String third argument is a type name for user-defined or REF types, and the int third
     * argument is a scale. Neither is read.
     */
    public void registerOutParameter(String p0, int p1, String p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void registerOutParameter(String p0, int p1, int p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void registerOutParameter(int p0, int p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void registerOutParameter(int p0, int p1, String p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void registerOutParameter(int p0, int p1, int p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * The setters here are only the by-name forms that CallableStatement adds. By-index setters
     * such as setString(int, String) are not declared in this class and resolve to
     * PreparedStatement, so on one object the named forms always fail while the indexed ones
     * behave as the parent defines.
     */
    public void setAsciiStream(String p0, java.io.InputStream p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setAsciiStream(String p0, java.io.InputStream p1, int p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Stream setters come in no-length, int-length and long-length forms, and each length is
     * ignored. The stream passed in is neither read nor closed, so it stays the caller's to close.
     */
    public void setAsciiStream(String p0, java.io.InputStream p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setBigDecimal(String p0, java.math.BigDecimal p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setBinaryStream(String p0, java.io.InputStream p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setBinaryStream(String p0, java.io.InputStream p1, int p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setBinaryStream(String p0, java.io.InputStream p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setBlob(String p0, java.sql.Blob p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setBlob(String p0, java.io.InputStream p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setBlob(String p0, java.io.InputStream p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setBoolean(String p0, boolean p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setByte(String p0, byte p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setBytes(String p0, byte[] p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setCharacterStream(String p0, java.io.Reader p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setCharacterStream(String p0, java.io.Reader p1, int p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setCharacterStream(String p0, java.io.Reader p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setClob(String p0, java.sql.Clob p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setClob(String p0, java.io.Reader p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setClob(String p0, java.io.Reader p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Named date and time setters fail whether or not a Calendar is supplied, matching their
     * getters.
     */
    public void setDate(String p0, java.sql.Date p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setDate(String p0, java.sql.Date p1, java.util.Calendar p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setDouble(String p0, double p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setFloat(String p0, float p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setInt(String p0, int p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setLong(String p0, long p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setNCharacterStream(String p0, java.io.Reader p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setNCharacterStream(String p0, java.io.Reader p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setNClob(String p0, java.sql.NClob p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setNClob(String p0, java.io.Reader p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setNClob(String p0, java.io.Reader p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setNString(String p0, String p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * setNull by name throws, so there is no named way to bind SQL NULL. A null value passed to
     * any other named setter also yields SQLFeatureNotSupportedException rather than a
     * NullPointerException.
     */
    public void setNull(String p0, int p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setNull(String p0, int p1, String p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * The int arguments of setObject are the target java.sql.Types code and, in the four-argument
     * form, the scale. Neither is validated, so an unknown type code yields the
     * unsupported-feature exception, not an argument error.
     */
    public void setObject(String p0, Object p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setObject(String p0, Object p1, int p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setObject(String p0, Object p1, int p2, int p3) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setRowId(String p0, java.sql.RowId p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setSQLXML(String p0, java.sql.SQLXML p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setShort(String p0, short p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setString(String p0, String p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setTime(String p0, java.sql.Time p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setTime(String p0, java.sql.Time p1, java.util.Calendar p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setTimestamp(String p0, java.sql.Timestamp p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setTimestamp(String p0, java.sql.Timestamp p1, java.util.Calendar p2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setURL(String p0, java.net.URL p1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * wasNull throws instead of returning false, which keeps it consistent with the getters: no
     * getter can return a value, so there is no last read to report on.
     */
    public boolean wasNull() throws SQLException { throw new SQLFeatureNotSupportedException(); }
}
