/*
 * Stores one guild event with its type, its '#'-joined parameters and its time, and renders it for
 * clients by filling the event template's description with those parameters. Logs older than seven
 * days count as expired, and sorting puts the newest first.
 */
package com.xy.guild;

import com.xy.data.DataService;
import com.xy.net.SubData;
import com.xy.template.GuildEventTemplate;
import com.xy.world.sync.ISubData;

import java.text.MessageFormat;

/** 帮派日志*/
public class GuildLog implements Comparable<GuildLog>,ISubData{
	
	private int id;
	
	private int guildId;
	
	private int logType;
	
	private String logs;

	private long eventTime;

	public GuildLog(){
		
	}
	
	public GuildLog(int gId,int lType){
		this.guildId = gId;
		this.logType = lType;
		this.eventTime = System.currentTimeMillis();
	}
	
	public GuildLog(int gId,int lType,String l){
		this.guildId = gId;
		this.logType = lType;
		this.logs = l;
		this.eventTime = System.currentTimeMillis();
	}
	
	public GuildLog(int gId,int lType,String l,long eTime){
		this.guildId = gId;
		this.logType = lType;
		this.logs = l;
		this.eventTime = eTime;
	}
	

	@Override
	public SubData makeSubData() {
		SubData sd = new SubData();
		GuildEventTemplate template = DataService.instance.getTemplate(GuildEventTemplate.class, this.logType);
		String[] param = this.logs.split("#");
		int paramNum = template.getValueNum();
		String msg = null;
		// Only templates that take one or two values are formatted, and only when the split count
		// matches; otherwise desc is sent as null. For example, logs "a#5" with a two-value
		// template gives format(desc, "a", "5").
		switch (paramNum) {
		case 1:
			if(param.length==paramNum){
				msg = MessageFormat.format(template.getDesc(),param[0]);
			}
			break;
		case 2:
			if(param.length==paramNum){
				msg = MessageFormat.format(template.getDesc(),param[0],param[1]);
			}
			break;
		default:
			break;
		}
		sd.put("desc", msg);
		sd.put("eTime", this.eventTime);
		sd.put("type", this.logType);
		return sd;
	}
	
	public boolean isExpired(){
		return System.currentTimeMillis() - eventTime > 604800000L;
	}

	public int getGuildId() {
		return guildId;
	}

	public GuildLog setGuildId(int guildId) {
		this.guildId = guildId;
		return this;
	}

	public String getLogs() {
		return logs;
	}

	public GuildLog setLogs(String logs) {
		this.logs = logs;
		return this;
	}
	
	/**
	 * Joins the values with '#' and drops the trailing separator, so ("a", "5") gives "a#5". It
	 * also returns the stored string.
	 */
	public String setLogs(String... param) {
		StringBuilder sb = new StringBuilder();
		for(String s:param){
			sb.append(s).append("#");
		}
		sb.deleteCharAt(sb.length()-1);
		logs = sb.toString();
		return logs;
	}

	public int getLogType() {
		return logType;
	}

	public GuildLog setLogType(int logType) {
		this.logType = logType;
		return this;
	}

	public long getEventTime() {
		return eventTime;
	}

	public GuildLog setEventTime(long eventTime) {
		this.eventTime = eventTime;
		return this;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Subtracts this from other, so sorting puts the later eventTime first.
	 */
	@Override
	public int compareTo(GuildLog other) {
		return (int) (other.eventTime-this.eventTime);
	}
}
