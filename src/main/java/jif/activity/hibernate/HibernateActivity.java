/*
 * Maps the Activity model onto the activity table as a JPA entity, with every mapping placed on
 * the overridden getters. With property access the provider reads and writes state through these
 * accessors. Each getter here only returns the inherited field and carries its column rules: most
 * columns are non-null, description and configData are large text, and the schedule goes through a
 * custom user type.
 */
package jif.activity.hibernate;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import jif.activity.Activity;
import jif.activity.ActivitySchedule;

import org.hibernate.annotations.Type;

/**
 * 活动信息持久化类
 * 
 */
@Entity
@Table(name = "activity")
@Access(AccessType.PROPERTY)
public class HibernateActivity extends Activity {
	/**
	 * 构造器
	 */
	public HibernateActivity() {
		// icons is mapped as a non-null column, so a new instance starts with an empty string
		// instead of null.
		this.icons = "";
	}

	@Override
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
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

	/**
	 * The schedule is not a basic type, so the named user type converts it to and from the single
	 * schedule column.
	 */
	@Override
	@Column(name = "schedule", nullable = false)
	@Type(type = "jif.activity.hibernate.ActivityScheduleUserType")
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
