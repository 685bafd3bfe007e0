/*
 * Turns one MonsterdropTemplate into a drop table. Each drop-list row becomes a weighted item, and
 * the optional coin pair becomes a fixed reward. canDrop rolls the table's probability against
 * 10000. drop then rolls every item independently and always appends the coin reward.
 */
package com.xy.world.dropgroup;

import com.xy.def.RewardType;
import com.xy.template.MonsterdropTemplate;

import java.util.ArrayList;
import java.util.Random;

import jif.util.RandomUtil;

public class DropGroup {
	static Random rnd = new Random();
	
	private MonsterdropTemplate template;
	
	ArrayList<DropItem> itemList=new ArrayList<DropItem>();
	ArrayList<DropItem> coinList=new ArrayList<DropItem>();
	
	public DropGroup(MonsterdropTemplate template) {
		this.template=template;
		
		int[][] dropList = template.getDropList();
		if(dropList!=null && dropList.length>0) {
			for(int i = 0; i < dropList.length; i++) {
				// Each row gives an item id and a weight, and each item drops a count of 1.
				DropItem dropItem = new DropItem(RewardType.ITEM,dropList[i][0],1,dropList[i][1]);
				itemList.add(dropItem);
			}
		}
		
		int[] coins = template.getCoin();
		if(coins!=null && coins.length>0) {
			RewardType type = RewardType.getType(coins[0]);
			// coins[0] serves as both the reward type and the id, and coins[1] is the count, so at
			// least two values are needed.
			DropItem dropItem = new DropItem(type,coins[0],coins[1],0);
			coinList.add(dropItem);
		}
	}
	
	public int getId(){
		return this.template.getId();
	}
	
	public boolean canDrop() {
		return RandomUtil.hit(rnd, template.getDropProb(), 10000);
	}
	
	public ArrayList<DropItem> drop(){
		ArrayList<DropItem> list = new ArrayList<DropItem>();
		int sum=0;
		int size = itemList.size();
		for(int i=0;i<size;i++) {
			sum+=itemList.get(i).weight;
		}
		for(int i=0;i<size;i++) {
			// Each item is rolled separately at its weight over the total. With weights 1 and 3,
			// the first drops at 1 in 4 and the second at 3 in 4, so none, one or both may drop.
			if(RandomUtil.hit(rnd, itemList.get(i).weight, sum)) {
				list.add(itemList.get(i));
			}
		}
		for(int i=0;i<coinList.size();i++) {
			list.add(coinList.get(i));
		}
		return list;
	}
}
