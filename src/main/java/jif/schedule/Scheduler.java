/*
 * Keeps one process-wide registry of Action jobs and runs them on a two-thread
 * ScheduledExecutorService, storing their timing fields through an IActionDao. Each schedule
 * method accepts only an action in state 0. It fills in beginTime, period and wantToExecCnt,
 * submits the action to the executor, keeps the returned Future on the action, creates the DAO
 * record when saveToDB is set, and adds the action to actionNews. startup reloads stored actions,
 * runs executions that were missed, and resubmits the rest; shutdown and saveDataToDB write
 * actions back, or delete those in state 2 or 3. startup must run before any schedule call, since
 * it is what creates actionNews.
 */
package jif.schedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jif.schedule.hibernate.HibernateActionDao;
import jif.service.Service;

public class Scheduler implements Service {

    /**
     * Shared registry read and changed by every method below; it stays null until startup creates
     * it, and the schedule methods add to it without a null check.
     */
    public List<Action> actionNews;
    
    /**
     * Defaults to the Hibernate implementation; replace it with setDao before startup, because
     * startup loads all stored actions through this field.
     */
    private IActionDao dao = new HibernateActionDao();
    
    public IActionDao getDao() {
		return dao;
	}

	public void setDao(IActionDao dao) {
		this.dao = dao;
	}

	/**
	 * Only two worker threads, so at most two executor-driven runs happen at the same time, and a
	 * long run can delay the others.
	 */
	protected ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(2);
    
    private Scheduler(){
    };
    
    /**
     * Built eagerly when the class loads and returned by getInstance, so the list, DAO and
     * executor are shared by all callers.
     */
    private static Scheduler scheduler = new Scheduler();
    
    public static Scheduler getInstance(){
        return scheduler;
    }

