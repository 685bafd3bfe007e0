/*
 * Keeps a map from event type to a copy-on-write list of listeners and calls each listener for
 * events of its types, on the calling thread. registerListener reads the listener's types only
 * once, so types it reports later are not picked up. unregisterListener removes the listener from
 * every list. The fireEvent and postEvent overloads build an Event, set its source and dispatch it
 * at once.
 */
package jif.event;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dispatches events by type to the registered listeners, synchronously on the calling thread.
 * A listener's exception is logged and does not stop the others.
 */
public class EventManager {
	private static final Logger log = LoggerFactory.getLogger(EventManager.class);

	private static final EventManager instance = new EventManager();

	private final ConcurrentHashMap<Integer, CopyOnWriteArrayList<EventListener>> listeners = new ConcurrentHashMap<Integer, CopyOnWriteArrayList<EventListener>>();

	public static EventManager getDefault() {
		return instance;
	}

	public void registerListener(EventListener listener) {
		int[] types = listener.getEventTypes();
		if (types == null) {
			return;
		}
		for (int type : types) {
			CopyOnWriteArrayList<EventListener> list = listeners.get(type);
			if (list == null) {
				// putIfAbsent followed by get makes two registrations racing on a new type share
				// one list, instead of one overwriting the other.
				listeners.putIfAbsent(type, new CopyOnWriteArrayList<EventListener>());
				list = listeners.get(type);
			}
			// addIfAbsent keeps a listener only once per type, even if it is registered twice or
			// lists a type twice.
			list.addIfAbsent(listener);
		}
	}

	public void unregisterListener(EventListener listener) {
		for (CopyOnWriteArrayList<EventListener> list : listeners.values()) {
			list.remove(listener);
		}
	}

	public void fireEvent(Event event) {
		CopyOnWriteArrayList<EventListener> list = listeners.get(event.type);
		// An event type with no listeners is dropped without notice.
		if (list == null) {
			return;
		}
		for (EventListener listener : list) {
			try {
				listener.handleEvent(event);
			} catch (Exception e) {
				log.error("[EVENT]type[" + event.type + "]" + e.toString(), e);
			}
		}
	}

	public void fireEvent(Object source, int type) {
		fireEvent(source, type, null);
	}

	public void fireEvent(Object source, int type, Object param1) {
		Event event = new Event(type, param1);
		event.source = source;
		fireEvent(event);
	}

	/** Nothing queues events: a posted event is dispatched at once, like fireEvent. */
	public void postEvent(Event event) {
		fireEvent(event);
	}

	public void postEvent(Object source, int type, Object param1, Object param2, Object param3) {
		Event event = new Event(type, param1, param2);
		event.source = source;
		event.param3 = param3;
		fireEvent(event);
	}
}
