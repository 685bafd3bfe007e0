package com.xy.cq;

/**
 * Starts the server once per test run, as CqServer.main does, from the server directory that
 * holds config.xml (surefire's working directory).
 */
public class ServerFixture {
	public static final int PLAYER_PORT = 8000;
	public static final int ADMIN_PORT = 8001;
	private static CqServer server;

	public static synchronized CqServer start() throws Exception {
		if (server == null) {
			server = new CqServer();
			server.init();
		}
		return server;
	}
}
