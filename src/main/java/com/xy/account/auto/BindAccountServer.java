/*
 * Binding reply carrying an alias name and a nick name after the inherited serial, in the order
 * readFrom and writeTo share. QueryAliasServer carries the same pair of values as arrays.
 */
package com.xy.account.auto;

import com.xy.assist.IClientMessageCq;

import jif.net.Packet;

public class BindAccountServer extends IClientMessageCq {

	/** angencode:gb2312 */
	public String aliasName;

	/** angencode:gb2312 */
	public String nickName;

	@Override
	public void readFrom(Packet buf) {
		serial = buf.readInt();
		aliasName = buf.readString();
		nickName = buf.readString();
	}

	@Override
	public void writeTo(Packet buf) {
		buf.writeInt(serial);
		buf.writeString(aliasName);
		buf.writeString(nickName);
	}

	@Override
	public short getOpCode() {
		return AccountOpCode.BIND_ACCOUNT_SERVER;
	}

    @Override
    public short getCCode() {
        return AccountOpCode.BIND_ACCOUNT_SERVER;
    }

}
