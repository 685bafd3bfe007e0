/*
 * Outgoing-side contract made by NetImplmentManager.createConnectorImpl: it is set up with init or
 * connect to an address and port, given an ISessionHandler, and closed.
 */
package jif.net.iimpl;

import java.io.IOException;

import jif.net.ISessionHandler;

public interface IConnector {
	void init(String serviceName, int port, boolean needEncrypt);
	void connect(String ip,int port,boolean needEncrypt)throws IOException, InterruptedException;
	void setSessionHandler(ISessionHandler sessionHandler);
	void close();
}
