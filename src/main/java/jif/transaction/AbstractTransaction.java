/*
 * Base class that supplies a transaction's state checks and collects its entries. Subclasses must
 * assign both `state` and `entities` before use, because neither is initialized here.
 */
package jif.transaction;

import java.util.List;

public abstract class AbstractTransaction implements Transaction {
	/**
	 * 事务状态
	 */
	protected int state;
	
	/**
	 * 事务队列集合
	 */
	protected List<TransactionEntity> entities;
	
	@Override
	public boolean isActive() {
		return state == ACTIVE;
	}
	
	@Override
	public boolean wasCommitted() {
		return state == COMMITED;
	}
	
	@Override
	public boolean wasRolledback() {
		return state == ROLLEDBACK;
	}
	
	public void addEntity(TransactionEntity entity) {
		// Throws NullPointerException if a subclass has not assigned the list.
		entities.add(entity);
	}
}
