/*
 * Rename-request message that carries one name string after the inherited serial. readFrom and
 * writeTo use the same field order, so a change to one must be made in the other too.
 */
package com.xy.account.auto;

import com.xy.assist.IClientMessageCq;

import jif.net.Packet;

public class AccountChangenameClient extends IClientMessageCq {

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
		return AccountOpCode.ACCOUNT_CHANGENAME_CLIENT;
	}

    @Override
    public short getCCode() {
        return AccountOpCode.ACCOUNT_CHANGENAME_CLIENT;
    }

}
