package jif.transaction;

import com.xy.item.PlayerTransaction;

/**
 * Int twin of TransactionLongProperty. The reservation and commit logic is the long property's,
 * run on a delegate that reads this property's value and max value and applies through
 * modifyValue here.
 */
public abstract class TransactionIntProperty {
	protected int	value;
	protected int	maxValue;

	private final TransactionLongProperty	delegate	= new TransactionLongProperty() {
		@Override
		public int getValue() {
			return TransactionIntProperty.this.getValue();
		}

		@Override
		public synchronized void release(Transaction tx, LongPropertyTransactionEntity entity, boolean commit) {
			// release clamps against the delegate's fields, so bring them up to date first
			value = TransactionIntProperty.this.getValue();
			maxValue = TransactionIntProperty.this.maxValue;
			super.release(tx, entity, commit);
		}

		@Override
		protected void modifyValue(long modify, boolean notify, String cause) {
			TransactionIntProperty.this.modifyValue((int) modify, notify, cause);
		}
	};

	public abstract int getValue();

	public void setValue(int value) {
		this.value = value;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public void add(int value, PlayerTransaction tx, boolean notify) {
		delegate.add(value, tx, notify);
	}

	public void dec(int value, PlayerTransaction tx, boolean notify) throws NoEnoughValueException {
		delegate.dec(value, tx, notify);
	}

	public int decWithoutException(int value, PlayerTransaction tx, boolean notify) {
		return delegate.decWithoutException(value, tx, notify);
	}

	protected abstract void modifyValue(int modify, boolean notify, String cause);
}
