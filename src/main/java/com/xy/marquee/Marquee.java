/*
 * Holds one scrolling announcement: its text, its priority, how many times and how far apart to
 * send it, and the send state that MarqueeManager updates. Instances are built through Builder.
 * The constructor resolves the text from the announcement template and the stored arguments, and
 * falls back to the given content. makeSubData packs the fields the client receives.
 */
package com.xy.marquee;

import com.xy.def.AnnouType;
import com.xy.net.SubData;
import com.xy.world.sync.ISubData;

import java.util.Comparator;
import java.util.Objects;

/**
 * 跑马灯
 *
 */
public class Marquee implements ISubData {

	/**
	 * Smaller priority numbers sort first; the subtraction only orders correctly while the
	 * difference fits in an int.
	 */
	public static final Comparator<Marquee> comparator = (e1, e2) -> (e1.priority - e2.priority);

	// 优先级 (数字小的先跑啊)
	public int priority;
	// 重复的次数
	public int repetition;
	// 间隔时间
	public long[] interval;
	// 公告id
	public int annonId;
	// 公告内容
	public String content;
	// 格式化内容的消息数组
	public Object[] obj;
	// 首次广播的时间
	public long firstBroadcastTime;

	/**
	 * Time base of the latest send. The next send is due at currTime plus the current interval,
	 * and the client receives this value as eTime.
	 */
	public long currTime;

	/**
	 * Count of sends so far; it picks which interval applies and is compared with repetition.
	 */
	public int times;

	/**
	 * Broadcast type, passed to the client unchanged; Builder defaults it to 1.
	 */
	public int type;

	/**
	 * Sent to the client as place; this class gives it no value besides the int default of 0.
	 */
	public int place;

	public Marquee(Builder builder) {
		this.priority = builder.priority;
		this.repetition = builder.repetition;
		this.interval = builder.interval;
		this.annonId = builder.annonId;
		this.content = builder.content;
		this.obj = builder.obj;
		this.firstBroadcastTime = builder.firstBroadcastTime;
		this.currTime = builder.currTime;
		this.times = builder.times;
		this.type = builder.type;
		// Custom announcements have no template text, so their content must be supplied.
		if (annonId == AnnouType.CUSTOM.getValue()) {
			Objects.requireNonNull(content,
					"content for Custom announcements cannot be null !");
		}
		// This runs after every field is copied because it reads obj; template text found for the
		// id replaces the builder's content.
		inintContent(annonId);
	}

    /**
     * Shortcut for a send-once announcement with priority 1. obj and interval stay null, so any
     * type whose formatting case reads obj fails with a NullPointerException.
     */
    public Marquee(AnnouType type){
	    this.priority = 1;
	    this.repetition = 1;
	    this.annonId = type.getValue();
	    if (annonId == AnnouType.CUSTOM.getValue()) {
            Objects.requireNonNull(content,
                    "content for Custom announcements cannot be null !");
        }
        inintContent(annonId);
    }

	public void initInterval(long[] inter) {
		int len = inter.length;
		// An empty array is ignored and the current intervals are kept.
		if (len < 1) {
			return;
		}
		this.interval = inter;

	}

	public void inintContent(int id) {
		String desc = AnnouMsg.createMsg(id, obj);
		// A null result, for custom or template-less ids, keeps the content already set.
		this.content = desc == null ? content : desc;
	}

	public static class Builder {
		// 优先级 (数字小的先跑啊)
		private int priority = 0;
		// 重复的次数
		private int repetition = 1;
		// 间隔时间 毫秒(ms)
		private long[] interval = { 0L };
		// 公告id
		private int annonId;

		// 公告内容
		private String content = null;

		// 格式化内容的消息数组
		private Object[] obj = null;

		// 首次广播的时间
		private long firstBroadcastTime = 0;
		// 上次跑马灯时间
		private long currTime = 0;

		private int times = 0;

		private int type = 1;

		// 构建builder

		public Builder(int annonType, Object... object) {
			this.annonId = annonType;
			this.obj = object;
		}

		/**
		 * Leaves obj null, so only types whose formatting reads no arguments can be built this
		 * way.
		 */
		public Builder(AnnouType mt) {
			this.annonId = mt.getValue();
		}

		public Builder priority(int val) {
			priority = val;
			return this;
		}

		public Builder repetitionCount(int val) {
			repetition = val;
			return this;
		}

		/**
		 * Each entry is the gap after one send; once sends outnumber entries, the last entry is
		 * reused.
		 */
		public Builder intervalTime(long... val) {
			interval = val;
			return this;
		}

		public Builder announcementType(int val) {
			annonId = val;
			return this;
		}

		public Builder announContent(String val) {
			content = val;
			return this;
		}

		public Builder firstBroadcastTime(long val) {
			this.firstBroadcastTime = val;
			return this;
		}

		public Builder broadcastType(int val) {
			this.type = val;
			return this;
		}

		public Marquee build() {
			return new Marquee(this);
		}

	}

	@Override
	public SubData makeSubData() {
		SubData sd = new SubData();
		sd.put("annon", content);
		sd.put("type", type);
		sd.put("place", place);
		sd.put("priority", priority);
		sd.put("eTime", currTime);
		return sd;
	}

}
