/*
 * Data access for activity records. Create, delete and update are passed straight to the platform
 * entity manager, and rows are loaded as CqActivity entities that are widened to the Activity
 * type.
 */
package com.xy.activity.hibernate;

import com.xy.Platform;
import com.xy.db.BaseDAO;

import java.util.ArrayList;
import java.util.List;

import jif.activity.Activity;
import jif.activity.IActivityDao;

public class CqActivityDao extends BaseDAO<Activity> implements IActivityDao {

	@Override
	public void create(Activity act) {
		// Ids of zero or below are rejected before create, because ids are supplied by callers
		// rather than generated.
		if (act.getId() <= 0)
			throw new IllegalArgumentException("activity Id can not be null or 0 !");
		Platform.getEntityManager().create(act);
	}

	@Override
	public void delete(Activity act) {
		Platform.getEntityManager().delete(act);
	}

	@Override
	public void update(Activity act) {
		Platform.getEntityManager().update(act);
	}

	@Override
	public List<Activity> loadAll() {
		return query("from CqActivity");
	}

	@Override
	public List<Activity> query(String hql) {
		List<CqActivity> ret = Platform.getEntityManager().query(CqActivity.class, hql);

		// The results are copied into a new list because a List<CqActivity> cannot be returned
		// directly as a List<Activity>.
		List<Activity> activities = new ArrayList<Activity>();
		activities.addAll(ret);
		return activities;
	}

}
