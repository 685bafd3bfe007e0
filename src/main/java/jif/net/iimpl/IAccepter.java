/*
 * Listening-side contract made by NetImplmentManager.createAccepterImpl: it is set up with init or
 * bind on a port, given an ISessionHandler, and closed.
 */
package jif.net.iimpl;

import java.io.IOException;

import jif.net.ISessionHandler;

public interface IAccepter {
	void init(String serviceName, int port, boolean needEncrypt);
	void bind(String ip,int port,boolean needEncrypt)throws IOException, InterruptedException;
	void setSessionHandler(ISessionHandler sessionHandler);
	void close();
}
