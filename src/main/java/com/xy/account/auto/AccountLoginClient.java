/*
 * Login request carrying credentials, device details, channel and type after the inherited serial,
 * in one field order shared by readFrom and writeTo. On read, the phone string is also split on
 * commas to fill showServerList and reconnectCount. Those two are never written back; writeTo
 * sends only the raw phone string.
 */
package com.xy.account.auto;

import com.xy.assist.IClientMessageCq;

import jif.net.Packet;

public class AccountLoginClient extends IClientMessageCq {

	/** angencode:gb2312 */
	public String name;

	/** angencode:gb2312 */
	public String password;

	/** angencode:gb2312 */
	public String model;

	/** angencode:gb2312 */
	public String version;

	/** angencode:gb2312 */
	public String phone;

    /** angencode:gb2312 */
    public String mac;

    /** angencode:gb2312 */
    public String deviceID;

    /** Taken from the first comma-separated part of phone */
    public boolean showServerList = false;
    
    /**
     * Second comma-separated part of phone, parsed as a byte, e.g. "1,3" gives 3. It stays 0 when
     * phone has no comma.
     */
    public byte reconnectCount = 0;
    
    /** angencode:gb2312 */
    public String channel;

    public String type;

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
        channel = buf.readString();
        type = buf.readString();
        // A phone with no comma still splits into one element, so ss[0] exists even for an empty
        // string.
        String[] ss = phone.split(",");
        showServerList = "1".equals(ss[0]);
        if(ss.length>1){
			// Byte.parseByte throws NumberFormatException for text that is not a number in
			// -128..127, and that exception leaves readFrom.
			reconnectCount = Byte.parseByte(ss[1]);
        }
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
        buf.writeString(channel);
        buf.writeString(type);
	}

	@Override
	public short getOpCode() {
		return AccountOpCode.ACCOUNT_LOGIN_CLIENT;
	}

    @Override
    public short getCCode() {
        // Returns the literal 3001 rather than the ACCOUNT_LOGIN_CLIENT constant that getOpCode
        // returns.
        return 3001;
    }

}
