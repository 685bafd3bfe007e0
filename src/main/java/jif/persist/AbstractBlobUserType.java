/*
 * Maps an object to one LONGVARBINARY column through the subclass's makeBytes and makeObject.
 * Writes convert with makeBytes; reads and second-level cache hydration convert with makeObject.
 * The cached form is the same byte array that goes to the column. Equality uses the objects' own
 * equals, and ordering compares their serialized bytes.
 */
package jif.persist;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;

import org.hibernate.HibernateException;

/**
 * Base of the binary column types: subclasses give makeObject, makeBytes, deepCopy and
 * returnedClass. makeObject is called for a NULL column too, with null bytes.
 */
public abstract class AbstractBlobUserType implements BlobUserType {
	private static final int[]	SQL_TYPES	= { Types.LONGVARBINARY };

	public int[] sqlTypes() {
		return SQL_TYPES;
	}

	public boolean equals(Object x, Object y) throws HibernateException {
		if (x == y) {
			return true;
		}
		if (x == null || y == null) {
			return false;
		}
		return x.equals(y);
	}

	public int hashCode(Object x) throws HibernateException {
		return x.hashCode();
	}

	public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws HibernateException, SQLException {
		byte[] bytes = rs.getBytes(names[0]);
		try {
			// Any exception from makeObject is wrapped with the returned class and the column
			// name, so the log shows which mapping broke.
			return makeObject(bytes, owner);
		} catch (Exception e) {
			throw new HibernateException("cannot read " + returnedClass().getName() + " from column " + names[0], e);
		}
	}

	public void nullSafeSet(PreparedStatement st, Object value, int index) throws HibernateException, SQLException {
		byte[] bytes = makeBytes(value);
		if (bytes == null) {
			// Null bytes are written as SQL NULL, typed with the LONGVARBINARY code that sqlTypes
			// gives.
			st.setNull(index, sqlTypes()[0]);
		} else {
			st.setBytes(index, bytes);
		}
	}

	public boolean isMutable() {
		return true;
	}

	// the cached form is the column's bytes
	public Serializable disassemble(Object value) throws HibernateException {
		return makeBytes(value);
	}

	public Object assemble(Serializable cached, Object owner) throws HibernateException {
		try {
			return makeObject((byte[]) cached, owner);
		} catch (Exception e) {
			throw new HibernateException(e);
		}
	}

	public Object replace(Object original, Object target, Object owner) throws HibernateException {
		return deepCopy(original);
	}

	public int compare(Object x, Object y) {
		// Orders by serialized form, comparing signed bytes in order; a null array sorts before
		// any non-null one, and two nulls are equal.
		return Arrays.compare(makeBytes(x), makeBytes(y));
	}
}
