/*
 * Maps a blob column to a VMapMonsterBlobData owned by a VMap: makeObject wraps the loaded bytes,
 * makeBytes hands back the object's bytes, and deepCopy relies on clone.
 */
package com.xy.map;

import com.xy.db.BlobData;

import jif.persist.AbstractBlobUserType;

import org.hibernate.HibernateException;

public class VmapMonsterBlobUserType extends AbstractBlobUserType {

	@Override
	public Object deepCopy(Object value) throws HibernateException {
		if (value != null) {
			VMapMonsterBlobData data = (VMapMonsterBlobData) value;
			return data.clone();
		}
		return null;
	}

	@Override
	public Object makeObject(byte[] bytes, Object owner) throws Exception {
		// Null or empty bytes give an object whose bytes are never set, so its parse returns at
		// once.
		if (bytes == null || bytes.length == 0) {
			return new VMapMonsterBlobData((VMap) owner);
		}
		else {
			VMapMonsterBlobData data = new VMapMonsterBlobData((VMap) owner);
			data.setBytes(bytes);
			return data;
		}
	}

	@Override
	public byte[] makeBytes(Object object) {
		// A null object is stored as a null column value.
		if (object == null) {
			return null;
		}
		else {
			return ((BlobData) object).getBytes();
		}
	}

	@Override
	public Class<VMapMonsterBlobData> returnedClass() {
		return VMapMonsterBlobData.class;
	}

}
