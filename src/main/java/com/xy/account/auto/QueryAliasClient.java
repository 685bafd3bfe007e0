/*
 * Alias-query request with no payload of its own. readFrom and writeTo handle only the inherited
 * serial, and the op code alone tells the receiver what is asked.
 */
package com.xy.account.auto;

import com.xy.assist.IClientMessageCq;

import jif.net.Packet;

public class QueryAliasClient extends IClientMessageCq {

	@Override
	public void readFrom(Packet buf) {
		serial = buf.readInt();
	}

	@Override
	public void writeTo(Packet buf) {
		buf.writeInt(serial);
	}

	@Override
	public short getOpCode() {
		return AccountOpCode.QUERY_ALIAS_CLIENT;
	}

    @Override
    public short getCCode() {
        return AccountOpCode.QUERY_ALIAS_CLIENT;
    }

}
