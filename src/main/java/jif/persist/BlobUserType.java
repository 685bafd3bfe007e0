/*
 * Hibernate UserType that is also a Comparator and converts objects to and from byte arrays.
 */
package jif.persist;

import java.util.Comparator;

import org.hibernate.usertype.UserType;

public interface BlobUserType extends UserType, Comparator{
	
	public Object makeObject(byte[] buf, Object owner) throws Exception;
	
	public byte[] makeBytes(Object obj);

}
