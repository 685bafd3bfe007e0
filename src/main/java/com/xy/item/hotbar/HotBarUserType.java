/*
 * Hibernate blob mapping for HotBar: makeObject parses stored bytes into a bar for the owning
 * player, makeBytes writes it with toDbBytes, and deepCopy returns a clone with its own slot
 * array.
 */
package com.xy.item.hotbar;

import com.xy.world.player.Player;

import jif.io.ByteStream;
import jif.io.ByteStreamPool;
import jif.persist.AbstractBlobUserType;

import org.hibernate.HibernateException;

public class HotBarUserType extends AbstractBlobUserType {

	@Override
	public Object makeObject(byte[] bytes, Object owner) throws Exception {
		// No stored bytes gives an empty bar of NUM slots.
		if (bytes == null || bytes.length == 0) {
			return new HotBar((Player) owner);
		}
		HotBar bar = new HotBar((Player) owner);
		ByteStream stream = null;

		try {
			stream = ByteStreamPool.get();

			stream.write(bytes);
			bar.fromDbBytes(stream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ByteStreamPool.release(stream);
		}

		return bar;
	}

	@Override
	public byte[] makeBytes(Object object) {
		if (object == null) {
			return null;
		}

		return ((HotBar) object).toDbBytes();
	}

	/* (non-Javadoc)
	 * @see org.hibernate.usertype.UserType#deepCopy(java.lang.Object)
	 */
	@Override
	public Object deepCopy(Object value) throws HibernateException {
		if (value != null) {
			return ((HotBar)value).clone();
		}

		return null;
	}

	
	@Override
	public Class<HotBar> returnedClass() {
		return HotBar.class;
	}
}
