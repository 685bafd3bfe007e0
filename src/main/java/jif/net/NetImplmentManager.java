/*
 * A replaceable singleton factory for accepter, connector and packet implementations. Callers
 * register a subclass with setInstanceImplemntsClass, and getDefault builds it reflectively
 * through its no-argument constructor, even one that is not public. getDefault rebuilds the
 * instance whenever the registered class differs from the cached one. The base class returns null
 * from every factory method.
 */
package jif.net;

import java.lang.reflect.Constructor;

import jif.net.iimpl.IAccepter;
import jif.net.iimpl.IConnector;
import jif.net.iimpl.IPacket;

public class NetImplmentManager {
	private static NetImplmentManager instance;
	private static Class<? extends NetImplmentManager> instanceImplemntsClass;

	public static Class<? extends NetImplmentManager> getInstanceImplemntsClass() {
		return instanceImplemntsClass;
	}

	public static void setInstanceImplemntsClass(
			Class<? extends NetImplmentManager> instanceImplemntsClass) {
		NetImplmentManager.instanceImplemntsClass = instanceImplemntsClass;
	}

	protected NetImplmentManager() {

	}

	public static NetImplmentManager getDefault() {
		// If no class is registered, or construction throws, the previous instance is returned,
		// possibly null, and the failure is only printed.
		if (instance == null || instance.getClass() != instanceImplemntsClass) {
			if (instanceImplemntsClass != null) {
				try {
					Constructor<? extends NetImplmentManager> constructor = instanceImplemntsClass
							.getDeclaredConstructor(null);
					constructor.setAccessible(true);
					instance = (NetImplmentManager) constructor.newInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return instance;
	}

	public IAccepter createAccepterImpl() {
		return null;
	}

	public IConnector createConnectorImpl() {
		return null;
	}

	public IPacket createPacketImpl() {
		return null;
	}
	public IPacket createPacketImpl(Object data) {
		return null;
	}
}
