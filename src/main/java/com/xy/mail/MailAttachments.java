/*
 * Holds a mail's attachment array and converts it to and from several forms: a client byte layout,
 * a versioned database byte layout read back by init, keyed SubData entries, and a short text for
 * logs. toDbBytes and init must stay in step: one version byte, a short count, then type, item id
 * and count for each attachment.
 */
package com.xy.mail;

import com.xy.def.RewardType;
import com.xy.jedis.AbstractServerTransfer;
import com.xy.net.SubData;

import java.util.ArrayList;
import java.util.List;

import jif.io.ByteStream;

public class MailAttachments  extends AbstractServerTransfer {
	/**
	 * May be null, and every method here treats null as no attachments.
	 */
	protected MailAttachment[] attachments;

	public MailAttachments() {
	}

	public MailAttachments(MailAttachment[] attachments) {
		this.attachments = attachments;
	}

	public MailAttachment[] getAttachments() {
		return attachments;
	}

	public void setAttachments(MailAttachment[] attachments) {
		this.attachments = attachments;
	}
	
	/**
	 * 克隆
	 */
	@Override
	public MailAttachments clone(){
		MailAttachment[] mas = null;
		if(attachments!=null){
			mas = new MailAttachment[attachments.length];
			for(int i=0; i<attachments.length; i++){
				// A deep copy, so every element must be non-null.
				mas[i] = attachments[i].clone();
			}
		}
		MailAttachments ret = new MailAttachments(mas);
		return ret;
	}
	public byte[] toClientBytes(){
		ByteStream stream = new ByteStream();
		if(attachments!=null){
			// The client layout has no version byte, unlike toDbBytes.
			stream.writeShort(attachments.length);
			for(int i=0; i<attachments.length; i++){
				stream.write(attachments[i].getType());
				stream.writeInt(attachments[i].getItemId());
				stream.writeInt(attachments[i].getCount());
			}
		}else{
			stream.writeShort(0);
		}
		return stream.toArray();
	}

	/**
	 * 序列化
	 */
	public List<SubData> serialize(){
		List<SubData> list = new ArrayList<>();
		if(attachments!=null){
			for(MailAttachment mam:attachments){
				list.add(mam.serialize());
			}
		}
		return list;
	}

	public byte[] toDbBytes(){
		ByteStream stream = new ByteStream();
		// Layout version 1, which init checks before reading anything else.
		stream.write(1);
		if(attachments!=null){
			stream.writeShort(attachments.length);
			for(int i=0; i<attachments.length; i++){
				stream.write(attachments[i].getType());
				stream.writeInt(attachments[i].getItemId());
				stream.writeInt(attachments[i].getCount());
			}
		}else{
			stream.writeShort(0);
		}
		return stream.toArray();
	}
	
	public void log(StringBuilder sb) {
		if (attachments != null) {
			for (MailAttachment m : attachments) {
				switch(RewardType.getType(m.getType())) {
				case ITEM:
					// Item entries are written as "ITM(-1,itemId,-1,count)". Only ITEM, GOLD and
					// DIAMOND attachments produce text, and other types are skipped.
					sb.append("ITM(").append(-1).append(",").append(m.getItemId()).append(",")
					.append(-1).append(",").append(m.getCount()).append(")");
					break;
				case GOLD:
					sb.append("GOLD(").append(m.getCount()).append(")");
					break;
				case DIAMOND:
					sb.append("IME(").append(m.getCount()).append(")");
					break;
				default:
					break;
				}
				
			}
		}
	}
	public void init(ByteStream stream, Object owner){
		MailAttachment[] mas = null;
		// Only version 1 is decoded. Any other version byte leaves attachments null. A stored
		// count of 0 gives an empty array, not null.
		int version = stream.readByte();
		if(version==1){
			int len = stream.readShort();
			mas = new MailAttachment[len];
			for(int i=0; i<len; i++){
				// Arguments are evaluated left to right, so type, item id and count are read in
				// the order toDbBytes wrote them.
				mas[i] = new MailAttachment(stream.readByte(), stream.readInt(), stream.readInt());
			}
		}
		attachments = mas;
	}
	
}
