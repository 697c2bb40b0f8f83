package edu.jalvanex.opi.caBIG.connection;

import edu.jalvanex.opi.caBIG.common.CaBIG_LobUtilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

public class CompressedBase64TextType implements UserType {

	Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Return the SQL type codes for the columns mapped by this type. The codes
	 * are defined on <tt>java.sql.Types</tt>.
	 * 
	 * @return int[] the typecodes
	 * @see java.sql.Types
	 */
	public int[] sqlTypes() {
		return new int[] { Types.CLOB, };
	}

	/**
	 * The class returned by <tt>nullSafeGet()</tt>.
	 * 
	 * @return Class
	 */
	public Class returnedClass() {
		return String.class;
	}

	/**
	 * Compare two instances of the class mapped by this type for persistence
	 * "equality". Equality of the persistent state.
	 * 
	 * @param x
	 * @param y
	 * @return boolean
	 */
	public boolean equals(Object x, Object y) {
		if (x == y) {
			return true;
		}
		if (x == null || y == null) {
			return false;
		}

		String lStringX = (String) x;
		String lStringY = (String) y;
		return lStringX.equals(lStringY);

	}

	/**
	 * Retrieve an instance of the mapped class from a JDBC resultset.
	 * Implementors should handle possibility of null values.
	 * 
	 * @param rs
	 * @param names
	 * @param owner
	 * @return Object
	 * @throws HibernateException
	 * @throws SQLException
	 */
	public Object nullSafeGet(ResultSet rs, String[] names, Object owner)
			throws HibernateException, SQLException {

		String resultAsString = rs.getString(names[0]);
		if (resultAsString == null)
			return null;

		return CaBIG_LobUtilities.decodeLob(resultAsString.getBytes());
	}

	/**
	 * Write an instance of the mapped class to a prepared statement.
	 * Implementors should handle possibility of null values. A multi-column
	 * type should be written to parameters starting from <tt>index</tt>.
	 * 
	 * @param st
	 * @param value
	 * @param index
	 * @throws HibernateException
	 * @throws SQLException
	 */
	public void nullSafeSet(PreparedStatement st, Object value, int index)
			throws HibernateException, SQLException {

		st.setString(index, CaBIG_LobUtilities.encodeLob(value));

	}

	/**
	 * Return a deep copy of the persistent state, stopping at entities and at
	 * collections.
	 * 
	 * @param value
	 * @return Object
	 */
	public Object deepCopy(Object value) {
		if (value == null) {
			return null;
		}

		return new String((String) value);
	}

	/**
	 * Are instances of the class mapped by this type mutable?
	 * 
	 * @return boolean
	 */
	public boolean isMutable() {
		return true;
	}

	/**
	 * Get a hashcode for the instance, consistent with persistence
	 * "equality".
	 * 
	 * @param x
	 * @return int
	 * @throws HibernateException
	 */
	public int hashCode(Object x) throws HibernateException {
		return 0;
	}

	/**
	 * Transform the object into its cacheable representation.
	 * <p>
	 * A retturn value of null indicates that this should not be cached.
	 * </p>
	 * 
	 * @param value
	 * @return Serializable
	 * @throws HibernateException
	 */
	public Serializable disassemble(Object value) throws HibernateException {
		return null;
	}

	/**
	 * Reconstruct an object from the cacheable representation.
	 * 
	 * @param cached
	 * @param owner
	 * @return Object
	 * @throws HibernateException
	 */
	public Object assemble(Serializable cached, Object owner)
			throws HibernateException {
		return null;
	}

	/**
	 * During merge, replace the existing (<tt>target</tt>) value in the
	 * entity we are merging to with a new (<tt>original</tt>) value from the
	 * detached entity we are merging. For immutable objects, or null values, it
	 * is safe to simply return the first parameter. For mutable objects, it is
	 * safe to return a copy of the first parameter.
	 * 
	 * 
	 * @param original
	 * @param target
	 * @param owner
	 * @return Object
	 * @throws HibernateException
	 */
	public Object replace(Object original, Object target, Object owner)
			throws HibernateException {
		return null;
	}

	private ArrayList<Byte> convertBlobToByteArray(Blob blob) {
		// Make a list of bytes
		ArrayList<Byte> byteArray = new ArrayList<Byte>();
		try {

			InputStream is = blob.getBinaryStream();
			int bufferSize = 1024;
			int bytesRead;
			do {
				byte[] buffer = new byte[bufferSize];
				bytesRead = is.read(buffer);
				for (int idx = 0; idx < bytesRead; idx++)
					byteArray.add(new Byte(buffer[idx]));
			} while (bytesRead >= bufferSize);
			is.close();
		} catch (SQLException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		return byteArray;
	}

	private StringBuffer convertByteArrayToStringBuffer(
			ArrayList<Byte> byteArray) {
		StringBuffer sb = new StringBuffer();
		Iterator<Byte> bytesIterator = byteArray.iterator();
		while (bytesIterator.hasNext()) {
			byte byteValue = bytesIterator.next().byteValue();
			char byteAsChar = (char) byteValue;
			sb.append(byteAsChar);
		}
		return sb;

	}

	private Object convertZippedBytesToObject(byte[] bytes) {
		Object result = null;
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(bytes);

			GZIPInputStream gis = new GZIPInputStream(bis);

			ObjectInputStream ois = new ObjectInputStream(gis);
			result = ois.readObject();
		} catch (NullPointerException e) {
			e.printStackTrace();
			result = null;
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			result = new String("null");
		}

		return result;
	}

	private Object convertBytesToObject(byte[] bytes) {
		Object result = null;
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(bytes);

			ObjectInputStream ois = new ObjectInputStream(bis);
			result = ois.readObject();
		} catch (NullPointerException e) {
			e.printStackTrace();
			result = null;
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	private String stripCDataWrapper(String result) {
		if (result.startsWith("<![CDATA[")) {
			int cDataEndIdx = result.lastIndexOf("]]>");
			result = result.substring("<![CDATA[".length(), cDataEndIdx);
		}
		return result;
	}
}
