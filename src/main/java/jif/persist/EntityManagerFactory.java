/*
 * Lazily builds one shared EntityManager from a Hibernate configuration resource, which is
 * /hibernate.cfg.xml unless config changes it. config and setJamboIpAndPort matter only before the
 * first successful createManager, since later calls return the cached instance.
 */
package jif.persist;

import java.io.IOException;

import jif.persist.impl.HibernateEntityManager;

import org.hibernate.cfg.Configuration;

public class EntityManagerFactory {

	private static EntityManager manager;
	private static String hibernate_config_source = "/hibernate.cfg.xml";
	private static String jamboIp;
	private static String jamboPort;

	public static void config(String source) {
		hibernate_config_source = source;
	}

	public static void setJamboIpAndPort(String ip, String port) {
		jamboIp = ip;
		jamboPort = port;
	}

	public static synchronized EntityManager createManager() {
		if (manager == null) {
			Configuration configuration;
			configuration = new Configuration()
					.configure(hibernate_config_source);
			// This branch runs only when both jambo values are set. If the port doesn't parse or
			// construction throws, the trace is printed and null is returned, so the next call
			// tries again.
			if (jamboIp != null && jamboPort != null) {
				try {
					manager = new HibernateEntityManager(configuration, jamboIp,
							Integer.parseInt(jamboPort));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				manager = new HibernateEntityManager(configuration);
			}
		}
		return manager;
	}
}
