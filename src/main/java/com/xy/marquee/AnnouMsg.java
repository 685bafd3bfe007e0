/*
 * Turns an announcement id or template, plus positional arguments, into display text. The int
 * overload looks up the template through DataService and passes it to the template overload. That
 * overload treats the template description as a MessageFormat pattern and picks the announcement
 * type from the template id. It then casts the elements of obj to the kinds that type expects and
 * fills the placeholders. Callers must pass arguments in the exact order and types each case
 * reads, or the call fails with a ClassCastException or ArrayIndexOutOfBoundsException.
 */
package com.xy.marquee;

import com.xy.data.DataService;
import com.xy.def.AnnouType;
import com.xy.def.CombatMode;
import com.xy.guild.Guild;
import com.xy.item.GameEquip;
import com.xy.template.AnnouncementTemplate;
import com.xy.template.AttackModeTemplate;
import com.xy.template.JobTemplate;
import com.xy.template.StditemsTemplate;
import com.xy.world.buff.Buff;
import com.xy.world.obj.CombatUnit;
import com.xy.world.obj.ItemMapObj;
import com.xy.world.obj.MapUnit;
import com.xy.world.obj.Monster;
import com.xy.world.player.Player;

import java.text.MessageFormat;

/**
 * 公告文字处理
 *
 */
public class AnnouMsg {
	public static String createMsg(int id, Object... obj) {
		// Custom announcements have no template text, so null is returned and callers keep their
		// own content.
		if (id == AnnouType.CUSTOM.getValue()) {
			return null;
		}
		AnnouncementTemplate at = DataService.instance
				.getTemplate(AnnouncementTemplate.class, id);
		return createMsg(at, obj);
	}

	public static String createMsg(AnnouncementTemplate at, Object... obj) {
		// A missing template also yields null, so callers fall back to their own content.
		if (at == null) {
			return null;
		}
		String msg = at.getDesc();
		AnnouType type = AnnouType.getType(at.getId());
		switch (type) {
		case MARQUEE_SERVER_MAINTENANCE:
			String stratTime = (String) obj[0];
			String endTime = (String) obj[1];
			msg = MessageFormat.format(msg, stratTime, endTime);
			break;
		case MARQUEE_SHABAK_ING:
			Guild guilding = (Guild) obj[0];
			msg = MessageFormat.format(msg, guilding.getGuildName());
			break;
		case MARQUEE_SHABAK_END:
			// The guild is read from the second slot, so callers put it at obj[1]; this case does
			// not read the first slot.
			Guild guild = (Guild) obj[1];
			msg = MessageFormat.format(msg, guild.getGuildName());
			break;
		case MARQUEE_GAME_COPY_SPECIAL_ENTEN:
			Monster monster = (Monster) obj[0];
			msg = MessageFormat.format(msg, monster.getName(), monster
					.getMap().getName());
			break;
		case MARQUEE_MONSTER_BOSS_APPLEAR:
			monster = (Monster) obj[0];
			msg = MessageFormat.format(msg, monster.getName(), monster.getMap()
					.getName());
			break;
		case MARQUEE_MONSTER_KILLED:
			Player player = (Player) obj[0];
			monster = (Monster) obj[1];
			msg = MessageFormat.format(msg, player.getName(), monster.getName());
			break;
		case MARQUEE_PLAYER_KILLED:
			player = (Player) obj[0];
			Player murderer = (Player) obj[1];
			msg = MessageFormat.format(msg, player.getName(),
					murderer.getName());
			break;
		case MARQUEE_PLAYER_TOP_ONLINE:
			player = (Player) obj[0];

			JobTemplate jt = DataService.instance.getTemplate(
					JobTemplate.class, player.getJob());
			// The job name comes from the JobTemplate keyed by the player's job and fills the
			// first placeholder, ahead of the player name.
			msg = MessageFormat.format(msg, jt.getName(), player.getName());
			break;
		case MARQUEE_SHABAK_OWNER_ONLINE:
			player = (Player) obj[0];
			msg = MessageFormat.format(msg, player.getName());
			break;
		case MARQUEE_EQUIP_QUALITY_HIGHEST:
		case MARQUEE_EQUIP_LUCKY_HIGHEST:
		case MARQUEE_EQUIP_REFINING:
			player = (Player) obj[0];
			GameEquip equip = (GameEquip) obj[1];
			msg = MessageFormat.format(msg, player.getName(), equip.getName());
			break;
		case MARQUEE_EQUIP_HIGH_QUALITY_GET:
			MapUnit unit = (MapUnit) obj[0];
			ItemMapObj imo = (ItemMapObj) obj[1];
			StditemsTemplate st = DataService.instance.getTemplate(
					StditemsTemplate.class, imo.getId());
			// A missing item template leaves itemName null, which MessageFormat renders as the
			// text "null" rather than failing.
			String itemName = st == null ? null : st.getName();
			String mapName = unit.getMap().getName();
			String unitName = unit.getName();
			// Placeholder order is map, unit, item, x, z. The coordinates are numbers, so
			// MessageFormat formats them with the default locale's number format, and 12345 can
			// appear with a grouping separator.
			msg = MessageFormat.format(msg, mapName, unitName, itemName,
					imo.getX(), imo.getZ());
			break;
		case SYSTEM_DIVINE_NUM:
			// The cast unboxes, so obj[0] must be an Integer; a Long or Short here throws
			// ClassCastException.
			int diviennum = (int) obj[0];
			msg = MessageFormat.format(msg, diviennum);
			break;
		case SYSTEM_HEROOFDEER_ACTIVITY:
			int endtime = (int) obj[0];
			msg = MessageFormat.format(msg, endtime);
			break;
		case SYSTEM_ADD_UNBIND:
			int num = (int) obj[0];
			msg = MessageFormat.format(msg, num);
			break;
		case SYSTEM_EQUIP_RECOVERY:
			String playername = (String) obj[0];
			String equipname = (String) obj[1];
			String des = (String) obj[2];
			msg = MessageFormat.format(msg, playername, equipname, des);
			break;
		case SYSTEM_TOXICATION:
			CombatUnit dest = (CombatUnit) obj[0];
			Buff buff = (Buff) obj[1];
			// The buff time is divided by 1000 before display, and the shown value is computed for
			// the target unit dest.
			msg = MessageFormat.format(msg, buff.getTime() / 1000,
					buff.getRealValue(dest));
			break;
		case SYSTEM_GETBUFF:
			buff = (Buff) obj[0];
			msg = MessageFormat.format(msg, buff.getName(), buff.getTime()
					/ 1000);
			break;
		case SYSTEM_GETITEM:
			int itemId = (int) obj[0];
			st = DataService.instance.getTemplate(StditemsTemplate.class,
					itemId);
			int count = (int) obj[1];
			msg = MessageFormat.format(msg, st.getName(), count);
			break;
		case SYSTEM_CHANGEATTMODEL:
			CombatMode model = (CombatMode) obj[0];
			AttackModeTemplate amt = DataService.instance.getTemplate(
					AttackModeTemplate.class, model.getValue() + 1);
			msg = MessageFormat.format(msg, amt.getType());
			break;
		case SYSTEM_GETEXP:
			// This needs a boxed Long; an Integer here throws ClassCastException.
			long exp = (long) obj[0];
			msg = MessageFormat.format(msg, exp);
			break;
		// Any other type returns the template description unformatted, with its placeholders left
		// in.
		default:
			break;
		}
		return msg;
	}
}
