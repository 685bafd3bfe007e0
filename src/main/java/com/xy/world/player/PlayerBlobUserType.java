/*
 * Hibernate user type for PlayerBlobData columns. returnedClass names that type, deepCopy
 * delegates to its clone, and makeBytes takes the bytes from any BlobData.
 */
package com.xy.world.player;

import com.xy.db.BlobData;

import jif.persist.AbstractBlobUserType;

import org.hibernate.HibernateException;

public class PlayerBlobUserType extends AbstractBlobUserType
{

	public Object deepCopy(Object value) throws HibernateException
	{
		if (value != null)
		{
			return ((PlayerBlobData) value).clone();
		}
		else
		{
			return null;
		}
	}

	public Object makeObject(byte[] bytes, Object owner) throws Exception
	{
		return null;
	}

	/**
	 * make data to bytes
	 * 
	 * @param object
	 *            object
	 * @return bytes
	 */
	public byte[] makeBytes(Object object)
	{
		// A null value maps to a null column and never reaches the cast.
		if (object == null)
		{
			return null;
		}
		return ((BlobData) object).getBytes();
	}

	/**
	 * return class
	 * 
	 * @return Class
	 */
	public Class<PlayerBlobData> returnedClass()
	{
		return PlayerBlobData.class;
	}

}
