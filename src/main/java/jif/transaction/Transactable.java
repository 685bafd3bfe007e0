package jif.transaction;

/**
 * 事务处理接口
 */
public interface Transactable {
	/**
	 * 回滚当前的事务处理
	 */
	void rollback();
	
	/**
	 * 提交当前的事务处理
	 */
	void commit();
}
