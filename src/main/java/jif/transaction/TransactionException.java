/*
 * Unchecked exception for transaction failures, so callers need not declare it.
 */
package jif.transaction;

// 事务回滚异常
public class TransactionException extends RuntimeException {
	public TransactionException() {
		super();
	}
	
	public TransactionException(String msg) {
		super(msg);
	}
}
