/*
 * Wraps one SLF4J logger per class and adds helpers that turn game objects into compact log text.
 * infoPlayer prefixes a message with a tag and the player id. The equip, intInt and mapKey methods
 * return strings, not log entries, so callers build them and pass them into a message. All three
 * use "|" inside an entry and ";" between entries, matching the player log lines.
 */
package com.xy.log;

import com.xy.def.EquipPlace;
import com.xy.item.EquipmentBody;
import com.xy.item.GameEquip;
import com.xy.world.player.Player;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogDecorator {
	/**
	 * Set once in the constructor from the class passed in, so entries carry that class as the
	 * logger name.
	 */
	private Logger log;

	public LogDecorator(Class<? extends Object> clazz) {
		this.log = LoggerFactory.getLogger(clazz);
	}

	public void info(String msg, Object... args) {
		log.info(msg, args);
	}

	public void infoPlayer(String msg, String tag, Player player, Object... args) {
		StringBuilder sb = new StringBuilder();
		// With tag "roleLogin" and player id 3901 the prefix is "[roleLogin]pId[3901]", and msg
		// follows directly. Any {} placeholders in msg are still filled from args by SLF4J.
		sb.append("[").append(tag).append("]").append("pId[").append(player.getId() + "]").append(msg);
		log.info(sb.toString(), args);
	}

	public void warn(String msg, Object... args) {
		// With no arguments the single-argument form is used, so a null or empty varargs array is
		// never handed to the logger.
		if (args == null || args.length < 1) {
			log.warn(msg);
		}else{
			log.warn(msg, args);
		}
	}

	public void error(String msg) {
		log.error(msg);
	}

	public void error(String msg, Throwable e) {
		log.error(msg, e);
	}

	public String equip(Player player) {
		StringBuilder sb = new StringBuilder();
		EquipmentBody eb = player.getEquipmentBody();
		// Stays 0 until the first equipped place is written, so the first pair gets no leading
		// ";".
		int i = 0;
		// Places are visited in EquipPlace declaration order, and empty slots are skipped. With
		// places 1 and 2 holding ids 310025 and 310022 the result is "1|310025;2|310022". With
		// nothing equipped the result is "".
		for (EquipPlace place : EquipPlace.values()) {
			GameEquip equip = eb.getEquipment(place.getValue());
			if (i == 0) {
				if (equip != null) {
					sb.append(place.getValue()).append("|").append(equip.getId());
					i++;
				}
			} else {
				if (equip != null) {
					sb.append(";").append(place.getValue()).append("|").append(equip.getId());
				}
			}
			
		}
		return sb.toString();
	}

	
	/*** \u683c\u5f0f\u5316\u4e8c\u7ef4\u6570\u7ec4 */
	public String intInt(int[][] arr) {
		// Returns null for a null or empty array. Each row must have at least two elements, and
		// only the first two are used: {{1,2},{3,4}} gives "1|2;3|4".
		if (arr == null || arr.length < 1)
			return null;
		StringBuilder sb = new StringBuilder();
		sb.append(arr[0][0] + "|" + arr[0][1]);
		for (int i = 1, len = arr.length; i < len; i++) {
			sb.append(";" + arr[i][0] + "|" + arr[i][1]);
		}
		return sb.toString();
	}
	
	/*** hashmap \u683c\u5f0f\u5316*/
	public String mapKey(Map<?,?> map) {
		// Returns null for a null or empty map. Keys are joined by "|" in the map's key-set
		// iteration order, and values are ignored.
		if (map == null || map.size() == 0) return null;
		StringBuilder sb = new StringBuilder();
		Object[] obj = map.keySet().toArray();
		sb.append(String.valueOf(obj[0]));
		for (int i = 1, len = obj.length; i < len; i++) {
			sb.append("|"+ String.valueOf(obj[i]));
		}
		return sb.toString();
	}
}
