/*
 * Implements the activity DAO by passing each call straight to the platform's entity manager;
 * loadAll is simply a query over every HibernateActivity row.
 */
package jif.activity.hibernate;

import com.xy.Platform;

import java.util.ArrayList;
import java.util.List;

import jif.activity.Activity;
import jif.activity.IActivityDao;

/**
 * 采用数据仓库实现IActivityDao
 * 
 */
public class HibernateActivityDao implements IActivityDao {

	@Override
	public void create(Activity act) {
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
		// HQL names the entity class, not the activity table.
		return query("from HibernateActivity");
	}

	@Override
	public List<Activity> query(String hql) {
		List<HibernateActivity> ret = Platform.getEntityManager().query(
				HibernateActivity.class, hql);
		// A List<HibernateActivity> cannot be returned as a List<Activity>, so the results are
		// copied into a new list of the base type.
		List<Activity> activities = new ArrayList<Activity>();
		activities.addAll(ret);
		return activities;
	}

	@Override
	public void saveOrUpdate(Activity act) {
		Platform.getEntityManager().saveOrUpdate(act);
	}

}
