/*
 * Quick-registration reply returning an account id, name and password. On the wire the inherited
 * serial comes first, then the int account id, then two strings, in the order shared by readFrom
 * and writeTo.
 */
package com.xy.account.auto;

import com.xy.assist.IClientMessageCq;

import jif.net.Packet;

public class AccountQuickregServer extends IClientMessageCq {

	public int accountID;

	/** angencode:gb2312 */
	public String name;

	/** angencode:gb2312 */
	public String password;


	@Override
	public void readFrom(Packet buf) {
		serial = buf.readInt();
		accountID = buf.readInt();
		name = buf.readString();
		password = buf.readString();
	}

	@Override
	public void writeTo(Packet buf) {
		buf.writeInt(serial);
		buf.writeInt(accountID);
		buf.writeString(name);
		buf.writeString(password);
	}

	@Override
	public short getOpCode() {
		return AccountOpCode.ACCOUNT_QUICKREG_SERVER;
	}

    @Override
    public short getCCode() {
        return AccountOpCode.ACCOUNT_QUICKREG_SERVER;
    }

}
