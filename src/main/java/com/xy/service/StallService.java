/*
 * Runs player stalls: opening one in a safe area that is not beside another open stall, moving bag
 * items onto shelf grids and back, repricing, buying from another player's stall with the seller
 * paid by system mail, and closing. Every live stall sits in the static map keyed by owner id,
 * which the packet handlers read and write. A background thread started in startup takes a
 * snapshot of that map every ten minutes. It settles stalls that are no longer open and saves
 * changed ones to the database. On startup, persisted rows are refunded to their owners' bags; on
 * shutdown, online owners are closed out and the table is cleared.
 */
package com.xy.service;

import com.xy.D;
import com.xy.aoi.AOIEntity;
import com.xy.aoi.AOIManager;
import com.xy.aoi.AOIVisitor;
import com.xy.data.DataService;
import com.xy.def.RewardType;
import com.xy.item.GameItem;
import com.xy.item.PlayerTransaction;
import com.xy.item.trade.StallV2;
import com.xy.item.trade.StallV2DAO;
import com.xy.log.LogDecorator;
import com.xy.mail.MailAttachment;
import com.xy.net.CqPacket;
import com.xy.net.SubData;
import com.xy.util.TimeUtil;
import com.xy.world.obj.MapUnit;
import com.xy.world.obj.OutlinePlayer;
import com.xy.world.player.Player;
import com.xy.world.sync.IntSync;

import gnu.trove.map.hash.TIntObjectHashMap;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jif.event.Event;
import jif.event.EventListener;
import jif.event.EventManager;
import jif.net.ClientSession;
import jif.packethandler.OP;
import jif.packethandler.OPHandler;
import jif.service.Service;
import jif.service.ServiceContainer;
import jif.transaction.NoEnoughValueException;
import jif.updater.Updatable;

/**
 * <code>StallService</code>是 <code>摆摊</code> 的逻辑处理类
 */
@OPHandler
public class StallService implements EventListener,Service,Updatable {
	/** 日志系统 */
	public static final LogDecorator log = new LogDecorator(StallService.class);
	/** 摆摊数据库 */
	StallV2DAO dao = new StallV2DAO();
	/** 玩家摆摊更新业务 */
	UpdateStallV2Call updateStallV2Call;
	/** 玩家服务 */
	PlayerService ps;
	
	/**
	 * Live stalls keyed by owner player id. Puts, removes and the updater's snapshot lock on this
	 * map object; handlers read it without the lock.
	 */
	public static TIntObjectHashMap<StallV2> stallV2Map = new TIntObjectHashMap<StallV2>();
	
	@Override
	public void startup() throws Exception {
		// Subscribes to the event types listed by getEventTypes.
		EventManager.getDefault().registerListener(this);
		
		// Fetched before recover, because recover and closeStall look owners up through ps.
		ps = ServiceContainer.getDefault().get(PlayerService.class);
		
		// Refunds stalls persisted by an earlier run before the updater thread exists; those rows
		// never enter stallV2Map.
		recover();
		
		this.updateStallV2Call = new UpdateStallV2Call();
		// Set before the thread starts so the loop's first check passes; shutdown clears it to end
		// the loop.
		updateStallV2Call.running =true;
		new Thread(updateStallV2Call, "updateStallV2Call").start();
	}

	@Override
	public void shutdown() throws Exception {
		// Iterates over an array of owner ids; owners that findPlayer cannot find are skipped.
		int[] pIds = stallV2Map.keys();
		for (int pId : pIds) {
			Player player = ps.findPlayer(pId);
			if (player == null) {
				continue;
			}
			closeStall(player);
			// Saves after closing so the returned goods persist; the save also runs when
			// closeStall returned false.
			ps.savePlayerData(player);
		}
		// Clears the whole stall table once every online owner has been handled.
		dao.clearStallV2();
		
		// The updater only sees this after its current ten-minute sleep ends.
		updateStallV2Call.running = false;
	}
	
