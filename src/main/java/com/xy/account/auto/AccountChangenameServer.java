/*
 * Reply to a rename request, laid out exactly like the request: the inherited serial, then one
 * name string. readFrom and writeTo read and write them in the same order.
 */
package com.xy.account.auto;

import com.xy.assist.IClientMessageCq;

import jif.net.Packet;

public class AccountChangenameServer extends IClientMessageCq {

	/** angencode:gb2312 */
	public String name;


	@Override
	public void readFrom(Packet buf) {
		serial = buf.readInt();
		name = buf.readString();
	}

	@Override
	public void writeTo(Packet buf) {
		buf.writeInt(serial);
		buf.writeString(name);
	}

	@Override
	public short getOpCode() {
		return AccountOpCode.ACCOUNT_CHANGENAME_SERVER;
	}

    @Override
    public short getCCode() {
        return AccountOpCode.ACCOUNT_CHANGENAME_SERVER;
    }

}
