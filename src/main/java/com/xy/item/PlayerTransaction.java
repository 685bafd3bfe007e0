package com.xy.item;

import com.xy.item.bag.ChangedItem;
import com.xy.world.player.Player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jif.transaction.TransactionEntity;
import jif.transaction.TransactionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A player's transaction: bag grids and currencies only reserve changes through addEntity; commit
 * applies them and sends the changed grids, rollback releases them. Get one from
 * Player.newTransaction, which releases it again.
 */
public class PlayerTransaction extends AbstractTransaction {
	private static final Logger log = LoggerFactory.getLogger(PlayerTransaction.class);

	protected Player owner;

	protected String cause;

	public PlayerTransaction(Player owner, String cause) {
		this.owner = owner;
		this.cause = cause;
		this.entities = new ArrayList<TransactionEntity>();
	}

	/**
	 * Throws TransactionException once the transaction was committed or rolled back.
	 */
	public void commit() throws TransactionException {
		if (!isActive()) {
			throw new TransactionException("transaction " + cause + " is not active");
		}
		owner.release(this, true);
	}

	/**
	 * Does nothing once the transaction was committed or rolled back, so catch blocks may always
	 * call it.
	 */
	public void rollback() throws TransactionException {
		if (!isActive()) {
			return;
		}
		owner.release(this, false);
	}

	/**
	 * Called by Player.release. The state is set first, so a failing entity cannot leave the
	 * transaction open for a later rollback.
	 */
	public void internalCommit() {
		state = COMMITED;
		for (TransactionEntity e : entities) {
			try {
				e.commit();
			} catch (RuntimeException ex) {
				log.error("commit " + cause + " of player " + owner.getInstanceId(), ex);
			}
		}
		for (TransactionEntity e : entities) {
			ChangedItem[] changed = e.sync();
			if (changed == null) {
				continue;
			}
			for (ChangedItem c : changed) {
				if (c != null) {
					owner.addSync(c.makeSync());
				}
			}
		}
	}

	public void internalRollback() {
		state = ROLLEDBACK;
		for (int i = entities.size() - 1; i >= 0; i--) {
			try {
				entities.get(i).rollback();
			} catch (RuntimeException ex) {
				log.error("rollback " + cause + " of player " + owner.getInstanceId(), ex);
			}
		}
	}

	public String getCause() {
		return cause;
	}

	/**
	 * No transaction of the game is marked critical.
	 */
	public boolean isCritical() {
		return false;
	}

	/**
	 * Items to use as soon as they are received. No item template carries such a flag, so there
	 * are none.
	 */
	public List<GameItem> getAutoUseItems() {
		return Collections.emptyList();
	}
}
