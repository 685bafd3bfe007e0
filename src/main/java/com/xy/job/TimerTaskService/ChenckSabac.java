/*
 * Polls the palace map once a second while isrun is true. When every player there who has a guild
 * belongs to one guild, and that guild differs from the last one seen, it replaces the "sabacking"
 * job with a new one for that guild. The new job runs sabac_countdown after now, and the guild id
 * is written through JedisDAO under "shabokking". setIsrun(true) must come before run() starts, or
 * the loop exits at once. sendMassage and sendPopup separately notify players on two teleport
 * target maps.
 */
package com.xy.job.TimerTaskService;

import com.xy.data.DataService;
import com.xy.def.AnnouType;
import com.xy.guild.Guild;
import com.xy.guild.GuildUtils;
import com.xy.job.Job;
import com.xy.job.TimerTaskConstants;
import com.xy.map.VMap;
import com.xy.marquee.MarqueeService;
import com.xy.net.CqPacket;
import com.xy.service.JobService;
import com.xy.service.MapService;
import com.xy.template.TeleportationTemplate;
import com.xy.world.player.Player;

import java.util.List;

import jif.jedis.JedisDAO;
import jif.service.ServiceContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChenckSabac implements Runnable {

	private static final Logger log = LoggerFactory.getLogger(ChenckSabac.class);
	/**
	 * Read once when the class loads, so later settings changes are not seen. It is treated as
	 * milliseconds because it is added to System.currentTimeMillis().
	 */
	private static int time = DataService.settings.getSabac_countdown();
	JedisDAO jedisDao = new JedisDAO();
	// 上次攻占成功的行会id,默认为0
	int guildid = 0;
	// 控制定时任务是否运行
	private volatile boolean isrun;

	@Override
	public void run() {
		// 监测的时间间隔，默认1秒。
		try {
			while (isrun) {

				MapService mapservice = ServiceContainer.getDefault().get(MapService.class);
				// 从配置读取皇宫地图Id
				VMap palacemap = mapservice.getMap(DataService.settings.getRoyleroom_map());

				List<Player> palacePlayer = palacemap.getMapPlayerAll();
				// 检测皇宫里所有玩家是不是属于同一个行会
				int currguildid = chenckguild(palacePlayer);
				// A result of 0 covers an empty palace, guildless players only, or mixed guilds.
				// Nothing changes then, so the current holder's countdown keeps running.
				if (currguildid != 0) {

					// 对比成功行会Id和上次的行会Id。
					if (currguildid != guildid) {
						// 不相等的话，重启沙城定时任务。保存新的成功行会Id。
						JobService jobservice = ServiceContainer.getDefault().get(JobService.class);
						// Deleting first means a change of holder restarts the countdown instead
						// of leaving the old end job pending.
						jobservice.delJob("sabacking");

						// 保存新攻城行会信息
						guildid = currguildid;
						jedisDao.setStringData("shabokking", "0", String.valueOf(currguildid));
						jedisDao.setStringData("shabokking", "0", String.valueOf(chenckguild(palacePlayer)));
						// 创建sabac任务
						Job job = new Job("sabacking", TimerTaskConstants.TimerTaskJobConstants.sabac.getServiceName(),
								TimerTaskConstants.TimerTaskJobConstants.sabac.getMethod(), System.currentTimeMillis() + time,
								new Object[] { String.valueOf(chenckguild(palacePlayer)), null });
						// Job.run passes only the first element, the guild id string, to the
						// target method.
						jobservice.startJob(job);
					}
				}
				// 定时任务时间间隔，默认1秒。
				Thread.sleep(1000);
			}
		} catch (InterruptedException e) {
			// The catch sits outside the while, so an interrupt during sleep ends polling for good
			// and leaves isrun as it was.
			e.printStackTrace();
		}
	}

	/***
	 * 检测皇宫内玩家是否属于同一行会,是则返回行会Id.否则返回0。
	 * 
	 * @param playerlist
	 *            玩家队列
	 * @return 是则返回行会Id.否则返回0
	 */
	public int chenckguild(List<Player> playerlist) {
		// An empty palace reports "no single guild" in the same way as a contested one.
		if (playerlist.size() <= 0) {
			return 0;
		}
		// 初始行会ID为0，取遇到的第一个非0行会ID
		int guildid = 0;
		// Guildless players are skipped wherever they stand; two different non-zero ids give 0.
		// Ids [0,5,5] and [5,0] both give 5.
		for (int i = 0; i < playerlist.size(); i++) {
			Player player = playerlist.get(i);
			// 遍历所有在皇宫内玩家的行会ID。如果是同一行会ID，则为同一行会
			if (guildid == 0) {
				guildid = player.getGuildId();
			}
			if (player.getGuildId() != 0 && player.getGuildId() != guildid) {
				// 若存在不同行会ID，则返0，停止遍历
				return 0;
			}
		}
		return guildid;

	}

	/***
	 * 向传送点地图内的玩家发送弹窗，并发送沙城公告。
	 * 
	 * @param guildid
	 *            沙城成功行会id
	 */

	public void sendMassage(int guildid) {
		MapService mapservice = ServiceContainer.getDefault().get(MapService.class);
		// The target maps of teleport templates 500034 and 500037 decide which two player lists
		// get the popup; the second list is the palace.
		TeleportationTemplate teleportation = (TeleportationTemplate) DataService.getInstance()
				.getTemplate(TeleportationTemplate.class, 500034);
		int mapid = teleportation.getTargetMap();
		VMap map = mapservice.getMap(mapid);
		List<Player> playerlist = map.getMapPlayerAll();
		sendPopup(playerlist);

		TeleportationTemplate teleportat = (TeleportationTemplate) DataService.getInstance()
				.getTemplate(TeleportationTemplate.class, 500037);
		int palacemapid = teleportat.getTargetMap();
		VMap palacemap = mapservice.getMap(palacemapid);
		List<Player> palaceplayerlist = palacemap.getMapPlayerAll();
		sendPopup(palaceplayerlist);

		Guild guild = GuildUtils.getGuild(guildid);
		MarqueeService noticeservice = ServiceContainer.getDefault().get(MarqueeService.class);
		// The marquee carries the Guild looked up from guildid as its payload.
		noticeservice.addSendNotice(AnnouType.MARQUEE_SHABAK_ING.getValue(), System.currentTimeMillis(), "", 1, 1, 1,
				null, guild);
	}

	public void sendPopup(List<Player> playerlist) {
		for (int i = 0; i < playerlist.size(); i++) {
			Player player = playerlist.get(i);
			// An empty CqPacket is sent to each player's session. Entries are used without a null
			// check, so the list must hold no nulls.
			CqPacket resp = new CqPacket();
			player.getSession().send(resp);
		}

	}

	/**
	 * Setting this to false stops the loop within about one second, after the current sleep.
	 */
	public void setIsrun(boolean isrun) {
		this.isrun = isrun;
	}

}
