/*
 * Handles new-player notices. On event 202 a player at level 1 or below gets the text of notice
 * template 1, and on event 501 a player at exactly level 35 has their bag and currencies
 * re-initialised and is moved to the start point. Two confirm opcodes move the player when a
 * notice is acknowledged, using jump data from notice templates 1 and 2 and start coordinates from
 * the PlayerinitTemplate with id job + 6.
 */
package com.xy.service;

import com.xy.data.DataService;
import com.xy.net.CqPacket;
import com.xy.template.NoticeTemplate;
import com.xy.template.PlayerinitTemplate;
import com.xy.world.player.Player;
import com.xy.world.player.PlayerInit;

import jif.event.Event;
import jif.event.EventListener;
import jif.event.EventManager;
import jif.net.ClientSession;
import jif.packethandler.OP;
import jif.packethandler.OPHandler;
import jif.service.Service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 新手引导
 */
@OPHandler
public class TutorialService implements Service, EventListener {
	private static final Logger log = LoggerFactory.getLogger(TutorialService.class);

	@Override
	public void startup() throws Exception {

		EventManager.getDefault().registerListener(this);
	}

	@Override
	public void shutdown() throws Exception {

	}

	// 接收欢迎通知点击确定
	@OP(code = 3184)
	public void welcomeConfirm(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		if (player == null)
			return;

		NoticeTemplate nt = DataService.instance.getTemplate(NoticeTemplate.class, 1);
		// Jump array layout as used here: index 0 is the type echoed to the client, and indices 1
		// to 3 are passed to goMap.
		int[] jump = nt.getJump();

		player.goMap(jump[1], jump[2], jump[3]);
		resp.put("type", jump[0]);
		player.send(resp);

	}

	// 接收恭喜通知点击确定
	@OP(code = 3185)
	public void congratulationConfirm(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		if (player == null)
			return;

		NoticeTemplate nt = DataService.instance.getTemplate(NoticeTemplate.class, 2);
		int[] jump = nt.getJump();

		// The init template id is the job plus 6, so job 1 reads template 7. From notice 2 only
		// the type and index 2, sent as npcId, are used; the destination comes from the start
		// coordinates.
		PlayerinitTemplate pt = DataService.instance.getTemplate(PlayerinitTemplate.class, player.getJob() + 6);
		int[] bornPlace = pt.getBornCoordinates();

		player.goMap(bornPlace[0], bornPlace[1], bornPlace[2]);
		resp.put("type", jump[0]);
		resp.put("npcId", jump[2]);
		player.send(resp);

	}

	@Override
	public int[] getEventTypes() {
		return new int[] { 202, 604, 501 };
	}

	@Override
	public void handleEvent(Event event) {
		Player player = (Player) event.source;
		if (player != null) {
			switch (event.type) {
			case 202:
				welcomNotice(player);
				break;
			case 501:
				lev35Event(player);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 欢迎通知（等级不超过1级时发送）
	 * 
	 * @param player
	 */
	public void welcomNotice(Player player) {
		if (player == null || player.getLevel() > 1) {
			return;
		}
		NoticeTemplate nt = DataService.instance.getTemplate(NoticeTemplate.class, 1);
		player.sendMsg(0, nt.getDesc());
	}

	/**
	 * 达到35级时重置背包和货币并回到出生点
	 * 
	 * @param player
	 */
	public void lev35Event(Player player) {
		// The level test is an equality, so it fires only when the event arrives at level 35
		// exactly. Exceptions are printed and swallowed so event dispatch continues.
		if (player == null || player.getLevel() != 35) {
			return;
		}
		try {
			PlayerInit.reInitBag(player);
			PlayerInit.reInitToken(player);
			PlayerinitTemplate template = DataService.instance.getTemplate(PlayerinitTemplate.class,
					player.getJob() + 6);

			int[] s = template.getBornCoordinates();
			int mapId = s[0];
			float x = s[1];
			float z = s[2];
			player.goMap(mapId, x, z);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
