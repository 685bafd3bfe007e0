/*
 * Chat or notice text whose {0}, {1}... placeholders are filled from its attachments when get is
 * called.
 */
package jif.chat;

import java.text.MessageFormat;

/**
 * 聊天/公告消息
 * 
 */
public class Message {
	// 原始信息
	protected String message;
	// 信息 附加属性
	protected ChatAttachment[] attachments;

	/**
	 * 构造器
	 */
	public Message(String message, ChatAttachment[] attachments) {
		this.message = message;
		this.attachments = attachments;
	}

	public String getMessage() {
		return message;
	}

	public ChatAttachment[] getAttachments() {
		return attachments;
	}

	public void setAttachments(ChatAttachment[] attachments) {
		this.attachments = attachments;
	}

	/**
	 * 获取数据
	 * 
	 * @return
	 */
	public String get() {
		if (attachments == null || attachments.length == 0) {
			return message;
		}
		String[] ss = new String[attachments.length];
		for (int i = 0; i < ss.length; i++) {
			ss[i] = attachments[i].format();
		}
		// MessageFormat treats a single quote as the start of quoted text, so quotes are doubled
		// to keep them literal: "It's {0}" with one attachment that formats to "X" gives "It's X".
		String tempMessate=message.replaceAll("'", "''");
		return MessageFormat.format(tempMessate, (Object[]) ss);
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	
}
