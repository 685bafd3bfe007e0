/*
 * Hibernate blob mapping for GameSetting: makeObject parses stored bytes into a setting for the
 * owning player, makeBytes writes it with toDbBytes, and deepCopy returns a clone with its own
 * flag array.
 */
package com.xy.item.hotbar;

import com.xy.world.player.Player;

import jif.io.ByteStream;
import jif.io.ByteStreamPool;
import jif.persist.AbstractBlobUserType;

import org.hibernate.HibernateException;

public class GameSettingUserType extends AbstractBlobUserType {

	@Override
	public Object makeObject(byte[] bytes, Object owner) throws Exception {
		// No stored bytes gives default settings with every shield on.
		if (bytes == null || bytes.length == 0) {
			return new GameSetting((Player) owner);
		}
		GameSetting gset = new GameSetting((Player) owner);
		ByteStream stream = null;

		try {
			stream = ByteStreamPool.get();

			stream.write(bytes);
			gset.fromDbBytes(stream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ByteStreamPool.release(stream);
		}

		return gset;
	}

	@Override
	public byte[] makeBytes(Object object) {
		if (object == null) {
			return null;
		}

		return ((GameSetting) object).toDbBytes();
	}

	/* (non-Javadoc)
	 * @see org.hibernate.usertype.UserType#deepCopy(java.lang.Object)
	 */
	@Override
	public Object deepCopy(Object value) throws HibernateException {
		if (value != null) {
			return ((GameSetting)value).clone();
		}

		return null;
	}

	
	@Override
	public Class<GameSetting> returnedClass() {
		return GameSetting.class;
	}
}
