/*
 * Base for transactions whose lifecycle is an int state: 0 active, 1 committed, 2 rolled back.
 */
package com.xy.item;

import java.util.List;

import jif.transaction.Transaction;
import jif.transaction.TransactionEntity;

public abstract class AbstractTransaction implements Transaction {

	protected int state;
	
	protected List<TransactionEntity> entities;
	
	public boolean isActive()
	{
		return state == 0;
	}
	
	public boolean wasCommitted()
	{
		return state == 1;
	}

	public boolean wasRolledback()
	{
		return state == 2;
	}
		
	public void addEntity( TransactionEntity entity )
	{
		// The list is not created here, so a subclass must assign entities first.
		entities.add( entity );
	}
}
