package jif.activity.hibernate;

import jif.activity.ActivitySchedule;
import jif.persist.AbstractStringUserType;

import org.hibernate.HibernateException;

/**
 * Stores an ActivitySchedule as its text form (ActivitySchedule.toString / parse).
 */
public class ActivityScheduleUserType extends AbstractStringUserType {

	public Object deepCopy(Object value) throws HibernateException {
		try {
			return value == null ? null : makeObject(makeString(value), null);
		} catch (Exception e) {
			throw new HibernateException(e);
		}
	}

	public Class<ActivitySchedule> returnedClass() {
		return ActivitySchedule.class;
	}

	/** Same text, same schedule; keeps unchanged rows from being rewritten. */
	@Override
	public boolean equals(Object x, Object y) throws HibernateException {
		return compare(x, y) == 0;
	}

	@Override
	public int hashCode(Object x) throws HibernateException {
		return makeString(x).hashCode();
	}

	@Override
	public Object makeObject(String value, Object owner) throws Exception {
		// The column is not nullable; an empty text is a schedule without limits.
		ActivitySchedule sch = new ActivitySchedule();
		if (value != null) {
			sch.parse(value);
		}
		return sch;
	}

	@Override
	public String makeString(Object obj) {
		return obj == null ? null : obj.toString();
	}
}
