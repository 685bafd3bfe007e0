/*
 * Lets Hibernate store a GuildApply in a blob column, turning it into bytes with toDbBytes and
 * back with fromDbBytes, and gives the result the owning Guild's id.
 */
package com.xy.guild;

import jif.io.ByteStream;
import jif.io.ByteStreamPool;
import jif.persist.AbstractBlobUserType;

import org.hibernate.HibernateException;

public class GuildApplyUserType extends AbstractBlobUserType{
	@Override
	public Object deepCopy(Object value) throws HibernateException {
		if(value != null){
			GuildApply map = (GuildApply) value;
			return map.clone();
		}
		return null;
	}

	@Override
	public Object makeObject(byte[] bytes, Object owner) throws Exception {
		// Hibernate reads the stored row without an owner when saveOrUpdate checks whether it exists.
		int guildId = owner == null ? 0 : ((Guild)owner).getGuildId();
		// A null or empty column gives an empty GuildApply rather than null.
		if(bytes == null || bytes.length == 0){
			return new GuildApply(guildId);
		}
		ByteStream stream = null;
		GuildApply gApply = new GuildApply(guildId);
		try {
			// The pooled stream is released in finally on every path. A parse error is printed and
			// the partly filled object is still returned.
			stream = ByteStreamPool.get();
			stream.write(bytes);
			gApply.fromDbBytes(stream);
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			ByteStreamPool.release(stream);
		}
		return gApply;
	}

	@Override
	public byte[] makeBytes(Object object) {
		if(object == null){
			return null;
		}
		return ((GuildApply)object).toDbBytes();
	}

	@Override
	public Class<GuildApply> returnedClass() {
		return GuildApply.class;
	}
}
