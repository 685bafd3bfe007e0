package com.xy.cq;

import org.apache.commons.configuration.HierarchicalConfiguration;

import jif.conf.ConfigData;

/**
 * Starts the server once per test run, as CqServer.main does, from the server directory that
 * holds config.xml (surefire's working directory). Ports come from that config.xml.
 */
public class ServerFixture {
	private static CqServer server;

	public static synchronized CqServer start() throws Exception {
		if (server == null) {
			server = new CqServer();
			server.init();
		}
		return server;
	}

	/** The port of the first listener of the given type ("direct" or "admin"). */
	public static int port(String type) {
		for (HierarchicalConfiguration c : ConfigData.getConfiguration().configurationsAt("connections.connection")) {
			if (type.equals(c.getString("type"))) {
				return c.getInt("port");
			}
		}
		throw new IllegalStateException("no " + type + " connection in config.xml");
	}

	public static int playerPort() {
		return port("direct");
	}
}
