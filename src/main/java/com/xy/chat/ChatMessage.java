/*
 * Holds one chat message: its sender, recipient, channel code, text with optional attachments, an
 * instance id and a send time in seconds. Instances come from the nested Builder. toJson and
 * toBean convert messages to and from a JSON object, and makeSubData flattens a message into a
 * SubData map. Ids come from a process-wide counter, but only when Builder.instanceId() is called.
 */
package com.xy.chat;

import com.xy.log.SLog;
import com.xy.net.SubData;
import com.xy.world.sync.ISubData;

import java.util.concurrent.atomic.AtomicLong;

import jif.chat.ChatAttachment;
import jif.chat.Message;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ChatMessage implements ISubData{
	/**
	 * Shared by all messages in the process; the first id handed out is 1.
	 */
	private static AtomicLong idGenerator = new AtomicLong(1);
	
	private long instanceId;
	private long sendTime;
	private boolean system;
	
	public int sourceId;
	public String sourceName;
	public int destId;
	public String destName;
	public int channel;
	public Message message;
	
	public ChatMessage(Builder builder) {
		this.channel = builder.channel;
		this.sourceId = builder.sourceId;
		this.sourceName = builder.sourceName;
		this.destId = builder.destId;
		this.message = builder.message;
		this.destName = builder.destName;
		this.instanceId = builder.instanceId;
		this.sendTime = builder.sendTime;
		// A sourceId of -1, which is also the Builder default when sourceId is never set, marks
		// the message as a system message; this constructor is the only place the flag is set.
		if(this.sourceId == -1) this.system = true;
	}
	private synchronized static long getNextId(){
		return idGenerator.getAndIncrement();
	}
	public long getInstanceId() {
		return this.instanceId;
	}
	public long getSendTime(){
		return this.sendTime;
	}
	/**
	 * Rebuilds a message from the layout toJson writes. Channel, sourceId, sourceName, destId and
	 * message are read unconditionally, while destName, instanceId, sendTime and attachs are
	 * optional. Because build() stamps the current time, sendTime and instanceId are then
	 * overwritten from the JSON, falling back to 0 when the key is absent.
	 */
	public static ChatMessage toBean(JSONObject obj) {
		int channel = obj.getInt("channel");
		int sourceId = obj.getInt("sourceId");
		String sourceName = obj.getString("sourceName");
		int destId = obj.getInt("destId");
		String message = obj.getString("message");
		String destName = obj.containsKey("destName")?obj.getString("destName"):null;
		ChatMessage cm = new Builder(channel).sourceId(sourceId).sourceName(sourceName).destId(destId).destName(destName).message(new Message(message,null)).build();
		cm.instanceId = obj.containsKey("instanceId")?obj.getLong("instanceId"):0L;
		cm.sendTime = obj.containsKey("sendTime")?obj.getLong("sendTime"):0L;
		if(obj.containsKey("attachs")) {
			JSONArray jarr = obj.getJSONArray("attachs");
			int size = jarr.size();
			ChatAttachment[] attachs = new ChatAttachment[size];
			for(int i = 0;i<size;i++) {
				String attach = jarr.getString(i);
				// Each attachment becomes a lambda that returns the stored string, so a round trip
				// keeps only each attachment's formatted text.
				attachs[i] = ()->{return attach;};
			}
			cm.message.setAttachments(attachs);
		}
		return cm;
	}
	/**
	 * Writes every field except the system flag, which toBean re-derives from sourceId. The
	 * attachs entry appears whenever the attachment array is non-null, so an empty array still
	 * yields an empty attachs list.
	 */
	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		obj.element("channel", this.channel).element("sourceId", this.sourceId).element("sourceName", this.sourceName);
		obj.element("destId", this.destId).element("destName", this.destName).element("instanceId", this.instanceId).element("sendTime", this.sendTime);
		obj.element("message", this.message.getMessage());
		ChatAttachment[] attachs = this.message.getAttachments();
		JSONArray jarr = new JSONArray();
		if(attachs != null) {
			for(ChatAttachment ca: attachs) {
				jarr.add(ca.format());
			}
			obj.put("attachs", jarr);
		}
		return obj;
	}
	/**
	 * Round-trip demo: a message from source -1, and so a system message, gets five identical
	 * attachments, is serialized, logged and parsed back.
	 */
	public static void main(String[] args) {
		ChatMessage message = new Builder(1).sourceId(-1).sourceName("test")
				.destId(-1).destName("test2").instanceId().message(new Message("just for test", null)).build();
		int size = 5;
		ChatAttachment[] attachs = new ChatAttachment[size];
		for(int i = 0;i<size;i++) {
			String attach = "testattachs";
			attachs[i] = ()->{return attach;};
		}
		message.message.setAttachments(attachs);
		JSONObject obj = message.toJson();
		SLog.info(obj);
		ChatMessage cm = ChatMessage.toBean(obj);
		System.out.print(cm);
	}
	/**
	 * Defaults are -1 for channel and ids and null for names and message. The send time is stamped
	 * in whole seconds, so 5,999 ms becomes 5.
	 */
	public static class Builder {
		private int channel = -1;
		private int sourceId = -1;
		private String sourceName = null;
		private int destId = -1;
		private String destName =null;
		private Message message = null;
		private long instanceId = -1;
		private long sendTime = -1;
		public Builder(int ChatChannel) {
			this.channel = ChatChannel;
			this.sendTime = System.currentTimeMillis()/1000;
		}
		public Builder sourceId(int val) {
			this.sourceId = val;
			return this;
		}
		public Builder sourceName(String val) {
			this.sourceName = val;
			return this;
		}
		public Builder destId(int val) {
			this.destId = val;
			return this;
		}
		public Builder destName(String val) {
			this.destName = val;
			return this;
		}
		public Builder message(Message val) {
			this.message = val;
			return this;
		}
		/**
		 * Takes the next id from the shared counter; without this call the built message keeps
		 * instanceId -1.
		 */
		public Builder instanceId() {
			this.instanceId = ChatMessage.getNextId();
			return this;
		}
		public ChatMessage build() {
			return new ChatMessage(this);
		}
	}
	/**
	 * Unlike toJson, carries only the first attachment, under the key attach, stores the id under
	 * instId and includes the system flag.
	 */
	public SubData makeSubData() {
		SubData sd = new SubData();
		sd.put("sourceId", sourceId);
		sd.put("sourceName", sourceName);
		sd.put("destId", destId);
		sd.put("destName", destName);
		sd.put("channel", channel);
		sd.put("message", message.getMessage());
		ChatAttachment[] attachs = message.getAttachments();
		if(attachs!=null && attachs.length > 0)sd.put("attach", attachs[0].format());
		sd.put("instId", instanceId);
		sd.put("sendTime", sendTime);
		sd.put("system", system);
		return sd;
	}
}
