package com.xy.net;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.xy.account.AccountService;
import com.xy.assist.AbstractServer;

import jif.packethandler.OP;
import jif.packethandler.OPHandler;
import jif.service.Service;
import jif.service.ServiceContainer;

/**
 * The game's service container: before a service starts, its @OP methods are bound to the player
 * dispatch and AccountService receives the server.
 */
public class CqServiceContainer extends ServiceContainer {
	protected AbstractServer server;

	/** The shared default container, installed as ServiceContainer's default too. */
	public static CqServiceContainer getDefault() {
		synchronized (ServiceContainer.class) {
			if (!(instance instanceof CqServiceContainer)) {
				setDefault(new CqServiceContainer());
			}
			return (CqServiceContainer) instance;
		}
	}

	public void setServer(AbstractServer server) {
		this.server = server;
	}

	@Override
	protected void beforeStartup(Class<?> key, final Service service) throws Exception {
		if (server != null && service instanceof AccountService) {
			((AccountService) service).setServer(server);
		}
		if (!service.getClass().isAnnotationPresent(OPHandler.class)) {
			return;
		}
		for (final Method m : service.getClass().getMethods()) {
			OP op = m.getAnnotation(OP.class);
			if (op == null) {
				continue;
			}
			// No player dispatch (tools that load data only): nothing to bind.
			CqHandlerDispatchManager.register(CqPacketHandlerDispatch.PLAYER, op.code(), (packet, session) -> {
				try {
					m.invoke(service, packet, session);
				} catch (InvocationTargetException e) {
					throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
				}
			});
		}
	}
}
