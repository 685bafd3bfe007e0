/*
 * Account-recovery reply whose body depends on a bound flag. After the inherited serial comes one
 * byte, and only when it marks the account as bound do the account id, name and password follow,
 * in that order.
 */
package com.xy.account.auto;

import com.xy.assist.IClientMessageCq;

import jif.net.Packet;

public class GetBackAccountServer extends IClientMessageCq {

	public boolean binded;

	/** 绑定后显示*/
	public int accountID;

	/** angencode:gb2312 绑定后显示*/
	public String name;

	/** angencode:gb2312 绑定后显示*/
	public String password;


	@Override
	public void readFrom(Packet buf) {
		serial = buf.readInt();
		// Only a byte equal to 1 counts as bound; any other value reads as false. In that case the
		// three fields are skipped and keep whatever values they already had.
		binded = buf.readByte()==(byte)1;
		if (binded)
			accountID = buf.readInt();
		if (binded)
			name = buf.readString();
		if (binded)
			password = buf.readString();
	}

	@Override
	public void writeTo(Packet buf) {
		buf.writeInt(serial);
		buf.writeByte(binded?(byte)1:(byte)0);
		if (binded)
			buf.writeInt(accountID);
		if (binded)
			buf.writeString(name);
		if (binded)
			buf.writeString(password);
	}

	@Override
	public short getOpCode() {
		return AccountOpCode.GET_BACK_ACCOUNT_SERVER;
	}

    @Override
    public short getCCode() {
        return AccountOpCode.GET_BACK_ACCOUNT_SERVER;
    }

}
