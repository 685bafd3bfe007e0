package com.xy.item.bag;

/**
 * 背包功能监听器<br>
 * 玩家的道具操作会影响到背包内物品的变动，这些变动可由本监听器进行接收
 */
public interface BagListener {
	/**
	 * 背包中加入了某个物品，可以据此来做其他方面的连带处理
	 * @param source	物品来源(参见ItemResourceEvent)
	 * @param itemId	物品id
	 * @param num		添加的数量
	 * @param bagType	背包的类型(参见{@code Bag.Type})
	 * @param isNew		物品是否为新添加
	 * @param isBound	物品是否绑定
	 */
	void itemAdded(int source, int itemId, int num, int bagType, boolean isNew, boolean isBound);
	
	/**
	 * 背包中删除了某个物品，可以据此来做其他方面的连带处理
	 * @param source	物品来源(参见ItemResourceEvent)
	 * @param itemId	物品id
	 * @param num		删除的数量。正数代表删除物品，负数代表加入物品作为增量。
	 * @param bagType	背包的类型(参见{@code Bag.Type})
	 * @param isLost	物品是否丢失
	 * @param isBound	物品是否绑定
	 */
	void itemRemoved(int source, int itemId, int num, int bagType, boolean isLost, boolean isBound);
	
	/**
	 * 背包扩展了
	 * @param bag		背包
	 * @param capacity	扩展的数量
	 * @param type		扩展的类型
	 */
	void bagExtended(Bag bag, int capacity, int type);
	
	/**
	 * 背包里的空格数不够本次操作
	 * @param bag		背包
	 */
	void bagFulled(Bag bag);
}
