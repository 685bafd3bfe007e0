/*
 * Closes the sabac siege for the guild whose id arrives as a string. It cancels the "sabacking"
 * job and announces the end. It then mails the SabacTemplate 1 rewards to every member of that
 * guild and sends everyone outside it from the sabac and palace maps to map 1002 at its revive
 * coordinate. Finally it stores the winner and end time through JedisDAO and shuts the
 * ShabokActivityImpl activity down. setMailAttachment turns reward template ids into attachments,
 * and sendNotice wraps the end marquee.
 */
package com.xy.job.TimerTaskService;

import com.xy.data.DataService;
import com.xy.def.ActivityImplType;
import com.xy.def.AnnouType;
import com.xy.guild.Guild;
import com.xy.guild.GuildMembers;
import com.xy.guild.GuildUtils;
import com.xy.mail.MailAttachment;
import com.xy.map.VMap;
import com.xy.marquee.MarqueeService;
import com.xy.service.CqActivityService;
import com.xy.service.JobService;
import com.xy.service.MailService;
import com.xy.service.MapService;
import com.xy.service.PlayerService;
import com.xy.template.ActivityPriceTemplate;
import com.xy.template.MapTemplate;
import com.xy.template.SabacTemplate;
import com.xy.util.TimeUtil;
import com.xy.world.player.Player;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jif.activity.Activity;
import jif.jedis.JedisDAO;
import jif.service.ServiceContainer;
import jif.util.RandomUtil;

