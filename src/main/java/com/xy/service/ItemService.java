/*
 * Serves shop requests from clients: it lists goods on sale, buys goods for in-game currency, and
 * looks up an item a player holds. Handlers are bound to packet codes through @OP, read the
 * caller's Player from the session and answer with a CqPacket built from the same code. Buying
 * reads a goods record from GoodsUtil and checks quantity, price overflow, balance, level and bag
 * space. It then takes the currency and adds the items inside one PlayerTransaction, so either
 * both apply or neither does. startup registers the service for events, publishes it in the static
 * instance field and initialises DropUtil.
 */
package com.xy.service;

import com.xy.D;
import com.xy.data.DataService;
import com.xy.def.RewardType;
import com.xy.item.GameEquip;
import com.xy.item.GameItem;
import com.xy.item.ItemUtil;
import com.xy.item.PlayerTransaction;
import com.xy.log.LogDecorator;
import com.xy.net.CqPacket;
import com.xy.net.SubData;
import com.xy.template.GoodTemplate;
import com.xy.util.GoodsUtil;
import com.xy.util.TimeUtil;
import com.xy.world.dropgroup.DropUtil;
import com.xy.world.player.Player;

import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.procedure.TObjectProcedure;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jif.event.Event;
import jif.event.EventListener;
import jif.event.EventManager;
import jif.net.ClientSession;
import jif.packethandler.OP;
import jif.packethandler.OPHandler;
import jif.service.Service;
import jif.service.ServiceContainer;
import jif.updater.Updatable;

@OPHandler
public class ItemService implements EventListener, Service, Updatable{
	
	private final static LogDecorator log = new LogDecorator(ItemService.class);
	
	/**
	 * Set in startup so other code can reach the running service; volatile so other threads see
	 * the assignment once it is made.
	 */
	public static volatile ItemService instance;
	
	

	@Override
	public void startup() throws Exception {
		EventManager.getDefault().registerListener(this);
		ItemService.instance = this;
		DropUtil.init();
	}
	
	
	
	/**
	 * Walks every GoodTemplate and sends the ones with shop equal to 1 whose sell window is open
	 * or absent, each as goods info plus sellType, type and sellNum.
	 */
	@OP(code = 3130)
	public void showGoodsList(CqPacket packet, ClientSession session) {
		CqPacket  resp = new CqPacket(packet.getCCode());
		Player player = (Player) session.getClient();
		if(player == null) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		final List<SubData> goodsList = new ArrayList<>();
		final TIntObjectHashMap<GoodTemplate> goodList =  (TIntObjectHashMap)DataService.instance.getTemplateAll(GoodTemplate.class);
		goodList.forEachValue(new TObjectProcedure<GoodTemplate>() {
			@Override
			public boolean execute(GoodTemplate gt) {
				String startSellTime = gt.getSellBeginTime();
				String endSellTime = gt.getSellEndTime();
				long currentTime = System.currentTimeMillis();
				boolean flag = false;
				// Because | binds tighter than ||, this is true when the start time is null,
				// either time is empty, or the end time is null; such goods ignore the time window
				// and only need shop 1.
				if(startSellTime == null || startSellTime.length() == 0 | (endSellTime == null || endSellTime.length() == 0)) {
					if(gt.getShop() == 1) {
						flag = true;
					}
				}else {
					boolean isSell = TimeUtil.dateBetween(currentTime,startSellTime, endSellTime);
					if(isSell && gt.getShop() == 1) {
						flag = true;
					}
				}
				if(flag) {
					SubData gInfo = GoodsUtil.getGoodsInfoTemplateSubData(gt);
					gInfo.put("sellType", gt.getSellType());
					gInfo.put("type", gt.getType());
					gInfo.put("sellNum", gt.getSellNum());
					goodsList.add(gInfo);
				}
				return true;
			}
			
		});
		resp.put("goodsList", goodsList);
		player.send(resp);
	}

