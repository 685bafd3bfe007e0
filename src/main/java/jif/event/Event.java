package jif.event;

/**
 * An event: type id (see com.xy.util.GameEvent, jif.net.IoEvent), the object it concerns and up to three parameters.
 */
public class Event {
	public int type;
	public Object source;
	public Object param1;
	public Object param2;
	public Object param3;

	public Event(int type, Object param1) {
		this.type = type;
		this.param1 = param1;
	}

	public Event(int type, Object param1, Object param2) {
		this(type, param1);
		this.param2 = param2;
	}
}
