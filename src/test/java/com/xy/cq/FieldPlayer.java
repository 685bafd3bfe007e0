package com.xy.cq;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.xy.net.CqPacket;
import com.xy.service.PlayerService;

/**
 * A READY player in the wolf field (map 16002: a wall 47,40-53,60, the wolf west of it at 35,50,
 * rabbits at 20,20 / 25,20 / 30,20), come from town through transfer point 16001 as a client does
 * (3133 onto the point, 3144, 3132, 3019). Keeps what its client has seen of the units around it.
 */
public class FieldPlayer implements Closeable {
	public static final int MAP = 16002;
	public static final int WOLF = 16001;
	public static final int RABBIT = 16002;

	public final TestPlayer tp;
	public final TestClient client;
	/** Seen units by instance id: {template id, unit type, x, z}; 3026 removes them. */
	public final Map<Integer, float[]> units = new HashMap<Integer, float[]>();
	/** Every 3140 move seen, as {instance id, x, z}. */
	public final List<float[]> moves = new ArrayList<float[]>();
	/** Every packet read. */
	public final List<CqPacket> read = new ArrayList<CqPacket>();

	public FieldPlayer(TestPlayer tp) {
		this.tp = tp;
		this.client = tp.client;
	}

	public static FieldPlayer enter(int job) throws Exception {
		FieldPlayer fp = new FieldPlayer(TestPlayer.ready(job));
		try {
			fp.move(20, 80);
			CqPacket changed = fp.transfer(16001);
			if (changed == null || changed.getInt("currentMapId") != MAP) {
				throw new IllegalStateException("no 3132 into the wolf field: " + changed);
			}
			fp.tp.enterMap();
			return fp;
		} catch (Exception e) {
			fp.close();
			throw e;
		}
	}

	public int id() {
		return tp.roleId;
	}

	/** 3144 through a transfer point: the 3132 map change, or null when none comes. */
	public CqPacket transfer(int teleporId) throws Exception {
		CqPacket tele = new CqPacket((short) 3144);
		tele.put("teleporId", teleporId);
		return callOrNothing(tele, 3132);
	}

	/** 3133: stands at x, z. */
	public void move(float x, float z) throws Exception {
		CqPacket p = new CqPacket((short) 3133);
		p.put("x", x);
		p.put("z", z);
		p.put("a", 0f);
		p.put("s", 1);
		client.send(p);
	}

	/** 3134 on a target unit. */
	public void cast(int skill, int target) throws Exception {
		CqPacket p = new CqPacket((short) 3134);
		p.put("s", skill);
		p.put("a", 0f);
		p.put("x", 0f);
		p.put("z", 0f);
		p.put("t", target);
		client.send(p);
	}

	public static boolean isHit(CqPacket p, int source, int target) {
		return p.service == 3139 && p.getInt("source") == source && p.getInt("target") == target;
	}

	/** Casts the skill on the unit from dx west of where it was last seen until a hit (3139) lands; the number of casts. */
	public int castUntilHit(int skill, int target, float dx) throws Exception {
		for (int casts = 1; casts <= 5; casts++) {
			float[] u = units.get(target);
			move(u[2] - dx, u[3]);
			cast(skill, target);
			if (await(p -> isHit(p, id(), target), 1500) != null) {
				return casts;
			}
		}
		throw new AssertionError("no hit on " + target);
	}

	/** Kills a rabbit next to it with the warrior's slash; its instance id. */
	public int killRabbit() throws Exception {
		move(25, 22);
		int rabbit = find(RABBIT, 2, 5000);
		castUntilHit(101, rabbit, 1);
		return rabbit;
	}

	/** The 3025 of the item the player's kill dropped. */
	public CqPacket drop() throws Exception {
		return seen(p -> p.service == 3025 && ((Number) unit(p).get("type")).intValue() == 4
				&& ((Number) unit(p).get("pId")).intValue() == id(), 5000);
	}

