/*
 * Holds one player's warehouse: its playerId, a bag of stored items, save and fetch timestamps and
 * a change flag. The player constructor builds a 60-grid bag, and makeSubData lists each occupied
 * grid for the client.
 */
package com.xy.item.ware;

import com.xy.item.GameEquip;
import com.xy.item.GameItem;
import com.xy.item.bag.Bag;
import com.xy.item.bag.BagGrid;
import com.xy.net.SubData;
import com.xy.world.player.Player;

import java.util.ArrayList;

public class Ware {
	private int playerId;
	
	private Bag store;
	
	private long lastSaveTime;
	
	private long lastFetchTime;
	
	private boolean isChange;
	
	public Ware() {}
	
	public Ware(int id) {
		playerId = id;
	}
	
	/**
	 * Only this constructor creates the store; the other two leave it null until setStore.
	 */
	public Ware(Player player, boolean isChange) {
		this.playerId = player.getId();
		this.isChange=isChange;
		initStore(player);
	}
	public int getPlayerId() {
		return playerId;
	}

	public void setPlayerId(int playerId) {
		this.playerId = playerId;
	}

	public Bag getStore() {
		return store;
	}

	public void setStore(Bag store) {
		this.store = store;
	}

	public long getLastSaveTime() {
		return lastSaveTime;
	}

	public void setLastSaveTime(long lastSaveTime) {
		this.lastSaveTime = lastSaveTime;
	}

	public long getLastFetchTime() {
		return lastFetchTime;
	}

	public void setLastFetchTime(long lastFetchTime) {
		this.lastFetchTime = lastFetchTime;
	}

	public boolean isChange() {
		return isChange;
	}

	public void setChange(boolean isChange) {
		this.isChange = isChange;
	}
	
	public SubData makeSubData() {
		SubData sd = new SubData();
		ArrayList<SubData> gridsSd = new ArrayList<SubData>();
		// Skips null and empty grids; each stored item is sent with template id, instance id,
		// count, grid id, bind as 1 or 0, and equipment data for a GameEquip.
		for(int i=0; i < store.getSize(); i++) {
			BagGrid bg = store.getGrids().get(i);
			if(bg==null){
				continue;
			}
			GameItem item = bg.item;
			if(item == null) 
				continue;
			SubData itemSd = new SubData();
			itemSd.put("itemId", item.getTemplate().getId());
			itemSd.put("instId", item.getInstanceId());
			itemSd.put("num", bg.count);
			itemSd.put("gridId", bg.id);
			itemSd.put("bind", item.isBind ? 1 : 0);
			if(item instanceof GameEquip) {
				itemSd.put("equip", ((GameEquip)item).makeSubData());
			}
			gridsSd.add(itemSd);
		}
		sd.put("inWare", gridsSd);
		return sd;
	}
	
	private void initStore(Player player) {
		// The empty notify overrides make adds and removes in the warehouse skip whatever the base
		// Bag does in those hooks.
		store = new Bag(player,60,0) {

			@Override
			protected void notifyItemAdded(int gridId, int itemId, int instId, int count,boolean bind,
					String cause,boolean notify) {
			}

			@Override
			protected void notifyItemRemoved(int gridId, int itemId, int instId,
					int count,boolean bind, String cause,boolean notify) {
			}
			
		};
	}

}
