package com.xy.admin;

import java.util.concurrent.ConcurrentHashMap;

import jif.service.Service;

/**
 * The admins logged in on the admin port, by name.
 */
public class AdminService implements Service {
	private final ConcurrentHashMap<String, Admin> admins = new ConcurrentHashMap<String, Admin>();

	public Admin getAdmin(String name) {
		return admins.get(name);
	}

	/**
	 * Replaces an earlier admin of the same name.
	 */
	public void addAdmin(Admin admin) {
		admins.put(admin.getName(), admin);
	}

	/**
	 * Removes the admin only while it is still the one registered under its name.
	 */
	public void removeAdmin(Admin admin) {
		admins.remove(admin.getName(), admin);
	}

	@Override
	public void startup() throws Exception {
	}

	@Override
	public void shutdown() throws Exception {
		admins.clear();
	}
}
