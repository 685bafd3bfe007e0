/*
 * Drives the mailbox through packets. A GM's test mail gives a player six mails, which survive a
 * reload and a map change and are then opened, emptied and deleted. A bulk test mail of 303 stops
 * at 300, and deleting one and then all empties the box.
 */
package com.xy.cq;

import static com.xy.cq.Actions.answer;
import static com.xy.cq.Actions.awaitMails;
import static com.xy.cq.Npcs.req;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

import com.xy.D;
import com.xy.def.RewardType;
import com.xy.mail.MailDAO;
import com.xy.service.MailService;
import com.xy.service.PlayerService;
import com.xy.world.player.Player;

import jif.service.ServiceContainer;

/** Mailbox (3168, 3164-3167) and test mail (3169). */
public class MailboxTest {
	@BeforeClass
	public static void start() throws Exception {
		ServerFixture.start();
	}

	/**
	 * Gives -1 when no mail has the title.
	 */
	static int mailIdOf(HashMap<String, Object>[] mails, String title) {
		for (HashMap<String, Object> m : mails) {
			if (title.equals(m.get("title"))) {
				return (Integer) m.get("mailId");
			}
		}
		return -1;
	}

	@Test
	public void testMailsAreKeptAndHandOverTheirAttachments() throws Exception {
		TestPlayer first = TestPlayer.ready(2);
		// Added before 3169, which the server accepts from a GM account only.
		PlayerService.gmAccIds.add(first.userId); // the test mail is a GM's
		first.client.send(req(3169, "playerId", first.roleId));
		assertEquals(6, awaitMails(first, 6).length);
		// Leaving and logging in again makes the six mails come from the database.
		Actions.leave(first);
		try (TestPlayer tp = first.again()) {
			// loaded again from the database; the 3019 after a map change (portal to 1002) adds no copies
			tp.enterMap();
			// The portal leads to another map, and entering it again must still show exactly six
			// mails.
			Actions.moveTo(tp, 80, 50);
			tp.client.send(req(3144, "teleporId", 1));
			assertNotNull(tp.client.await(3132));
			tp.enterMap();
			HashMap<String, Object>[] mails = awaitMails(tp, 6);
			assertEquals(6, mails.length);
			Player p = tp.player();
			int gold = p.getTokenCurrency(RewardType.GOLD);
			int diamond = p.getTokenCurrency(RewardType.DIAMOND_UNBIND);
			int potions = p.getBag().getGameItemCount(1002);
			int goldMail = mailIdOf(mails, "金币附件");
			int plain = mailIdOf(mails, "无附件");

			// Opening the gold mail gives its first attachment, gold, and its count.
			HashMap<String, Object> item = TestPlayer.list(answer(tp, req(3164, "mailId", goldMail)), "items")[0];
			assertEquals((int) RewardType.GOLD.getValue(), item.get("type"));
			int amount = (Integer) item.get("count");
			// Deleting it while the attachment is untaken gives no successIds; taking it does and
			// adds the count to the gold.
			assertEquals(0, ((int[]) answer(tp, req(3166, "mailId", goldMail)).get("successIds")).length);
			assertArrayEquals(new int[] { goldMail }, (int[]) answer(tp, req(3165, "mailId", goldMail)).get("successIds"));
			assertEquals(gold + amount, p.getTokenCurrency(RewardType.GOLD));
			tp.enterMap(); // 202 before the flush must not bring the taken mail back
			assertEquals(D._T(D.mail_0004), answer(tp, req(3165, "mailId", plain)).getString("msg"));
			// -1 takes every mail with attachments, 4 more. The totals show one more gold mail and
			// two diamond mails of the same amount, two potions and 2 × 99 of item 63.
			assertEquals(4, ((int[]) answer(tp, req(3165, "mailId", -1)).get("successIds")).length);
			assertEquals(gold + 2 * amount, p.getTokenCurrency(RewardType.GOLD));
			assertEquals(diamond + 2 * amount, p.getTokenCurrency(RewardType.DIAMOND_UNBIND));
			assertEquals(potions + 2, p.getBag().getGameItemCount(1002));
			assertEquals(2 * 99, p.getBag().getGameItemCount(63));

			// only the mail without attachments is left; once opened it is gone
			assertEquals(1, answer(tp, req(3167, "mailId", -1)).getInt("successNum"));
			assertEquals(plain, answer(tp, req(3164, "mailId", plain)).getInt("mailId"));
			assertEquals(0, awaitMails(tp, 0).length);
			assertEquals(D._T(D.mail_0001), answer(tp, req(3164, "mailId", plain)).getString("msg"));
			assertEquals(D._T(D.mail_0002), answer(tp, req(3166, "mailId", -1)).getString("msg"));
		}
	}

	@Test
	public void aMailboxHoldsAtMost300MailsAndDeletesOneOrAll() throws Exception {
		try (TestPlayer tp = TestPlayer.ready(4)) {
			// 303 mails are sent, but the mailbox and the stored count stay at 300, even after a
			// second's wait.
			ServiceContainer.getDefault().get(MailService.class).sendTestMail("cap", 0, tp.roleId, 303);
			assertEquals(300, awaitMails(tp, 300).length);
			Thread.sleep(1000);
			HashMap<String, Object>[] mails = awaitMails(tp, 0);
			assertEquals(300, mails.length);
			assertEquals(300, new MailDAO().getMailCout(tp.roleId));

			int one = (Integer) mails[0].get("mailId");
			// Deleting one id returns that id, leaving 299; -1 deletes the remaining 299 and
			// empties the box.
			assertArrayEquals(new int[] { one }, (int[]) answer(tp, req(3166, "mailId", one)).get("successIds"));
			assertEquals(299, awaitMails(tp, 0).length);
			assertEquals(299, answer(tp, req(3166, "mailId", -1)).getInt("successNum"));
			assertEquals(0, awaitMails(tp, 0).length);
		}
	}
}
