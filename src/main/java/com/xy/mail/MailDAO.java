/*
 * Hibernate data access for Mail entities. Queries use positional "?" parameters filled in
 * argument order. One method deletes a player's mail through native SQL on the mail table.
 */
package com.xy.mail;

import com.xy.Platform;
import com.xy.db.BaseDAO;

import java.util.Date;
import java.util.List;

import jif.persist.impl.HibernateEntityManager;

public class MailDAO extends BaseDAO<Mail> {
	public Mail getMail(int id) {
		return find(Mail.class, id);
	}

	public List<Mail> getMails(int destId, int begin, int count) {
		// begin and count are passed to limitQuery for paging.
		return limitQuery(Mail.class, "from Mail m where m.destId=?", begin, count, destId);
	}
	public List<Mail> getMails(int destId) {
		return query(Mail.class, "from Mail m where m.destId=?", destId);
	}
	/**
	 * 查询
	 * @param destId
	 * @param time 能被查出来的邮件的下限时间
	 * @return
	 */
	public List<Mail> getSystemMails(int destId, Date time) {
		// Returns mails whose validTime is strictly before time and that have attachments, newest
		// postTime first.
		return query(Mail.class, "from Mail m where m.destId=? and m.validTime<? and not (m.attachments is null) order by m.postTime desc", destId,time);
	}

	public int getUnreadMailCout(int destId) {
		// Counts mails with status 0, which MailUtil names UNREADED. The long count is cast to
		// int.
		return (int) Platform.getEntityManager().count("select count(*) from Mail m where m.destId=? and m.status=0", destId);
	}

	public int getMailCout(int destId) {
		return (int) Platform.getEntityManager().count("select count(*) from Mail m where m.destId=?", destId);
	}

	public List<Mail> getExpirationAttachmentMails(int begin, int count) {
		// Picks mails whose expirationTime is at or before the current time, one page at a time.
		return limitQuery(Mail.class, "from Mail m where m.expirationTime<=?", begin, count, new Date());
	}
	
	public void delMailByPlayerId(int pId) {
		HibernateEntityManager hem = (HibernateEntityManager) Platform.getEntityManager();
		// Runs SQL directly on the mail table and its destid column rather than going through an
		// HQL entity query.
		hem.executeNativeSQL("delete from mail where destid = ?", Integer.valueOf(pId));
	}
}
