/*
 * Queues new mail, edits and deletions from the packet handlers and the send methods, and writes
 * them to the database on a background thread that drains three pending lists every ten seconds.
 * The handlers for listing, reading, claiming attachments, deleting and marking mail opened work
 * on the player's cached mail list and then queue the change. On event type 202 the player's
 * stored mail is loaded, overlaid with queued updates, stripped of queued removals and put into
 * the player's cache. startup starts the writer thread, and shutdown stops it and flushes whatever
 * is still queued.
 */
package com.xy.service;

import com.xy.D;
import com.xy.ObjectAccessor;
import com.xy.Platform;
import com.xy.def.RewardType;
import com.xy.mail.Mail;
import com.xy.mail.MailAttachment;
import com.xy.mail.MailAttachments;
import com.xy.mail.MailDAO;
import com.xy.mail.MailUtil;
import com.xy.net.CqPacket;
import com.xy.net.SubData;
import com.xy.world.player.Player;

import gnu.trove.list.array.TIntArrayList;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jif.event.Event;
import jif.event.EventListener;
import jif.event.EventManager;
import jif.net.ClientSession;
import jif.packethandler.OP;
import jif.packethandler.OPHandler;
import jif.persist.impl.HibernateEntityManager;
import jif.service.Service;
import jif.service.ServiceContainer;
import jif.util.CommonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@OPHandler
public class MailService implements Service, EventListener {

	protected static final Logger log = LoggerFactory.getLogger(MailService.class);

	private MailDAO dao = new MailDAO();

	/**
	 * New mail awaiting its first save; mail whose save failed is put back here for the next pass.
	 */
	private List<Mail> pendingSave = new ArrayList<Mail>();
	/**
	 * Mail whose changed state (opened, attachments claimed) still has to be written.
	 */
	private List<Mail> pendingUpdate = new ArrayList<Mail>();
	/**
	 * Mail queued for deletion from the database.
	 */
	private List<Mail> pendingRemove = new ArrayList<Mail>();

	/**
	 * Volatile so the save thread sees shutdown's write of false without taking a lock.
	 */
	private volatile boolean savable = true;

	private Thread saveThread;

