/*
 * Holds one activity's configuration and drives the lifecycle of its IActivityImpl, which is
 * loaded by class name through reflection. getImpl builds the implementation lazily. startup marks
 * the activity running and starts it. shutdown stops and ends it, then drops it, so the next
 * startup builds a fresh one. The state field is the flag both methods check, and getImpl, startup
 * and shutdown synchronize on the Activity so they never interleave.
 */
package jif.activity;

import jif.activity.hibernate.HibernateActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 活动。持久化子类（HibernateActivity、CqActivity）在覆盖的 getter 上映射这些字段。
 * The implementation (implClass) is built on demand and started or stopped by ActivityService as
 * the schedule opens and closes.
 */
public class Activity {
	private static final Logger log = LoggerFactory.getLogger(Activity.class);

	public static final int STATE_STOPPED = 0;
	public static final int STATE_RUNNING = 1;

	/** createInstance 创建的类 */
	public static Class<? extends Activity> instanceConstructClass = HibernateActivity.class;

	protected int id;
	protected String name;
	protected String title;
	protected String description;
	protected String icons;
	protected String implClass;
	protected String configData;
	protected ActivitySchedule schedule;
	protected boolean enabled;
	protected boolean visible;
	protected int state;
	protected int showOrder;

	private IActivityImpl impl;

	/**
	 * Needs a public no-argument constructor on instanceConstructClass; any exception from it
	 * propagates to the caller.
	 */
	public static Activity createInstance() throws Exception {
		return instanceConstructClass.newInstance();
	}

	/**
	 * The implementation, built with its (Activity) constructor on first use; null if implClass
	 * cannot be built.
	 */
	public synchronized IActivityImpl getImpl() {
		if (impl == null && implClass != null) {
			try {
				// implClass must name a class with a public constructor taking an Activity. On
				// failure impl stays null, so every later call retries and logs again.
				impl = (IActivityImpl) Class.forName(implClass).getConstructor(Activity.class).newInstance(this);
			} catch (Exception e) {
				log.error("activity " + id + " bad implClass " + implClass + ": " + e);
			}
		}
		return impl;
	}

	/** 是否进行中 */
	public boolean isActive() {
		return state == STATE_RUNNING;
	}

	/** 加载实现的数据 */
	public void load() {
		IActivityImpl i = getImpl();
		if (i != null) {
			i.load();
		}
	}

	/** 开启：启动实现 */
	public synchronized void startup() {
		IActivityImpl i = getImpl();
		// Calling startup while already running does nothing, and so does calling it with no
		// buildable implementation.
		if (isActive() || i == null) {
			return;
		}
		// Set before i.startup(), so a startup that throws still leaves the activity marked
		// running, and a later shutdown will still stop it.
		state = STATE_RUNNING;
		try {
			i.startup();
			log.info("[ACTIVITY]START[" + id + "]NAME[" + name + "]");
		} catch (Exception e) {
			log.error("activity " + id + " startup failed", e);
		}
	}

	/**
	 * 结束：停止实现并通知其结束；下次开启时重新创建实现。
	 */
	public synchronized void shutdown() {
		if (!isActive()) {
			return;
		}
		state = STATE_STOPPED;
		if (impl == null) {
			return;
		}
		try {
			impl.shutdown();
			impl.end();
			log.info("[ACTIVITY]STOP[" + id + "]NAME[" + name + "]");
		} catch (Exception e) {
			log.error("activity " + id + " shutdown failed", e);
		}
		// Cleared even when shutdown or end threw, so the next getImpl builds a new instance.
		impl = null;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIcons() {
		return icons;
	}

	public void setIcons(String icons) {
		this.icons = icons;
	}

	public String getImplClass() {
		return implClass;
	}

	public void setImplClass(String implClass) {
		this.implClass = implClass;
	}

	public String getConfigData() {
		return configData;
	}

	public void setConfigData(String configData) {
		this.configData = configData;
	}

	public ActivitySchedule getSchedule() {
		return schedule;
	}

	public void setSchedule(ActivitySchedule schedule) {
		this.schedule = schedule;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public int getState() {
		return state;
	}

	/**
	 * Writes the flag without starting or stopping the implementation; startup and shutdown then
	 * act on whatever value was set here.
	 */
	public void setState(int state) {
		this.state = state;
	}

	public int getShowOrder() {
		return showOrder;
	}

	public void setShowOrder(int showOrder) {
		this.showOrder = showOrder;
	}
}
