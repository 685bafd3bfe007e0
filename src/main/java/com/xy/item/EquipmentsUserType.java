package com.xy.item;

import java.io.Serializable;

import jif.io.ByteStream;
import jif.io.ByteStreamPool;
import jif.persist.AbstractBlobUserType;

import org.hibernate.HibernateException;

/**
 * Stores an EquipmentBody as a blob using the format of its makeBytes and init.
 */
public class EquipmentsUserType extends AbstractBlobUserType {

	public Object makeObject( byte[] bytes, Object owner ) throws Exception {
		// A null column yields a body with null arrays; initPlayer must run before it is used.
		if ( bytes == null ) {
			return new EquipmentBody();
		}
		EquipmentBody equipmentBody = new EquipmentBody();
		ByteStream stream = null;
		try {
			stream = ByteStreamPool.get();
			stream.write(bytes);
			equipmentBody.init( stream, owner );
		} catch ( Exception e ) {
			// A read failure is printed and passed on, so no partly filled body is returned; the
			// pooled stream is released either way.
			e.printStackTrace();
			throw e;
		} finally {
			ByteStreamPool.release(stream);
		}
		return equipmentBody;
	}

	public byte[] makeBytes( Object object ) {
		if ( object instanceof EquipmentBody ) {
			try {
				return ( (EquipmentBody)object ).makeBytes();
			}
			catch ( Exception e ) {
				e.printStackTrace();
				throw new HibernateException( e );
			}
		}
		// Any object that is not an EquipmentBody is stored as null; a failed write throws.
		return null;
	}

	public Class returnedClass() {
		return EquipmentBody.class;
	}

	public boolean equals( Object x, Object y ) throws HibernateException {
		if ( x == y ) {
			return true;
		}
		if ( x == null || y == null ) {
			return false;
		}
		// EquipmentBody does not override equals, so this compares by identity.
		return x.equals( y );
	}

	public int hashCode( Object object ) throws HibernateException {
		return object.hashCode();
	}

	public Object deepCopy( Object value ) throws HibernateException {
		return null; 
	}

	public boolean isMutable() {
		return true;
	}

	public Serializable disassemble( Object value ) throws HibernateException {
		return (Serializable)value;
	}

	public Object assemble( Serializable cached, Object owner ) throws HibernateException {
		return cached;
	}

	public Object replace( Object original, Object target, Object owner ) throws HibernateException {
		return original;
	}
}
