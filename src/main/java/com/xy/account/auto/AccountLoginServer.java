/*
 * Login reply giving an account id, name, password and balance. The inherited serial comes first,
 * then ints and strings interleaved in the order readFrom and writeTo share.
 */
package com.xy.account.auto;

import com.xy.assist.IClientMessageCq;

import jif.net.Packet;

public class AccountLoginServer extends IClientMessageCq {

	public int accountID;

	/** angencode:gb2312 */
	public String name;

	/** angencode:gb2312 */
	public String password;

	/**
	 * Written as a 32-bit int after password, the last field on the wire.
	 */
	public int balance;


	@Override
	public void readFrom(Packet buf) {
		serial = buf.readInt();
		accountID = buf.readInt();
		name = buf.readString();
		password = buf.readString();
		balance = buf.readInt();
	}

	@Override
	public void writeTo(Packet buf) {
		buf.writeInt(serial);
		buf.writeInt(accountID);
		buf.writeString(name);
		buf.writeString(password);
		buf.writeInt(balance);
	}

	@Override
	public short getOpCode() {
		return AccountOpCode.ACCOUNT_LOGIN_SERVER;
	}

    @Override
    public short getCCode() {
        return AccountOpCode.ACCOUNT_LOGIN_SERVER;
    }
}
