package com.xy.cq;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.xy.Platform;
import com.xy.def.GameObjectType;
import com.xy.service.CqActivityService;
import com.xy.service.MapService;

import jif.activity.Activity;
import jif.net.Packet;
import jif.service.ServiceContainer;
import jif.util.Time;

/** Activity schedules set through the admin port, and day changes seen by jif.util.Time. */
public class Activities {
	/** The closed schedule the data gives the timed activities. */
	public static final String CLOSED = "starttime=2020/01/01 00:00;stoptime=2020/01/01 01:00";

	public static Activity activity(int id) {
		return ServiceContainer.getDefault().get(CqActivityService.class).getActivityByID(id);
	}

	/** A schedule open from a minute ago for an hour. */
	public static String open() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		long now = System.currentTimeMillis();
		return "starttime=" + f.format(new Date(now - 60000)) + ";stoptime=" + f.format(new Date(now + 3600000));
	}

	/**
	 * Sets the activity's schedule with the admin command 6042 and waits until the activity
	 * service has started or stopped it accordingly (on the main loop).
	 */
	public static void schedule(int id, String schedule) throws Exception {
		Activity act = activity(id);
		try (AdminClient c = new AdminClient(ServerFixture.port("admin"))) {
			c.login(TestPlayer.unique("gm"));
			Packet reply = c.call(AdminClient.packet(6042, 1, act.getName(), act.getTitle(), act.getDescription(), schedule, (byte) 1), 6043);
			if (reply == null || reply.getOpCode() != 6043) {
				throw new IllegalStateException("6042 refused for activity " + id);
			}
		}
		boolean open = !CLOSED.equals(schedule);
		Npcs.waitFor(() -> act.isActive() == open);
		mainLoop();
	}

	/**
	 * Makes Time see a new day on the main loop, as at midnight, and returns once the day listeners
	 * have run there.
	 */
	public static void dayChange() throws Exception {
		int today = Time.day;
		Time.day = today - 1;
		Npcs.waitFor(() -> Time.day == today);
		mainLoop();
	}

	/** Returns once the main loop has finished the cycle it is in. */
	static void mainLoop() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		Platform.getUpdater().addTempSyncRunnable(done::countDown);
		done.await(10, TimeUnit.SECONDS);
	}

	public static int monsters(int mapId) {
		int[] n = { 0 };
		ServiceContainer.getDefault().get(MapService.class).getMap(mapId).visitMapObjByType(GameObjectType.MONSTER, u -> {
			n[0]++;
			return true;
		});
		return n[0];
	}
}
