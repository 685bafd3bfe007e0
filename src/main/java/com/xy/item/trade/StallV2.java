/*
 * Represents one player's stall: the owner's id, a Shelf of goods, an open flag, a start time and
 * a display name. goStall opens it. closeStall empties the shelf and closes it. Each sends int
 * sync 40 (1 or 0) to the owner. isStall closes the stall by itself once the owner has been
 * offline past the shop_offlineTime setting. makeSubData adds the name and start time to the
 * shelf's items.
 */
package com.xy.item.trade;

import com.xy.D;
import com.xy.ObjectAccessor;
import com.xy.data.DataService;
import com.xy.net.SubData;
import com.xy.world.player.Player;
import com.xy.world.sync.ISubData;
import com.xy.world.sync.IntSync;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StallV2  implements ISubData{
	private static final Logger log = LoggerFactory.getLogger(StallV2.class);
	/**
	 * Milliseconds, since isStall compares it with System.currentTimeMillis.
	 */
	private long times;//开始时间
	String name;
	private boolean isStall = false;
	private int playerId;//所属玩家
	private Shelf shelf;//货架
	public boolean isChange = false;//是否改变

	/** For Hibernate, which loads stored stalls at start-up. */
	protected StallV2() {
	}
	
	/**
	 * @param player
	 */
	public StallV2(Player player){
		shelf = new Shelf(this);
		playerId = player.getId();
		String msg = MessageFormat.format(D._T(D.stall_0001),player.getName());
		this.name = msg;
	}
	
	/**
	 * @param owner
	 * @param isStall
	 * @param size
	 */
	public StallV2(Player owner,boolean isStall,int size) {
		// Sets isChange and leaves name null until goStall sets it.
		shelf = new Shelf(this, size);
		this.isStall = isStall;
		playerId = owner.getId();
		isChange = true;
	}
	
	/**
	 * @param pId
	 * @param isStall
	 * @param size
	 */
	public StallV2(int pId,boolean isStall,int size) {
		shelf = new Shelf(this, size);
		this.isStall = isStall;
		playerId = pId;
	}

	
	public void goStall(long t){
		isStall = true;
		times = t;
		// The owner must be online, because its name is read without a null check.
		Player owner = ObjectAccessor.getPlayer(playerId);
		String msg = MessageFormat.format(D._T(D.stall_0001), owner.getName());
		this.name = msg;
		owner.addSync(new IntSync(40, 1, true, true));
	}

	public void closeStall(){
		shelf.reset();
		isStall = false;
		Player owner = ObjectAccessor.getPlayer(playerId);
		if(owner!=null){
			owner.addSync(new IntSync(40, 0, true, true));
		}
		
	}
	
	public boolean isStall(){
		// An online owner gets the flag unchanged. For an offline owner with times 1000 and a
		// timeout of 60000, the flag drops at 61000 ms or later, but the shelf is not reset as it
		// is in closeStall.
		Player p = ObjectAccessor.getPlayer(playerId);
		if(p!=null)
			return isStall;
		// 玩家离线超时后收摊
		if(isStall&&System.currentTimeMillis()-times>=DataService.settings.getShop_offlineTime()){
			isStall = false;
			return isStall;
		}
			return isStall;
	}
	public boolean isFull(){
		// Compares occupied grids with the stall_num setting, not with the shelf's own max_size.
		int limit =  DataService.settings.getStall_num();
		return shelf.size()>=limit?true:false;
	}

	public void setTimes(long times) {
		this.times = times;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getStall() {
		return isStall;
	}

	public void setStall(boolean isStall) {
		this.isStall = isStall;
	}

	public int getPlayerId() {
		return playerId;
	}

	public void setPlayerId(int playerId) {
		this.playerId = playerId;
	}

	public Shelf getShelf() {
		return shelf;
	}

	public void setShelf(Shelf shelf) {
		this.shelf = shelf;
	}

	public long getTimes() {
		return times;
	}

	@Override
	public StallV2 clone() {
		return null;
	}

	@Override
	public SubData makeSubData() {
		SubData sd = shelf.makeSubData();
		sd.put("name", name);
		sd.put("startTime", times);
		return sd;
	}
	
	
}
