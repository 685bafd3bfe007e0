/*
 * Keeps the server's notice list in memory, mirrored as one JSON array under a single store key,
 * and answers the client's list request. Every change through addNotice, setTop, remove or
 * deleteNotice saves the whole list at once. A timer reloads the list from the store every five
 * minutes, so data written to the store elsewhere replaces the in-memory copy. The methods that
 * touch the list are synchronized on the service, so the timer thread and the packet handlers do
 * not interleave.
 */
package com.xy.service;

import com.xy.notice.Notice;
import com.xy.world.player.Player;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jif.conf.ConfigData;
import jif.jedis.JedisDAOEx;
import jif.net.ClientSession;
import jif.net.Packet;
import jif.net.PacketHandler;
import jif.net.iimpl.IPacket;
import jif.packethandler.OPHandler;
import jif.service.Service;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

@OPHandler
public class NoticeService implements Service, PacketHandler {
	/**
	 * Order matters: index 0 is the top slot set by setTop, while new notices are appended at the
	 * end.
	 */
	private List<Notice> notices = new ArrayList<Notice>();
	private JedisDAOEx dao = new JedisDAOEx();
	private Timer timer;

	public static String JEDIS_ID = "notice";

	@Override
	public void startup() throws Exception {
		// 加载通知
		loadNotices();
		// 设置定时任务
		setUpdateTask();
	}

	@Override
	public void shutdown() throws Exception {
		// Cancelling first stops further scheduled reloads, so none can replace the list after
		// this final save.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		saveNotices();
	}

	/**
	 * 删除所有公告
	 */
	public synchronized void deleteAllNotice() {
		notices.clear();
		// Removes the stored key as well, so the next timed reload finds no data and leaves the
		// list empty.
		dao.delete(null, JEDIS_ID);
	}

	/**
	 * 机制:每5分钟更新一次
	 **/
	private void setUpdateTask() {
		// The first run has zero delay, so the list is loaded again right after startup's own
		// load, then every 300,000 ms.
		timer = new Timer();
		// 每五分钟更新一次
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				loadNotices();
			}
		}, 0, 5 * 60 * 1000);
	}

	/**
	 * 加载通知
	 **/
	public synchronized void loadNotices() {
		notices.clear();
		// A null result leaves the list empty; each entry is parsed and its i18n map reset before
		// it is added.
		JSONArray json = dao.getJSONArrayData(null, JEDIS_ID);
		if (json != null) {
			int size = json.size();
			for (int i = 0; i < size; i++) {
				JSONObject jObj = json.getJSONObject(i);
				Notice notice = Notice.fromJSON(jObj);
				notice.resetI18nMap();
				notices.add(notice);
			}
		}
	}

	/**
	 * 保存通知
	 **/
	public synchronized void saveNotices() {
		JSONArray jsonArray = new JSONArray();
		int size = notices.size();
		for (int i = 0; i < size; i++) {
			jsonArray.add(notices.get(i).toJSON());
		}
		dao.setJSONData(null, JEDIS_ID, jsonArray);
	}

	/**
	 * 通知置顶
	 **/
	public synchronized boolean setTop(Notice notice) {
		// A notice absent from the list returns false; otherwise it is moved to index 0 and the
		// list is saved.
		if (!notices.contains(notice)) {
			return false;
		}
		if (notices.remove(notice)) {
			notices.add(0, notice);
			saveNotices();
			return true;
		}
		return false;
	}

	/**
	 * 删除通知
	 **/
	public synchronized boolean remove(Notice notice) {
		// Removes from memory and saves the list when something was removed.
		boolean removed = notices.remove(notice);
		if (removed) {
			saveNotices();
		}
		return removed;
	}

	/**
	 * 获取通知列表
	 **/
	public synchronized List<Notice> getNotices() {
		return new ArrayList<Notice>(notices);
	}

	/**
	 * 增加通知
	 **/
	public synchronized boolean addNotice(Notice notice) {
		// Duplicates, as judged by the list's contains, are rejected without saving.
		if (notices.contains(notice)) {
			return false;
		}
		notices.add(notice);
		saveNotices();
		return true;
	}

	/**
	 * 获取通知
	 **/
	public synchronized Notice getNotice(int id) {
		// Linear scan by id; the first match wins, and null is returned when none matches.
		for (Notice notice : notices) {
			if (notice.id == id) {
				return notice;
			}
		}
		return null;
	}

	/**
	 * 删除
	 **/
	public synchronized boolean deleteNotice(int id) {
		for (Notice notice : notices) {
			if (notice.id == id) {
				// Returns right after removing, so the for-each iterator never advances over the
				// changed list. The list is then saved.
				boolean removed = notices.remove(notice);
				saveNotices();
				return removed;
			}
		}
		return false;
	}

	@Override
	public void handle(IPacket packet, ClientSession session) throws Exception {
		short opCode = packet.getOpCode();
		switch (opCode) {
			case 3056:
				connListNotices(packet, session);
				break;
		}
	}

	/**
	 * 公告列表
	 **/
	private synchronized void connListNotices(IPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		if (player == null) return;
		int serial = packet.getInt();
		Date now = new Date();

		// Reply layout: the serial, the full list size as a short, then one entry per notice in
		// reverse list order, so the last one added comes first and the notice at index 0 comes
		// last. Hidden notices still take a slot as a single 0 byte; visible ones are a 1 byte,
		// the id and three en_US strings.
		Packet pt = new Packet((short) 3057);
		pt.putInt(serial);// 封包流水号
		pt.putShort(notices.size());
		for (int i = notices.size() - 1; i >= 0; i--) {
			Notice notice = notices.get(i);
			Date start = new Date(notice.startTime);
			Date end = new Date(notice.endTime);
			// A notice is shown only when this server is not excluded and the current time lies
			// strictly between start and end, both read as millisecond timestamps.
			if (!notice.dontShowServers.contains(ConfigData.SERVERID) && now.before(end) && now.after(start)) {

				List<String> list = notice.get18nStr("en_US");
				pt.put(1);
				pt.putInt(notice.id);
				pt.putString(list.get(0));
				pt.putString(list.get(1));
				pt.putString(list.get(2));
			} else {
				pt.put(0);
			}
		}
		session.send(pt);
	}

}
