/*
 * Checks that a server started with an ipd.url setting reports itself over HTTP. A JDK HttpServer
 * on a free local port records the raw query of each request to /ipd and answers "ok". A
 * ChildServer is pointed at it. Each test polls those recorded queries for up to 30 seconds for
 * one carrying a given parameter, then checks the decoded fields.
 */
package com.xy.cq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import jif.conf.ConfigData;

/**
 * Server-directory reporting: a server whose config names an IPD URL (here a listener of the
 * test on this machine) sends it its name, address, online count and GM port.
 */
public class IpdReportTest {
	private static HttpServer directory;
	/**
	 * Added from the HTTP server's thread while a test thread iterates it, hence a copy-on-write
	 * list.
	 */
	private static final List<String> queries = new CopyOnWriteArrayList<String>();
	private static ChildServer server;

	@BeforeClass
	public static void start() throws Exception {
		ServerFixture.start();
		// Port 0 lets the system pick a free port, read back when the child's URL is built.
		directory = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		directory.createContext("/ipd", exchange -> {
			queries.add(exchange.getRequestURI().getRawQuery());
			// A length of 2 matches the two bytes of "ok" written next.
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		directory.start();
		// The directory must already be listening, as the child may report as soon as it starts.
		server = new ChildServer("ipd.url", "http://127.0.0.1:" + directory.getAddress().getPort() + "/ipd");
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		// Either start may have failed before the field was set.
		if (server != null) {
			server.close();
		}
		if (directory != null) {
			directory.stop(0);
		}
	}

	private static Map<String, String> params(String query) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : query.split("&")) {
			// The limit of 2 keeps any '=' inside a value. Decoding comes after splitting, so
			// encoded '&' or '=' in values do not split pairs. Each pair is expected to hold an
			// '='.
			String[] kv = pair.split("=", 2);
			map.put(kv[0], URLDecoder.decode(kv[1], "utf-8"));
		}
		return map;
	}

	/** The first query the directory received with the given parameter value, waiting up to 30 s. */
	private static Map<String, String> received(String param, String value) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		do {
			for (String q : queries) {
				Map<String, String> p = params(q);
				// A null value matches any value of the parameter; the first match in arrival
				// order wins.
				if (p.containsKey(param) && (value == null || value.equals(p.get(param)))) {
					return p;
				}
			}
			Thread.sleep(100);
		} while (System.currentTimeMillis() < end);
		// Null after 30 s without a match, which the tests turn into assertion messages.
		return null;
	}

	@Test
	public void startedServerReportsItselfToTheDirectory() throws Exception {
		// curnum picks the status report out of all the queries received.
		Map<String, String> report = received("curnum", null);
		assertNotNull("no report reached the directory", report);
		// The reported name is the configured name with "_0" appended.
		assertEquals(ConfigData.getConfiguration().getString("name") + "_0", report.get("name"));
		assertEquals("socket://127.0.0.1:" + server.playerPort, report.get("url"));
		assertEquals("100", report.get("maxnum"));
		assertEquals("0", report.get("curnum"));
		assertEquals(String.valueOf(server.gmPort), report.get("gmport"));
		assertTrue(server.logText().contains("[IPD]ONLINE[0]"));
	}

	@Test
	public void newRoleIsAddedToTheDirectoryCount() throws Exception {
		String role = TestPlayer.unique("r");
		try (TestClient c = new TestClient(server.playerPort)) {
			int userId = TestPlayer.login(c, TestPlayer.unique("acc"), "pw").getInt("userId");
			// Creating a role on the child is reported separately, with the role name and a delta
			// of 1.
			assertTrue(ChildServer.createRole(c, userId, role, 1) > 0);
		}
		Map<String, String> added = received("role", role);
		assertNotNull("the new role was not reported", added);
		assertEquals(ConfigData.getConfiguration().getString("name") + "_0", added.get("name"));
		assertEquals("1", added.get("delta"));
	}
}
