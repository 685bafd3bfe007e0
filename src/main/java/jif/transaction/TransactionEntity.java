package jif.transaction;

import com.xy.item.bag.ChangedItem;

/**
 * 事务项队列
 */
public interface TransactionEntity {
	/**
	 * 事务项队列：提交
	 */
	void commit();
	
	/**
	 * 事务项队列：回滚
	 */
	void rollback();
	
	/**
	 * 数据同步
	 */
	ChangedItem[] sync();
	
	/**
	 * @return {@link Transaction}
	 */
	Transaction getTransaction();
}
