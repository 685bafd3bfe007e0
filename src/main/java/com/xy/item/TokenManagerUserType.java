/*
 * Hibernate user type that stores a TokenManager in one binary column. It writes the column with
 * toClientBytes and rebuilds the manager with init, passing the owning entity as the player.
 * replace makes its copy by round-tripping through those same bytes.
 */
package com.xy.item;

import java.io.Serializable;

import jif.persist.AbstractBlobUserType;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;

public class TokenManagerUserType extends AbstractBlobUserType
{
	private static final int[] SQL_TYPES = { Hibernate.BINARY.sqlType() };

	@Override
	public Object makeObject(byte[] bytes, Object owner) throws Exception
	{
		if (bytes == null)
		{
			// Null column data gives a manager that initPlayer has not run on, so its token map is
			// still unset until init or initPlayer is called.
			return new TokenManager();
		}
		TokenManager tempObj = new TokenManager();
		tempObj.init(bytes, owner);
		return tempObj;
	}

	@Override
	public byte[] makeBytes(Object object)
	{
		if (object instanceof TokenManager)
		{
			try
			{
				return ((TokenManager) object).toClientBytes();
			}
			catch (Exception e)
			{
				throw new HibernateException(e);
			}
		}
		// Any object that is not a TokenManager is stored as null.
		return null;
	}

	@Override
	public int[] sqlTypes()
	{
		return SQL_TYPES;
	}

	public Class returnedClass()
	{
		return TokenManager.class;
	}

	
	public boolean equals(Object x, Object y) throws HibernateException
	{
		if (x == y)
		{
			return true;
		}
		if (x == null || y == null)
		{
			return false;
		}
		// TokenManager does not override equals, so beyond the identity check above this still
		// compares references.
		return x.equals(y);
	}

	public int hashCode(Object object) throws HibernateException
	{
		return object.hashCode();
	}

	public Object deepCopy(Object value) throws HibernateException
	{
		return null;
	}

	public boolean isMutable()
	{
		return true;
	}

	
	public Serializable disassemble(Object value)
			throws HibernateException
	{
		return (Serializable) value;
	}

	
	public Object assemble(Serializable cached, Object owner)
			throws HibernateException
	{
		return cached;
	}

	
	public Object replace(Object original, Object target,
			Object owner) throws HibernateException
	{
		if (original == null)
		{
			return null;
		}
		try
		{
			// Converting to bytes and back gives a separate manager with its own token map, bound
			// to the given owner.
			return makeObject(makeBytes(original), owner);
		}
		catch (Exception e)
		{
			throw new HibernateException(e);
		}
	}
}
