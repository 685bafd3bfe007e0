package com.xy.admin;

import jif.net.Client;
import jif.net.ClientSession;
import jif.net.iimpl.IPacket;
import jif.service.ServiceContainer;

/**
 * A logged-in GM tool connection on the admin port.
 */
public class Admin implements Client {
	private final String name;
	public ClientSession session;
	private volatile boolean valid = true;

	public Admin(String name, String password) {
		if (name == null || name.length() == 0) {
			throw new IllegalArgumentException("empty admin name");
		}
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Ends this login (disconnect or a newer login by the same name). The session is kept, so the
	 * caller can still close it.
	 */
	public void invalid() {
		valid = false;
		AdminService service = ServiceContainer.getDefault().get(AdminService.class);
		if (service != null) {
			service.removeAdmin(this);
		}
	}

	/**
	 * Dropped once the admin is invalid or has no session.
	 */
	public void send(IPacket packet) {
		ClientSession s = session;
		if (valid && s != null) {
			s.send(packet);
		}
	}

	@Override
	public void setSession(ClientSession session) {
		this.session = session;
	}

	@Override
	public ClientSession getSession() {
		return session;
	}
}