	/**
	 * For each persisted stall whose owner is found, puts every non-empty shelf grid back into the
	 * bag inside one transaction. If anything fails, for example a full bag, the transaction rolls
	 * back and the row stays for a later run. Rows whose owner is not found are left untouched.
	 */
	void recover() {
		/** 数据库恢复玩家交易所摆摊数据 */
		List<StallV2> sv2List = dao.getStallV2All();

		if (sv2List != null && sv2List.size() > 0) {
			Iterator<StallV2> iter = sv2List.iterator();
			while (iter.hasNext()) {
				StallV2 sv2 = iter.next();
				Player player = ps.findPlayer(sv2.getPlayerId());

				if (player != null) {
					// Each entry is a map holding the GameItem under "item" and its quantity under
					// "count".
					ArrayList<HashMap<String, Object>> sdList = sv2.getShelf().getNoNullShelf();
					PlayerTransaction tx = player.newTransaction("endStall");
					boolean isCommit = false;
					try {
						if (sdList.size() > 0) {
							for (HashMap<String, Object> sd : sdList) {
								GameItem item = (GameItem) sd.get("item");
								int count = (Integer) sd.get("count");
								// A false return becomes an exception so the whole refund rolls
								// back instead of leaving it half applied.
								if (!player.getBag().addGameItem(item, count, tx,true))
									throw new IllegalStateException("bag is full");
							}
						}
						tx.commit();
						isCommit = true;
					} catch (Exception e) {
						tx.rollback();
						e.printStackTrace();
					}
					// Saving and deleting happen only after a commit, so a failed refund never
					// loses the row.
					if (isCommit) {
						ps.savePlayerData(player);
						dao.delete(sv2);
					}
				}
			}
		}
	}
	
	/**
	 * 开始摆摊
	 */
	@OP(code = 3121)
	public void confirmStall(CqPacket packet,ClientSession session){
		Player player = (Player)session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		
		if(player == null){
			Player.sendError(session,D._T(D.player_0001));
			resp.setCode(101);
			return;
		}
		//确认开始摆摊
		if(!player.isAlive()){
			player.sendError(packet.getCCode(),D._T(D.stall_0002)); //死亡状态不能开始摆摊
			resp.setCode(101);
			return;
		}
		if(!player.isSafeArea()){ 
			player.sendError(packet.getCCode(),D._T(D.stall_0038));
			return;
		}
		
		// The visitor returns 2 for any other Player or OutlinePlayer whose stall is open and who
		// stands close by, and 1 for every other unit. A non-null result is taken as such a
		// neighbour.
		MapUnit ret = AOIManager.instance().visit(player.getId(), new AOIVisitor() {

			@Override
			protected int visitImplement(AOIEntity source, AOIEntity entity) {
				MapUnit unit = entity.getMapUnit();
				if (unit instanceof Player) {
					Player rival = (Player) unit;
					if(rival.getId() != player.getId()){
						StallV2 sv2 = stallV2Map.get(rival.getId());
						if(sv2 != null && sv2.isStall()){
							float distance = rival.getPosition()
									.distanceSquared(player.getPosition());
							// This is a squared distance, so the limit is 2 units: offsets (1,1)
							// give 2 < 4 and are rejected, while (2,0) gives 4 and is allowed.
							if (distance < 4.0f) {
								return 2;
							}
						}
					}
				}
				if (unit instanceof OutlinePlayer) {
					OutlinePlayer rival = (OutlinePlayer) unit;
					if(rival.getId() != player.getId()){
						StallV2 sv2 = stallV2Map.get(rival.getId());
						if(sv2 != null && sv2.isStall()){
							float distance = rival.getPosition()
									.distanceSquared(player.getPosition());
							if (distance < 4.0f) {
								return 2;
							}
						}
					}
				}
				return 1;
			}
		});
		
		if(ret != null){//判断是否附近有别人摆摊
			player.sendError(packet.getCCode(),D._T(D.stall_0002));
			resp.setCode(101);
			return;
		}
		
		//判断是否已开启摆摊
		if(stallV2Map.containsKey(player.getId()))return;
		
		//创建摆摊对象
		int size  = DataService.settings.getStall_num();//摆摊格子数据
		// The number of shelf grids comes from global settings.
		StallV2 stall = new StallV2(player,true,size);
		
		// Records the start time, which is logged below and becomes the date in sale mails.
		stall.goStall(System.currentTimeMillis());
		
		synchronized (stallV2Map) {
			stallV2Map.put(player.getId(), stall);
		}
		
		player.send(resp);
		
		// Pushes an int sync to the owner after the response.
		player.addSync(new IntSync(40,1,true,true));
		
		log.infoPlayer("sTime[{}]", "confirmStall", player, stall.getTimes());
	}
	
