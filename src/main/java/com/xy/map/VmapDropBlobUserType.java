/*
 * Maps a blob column to a VMapDropBlobData owned by a VMap: makeObject wraps the loaded bytes,
 * makeBytes hands back the object's bytes, and deepCopy relies on clone.
 */
package com.xy.map;

import com.xy.db.BlobData;

import jif.persist.AbstractBlobUserType;

import org.hibernate.HibernateException;

public class VmapDropBlobUserType extends AbstractBlobUserType {

	@Override
	public Object deepCopy(Object value) throws HibernateException {
		if (value != null) {
			VMapDropBlobData data = (VMapDropBlobData) value;
			return data.clone();
		}
		return null;
	}

	@Override
	public Object makeObject(byte[] bytes, Object owner) throws Exception {
		// Null or empty bytes give an object whose bytes are never set.
		if (bytes == null || bytes.length == 0) {
			return new VMapDropBlobData((VMap) owner);
		}
		else {
			VMapDropBlobData data = new VMapDropBlobData((VMap) owner);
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
	public Class<VMapDropBlobData> returnedClass() {
		return VMapDropBlobData.class;
	}

}
