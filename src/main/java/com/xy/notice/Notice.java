/*
 * Holds one announcement: multilingual title and content text, the server ids it is hidden on, and
 * its time window. It converts to and from a JSON object. resetI18nMap rebuilds the per-language
 * map by splitting title1, title2 and content into language-key and text pairs. Each language's
 * list collects its texts in that field order, so the method must be called again after those
 * fields change. Equality and hashing use only id.
 */
package com.xy.notice;

import gnu.trove.list.array.TIntArrayList;
import gnu.trove.procedure.TIntProcedure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public class Notice {
	public int id;
	/**
	 * Ids of servers that must not show this notice. toJSON and fromJSON carry them as a
	 * comma-joined string under "dontshowserverids".
	 */
	public TIntArrayList dontShowServers = new TIntArrayList();;
	public String title1;
	public String title2;
	public String content;
	public long sendTime;	//公告的发放时间 
	public long startTime;
	public long endTime;
	/**
	 * Maps a language key to its texts. Only spliteStrContent fills it, so it stays empty until
	 * resetI18nMap runs.
	 */
	public Map<String, List<String>> map = new HashMap<>();

	public void resetI18nMap(){
		try {
			// Clearing first stops a repeated call from appending the same texts to each
			// language's list a second time.
			map.clear();
			spliteStrContent(title1);
			spliteStrContent(title2);
			spliteStrContent(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null for a language that no pair named. The list returned is the map's own list, so
	 * changing it changes the notice.
	 */
	public List<String> get18nStr(String lang){
		List<String> list = map.get(lang);
		return list;
	}
	

	public void spliteStrContent(String strContent) {
		List<String> list = null;
		if (strContent == null)
			return;
		// For example, "en$$$$Hi$$$$zh$$$$Ni" splits into four parts and yields en→[Hi] and
		// zh→[Ni]. With an odd count such as "en$$$$Hi$$$$fr", the bound i+1<length drops the
		// trailing key that has no text.
		String[] strArray = strContent.split("\\$\\$\\$\\$");
		for(int i=0;i+1<strArray.length;i+=2){
			list = map.get(strArray[i]);
			if(list==null){
				list = new ArrayList<String>();
				map.put(strArray[i], list);
			}
			list.add(strArray[i+1]);
		}
	}
	
	/**
	 * sendTime and map are not written. The server list keeps a trailing comma, so ids 3 and 7
	 * give "3,7,".
	 */
	public JSONObject toJSON() {
		JSONObject obj = new JSONObject();
		obj.accumulate("id", id)
				.accumulate("title1", title1);
		obj.accumulate("title2", title2).accumulate("content", content);
		final StringBuilder sBuilder = new StringBuilder();
		dontShowServers.forEach(new TIntProcedure() {
			@Override
			public boolean execute(int arg0) {
				sBuilder.append(arg0).append(",");
				return true;
			}
		});
		obj.accumulate("dontshowserverids", sBuilder.toString());
		obj.accumulate("starttime", startTime).accumulate("endtime", endTime);
		return obj;

	}

	/**
	 * Keys that are absent leave the field at its default of 0 or null. map is not filled here, so
	 * the caller must call resetI18nMap before get18nStr returns anything.
	 */
	public static Notice fromJSON(JSONObject jObj) {
		Notice notice = new Notice();
		if (jObj.containsKey("id"))
			notice.id = jObj.getInt("id");
		if (jObj.containsKey("title1"))
			notice.title1 = jObj.getString("title1");
		if (jObj.containsKey("title2"))
			notice.title2 = jObj.getString("title2");
		if (jObj.containsKey("content"))
			notice.content = jObj.getString("content");
		if (jObj.containsKey("dontshowserverids")) {
			String str = jObj.getString("dontshowserverids");
			String[] array = str.split(",");
			for(String serverIdStr:array){
				// Skipping empty pieces absorbs the trailing comma written by toJSON and an empty
				// string. A non-numeric piece makes parseInt throw NumberFormatException.
				if(!serverIdStr.equals("")){
					notice.dontShowServers.add(Integer.parseInt(serverIdStr));
				}
			}
		}
		if (jObj.containsKey("starttime"))
			notice.startTime = jObj.getLong("starttime");
		if (jObj.containsKey("endtime"))
			notice.endTime = jObj.getLong("endtime");
		return notice;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof Notice))
			return false;
		return ((Notice) obj).id == this.id;
	}

}