	/**
	 * 上架物品
	 */
	@OP(code = 3222)
	public void putGoods(CqPacket packet,ClientSession session){
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		if(player == null){
			Player.sendError(session,D._T(D.player_0001));
			return;
		}

		if(!stallV2Map.containsKey(player.getId())){
			player.sendError(packet.getCCode(),D._T(D.stall_0004)); //摆摊没有开始摆摊时不能上架商品
			return;
		}
		
		int itemId = packet.getInt("itemId");
		int instanceId = packet.getInt("instId");
		int count = packet.getInt("count");
		int tokenType = packet.getInt("tType");
		int price = packet.getInt("price");
		int gridId = packet.getInt("gridId"); //源格子id
		
		StallV2 stall = stallV2Map.get(player.getId());
		if(stall.isFull()){ //格子已放满
			player.sendError(packet.getCCode(),D._T(D.stall_0035)); //物品已放满，请取出物品后再上架物品！
			return;
		}
		
		PlayerTransaction tx = player.newTransaction("Stall_putGoods");
		GameItem gi = null;
		int sgridId = -1;
		try{
			// The bind check looks the template up by itemId alone; a bind value of 1 rejects the
			// item before anything moves.
			if(player.getBag().getGameItem(itemId).getTemplate().getBind() == 1){ //如果是绑定物品 则不能上架
				player.sendError(packet.getCCode(),D._T(D.npc_0034)); //该物品是绑定物品，不能进行以下操作！
				return;
			}
			
			// The item instance is fetched before removal so the shelf receives the same object.
			gi = player.getBag().getGameItem(gridId, itemId, instanceId);
			
			// The bag removal is part of tx. If the shelf add below throws, the rollback restores
			// the bag.
			player.getBag().removeGridGameItem(gridId,itemId,instanceId,count, tx, true);

			// Returns the shelf grid index where the goods landed, which the response reports.
			sgridId = stall.getShelf().addGameItem(gi, count, tokenType, price);

			tx.commit();
		} catch(Exception e){
			tx.rollback();
			e.printStackTrace();	
			return;
		}

		resp.setData(stall.getShelf().makeSubData(gi,count,sgridId));  
		
		resp.send(session);
		
		log.infoPlayer("itemId[{}]instId[{}]count[{}]price[{}][{}]shelf[{}]", "putGoods", player, itemId,instanceId,count,tokenType,price,gridId);
	}
	
	/**
	 * 下架物品
	 */
	@OP(code = 3123)
	public void removeGoods(CqPacket packet,ClientSession session){
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		if(player == null){
			Player.sendError(session,D._T(D.player_0001));
			return;
		}

		if(!stallV2Map.containsKey(player.getId())){
			player.sendError(packet.getCCode(),D._T(D.stall_0004)); //摆摊没有开始摆摊时不能上架商品
			return;
		}
		
		int itemId = packet.getInt("itemId");
		int instanceId = packet.getInt("instId");
		int count = packet.getInt("count");
		int gridId = packet.getInt("gridId");
		
		StallV2 stall = stallV2Map.get(player.getId());

		PlayerTransaction tx = player.newTransaction("Stall_removeGoods");
		try {
			GameItem gi = null;
			// Looks the item up by shelf grid, item id and instance id.
			gi = stall.getShelf().getGameItem(gridId, itemId, instanceId);
			// The bag add comes before the shelf removal, so a full bag aborts while the shelf is
			// still unchanged.
			if (!player.getBag().addGameItem(gi, count, tx, true))// 下架后 物品回到玩家包裹
				throw new IllegalStateException("bag is full");
			stall.getShelf().removeGameItem(itemId, instanceId,
					count, gridId);
			tx.commit();
		} catch (Exception e) {
			tx.rollback();
			e.printStackTrace();
			return;
		}

		resp.put("gridId", gridId);

		resp.send(session);

		log.infoPlayer("itemId[{}]instId[{}]count[{}]shelf[{}]", "removeGoods", player, itemId,instanceId,count,gridId);
	}
	
