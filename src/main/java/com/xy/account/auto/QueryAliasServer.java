/*
 * Alias-query reply holding two string arrays, alias names then nick names, after the inherited
 * serial. Each array goes through the packet's readStrings and writeStrings on its own, so nothing
 * in this code ties their lengths together.
 */
package com.xy.account.auto;

import com.xy.assist.IClientMessageCq;

import jif.net.Packet;

public class QueryAliasServer extends IClientMessageCq {

	public String[] aliasNames;

	public String[] nickNames;

	@Override
	public void readFrom(Packet buf) {
		serial = buf.readInt();
		aliasNames = buf.readStrings();
		nickNames = buf.readStrings();
	}

	@Override
	public void writeTo(Packet buf) {
		buf.writeInt(serial);
		buf.writeStrings(aliasNames);
		buf.writeStrings(nickNames);
	}

	@Override
	public short getOpCode() {
		return AccountOpCode.QUERY_ALIAS_SERVER;
	}

    @Override
    public short getCCode() {
        return AccountOpCode.QUERY_ALIAS_SERVER;
    }

}