	@Override
	public void startup() throws Exception {
		// Reset so that calling startup again after shutdown lets the new thread's loop run.
		savable = true;
		// hbm2ddl update不改已有列：把旧表的title加宽到GM可发的长度
		((HibernateEntityManager) Platform.getEntityManager()).executeNativeSQL("alter table mail modify title varchar(10000)");
		// Subscribes to the event types returned by getEventTypes.
		EventManager.getDefault().registerListener(this);
		saveThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The flag is checked once per pass; shutdown's interrupt breaks the sleep, the
				// empty InterruptedException handler swallows it and the loop then sees false and
				// ends.
				while (savable) {
					try {
						List<Mail> tempMailList = null;
						// Copying and clearing under the lock keeps database work outside the
						// lock, so handlers that queue mail wait only for the copy.
						synchronized (pendingSave) {
							if (pendingSave.size() > 0) {
								tempMailList = new ArrayList<Mail>(pendingSave);
								pendingSave.clear();
							}
						}
						if (tempMailList != null) {
							for (Mail mail : tempMailList) {
								try {
									// A mail skipped by the cap is dropped rather than requeued,
									// and it never reaches the recipient's cache.
									if (dao.getMailCout(mail.destId) < 300) { //保存前查询邮件数量,达到300封则不保存
										dao.saveOrUpdate(mail);
										// Only a recipient found by ObjectAccessor gets the mail
										// in its cache here; others receive it when their mail is
										// loaded on event 202.
										Player target = ObjectAccessor.getPlayer(mail.destId);
										if (target != null) {
											target.addCacheMail(mail);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
									// A failed save is requeued and retried on the next pass, ten
									// seconds later, for as long as it keeps failing.
									addMail(mail);
								}
							}
							tempMailList = null;
						}

						synchronized (pendingUpdate) {
							if (pendingUpdate.size() > 0) {
								tempMailList = new ArrayList<Mail>(pendingUpdate);
								pendingUpdate.clear();
							}
						}
						if (tempMailList != null) {
							for (Mail mail : tempMailList) {
								try {
									// Update failures are only printed; the mail is not requeued.
									dao.saveOrUpdate(mail);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							tempMailList = null;
						}

						synchronized (pendingRemove) {
							if (pendingRemove.size() > 0) {
								tempMailList = new ArrayList<Mail>(pendingRemove);
								pendingRemove.clear();
							}
						}
						if (tempMailList != null) {
							for (Mail mail : tempMailList) {
								try {
									dao.delete(mail);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							tempMailList = null;
						}
						// Queued changes therefore reach the database up to about ten seconds
						// after they are queued.
						Thread.sleep(10000);
					} catch (InterruptedException e) {
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		saveThread.start();
	}

	private void addMail(Mail mail) {
		synchronized (pendingSave) {
			pendingSave.add(mail);
		}
	}

	private void updateMail(Mail mail) {
		synchronized (pendingUpdate) {
			pendingUpdate.add(mail);
		}
	}

	/**
	 * Returns true and queues the removal when the mail has no unclaimed attachments, meaning the
	 * mail is null, its attachments are null or attachState is not 1. Example: a mail built by
	 * sendMailWithIcons has attachState 3, so it is deleted here even with attachments; a mail
	 * with attachState 1 stays and false is returned.
	 */
	private boolean deleteMail(Mail mail, Player player) {
		if (mail == null || mail.getAttachments() == null || mail.attachState != 1) {
			player.removeMail(mail);
			deleteMail(mail);
			return true;
		}
		return false;
	}


	/**
	 * Only queues the database deletion and leaves the player's cache untouched.
	 */
	private void deleteMail(Mail mail) {
		synchronized (pendingRemove) {
			pendingRemove.add(mail);
		}
	}

	@Override
	public void shutdown() throws Exception {
		// Clearing the flag, interrupting and then joining lets the thread finish its current pass
		// before the remaining lists are flushed on the calling thread.
		savable = false;
		if (saveThread != null) {
			saveThread.interrupt();
			saveThread.join();
		}
		synchronized (pendingSave) {
			for (Mail mail : pendingSave) {
				dao.saveOrUpdate(mail);
			}
		}
		synchronized (pendingUpdate) {
			for (Mail mail : pendingUpdate) {
				dao.saveOrUpdate(mail);
			}
		}
		synchronized (pendingRemove) {
			for (Mail mail : pendingRemove) {
				dao.delete(mail);
			}
		}
	}

	/**
	 * Sends every mail in the player's cache, serialized from a copy of the cached list.
	 */
	@OP(code = 3168)
	public void handleMailList(CqPacket packet, ClientSession session) {
		final Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		if (player == null) {
			resp.setCode(217, session);
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		List<Mail> cacheMail = new ArrayList<Mail>();
		cacheMail.addAll(player.getMailList());

		List<SubData> mailList = new ArrayList<SubData>();
		for (Mail mail : cacheMail) {
			mailList.add(mail.serialize());
		}
		resp.put("mails", mailList);
		resp.send(session);
	}

	/**
	 * Reading a mail marks it opened and queues an update, and attachments are sent only while
	 * they are unclaimed.
	 */
	@OP(code = 3164)
	public void hanldeGettingMailContent(CqPacket packet, ClientSession session) {
		final Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		if (player == null) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		int mailId = packet.getInt("mailId");
		Mail mail = player.getMail(mailId);
		if (mail == null) {
			player.sendError(packet.getCCode(), D._T(D.mail_0001));
			return;
		}
		mail.setOpened();
		updateMail(mail);

		resp.put("mailId", mailId);
		//附件未领取时返回附件
		if (mail.getAttachState() == 1) {
			resp.put("items", mail.getAttachments().serialize());
		}

		PlayerService playerService = ServiceContainer.getDefault().get(PlayerService.class);
		// The response is sent only when the recipient can be found through PlayerService;
		// otherwise the player gets an error and no mail content.
		Player owner = playerService.findPlayer(mail.getDestId(), false);
		int ownerId = 0;
		boolean isGM = false;
		if (owner == null) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}else{
			ownerId = owner.getInstanceId();
			isGM = PlayerService.isGm(owner.getAccountId());
		}

		resp.send(session);
		// Runs after the reply, so a read mail with no unclaimed attachments leaves the cache and
		// is queued for deletion, while one with attachState 1 stays until it is claimed.
		deleteMail(mail, player);
	}

	/**
	 * Claims attachments from one mail, or from every cached mail when mailId is -1, and replies
	 * with the ids that succeeded.
	 */
	@OP(code = 3165)
	public void handleMailGetAttachment(CqPacket packet, ClientSession session) {
		final Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		if (player == null) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		int mailId = packet.getInt("mailId");
		List<Mail> mailList = new ArrayList<Mail>();
		TIntArrayList successIds = new TIntArrayList();
		mailList.addAll(getMailList(mailId, player));
		// Empty only when mailId is -1 and the cache is empty, since a single-id lookup always
		// adds one element, possibly null.
		if (mailList.isEmpty()) {
			player.sendError(packet.getCCode(), D._T(D.mail_0002));
			return;
		}
		for (Mail mail : mailList) {
			if (mail != null && mail.getAttachments() != null && mail.attachState == 1) {
				// On success the id is recorded and an update is queued; deleteMail then removes
				// the mail only if its state no longer marks unclaimed attachments.
				if (MailUtil.getMailAttachments(player, mail)) {
					successIds.add(mail.getId());
					updateMail(mail);

					deleteMail(mail, player);
				}
			} else if(mail == null){
				player.sendError(packet.getCCode(), D._T(D.mail_0003));
				return;
			}else if(mail.getAttachments()!=null && mail.attachState == 1 || mailId == -1){
				continue;
			}else{
				player.sendError(packet.getCCode(), D._T(D.mail_0004));
				return;
			}
		}
		resp.put("successIds", successIds.toArray());
		resp.send(session);
	}

	/**
	 * Deletes one mail or all cached mails (mailId -1); mails holding unclaimed attachments are
	 * kept and left out of successIds, so successNum counts only the mails actually removed.
	 */
	@OP(code = 3166)
	public void handleMailDelete(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		if (player == null) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		int mailId = packet.getInt("mailId");
		List<Mail> mailList = null;
		TIntArrayList successIds = new TIntArrayList();
		mailList = getMailList(mailId, player);

		if (mailList.isEmpty()) {
			player.sendError(packet.getCCode(), D._T(D.mail_0002));
			return;
		}
		for (Mail mail : mailList) {
			if (mail == null) {
				continue;
			}
			if (deleteMail(mail, player)) {
				successIds.add(mail.getId());
			}
		}
		resp.put("successNum", successIds.size());
		resp.put("successIds", successIds.toArray());
		resp.send(session);
	}

	/**
	 * Marks one mail or every cached mail opened and queues an update for each; null entries from
	 * an unknown single id are skipped.
	 */
	@OP(code = 3167)
	public void handleMailSetOpened(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		if (player == null) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}

		int mailId = packet.getInt("mailId");
		List<Mail> mailList = getMailList(mailId, player);
		TIntArrayList successIds = new TIntArrayList();

		if (mailList.isEmpty()) {
			player.sendError(packet.getCCode(), D._T(D.mail_0002));
			return;
		}
		for (Mail mail : mailList) {
			if (mail != null) {
				mail.setOpened();
				successIds.add(mail.getId());
				updateMail(mail);
			}
		}
		resp.put("successNum", successIds.size());
		resp.put("successIds", successIds.toArray());
		resp.send(session);
	}

	public void sendSystemMail(String sourceName, int destId, String title, String content, MailAttachment[] attachments, String cause) {
		// Passes showLog as true.
		sendSystemMail(sourceName, destId, title, content, attachments, cause, true);
	}
	
	/**
	 * Only a GM account gets test mail sent; any other caller gets no reply.
	 */
	@OP(code = 3169)
	public void systemMailTest(CqPacket packet, ClientSession session) {
		Player player = (Player) session.getClient();
		if (player == null || !PlayerService.isGm(player.getAccountId())) {
			return;
		}
		int playerId = packet.getInt("playerId");
		sendTestMail(playerId);
	}

	/**
	 * Sends six test mails to one player, the first without attachments. rnd is 0 to 99, so the
	 * test always holds and gold and diamond amounts range from 1000 to 1099; for example rnd 37
	 * gives 1037 of each.
	 */
	public void sendTestMail(int id) {
		int playerId = id;
		MailAttachment[] mailAttachment = null;
		MailAttachment[] mailGold = null;
		MailAttachment[] mailDiamond = null;
		MailAttachment[] mailEquip = null;
		MailAttachment[] mailItem = null;

		int rnd = CommonUtil.RND.nextInt(100);
		if (rnd >= 0) {
			mailAttachment = new MailAttachment[]{
					new MailAttachment(RewardType.GOLD.getValue(), 0, 1000 + rnd),
					new MailAttachment(RewardType.DIAMOND_UNBIND.getValue(), 0, 1000 + rnd),
					new MailAttachment(RewardType.EQUIP.getValue(), 1002, 1),
					new MailAttachment(RewardType.ITEM.getValue(), 63, 99),
			};
			mailGold = new MailAttachment[]{
					new MailAttachment(RewardType.GOLD.getValue(), 0, 1000 + rnd),
			};
			mailDiamond = new MailAttachment[]{
					new MailAttachment(RewardType.DIAMOND_UNBIND.getValue(), 0, 1000 + rnd),
			};
			mailEquip = new MailAttachment[]{
					new MailAttachment(RewardType.EQUIP.getValue(), 1002, 1),
			};
			mailItem = new MailAttachment[]{
					new MailAttachment(RewardType.ITEM.getValue(), 63, 99),
			};
		}

		sendSystemMail("系统测试邮件", playerId, "无附件", "没有附件的邮件", null, "邮件功能测试");
		sendSystemMail("系统测试邮件", playerId, "四种附件", "四种附件：金币，元宝，装备，道具", mailAttachment, "邮件功能测试");
		sendSystemMail("系统测试邮件", playerId, "金币附件", "只包含金币附件的邮件", mailGold, "邮件功能测试");
		sendSystemMail("系统测试邮件", playerId, "元宝附件", "只包含非绑定元宝的附件", mailDiamond, "邮件功能测试");
		sendSystemMail("系统测试邮件", playerId, "装备附件", "只包含一件装备：1002-天魔神甲", mailEquip, "邮件功能测试");
		sendSystemMail("系统测试邮件", playerId, "道具附件", "只包含一个道具：道术力药水99个", mailItem, "邮件功能测试");
	}


	/**
	 * Sends count copies with the same title; when atta is 0 they carry no attachments, otherwise
	 * all copies share one attachment array with a single random amount.
	 */
	public void sendTestMail(String title,int atta,int destId,int count) {
		int playerId = destId;
		MailAttachment[] mailAttachment = null;
		int rnd = CommonUtil.RND.nextInt(100);
		if (rnd >= 0) {
			mailAttachment = new MailAttachment[]{
					new MailAttachment(RewardType.GOLD.getValue(), 0, 1000 + rnd),
					new MailAttachment(RewardType.DIAMOND_UNBIND.getValue(), 0, 1000 + rnd),
					new MailAttachment(RewardType.EQUIP.getValue(), 1002, 1),
					new MailAttachment(RewardType.ITEM.getValue(), 63, 99),
			};
		}
		for (int i=0;i<count;i++)
		{
			if(atta==0){
				sendSystemMail("系统测试邮件", playerId, title, "没有附件的邮件", null, "邮件功能测试");
			}else
			{
				sendSystemMail("系统测试邮件", playerId, title, "四种附件：金币，元宝，装备，道具", mailAttachment, "邮件功能测试");
			}
		}

	}

	/**
	 * The recipient is the given player unless name resolves to another player; an unknown name
	 * falls back to the given player's id.
	 */
	public void sendTestMail(String title,int atta,int count, Player player, String name) {
		int playerId = player.getId();
		if(name != null)
		{
			PlayerService ps = ServiceContainer.getDefault().get(PlayerService.class);
			Player p = ps.findPlayer(name);
			if(p!=null)
			{
				playerId = p.getId();
			}
		}

		MailAttachment[] mailAttachment = null;

		int rnd = CommonUtil.RND.nextInt(100);
		if (rnd >= 0) {
			mailAttachment = new MailAttachment[]{
					new MailAttachment(RewardType.GOLD.getValue(), 0, 1000 + rnd),
					new MailAttachment(RewardType.DIAMOND_UNBIND.getValue(), 0, 1000 + rnd),
					new MailAttachment(RewardType.EQUIP.getValue(), 1002, 1),
					new MailAttachment(RewardType.ITEM.getValue(), 63, 99),
			};
		}
		for (int i=0;i<count;i++)
		{
			if(atta==0){
				sendSystemMail("系统测试邮件", playerId, title, "没有附件的邮件", null, "邮件功能测试");
			}else
			{
				sendSystemMail("系统测试邮件", playerId, title, "四种附件：金币，元宝，装备，道具", mailAttachment, "邮件功能测试");
			}
		}

	}

	/**
	 * System mail has source id -1, status 0 and expires 24 hours after posting (86,400,000 ms).
	 * attachState is 1 only when at least one attachment is given, so only such mail can be
	 * claimed through opcode 3165.
	 */
	public void sendSystemMail(String sourceName, int destId, String title, String content, MailAttachment[] attachments, String cause, boolean showLog) {
		long time = System.currentTimeMillis();
		Mail mail = new Mail();
		mail.setSourceId(-1);
		mail.setSourceName(sourceName);
		mail.setDestId(destId);
		mail.setTitle(title);
		mail.setContent(content);
		mail.setPostTime(time);
		mail.setExpirationTime(time + 24 * 60 * 60 * 1000);
		mail.setCause(cause);
		mail.setStatus(0);

		if (attachments == null || attachments.length == 0) {
			mail.setAttachments(null);
			mail.setAttachState(0);
		} else {
			mail.setAttachments(new MailAttachments(attachments));
			mail.setAttachState(1);
		}
		addMail(mail);
	}

	/**
	 * Sets no expiration or status. attachState 3 means handleMailGetAttachment never claims these
	 * attachments, and deleteMail treats the mail as having none to claim.
	 */
	public void sendMailWithIcons(String sourceName, int destId, String title, String content, MailAttachment[] attachments, int price, String cause) {
		long time = System.currentTimeMillis();
		Mail mail = new Mail();
		mail.setSourceId(-1);
		mail.setSourceName(sourceName);
		mail.setDestId(destId);
		mail.setTitle(title);
		mail.setContent(content);
		mail.setPostTime(time);
		mail.setCause(cause);

		mail.setAttachments((null == attachments || attachments.length <= 0) ? null : new MailAttachments(attachments));
		mail.setAttachState((attachments == null || attachments.length == 0) ? 0 : 3);
		addMail(mail);
	}
	/**
	 * 以玩家身份发送邮件
	 *
	 * @param attachments 附件，为空时无附件
	 * @param price       未使用
	 */
	public void sendMail(final Player source, int destId, String title, String content, MailAttachment[] attachments, int price, String cause) {
		// The sender's instance id and name become the mail's source; attachState is 1 only when
		// attachments are present.
		long time = System.currentTimeMillis();
		Mail mail = new Mail();
		mail.setSourceId(source.getInstanceId());
		mail.setSourceName(source.getName());
		mail.setDestId(destId);
		mail.setTitle(title);
		mail.setContent(content);
		mail.setPostTime(time);
		mail.setCause(cause);


		mail.setAttachments((null == attachments || attachments.length <= 0) ? null : new MailAttachments(attachments));
		mail.setAttachState((attachments == null || attachments.length == 0) ? 0 : 1);
		addMail(mail);
	}

	/**
	 * Same as the player overload but with the source id and name given directly.
	 */
	public void sendMail(final String srcName, final int srcId, int destId, String title, String content, MailAttachment[] attachments, int price, String cause) {
		long time = System.currentTimeMillis();
		Mail mail = new Mail();
		mail.setSourceId(srcId);
		mail.setSourceName(srcName);
		mail.setDestId(destId);
		mail.setTitle(title);
		mail.setContent(content);
		mail.setPostTime(time);
		mail.setCause(cause);


		mail.setAttachments((null == attachments || attachments.length <= 0) ? null : new MailAttachments(attachments));
		mail.setAttachState((attachments == null || attachments.length == 0) ? 0 : 1);
		addMail(mail);
	}

	@Override
	public int[] getEventTypes() {
		return new int[]{202, 501, 936};
	}

	@Override
	public void handleEvent(Event event) {
		switch (event.type) {
			case 202:
				Player player = (Player) event.source;
				if (player != null) {
					// Loaded directly from the database on the calling thread.
					List<Mail> mails = dao.getMails(player.getInstanceId());
					// 尚未写入数据库的修改和删除优先
					synchronized (pendingUpdate) {
						for (Mail m : pendingUpdate) {
							// Matching relies on Mail's equals through indexOf; a queued copy
							// replaces the loaded one because it has not yet been written.
							int i = mails.indexOf(m);
							if (i >= 0) {
								mails.set(i, m);
							}
						}
					}
					synchronized (pendingRemove) {
						mails.removeAll(pendingRemove);
					}
					Date now = new Date();
					for (Mail mail : mails) {
						// A mail with status 1 and no unclaimed attachments is deleted at once
						// through the dao, not queued, and is not cached.
						if (mail.getAttachState() != 1 && mail.getStatus() == 1) {
							dao.delete(mail);
						} else {
							player.addCacheMail(mail);
							log.info("[playerMailInfo]pId[" + player.getId() + "]" + "title[" + mail.getTitle() + "]" + "mId[" + mail.getId());
						}
					}
				}
				break;
			case 501:
				// Type 501 only casts the source and does nothing else.
				player = (Player) event.source;
				break;
			default:
				break;
		}
	}

	/**
	 * Returns all cached mails for mailId -1; otherwise it returns a one-element list whose entry
	 * is null when the id is not cached.
	 */
	public List<Mail> getMailList(int mailId, Player player) {
		List<Mail> mailList = new ArrayList<Mail>();
		if (mailId == -1) {
			mailList.addAll(player.getMailList());
		} else {
			Mail mail = player.getMail(mailId);
			mailList.add(mail);
		}
		return mailList;
	}

}
