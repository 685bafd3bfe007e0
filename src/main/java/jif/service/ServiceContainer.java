package jif.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the services by key class. A service starts as soon as it is registered or created;
 * shutdown stops them in reverse order.
 */
public class ServiceContainer implements IServiceContainer {
	private static final Logger log = LoggerFactory.getLogger(ServiceContainer.class);

	/** Shared by ServiceContainer.getDefault() and its subclasses' getDefault(). */
	protected static volatile ServiceContainer instance;

	protected final Map<Class<?>, Service> services = new ConcurrentHashMap<Class<?>, Service>();

	protected final List<Service> order = new CopyOnWriteArrayList<Service>();

	public static synchronized ServiceContainer getDefault() {
		if (instance == null) {
			instance = new ServiceContainer();
		}
		return instance;
	}

	/** Makes container the default, keeping the services the previous default holds. */
	protected static synchronized void setDefault(ServiceContainer container) {
		if (instance != null) {
			container.services.putAll(instance.services);
			container.order.addAll(instance.order);
		}
		instance = container;
	}

	@Override
	public <T extends Service> void register(Class<T> serviceClass, T service) throws ServiceException {
		if (service == null) {
			throw new ServiceException("null service for " + serviceClass.getName());
		}
		synchronized (this) {
			if (services.containsKey(serviceClass)) {
				throw new ServiceException("service already registered: " + serviceClass.getName());
			}
			services.put(serviceClass, service);
			order.add(service);
		}
		try {
			beforeStartup(serviceClass, service);
			service.startup();
		} catch (Exception e) {
			synchronized (this) {
				if (services.remove(serviceClass, service)) {
					order.remove(service);
				}
			}
			throw new ServiceException("service startup failed: " + serviceClass.getName(), e);
		}
		log.info("[SERVICE]START[" + serviceClass.getName() + "]");
	}

	@Override
	public <T extends Service> void register(Class<T> clazz) throws ServiceException {
		create(clazz, clazz);
	}

	/** Instantiates impl by its no-arg constructor and registers it under key. */
	public <T extends Service> void create(Class<? extends T> impl, Class<T> key) throws ServiceException {
		T service;
		try {
			service = impl.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new ServiceException("cannot instantiate " + impl.getName(), e);
		}
		register(key, service);
	}

	@Override
	public synchronized <T extends Service> void replace(Class<T> serviceClass, T service) {
		Service old = services.put(serviceClass, service);
		if (old != null) {
			order.set(order.indexOf(old), service);
		} else {
			order.add(service);
		}
	}

	/** The service registered under key, else the first registered one that is an instance of key. */
	@Override
	public <T extends Service> T get(Class<T> serviceClass) {
		Service service = services.get(serviceClass);
		if (service == null) {
			for (Service s : order) {
				if (serviceClass.isInstance(s)) {
					service = s;
					break;
				}
			}
		}
		return serviceClass.cast(service);
	}

	/** Hook run after a service is registered and before its startup(). */
	protected void beforeStartup(Class<?> key, Service service) throws Exception {
	}

	@Override
	public void shutdown() {
		List<Service> list = new ArrayList<Service>(order);
		for (int i = list.size() - 1; i >= 0; i--) {
			Service service = list.get(i);
			try {
				service.shutdown();
			} catch (Exception e) {
				log.error("[SERVICE]SHUTDOWN[" + service.getClass().getName() + "]" + e.toString(), e);
			}
		}
	}
}