	/**
	 * Validates, then charges price times num and adds bundlecontain times num items in one
	 * transaction; any failed check sends a fly message and changes nothing.
	 */
	@OP(code = 3120)
	public void buyItem(CqPacket packet,ClientSession session ) {
		int goodsId = packet.getInt("goodsId");  //商品id
		int num = packet.getInt("num");         //购买数量;
		CqPacket resp = new CqPacket(packet.getCCode());
		Player player = (Player) session.getClient();
		if(player == null) {
			Player.sendError(session, D._T(D.player_0001));
			return;
		}
		if(num <= 0) {
			player.sendFlyMsg(packet.getCCode(), D._T(D.buy_0002)); 
			return;
		}
		Map<String,Object> priceMap =  GoodsUtil.getGoodsInfoById(goodsId);
		
		// A missing or empty goods record is rejected as unknown goods; a player who is not yet
		// ready makes the handler throw instead of replying.
		if(priceMap != null &&  priceMap.size() != 0) {
			if (!player.isReady()) {
				throw new IllegalArgumentException("pid=" + player.getInstanceId() + "," + player.getName() + " is not ready");
			}
		}else {
			player.sendFlyMsg(packet.getCCode(), D._T(D.buy_0002)); 
			return;
		}
		int type  = (int)priceMap.get("priceType");
		int price  = (int)priceMap.get("price");
		int itemId  = (int)priceMap.get("itemId");
		int sellNum =(int)priceMap.get("sellNum") ;
		int bundlecontain = (int)priceMap.get("bundlecontain") ;  //一组商品有多少数量
		// Products are computed in long so they can be range-checked: num 100000 at price 50000
		// gives 5,000,000,000, which is above Integer.MAX_VALUE and is refused.
		long totalPrice = (long) num * price;
		long totalCount = (long) num * bundlecontain;
		if(totalPrice > Integer.MAX_VALUE || totalPrice < Integer.MIN_VALUE
				|| totalCount > Integer.MAX_VALUE || totalCount < Integer.MIN_VALUE) {
			player.sendFlyMsg(packet.getCCode(), D._T(D.buy_0003)); 
			return;
		}
		int sumPrice = (int) totalPrice;
		if(player.getTokenCurrency(RewardType.getType(type)) < sumPrice) {
			player.sendFlyMsg(packet.getCCode(), D._T(D.buy_0003)); 
			return ;
		}
		GameItem item = ItemUtil.createGameItem(itemId);
		int level = item.getTemplate().getNeedLevel() ;
		 if(player.getLevel() < level ) {
			 player.sendFlyMsg(packet.getCCode(), D._T(D.buy_0004)); 
			 return ;
		}
		int token = 0;
		 token = player.getTokenCurrency(RewardType.getType(type));
			if(token < sumPrice) {
				player.sendFlyMsg(packet.getCCode(), D._T(D.buy_0005)); 
				return ;
			}
		// Bag space is checked for the full item count; for example, num 3 with bundlecontain 10
		// needs room for 30.
		boolean isEnough = player.getBag().capacityIsEnough(itemId,num * bundlecontain);
		if (!isEnough) {
			player.sendFlyMsg(packet.getCCode(), D._T(D.buy_0001)); 
			return;
		}
		// Currency is deducted before the items are added, and both go through tx, so rollback
		// restores the balance if adding fails or the limit trips.
		PlayerTransaction tx = player.newTransaction("buyItem");
		try {
			player.getTokenManager().decTokenCurrency(RewardType.getType(type), sumPrice, tx,true);
			// A sellNum of -1 means no holding limit; otherwise the held count of itemId plus num
			// must not exceed sellNum.
			if(sellNum == -1) {
				player.getBag().addGameItem(item, num * bundlecontain, tx,true);
			}else {
				 int pHasCount = player.getBag().getGameItemCount(itemId);
				boolean  isTop  = (pHasCount + num) >   sellNum ;
				if(isTop) {
					tx.rollback();
					player.sendFlyMsg(packet.getCCode(), D._T(D.buy_0006)); 
					return ;
				}
			    player.getBag().addGameItem(item, num * bundlecontain, tx,true);
			}
			tx.commit();
			// 记录日志
			log.infoPlayer("accId[{}]redToken[{}][{}]gainItem[{}][{}]","buyItem",player,player.getAccountId(),type,sumPrice,itemId,num);
			
		}catch(Exception e) {
			// Any exception undoes the transaction and ends the handler without a reply to the
			// client.
			tx.rollback();
			e.printStackTrace();
			return;
		}
		player.send(resp);
		player.sendFlyMsg(packet.getCCode(), D._T(D.buy_0009));
	}
	
	/**
	 * Looks up an item of player pId by item and instance id, first in the bag and then among worn
	 * equipment, and reports whether it was found and whether it is equipment.
	 */
	@OP(code = 3131)
	public void getItemInfo(CqPacket packet,ClientSession session) {
		Player player = (Player) session.getClient();
		if(player == null) {
			return ;
		}
		int itemId = packet.getInt("itemId"); //道具id
		int instId = packet.getInt("instId"); //实例id
		int playerId = packet.getInt("pId"); //玩家id
		PlayerService ps = ServiceContainer.getDefault().get(PlayerService.class);
		Player owner = ps.findPlayer(playerId);
	   GameItem item = owner.getBag().getGameItemByInstanceId(itemId, instId);
	   CqPacket resp = new CqPacket(packet.getCCode());
	   boolean isValid  = true;
	   boolean isEquip = false;
	   if(item == null) {
		   item = owner.getEquipmentBody().getEquipmentById(itemId);
	   }
	   if(item == null) {
		   isValid = false;
	   }else {
		   // Equipment is sent as its full SubData; other items only echo the name, item id and
		   // instance id.
		   if(item instanceof GameEquip ) {
			   resp.put("equip",((GameEquip)item).makeSubData());
			   isEquip = true;
		   }else {
			   resp.put("name",item.getName());
			   resp.put("id",itemId);
			   resp.put("instId",instId);
		   }
	   }
	   resp.put("isValid", isValid);
	   resp.put("isEquip",isEquip);
		resp.send(session);
	} 
	
	
	


	@Override
	public void shutdown() throws Exception {
		
	}

	/**
	 * The service listens for event types 202 and 604; handleEvent has no case for either, so both
	 * fall to the default branch.
	 */
	@Override
	public int[] getEventTypes() {
		return new int[] {
				202,
				604,
		};
	}

	@Override
	public void handleEvent(Event event) {
		Player player = (Player)event.source; 	
		switch (event.type) {
		default:
			break;
		}
	}

	@Override
	public boolean update() {
		return false;
	}
}
