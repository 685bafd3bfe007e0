/*
 * Drives teams with three or six clients at once: each step sends a request and waits for the
 * packet that answers it. Rosters are read from the pId entries of 3076 updates, and refusals from
 * the texts of 3004 or 3003 messages. last sends a 3033 and keeps the newest 3076 that arrives
 * before its answer, so the team state is taken from the latest update rather than the first one.
 * Roles use jobs 1 to 3.
 */
package com.xy.cq;

import static com.xy.cq.Social.before;
import static com.xy.cq.Social.ids;
import static com.xy.cq.Npcs.req;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.xy.D;
import com.xy.net.CqPacket;

/** 3060-3082 teams: forming by invitation and application, hand-over, kick, leave, and the refusals. */
public class TeamTest {
	@BeforeClass
	public static void start() throws Exception {
		ServerFixture.start();
	}

	/**
	 * Gathers the members' pId values into a set, so the order of the entries in the update does
	 * not matter.
	 */
	private static HashSet<Integer> members(CqPacket team) {
		return new HashSet<>(ids(team, "members", "pId"));
	}

	private static HashSet<Integer> set(Integer... ids) {
		return new HashSet<>(Arrays.asList(ids));
	}

	/** The last team update (3076) the player has got so far. */
	private static CqPacket last(TestPlayer tp) throws Exception {
		// before consumes every packet up to the 3033 answer, so packets of other services read
		// here are no longer there for a later await.
		List<CqPacket> got = before(tp.client, 3076);
		assertFalse("a team update came", got.isEmpty());
		return got.get(got.size() - 1);
	}

	@Test
	public void teamFormsChangesLeaderAndKicks() throws Exception {
		try (TestPlayer a = TestPlayer.ready(1); TestPlayer b = TestPlayer.ready(2); TestPlayer c = TestPlayer.ready(3)) {
			// 3060 with destination 2001 creates a team led by a; the inviteList that 3080 with
			// type 3 returns must hold b and c.
			assertEquals(a.roleId, a.client.call(req(3060, "destId", 2001)).getInt("leaderId"));
			assertTrue(ids(a.client.call(req(3080, "type", 3)), "inviteList", "pId").containsAll(Arrays.asList(b.roleId, c.roleId)));
			// The invitation target is sent as a string; the refusal test joins several ids in it
			// with '#'.
			a.client.send(req(3063, "targetId", "" + b.roleId));
			assertEquals(a.roleId, b.client.await(3064).getInt("leaderId"));
			b.client.call(req(3065, "leaderId", a.roleId));
			assertEquals(set(a.roleId, b.roleId), members(last(a)));

			// c applies twice: the leader rejects the first application and approves the second
			c.client.send(req(3068, "leaderId", a.roleId, "destMapId", 0));
			// The 3004 is awaited so that the application has reached the server before a rejects
			// it with 3072; c then gets a 3004 starting with a's name, and the apply list is
			// empty.
			c.client.await(3004);
			a.client.call(req(3072, "targetId", c.roleId));
			assertTrue(c.client.await(3004).getString("msg").startsWith(a.name));
			assertTrue(ids(a.client.call(req(3070)), "applyList", "pId").isEmpty());
			c.client.send(req(3068, "leaderId", a.roleId, "destMapId", 0));
			c.client.await(3004);
			assertEquals(Arrays.asList(c.roleId), ids(a.client.call(req(3070)), "applyList", "pId"));
			a.client.call(req(3071, "targetId", c.roleId));
			assertEquals(set(a.roleId, b.roleId, c.roleId), members(last(c)));
			assertTrue(ids(c.client.call(req(3073, "targetId", 2001)), "teams", "leaderId").contains(a.roleId));

			// The team target is set to 2002, and b finds it as destMapId in its latest update;
			// 3082 is answered with a 3183 that names a as leader.
			a.client.send(req(3081, "targetId", 2002));
			a.client.await(3004);
			assertEquals(2002, last(b).getInt("destMapId"));
			a.client.send(req(3082));
			assertEquals(a.roleId, a.client.await(3183).getInt("leader"));

			// b takes the lead and kicks c; a leaves; b's team is then b alone
			a.client.send(req(3077, "targetId", b.roleId));
			assertEquals(D._T(D.team_0013), b.client.await(3003).getString("msg"));
			assertEquals(b.roleId, last(b).getInt("leaderId"));
			b.client.send(req(3075, "targetId", c.roleId));
			// After the kick, b's next 3076 holds a and b only, while c's latest update has
			// breakup set.
			assertEquals(set(a.roleId, b.roleId), members(b.client.await(3076)));
			assertTrue((Boolean) last(c).get("breakup"));
			// a leaves with 3067, so b is alone; 3074 still names b leader, and b's 3061 is
			// answered with team_0003.
			a.client.call(req(3067));
			assertEquals(set(b.roleId), members(last(b)));
			assertEquals(b.roleId, b.client.call(req(3074)).getInt("leaderId"));
			b.client.send(req(3061));
			assertEquals(D._T(D.team_0003), b.client.await(3004).getString("msg"));
		}
	}

