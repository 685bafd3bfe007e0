/*
 * Password-change request carrying the old and new password strings after the inherited serial.
 * Both are plain strings, so readFrom and writeTo must keep oldPassword before newPassword; a
 * swapped order would not be detected on read.
 */
package com.xy.account.auto;

import com.xy.assist.IClientMessageCq;

import jif.net.Packet;

public class ChangePasswordClient extends IClientMessageCq {

	/** angencode:gb2312 */
	public String oldPassword;

	/** angencode:gb2312 */
	public String newPassword;

	@Override
	public void readFrom(Packet buf) {
		serial = buf.readInt();
		oldPassword = buf.readString();
		newPassword = buf.readString();
	}

	@Override
	public void writeTo(Packet buf) {
		buf.writeInt(serial);
		buf.writeString(oldPassword);
		buf.writeString(newPassword);
	}

	@Override
	public short getOpCode() {
		return AccountOpCode.CHANGE_PASSWORD_CLIENT;
	}

    @Override
    public short getCCode() {
        return AccountOpCode.CHANGE_PASSWORD_CLIENT;
    }

}
