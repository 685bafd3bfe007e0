/*
 * Password-change reply carrying only the new password string after the inherited serial, read and
 * written in that order.
 */
package com.xy.account.auto;

import com.xy.assist.IClientMessageCq;

import jif.net.Packet;

public class ChangePasswordServer extends IClientMessageCq {

	/** angencode:gb2312 */
	public String newPassword;


	@Override
	public void readFrom(Packet buf) {
		serial = buf.readInt();
		// No status field is sent; the reply body is this single string.
		newPassword = buf.readString();
	}

	@Override
	public void writeTo(Packet buf) {
		buf.writeInt(serial);
		buf.writeString(newPassword);
	}

	@Override
	public short getOpCode() {
		return AccountOpCode.CHANGE_PASSWORD_SERVER;
	}

    @Override
    public short getCCode() {
        return AccountOpCode.CHANGE_PASSWORD_SERVER;
    }

}
