/*
 * Holds a stall's goods in a fixed number of grids, kept in parallel arrays indexed by grid id.
 * Each grid holds an item with its count, currency type, price and stack limit. The add,
 * price-change and remove methods take the lock; the read methods do not. Lookups by grid check
 * that the stored item matches the given ids before acting. The shelf writes itself to a versioned
 * byte stream for the database, rebuilds itself from one, and builds SubData for the client.
 * Removals and a full shelf set isChange on the owning stall.
 */
package com.xy.item.trade;

import com.xy.data.DataService;
import com.xy.item.GameEquip;
import com.xy.item.GameItem;
import com.xy.item.ItemUtil;
import com.xy.net.SubData;
import com.xy.world.sync.ISubData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jif.io.ByteStream;
import jif.persist.DbStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Shelf implements DbStream,ISubData{
	private static final Logger log = LoggerFactory.getLogger(Shelf.class);
	/**
	 * toDbBytes writes this first, and fromDbBytes reads the rest only when the stored value
	 * equals it.
	 */
	private static final int version = 1;
	/**
	 * This shelf's slot count, the length of its arrays. fromDbBytes sets it to the stored size.
	 */
	public int max_size;
	/**
	 * Back reference whose isChange flag is set by removeGameItem and by the four-argument
	 * addGameItem.
	 */
	private StallV2 stallV2;//摊位
	
	/**
	 * Grid i is described by items[i], tType[i], price[i], count[i] and limit[i]; a null items[i]
	 * marks an empty grid.
	 */
	private GameItem[] items;
	private int[] tType;//货币类型
	private int[] price;//价格
	private int[] count;//数量
	/**
	 * Set from the template's overlap by the grid-id addGameItem and zeroed on removal; the
	 * four-argument addGameItem leaves it as it was.
	 */
	private int[] limit;//每格上限
	/**
	 * Held by the methods that change grids, with unlock in finally so that thrown exceptions
	 * still release it.
	 */
	protected Lock lock = new ReentrantLock();
	
	public Shelf(StallV2 stallV2){
		// Sized from the stall_num setting; the second constructor takes an explicit size instead.
		max_size = DataService.settings.getStall_num();
		this.stallV2 = stallV2;
		items = new GameItem[max_size];
		tType = new int[max_size];
		price = new int[max_size];
		count = new int[max_size];
		limit = new int[max_size];
	}
	public Shelf(StallV2 stallV2,int size){
		max_size = size;
		this.stallV2 = stallV2;
		items = new GameItem[max_size];
		tType = new int[max_size];
		price = new int[max_size];
		count = new int[max_size];
		limit = new int[max_size];
	}
	
	/**
	 * @param item
	 * @param count
	 * @param limit
	 * @param tType
	 * @param price
	 * @param gridId
	 */
	boolean addGameItem(GameItem item, int count,int  limit, int tType,int price,int gridId) {
		// Puts item into the given grid and replaces whatever was there. Count must be 1 up to the
		// template's overlap, and grid must be 0 to max_size-1. A rejected call is caught and
		// printed, and returns false.
		lock.lock();
		try {
			if (count <= 0) {
				throw new IllegalArgumentException();
			}
			if (item == null) {
				throw new IllegalArgumentException();
			}
			if (item.template.getOverLap() < count)
				throw new IllegalArgumentException();
			if(gridId < 0 || gridId > max_size - 1)
				throw new IllegalArgumentException();
			items[gridId] = item;
			this.count[gridId] = count;
			// 每格上限取模板的叠加数
			this.limit[gridId] = item.template.getOverLap();
			this.tType[gridId] = tType;
			this.price[gridId] = price;
			return true;
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally {
			lock.unlock();
		}
	}
	
	
	//摆摊则返回得知道格子位置、数量等
	public int addGameItem(GameItem item, int count, int tType,int price) {
		// Scans from grid 0 and fills the first null grid, returning its index. When no grid is
		// free it marks the stall changed and returns -1, and any exception is logged and also
		// gives -1.
		lock.lock();
		try {
			 for(int i = 0;i < max_size;i++){
				 if(items[i] == null){
					 items[i] = item;
					 this.count[i] = count;
					 this.tType[i] = tType;
					 this.price[i] = price;
					 return i;
				 }
			 }
			//备货区位置不够
			stallV2.isChange = true;
			return -1;
			
		}catch (Exception ex) {
			log.error(ex.toString());
			return -1;
		}finally {
			lock.unlock();
		}
	}
	
	/**
	 * 取出所有非null的数组
	 * @return
	 */
	public ArrayList<HashMap<String,Object>> getNoNullShelf(){
		// One map per occupied grid in grid order, keyed item, count, tType and price; the grid
		// index is not included.
		ArrayList<HashMap<String,Object>> sdList = new ArrayList<HashMap<String,Object>>();
		for(int i = 0;i < max_size;i++){
			 if(items[i] != null){
				 HashMap<String,Object>  sd = new HashMap<String,Object>();
				 sd.put("item", items[i]);
				 sd.put("count", count[i]);
				 sd.put("tType", tType[i]);
				 sd.put("price", price[i]);
				 sdList.add(sd);
			 }
		}
		return sdList;
	}
	
	/**
	 * 得到item的总数量
	 * @param gridId
	 * @return
	 */
	public int getGridItemCount(int gridId){
		// An out-of-range grid throws, and an empty grid gives 0.
		if(gridId < 0 || gridId > max_size - 1)
			throw new IllegalArgumentException();
		return count[gridId];
	}
	
	public int size(){
		// Counts occupied grids, not quantities: 3 grids holding 10 each give 3.
		int size = 0;
		for(int i = 0;i < max_size;i++){
			 if(items[i] != null){
				 size++;
			 }
		}
		return size;
	}
	
	public SubData getItemInfo(int itemId,int instanceId,int gridId){
		if(gridId < 0 || gridId > max_size - 1)
			throw new IllegalArgumentException();
		
		SubData sd = new SubData();
		GameItem gi = items[gridId];
		// A missing or mismatched item yields an empty SubData, not null.
		if(gi==null||gi.getId()!=itemId || gi.getInstanceId()!=instanceId)
			return sd;
		sd.put("itemId", gi.getTemplate().getId());
		sd.put("instId", gi.getInstanceId());
		sd.put("count", count[gridId]);
		sd.put("tType", tType[gridId]);
		sd.put("price", price[gridId]);
		sd.put("gridId", gridId);
		return sd;
	}
	
	public boolean modifyPrice(int itemId,int instanceId,int gridId,int price){
		lock.lock();
		try {
			// The range check throws out of the method, not caught as in the grid-id addGameItem.
			if(gridId < 0 || gridId > max_size - 1)
				throw new IllegalArgumentException();
			GameItem item = items[gridId];
			// A mismatch returns false and leaves the price unchanged.
			if(item==null||item.getId()!=itemId || item.getInstanceId()!=instanceId)
				return false;;
			this.price[gridId] = price;
			return true;
		}finally {
			lock.unlock();
		}

	}
	
	public GameItem removeGameItem(int itemId,int instanceId,int count, int gridId) {
		lock.lock();
		try {
			if(gridId < 0 || gridId > max_size - 1)
				throw new IllegalArgumentException();
			// Checked before the item match, so an oversized count throws even when the ids
			// differ. With count 5, removing 2 leaves 3, removing 5 clears the grid, and removing
			// 6 throws.
			int res = this.count[gridId] - count;
			if (count <= 0 || res < 0) {
				throw new IllegalArgumentException();
			}
			
			GameItem gi = items[gridId];
			if(gi==null||gi.getTemplate().getId()!=itemId || gi.getInstanceId()!=instanceId)
				return null;
			
			// A remainder of 0 empties all five arrays for this grid.
			if (res < 1) {
				items[gridId] = null;
				this.count[gridId] = 0;
				limit[gridId] = 0;
				tType[gridId] = 0;
				price[gridId] = 0;
			} else {
				this.count[gridId] = res;
			}
			stallV2.isChange = true;
			return gi;
		} finally {
			lock.unlock();
		}
	}
	
	public GameItem getGameItem(int gridId,int itemId,int instanceId){
		if(gridId<0||gridId>max_size-1){
			throw new IllegalArgumentException();
		}
		GameItem gi = items[gridId];
		// Both the instance id and the template id must match, or null is returned.
		if(gi!=null&&gi.getInstanceId()==instanceId&&gi.getTemplate().getId()==itemId)
			return gi;
		
		return null;
		
	}
	
	
    void reset() {
		// Zeroes the arrays in place and keeps the same array objects, so arrays already handed
		// out by the getters see the cleared grids.
		System.arraycopy(new GameItem[max_size], 0, items, 0, max_size);
		System.arraycopy(new int[max_size], 0, tType, 0, max_size);
		System.arraycopy(new int[max_size], 0, price, 0, max_size);
		System.arraycopy(new int[max_size], 0, count, 0, max_size);
		System.arraycopy(new int[max_size], 0, limit, 0, max_size);
	}
    
    
    /**
     * 从数据库中读取值
     */
	@Override
	public void fromDbBytes(ByteStream stream) {		
		// On any other version nothing more is read and the grids keep their constructed state.
		int version = stream.readInt();
		if (version == Shelf.version) {
			//从数据中读取
			this.max_size = stream.readInt();
			// Arrays are reallocated only when the stored size is larger. Otherwise the existing
			// arrays are kept and only the first max_size entries are overwritten.
			if (max_size > items.length) {
				items = new GameItem[max_size];
				tType = new int[max_size];
				price = new int[max_size];
				count = new int[max_size];
				limit = new int[max_size];
			}
			for (int i = 0; i < max_size; i++) {
				int itemId = stream.readInt();
				tType[i] = stream.readInt();
				price[i] = stream.readInt();
				count[i] = stream.readInt();
				limit[i] = stream.readInt();
				// Item info follows only for a positive id with a positive count. The writer
				// writes -1 for an empty grid and no info, so an empty grid takes exactly five
				// ints.
				if (itemId > 0 && count[i] > 0) {
					GameItem item = ItemUtil.createGameItem(itemId);
					item.readInfo(stream);
					items[i] = item;
				}
			}
		}
	}
	
	
	/**
	 * 写入数据库的字节
	 */
	@Override
	public byte[] toDbBytes() {
		ByteStream dos = new ByteStream();
		try {
			// Layout: version, max_size, then per grid the item id or -1, tType, price, count,
			// limit and the optional item info.
			dos.writeInt(version);
			dos.writeInt(max_size);//最大值
			for(int i = 0;i < max_size;i++){
				GameItem gi = items[i];
				if(gi==null)
					dos.writeInt(-1);
				else
				 dos.writeInt(gi.getId());
				dos.writeInt(tType[i]);
				dos.writeInt(price[i]);
				dos.writeInt(count[i]);
				dos.writeInt(limit[i]);
				if (gi != null && count[i] != 0) {
					gi.writeInfo(dos);
				}
			}
		} catch (Exception e) {
			// On failure the trace is printed and whatever bytes were written so far are returned.
			e.printStackTrace();
		}
		
		return dos.toArray();
	}


	/**
	 * 组合成可以被前台解析的SubData
	 */

	@Override
	public SubData makeSubData() {
		SubData sd = new SubData();
		ArrayList<SubData> stallsd = new ArrayList<SubData>();
		// gridId is sent with each entry so the client can place it; equipment carries an extra
		// equip block.
		for(int i = 0;i < max_size;i++){
			GameItem item = items[i];
			if(item != null){
				SubData itemSd = new SubData();
				itemSd.put("itemId", item.getTemplate().getId());
				itemSd.put("instId", item.getInstanceId());
				itemSd.put("num", count[i]);
				itemSd.put("gridId", i);
				itemSd.put("tokenType", tType[i]);
				itemSd.put("price", price[i]);
				
				if (item instanceof GameEquip) {
					itemSd.put("equip", ((GameEquip) item).makeSubData());
				}
				stallsd.add(itemSd);
			}
		}
		sd.put("items", stallsd);
		return sd;
	}


	/**
	 * Returns null for a null item. count and gridId come from the caller, but tType and price are
	 * read at gridId, so it must be a valid index.
	 */
	public SubData makeSubData(GameItem item,int count,int gridId) {
		SubData itemSd = null;
		if (item != null) {
			 itemSd = new SubData();
			itemSd.put("itemId", item.getTemplate().getId());
			itemSd.put("instId", item.getInstanceId());
			itemSd.put("num", count);
			itemSd.put("gridId", gridId);
			itemSd.put("tokenType", tType[gridId]);
			itemSd.put("price", price[gridId]);
			if (item instanceof GameEquip) {
				itemSd.put("equip", ((GameEquip)item).makeSubData());
			}
		}
		return itemSd;
	}
	
	public int getCount() {
		return 1;
	}


	public StallV2 getStallV2() {
		return stallV2;
	}


	public void setStallV2(StallV2 stallV2) {
		this.stallV2 = stallV2;
	}


	/**
	 * Returns the array itself. Loops run to max_size, so any array passed to these setters must
	 * be at least that long.
	 */
	public GameItem[] getItems() {
		return items;
	}


	public void setItems(GameItem[] items) {
		this.items = items;
	}


	public int[] gettType() {
		return tType;
	}


	public void settType(int[] tType) {
		this.tType = tType;
	}


	public int[] getPrice() {
		return price;
	}


	public void setPrice(int[] price) {
		this.price = price;
	}


	public int[] getLimit() {
		return limit;
	}


	public void setLimit(int[] limit) {
		this.limit = limit;
	}


	public void setCount(int[] count) {
		this.count = count;
	}
	
	@Override
	public StallV2 clone() {
		return null;
	}

}
