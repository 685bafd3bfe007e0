/*
 * Charge notification carrying the channel, cash paid, gems bought, item id, currency and order
 * id. Unlike the other account messages here, readFrom and writeTo never touch the inherited
 * serial, so the payload starts directly with the channel string.
 */
package com.xy.account.auto;

import com.xy.assist.IClientMessageCq;

import jif.net.Packet;

public class ChargeNotifyServer extends IClientMessageCq {

	/** angencode:gb2312 */
	public String channel;

	/** 实付现金*/
	public int money;

	/** 购买的宝石数*/
	public int imoney;

	/** 购买的项目ID*/
	public String itemID;

	/** angencode:gb2312 */
	public String currency;

	/** angencode:gb2312 */
	public String orderID;


	@Override
	public void readFrom(Packet buf) {
		channel = buf.readString();
		// money and imoney are 32-bit ints placed between strings; both sides must keep this
		// order.
		money = buf.readInt();
		imoney = buf.readInt();
		itemID = buf.readString();
		currency = buf.readString();
		orderID = buf.readString();
	}

	@Override
	public void writeTo(Packet buf) {
		buf.writeString(channel);
		buf.writeInt(money);
		buf.writeInt(imoney);
		buf.writeString(itemID);
		buf.writeString(currency);
		buf.writeString(orderID);
	}

	@Override
	public short getOpCode() {
		return AccountOpCode.CHARGE_NOTIFY_SERVER;
	}

    @Override
    public short getCCode() {
        return AccountOpCode.CHARGE_NOTIFY_SERVER;
    }

}
