/*
 * Decodes an account status request when the asynchronous session call is constructed: serial,
 * account id, status and a cause string are read from the packet in that fixed order.
 */
package com.xy.admin;

import jif.net.ClientSession;
import jif.net.ClientSessionAsyncCall;
import jif.net.iimpl.IPacket;

public class AdminAccountStatusCall extends ClientSessionAsyncCall {

	protected int accountId;
	protected int status;
	protected String cause;
	protected int serial;

	public AdminAccountStatusCall(ClientSession session, IPacket pt) {
		super(session);
		this.serial = pt.getInt();
		this.accountId = pt.getInt();
		this.status = pt.getInt();
		this.cause = pt.getString();
	}

	@Override
	public void run() {

	}

	@Override
	public void callFinish() throws Exception {

	}

}
