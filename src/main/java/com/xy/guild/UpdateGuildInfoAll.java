/*
 * Background loop that, while running stays true, flushes GuildService's pending save and remove
 * queues for guilds, members and logs to their DAOs, then sleeps sleepTime milliseconds. Each
 * queue is drained by copying and clearing it under that list's own monitor, so database calls run
 * outside the lock. A pass also drops expired guild applications, removes expired logs from memory
 * and database, and evicts cached members whose guild id is missing from cacheGuildMap.
 */
package com.xy.guild;

import com.xy.log.LogDecorator;
import com.xy.service.GuildService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class UpdateGuildInfoAll implements Runnable {

	private static final LogDecorator log = new LogDecorator(UpdateGuildInfoAll.class);

	/**
	 * These DAOs are read from GuildService when an instance is built, so GuildService must have
	 * set them before construction.
	 */
	private GuildDao guildDao = GuildService.guildDao;
	private GuildMembersDao membersDao = GuildService.membersDao;
	private GuildLogDao logsDao = GuildService.logsDao;

	/**
	 * Static aliases of GuildService's shared caches, taken when this class loads; entries other
	 * code adds to these same objects are what each pass flushes.
	 */
	private static ConcurrentHashMap<Integer, Guild> cacheGuildMap = GuildService.cacheGuildMap;
	private static List<Guild> cacheGuildSave = GuildService.cacheGuildSave;
	private static List<Guild> cacheGuildRemove = GuildService.cacheGuildRemove;

	private static ConcurrentHashMap<Integer, GuildMembers> cacheMembersMap = GuildService.cacheMembersMap;
	private static List<GuildMembers> cacheMemberSave = GuildService.cacheMemberSave;
	private static List<GuildMembers> cacheMemberRemove = GuildService.cacheMemberRemove;

	private static ConcurrentHashMap<Integer, ArrayList<GuildLog>> cacheLogsMap = GuildService.cacheLogsMap;
	private static List<GuildLog> cacheLogSave = GuildService.cacheLogSave;
	private static List<GuildLog> cacheLogRemove = GuildService.cacheLogRemove;

	/**
	 * Pause between passes: 1 * 60 * 1000 = 60000 ms, one minute; it is read again before each
	 * sleep.
	 */
	public static int sleepTime = 1 * 60 * 1000;
	/**
	 * Loop flag for run; volatile so a false written by another thread is seen, ending the loop
	 * after the current pass and sleep.
	 */
	public volatile boolean running;

	public void saveOrUpdateGuildDb() {

		// 申请列表中过期申请清除
		Iterator<Integer> gIds = cacheGuildMap.keySet().iterator();
		while (gIds.hasNext()) {
			int guildId = gIds.next();
			Guild guild = cacheGuildMap.get(guildId);
			if (guild == null) {
				continue;
			}
			GuildApply ga = guild.getGuildApply();
			// saveGuildData runs for every guild with at least one application, whether or not
			// clearExpirApply removed any.
			if (ga != null && ga.size() > 0) {
				ga.clearExpirApply();
				GuildUtils.saveGuildData(guild);
			}
		}

		List<Guild> tempGuildList = null;
		// Copy and clear happen under this list's monitor; code adding to cacheGuildSave must lock
		// the same list, or an entry added between the copy and the clear would be lost.
		synchronized (cacheGuildSave) {
			if (cacheGuildSave.size() > 0) {
				tempGuildList = new ArrayList<Guild>(cacheGuildSave);
				cacheGuildSave.clear();
			}
		}
		if (tempGuildList != null) {
			for (Guild guild : tempGuildList) {
				guildDao.saveOrUpdate(guild);
			}
			log.info("[UPDATEGUILDINFOALL][SAVEORUPDATE][GUILD]COUNT[{}]", tempGuildList.size());
		}

		tempGuildList = null;
		synchronized (cacheGuildRemove) {
			if (cacheGuildRemove.size() > 0) {
				tempGuildList = new ArrayList<Guild>(cacheGuildRemove);
				cacheGuildRemove.clear();
			}
		}
		if (tempGuildList != null && tempGuildList.size() > 0) {
			guildDao.delete(tempGuildList, tempGuildList.size());
			log.info("[UPDATEGUILDINFOALL][DEL][GUILD]COUNT[{}]", tempGuildList.size());
		}
	}

	public void saveNewMemberDb() {
		List<GuildMembers> tempMembersList = null;
		synchronized (cacheMemberSave) {
			if (cacheMemberSave.size() > 0) {
				tempMembersList = new ArrayList<GuildMembers>(cacheMemberSave);
				cacheMemberSave.clear();
			}
		}
		if (tempMembersList != null) {
			for (GuildMembers member : tempMembersList) {
				membersDao.saveOrUpdate(member);
			}
			log.info("[UPDATEGUILDINFOALL][SAVEORUPDATE][GUILDMEMBERS]COUNT[{}]", tempMembersList.size());
		}
	}

	public void delMemberDb() {
		List<GuildMembers> tempMembersList = null;
		synchronized (cacheMemberRemove) {
			if (cacheMemberRemove.size() > 0) {
				tempMembersList = new ArrayList<GuildMembers>(cacheMemberRemove);
				cacheMemberRemove.clear();
			}
		}
		if (tempMembersList != null && tempMembersList.size() > 0) {
			membersDao.delete(tempMembersList, tempMembersList.size());
			log.info("[UPDATEGUILDINFOALL][DEL][GUILDMEMBERS]COUNT[{}]", tempMembersList.size());
		}
	}

	public void saveNewLogDb() {
		List<GuildLog> tempLogList = null;
		synchronized (cacheLogSave) {
			if (cacheLogSave.size() > 0) {
				tempLogList = new ArrayList<GuildLog>(cacheLogSave);
				cacheLogSave.clear();
			}
		}
		if (tempLogList != null) {
			for (GuildLog glog : tempLogList) {
				logsDao.saveOrUpdate(glog);
			}
			log.info("[UPDATEGUILDINFOALL][SAVEORUPDATE][GUILDLOGS]COUNT[{}]", tempLogList.size());
		}
	}

	public void delLogDb() {
		List<GuildLog> tempLogList = null;
		synchronized (cacheLogRemove) {
			if (cacheLogRemove.size() > 0) {
				tempLogList = new ArrayList<GuildLog>(cacheLogRemove);
				cacheLogRemove.clear();
			}
		}
		if (tempLogList != null && tempLogList.size() > 0) {
			logsDao.delete(tempLogList, tempLogList.size());
			log.info("[UPDATEGUILDINFOALL][DEL][GUILDLOGS]COUNT[{}]", tempLogList.size());
		}
	}

	public void delExpirLogDb() {
		List<GuildLog> delLogList = new ArrayList<GuildLog>();
		// Expired entries are removed from each guild's cached list and collected, then deleted in
		// one batch per guild; delLogList is cleared after each batch for reuse with the next key.
		Iterator<Integer> keyIter = cacheLogsMap.keySet().iterator();
		while (keyIter.hasNext()) {
			ArrayList<GuildLog> logList = cacheLogsMap.get(keyIter.next());
			if (logList != null) {
				// The walk and its removals hold that list's monitor.
				synchronized (logList) {
					Iterator<GuildLog> logIter = logList.iterator();
					while (logIter.hasNext()) {
						GuildLog gl = logIter.next();
						if (gl.isExpired()) {
							delLogList.add(gl);
							logIter.remove();
						}
					}
				}
			}
			if (delLogList.size() > 0) {
				logsDao.delete(delLogList, delLogList.size());
				log.info("[UPDATEGUILDINFOALL][DEL][GUILDLOGS]COUNT[{}]", delLogList.size());
				delLogList.clear();
			}
		}
	}

	public void clear() {
		ConcurrentHashMap<Integer, Guild> gMap = cacheGuildMap;
		// Works on a snapshot of the values; the map is keyed by player id, so members whose guild
		// is gone are removed by getPlayerId.
		ArrayList<GuildMembers> mList = new ArrayList<GuildMembers>(cacheMembersMap.values());
		for (GuildMembers m : mList) {
			if (!gMap.containsKey(m.getGuildId())) {
				cacheMembersMap.remove(m.getPlayerId());
			}
		}
	}

	@Override
	public void run() {
		while (running) {
			try {
				saveOrUpdateGuildDb();
				// Member saves run before member deletes, as in GuildService.shutdown, so a member
				// saved and then removed within one pass is not written back.
				saveNewMemberDb();
				delMemberDb();
				saveNewLogDb();
				delLogDb();
				delExpirLogDb();
				clear();

				// Only sleep throws InterruptedException here; it is printed and running is
				// checked again. A runtime exception from a DAO leaves run and stops this thread.
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}
}
