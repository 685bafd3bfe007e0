/*
 * Hibernate UserType that is also a Comparator and maps objects to and from strings, with the
 * owner passed in when rebuilding.
 */
package jif.persist;

import java.util.Comparator;

import org.hibernate.usertype.UserType;

public interface StringUserType extends UserType, Comparator{

	public Object makeObject(String value, Object owner) throws Exception;
	
	public String makeString(Object obj);
}