    public void startup() throws Exception {
        if(actionNews == null) actionNews = new ArrayList<Action>();
        // Ids of actions already held in memory, so a second startup call skips them instead of
        // scheduling duplicates.
        Set<Integer> ids = new HashSet<Integer>();
        if(actionNews != null && actionNews.size()>0){
            for(Action action : actionNews){
                ids.add(action.getId());
            }
        }
        List<Action> actionNewsFromDB = dao.loadAll();
        for(Action actionNew : actionNewsFromDB){
            try{
                // Already-tracked ids are skipped before load, so their in-memory state is left
                // alone.
                if(ids.contains(actionNew.getId())) continue;
                actionNew.load();
                // Only actions still marked as running (state 1) are rescheduled
                if (actionNew.state == 1) {
                    // With period 0 the next run is rebuilt from the stored dayOfWeek, hourOfDay,
                    // minute and second, not from beginTime.
                    if (actionNew.period == 0) {
                        Date date = new Date();
                        Calendar calendar = Calendar.getInstance(); 
                        calendar.setTime(date);
                        // dayOfWeek -1 means no weekday, so the target time is placed on today's
                        // date.
                        if(actionNew.dayOfWeek != -1) calendar.set(Calendar.DAY_OF_WEEK, actionNew.dayOfWeek);
                        calendar.set(Calendar.HOUR_OF_DAY, actionNew.hourOfDay);
                        calendar.set(Calendar.MINUTE, actionNew.minute);
                        calendar.set(Calendar.SECOND, actionNew.second);
                        calendar.set(Calendar.MILLISECOND, 0);
                        long delay = 0;
                        // Example: it is 10:00 and the stored time is 09:00 with dayOfWeek -1.
                        // 09:00 today is not after now, so one day is added and delay is 23 hours;
                        // with a weekday set, seven days are added instead.
                        if(calendar.getTime().after(date)){
                            delay = calendar.getTimeInMillis() - date.getTime();
                        }else{
                            if(actionNew.dayOfWeek == -1){
                                calendar.add(Calendar.DAY_OF_MONTH, 1);
                                delay = calendar.getTimeInMillis() - date.getTime();
                            }else{
                                calendar.add(Calendar.DAY_OF_MONTH, 7);
                                delay = calendar.getTimeInMillis() - date.getTime();
                            }
                        }
                        // A count of 1 gives a single run; any other count repeats every
                        // 86,400,000 ms from the first run, even when a weekday was stored.
                        if (actionNew.wantToExecCnt == 1) {
                            Future<?> future = scheduledExecutorService.schedule(actionNew, delay,
                                TimeUnit.MILLISECONDS);
                            actionNew.future = future;
                        }
                        else {
                            Future<?> future = scheduledExecutorService.scheduleAtFixedRate(actionNew,
                                delay, 24 * 3600 * 1000, TimeUnit.MILLISECONDS);
                            actionNew.future = future;
                        }
                    }
                    else if (actionNew.wantToExecCnt != 0) {
                        // Catch up on missed executions, then schedule the remaining ones
                        while (actionNew.hasExecCnt < actionNew.wantToExecCnt) {
                            // Example: beginTime 1,000, period 500, hasExecCnt 2, wantToExecCnt 3.
                            // nextExecTime is 2,000; if that is already past, it runs now, and the
                            // loop advances only as hasExecCnt grows.
                            long nextExecTime = actionNew.beginTime + actionNew.period * actionNew.hasExecCnt;
                            if (nextExecTime <= System.currentTimeMillis()) {
                                actionNew.run();
                            }
                            else {
                                long delay = nextExecTime - System.currentTimeMillis();
                                // Only one run remains, so a one-shot schedule is enough;
                                // otherwise a fixed-rate task at the stored period takes over the
                                // remaining runs.
                                if (actionNew.hasExecCnt + 1 == actionNew.wantToExecCnt) {
                                    Future<?> future = scheduledExecutorService.schedule(actionNew, delay,
                                        TimeUnit.MILLISECONDS);
                                    actionNew.future = future;
                                }
                                else {
                                    Future<?> future = scheduledExecutorService.scheduleAtFixedRate(actionNew,
                                        delay, actionNew.period, TimeUnit.MILLISECONDS);
                                    actionNew.future = future;
                                }
                                // Once a future run is submitted the executor owns the rest, so
                                // the loop must stop here.
                                break;
                            }

                        }
                    }
                    else {
                        // wantToExecCnt 0 sets no count bound in this branch; the next time counts
                        // from the last run, or one period after beginTime if the action never
                        // ran.
                        long nextExecTime = 0;
                        if (actionNew.lastExecTime == 0) {
                            nextExecTime = actionNew.beginTime + actionNew.period;
                        }
                        else {
                            nextExecTime = actionNew.lastExecTime + actionNew.period;
                        }
    
                        // Example: lastExecTime 10,000, period 3,000, now 17,500. It runs at
                        // 13,000 and 16,000, then stops at 19,000, giving a delay of 1,500.
                        while (nextExecTime <= System.currentTimeMillis()) {
                            actionNew.run();
                            nextExecTime += actionNew.period;
                        }
                        long delay = nextExecTime - System.currentTimeMillis();
    
                        Future<?> future = scheduledExecutorService.scheduleAtFixedRate(actionNew, delay,
                            actionNew.period, TimeUnit.MILLISECONDS);
                        actionNew.future = future;
                    }
                }
                // Actions whose state is not 1 are also added, so shutdown and saveDataToDB still
                // write them back or delete them.
                actionNews.add(actionNew);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    public void shutdown() throws Exception {
        if(actionNews != null && actionNews.size() > 0){
            // The loop walks an array copy, so removing from actionNews inside it does not disturb
            // the iteration.
            for(Action actionNew : actionNews.toArray(new Action[]{})){
                if(actionNew.state == 2 || actionNew.state == 3){
                    actionNews.remove(actionNew);
                    if(actionNew.saveToDB) dao.delete(actionNew);
                }else{
                    // Running actions are stopped before save and update, so the stored fields are
                    // the ones left after the last run.
                    actionNew.stop();
                    actionNew.save();
                    if(actionNew.saveToDB){
                        dao.update(actionNew);
                    }
                }
            }
        }
        scheduledExecutorService.shutdown();
    }
    
    /**
     * Does the same write-back as shutdown under the lock, but without stopping actions or closing
     * the executor, so it can be called while jobs keep running.
     */
    public void saveDataToDB(){
        synchronized(this){
            if(actionNews != null && actionNews.size() > 0){
                for(Action actionNew : actionNews.toArray(new Action[]{})){
                    if(actionNew.state == 2 || actionNew.state == 3){
                        actionNews.remove(actionNew);
                        if(actionNew.saveToDB) dao.delete(actionNew);
                    }else{
                        actionNew.save();
                        if(actionNew.saveToDB){
                            dao.update(actionNew);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Linear search by id over a snapshot while holding the lock; returns null when the list is
     * empty or no id matches.
     */
    public Action getAction(int id){
        synchronized(this){
            if(actionNews != null && actionNews.size() > 0){
                for(Action actionNew : actionNews.toArray(new Action[]{})){
                    if(actionNew.id == id) return actionNew;
                }
                return null;
            }
            return null;
        }
    }
    
    public void removeAction(Action action){
        // stop(), removal from the list and the delete happen together under the lock.
        synchronized(this){
            action.stop();
            actionNews.remove(action);
            if(action.saveToDB) dao.delete(action);
        }
    }
    
    /**
     * Returns a copy, so changes made by callers do not alter the registry.
     */
    public List<Action> getActionNews(){
        return new ArrayList<Action>(actionNews);
    }

    /**
     * One-shot run after delay; period is set to the same delay in milliseconds, so 5 SECONDS
     * gives beginTime now+5,000 and period 5,000.
     */
    public void schedule(Action action, long delay, TimeUnit unit) {
        synchronized(this){
            // Any action not in state 0 is ignored without error, so an action already scheduled
            // cannot be submitted twice; the other schedule methods use the same guard.
            if(action.state != 0){
                return;
            }
            action.beginTime = System.currentTimeMillis() + unit.toMillis(delay);
            action.period = unit.toMillis(delay);
            action.wantToExecCnt = 1;
            action.state = 1;
            // The executor gets the caller's unit, while the stored fields are always in
            // milliseconds.
            Future<?> future = scheduledExecutorService.schedule(action, delay, unit);
            action.future = future;
            // save is called before dao.create, the same save-then-persist order that shutdown
            // uses with update.
            if(action.saveToDB){
                action.save();
                dao.create(action);
            }
            actionNews.add(action);
        }
    }

    /**
     * cnt is stored as wantToExecCnt, which startup and accelerate read as the run limit; 0 is
     * read there as no limit.
     */
    public void scheduleAtFixedRate(Action action, long initialDelay, long period,
        TimeUnit unit, int cnt) {
        synchronized(this){
            if(action.state != 0) return;
            action.beginTime = System.currentTimeMillis() + unit.toMillis(initialDelay);
            action.period = unit.toMillis(period);
            action.wantToExecCnt = cnt;
            action.state = 1;
            Future<?> future = scheduledExecutorService.scheduleAtFixedRate(action, initialDelay,
                period, unit);
            action.future = future;
            if(action.saveToDB){
                action.save();
                dao.create(action);
            }
            actionNews.add(action);
        }
    }

    /**
     * Single run at the next occurrence of the given time of day; at 14:00, a call for 08:30
     * targets 08:30 tomorrow.
     */
    public void scheduleAtTime(Action action, int hourOfDay, int minute, int second) {
        synchronized(this){
            if(action.state != 0) return;
            Date date = new Date();
            Calendar calendar = Calendar.getInstance(); 
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, second);
            calendar.set(Calendar.MILLISECOND, 0);
            long delay = 0;
            if(calendar.getTime().after(date)){
                delay = calendar.getTimeInMillis() - date.getTime();
            }else{
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                delay = calendar.getTimeInMillis() - date.getTime();
            }
            // beginTime holds the absolute target, not the delay.
            action.beginTime = calendar.getTimeInMillis();
            action.hourOfDay = hourOfDay;
            action.minute = minute;
            action.second = second;
            action.wantToExecCnt = 1;
            action.state = 1;
            Future<?> future = scheduledExecutorService.schedule(action, delay, TimeUnit.MILLISECONDS);
            action.future = future;
            if(action.saveToDB){
                action.save();
                dao.create(action);
            }
            actionNews.add(action);
        }
    }
    
    /**
     * Weekly repeat; dayOfWeek takes Calendar's DAY_OF_WEEK values, and if that day and time in
     * the current calendar week is not after now, the first run moves seven days on.
     */
    public void scheduleAtFixTime(Action action, int dayOfWeek, int hourOfDay, int minute, int second, int cnt){
        synchronized(this){
            if(action.state != 0) return;
            Date date = new Date();
            Calendar calendar = Calendar.getInstance(); 
            calendar.setTime(date);
            calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, second);
            calendar.set(Calendar.MILLISECOND, 0);
            long delay = 0;
            if(calendar.getTime().after(date)){
                delay = calendar.getTimeInMillis() - date.getTime();
            }else{
                calendar.add(Calendar.DAY_OF_MONTH, 7);
                delay = calendar.getTimeInMillis() - date.getTime();
            }
            action.beginTime = calendar.getTimeInMillis();
            action.dayOfWeek = dayOfWeek;
            action.hourOfDay = hourOfDay;
            action.minute = minute;
            action.second = second;
            action.wantToExecCnt = cnt;
            // 604,800,000 ms fits in an int, so this product does not overflow before it is
            // widened to long.
            action.period = 7 * 24 * 3600 * 1000;
            action.state = 1;
            Future<?> future = scheduledExecutorService.scheduleAtFixedRate(action, delay, action.period, TimeUnit.MILLISECONDS);
            action.future = future;
            if(action.saveToDB){
                action.save();
                dao.create(action);
            }
            actionNews.add(action);
        }
    }
    
    /**
     * Same as the weekly variant but daily: the first run is the next occurrence of the time, then
     * it repeats every 86,400,000 ms.
     */
    public void scheduleAtFixedTime(Action action, int hourOfDay, int minute, int second, int cnt) {
        synchronized(this){
            if(action.state != 0) return;
            Date date = new Date();
            Calendar calendar = Calendar.getInstance(); 
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, second);
            calendar.set(Calendar.MILLISECOND, 0);
            long delay = 0;
            if(calendar.getTime().after(date)){
                delay = calendar.getTimeInMillis() - date.getTime();
            }else{
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                delay = calendar.getTimeInMillis() - date.getTime();
            }
            action.beginTime = calendar.getTimeInMillis();
            action.hourOfDay = hourOfDay;
            action.minute = minute;
            action.second = second;
            action.wantToExecCnt = cnt;
            action.period = 24 * 3600 * 1000;
            action.state = 1;
            Future<?> future = scheduledExecutorService.scheduleAtFixedRate(action, delay, action.period, TimeUnit.MILLISECONDS);
            action.future = future;
            if(action.saveToDB){
                action.save();
                dao.create(action);
            }
            actionNews.add(action);
        }
    }

    /**
     * getAction locks the same monitor; Java locks are reentrant, so this does not deadlock.
     */
    public synchronized void accelerate(int id, long accTime, TimeUnit unit) {
        Action actionNew = getAction(id);
        if (actionNew != null) {
            // The current run is stopped first, then the stop flag is cleared so the action can be
            // resubmitted.
            actionNew.stop();
            if (actionNew.state == 1) {
                actionNew.stop = false;
                if (actionNew.wantToExecCnt == 1) {
                    // Example: beginTime is now+10,000 ms and accTime is 4 s, so delay is 6,000
                    // and beginTime moves 4,000 earlier; a negative result is clamped to an
                    // immediate run.
                    long delay = actionNew.beginTime - (System.currentTimeMillis() + unit.toMillis(accTime));
                    if(delay < 0) delay = 0;
                    long oldBeginTime = actionNew.beginTime;
                    Future<?> future = scheduledExecutorService.schedule(actionNew, delay, TimeUnit.MILLISECONDS);
                    actionNew.beginTime = oldBeginTime - unit.toMillis(accTime);
                    actionNew.future = future;
                    actionNew.save();
                }
                else {
                    // Run the periods skipped by the acceleration, keeping the last one for the scheduler
                    long curTime = System.currentTimeMillis();
                    // The reference is lastExecTime, or beginTime minus one period if the action
                    // never ran. Example: lastExecTime now-1,000, period 3,000, accTime 5,000
                    // gives elapsedTime 6,000, periodCount 2 and delay 3,000.
                    long elapsedTime = curTime + unit.toMillis(accTime)
                        - (actionNew.lastExecTime == 0 ? actionNew.beginTime - actionNew.period : actionNew.lastExecTime);
                    long periodCount = elapsedTime / actionNew.period;
                    long delay = elapsedTime < 0 ? actionNew.period - elapsedTime
                        : actionNew.period - elapsedTime % actionNew.period;
                    // Catch-up runs are capped to leave one run for the executor: wantToExecCnt 5,
                    // hasExecCnt 3 and periodCount 2 reduce periodCount to 1, with delay 0.
                    if (actionNew.wantToExecCnt != 0 && periodCount + actionNew.hasExecCnt > actionNew.wantToExecCnt - 1) {
                        periodCount = actionNew.wantToExecCnt - 1 - actionNew.hasExecCnt;
                        delay = 0;
                    }
                    int makeCount = 0;
                    while (periodCount > 0) {
                        try {
                            // Each catch-up run calls exec directly on the caller's thread and
                            // records curTime; a failed run is printed, still uses up its count,
                            // and is not added to hasExecCnt.
                            actionNew.lastExecTime = curTime;
                            actionNew.getImpl().exec();
                            actionNew.hasExecCnt++;
                            makeCount++;
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        periodCount--;
                    }
                    // lastExecTime is set to one period before the next run, and the next begin is
                    // one period after it.
                    actionNew.lastExecTime = curTime + delay - actionNew.period;
                    Future<?> future = scheduledExecutorService.scheduleAtFixedRate(actionNew, delay,
                        actionNew.period, TimeUnit.MILLISECONDS);
                    // This works out to curTime plus delay, the time of the run just submitted.
                    actionNew.beginTime = actionNew.lastExecTime + actionNew.period;
                    actionNew.future = future;
                    actionNew.save();
                }
            }
        }
    }
    
    public ScheduledExecutorService getExecutorService() {
        return scheduledExecutorService;
    }

    /**
     * Shows the required order of calls: startup first, then a fixed-rate submission one second
     * out with a limit of one run.
     */
    public static void main(String[] args) throws Exception{
        Scheduler scheduler = Scheduler.getInstance();
        scheduler.startup();
        Action actionNew = new Action();
        actionNew.setImplClass("");
        scheduler.scheduleAtFixedRate(actionNew, 1, 1, TimeUnit.SECONDS, 1);
    }
}
