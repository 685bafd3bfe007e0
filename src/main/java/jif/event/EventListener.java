package jif.event;

/**
 * Receives the events whose types it lists; a null list means none.
 */
public interface EventListener {
	int[] getEventTypes();

	void handleEvent(Event event);
}
