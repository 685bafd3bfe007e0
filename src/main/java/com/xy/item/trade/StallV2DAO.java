/*
 * Loads StallV2 rows for one player or for all players through the base DAO's HQL queries, and
 * empties the stallv2 table.
 */
package com.xy.item.trade;

import com.xy.Platform;
import com.xy.db.BaseDAO;

import java.util.List;

import jif.persist.impl.HibernateEntityManager;

public class StallV2DAO extends BaseDAO<StallV2> {
	public List<StallV2> getStallV2(int playerId) {
		return query(StallV2.class, "from StallV2 s where s.playerId=?", playerId);
	}

	public List<StallV2> getStallV2All() {
		return query(StallV2.class, "from StallV2");
	}

	public void clearStallV2() {
		HibernateEntityManager em = (HibernateEntityManager) Platform.getEntityManager();
		// Goes through native SQL on the platform entity manager, so every row of the table is
		// removed in one statement.
		em.executeNativeSQL("delete from stallv2");
	}
}
