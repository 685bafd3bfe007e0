/*
 * Indexes every drop table by id at init and turns rolled drops into rewards for a player.
 * Currency and experience go straight to the player. Items either land on the map beside a monster
 * or go into the bag. A transaction passed in is left for the caller to commit; otherwise each
 * reward gets its own "drop" transaction. pkDrop separately takes worn equipment and bag items
 * from a player and places them on the map.
 */
package com.xy.world.dropgroup;

import com.xy.data.DataService;
import com.xy.def.AnnouType;
import com.xy.item.GameEquip;
import com.xy.item.GameItem;
import com.xy.item.ItemUtil;
import com.xy.item.PlayerTransaction;
import com.xy.item.bag.BagGrid;
import com.xy.log.LogDecorator;
import com.xy.notice.NoticeManager;
import com.xy.template.MonsterdropTemplate;
import com.xy.world.obj.ItemMapObj;
import com.xy.world.obj.Monster;
import com.xy.world.player.Player;
import com.xy.world.sync.BagGridSync;

import gnu.trove.map.hash.TIntObjectHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DropUtil {
	private static final LogDecorator log=new LogDecorator(DropUtil.class);
	
	public static TIntObjectHashMap<DropGroup> groups=new TIntObjectHashMap<DropGroup>();//存放所有的掉落组的集合
	static Random rnd = new Random();
	
	/**
	 * Clears before rebuilding so init can run again. Until it has run, every group lookup misses
	 * and nothing drops.
	 */
	public static void init() {
		groups.clear();
		
		TIntObjectHashMap<MonsterdropTemplate> map = DataService.instance.getTemplateAll(MonsterdropTemplate.class);
		for(MonsterdropTemplate mdt:map.valueCollection()) {
			DropGroup group = new DropGroup(mdt);
			groups.put(group.getId(), group);
		}
	}
	
	/**
	 * Each of the monster's drop ids is rolled on its own, with no shared transaction.
	 */
	public static void monsterDrop(Player player,Monster monster){
		int[] dropIds = monster.getTemplate().getDropId();
		if(dropIds!=null){
			for(int i = 0 ; i<dropIds.length ; i++){
				dropGroup(player, monster, dropIds[i],null);
			}
		}
	}
	
	public static void dropGroup(Player player,int dropGroupId){
		dropGroup(player,null, dropGroupId,null);
	}
	
	public static void dropGroup(Player player,Monster monster,int dropGroupId){
		dropGroup(player, monster, dropGroupId,null);
	}
	
	public static void dropGroup(Player player,Monster monster,int dropGroupId,PlayerTransaction tx){
		
		DropGroup dg = groups.get(dropGroupId);
		// An unknown id, or a failed probability roll, gives nothing.
		if(dg!=null && dg.canDrop()){
			ArrayList<DropItem> drops = dg.drop();
			for(int k=0;k<drops.size();k++) {
				DropItem item = drops.get(k);
				monsterDropItem(player, monster, item,tx);
			}
		}
	}
	
	
	public static void monsterDropItem(Player player,Monster monster,DropItem item,PlayerTransaction tx){
		switch(item.type){
			case GOLD:
			case DIAMOND:
			case ADMANT:
			case GODPOINT:
			case SLIVER:
			case DIAMOND_BIND:
			case DIAMOND_UNBIND:
			case RECHARGE:
			case PRESTIGE:
				// Without a caller transaction, this reward commits alone. A failure is printed
				// and rolled back, and later rewards in the loop still run.
				if(tx==null){
					tx=player.newTransaction("drop");
					try {
						player.addTokenCurrency(item.type, item.count, tx, true);
						tx.commit();
					} catch (Exception e) {
						e.printStackTrace();
						tx.rollback();
					}
				}else{
					player.addTokenCurrency(item.type, item.count, tx, true);
				}
				break;
			case EXP:
				if(tx==null){
					tx=player.newTransaction("drop");
					try {
						player.addExp(item.count, tx,true);
						tx.commit();
					} catch (Exception e) {
						e.printStackTrace();
						tx.rollback();
					}
				}else{
					player.addExp(item.count, tx,true);
				}
				break;
			case EQUIP:
			case ITEM:
				// With a monster, the item is placed on the ground at the monster's position,
				// tagged with the player's instance id, and no transaction is used. A high-quality
				// item also triggers a marquee notice.
				if(monster!=null){
					ItemMapObj imo = ItemUtil.createItemMapObj(player.getInstanceId(),item.id, item.count);
					monster.getMap().setDropPos(monster.getX(), monster.getZ(), imo);
					monster.getMap().addObject(imo);
					if(NoticeManager.getDefault().isNoticeDropItem(item.id))
					NoticeManager.getDefault().notice(null,AnnouType.MARQUEE_EQUIP_HIGH_QUALITY_GET, monster,imo);
					log.info("monsterId[{}]itemId[{}]","monsterDropItem",player,monster.getId(),item.id);
				}else{
					// Without a monster, the item goes into the player's bag, under its own or the
					// caller's transaction.
					if(tx==null){
						tx=player.newTransaction("drop");
						try {
							GameItem gi = ItemUtil.createGameItem(item.id);
							player.getBag().addGameItem(gi, item.count, tx, true);
							tx.commit();
						} catch (Exception e) {
							e.printStackTrace();
							tx.rollback();
						}
					}else{
						GameItem gi = ItemUtil.createGameItem(item.id);
						player.getBag().addGameItem(gi, item.count, tx, true);
					}
				}
				break;
			default:
				break;
			}
	}
	
	/**
	 * bodynum and bagnum are passed to the equipment and bag drop methods. Worn equipment becomes
	 * map objects with count 1. Bag grids are removed under the "pk" transaction and synced to the
	 * client. The list is returned even after an exception.
	 */
	public static List<ItemMapObj> pkDrop(Player player,int bodynum,int bagnum){
		PlayerTransaction tx = player.newTransaction("pk");
		List<ItemMapObj> dropList = new ArrayList<ItemMapObj>();
		try {
			boolean ishave = false;
			List<GameEquip> bodydrop = player.equipmentBody.drop(bodynum);
			List<BagGrid> bagdrop = player.getBag().dorpbag(bagnum);
			for(int i=0;i<bodydrop.size();i++){
				GameEquip equip = bodydrop.get(i);
				ItemMapObj item = new ItemMapObj(-1,equip.getId(),1,equip);
				dropList.add(item);
				player.getMap().setDropPos(player.position.x, player.position.y, item);
				log.info(new StringBuilder().append("[PKDROPEQUIP]PID[").append(player.getId()).append("]EQUIPITEM[")
						.append(item.getId()).append("]NUM[").append(1).append("]").toString());
				player.getMap().addObject(item);
				if(NoticeManager.getDefault().isNoticeDropItem(item.getId()))
					NoticeManager.getDefault().notice(null,AnnouType.MARQUEE_EQUIP_HIGH_QUALITY_GET, player,item);
			}
			for(int i =0;i < bagdrop.size();i++){
				BagGrid baggrid = bagdrop.get(i);
				// Equipment keeps its GameEquip instance on the map object, while other items pass
				// null and sync their use count. Empty grids are skipped.
				if(baggrid.getItem() instanceof GameEquip){
					ItemMapObj item = new ItemMapObj(-1,baggrid.getItem().getId(),baggrid.count,(GameEquip)baggrid.getItem());
					dropList.add(item);
					player.getMap().setDropPos(player.position.x, player.position.y, item);
					player.getMap().addObject(item);
					player.getBag().removeGameItem(item.getId(), baggrid.getItem().instanceId, baggrid.count, tx,false);
					ishave = true;
					log.info("[PKDROPBAG]PID[" + player.getId()+"]" + "EQUIPITEM["+item.getId()+"]" + "NUM[" + baggrid.count + "]");
					player.addSync(new BagGridSync(baggrid.id, item.getId(),
							baggrid.item.instanceId, baggrid.count,
							(GameEquip)baggrid.getItem(), false, true,false,0));
				} else if(baggrid.getItem() != null){
					ItemMapObj item = new ItemMapObj(-1,baggrid.getItem().getId(),baggrid.count,null);
					dropList.add(item);
					player.getMap().setDropPos(player.position.x, player.position.y, item);
					player.getMap().addObject(item);
					player.getBag().removeGameItem(item.getId(), baggrid.getItem().instanceId, baggrid.count, tx,false);
					ishave = true;
					player.addSync(new BagGridSync(baggrid.id, item.getId(),
							baggrid.item.instanceId, baggrid.count,
							null, false, true,false,baggrid.getItem().getUseCount()));
					log.info("[PKDROPBAG]PID[" + player.getId()+"]" + "EQUIPITEM["+item.getId()+"]" + "NUM[" + baggrid.count + "]");
				}
			}
			// Commits only when at least one bag grid was removed. Dropped worn equipment alone
			// does not trigger a commit.
			if(ishave)
				tx.commit();
		} catch (Exception e) {
			tx.rollback();
			e.printStackTrace();
		}
		return dropList;
	}
}
