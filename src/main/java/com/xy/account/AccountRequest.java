/*
 * One-shot result holder: a callback thread calls onSucc or onFail, which record the outcome and
 * wake the thread blocked in waitForResult.
 */
package com.xy.account;

public class AccountRequest<T> implements IAccountRequestResultHandler<T>{

	protected boolean finished = false;
	protected T result;
	protected int errorCode;
	
	@Override
	public synchronized void onSucc(T result) {

		this.result = result;

		finished = true;
		
		notify();
		
	}
	
	
	@Override
	public synchronized void onFail(int errCode) {
		
		this.errorCode = errCode;
		
		finished = true;
		
		notify();
	}
	
	
	public synchronized T waitForResult() throws AccountException{

		if(!finished){
			try {
				// Waits once for up to 30 seconds; an interrupt is swallowed and ends up as the
				// timeout error if nothing arrived.
				wait(30000);
			} catch (Exception e) {
				
			}
		}
		
		if(!finished){
			// timed out waiting for a response
			throw new AccountException(-2);
		}else{
			// A success delivered with a null result falls to the else branch and throws with
			// errorCode still 0.
			if(result != null){
				return result;
			}else {
				throw new AccountException(errorCode);	
			}
			
		}
		
	}
	
}