	public interface Match {
		boolean is(CqPacket p);
	}

	/** The first packet read so far that matches, else the next one to come within ms; null if none. */
	public CqPacket seen(Match match, long ms) throws Exception {
		for (CqPacket p : read) {
			if (match.is(p)) {
				return p;
			}
		}
		return await(match, ms);
	}

	/** Reads (tracking units) until a packet matches; null when none does within ms. */
	public CqPacket await(Match match, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			CqPacket p = client.read();
			if (p == null) {
				return null;
			}
			track(p);
			read.add(p);
			if (match.is(p)) {
				return p;
			}
		}
		return null;
	}

	public CqPacket await(final int service) throws Exception {
		return await(p -> p.service == service, 10000);
	}

	/** Sends the request and a 3033 ping after it; the first packet of the service before the pong, else null. */
	public CqPacket callOrNothing(CqPacket request, int service) throws Exception {
		client.send(request);
		CqPacket ping = new CqPacket((short) 3033);
		int mark = (int) (System.nanoTime() & 0x7fffffff);
		ping.put("time", mark);
		client.send(ping);
		CqPacket found = null;
		for (CqPacket p = await(x -> true, 10000); p != null; p = await(x -> true, 10000)) {
			if (p.service == 3033 && p.getInt("time") == mark) {
				return found;
			}
			if (found == null && p.service == service) {
				found = p;
			}
		}
		throw new IllegalStateException("no pong");
	}

	/** 3190 as a GM: every monster and player of the map, into units. */
	public void godView() throws Exception {
		PlayerService.gmAccIds.add(tp.userId);
		callOrNothing(new CqPacket((short) 3190), -1);
	}

	/** The instance id of a live unit of the template, waiting up to ms for one to come into view; -1 if none. */
	public int find(int templateId, int type, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		do {
			for (Map.Entry<Integer, float[]> e : units.entrySet()) {
				if ((int) e.getValue()[0] == templateId && (int) e.getValue()[1] == type) {
					return e.getKey();
				}
			}
		} while (await(p -> p.service == 3025 || p.service == 3024, end - System.currentTimeMillis()) != null);
		return -1;
	}

	/** The unit of a 3025. */
	@SuppressWarnings("unchecked")
	public static HashMap<String, Object> unit(CqPacket p) {
		return (HashMap<String, Object>) p.get("unit");
	}

	/** The value of property sync index i in a 3028/3029 packet, or null. */
	public static Object sync(CqPacket p, int i) {
		HashMap<String, Object>[] syncs = TestPlayer.list(p, "syncs");
		if (syncs != null) {
			for (HashMap<String, Object> s : syncs) {
				if (((Number) s.get("i")).intValue() == i) {
					return s.get("v");
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private void track(CqPacket p) {
		if (p.service == 3025 || p.service == 3190) {
			seen(unit(p));
		} else if (p.service == 3024) {
			for (HashMap<String, Object> u : TestPlayer.list(p, "units")) {
				seen(u);
			}
		} else if (p.service == 3026) {
			units.remove(p.getInt("instId"));
		} else if (p.service == 3140) {
			float[] u = units.get(p.getInt("i"));
			if (u != null) {
				u[2] = p.getFloat("x");
				u[3] = p.getFloat("z");
			}
			moves.add(new float[] { p.getInt("i"), p.getFloat("x"), p.getFloat("z") });
		}
	}

	private void seen(HashMap<String, Object> u) {
		Object alive = u.get("alive");
		if (alive != null && ((Number) alive).intValue() == 0) {
			return;
		}
		units.put((Integer) u.get("instId"), new float[] { ((Number) u.get("id")).floatValue(),
				((Number) u.get("type")).floatValue(), ((Number) u.get("x")).floatValue(), ((Number) u.get("z")).floatValue() });
	}

	public void close() throws IOException {
		tp.close();
	}
}
