/*
 * Callback for Time.updateTime's hour change, checked for removal before notifying.
 */
package jif.util;

public interface HourListener {
	void hourChanged();
	boolean needRemoveHourListener();
}
