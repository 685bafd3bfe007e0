/*
 * Holds one player's side of a player-to-player trade: up to six staked items with their counts, a
 * currency map keyed by reward type, and flags for trading, lock and confirmation. startTrading
 * resets the state and allocates the slot arrays and map, which putItem, removeItem and putToken
 * then fill. gainBenefit runs on the receiving side and moves the counterpart's staked items and
 * currency to the owner under two player transactions. cancelTrading adds the owner's staked items
 * back to their bag, and endTrading clears the offer.
 */
package com.xy.item.trade;

import com.xy.def.RewardType;
import com.xy.item.GameItem;
import com.xy.item.PlayerTransaction;
import com.xy.log.LogDecorator;
import com.xy.net.SubData;
import com.xy.world.player.Player;
import com.xy.world.sync.ISubData;

import gnu.trove.map.hash.TIntIntHashMap;

/**
 * 玩家交易相关逻辑类
 */
public class Trade implements ISubData {
	private static final LogDecorator 	log = new LogDecorator(Trade.class);
	/**
	 * The counterpart player; null outside a trade, and updateTradeState reads it to tell whether
	 * anyone joined.
	 */
	private Player 						target;
	
	private Player 						owner;
	
	private boolean 					isTrading;				//是否开始交易

	/**
	 * Set through setLock; startTrading and endTrading both reset it to false.
	 */
	private boolean						isLock;

	private boolean 					isConfirmed; 			//是否已经确认锁定
	
	private GameItem[] 					itemList;				//交易的物品列表

	/**
	 * Parallel to itemList: iCount[i] is the count staked in slot i, and 0 once removeItem empties
	 * that slot.
	 */
	private int[] 						iCount;					//交易的物品个数
	
	/**
	 * Bound checked by removeItem; startTrading allocates both arrays with this same length of 6.
	 */
	private static final int			SIZE = 6;

	public static final float				tradeDis=25f;
	
	public static final int 			coinmax = 999999;		//单次交易摆放银币的最大数量
	
	private TIntIntHashMap 				token;					//货币信息
	
	private long						startTime;				//开始交易时间
	
	private static final long			TIMEOUT	= 1000*15;		//交易超时,15秒未响应交易
	
	/**
	 * Records creation time as startTime, which updateTradeState measures the timeout from;
	 * itemList, iCount and token stay null until startTrading.
	 */
	public Trade(Player owner) {
		this.owner = owner;
		this.isTrading = false;
		this.isConfirmed = false;
		this.isLock = false;
		this.startTime = System.currentTimeMillis();
	}
	
	/**
	 * Leaves startTime at 0 unless setStartTime is called later.
	 */
	public Trade() {
		this.isTrading = false;
		this.isConfirmed = false;
		this.isLock = false;
	}

	/**
	 * Sets only the players and two flags; isLock stays false and the arrays stay null.
	 */
	public Trade(Player target, Player owner, boolean isTrading, boolean isConfirmed) {
		this.target = target;
		this.owner = owner;
		this.isTrading = isTrading;
		this.isConfirmed = isConfirmed;
	}

	/**
	 * Must run before getNullGrid, putItem, removeItem or putToken, which all read the arrays or
	 * map allocated here; any earlier arrays are replaced.
	 */
	public void startTrading(Player target, Player owner) {
		this.target = target;
		this.owner = owner;
		this.isTrading = true;
		this.isConfirmed = false;
		this.isLock = false;
		this.itemList = new GameItem[6];
		this.iCount = new int[6];
		
		this.token = new TIntIntHashMap();
	}
	
	/**
	 * Gives the owner back their own staked items in one transaction; offered currency was never
	 * taken (gainBenefit takes it). Trade state is cleared only after the commit succeeds, so a
	 * failed refund leaves the offer in place.
	 */
	public void cancelTrading(Player owner) {
		// The early exit needs an empty item array and no currency; with the six-slot array from
		// startTrading the loop below runs instead and skips empty slots.
		if(itemList.length <= 0 && (token == null || token.size() <= 0)) {
			endTrading(owner);
			return;
		} else {
			// The transaction belongs to the stored owner, not the parameter, which only becomes
			// the owner in endTrading.
			PlayerTransaction tx = this.owner.newTransaction("cancelTrading");
			boolean isCommit = false;
			try {
				int length = itemList.length;
				for(int i=0; i<length; i++) {
					GameItem item = itemList[i];
					if(item != null) {
						this.owner.getBag().addGameItem(item, iCount[i], tx, true);
					}
				}
				
				tx.commit();
				isCommit = true;
			} catch(Exception e) {
				log.error("[CANCELTRADIGN]"+e.toString());
				// Rollback undoes any items already added, and isCommit stays false so the offer
				// is kept.
				tx.rollback();
			}
			if(isCommit) {
				endTrading(owner);
			}
		}
	}
	
	/**
	 * Empties the token map instead of dropping it, so getToken afterwards gives an empty map when
	 * one existed; startTime is left unchanged.
	 */
	public void endTrading(Player owner) {
		this.target = null;
		this.owner = owner;
		this.isTrading = false;
		this.isConfirmed = false;
		this.isLock = false;
		this.itemList = null;
		this.iCount = null;
		if(token != null) {
			token.clear();
		}
	}
	
