/*
 * Keeps the loaded activities in one shared list and drives their lifecycle from the platform
 * updater. startup() loads each activity from activityDao, marks it stopped, calls its load(),
 * then registers with the updater when there is one. Each update() runs checkActivities at most
 * once per 1000 ms, starting activities that are enabled and have an open schedule and ending
 * active ones that are not. It then ticks every active impl that implements Updatable. shutdown()
 * saves and shuts down the impl of each active activity and marks it stopped, without calling the
 * activity's own shutdown().
 */
package jif.activity;

import com.xy.Platform;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jif.service.Service;
import jif.updater.Updatable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 活动服务。Once a second (on the main loop) each activity is started when it is enabled and its
 * schedule is open, and ended when not; running implementations that are Updatable are ticked
 * every cycle. Subclasses set activityDao before startup().
 */
public abstract class ActivityService implements Service, Updatable {
	private static final Logger log = LoggerFactory.getLogger(ActivityService.class);

	protected IActivityDao activityDao;
	/**
	 * Copy-on-write, so update() and the lookups iterate a snapshot while addActivity or
	 * removeActivity change the list.
	 */
	protected List<Activity> activities = new CopyOnWriteArrayList<Activity>();

	/**
	 * Zero until the first update(), so the first call always runs checkActivities.
	 */
	private long lastCheckTime;

	@Override
	public void startup() throws Exception {
		for (Activity act : activityDao.loadAll()) {
			// The stored state is from the last run; nothing runs until the first check.
			act.setState(Activity.STATE_STOPPED);
			activities.add(act);
			try {
				// A failed load is logged, but the activity stays in the list and is still checked
				// against its schedule.
				act.load();
			} catch (Exception e) {
				log.error("activity " + act.getId() + " load failed", e);
			}
		}
		if (Platform.getUpdater() != null) {
			Platform.getUpdater().addSyncUpdatable(this);
		}
	}

	/**
	 * 停服：保存并停止进行中的活动（不视为活动结束）。
	 */
	@Override
	public void shutdown() {
		for (Activity act : activities) {
			IActivityImpl impl = act.isActive() ? act.getImpl() : null;
			if (impl != null) {
				act.setState(Activity.STATE_STOPPED);
				try {
					impl.save();
					impl.shutdown();
				} catch (Exception e) {
					log.error("activity " + act.getId() + " shutdown failed", e);
				}
			}
		}
	}

	@Override
	public boolean update() {
		long now = System.currentTimeMillis();
		// Example: after a check at 10000, a call at 10999 only ticks, and a call at 11000 checks
		// again.
		if (now - lastCheckTime >= 1000L) {
			lastCheckTime = now;
			checkActivities(now);
		}
		for (Activity act : activities) {
			IActivityImpl impl = act.isActive() ? act.getImpl() : null;
			if (impl instanceof Updatable) {
				try {
					((Updatable) impl).update();
				} catch (Exception e) {
					log.error("activity " + act.getId() + " update failed", e);
				}
			}
		}
		return false;
	}

	/**
	 * 按开关与时间表开启或结束活动，并刷新剩余时间。
	 */
	protected synchronized void checkActivities(long now) {
		for (Activity act : activities) {
			ActivitySchedule sch = act.getSchedule();
			// A null schedule counts as closed, so such an activity is never started and is ended
			// if it is active.
			boolean open = act.isEnabled() && sch != null && sch.isOpen(now);
			if (open && !act.isActive()) {
				act.startup();
			} else if (!open && act.isActive()) {
				act.shutdown();
			}
		}
	}

	public synchronized void addActivity(Activity act) {
		// Adding an activity already in the list only saves and reloads it, with no second entry.
		if (!activities.contains(act)) {
			activities.add(act);
		}
		activityDao.saveOrUpdate(act);
		act.load();
	}

	public void saveActivity(Activity act) {
		activityDao.saveOrUpdate(act);
	}

	/**
	 * 删除活动：进行中则先结束，清理其数据后从库中删除。
	 */
	public synchronized void removeActivity(Activity act) {
		activities.remove(act);
		act.shutdown();
		IActivityImpl impl = act.getImpl();
		if (impl != null) {
			impl.clear();
		}
		activityDao.delete(act);
	}

	public Activity[] getActivities() {
		return activities.toArray(new Activity[0]);
	}

	public Activity getActivityByID(int id) {
		for (Activity act : activities) {
			if (act.getId() == id) {
				return act;
			}
		}
		return null;
	}

	public Activity getActivityByName(String name) {
		for (Activity act : activities) {
			if (act.getName() != null && act.getName().equals(name)) {
				return act;
			}
		}
		return null;
	}
}