	/**
	 * 玩家结束摆摊
	 */
	@OP(code = 3124)
	public void endStall(CqPacket packet,ClientSession session){
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		if(player == null){
			Player.sendError(session,D._T(D.player_0001)); //你还没有登陆，无此操作权限
			resp.setCode(101);
			return;
		}
		
		if(!stallV2Map.containsKey(player.getId())){
			player.sendError(packet.getCCode(),D._T(D.stall_0004));
			return;	
		}
		
		StallV2 stall = stallV2Map.get(player.getId());
		// On failure, for example a full bag, the stall stays in the map and in the database.
		if(!closeStall(player)){
			return;
		}
		// The row and the map entry are removed only after the goods are back in the bag.
		dao.delete(stall);
		synchronized (stallV2Map) {
			stallV2Map.remove(player.getId());
		}
		
		resp.put("isSuccess", true);
		player.send(resp);
		
		log.infoPlayer("eTime[{}]", "endStall", player, System.currentTimeMillis());
	}
	
	/**
	 * 关闭摆摊 (退回包裹物品到玩家包裹/更改玩家摆摊状态)
	 */
	public boolean closeStall(Player player){
		StallV2 stall = stallV2Map.get(player.getId());
		
		ArrayList<HashMap<String, Object>> sdList = stall.getShelf().getNoNullShelf();

		PlayerTransaction tx = player.newTransaction("endStall");
		boolean isCommit = false;
		try {
			if (sdList.size() > 0) {
				for (HashMap<String, Object> sd : sdList) {
					GameItem item = (GameItem) sd.get("item");
					int count = (Integer) sd.get("count");
					if (!player.getBag().addGameItem(item, count, tx,true))
						throw new IllegalStateException("bag is full");
				}
			}
			tx.commit();
			stall.closeStall();
			isCommit = true;
		} catch (Exception e) {
			tx.rollback();
			e.printStackTrace();
		}
		return isCommit;
	}
	
	/**
	 * 查询自己摆摊数据信息 (只有玩家属于摆摊状态才能查看)  还可以查看摆摊状态信息
	 */
	@OP(code = 3129)
	public void myStallMessage(CqPacket packet,ClientSession session){
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		if(player == null){
			Player.sendError(session,D._T(D.player_0001)); //你还没有登陆，无此操作权限
			return;
		}
		
		// Type 0 tells the client there is no stall; type 1 adds the full stall data.
		if(!stallV2Map.containsKey(player.getId())){
			resp.put("type", 0); //0不是摆摊状态
			player.send(resp);
			return;
		}
		
		StallV2 stall = stallV2Map.get(player.getId());
		resp.put("type", 1); //1是摆摊状态
		resp.setData(stall.makeSubData());
		player.send(resp);
	}
	
	/**
	 * 修改价格
	 */
	@OP(code = 3125)
	public void stallAmend(CqPacket packet,ClientSession session){
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		if(player == null){
			Player.sendError(session,D._T(D.player_0001));
			return;
		}
		
		if(!stallV2Map.containsKey(player.getId())){
			player.sendError(packet.getCCode(),D._T(D.stall_0004));
			return;	
		}
		
		int itemId = packet.getInt("itemId");
		int instanceId = packet.getInt("instId");
		int price = packet.getInt("price");
		int gridId = packet.getInt("gridId");
		
		StallV2 stall = stallV2Map.get(player.getId());
		// Checks that the grid really holds this item before changing its price.
		if(stall.getShelf().getGameItem(gridId,itemId,instanceId) == null){
			player.sendError(packet.getCCode(),D._T(D.stall_0005)); //该格子没有对应的物品
			return;	
		}
		if(stall.getShelf().modifyPrice(itemId, instanceId, gridId, price)){
			SubData itemInfo = stall.getShelf().getItemInfo(itemId, instanceId, gridId);
			resp.setData(itemInfo);
			player.send(resp);
			
			log.infoPlayer("itemId[{}]instId[{}]price[{}]gridId[{}]", "stallAmend", player,itemId,instanceId,price,gridId);
		}else{
			player.sendError(packet.getCCode(),D._T(D.stall_0010)); //"修改价格失败！"
		}
	}
	