	/**
	 * Counts empty slots; after two putItem calls on a fresh six-slot array it returns 4.
	 */
	public int getNullGrid() {
		int num = 0;
		int length = itemList.length;
		for(int i=0; i<length; i++) {
			if(itemList[i] == null) {
				num++;
			}
		}
		return num;
	}
	
	/**
	 * Fills the lowest empty slot and returns its index, or -1 when all six are taken; the count
	 * is stored unchecked.
	 */
	public int putItem(GameItem item, int count) {
		int length = itemList.length;
		for(int i=0; i<length; i++) {
			if(itemList[i] == null) {
				itemList[i] = item;
				iCount[i] = count;
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Takes count units from slot gridId only when both the template id and instance id match.
	 * With 5 staked, removing 3 leaves 2, and removing 5 or more empties the slot. Returns the
	 * item in either case, null on a mismatch or empty slot, and throws for gridId outside 0..5.
	 */
	public GameItem removeItem(int itemId,int count,int gridId,int instId) {
		if(gridId < 0 || gridId >= SIZE) {
			throw new IllegalArgumentException();
		}
		
		GameItem gi = itemList[gridId];
		if(gi != null && gi.getInstanceId() == instId
				&& gi.getId() == itemId) {
			int res = iCount[gridId] - count;
			if(res < 1) {
				itemList[gridId] = null;
				iCount[gridId] = 0;
			} else {
				iCount[gridId] = res;
			}
			return gi;
		}
		return null;
	}
	
	public void putToken(int type, int count) {
		token.put(type, count);
	}
	
	/**
	 * Reads the target's staked items and currency and credits them to this owner; id is used only
	 * in the log line.
	 */
	public boolean gainBenefit(int id) {
		GameItem[] itemList = target.getTrade().getItemList();
		int[] iCount = target.getTrade().getiCount();
		StringBuilder itemsb = new StringBuilder();
		StringBuilder tokensb = new StringBuilder();
		PlayerTransaction tx=owner.newTransaction("confirmTrade_gainBenefit");
		// The owner's transaction receives items and currency and the target's only loses
		// currency; no item is taken from the target's bag here.
		PlayerTransaction txTar = target.newTransaction("confirmTrade_decBenefit");
		boolean isCommit = false;
		try {
			int length = itemList.length;
			for(int i=0; i<length; i++) {
				GameItem item = itemList[i];
				if(item != null) {
					owner.getBag().addGameItem(item, iCount[i], tx, true);
					itemsb.append(";"+item.getId()+"|"+iCount[i]);
				}
			}
			//货币操作
			TIntIntHashMap token = target.getTrade().getToken();
			if(token != null && token.size() > 0) {
				int[] type = token.keys();
				for(int tType: type) {
					int tCount = token.get(tType);
					// Each type is added to the owner and deducted from the target by the same
					// amount, so an offer of 500 of one type gives 500 and takes 500.
					owner.addTokenCurrency(RewardType.getType(tType), tCount, tx, true);
					target.getTokenManager().decTokenCurrency(RewardType.getType(tType), tCount, txTar, true);
					tokensb.append(";"+tType+"|"+tCount);
				}
			}
			// Both commits sit inside the try, so an exception from either reaches the catch that
			// rolls back both.
			tx.commit();
			txTar.commit();
			// Drops the leading ';' each entry was prefixed with, so the log reads "a|1;b|2".
			if(itemsb.length() > 0)
				itemsb.deleteCharAt(0);
			if(tokensb.length() > 0)
				tokensb.deleteCharAt(0);
			log.info("tradeId[{}]targetId[{}]gainItem[{}]gainToken[{}]",(short) 3056,owner,id,target.getId(),itemsb.toString(),tokensb.toString());
			isCommit = true;
		} catch(Exception e) {
			log.error("[CONFIRMTRADE-GAINBENEFIT]"+e.toString());
			tx.rollback();
			txTar.rollback();
		}
		
		// True only when both commits returned without throwing.
		return isCommit;
	}
	
	/**
	 * Ends trading only while no target is set; once a partner exists the timeout has no effect.
	 */
	public void updateTradeState(){
		if(System.currentTimeMillis() - startTime > TIMEOUT && target == null) {
			isTrading = false;
		}
	}
	
	@Override
	public SubData makeSubData() {
		// Returns null, so a trade adds no sync data.
		return null;
	}

	public Player getTarget() {
		return target;
	}

	public void setTarget(Player target) {
		this.target = target;
	}

	public Player getOwner() {
		return owner;
	}

	public void setOwner(Player owner) {
		this.owner = owner;
	}

	public boolean isTrading() {
		return isTrading;
	}

	public void setTrading(boolean isTrading) {
		this.isTrading = isTrading;
	}
	
	public boolean isLock() {
		return isLock;
	}

	public void setLock(boolean isLock) {
		this.isLock = isLock;
	}

	public boolean isConfirmed() {
		return isConfirmed;
	}

	public void setConfirmed(boolean isConfirmed) {
		this.isConfirmed = isConfirmed;
	}

	public TIntIntHashMap getToken() {
		return token;
	}

	public void setToken(TIntIntHashMap token) {
		this.token = token;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public GameItem[] getItemList() {
		return itemList;
	}

	public void setItemList(GameItem[] itemList) {
		this.itemList = itemList;
	}

	public int[] getiCount() {
		return iCount;
	}

	public void setiCount(int[] iCount) {
		this.iCount = iCount;
	}

}
