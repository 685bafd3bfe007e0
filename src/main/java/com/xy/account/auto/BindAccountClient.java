/*
 * Account-binding request carrying partner platform credentials (platform, user id, session id,
 * extra data) and the device model, version, phone, mac and device id. The inherited serial comes
 * first, then nine strings in an order shared by readFrom and writeTo. The layout matches
 * AccountLoginPartnerClient and GetBackAccountClient, so only the op code from getOpCode and
 * getCCode tells them apart.
 */
package com.xy.account.auto;

import com.xy.assist.IClientMessageCq;

import jif.net.Packet;

public class BindAccountClient extends IClientMessageCq {

    /** angencode:gb2312 */
    public String platform;

    /** angencode:gb2312 */
    public String uid;

    /** angencode:gb2312 */
    public String sessionid;

    /** angencode:gb2312 */
    public String extraData;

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

    @Override
    public void readFrom(Packet buf) {
        serial = buf.readInt();
        // platform is the first string after serial; reading out of step here would shift every
        // later field.
        platform = buf.readString();
        uid = buf.readString();
        sessionid = buf.readString();
        extraData = buf.readString();
        model = buf.readString();
        version = buf.readString();
        phone = buf.readString();
        mac = buf.readString();
        deviceID = buf.readString();
    }

    @Override
    public void writeTo(Packet buf) {
        buf.writeInt(serial);
        buf.writeString(platform);
        buf.writeString(uid);
        buf.writeString(sessionid);
        buf.writeString(extraData);
        buf.writeString(model);
        buf.writeString(version);
        buf.writeString(phone);
        buf.writeString(mac);
        buf.writeString(deviceID);
    }

    @Override
    public short getOpCode() {
        return AccountOpCode.BIND_ACCOUNT_CLIENT;
    }

    @Override
    public short getCCode() {
        return AccountOpCode.BIND_ACCOUNT_CLIENT;
    }

}
