/*
 * Maps a player's bag to a database blob for Hibernate. makeObject rebuilds a Bag for the owning
 * player from stored bytes through a pooled ByteStream, makeBytes writes it back with toDbBytes,
 * and deepCopy hands Hibernate a clone of the bag.
 */
package com.xy.item.bag;

import com.xy.world.player.Player;
import com.xy.world.player.PlayerInit;

import jif.io.ByteStream;
import jif.io.ByteStreamPool;
import jif.persist.AbstractBlobUserType;

import org.hibernate.HibernateException;

public class BagUserType extends AbstractBlobUserType {
	/* (non-Javadoc)
	 * @see jif.persist.AbstractBlobUserType#makeObject(byte[], java.lang.Object)
	 */
	@Override
	public Object makeObject(byte[] bytes, Object owner) throws Exception {
		// An absent or empty blob means no saved bag, so a fresh bag comes from PlayerInit.initBag
		// instead of parsing.
		if (bytes == null || bytes.length == 0) {
			return PlayerInit.initBag((Player)owner, true);
		}
		
		Bag bag = new Bag((Player)owner);
		ByteStream stream = null;
		
		try {
			stream = ByteStreamPool.get();
			
			stream.write(bytes);
			// A parse failure is printed and passed on, so no partly read bag is returned.
			bag.fromDbBytes(stream);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// The stream goes back to the pool even when parsing throws; if ByteStreamPool.get
			// itself failed, release receives null.
			ByteStreamPool.release(stream);
		}
		
		return bag;
	}
	
	/* (non-Javadoc)
	 * @see jif.persist.AbstractBlobUserType#makeBytes(java.lang.Object)
	 */
	@Override
	public byte[] makeBytes(Object object) {
		// A null bag is stored as a null column value.
		if (object == null) {
			return null;
		}
		
		return ((Bag)object).toDbBytes();
	}
	
	/* (non-Javadoc)
	 * @see org.hibernate.usertype.UserType#deepCopy(java.lang.Object)
	 */
	@Override
	public Object deepCopy(Object value) throws HibernateException {
		if (value != null) {
			return ((Bag)value).clone();
		}
		
		return null;
	}
	
	@Override
	public Class<Bag> returnedClass() {return Bag.class;}
}
