/*
 * Maps an object to one LONGVARCHAR column through the subclass's makeString and makeObject.
 * Writes convert with makeString; reads and cache hydration convert with makeObject. The cached
 * form is the column text itself. Equality uses the objects' own equals, and ordering compares
 * their text forms.
 */
package jif.persist;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.HibernateException;

/**
 * Base of the text column types: subclasses give makeObject, makeString, deepCopy and
 * returnedClass. makeObject is called for a NULL column too, with a null string.
 */
public abstract class AbstractStringUserType implements StringUserType {
	private static final int[]	SQL_TYPES	= { Types.LONGVARCHAR };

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
		String value = rs.getString(names[0]);
		try {
			return makeObject(value, owner);
		} catch (Exception e) {
			// Any exception from makeObject is wrapped with the returned class and the column
			// name, so the log shows which mapping broke.
			throw new HibernateException("cannot read " + returnedClass().getName() + " from column " + names[0], e);
		}
	}

	public void nullSafeSet(PreparedStatement st, Object value, int index) throws HibernateException, SQLException {
		String s = makeString(value);
		if (s == null) {
			st.setNull(index, sqlTypes()[0]);
		} else {
			st.setString(index, s);
		}
	}

	public boolean isMutable() {
		return true;
	}

	// the cached form is the column's text
	public Serializable disassemble(Object value) throws HibernateException {
		return makeString(value);
	}

	public Object assemble(Serializable cached, Object owner) throws HibernateException {
		try {
			return makeObject((String) cached, owner);
		} catch (Exception e) {
			throw new HibernateException(e);
		}
	}

	public Object replace(Object original, Object target, Object owner) throws HibernateException {
		// Merging returns a deep copy of the detached value and ignores target.
		return deepCopy(original);
	}

	public int compare(Object x, Object y) {
		String a = makeString(x);
		String b = makeString(y);
		if (a == null || b == null) {
			// A null text sorts first: comparing a value whose text is null with one whose text is
			// "a" gives -1, and two nulls give 0.
			return a == b ? 0 : (a == null ? -1 : 1);
		}
		// Non-null texts compare by UTF-16 code units, so "B" sorts before "a".
		return a.compareTo(b);
	}
}