	/**
	 * 购买玩家摆摊物品 (出售所得通过邮件发给摆摊玩家)
	 */
	@OP(code = 3126)
	public void buyStallItem(CqPacket packet,ClientSession session){
		int targetId = packet.getInt("targetId");
		int itemId = packet.getInt("itemId");
		int instanceId = packet.getInt("instId");
		int count = packet.getInt("count");
		int price = packet.getInt("price");
		int gridId = packet.getInt("gridId");
		
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		if(player == null){
			Player.sendError(session,D._T(D.player_0001));
			return;
		}
		
		// targetId is the seller; the buyer is the session's player.
		StallV2 stall = stallV2Map.get(targetId);
		
		if(stall == null){
			player.sendError(packet.getCCode(),D._T(D.stall_0011)); //"对方已经结束摆摊。"
			return;	
		}
		
		// A stall can still be in the map while closed, until the updater removes it.
		if(!stall.isStall()){
			player.sendError(packet.getCCode(),D._T(D.stall_0004));
			return;	
		}
		
		GameItem gi = stall.getShelf().getGameItem(gridId, itemId, instanceId);
		if(gi == null){
			player.sendError(packet.getCCode(),D._T(D.stall_0005));
			return;	
		}

		if(count <= 0){
			player.sendError(packet.getCCode(),D._T(D.stall_0006));
			return;
		}

		// The requested count must not exceed what the shelf grid holds.
		int allCount = stall.getShelf().getGridItemCount(gridId);
		if(allCount<count){
			player.sendError(packet.getCCode(),D._T(D.stall_0006)); //"所购买的商品份数超上架份数，购买失败！"
			return;	
		}
		
		// The token type and price are stored per shelf grid, indexed by gridId.
		int tType = stall.getShelf().gettType()[gridId];
		int currPrice = stall.getShelf().getPrice()[gridId];
		
		// The client's price must equal the current one, so a reprice between viewing and buying
		// aborts the purchase with pChange true.
		if(currPrice!=price){
			//价格变动无法购买！
			player.sendMsg(packet.getCCode(),D._T(D.stall_0037));
			resp.put("pChange", true);
			player.send(resp);
			return;	
		}
		
		// Multiplies in long to catch overflow: price 100000 times count 30000 is 3,000,000,000,
		// which is above Integer.MAX_VALUE and is rejected.
		long totalPrice = (long) price * count;
		if(totalPrice < 0 || totalPrice > Integer.MAX_VALUE){
			player.sendError(packet.getCCode(),D._T(D.stall_0007));
			return;
		}
		int total = (int) totalPrice;

		/** 根据购买物品所需的代币类型来判断 玩家是否代币充足 **/
		int pToken = player.getTokenCurrency(RewardType.getType(tType));
		// Compares the balance in the grid's own token type.
		boolean isEnough = pToken >= total;
		if(!isEnough){
			player.sendError(packet.getCCode(),D._T(D.stall_0007));
			return;	
		}

		isEnough = false;
		// Bag space is checked before the transaction so the purchase can fail without side
		// effects.
		isEnough = player.getBag().capacityIsEnough(itemId,count);
		if(!isEnough){
			player.sendError(packet.getCCode(),D._T(D.stall_0008));
			return;	
		}

		PlayerTransaction tx = player.newTransaction("buyStallItem");
		boolean isCommit = false;
		try {// 事务处理物品和钱的转移
			// Deducts the tokens, adds the item to the bag and empties the shelf in one
			// transaction; only NoEnoughValueException triggers the rollback.
			player.getTokenManager().decTokenCurrency(RewardType.getType(tType), total, tx, true);
			player.getBag().addGameItem(gi, count, tx, true);
			stall.getShelf().removeGameItem(itemId, instanceId, count, gridId);
			tx.commit();
			isCommit = true;
		} catch (NoEnoughValueException e) {
			e.printStackTrace();
			tx.rollback();
		}
		if(!isCommit){
			player.sendError(packet.getCCode(),D._T(D.stall_0007));
			return;
		}
		
		// 发邮件 通知玩家 物品已卖出
		MailService mailService = ServiceContainer.getDefault().get(
				MailService.class);
		// The seller receives the total paid, in the same token type, as a mail attachment.
		MailAttachment[] rewardAtta = new MailAttachment[] { new MailAttachment(
				tType, 0, total) };
		
		// The mail date is the stall's start time, not the time of sale.
		String date = TimeUtil.timestampToFormatDate(stall.getTimes(), "yyyy-MM-dd HH:mm");
		String msg = MessageFormat.format(D._T(D.stall_0009), date,gi.getName(),total,price,count);
		
		mailService.sendSystemMail("系统邮件", targetId, "出售成功", msg,
				rewardAtta,"出售物品");// 给摆摊玩家 发送出售所得
		
		resp.put("pChange", false);
		resp.put("gridId", gridId);
		// num is the quantity left on that shelf grid after this sale.
		resp.put("num", allCount-count);
		player.send(resp);
		
		player.sendFlyMsg(packet.getCCode(),MessageFormat.format(D._T(D.stall_0036),gi.getName(),count) );
		
		log.infoPlayer("sellerId[{}]gainItem[{}][{}]redToken[{}][{}]", "buyStallItem", player, targetId,itemId,count,tType,total);
	}
	
