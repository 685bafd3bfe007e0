/*
 * Order reply carrying a single orderInfo string after the inherited serial. readFrom and writeTo
 * read and write exactly these two fields in that order.
 */
package com.xy.account.auto;

import com.xy.assist.IClientMessageCq;

import jif.net.Packet;

public class PartnerGetOrderServer extends IClientMessageCq {

	/** angencode:gb2312 */
	public String orderInfo;


	@Override
	public void readFrom(Packet buf) {
		serial = buf.readInt();
		orderInfo = buf.readString();
	}

	@Override
	public void writeTo(Packet buf) {
		buf.writeInt(serial);
		buf.writeString(orderInfo);
	}

	@Override
	public short getOpCode() {
		return AccountOpCode.PARTNER_GET_ORDER_SERVER;
	}

    @Override
    public short getCCode() {
        return AccountOpCode.PARTNER_GET_ORDER_SERVER;
    }

}
