/*
 * Finds Ware records by primary key, or by owning playerId, through the base DAO.
 */
package com.xy.item.ware;

import com.xy.db.BaseDAO;

import java.util.List;

public class WareDAO extends BaseDAO<Ware> {

	public Ware getWareById(int id) {
		return find(Ware.class, id);
	}
	
	public List<Ware> getWare(int playerId) {
		return query(Ware.class, "from Ware w where w.playerId=?", playerId);
	}

}
