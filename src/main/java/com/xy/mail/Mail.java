/*
 * Holds one stored mail and turns it into the map sent as a mail-list entry; equals and hashCode
 * rest on id alone, so two loads of the same row match in sets and lists.
 */
package com.xy.mail;

import com.xy.net.SubData;

/**
 * 邮件 (table mail). Times are ms since the epoch; status and attachState take the MailUtil values.
 */
public class Mail {
	/**
	 * Public and mutable, yet hashCode uses it, so changing id while the mail sits in a hash set
	 * or map leaves it unreachable there.
	 */
	public int id;
	private int sourceId;
	private String sourceName;
	public int destId;
	private String title;
	private String content;
	private String cause;
	private long postTime;
	private long expirationTime;
	private long validTime;
	private int status;
	public int attachState;
	private MailAttachments attachments;

	public Mail() {
	}

	/** 标记为已读 */
	public void setOpened() {
		// Changes only the in-memory status; nothing is written to storage here.
		status = MailUtil.READED;
	}

	/** 邮件列表中的一项 */
	public SubData serialize() {
		// Sends only list fields, so sourceId, destId, cause and the expiration and valid times
		// never reach the client through this entry.
		SubData sd = new SubData();
		sd.put("mailId", id);
		sd.put("sourceName", sourceName);
		sd.put("title", title);
		sd.put("content", content);
		sd.put("postTime", postTime);
		sd.put("status", status);
		sd.put("attachState", attachState);
		// The items key appears only when attachments exist, so a mail without them carries no
		// items entry at all.
		if (attachments != null) {
			sd.put("items", attachments.serialize());
		}
		return sd;
	}

	/** The same stored mail: Player.addCacheMail skips a mail loaded again (202 after every map change). */
	@Override
	public boolean equals(Object o) {
		// Every other field is ignored, so a reloaded copy with a different status still equals
		// the cached one, and any two mails left at id 0 are equal.
		return o instanceof Mail && ((Mail) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSourceId() {
		return sourceId;
	}

	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public int getDestId() {
		return destId;
	}

	public void setDestId(int destId) {
		this.destId = destId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public long getPostTime() {
		return postTime;
	}

	public void setPostTime(long postTime) {
		this.postTime = postTime;
	}

	public long getExpirationTime() {
		return expirationTime;
	}

	public void setExpirationTime(long expirationTime) {
		this.expirationTime = expirationTime;
	}

	public long getValidTime() {
		return validTime;
	}

	public void setValidTime(long validTime) {
		this.validTime = validTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getAttachState() {
		return attachState;
	}

	public void setAttachState(int attachState) {
		this.attachState = attachState;
	}

	public MailAttachments getAttachments() {
		return attachments;
	}

	public void setAttachments(MailAttachments attachments) {
		this.attachments = attachments;
	}
}
