/*
 * Order request for a partner platform. After the inherited serial come the platform string, an
 * int amount, then the bid and product strings, in the order readFrom and writeTo share.
 */
package com.xy.account.auto;

import com.xy.assist.IClientMessageCq;

import jif.net.Packet;

public class PartnerGetOrderClient extends IClientMessageCq {

	/** angencode:gb2312 */
	public String platform;

	/**
	 * Sent as a 32-bit int between platform and bid.
	 */
	public int money;

	public String bid;

	public String product;

	@Override
	public void readFrom(Packet buf) {
		serial = buf.readInt();
		platform = buf.readString();
		money = buf.readInt();
		bid = buf.readString();
		product = buf.readString();
	}

	@Override
	public void writeTo(Packet buf) {
		buf.writeInt(serial);
		buf.writeString(platform);
		buf.writeInt(money);
		buf.writeString(bid);
		buf.writeString(product);
	}

	@Override
	public short getOpCode() {
		return AccountOpCode.PARTNER_GET_ORDER_CLIENT;
	}

    @Override
    public short getCCode() {
        return AccountOpCode.PARTNER_GET_ORDER_CLIENT;
    }

}
