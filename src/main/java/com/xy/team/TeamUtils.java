/*
 * Static helpers for the team service. They keep a capped map of the nearest unteamed players,
 * measure a point's distance to a team, and sweep teams to drop members who have been disconnected
 * longer than DISCONNTIME, handing leadership over when needed. They also broadcast team updates
 * and run lookups over the teams map. The sweep records its own run time in the shared flag, and
 * the next call through updateTeamState(int, map) reads it to decide whether to run on a new
 * thread. Teams are identified by their leader's id, both as the teamsMap key and as the team id
 * set on players.
 */
package com.xy.team;

import com.xy.D;
import com.xy.ObjectAccessor;
import com.xy.aoi.AOIEntity;
import com.xy.aoi.AOIVisitor;
import com.xy.item.ItemUtil;
import com.xy.log.LogDecorator;
import com.xy.math.Vector2f;
import com.xy.net.CqPacket;
import com.xy.net.SubData;
import com.xy.service.TeamService;
import com.xy.world.obj.MapUnit;
import com.xy.world.player.Player;

import gnu.trove.map.hash.TIntLongHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TeamUtils {

	// utils
	private TeamUtils() throws IllegalAccessException {
		throw new IllegalAccessException("util class can't be instantiated");
	}

	public static final LogDecorator log = new LogDecorator(TeamUtils.class);

	/**
	 * Team size cap checked by Team.isMemberMax.
	 */
	public static final int MEMBER_SIZE = 5;

	public static final int APPLY_LIMIT = 30;

	public static final float NEAR = 5.0f;

	public static final int NEAR_LIMIT = 30;

	/**
	 * Milliseconds a disconnected member may stay before the sweep removes it, which is one
	 * minute.
	 */
	public static final long DISCONNTIME = 60000;

	public static final int FRIEND_LIST = 1;

	public static final int GUILD_LIST = 2;

	public static final int NEAR_LIST = 3;

	/**
	 * 维护附近玩家，最多30人
	 * 
	 * @param playerId
	 * @param distance
	 * @param nearPlayer
	 */
	public static void getNearPlayerByDistance(int playerId, float distance,
			Map<Integer, Float> nearPlayer) {
		if (nearPlayer == null) {
			throw new IllegalArgumentException("nearPlayer map is null");
		}
		// Once the map holds 30 entries, a newcomer gets in only by replacing the farthest one.
		// Example: with the farthest at 12.0, a newcomer at 8.0 replaces it and one at 15.0 is
		// ignored, so the map never grows past 30.
		if (nearPlayer.size() >= APPLY_LIMIT) {
			List<Map.Entry<Integer, Float>> nearList = getNearPlayerOrderByDistance(nearPlayer);
			int farId = nearList.get(NEAR_LIMIT - 1).getKey();
			float maxDis = nearList.get(NEAR_LIMIT - 1).getValue();
			if (distance < maxDis) {
				nearPlayer.remove(farId);
				nearPlayer.put(playerId, distance);
			}

		} else {
			nearPlayer.put(playerId, distance);
		}
	}

	/**
	 * 对map中玩家按距离由近到远顺序排列
	 * 
	 * @param nearPlayer
	 *            ,key为playerId,value为距离
	 */
	public static List<Map.Entry<Integer, Float>> getNearPlayerOrderByDistance(
			Map<Integer, Float> nearPlayer) {
		List<Map.Entry<Integer, Float>> list = new ArrayList<>(
				nearPlayer.entrySet());
		// Float.compare sorts ascending, so index 0 is the nearest; the map itself is not
		// reordered.
		Collections.sort(list,
				(arg0, arg1) -> Float.compare(arg0.getValue(), arg1.getValue()));

		return list;
	}

	/**
	 * 计算位置v到队伍的距离
	 * 
	 * @param v
	 * @param team
	 * @return
	 */
	public static float distance(Vector2f v, Team team) {
		TIntLongHashMap member = team.getMember();
		MyTIntProcedure mtp = new MyTIntProcedure(v);
		member.forEachKey(mtp);
		// This stays Float.MAX_VALUE when the team has no online member.
		return mtp.minDis;
	}

	public static void updateTeamState(int asynLimit,
			ConcurrentHashMap<Integer, Team> teamsMap) {
		if (teamsMap == null || teamsMap.size() < 1) {
			return;
		}
		// 如果队伍数大于limit启用异步更新
		boolean asyn = true;
		// The sweep runs on the calling thread only when there are fewer teams than asynLimit and
		// the last sweep took at most 100 ms.
		if (teamsMap.size() < asynLimit) {
			asyn = false;
		}
		// 上一个updateTeamState如果运行时间较长直接启用异步更新
		if (flag > 100) {
			log.warn("Update team's info takes too long and is asyn!");
			log.warn("Cycling time: {}" + flag);
			asyn = true;
		}
		updateTeamState(teamsMap, asyn);
	}

	public static void updateTeamState(
			ConcurrentHashMap<Integer, Team> teamsMap, boolean asyn) {
		if (asyn) {
			// The async path starts a fresh thread on each call and discards the returned
			// duration; the sweep still writes flag itself.
			new Thread(() -> {
				updateTeamState(teamsMap);
			}).start();
		} else {
			updateTeamState(teamsMap);
		}

	}

	/**
	 * Duration in ms of the latest sweep. It is written by updateTeamState(map) and read by
	 * updateTeamState(int, map), and it is shared by all callers and threads.
	 */
	private static long flag;

	public static long updateTeamState(
			ConcurrentHashMap<Integer, Team> teamsMap) {
		// 更新teamsMap，断线时间超过1分钟移出队伍
		Iterator<Integer> iter = teamsMap.keySet().iterator();
		// 记录本次耗时，超过100毫秒则下次启用异步
		long start = System.currentTimeMillis();
		// A ConcurrentHashMap key iterator tolerates the puts and removes made below during the
		// loop.
		while (iter.hasNext()) {
			Team team = teamsMap.get(iter.next());
			if (team.getMember() != null && team.getMember().size() >= 1) {
				int leaderId = team.getLeader();
				TIntLongHashMap outMember = team.getDisConnMember();
				int[] outIds = outMember.keys();
				for (int id : outIds) {
					Player member = ObjectAccessor.getPlayer(id);
					// Only members who are still offline are considered; one who has reconnected
					// is left in the disconnected map.
					if (member == null) {
						long outTime = outMember.get(id);
						if (System.currentTimeMillis() - outTime > DISCONNTIME) {
							if (id == leaderId) {
								// getFirstMemberId returns the leader's own id when the leader is
								// the only member; the team is then just dropped from teamsMap,
								// with no member removal and no broadcast.
								int nearLeader = team.getFirstMemberId();
								if (nearLeader != leaderId) {
									team.removeMember(id);
									team.setLeader(nearLeader);
									sendRce(team, (short) 3076, false);
									// The team is re-keyed under the new leader before the old key
									// is removed below, which keeps teamsMap keyed by leader id.
									teamsMap.put(team.getLeader(), team);
								}
								teamsMap.remove(id);
							} else {
								team.removeMember(id);
								sendRce(team, (short) 3076, false);
							}
							team.getDisConnMember().remove(id);
						}
					}
				}
			} else {
				// Teams with a null or empty member map are removed under their current leader id.
				teamsMap.remove(team.getLeader());
			}
		}
		long end = System.currentTimeMillis();
		flag = end - start;
		return flag;
	}

	/**
	 * On breakup, each online member gets team id 0 and a notice, and the packet is built but not
	 * sent. Otherwise each online member's team id is set to the leader id and it receives the
	 * packet carrying the team snapshot.
	 */
	public static void sendRce(Team team, short ccode,boolean breakup) {
		CqPacket resp = new CqPacket(ccode);
		// 解散
		resp.put("breakup", breakup);
		if (!breakup) {
			SubData sd = team.makeSubData();
			resp.setData(sd);
		}
		for (int id : team.getMember().keys()) {
			Player target = ObjectAccessor.getPlayer(id);
			if (target != null) {
				if (breakup) {
					// 解散时
					target.setTeamId(0);
					target.sendFlyMsg(0, D._T(D.team_0003));
				} else {
					target.setTeamId(team.getLeader());
					target.send(resp);
				}
			}
		}

	}

	/**
	 * 对list中队伍按照距离由近到远顺序排列
	 * 
	 * @param list
	 * @param count
	 */
	public static List<SubData> getNearTeamOrderByDistance(List<SubData> list,
			int count) {
		// Sorts the caller's list in place; each entry must hold a Float under distance or the
		// cast fails. The returned subList is a view of at most count entries, backed by that
		// list.
		Collections.sort(list,
				(arg0, arg1) -> Float.compare((float) arg0.getProperty("distance"), (float) arg1
						.getProperty("distance")));
		return list.subList(0, list.size() > count ? count : list.size());
	}

	/**
	 * 获取player所在队伍
	 * 
	 * @param pId
	 * @param teamsMap
	 * @return
	 */
	public static Team getTeamByPlayerId(int pId,
			ConcurrentHashMap<Integer, Team> teamsMap) {
		// A linear scan over all teams returns the first team that contains the player, or null.
		Set<Map.Entry<Integer, Team>> te = teamsMap.entrySet();
		Iterator<Map.Entry<Integer, Team>> iter = te.iterator();
		while (iter.hasNext()) {
			Team team = iter.next().getValue();
			if (team.contains(pId)) {
				return team;
			}
		}
		return null;
	}

	/**
	 * 获取未满员的队伍
	 * 
	 * @return
	 */
	public static List<Team> getNotFullTeam() {
		ConcurrentHashMap<Integer, Team> teamsMap = TeamService.teamsMap;
		// Returns null, not an empty list, when there are no teams; a non-empty map in which every
		// team is full gives an empty list.
		if (teamsMap == null || teamsMap.size() < 1) {
			return null;
		}
		List<Team> tList = new ArrayList<>();
		for (Team t : teamsMap.values()) {
			if (!t.isMemberMax()) {
				tList.add(t);
			}
		}
		return tList;
	}

	/**
	 * 返回未加队的单人信息
	 * 
	 * @param pId
	 * @return
	 */
	public static SubData toClientData(int pId) {
		ConcurrentHashMap<Integer, Team> teamsMap = TeamService.teamsMap;
		Player p = ObjectAccessor.getPlayer(pId);
		Team team = getTeamByPlayerId(pId, teamsMap);
		// Only online players who are in no team are described; any other id yields null.
		if (p != null && team == null) {
			SubData sd = new SubData();
			sd.put("pId", pId);
			sd.put("name", p.getName());
			sd.put("job", p.getJob());
			sd.put("level", p.getLevel());
			sd.put("power", ItemUtil.getBattleValue(p));
			return sd;
		} else {
			return null;
		}

	}

	/**
	 * 取出附近玩家
	 * 
	 * @param player
	 * @param val
	 */
	public static Map<Integer, Float> getNearPlayerByDistance(Player player,
			float val) {
		if (player == null) {
			throw new IllegalArgumentException("player is null!");
		}
		Map<Integer, Float> nearMap = new HashMap<>();
		// Visits entities within radius val of the player's position. The player itself and
		// players whose team id is 1 or more are skipped, so only players with team id 0 or below
		// enter the nearest-30 map.
		player.getMap().visitPlayer(player, player.getPosition().getX(),
				player.getPosition().getY(), val, new AOIVisitor() {
					@Override
					protected int visitImplement(AOIEntity source,
							AOIEntity entity) {
						MapUnit unit = entity.getMapUnit();
						if (unit instanceof Player) {
							Player nearPlayer = (Player) unit;
							if (nearPlayer.getId() != player.getId()) {
								float distance = player.getPosition()
										.distance(nearPlayer.getPosition());
								if (nearPlayer.getTeamId() < 1) {
									TeamUtils.getNearPlayerByDistance(nearPlayer.getId(),
											distance, nearMap);
								}

							}
						}
						return 1;
					}

				});
		return nearMap;

	}

}
