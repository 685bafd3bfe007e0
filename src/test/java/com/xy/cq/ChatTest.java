/*
 * Tests chat request 3007 with several players on the shared test server: who receives each
 * channel, how private messages to offline players and the stranger shield behave, and that mute
 * drops messages. Social.chat builds the requests and Social.messages collects the texts a client
 * receives, in order. Offline cases use Social.leave and TestPlayer.again, then enterMap, to show
 * that queued private messages arrive on the next entry.
 */
package com.xy.cq;

import static com.xy.cq.Social.chat;
import static com.xy.cq.Social.messages;
import static com.xy.cq.Npcs.req;
import static com.xy.cq.Npcs.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import com.xy.D;
import com.xy.def.GameConstants;
import com.xy.def.PositionType;
import com.xy.guild.Guild;
import com.xy.guild.GuildMembers;
import com.xy.guild.GuildUtils;
import com.xy.net.CqPacket;
import com.xy.util.TimeUtil;

/** 3007 chat: the channels reach their players, a private message to an offline player waits in Redis, the stranger shield (online and offline), mute. */
public class ChatTest {
	@BeforeClass
	public static void start() throws Exception {
		ServerFixture.start();
	}

	@Test
	public void eachChannelReachesItsPlayersOnce() throws Exception {
		try (TestPlayer a = TestPlayer.ready(1); TestPlayer b = TestPlayer.ready(2); TestPlayer c = TestPlayer.ready(3)) {
			// a and b share a team and a guild, c is in neither
			a.client.call(req(3060, "destId", 2001));
			// a invites b to a team with 3063; b waits for the invite (3064) and accepts it with
			// 3065.
			a.client.send(req(3063, "targetId", "" + b.roleId));
			b.client.await(3064);
			b.client.call(req(3065, "leaderId", a.roleId));
			// The guild is built directly with GuildUtils, and a and b become members.
			Guild g = GuildUtils.createGuild(a.player(), 50, 0);
			g.setGuildName(TestPlayer.unique("g"));
			GuildUtils.saveGuildData(g);
			GuildUtils.saveMemberData(new GuildMembers(a.player(), g.getGuildId(), PositionType.CHAIRMAN.getValue()));
			a.player().setGuildId(g.getGuildId());
			GuildUtils.addMember2Guild(g.getGuildId(), b.roleId);

			a.client.send(chat(5, "team", 0));
			a.client.send(chat(3, "guild", 0));
			a.client.send(chat(4, "private", c.roleId));
			a.client.send(chat(6, "recruit", 0));
			a.client.send(chat(1, "world", 0));
			// a sees all five, including its own private message to c. b is left out of the
			// private one, and c, in neither team nor guild, only gets private, recruit and world.
			assertEquals(Arrays.asList("team", "guild", "private", "recruit", "world"), messages(a.client, 5));
			assertEquals(Arrays.asList("team", "guild", "recruit", "world"), messages(b.client, 4));
			assertEquals(Arrays.asList("private", "recruit", "world"), messages(c.client, 3));
		}
	}

	@Test
	public void privateMessageToAnOfflinePlayerArrivesAfterItsNextEntry() throws Exception {
		try (TestPlayer a = TestPlayer.ready(1); TestPlayer b = TestPlayer.ready(2)) {
			Social.leave(b);
			a.client.send(chat(4, "while away", b.roleId));
			// The sender gets its own message back even while the receiver is offline.
			assertEquals("while away", a.client.await(3007).getString("message"));
			try (TestPlayer back = b.again()) {
				back.enterMap();
				CqPacket m = back.client.await(3007);
				assertNotNull(m);
				assertEquals("while away", m.getString("message"));
				assertEquals(a.roleId, m.getInt("sourceId"));
			}
		}
	}

	@Test
	public void theStrangerShieldLetsOnlyFriendsWrite() throws Exception {
		try (TestPlayer b = TestPlayer.ready(1); TestPlayer e = TestPlayer.ready(2); TestPlayer f = TestPlayer.ready(3)) {
			// Type 4 with value 0 turns b's stranger shield on; the test then treats f, added
			// through 3173, as b's friend.
			assertEquals(D._T(D.sys_0009), toast(b, req(3017, "type", 4, "val", 0)));
			b.client.call(req(3173, "pIds", "" + f.roleId, "FromType", 1));
			assertEquals(D._T(D.chat_014), toast(e, chat(4, "stranger", b.roleId)));
			f.client.send(chat(4, "friend", b.roleId));
			assertEquals(Arrays.asList("friend"), messages(b.client, 1));
			// b offline: the friend's message is kept for b's next entry, the stranger's nowhere
			Social.leave(b);
			assertEquals(D._T(D.chat_014), toast(e, chat(4, "stranger away", b.roleId)));
			f.client.send(chat(4, "friend away", b.roleId));
			// f still gets its own offline message back, while the stranger's is refused.
			assertEquals(Arrays.asList("friend", "friend away"), messages(f.client, 2));
			try (TestPlayer back = b.again()) {
				back.enterMap();
				assertEquals(Arrays.asList("friend away"), messages(back.client, 1));
				// Value 1 lifts the shield, after which a stranger's message gets through.
				assertEquals(D._T(D.sys_0009), toast(back, req(3017, "type", 4, "val", 1)));
				e.client.send(chat(4, "open", b.roleId));
				assertEquals(Arrays.asList("open"), messages(back.client, 1));
			}
		}
	}

	@Test
	public void aMutedPlayersMessageGoesNowhere() throws Exception {
		try (TestPlayer a = TestPlayer.ready(1); TestPlayer b = TestPlayer.ready(2)) {
			// The ban lasts 600 s from now.
			b.player().updataBanchat(GameConstants.Banchat.banChat.ordinal(), 0, TimeUtil.getCurrentSecond() + 600);
			b.client.send(chat(1, "muted", 0));
			b.client.call(req(3033, "time", 1));
			a.client.send(chat(1, "after", 0));
			// Reads a's world chat until "after" arrives, failing if the muted line shows up
			// first.
			for (String text = ""; !text.equals("after"); text = a.client.await(3007).getString("message")) {
				assertNotEquals("muted", text);
			}
		}
	}
}
