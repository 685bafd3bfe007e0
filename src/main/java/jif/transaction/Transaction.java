package jif.transaction;

/**
 * 对事务提供支持
 */
public interface Transaction {
	/**
	 * 事务生命状态：活动状态
	 */
	static final int	ACTIVE = 0;
	
	/**
	 * 事务生命状态：已提交状态
	 */
	static final int	COMMITED = 1;
	
	/**
	 * 事务生命状态：已回滚状态
	 */
	static final int	ROLLEDBACK = 2;
	 
	/**
	 * 判断事务是否处于活动状态
	 */
	boolean isActive();
	
	/**
	 * 判断事务是否完成提交
	 */
	boolean wasCommitted();
	
	/**
	 * 判断事务是否已回滚
	 */
	boolean wasRolledback();
	
	/**
	 * 事务提交
	 * @throws TransactionException
	 */
	void commit() throws TransactionException;
	
	/**
	 * 事务回滚
	 * @throws TransactionException
	 */
	void rollback() throws TransactionException;
	
	/**
	 * 事务的原因
	 */
	String getCause();
	
	/**
	 * 判断事务的重要性
	 */
	boolean isCritical();
}