	/**
	 * 查询别人摆摊数据信息 (只有玩家属于摆摊状态才能查看)
	 * @param session
	 * @param packet
	 */
	@OP(code = 3128)
	public void otherStallMessage(CqPacket packet,ClientSession session){
		int targetId = packet.getInt("targetId");
		Player player = (Player) session.getClient();
		CqPacket resp = new CqPacket(packet.getCCode());
		if(player == null){
			Player.sendError(session,D._T(D.player_0001)); //你还没有登陆，无此操作权限
			return;
		}
		
		StallV2 stall = stallV2Map.get(targetId);
		// Returns silently when the target has no stall entry.
		if(stall == null)return;
		
		if(!stall.isStall()){
			player.sendError(packet.getCCode(),D._T(D.stall_0004)); //摆摊没有开始摆摊时不能上架商品
			return;	
		}
		
		resp.setData(stall.makeSubData());
		resp.send(session);

		log.info("targetId[{}]", packet.getCCode(), player,targetId);
	}
	
	@Override
	public int[] getEventTypes() {
		// Event types this service listens for.
		return new int[] {
				202,
				604,
		};
	}

	@Override
	public void handleEvent(Event event) {
		// Casts the source to Player. The switch has only a default branch, so no event type
		// triggers any action.
		Player player = (Player)event.source;
		if(player != null){
			switch(event.type){
				default:
					break;
			}
		}
	}

	@Override
	public boolean update() {
		// Always returns false.
		return false;
	}

	/**
	 * 定时检查摆摊：已结束的摆摊退还物品并删除数据，有变更的摆摊写回数据库
	 */
	class UpdateStallV2Call implements Runnable{

    	/**
    	 * Volatile so that the value shutdown writes is seen by the updater thread.
    	 */
    	public volatile boolean running ;
    	
		@Override
		public void run() {
			while(running){
				try {
					StallV2[] stalls = null;
					// Copies the stalls into an array under the lock, so the slow database work
					// below runs without holding it.
					synchronized (stallV2Map) {
						if(stallV2Map!=null && stallV2Map.size()>0){
							stalls = new StallV2[stallV2Map.size()];
							stallV2Map.values(stalls);
						}
					}
					
					if(stalls!=null){
						for(StallV2 sv2 : stalls){
							// Closed stalls are refunded and removed. If the owner is not found or
							// the refund fails, the stall stays in the map and is retried on the
							// next pass.
							if(!sv2.isStall()){
								Player player = ps.findPlayer(sv2.getPlayerId());
								if(player == null || !closeStall(player)){
									continue;
								}
								ps.savePlayerData(player);
								dao.delete(sv2);
								synchronized (stallV2Map) {
									stallV2Map.remove(sv2.getPlayerId());
								}
							}else if(sv2.isChange){
								// Stalls still open are written back only when isChange is set;
								// this loop never resets the flag.
								dao.saveOrUpdate(sv2);
							}
						}
					}
					
					// 600000 ms is ten minutes between passes.
					Thread.sleep(600000L); //10分钟
				} catch (InterruptedException e) {
					// An interruption is only printed; the loop continues while running stays
					// true.
					e.printStackTrace();
				}
			}
			log.info("[UPDATESTALLV2CALL]");
		}
    	
    }

}
