/*
 * Shared mail constants and helpers. These convert an attachment array to and from a compact byte
 * form: a count byte, then for each attachment a type byte, an int item id and an int amount. The
 * rewards of a mail are granted inside one player transaction that is either committed or rolled
 * back.
 */
package com.xy.mail;

import com.xy.D;
import com.xy.def.RewardType;
import com.xy.item.GameItem;
import com.xy.item.ItemUtil;
import com.xy.item.NoEnoughSpaceException;
import com.xy.item.PlayerTransaction;
import com.xy.net.CqPacket;
import com.xy.world.player.Player;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 邮件的一些共用功能方法
 */
public class MailUtil {

	public static final int UNREADED = 0;
	public static final int READED = 1;
	// 0、没有附件，1、有附件，2、附件已经领取，3、图标附件
	public static final int NO_ATTACH = 0;
	public static final int UNGOT_ATTACH = 1;// 有且待领取
	public static final int GOT_ATTACH = 2;
	public static final int ICON_ATTACH = 3;
	/**
	 * 24 * 3600 * 1000 = 86,400,000 ms.
	 */
	public static final long DAY = 24 * 3600 * 1000L;
	/**
	 * The 1000L makes the arithmetic long, so 30 days = 2,592,000,000 ms does not overflow int.
	 */
	public static final long EXPIRATION_TIME = 3600 * 1000L * 24 * 30;
	public static final int MAIL_MAX_COUNT = 300;
	public static final int MAIL_PAGE_SIZE = 10;
	
	/**
	 * 根据数据库中的附件信息转换为附件子项数据
	 * @param bytes
	 * @return
	 * @throws Exception
	 */
	public static MailAttachment[] getAttachmentsFromBytes(byte[] bytes, String lang) throws Exception {
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		DataInputStream dis = new DataInputStream(bais);
		try {
			// The count is a signed byte. A first byte of 0x80 or more reads as negative, and
			// building the array then throws NegativeArraySizeException. Each attachment takes 9
			// bytes, so two attachments need 1 + 18 = 19 bytes.
			byte attCount = dis.readByte();
			MailAttachment[] attachs = new MailAttachment[attCount];
			for (int i = 0; i < attCount; i++) {
				byte type = dis.readByte();
				int itemId = dis.readInt();
				int count = dis.readInt();
				attachs[i] = new MailAttachment(type, itemId, count);
			}
			return attachs;
		} catch (IOException e) {
			// Input that ends early throws EOFException and yields null. No version byte is
			// expected, unlike MailAttachments.toDbBytes.
			return null;
		}
	}

	public static byte[] getAttachmentArrayBytes(MailAttachment[] attachs) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		if(attachs==null){
			// A null array gives zero bytes, which getAttachmentsFromBytes reads back as null.
			return new byte[0];
		}
		try {
			// DataOutputStream.write keeps only the low 8 bits, so a length of 256 is stored as 0.
			// The type is truncated the same way.
			dos.write(attachs.length);
			for (int i = 0; i < attachs.length; i++) {
				dos.write(attachs[i].getType());
				dos.writeInt(attachs[i].getItemId());
				dos.writeInt(attachs[i].getCount());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return baos.toByteArray();
	}

	/**
	 * 写入 count 个相同的附件
	 */
	public static byte[] getAttachmentArrayBytes(int count, int type, int itemId, int itemCount) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// Writes count copies of one attachment in the same layout, with the same 8-bit limit
			// on count and type.
			dos.write(count);
			for (int i = 0; i < count; i++) {
				dos.write(type);
				dos.writeInt(itemId);
				dos.writeInt(itemCount);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return baos.toByteArray();
	}
	/**
	 * 获取邮件附件
	 * @param player 角色
	 * @param mail 
	 * @return
	 */
	public static boolean getMailAttachments(Player player, Mail mail){
		//得取邮件附件，挨个遍历
		MailAttachment[] attachments = mail.getAttachments().getAttachments();
		if(attachments==null){
			return false;
		}
		// Every grant below goes through this one transaction, so a later failure can undo earlier
		// grants.
		PlayerTransaction tx = player.newTransaction("MAIL_ATTACH");
		for (MailAttachment mat : attachments) {
			// Invalid attachments are skipped without stopping the rest. Valid types with no
			// branch here are passed over.
			if (mat.isValid()) {
				if (mat.getType() == RewardType.GOLD.getValue()) {
					player.getTokenManager().addTokenCurrency(RewardType.GOLD, mat.getCount(), tx, true);
				}else if(mat.getType() == RewardType.DIAMOND_UNBIND.getValue()){
					player.getTokenManager().addTokenCurrency(RewardType.DIAMOND_UNBIND, mat.getCount(), tx, true);
				}else if(mat.getType() == RewardType.DIAMOND_BIND.getValue()){
					player.getTokenManager().addTokenCurrency(RewardType.DIAMOND_BIND, mat.getCount(), tx, true);
				}  else if (mat.getType() == RewardType.ITEM.getValue()) {
					try {
						GameItem item = ItemUtil.createGameItem(mat.getItemId());
						player.getBag().addGameItemComplete(item, mat.getCount(), tx, true);
					} catch (NoEnoughSpaceException e) {
						// The rollback undoes currency and items already added in this call. The
						// method returns false without changing the attach state, so the mail can
						// be claimed again.
						tx.rollback();
						//背包空间不足
						CqPacket resp = new CqPacket((short) 3165);
						resp.put("errCase", D._T(D.mail_0021));
						resp.setCode(225, player.getSession());
						return false;
					}
				}else if(mat.getType() == RewardType.EQUIP.getValue()){
					try {
						GameItem item = ItemUtil.createGameItem(mat.getItemId());
						player.getBag().addGameItemComplete(item, mat.getCount(), tx, true);
						player.getEquipmentBody();
					} catch (NoEnoughSpaceException e) {
						tx.rollback();
						//背包空间不足
						CqPacket resp = new CqPacket((short) 3165);
						resp.put("errCase", D._T(D.mail_0021));
						resp.setCode(225, player.getSession());
						return false;
					}
				}
			}
		}
		// Reached only if no item add ran out of space. The mail is then marked GOT_ATTACH after
		// the commit.
		tx.commit();
		mail.setAttachState(GOT_ATTACH);
		return true;
	} 
}
