/*
 * Lets Hibernate store a FriendList in one string column by using the list's JSON form in both
 * directions. Null on either side stays null.
 */
package com.xy.world.player.relationship;

import jif.persist.AbstractStringUserType;

import org.hibernate.HibernateException;

public class FriendListUserType extends AbstractStringUserType {

	/**
	 * Returning a separate clone means later edits to the live list do not change this copy.
	 */
	public Object deepCopy(Object value) throws HibernateException {
		if (value != null)
			return ((FriendList) value).clone();
		return null;
	}

	public Class<FriendList> returnedClass() {
		return FriendList.class;
	}

	@Override
	public Object makeObject(String dbString, Object owner) throws Exception {

		// A null or empty column yields null, not an empty FriendList.
		if (dbString != null && dbString.length() != 0) {
			FriendList friends = new FriendList();
			friends.fromDbString(dbString);
			return friends;
		}
		return null;
	}

	@Override
	public String makeString(Object object) {

		if (object == null)
			return null;
		return ((FriendList) object).toDbString();

	}

}
