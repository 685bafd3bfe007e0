/*
 * Callback for Time.updateTime's day change, checked for removal before notifying.
 */
package jif.util;

public interface DayListener {
	void dayChanged();
	boolean needRemoveDayListener();
}
