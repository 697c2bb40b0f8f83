package edu.jalvanex.opi.caBIG.connection;

import edu.jalvanex.opi.caBIG.common.CaBIG_LobUtilities;

import java.io.Serializable;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

public class PlainTextType implements UserType {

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

		Clob clob = rs.getClob(names[0]);

		return (clob != null) ? CaBIG_LobUtilities
				.convertClob2String(clob) : null;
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

		String payLoad = (String) value;

		st.setString(index, payLoad);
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
}
