/*
 * Serializable carrier of one activity with a getter and setter for each field; nothing here
 * checks or converts the date, weekday or period texts, so callers must do that.
 */
package com.xy.gm.entity;

import java.io.Serializable;

/**
 * 活动 as the GM tool shows and edits it. startTime/endTime are shown as dates and posted back
 * as epoch ms; dateEnd holds the daily periods "h-h;h-h;".
 */
public class ActivityGm implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized copies readable while the field set stays the
	 * same.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String type;
	/**
	 * The times are Strings because the same field carries a displayed date one way and epoch
	 * milliseconds the other, so parsing is up to the caller.
	 */
	private String startTime;
	private String endTime;
	private int isOpen; // 0 open, 1 closed
	private String weekdays; // e.g. 1-3-5
	private String dateEnd;

	/**
	 * The no-argument constructor leaves every String null and isOpen 0, which reads as open.
	 */
	public ActivityGm() {
	}

	/**
	 * The arguments are stored as given, with no checks on their format or range.
	 */
	public ActivityGm(int id, String name, String type, String startTime, String endTime, int isOpen, String weekdays, String dateEnd) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.startTime = startTime;
		this.endTime = endTime;
		this.isOpen = isOpen;
		this.weekdays = weekdays;
		this.dateEnd = dateEnd;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(int isOpen) {
		this.isOpen = isOpen;
	}

	public String getWeekdays() {
		return weekdays;
	}

	public void setWeekdays(String weekdays) {
		this.weekdays = weekdays;
	}

	public String getDateEnd() {
		return dateEnd;
	}

	public void setDateEnd(String dateEnd) {
		this.dateEnd = dateEnd;
	}
}
