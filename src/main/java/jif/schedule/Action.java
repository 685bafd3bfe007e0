package jif.schedule;

import java.util.concurrent.Future;

import jif.types.PropertyPool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A scheduled job run by Scheduler. The work is done by an ActionImpl named by implClass, built
 * with a constructor taking this action; its state is kept in pool across restarts.
 * state: 0 new, 1 scheduled, 2 finished, 3 failed (no impl).
 */
public class Action implements Runnable {
	private static final Logger	log				= LoggerFactory.getLogger(Action.class);

	protected int				id;
	protected long				period;
	protected long				beginTime;
	protected long				lastExecTime;
	protected int				hasExecCnt;
	protected int				hourOfDay;
	protected int				minute;
	protected int				second;
	protected int				dayOfWeek		= -1;
	protected int				state;
	// 0 means no limit
	protected int				wantToExecCnt;
	protected Future<?>			future;
	protected boolean			saveToDB		= true;
	protected volatile boolean	stop;
	protected String			implClass;
	protected PropertyPool		pool			= new PropertyPool();

	private ActionImpl			impl;

	/**
	 * Built on first use; null (logged) when implClass cannot be instantiated.
	 */
	public synchronized ActionImpl getImpl() {
		if (impl == null) {
			try {
				impl = (ActionImpl) Class.forName(implClass).getConstructor(Action.class).newInstance(this);
			} catch (Exception e) {
				log.error("action " + id + ": cannot create impl " + implClass, e);
			}
		}
		return impl;
	}

	// restores the impl's values from pool
	public void load() {
		ActionImpl i = getImpl();
		if (i != null) {
			i.load();
		}
	}

	// stores the impl's values into pool
	public void save() {
		ActionImpl i = getImpl();
		if (i != null) {
			i.save();
		}
	}

	/**
	 * Cancels the scheduled runs; the state is kept so Scheduler can resume or save it.
	 */
	public void stop() {
		stop = true;
		if (future != null) {
			future.cancel(false);
			future = null;
		}
	}

	/**
	 * One execution. Every run counts, failed or not, so the catch-up loops of Scheduler always
	 * advance; after wantToExecCnt runs the action finishes (state 2) and over() is called.
	 */
	@Override
	public void run() {
		if (stop || state == 2) {
			return;
		}
		ActionImpl i = getImpl();
		lastExecTime = System.currentTimeMillis();
		if (i != null) {
			try {
				i.exec();
			} catch (Exception e) {
				log.error("action " + id + " failed", e);
			}
		}
		hasExecCnt++;
		if (i == null || (wantToExecCnt != 0 && hasExecCnt >= wantToExecCnt)) {
			state = (i == null) ? 3 : 2;
			if (future != null) {
				future.cancel(false);
			}
			if (i != null) {
				try {
					i.over();
				} catch (Exception e) {
					log.error("action " + id + " over failed", e);
				}
			}
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImplClass() {
		return implClass;
	}

	public void setImplClass(String implClass) {
		this.implClass = implClass;
		this.impl = null;
	}

	public long getPeriod() {
		return period;
	}

	public void setPeriod(long period) {
		this.period = period;
	}

	public long getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public long getLastExecTime() {
		return lastExecTime;
	}

	public void setLastExecTime(long lastExecTime) {
		this.lastExecTime = lastExecTime;
	}

	public int getHasExecCnt() {
		return hasExecCnt;
	}

	public void setHasExecCnt(int hasExecCnt) {
		this.hasExecCnt = hasExecCnt;
	}

	public int getHourOfDay() {
		return hourOfDay;
	}

	public void setHourOfDay(int hourOfDay) {
		this.hourOfDay = hourOfDay;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getWantToExecCnt() {
		return wantToExecCnt;
	}

	public void setWantToExecCnt(int wantToExecCnt) {
		this.wantToExecCnt = wantToExecCnt;
	}

	public PropertyPool getPool() {
		return pool;
	}

	public void setPool(PropertyPool pool) {
		this.pool = pool;
	}
}
