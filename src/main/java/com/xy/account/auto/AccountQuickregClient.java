/*
 * Quick-registration request that sends only device details after the inherited serial: model,
 * version, phone, mac and device id, with no name or password. readFrom and writeTo use the same
 * field order.
 */
package com.xy.account.auto;

import com.xy.assist.IClientMessageCq;

import jif.net.Packet;

public class AccountQuickregClient extends IClientMessageCq {

	/** angencode:gb2312 */
	public String model;

	/** angencode:gb2312 */
	public String version;

	/** angencode:gb2312 */
	public String phone;

	/** 硬件地址*/
	public String mac;

	/**
	 * Read and written last, after mac; a field added later has to be appended to both methods at
	 * the same place.
	 */
	public String deviceID;

	@Override
	public void readFrom(Packet buf) {
		serial = buf.readInt();
		model = buf.readString();
		version = buf.readString();
		phone = buf.readString();
		mac = buf.readString();
		deviceID = buf.readString();
	}

	@Override
	public void writeTo(Packet buf) {
		buf.writeInt(serial);
		buf.writeString(model);
		buf.writeString(version);
		buf.writeString(phone);
		buf.writeString(mac);
		buf.writeString(deviceID);
	}

	@Override
	public short getOpCode() {
		return AccountOpCode.ACCOUNT_QUICKREG_CLIENT;
	}

    @Override
    public short getCCode() {
        return AccountOpCode.ACCOUNT_QUICKREG_CLIENT;
    }

}
