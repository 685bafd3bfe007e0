package com.xy.world.skill;

import com.xy.world.player.Player;

import java.io.Serializable;

import jif.io.ByteStream;
import jif.io.ByteStreamPool;
import jif.persist.AbstractBlobUserType;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;

/**
 * Lets Hibernate store a player's SkillList as one binary column: bytes become a list through
 * SkillList.init, and a list becomes bytes through SkillList.makeBytes. The owner passed in is
 * cast to Player so the rebuilt list can apply its passive skills to that player.
 */
public class SkillListUserType extends AbstractBlobUserType
{
	private static final int[] SQL_TYPES = { Hibernate.BINARY.sqlType() };

	@Override
	public Object makeObject(byte[] bytes, Object owner) throws Exception
	{
		// A null column still yields an empty list tied to the player.
		if (bytes == null)
			return new SkillList((Player)owner);

		SkillList tempObj = new SkillList((Player)owner);
		ByteStream stream = null;
		try
		{
			// The pooled stream is released in the finally block on every path, including the
			// return from the catch block.
			stream = ByteStreamPool.get();
			stream.write(bytes);
			tempObj.init(stream,owner);
		}
		catch (Exception ex)
		{
			// Skills read before the failure remain in the list, so the player can load with only
			// part of the saved skills.
			ex.printStackTrace();

			// 虽然异常了,但是保证不返回空值,保证base对象正常
			return tempObj;
		}
		finally
		{
			ByteStreamPool.release(stream);
		}

		return tempObj;
	}

	@Override
	public byte[] makeBytes(Object object)
	{
		// For anything that is not a SkillList, and for a failed serialization, the column value
		// is null.
		if (object instanceof SkillList)
		{
			try
			{
				return ((SkillList) object).makeBytes();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}

		return null;
	}

	public int[] sqlTypes()
	{
		return SQL_TYPES;
	}

	public Class returnedClass()
	{
		return SkillList.class;
	}

	public boolean equals(Object x, Object y) throws HibernateException
	{
		if (x == y)
			return true;
		if (x == null || y == null)
			return false;

		// SkillList does not override equals, so two different instances count as unequal even
		// when they hold the same skills.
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

	public java.io.Serializable disassemble(Object value) throws HibernateException
	{
		return (Serializable) value;
	}

	public Object assemble(java.io.Serializable cached, Object owner) throws HibernateException
	{
		return cached;
	}

	public Object replace(Object original, Object target, Object owner) throws HibernateException
	{
		// Merging returns the target value as it is, without copying the original's skills into
		// it.
		return target;
	}
}