public class SabacService {
static JedisDAO jedisDao =new JedisDAO();
	/**沙城结束：发送公告、发放奖励并清场*/
public static void sabacEnd(String guildid){
	JobService jobservice = ServiceContainer.getDefault().get(JobService.class);
	jobservice.delJob("sabacking");
	// A null id sends an empty notice and stops. No rewards are sent, no maps are cleared, nothing
	// is stored and the activity is not shut down here.
	if(guildid==null){
		// 002 is an octal literal, equal to 2.
		sendNotice("", 1, 002);
		return;
	}
	// Reads the holder stored by ChenckSabac before it is overwritten below. The notice goes out
	// when nothing is stored or the stored id equals guildid, and is skipped when a different
	// guild is stored.
	String value=jedisDao.getStringData("shabokking", "0");
	// A non-numeric id throws NumberFormatException here, before any mail or teleport.
	List<GuildMembers> listguild=GuildUtils.getMembersByGuildId(Integer.valueOf(guildid));
	Guild winguild=GuildUtils.getGuild(Integer.valueOf(guildid));
	if(value==null){
		sendNotice(winguild, 1, 002);
	}
	if(value!=null&&value.equals(guildid)){
		sendNotice(winguild, 1, 002);
	}
	SabacTemplate sabactemplate=(SabacTemplate) DataService.instance.getTemplate(SabacTemplate.class, 1);
	int[] rewards=sabactemplate.getPrice();
	
	PlayerService playerService = ServiceContainer.getDefault().get(PlayerService.class);
	MailService mailsercive =ServiceContainer.getDefault().get(MailService.class);
	// Built once, so every member's mail carries the same array, with the same random coin count.
	MailAttachment[] attachments = setMailAttachment(rewards);
	for(int j=0;j<listguild.size();j++){
		GuildMembers guildmember=listguild.get(j);
		int playerid=guildmember.getPlayerId();
		Player player = playerService.findPlayer(playerid);
		mailsercive.sendSystemMail("syst", player.getId(), "沙城胜利",
		"沙城胜利", attachments, "沙城奖励");
	}
	//将不是胜利行会的踢出沙城。
	MapService mapservice = ServiceContainer.getDefault().get(MapService.class);
	// 从配置文件读取沙城地图Id
	VMap palacemap = mapservice.getMap(DataService.settings.getSabac_map());
	List<Player> palacePlayer = palacemap.getMapPlayerAll();
	for(int i=0;i<palacePlayer.size();i++){
		Player player=palacePlayer.get(i);
		if(player!=null){
			// Integer.valueOf is unboxed for the != test, so this compares numbers, not
			// references. Guildless players (id 0) are sent away too.
			if(player.getGuildId()!=Integer.valueOf(guildid)){
				//加入defMapid，直接传送回主界面，此处的defMapid均是1002
				MapTemplate maptemplate=(MapTemplate) DataService.instance.getTemplate(MapTemplate.class, 1002);
				int[] ponit=maptemplate.getReviveCoordinate();
				player.goMap(1002, ponit[0], ponit[1]);
			}
		}
	}
	//皇宫里所有不属于胜利行会的人踢走
	VMap sabacmap=mapservice.getMap(DataService.settings.getRoyleroom_map());
	List<Player> allplayer=sabacmap.getMapPlayerAll();
	for(int i=0;i<allplayer.size();i++){
		Player player=allplayer.get(i);
		if(player!=null){
			if(player.getGuildId()!=Integer.valueOf(guildid)){
				//加入defMapid，直接传送回主界面，此处的defMapid均是1002
				MapTemplate maptemplate=(MapTemplate) DataService.instance.getTemplate(MapTemplate.class, 1002);
				int[] ponit=maptemplate.getReviveCoordinate();
				player.goMap(1002, ponit[0], ponit[1]);
				
			}
		}
	}
	
	//保存沙城胜利行会Id，记录沙城结束时间
	jedisDao.setStringData("shabokking", "0", guildid);
	jedisDao.setStringData("shabokendtime", "0", String.valueOf(TimeUtil.getCurrentSecond()));
	//关闭沙巴克活动。
	CqActivityService activityservice = ServiceContainer.getDefault().get(CqActivityService.class);
	// The activity id is the enum ordinal of ShabokActivityImpl, so reordering ActivityImplType
	// changes which activity this shuts down.
	Activity acyivity = activityservice.getActivityByID(ActivityImplType.ShabokActivityImpl.ordinal());
	try {
		// A failing shutdown is printed and swallowed. The rewards, teleports and stored values
		// above have already taken effect.
		acyivity.getImpl().shutdown();
	} catch (Exception e) {
		e.printStackTrace();
	}
	
}
/**
 * 发送公告
 * @param obj 胜利者
 * @param cuont 发送计时器的次数
 * @param unit 公告的时间轴类型
 */
private static void sendNotice(Object obj,int cuont,int unit) {
	MarqueeService marqueeservice = ServiceContainer.getDefault().get(MarqueeService.class);
	marqueeservice.addSendNotice(AnnouType.MARQUEE_SHABAK_END.getValue(),
			System.currentTimeMillis(), "",
			cuont, unit, 1, null, obj);
}
/**
 * 根据奖励模板生成邮件附件
 */
private static MailAttachment[] setMailAttachment(int[] rewards) {
	// Each reward id can add up to four attachments. Coins go in as type coins[0] with a count
	// from RandomUtil.getCount over coins[1] and coins[2]. Equips go in as type 102, items as type
	// 101, and the first job-equip row's [1] and [2] as type 102. For example, rewards {a, b},
	// where a has coins and items and b only equips, give three attachments.
	List<MailAttachment> ss = new ArrayList<MailAttachment>();
	for(int i=0;i<rewards.length;i++){
		int id=rewards[i];
		ActivityPriceTemplate price=(ActivityPriceTemplate) DataService.instance.getTemplate(ActivityPriceTemplate.class, id);
		if (price.getCoins() != null) {
			Random rnd = new Random();
			int mum=RandomUtil.getCount(rnd, price.getCoins()[1], price.getCoins()[2]);
			ss.add(new MailAttachment(price.getCoins()[0], 0, mum));
		}
		if (price.getEquips() != null) {
			ss.add(new MailAttachment(102, price
					.getEquips()[0], price.getEquips()[1]));
		}
		if (price.getItems() != null) {
			ss.add(new MailAttachment(101, price
					.getItems()[0], price.getItems()[1]));
		}
		if (price.getJobsEquips() != null) {
			ss.add(new MailAttachment(102, price
					.getJobsEquips()[0][1], price.getJobsEquips()[0][2]));
		}
		
	}
	// The array is sized from the list, so toArray fills it in list order.
	MailAttachment[] mailattachment = new MailAttachment[ss.size()];
	ss.toArray(mailattachment);
	return mailattachment;
}

}
