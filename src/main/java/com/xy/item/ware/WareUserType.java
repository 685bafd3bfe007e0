package com.xy.item.ware;

import com.xy.ObjectAccessor;
import com.xy.item.bag.Bag;
import com.xy.world.player.Player;

import jif.io.ByteStream;
import jif.io.ByteStreamPool;
import jif.persist.AbstractBlobUserType;

import org.hibernate.HibernateException;

/**
 * Saves a Ware's Bag as a blob column.
 */
public class WareUserType  extends AbstractBlobUserType {

	@Override
	public Object deepCopy(Object value) throws HibernateException {
		if (value != null) {
			Bag bag=(Bag)value;
			return bag.clone();
		}
		return null;
	}

	@Override
	public Object makeObject(byte[] bytes, Object owner) throws Exception {
		// Missing or empty bytes give no bag.
		if (bytes == null|| bytes.length == 0) {
			return null;
		}
		ByteStream stream = null;
		// The bag is bound to the player found by the owning Ware's playerId. Hibernate reads the
		// stored row without an owner when saveOrUpdate checks whether the row exists.
		Player player = owner == null ? null : ObjectAccessor.getPlayer(((Ware)owner).getPlayerId());
		Bag bag=new Bag(player);
		try {
			stream = ByteStreamPool.get();
			stream.write(bytes);
			bag.fromDbBytes(stream);
			
		} catch (Exception e) {
			// On a read error the error is printed and passed on, so no partly filled bag is
			// returned.
			e.printStackTrace();
			throw e;
		} finally {
			ByteStreamPool.release(stream);
		}
		return bag;
	}

	@Override
	public byte[] makeBytes(Object object) {
		if (object == null) {
			return null;
		}
		Bag bag=(Bag)object;
		byte[] bytes=bag.toDbBytes();
		return bytes;
	}

	@Override
	public Class<Bag> returnedClass() {
		return Bag.class;
	}

}
