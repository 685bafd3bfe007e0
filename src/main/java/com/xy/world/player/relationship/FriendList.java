/*
 * Keeps a map from id to a stored time and converts it to and from a JSON array of objects with
 * "id" and "time" fields for storage. A copy is made by copying the map's entries into a fresh
 * instance.
 */
package com.xy.world.player.relationship;

import com.xy.log.SLog;
import com.xy.net.SubData;
import com.xy.world.sync.ISubData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class FriendList implements ISubData {

	/**
	 * Each key comes from an "id" field and each value from a "time" field. The map is a
	 * ConcurrentHashMap, so the loop in toDbString does not throw ConcurrentModificationException
	 * if entries change while it runs.
	 */
	private ConcurrentHashMap<Integer, Long> friends = new ConcurrentHashMap<Integer, Long>();

	@Override
	public FriendList clone() {
		FriendList clone = new FriendList();
		// Integer keys and Long values are immutable, so the clone's map shares no changeable
		// state with this one.
		clone.friends.putAll(friends);
		return clone;
	}

	public void fromDbString(String dbString) {
		JSONArray jarr = JSONArray.fromObject(dbString);
		SLog.info(jarr);
		// Entries are merged into the current map rather than replacing it. If an id appears twice
		// in the array, the later element's time wins.
		for (int i = 0; i < jarr.size(); i++) {

			int id = jarr.getJSONObject(i).getInt("id");
			long time = jarr.getJSONObject(i).getLong("time");
			friends.put(id, time);
		}
	}

	public String toDbString() {
		JSONArray jarr = new JSONArray();
		// The array follows the map's iteration order, not the order in which entries were added.
		for (Map.Entry<Integer, Long> entry : friends.entrySet()) {
			JSONObject jobj = new JSONObject();
			jobj.put("id", entry.getKey());
			jobj.put("time", entry.getValue());
			jarr.add(jobj);
		}
		return jarr.toString();
	}

	public ConcurrentHashMap<Integer, Long> getFriends() {
		return friends;
	}

	public void setFriends(ConcurrentHashMap<Integer, Long> friends) {
		this.friends = friends;
	}

	@Override
	public SubData makeSubData() {

		return null;
	}

}
