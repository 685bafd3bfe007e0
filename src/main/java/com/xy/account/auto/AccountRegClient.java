/*
 * Registration request that can be filled two ways. readFrom(Packet) reads the serial and seven
 * strings in the order writeTo writes them, while readFrom(CqPacket) looks fields up by key. Only
 * the CqPacket path sets realName, idCardNo and email, which writeTo never sends. Only the Packet
 * path sets serial, mac and deviceID.
 */
package com.xy.account.auto;

import com.xy.assist.IClientMessageCq;
import com.xy.net.CqPacket;

import jif.net.Packet;

public class AccountRegClient extends IClientMessageCq {

	/** angencode:gb2312 */
	public String name;

	/** angencode:gb2312 */
	public String password;
	public String model;

	/** angencode:gb2312 */
	public String version;

	/** angencode:gb2312 */
	public String phone;

	/** 硬件地址*/
	public String mac;

	public String deviceID;

	public String realName;

	public String idCardNo;

	public String email;
	@Override
	public void readFrom(Packet buf) {
		serial = buf.readInt();
		name = buf.readString();
		password = buf.readString();
		model = buf.readString();
		version = buf.readString();
		phone = buf.readString();
		mac = buf.readString();
		deviceID = buf.readString();
	}
	/**
	 * Fields are found by key, not by position, e.g. "uname" fills name and "pwd" fills password,
	 * so the order of these lines does not matter.
	 */
	public void readFrom(CqPacket pkt) {
		name = pkt.getString("uname");
		password = pkt.getString("pwd");
		version = pkt.getString("version");
		realName = pkt.getString("realname");
		model = pkt.getString("model");
		idCardNo = pkt.getString("idcardno");
		phone = pkt.getString("phone");
		email = pkt.getString("email");
	}

	@Override
	public void writeTo(Packet buf) {
		buf.writeInt(serial);
		buf.writeString(name);
		buf.writeString(password);
		buf.writeString(model);
		buf.writeString(version);
		buf.writeString(phone);
		buf.writeString(mac);
		buf.writeString(deviceID);
	}

	@Override
	public short getOpCode() {
		return AccountOpCode.ACCOUNT_REG_CLIENT;
	}

    @Override
    public short getCCode() {
        return AccountOpCode.ACCOUNT_REG_CLIENT;
    }



}
