/*
 * Reads a request serial and then an account id, in that order, from the incoming packet when the
 * asynchronous session call is constructed.
 */
package com.xy.admin;

import jif.net.ClientSession;
import jif.net.ClientSessionAsyncCall;
import jif.net.iimpl.IPacket;

public class AdminAccountBindCall extends ClientSessionAsyncCall {

	int serial;
	int accountId;
	
	public AdminAccountBindCall(ClientSession session,IPacket packet){
		super(session);
		this.serial = packet.getInt();
		this.accountId = packet.getInt();
	}
	
	@Override
	public void run() {

	}

	@Override
	public void callFinish() throws Exception {

	}

}
