/*
 * Holds one team's state: the leader id, member join times and disconnection times keyed by player
 * id, the applicant map, a destination map id and two join settings. Sizes are checked against the
 * limits in TeamUtils, and makeSubData turns the team into the client payload, listing only online
 * members. The getters hand out the live maps, so callers such as TeamUtils change them in place.
 */
package com.xy.team;

import com.xy.ObjectAccessor;
import com.xy.net.SubData;
import com.xy.world.player.Player;
import com.xy.world.sync.ISubData;

import gnu.trove.map.hash.TIntLongHashMap;

import java.util.ArrayList;
import java.util.Arrays;

public class Team implements ISubData {
	/**
	 * 队长
	 */
	private int leader; // 队长
	/**
	 * 成员
	 */
	private TIntLongHashMap member;
	/**
	 * 掉线成员
	 */
	private TIntLongHashMap disConnMember;
	/**
	 * 申请列表
	 */
	private TIntLongHashMap apply;
	/**
	 * 目标地图
	 */
	private int destMapId;
	// 加入状态，是否允许自动加入
	private boolean isAutoIn;
	// 是否允许申请加入
	private boolean isAllowApp;

	public Team(int id) {
		this.leader = id;
		this.member = new TIntLongHashMap();
		this.apply = new TIntLongHashMap();
		this.member.put(id, System.currentTimeMillis());
		disConnMember = new TIntLongHashMap();
		isAutoIn = false;
		isAllowApp = true;
	}

	/**
	 * Same as the one-argument constructor but also sets the destination map; the other
	 * constructor leaves destMapId at 0.
	 */
	public Team(int id, int dest) {
		this.leader = id;
		this.destMapId = dest;
		this.member = new TIntLongHashMap();
		this.apply = new TIntLongHashMap();
		this.member.put(id, System.currentTimeMillis());
		disConnMember = new TIntLongHashMap();
		isAutoIn = false;
		isAllowApp = true;
	}

	public int size() {
		return member.size();
	}

	public boolean isMemberMax() {
		return size() >= TeamUtils.MEMBER_SIZE;
	}

	public boolean isApplyMax() {
		return apply.size() >= TeamUtils.APPLY_LIMIT;
	}

	/**
	 * Returns the earliest-joined member other than the leader, or the only member when the team
	 * has one.
	 */
	public int getFirstMemberId() {
		long[] values = member.values();
		int[] keys = member.keys();
		// A lone member is returned even when it is the leader, so callers can spot that case by
		// comparing the result with the leader id.
		if (keys.length == 1) {
			return keys[0];
		}
		int first = -1;
		// Example: the leader joined at 100, A at 50 and B at 200, which sorts to [50, 100, 200];
		// 50 is not the leader's time, so next is 50 and A is returned; had the leader joined at
		// 50, next would be 100.
		Arrays.sort(values);
		// 队长的加入时间不算(禅让后队长不一定最早加入)
		long next = values[0] == member.get(leader) ? values[1] : values[0];
		for (int key : keys) {
			// There is no break, so if two non-leaders share the same join time the one iterated
			// last wins; -1 is returned only if no non-leader matches.
			if (key != leader && member.get(key) == next) {
				first = key;
			}
		}
		return first;
	}

	public void addMember(int playerId) {
		member.put(playerId, System.currentTimeMillis());
	}

	/**
	 * The team id is reset to 0 only when the player is online; an offline player is only dropped
	 * from the member map.
	 */
	public void removeMember(int playerId) {
		member.remove(playerId);
		Player player = ObjectAccessor.getPlayer(playerId);
		if (player != null) {
			player.setTeamId(0);
		}
	}

	public boolean contains(int playerId) {
		return member.containsKey(playerId);
	}

	public int getLeader() {
		return leader;
	}

	public void setLeader(int leader) {
		this.leader = leader;
	}

	public TIntLongHashMap getMember() {
		return member;
	}

	public void setMember(TIntLongHashMap member) {
		this.member = member;
	}

	public TIntLongHashMap getApply() {
		return apply;
	}

	public void setApply(TIntLongHashMap apply) {
		this.apply = apply;
	}

	public int getDestMapId() {
		return destMapId;
	}

	public void setDestMapId(int destMapId) {
		this.destMapId = destMapId;
	}

	public TIntLongHashMap getDisConnMember() {
		return disConnMember;
	}

	public void setDisConnMember(TIntLongHashMap disConnMember) {
		this.disConnMember = disConnMember;
	}

	public boolean isAllowApp() {
		return isAllowApp;
	}

	public void setAllowApp(boolean isAllowApp) {
		this.isAllowApp = isAllowApp;
	}

	public boolean isAutoIn() {
		return isAutoIn;
	}

	public void setAutoIn(boolean isAutoIn) {
		this.isAutoIn = isAutoIn;
	}

	@Override
	public SubData makeSubData() {
		SubData sd = new SubData();
		sd.put("leaderId", leader);
		sd.put("privateSet", isAllowApp);
		sd.put("destMapId", destMapId);
		ArrayList<SubData> mList = new ArrayList<SubData>();
		int[] keys = member.keys();
		long[] values = member.values();
		// Pairs keys[i] with values[i], relying on the trove map listing its keys and values in
		// the same order while it is not modified.
		for (int i = 0; i < keys.length; i++) {
			SubData temp = new SubData();
			Player player = ObjectAccessor.getPlayer(keys[i]);
			if (player == null) {
				continue;
			}
			temp.put("pId", keys[i]);
			temp.put("name", player.getName());
			temp.put("job", player.getJob());
			temp.put("level", player.getLevel());
			temp.put("joinTime", values[i]);
			mList.add(temp);
			// leaderName is set only when the leader is online, so the payload can lack it.
			if (player.getId() == leader) {
				sd.put("leaderName", player.getName());
			}

		}
		sd.put("members", mList);
		return sd;
	}
}
