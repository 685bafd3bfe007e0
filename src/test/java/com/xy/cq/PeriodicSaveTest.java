/*
 * Sends a mail through the GM HTTP interface to a random role id, then polls MariaDB with a native
 * query until the row appears.
 */
package com.xy.cq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

import jif.persist.EntityManagerFactory;
import jif.persist.impl.HibernateEntityManager;

/**
 * Periodic persistence: a mail the server sends is written to MariaDB by the mail flusher
 * (every 10 s) while the server keeps running.
 */
public class PeriodicSaveTest {
	@BeforeClass
	public static void start() throws Exception {
		ServerFixture.start();
	}

	@Test
	public void sentMailReachesTheDatabaseWithoutShutdown() throws Exception {
		// A random id in 1300000000-1300999999 and a unique title keep rows from earlier runs from
		// matching.
		int destId = 1300000000 + new Random().nextInt(1000000);
		String title = TestPlayer.unique("t");
		assertEquals("{\"code\":0}", GmHttp.post("sendMail",
				"type", 0, "playerId", destId, "title", title, "message", "periodic"));
		HibernateEntityManager db = (HibernateEntityManager) EntityManagerFactory.createManager();
		long end = System.currentTimeMillis() + 15000;
		List<?> rows;
		// Polls every 200 ms for up to 15 s, longer than the 10 s flush period. The last result
		// stays in rows for the asserts.
		while ((rows = db.nativeQuery("select content from mail where destid = ? and title = ?", destId, title)).isEmpty()
				&& System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		assertTrue("mail not saved within 15 s", rows.size() == 1);
		assertEquals("periodic", rows.get(0));
	}
}
