/*
 * JPA entity that maps the shared Activity model to the activity table. Property access is used,
 * so each overridden getter carries its column mapping and reads the inherited field. The schedule
 * column goes through a custom Hibernate user type, while description and config data are
 * large-object columns.
 */
package com.xy.activity.hibernate;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import jif.activity.Activity;
import jif.activity.ActivitySchedule;

import org.hibernate.annotations.Type;

@Entity
@Table(name = "activity")
@Access(AccessType.PROPERTY)
public class CqActivity extends Activity {
	/**
	 * Icons starts as an empty string rather than null, so a new entity satisfies the non-null
	 * icons column.
	 */
	public CqActivity() {
		icons = "";
	}

	/**
	 * The id is not generated by the database; the caller assigns it, and CqActivityDao.create
	 * rejects ids of zero or below.
	 */
	@Override
	@Id
	@Column(name = "id")
	public int getId() {
		return id;
	}

	@Override
	@Column(name = "name", nullable = false)
	public String getName() {
		return name;
	}

	@Override
	@Column(name = "title", nullable = false)
	public String getTitle() {
		return title;
	}

	@Override
	@Lob
	@Column(name = "description", nullable = false, length = 4096)
	public String getDescription() {
		return description;
	}

	@Override
	@Column(name = "icons", nullable = false)
	public String getIcons() {
		return icons;
	}

	@Override
	@Column(name = "schedule", nullable = false)
	@Type(type = "com.xy.activity.hibernate.ActivityScheduleUserTypeEx")
	public ActivitySchedule getSchedule() {
		return schedule;
	}

	@Override
	@Column(name = "implclass", nullable = false)
	public String getImplClass() {
		return implClass;
	}

	@Override
	@Lob
	@Column(name = "configdata", nullable = false, length = 4096)
	public String getConfigData() {
		return configData;
	}

	@Override
	@Column(name = "enabled", nullable = false)
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	@Column(name = "visible", nullable = false)
	public boolean isVisible() {
		return visible;
	}

	@Override
	@Column(name = "state", nullable = false)
	public int getState() {
		return state;
	}

	@Override
	@Column(name = "showorder", nullable = false)
	public int getShowOrder() {
		return showOrder;
	}
}
