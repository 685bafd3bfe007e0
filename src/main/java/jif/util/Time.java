/*
 * Process-wide clock held in static fields. `init` sets the start point, and `update` is called
 * once per loop tick. On each tick it advances the millisecond counter `currTime`, refreshes
 * `currDate`, and fires day and hour listeners when the encoded day or hour changes. It also
 * measures the frame delta. A minute offset added through `setOffset`/`addOffset` shifts both
 * `now()` and `currTime`.
 */
package jif.util;

import com.xy.log.SLog;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Time {

    public static final Logger log = LoggerFactory.getLogger(Time.class);

    /**
     * Milliseconds since startTime plus the offset, as an int; delayTime is the step taken by the
     * last calcCurrTime.
     */
    public static int currTime = 0; 
    public static long startTime = 0; 
    public static int delayTime = 0;
    public static int tick = 0;
    public static int day = 0; 
    public static int hour = 0;
    public static LocalDateTime currDate = null;
    public static final List<DayListener> dayListeners = new ArrayList<DayListener>();
    public static final List<HourListener> hourListeners = new ArrayList<HourListener>();
    /**
     * Offset is kept in minutes; offsetMills is always recomputed from it.
     */
    private static long offsetMins = 0;
    private static long offsetMills = 0;
    
    private static long lastFrameTime;

	private static float deltaTime;
	
    public static void init(){
    	initWithoutTimePrinter();
    }
    
    public static void initWithoutTimePrinter() {
        currDate = now();

        // Packs year and day-of-year as year<<16 | dayOfYear, so any calendar-day change alters
        // the value.
        day = currDate.getYear() << 16 | currDate.getDayOfYear();

        startTime = System.currentTimeMillis();

		hour = day << 16 | currDate.getHour();
    }
    
    public static void setOffset(int offset){
        offsetMins = offset;
        offsetMills = offsetMins*60*1000;
    }
    public static void addOffset(int offset){
        offsetMins += offset;
        offsetMills = offsetMins*60*1000;
    }
    public static long getOffsetMills() {
		return offsetMills;
	}
    public static LocalDateTime now(){
    	return LocalDateTime.now(ZoneId.systemDefault()).plusMinutes(offsetMins);
    }    

    /**
     * Uses currDate as last set by init or updateTime, since calcCurrTime does not refresh it.
     */
    public static int getNextDayTimeSeconds() {
    	calcCurrTime();
    	
    	int hour = currDate.getHour();
    	int minute = currDate.getMinute();
    	int second = currDate.getSecond();
    	
		int difftime = 24*60*60 - hour*3600 - minute*60 - second ;// 距离第二天的秒数=  秒数-现在时刻的秒数
		
		// Turns the seconds left until midnight into the epoch second of the next midnight.
		// Example: at 23:00:00 it returns 3600 plus the current epoch second.
		difftime += System.currentTimeMillis() /1000;//距离第二天时刻的 秒数=  秒数-现在时刻的秒数+当前时间的秒数  
    	
		return difftime;
	}
    
    public static void updateTime()   {
        currDate = now();
        int newDay = currDate.getYear() << 16 | currDate.getDayOfYear();
        if (newDay != day) {
        	log.info("[DAYCHANGED]OLD[" + day + "]NEW[" + newDay + "]");
            day = newDay;
            
            // Walks backwards so remove(i) does not shift entries still to be visited. A listener
            // asking for removal is dropped without being notified. A throwing listener does not
            // stop the rest.
            for(int i=dayListeners.size()-1; i>=0; --i) {
            	try {
                	DayListener l  = dayListeners.get(i);
                	log.info("l=" + l);
                	if(l.needRemoveDayListener()) {
                		dayListeners.remove(i);
                	}else {
                    	l.dayChanged();
                	}
            	}catch(Exception e) {
            		e.printStackTrace();
            	}
        	}
        }
        int newHour = (newDay << 16 | currDate.getHour());
        if (newHour != hour) {
        	log.info("[HOURCHANGED]OLD[" + hour + "]NEW[" + newHour + "]");
        	hour = newHour;
        	
        	for(int i=hourListeners.size()-1; i>=0; --i) {
            	try {
                	HourListener l = hourListeners.get(i);
                	if(l.needRemoveHourListener()) {
                		hourListeners.remove(i);
                	}else {
                    	l.hourChanged();
                	}
                	
            	}catch(Exception e) {
            		e.printStackTrace();
            	}
        	}
        }

    }
    
    /**
     * Returns the milliseconds advanced since the last call. The first call leaves deltaTime at 0
     * because lastFrameTime is still 0.
     */
    public static long update() {
    	 long ret = calcCurrTime();
        updateTime();

        if (lastFrameTime != 0) {
        	deltaTime = (System.currentTimeMillis() - lastFrameTime) / 1000.0f;
        }
        lastFrameTime = System.currentTimeMillis();

        return ret;
    }
    
    public static float getDeltaTime() {
		return deltaTime;
	}

    /**
     * t is the elapsed time since start; ret is the step since the previous call.
     */
    private static long calcCurrTime() {
        long t = System.currentTimeMillis()-startTime + offsetMills;

        long ret = (t-currTime);
        // If the wall clock went back, startTime is lowered by the gap so currTime never
        // decreases. Example: currTime 5000 and t 4800 → startTime −= 200, currTime stays 5000,
        // step 0.
        if(ret < 0) {
        	startTime += ret;
        	ret = 0;
        	t = currTime;
        }
        
        delayTime = (int)ret;
        currTime = (int)t;
        return ret;
    }    
    
    /**
     * Inverse of calcCurrTime: maps a currTime-style value back to wall-clock milliseconds, offset
     * included.
     */
    public static long currentTimeMillis(int t) {
        return startTime+offsetMills+t;
    }
    
    public static void addDayListener(DayListener l) {
    	SLog.info("addDayListener=" + l);
    	dayListeners.add(l);
    }
    
    public static void addHourListener(HourListener l) {
    	hourListeners.add(l);
    }
    
}