	@Test
	public void aPlayerWhoWasNotInvitedDoesNotJoin() throws Exception {
		try (TestPlayer a = TestPlayer.ready(1); TestPlayer b = TestPlayer.ready(2)) {
			a.client.call(req(3060, "destId", 2001));
			// b accepts without an invitation and gets team_0005; a's 3074 still lists a alone.
			b.client.send(req(3065, "leaderId", a.roleId));
			assertEquals(D._T(D.team_0005), b.client.await(3004).getString("msg"));
			assertEquals(set(a.roleId), members(a.client.call(req(3074))));
		}
	}

	@Test
	public void refusalsOfAFullTeamANonLeaderAShieldAndClosedApplications() throws Exception {
		TestPlayer[] p = new TestPlayer[6];
		// The array is closed by hand in the finally because ready may fail partway; slots left
		// null are the players not yet made.
		try {
			for (int i = 0; i < p.length; i++) {
				p[i] = TestPlayer.ready(1 + i % 3);
			}
			TestPlayer leader = p[0], shielded = p[5];
			// The 3004 answer to 3017 is awaited so that the shield is in place before the
			// invitation goes out.
			shielded.client.send(req(3017, "type", 1, "val", 0));
			shielded.client.await(3004);
			leader.client.call(req(3060, "destId", 2001));
			// One 3063 invites five players joined by '#'; the shielded player must receive no
			// 3064 before the answer to its 3033.
			leader.client.send(req(3063, "targetId", p[1].roleId + "#" + p[2].roleId + "#" + p[3].roleId + "#" + p[4].roleId + "#" + shielded.roleId));
			leader.client.await(3004);
			assertTrue("no invitation through the shield", before(shielded.client, 3064).isEmpty());
			for (int i = 1; i <= 4; i++) {
				// Each invited player waits for its own 3064 before accepting.
				p[i].client.await(3064);
				p[i].client.call(req(3065, "leaderId", leader.roleId));
			}
			// the sixth is refused: the team holds five
			shielded.client.send(req(3065, "leaderId", leader.roleId));
			assertEquals(D._T(D.team_0006), shielded.client.await(3004).getString("msg"));

			// a member may neither disband nor kick
			p[1].client.send(req(3061));
			assertEquals(D._T(D.team_0002), p[1].client.await(3004).getString("msg"));
			// The member's kick has no awaited answer; the leader's 3074 shows all five still
			// present.
			p[1].client.send(req(3075, "targetId", p[2].roleId));
			assertEquals(5, members(leader.client.call(req(3074))).size());

			// with applications closed, an application is refused even when there is room
			leader.client.send(req(3062, "isAllowApp", 0));
			// p[4] leaves to free a place, so the refusal with team_0023 comes from the closed
			// applications and not from a full team.
			p[4].client.call(req(3067));
			shielded.client.send(req(3068, "leaderId", leader.roleId, "destMapId", 0));
			assertEquals(D._T(D.team_0023), shielded.client.await(3004).getString("msg"));

			// a leader who did not join first, by hand-over, passes the lead on when leaving
			leader.client.send(req(3077, "targetId", p[2].roleId));
			p[2].client.await(3003);
			p[2].client.call(req(3067));
			// After p[2] leaves, the lead goes to p[1], not back to the former leader p[0].
			assertEquals(p[1].roleId, last(p[1]).getInt("leaderId"));
		} finally {
			for (TestPlayer tp : p) {
				if (tp != null) {
					tp.close();
				}
			}
		}
	}
}
