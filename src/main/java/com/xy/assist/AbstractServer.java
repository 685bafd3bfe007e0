/*
 * Abstract base that a concrete server extends to hand its runtime pieces to shared code, such as
 * its main thread, thread pool, service container and account-notification handler.
 */
package com.xy.assist;

import com.xy.account.IAccountNotifyHandler;
import com.xy.util.DefaultThreadPool;

import jif.service.ServiceContainer;

public abstract class AbstractServer {

	public abstract Thread getMainThread();

	public abstract String getPartition();

	public abstract IAccountNotifyHandler getAccountNotifyHandler();


	public abstract String getGameCode(); 

	public abstract DefaultThreadPool getThreadPool();

	public abstract ServiceContainer getServiceContainer();

}
