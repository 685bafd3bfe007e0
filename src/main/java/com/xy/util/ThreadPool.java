/*
 * One-method contract for handing an AsyncCall to an executor.
 */
package com.xy.util;

import jif.net.AsyncCall;

public interface ThreadPool{
	void execute(AsyncCall asyncCall);
}
