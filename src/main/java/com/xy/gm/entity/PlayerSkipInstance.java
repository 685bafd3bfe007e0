package com.xy.gm.entity;

import java.io.Serializable;

/**
 * A player found by the GM name search, with the id of its server.
 */
public class PlayerSkipInstance implements Serializable {
	private static final long serialVersionUID = 1L;

	private String serverId;
	private String name;

	public PlayerSkipInstance() {
	}

	public PlayerSkipInstance(String serverId, String name) {
		this.serverId = serverId;
		this.name = name;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
