package jif.transaction;

import com.xy.item.PlayerTransaction;
import com.xy.item.bag.ChangedItem;

/**
 * One pending change of a TransactionLongProperty: positive adds, negative takes. The property
 * applies or drops it when the transaction commits or rolls back.
 */
public class LongPropertyTransactionEntity implements TransactionEntity {
	private PlayerTransaction		tx;
	private TransactionLongProperty	property;
	public long						value;
	public boolean					notify;

	public LongPropertyTransactionEntity(PlayerTransaction tx, TransactionLongProperty property, long value, boolean notify) {
		this.tx = tx;
		this.property = property;
		this.value = value;
		this.notify = notify;
	}

	@Override
	public void commit() {
		property.release(tx, this, true);
	}

	@Override
	public void rollback() {
		property.release(tx, this, false);
	}

	@Override
	public ChangedItem[] sync() {
		return null;
	}

	@Override
	public Transaction getTransaction() {
		return tx;
	}
}
