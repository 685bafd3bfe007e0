/*
 * Keeps a player's quick-slot item ids, 0 marking an empty slot, saves them as a versioned blob
 * and reports slot contents to the client. makeSubData and updateInfo take item counts from the
 * owner's bag, and makeSubData needs a non-null owner. setHotBar keeps each item in at most one
 * slot.
 */
package com.xy.item.hotbar;

import com.xy.item.GameItem;
import com.xy.log.LogDecorator;
import com.xy.net.CqPacket;
import com.xy.net.SubData;
import com.xy.world.player.Player;
import com.xy.world.sync.ISubData;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

import jif.io.ByteStream;
import jif.persist.DbStream;

/**
 * @description 快捷栏
 */
public class HotBar implements DbStream, ISubData {
	/** 日志 */
	private static final LogDecorator log = new LogDecorator(HotBar.class);

	/**
	 * Written first in each blob; fromDbBytes parses only version 1 and leaves the slots untouched
	 * for any other.
	 */
	private final int version = 1;

	/** 快捷栏数目 */
	public static final int NUM = 3;
	/** 物品id */
	private int[] itemIds;

	protected Player owner;

	/**
	 * Slots start at 0, meaning empty.
	 */
	public HotBar(Player player, int len) {
		itemIds = new int[len];
		owner = player;
	}

	public HotBar(Player player) {
		itemIds = new int[NUM];
		owner = player;
	}

	/**
	 * 设置快捷栏
	 * 
	 * @param itemId
	 * @param index
	 *            快捷栏索引
	 * @return
	 */
	public boolean setHotBar(int itemId, int index) {
		// Ids below 1 are refused since 0 marks an empty slot; index is checked against NUM rather
		// than the array length.
		if (itemId < 1 || index < 0 || index > NUM - 1)
			return false;
		if (itemIds == null)
			itemIds = new int[NUM];
		// Clears any slot already holding this item, so moving it from slot 0 to slot 2 leaves
		// slot 0 empty.
		for (int i = 0; i < itemIds.length; i++) {
			if (itemIds[i] == itemId)
				itemIds[i] = 0;
		}
		itemIds[index] = itemId;
		return true;
	}

	public int[] getItemIds() {
		return itemIds;
	}

	public void setItemIds(int[] itemIds) {
		this.itemIds = itemIds;
	}

	/**
	 * 物品在快捷栏中的索引，不在快捷栏返回-1
	 */
	public int constainsItemId(int itemId) {
		// Searching for 0 returns the first empty slot.
		int len = itemIds.length;
		for (int i = 0; i < len; i++) {
			if (itemId == itemIds[i]) {
				return i;
			}
		}
		return -1;
	}

	public Player getOwner() {
		return owner;
	}

	public void setOwner(Player owner) {
		this.owner = owner;
	}

	@Override
	public HotBar clone() {
		if (itemIds == null)
			return new HotBar(owner, NUM);
		HotBar clone = new HotBar(owner, itemIds.length);
		// Values are copied into the clone's own array, so the two bars do not share slots.
		for (int i = 0; i < itemIds.length; i++) {
			clone.itemIds[i] = itemIds[i];
		}
		return clone;
	}

	@Override
	public void fromDbBytes(ByteStream stream) {
		int version = stream.readInt();
		if (version == 1) {
			// Layout is an int version, a short count, then one int per slot, matching toDbBytes.
			int len = stream.readShort();
			itemIds = new int[len];
			for (int i = 0; i < len; i++) {
				itemIds[i] = stream.readInt();
			}
		}
	}

	@Override
	public byte[] toDbBytes() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeInt(version);
			dos.writeShort(itemIds.length);
			for (int itemId : itemIds) {
				dos.writeInt(itemId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return baos.toByteArray();
	}

	@Override
	public SubData makeSubData() {
		List<SubData> sdList = new ArrayList<SubData>();
		SubData barList = new SubData();
		if (itemIds != null) {
			int len = itemIds.length;
			SubData sd;
			for (int i = 0; i < len; i++) {
				sd = new SubData();
				// An item missing from the bag is sent with itemId 0 and the bag's count, so the
				// client sees an empty slot while itemIds still holds the id.
				GameItem item = owner.getBag().getGameItem(itemIds[i]);
				int itemCount = owner.getBag().getGameItemCount(itemIds[i]);
				sd.put("itemId", item == null?0:itemIds[i]);
				sd.put("num", itemCount);
				sd.put("index", i);
				sdList.add(sd);
			}
		}
		barList.put("hotBar", sdList);
		return barList;
	}

	/**
	 * 发送快捷栏更新信息
	 * 
	 * @param itemId
	 */
	public void updateInfo(int itemId) {
		CqPacket resp = new CqPacket((short) 3016);
		// Nothing is sent without an owner or when the item is in no slot; the count comes from
		// the bag, so this reflects the bag at call time.
		if (owner == null)
			return;
		int index;
		if ((index = constainsItemId(itemId)) >= 0) {
			resp.put("itemId", itemId);
			int num = owner.getBag().getGameItemCount(itemIds[index]);
			resp.put("num", num);
			resp.put("index", index);
			owner.send(resp);
		}
	}
}
