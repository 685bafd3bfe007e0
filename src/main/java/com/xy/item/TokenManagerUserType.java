package com.xy.item;

import java.io.Serializable;

import jif.persist.AbstractBlobUserType;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;

/**
 * This is a Hibernate user type that stores a TokenManager in a binary column using the
 * toClientBytes layout.
 */
public class TokenManagerUserType extends AbstractBlobUserType
{
	private static final int[] SQL_TYPES = { Hibernate.BINARY.sqlType() };

	@Override
	public Object makeObject(byte[] bytes, Object owner) throws Exception
	{
		// For a null column, neither init nor initPlayer is run, so the manager has no owner and
		// no token map.
		if (bytes == null)
		{
			return new TokenManager();
		}
		TokenManager tempObj = new TokenManager();
		tempObj.init(bytes, owner);
		return tempObj;
	}

	@Override
	public byte[] makeBytes(Object object)
	{
		// Any value that is not a TokenManager is stored as null.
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
		// TokenManager does not override equals, so two distinct instances compare unequal here.
		return x.equals(y);
	}

	public int hashCode(Object paramObject) throws HibernateException
	{
		return paramObject.hashCode();
	}

	public Object deepCopy(Object paramObject) throws HibernateException
	{
		return null;
	}

	public boolean isMutable()
	{
		return true;
	}

	
	public Serializable disassemble(Object paramObject)
			throws HibernateException
	{
		return (Serializable) paramObject;
	}

	
	public Object assemble(Serializable paramSerializable, Object paramObject)
			throws HibernateException
	{
		return paramSerializable;
	}

	
	public Object replace(Object paramObject1, Object paramObject2,
			Object paramObject3) throws HibernateException
	{
		if (paramObject1 == null)
		{
			return null;
		}
		try
		{
			return makeObject(makeBytes(paramObject1), paramObject3);
		}
		catch (Exception e)
		{
			throw new HibernateException(e);
		}
	}
}
