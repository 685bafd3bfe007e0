/*
 * Decides which game events get announced and routes announcements to the system chat channel and
 * the marquee. notice looks up the announcement template for an AnnouType. For each channel code
 * in the template's place array, it builds either a system chat message or a marquee entry from
 * the same arguments. activityNotice chooses an AnnouType for an activity phase and delegates to
 * notice, while buffNotice builds system messages directly. One shared instance holds the marquee
 * and system-message managers.
 */
package com.xy.notice;

import com.xy.chat.ChatChannel;
import com.xy.chat.ChatMessage;
import com.xy.chat.SystemMessageManager;
import com.xy.data.DataService;
import com.xy.def.ActivityType;
import com.xy.def.AnnouType;
import com.xy.def.BuffType;
import com.xy.def.PositionType;
import com.xy.guild.GuildMembers;
import com.xy.guild.GuildUtils;
import com.xy.marquee.AnnouMsg;
import com.xy.marquee.Marquee;
import com.xy.marquee.MarqueeManager;
import com.xy.template.AnnouncementTemplate;
import com.xy.template.MonsterattTemplate;
import com.xy.template.StditemsTemplate;
import com.xy.world.buff.Buff;
import com.xy.world.obj.CombatUnit;

import jif.chat.Message;
import jif.jedis.JedisDAO;

public class NoticeManager {
	/**
	 * Created eagerly when the class loads, so the constructor fetches both managers' defaults at
	 * that moment.
	 */
	private static NoticeManager manager = new NoticeManager();
	private MarqueeManager mm;
	private SystemMessageManager smm;

	private NoticeManager() {
		mm = MarqueeManager.getDefault();
		smm = SystemMessageManager.getDefault();
	}

	public static NoticeManager getDefault() {
		return manager;
	}
	
	/**
	 * True only when the item template exists and its announcement flag equals 1. An unknown id
	 * gives false.
	 */
	public boolean isNoticeDropItem(int itemId){
		StditemsTemplate st = (StditemsTemplate) DataService.instance.getTemplate(StditemsTemplate.class, itemId);
		if(st == null){
			return false;
		}
		return st.getAnnouncement() == 1;
	}

	/**
	 * The "shabokking" value read through JedisDAO is a guild id, and a missing or empty value
	 * means false. The result is true when that guild's chairman has this playerId. A non-numeric
	 * value makes Integer.valueOf throw.
	 */
	public boolean isNoticeSbkOwnerLogin(int playerId) {
		JedisDAO jedisDao = new JedisDAO();
		String value = jedisDao.getStringData("shabokking", "0");
		if (value == null || value.equals("")) {
			return false;
		}
		int guildId = Integer.valueOf(value);
		GuildMembers member = GuildUtils.getMemberByGuildIdAndPos(guildId, PositionType.CHAIRMAN);
		return member.getPlayerId() == playerId;
	}

	/**
	 * Same rule as isNoticeDropItem, applied to the monster template: true only for an existing
	 * template whose flag equals 1.
	 */
	public boolean isNoticeMonster(int monsterId) {
		MonsterattTemplate mt = (MonsterattTemplate) DataService.instance.getTemplate(MonsterattTemplate.class,
				monsterId);
		if (mt == null) {
			return false;
		}
		return mt.getAnnouncement() == 1;
	}

