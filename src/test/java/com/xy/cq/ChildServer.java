package com.xy.cq;

import java.io.Closeable;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import org.apache.commons.configuration.XMLConfiguration;

import com.xy.net.CqPacket;

/**
 * The server in a process of its own (`java com.xy.cq.CqServer`), run from a temporary directory
 * with a copy of server/config.xml that has free ports of its own (the in-JVM test server holds
 * those of config.xml); database, Redis and data directory are the same. Its output goes to log.
 */
public class ChildServer implements Closeable {
	public final File dir;
	public final File log;
	public int playerPort;
	public final int gmPort;
	private Process process;
	/** Where the output of the latest run starts in log. */
	private int runStart;

	/** A server directory with a config of its own; properties are config keys and values to add. */
	public ChildServer(String... properties) throws Exception {
		dir = Files.createTempDirectory("cqchild").toFile();
		log = new File(dir, "server.log");
		File server = new File(".").getCanonicalFile();
		XMLConfiguration conf = new XMLConfiguration(new File(server, "config.xml"));
		for (int i = 0; i < conf.getList("connections.connection.type").size(); i++) {
			int port = freePort();
			conf.setProperty("connections.connection(" + i + ").port", port);
			if ("direct".equals(conf.getString("connections.connection(" + i + ").type"))) {
				playerPort = port;
			}
		}
		gmPort = freePort();
		conf.setProperty("jetty.port", freePort());
		conf.setProperty("jetty.gmport", gmPort);
		conf.setProperty("dataDirectory", new File(server, "data").getPath());
		for (int i = 0; i < properties.length; i += 2) {
			conf.addProperty(properties[i], properties[i + 1]);
		}
		conf.save(new File(dir, "config.xml"));
		for (String name : new String[] { "invalidname.txt", "keywords.xml" }) {
			Files.copy(new File(server, name).toPath(), new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Starts the process (its log is appended to) and waits for "[RESTART]START[ok]". */
	public void start() throws Exception {
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp,
				CqServer.class.getName());
		runStart = logText(0).length();
		pb.directory(dir).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(log));
		process = pb.start();
		if (!awaitLog("[RESTART]START[ok]", 60000)) {
			String text = logText();
			close();
			throw new IllegalStateException("child server did not start: " + text);
		}
	}

	/** SIGTERM (which runs the shutdown hook) and waits for the process to end. */
	public void stop() throws Exception {
		process.destroy();
		process.waitFor(60, TimeUnit.SECONDS);
	}

	/** The output of the latest run. */
	public String logText() throws Exception {
		return logText(runStart);
	}

	private String logText(int from) throws Exception {
		return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).substring(from) : "";
	}

	public boolean awaitLog(String text, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!logText().contains(text)) {
			if (System.currentTimeMillis() > end || (process != null && !process.isAlive())) {
				return logText().contains(text);
			}
			Thread.sleep(100);
		}
		return true;
	}

	/** 3035 on a logged-in client (3001, TestPlayer.login): a new role of the given job; its id. */
	public static int createRole(TestClient c, int userId, String role, int job) throws Exception {
		CqPacket create = new CqPacket((short) 3035);
		create.put("serverId", 1);
		create.put("name", role);
		create.put("rolePos", 0);
		create.put("job", job);
		create.put("userId", userId);
		return TestPlayer.roleIdIn(c.call(create), role);
	}

	/** 3005 and 3019 on a logged-in client: the role enters its map; the 3005 answer. */
	public static CqPacket enter(TestClient c, int userId, int roleId) throws Exception {
		CqPacket login = new CqPacket((short) 3005);
		login.put("serverId", 1);
		login.put("userId", userId);
		login.put("roleId", roleId);
		CqPacket reply = c.call(login);
		c.send(new CqPacket((short) 3019));
		c.await(3028);
		return reply;
	}

	/** Stops the process if it still runs (SIGTERM, then a kill after 30 s) and removes the directory. */
	public void close() {
		if (process != null && process.isAlive()) {
			process.destroy();
			try {
				process.waitFor(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			process.destroyForcibly();
		}
		for (File f : dir.listFiles()) {
			f.delete();
		}
		dir.delete();
	}
}
