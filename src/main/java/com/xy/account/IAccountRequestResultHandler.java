package com.xy.account;

/**
 * Receives the answer of one request to the account server: the result, or an error code
 * (AccountException lists the codes).
 */
public interface IAccountRequestResultHandler<T> {

	void onSucc(T result);

	void onFail(int errCode);
}