	/**
	 * 活动公告
	 * 
	 * @param type
	 * @param startOrEnd
	 *            0结束，1开始,2产生
	 * @param obj
	 */
	public void activityNotice(ActivityType type, int startOrEnd, Object... obj) {

		// Phase codes follow the javadoc: 0 end, 1 start, 2 produced. Any activity and phase pair
		// not listed sends nothing. For SHABAK end, a null or empty obj selects
		// MARQUEE_SHABAK_ENDNO; otherwise obj becomes the arguments of MARQUEE_SHABAK_END.
		switch (type) {
		case SHABAK: {
			switch (startOrEnd) {
			case 0: {
				if (obj == null || obj.length == 0) {
					notice(null, AnnouType.MARQUEE_SHABAK_ENDNO, new Object[] {});
				} else {
					notice(null, AnnouType.MARQUEE_SHABAK_END, obj);
				}
				break;
			}
			case 1:
				notice(null, AnnouType.MARQUEE_SHABAK_START, new Object[] {});
				break;
			default:
				break;
			}
			break;
		}
		case WARRING_PERIODS: {
			switch (startOrEnd) {
			case 1:
				notice(null, AnnouType.MARQUEE_WARRING_PERIODS_START, new Object[] {});
				break;
			case 2:
				// Phase 2 of WARRING_PERIODS forwards the caller's arguments unchanged to
				// SYSTEM_HEROOFDEER_ACTIVITY.
				notice(null, AnnouType.SYSTEM_HEROOFDEER_ACTIVITY, obj);
				break;
			default:
				break;
			}
			break;
		}
		case SCRAMBLE_EXP: {
			switch (startOrEnd) {
			case 1:
				notice(null, AnnouType.MARQUEE_SCRAMBLE_EXP_START, new Object[] {});
				break;
			default:
				break;
			}
			break;
		}

		case MONSTER_SIEGE: {
			switch (startOrEnd) {
			case 1:
				notice(null, AnnouType.MARQUEE_MONSTER_SIEGE_START, new Object[] {});
				break;
			default:
				break;
			}
			break;
		}
		case SCRAMBLE_BOSS: {
			switch (startOrEnd) {
			case 1:
				notice(null, AnnouType.MARQUEE_SCRAMBLE_BOSS_START, new Object[] {});
			default:
				break;
			}
		}

		default:
			break;
		}
	}

	/**
	 * AddHp and AddHpRate buffs produce no message. Every other buff sends SYSTEM_GETBUFF to dest.
	 * Buff id 34 also sends SYSTEM_TOXICATION, with dest and the buff as arguments.
	 */
	public void buffNotice(CombatUnit dest, Buff buff) {
		int buffId = buff.getId();
		BuffType type = buff.getBuffType();
		if (type == BuffType.AddHp || type == BuffType.AddHpRate) {
			return;
		}
		ChatMessage cm = new ChatMessage.Builder(ChatChannel.CHANNEL_SYSTEM.getValue()).destId(dest.getId()).destName(dest.getName())
				.message(new Message(AnnouMsg.createMsg(AnnouType.SYSTEM_GETBUFF.getValue(), new Object[] { buff }), null))
				.build();
		smm.addSystemMessage(cm);
		switch (buffId) {
		case 34: {
			cm = new ChatMessage.Builder(ChatChannel.CHANNEL_SYSTEM.getValue()).destId(dest.getId()).destName(dest.getName())
					.message(new Message(AnnouMsg.createMsg(AnnouType.SYSTEM_TOXICATION.getValue(), new Object[] { dest,
							buff }), null)).build();
			smm.addSystemMessage(cm);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * The template for type must exist, because at is dereferenced at once. A template listing
	 * both the system channel and the marquee in place sends both.
	 */
	public void notice(CombatUnit receiver, AnnouType type, Object... obj) {
		AnnouncementTemplate at = (AnnouncementTemplate) DataService.instance.getTemplate(AnnouncementTemplate.class,
				type.getValue());
		int[] place = at.getPlace();

		for (int p : place) {
			ChatChannel cc = ChatChannel.getType(p);
			switch (cc) {
			case CHANNEL_SYSTEM: {
				int msgtype = at.getMsgType();
				int destId = -1;
				String name = null;
				// Message type 2 targets the receiver, so receiver must be non-null there.
				// activityNotice passes null, so its templates must not use type 2. Other types
				// keep destId -1 and a null name.
				if (msgtype == 2) {
					destId = receiver.getId();
					name = receiver.getName();
				}
				ChatMessage cm = new ChatMessage.Builder(ChatChannel.CHANNEL_SYSTEM.getValue()).destId(destId).destName(name)
						.message(new Message(AnnouMsg.createMsg(type.getValue(), obj), null)).build();
				smm.addSystemMessage(cm);
				break;
			}
			case MARQUEE: {
				// Every marquee built here uses priority 0 and broadcast type 1, whatever the
				// announcement type.
				Marquee marquee = new Marquee.Builder(type.getValue(), obj).priority(0)
						.broadcastType(1).build();
				mm.addMarquee(marquee);
				break;
			}
			default: {
				break;
			}
			}
		}
	}

}
