/*
 * Tracks a numeric property whose changes are reserved inside a PlayerTransaction and applied only
 * when that transaction is released. `add`, `dec` and `decWithoutException` record the requested
 * amount in `wantAddValue` or `wantDecValue`. Each also queues a LongPropertyTransactionEntity
 * carrying a signed delta. `release` is then called per entry: on commit it applies the delta
 * through the subclass's `modifyValue`, and on rollback it only removes the reservation.
 */
package jif.transaction;

import com.xy.item.PlayerTransaction;

// 当前事务的属性版本
public abstract class TransactionLongProperty {
	protected int			wantAddValue;
	protected int			wantDecValue;
	protected long			value;
	protected long			maxValue;
	
	public abstract int getValue();
	
	public void setValue(int value) {
		this.value = value;
	}
	
	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}
	
	public long getMaxValue() {
		return maxValue;
	}
	
	public synchronized void add(int value, PlayerTransaction tx, boolean notify) {
		if (value < 0) {
			throw new IllegalArgumentException();
		}
		
		wantAddValue += value;
		
		LongPropertyTransactionEntity entity = new LongPropertyTransactionEntity(tx, this, value, notify);
		tx.addEntity(entity);
	}
	
	public synchronized void dec(int value, PlayerTransaction tx, boolean notify) throws NoEnoughValueException {
		if (value < 0) {
			throw new IllegalArgumentException();
		}
		
		// Checks against the value left after earlier pending decrements, so two reservations in
		// one round cannot together exceed the current value.
		if (getValue() - wantDecValue < value) {
			throw new NoEnoughValueException();
		}
		
		wantDecValue += value;
		
		LongPropertyTransactionEntity entity = new LongPropertyTransactionEntity(tx, this, -value, notify);
		tx.addEntity(entity);
	}
	
	public synchronized int decWithoutException(int value, PlayerTransaction tx, boolean notify) {
		if (value < 0) {
			throw new IllegalArgumentException();
		}
		
		int leftValue = getValue() - wantDecValue;
		// Clamps to what is still available. Example: value 100 with 30 already reserved, request
		// 100 → leftValue 70, so 70 is reserved and returned.
		int decValue = (leftValue > value) ? value : leftValue;
		
		wantDecValue += decValue;
		
		LongPropertyTransactionEntity entity = new LongPropertyTransactionEntity(tx, this, -decValue, notify);
		tx.addEntity(entity);
		
		return decValue;
	}
	
	public synchronized void release(Transaction tx, LongPropertyTransactionEntity entity, boolean commit) {
		if (commit) {
			if (entity.value > 0) {	// 加
				// Caps an increase at `maxValue`. Example: value 90, max 100, entry +20 →
				// entry.value is rewritten to 10 before it is applied.
				if (entity.value + value > maxValue) {
					entity.value = maxValue - value;
				}
				
				modifyValue(entity.value, entity.notify, tx.getCause());
				
				wantAddValue -= entity.value;
			} else {
				modifyValue(entity.value, entity.notify, tx.getCause());
				
				// entity.value is negative here, so adding it shrinks the pending decrement.
				wantDecValue += entity.value;
			}
		} else {
			if (entity.value > 0) {
				wantAddValue -= entity.value;
			} else {
				wantDecValue += entity.value;
			}
		}
	}
	
	protected abstract void modifyValue(long modify, boolean notify, String cause);
}
