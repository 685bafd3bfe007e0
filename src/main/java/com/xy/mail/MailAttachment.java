/*
 * One mail attachment, made of a reward type code, an item id and an amount. isValid decides
 * whether the attachment can be granted. Currency-like reward types always pass, and item and
 * equipment types pass only if an item template exists for itemId.
 */
package com.xy.mail;

import com.xy.data.DataService;
import com.xy.def.RewardType;
import com.xy.net.SubData;
import com.xy.template.StditemsTemplate;

public class MailAttachment  {

    /**
     * Raw RewardType code, converted with RewardType.getType when it is checked or logged.
     */
    public int type;
    public int itemId;
    public int count;
    public MailAttachment() {
	}
	public MailAttachment(int type, int itemId, int count) {
		this.type = type;
		this.itemId = itemId;
		this.count = count;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getItemId() {
		return itemId;
	}
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	@Override
	public MailAttachment clone(){
		// Copies the three int fields into a new object, so changes to the copy never reach the
		// original.
		return new MailAttachment(type, itemId, count);
	}
	/**
	 * Produces the keyed form with the keys "type", "itemId" and "count".
	 */
	public SubData serialize(){
		SubData sd = new SubData();
		sd.put("type", type);
		sd.put("itemId", itemId);
		sd.put("count", count);
		return sd;
	}
	public boolean isValid(){
		RewardType attaType = RewardType.getType(type);
		switch(attaType){
		case NONE:
			return false;
		case DIAMOND:
			return true;
		case DIAMOND_UNBIND:
			return true;
		case DIAMOND_BIND:
			return true;
		case GOLD:
			return true;
		case SLIVER:
			return true;
		case ADMANT:
			return true;
		case PRESTIGE:
			return true;
		case GODPOINT:
			return true;
		case EXP:
			return true;
		case RECHARGE:
			return true;
		// For ITEM and EQUIP, itemId must name an existing StditemsTemplate in DataService. Count
		// is not checked.
		case ITEM:
			return DataService.instance.getTemplate(StditemsTemplate.class, itemId)!=null;
		case EQUIP:
			return DataService.instance.getTemplate(StditemsTemplate.class, itemId)!=null;
		}
		// Reached for any RewardType constant without a case above.
		return false;
	}
}
