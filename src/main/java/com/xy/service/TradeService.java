/*
 * Handles the packet opcodes for a two-player trade and moves each player's Trade object through
 * request, acceptance, item and currency offers, locking, confirmation and cancellation. findTrade
 * gives both players a fresh Trade, acceptTrade pairs them, and putGoods, removeGoods and putCoin
 * fill the offer until lockTrade freezes it. confirmTrade settles the exchange once both sides are
 * locked and confirmed. Each handler replies to the caller on the request's opcode and tells the
 * partner with a separate opcode. The same Trade objects are reached from event handling, which
 * force-cancels an active trade when event type 604 or 903 arrives.
 */
package com.xy.service;

import com.xy.D;
import com.xy.ObjectAccessor;
import com.xy.def.GameObjectType;
import com.xy.def.RewardType;
import com.xy.id.IDServiceEx;
import com.xy.item.GameEquip;
import com.xy.item.GameItem;
import com.xy.item.PlayerTransaction;
import com.xy.item.trade.Trade;
import com.xy.log.LogDecorator;
import com.xy.net.CqPacket;
import com.xy.world.obj.MapUnit;
import com.xy.world.player.Player;

import jif.event.Event;
import jif.event.EventListener;
import jif.event.EventManager;
import jif.net.ClientSession;
import jif.packethandler.OP;
import jif.packethandler.OPHandler;
import jif.service.Service;
import jif.service.ServiceContainer;

@OPHandler
public class TradeService implements Service, EventListener {

    private static final LogDecorator log = new LogDecorator(TradeService.class);

    public TradeService() {

    }

    @Override
    public void startup() throws Exception {

        // Registering here makes handleEvent receive the event types returned by getEventTypes,
        // which is how trades get force-cancelled.
        EventManager.getDefault().registerListener(this);
    }

    /**
     * Sends a trade request from the session player to otherId. Checks run in this order: sender
     * present, sender ready, target online, target alive, neither side already trading, then
     * range. Only when all of them pass is opcode 3044 sent to the target and a new Trade created
     * for each player, replacing any earlier Trade object.
     */
    @OP(code = 3043)
    public void findTrade(CqPacket packet, ClientSession session) {

        int targetId = packet.getInt("otherId");

        Player player = (Player) session.getClient();
        Player target = ObjectAccessor.getPlayer(targetId);

        CqPacket resp = new CqPacket(packet.getCCode());

        if (player == null)
        {
            Player.sendErrorFly(session, D._T(D.player_0001));
            return;
        }

        if (!player.isReady())
        {
            throw new IllegalArgumentException("pid=" + player.getInstanceId() + "," + player.getName()
                    + " is not ready");
        }

        if (target == null)
        {
            Player.sendErrorFly(session, D._T(D.stall_0011));
            return;
        }

        // 交易对象死亡
        if (!target.isAlive())
        {
            player.sendFlyMsg(packet.getCCode(), D._T(D.trade_0013));
            return;
        }

        // updateTradeState is called on any existing Trade on both sides before isTrading is read
        // below, so the busy checks see the state it leaves behind.
        if (player.getTrade() != null)
            player.getTrade().updateTradeState();
        if (target.getTrade() != null)
            target.getTrade().updateTradeState();

        // 对方有交易
        if (target.getTrade() != null && target.getTrade().isTrading())
        {
            player.sendError(packet.getCCode(), D._T(D.trade_0001));
            return;
        }

        // 自己有交易
        if (player.getTrade() != null && player.getTrade().isTrading())
        {
            player.sendError(packet.getCCode(), D._T(D.trade_0002));
            return;
        }

        // Range is compared on squared distance, so 25.0 means five units. Offsets of 3 and 4 give
        // 9 + 16 = 25 and pass, while offsets of 3 and 4.1 give about 25.8 and are refused.
        float dis = player.getPosition().distanceSquared(target.getPosition());
        if (dis > 25.0F) {
            player.sendError(packet.getCCode(), D._T(D.trade_0014));
            return;
        }

        resp = new CqPacket((short) 3044);
        resp.put("playerId", player.getId());
        resp.put("name", player.getName());
        target.send(resp);

        // Both new Trades are flagged as trading straight away, so a further findTrade involving
        // either player is refused while the flag stays set.
        player.setTrade(new Trade(player));
        player.getTrade().setTrading(true);
        target.setTrade(new Trade(target));
        target.getTrade().setTrading(true);

        log.info("targetId[{}]", packet.getCCode(), player, target.getId());
    }

    /**
     * Accepts a request from otherId. The source must be online and alive, must still be flagged
     * as trading, and must be either unpaired or already paired with this player. The acceptor's
     * Trade is the one findTrade created for both sides.
     */
    @OP(code = 3045)
    public void acceptTrade(CqPacket packet, ClientSession session) {

        int sourceId = packet.getInt("otherId");
        Player player = (Player) session.getClient();
        Player source = ObjectAccessor.getPlayer(sourceId);

        CqPacket resp = new CqPacket(packet.getCCode());

        if (player == null)
        {
            Player.sendErrorFly(session, D._T(D.player_0001));
            return;
        }

        // 交易对象离线
        if (source == null)
        {
            player.sendFlyMsg(packet.getCCode(), D._T(D.trade_0015));
            return;
        }

        // 交易对象死亡
        if (!source.isAlive())
        {
            player.sendFlyMsg(packet.getCCode(), D._T(D.trade_0013));
            return;
        }

        Trade srcTrade = source.getTrade();
        // 对方没有在交易
        if (srcTrade == null || !srcTrade.isTrading())
        {
            player.sendFlyMsg(packet.getCCode(), D._T(D.trade_0013));
            return;
        }

        // A null target passes, as for a Trade that is not yet paired. A non-null target that
        // names another player means the source is bound elsewhere, so the accept is refused.
        if (srcTrade.getTarget() != player && srcTrade.getTarget() != null)
        {
            player.sendFlyMsg(packet.getCCode(), D._T(D.trade_0013));
            return;
        }

        if (!player.isReady())
        {
            throw new IllegalArgumentException("pid=" + player.getInstanceId() + "," + player.getName()
                    + " is not ready");
        }

        // 距离过远
        float dis = player.getPosition().distanceSquared(source.getPosition());
        if (dis > 25.0F) {
            player.sendError(packet.getCCode(), D._T(D.trade_0014));
            return;
        }

        // The acceptor gets an empty reply on the request opcode. The source is told with opcode
        // 3047, which carries the acceptor's id and name.
        player.send(resp);

        resp = new CqPacket((short) 3047);
        resp.put("roleId", player.getId());
        resp.put("name", player.getName());

        // Each Trade is given the partner first and its owner second. confirmTrade later requires
        // each side's getTarget() to name the other player.
        player.getTrade().startTrading(source, player);
        source.getTrade().startTrading(player, source);

        source.send(resp);

        log.info("srcId[{}]", packet.getCCode(), player, source.getId());

    }

    /**
     * Refuses a request from otherId. The refusal is rejected only when the source's Trade is
     * bound to a player other than this one. Otherwise both Trades are ended and the source gets a
     * fly message.
     */
    @OP(code = 3046)
    public void denyTrade(CqPacket packet, ClientSession session) {

        int sourceId = packet.getInt("otherId");
        Player player = (Player) session.getClient();
        Player source = ObjectAccessor.getPlayer(sourceId);

        CqPacket resp = new CqPacket(packet.getCCode());

        if (player == null || source == null)
        {
            Player.sendErrorFly(session, D._T(D.player_0001));
            return;
        }

        if (source.getTrade() != null && source.getTrade().getTarget() != null && source.getTrade().getTarget() != player)
        {
            player.sendFlyMsg(packet.getCCode(), D._T(D.trade_0013));
            return;
        }

        player.send(resp);
        resp = new CqPacket((short) 3047);

        player.getTrade().endTrading(player);
        source.getTrade().endTrading(source);

        source.sendFlyMsg(packet.getCCode(), D._T(D.trade_0016));

        log.info("srcId[{}]", packet.getCCode(), player, source.getId());

    }

    /**
     * Moves count units of a bag item into the trade offer. The offer must be unlocked and count
     * must be positive. The item must match the grid, the item id and the instance id, must not be
     * bound, and the trade needs at least one empty grid.
     */
    @OP(code = 3048)
    public void putGoods(CqPacket packet, ClientSession session) {

        int itemId = packet.getInt("itemId");
        int count = packet.getInt("count");
        int instanceId = packet.getInt("instId");
        int targetId = packet.getInt("otherId");
        int bagGridId = packet.getInt("gridId");

        Player player = (Player) session.getClient();
        Player target = ObjectAccessor.getPlayer(targetId);

        CqPacket resp = new CqPacket(packet.getCCode());

        if (player == null || target == null)
        {
            Player.sendErrorFly(session, D._T(D.player_0001));
            return;
        }

        if (!player.isReady())
        {
            throw new IllegalArgumentException("pid=" + player.getInstanceId() + "," + player.getName()
                    + " is not ready");
        }

        if (player.getTrade().isLock())
        {
            player.sendError(packet.getCCode(), D._T(D.trade_0005));
            return;
        }

        GameItem item = null;
        // The item reference is taken before the bag removal so the same object can be put into
        // the trade afterwards.
        item = player.getBag().getGameItem(bagGridId, itemId, instanceId);
        if (count <= 0 || item == null || item.getInstanceId() != instanceId)
        {
            player.sendError(packet.getCCode(), D._T(D.trade_0006));
            return;
        }

        // 检查物品是否可交易
        if (item.isBind)
        {
            player.sendError(packet.getCCode(), D._T(D.trade_0007));
            return;
        }

        // 检查交易栏是否有空格子
        int num = player.getTrade().getNullGrid();
        if (num < 1)
        {
            player.sendError(packet.getCCode(), D._T(D.trade_0017));
            return;
        }

        // 从包裹中删除物品
        PlayerTransaction tx = player.newTransaction("trade_putGoods");
        boolean isCommit = false;
        try
        {
            player.getBag().removeGridGameItem(bagGridId, itemId, instanceId, count, tx, true);
            tx.commit();
            isCommit = true;
        }
        catch (Exception e)
        {
            log.error("[TRADE-PUTGOODS]" + e.toString());
            tx.rollback();
        }

        if (!isCommit)
        {
            player.sendError(packet.getCCode(), D._T(D.trade_0006));
            return;
        }

        // 物品放入交易
        int gridId = player.getTrade().putItem(item, count);
        resp.put("itemId", itemId);
        resp.put("instId", instanceId);
        resp.put("num", count);
        resp.put("gridId", gridId);

        if (item instanceof GameEquip)
        {
            resp.put("equip", ((GameEquip) item).makeSubData());
        }

        player.send(resp);
        resp = new CqPacket((short) 3049);
        resp.put("itemId", itemId);
        resp.put("instId", instanceId);
        resp.put("num", count);
        resp.put("gridId", gridId);
        if (item instanceof GameEquip)
        {
            resp.put("equip", ((GameEquip) item).makeSubData());
        }

        target.send(resp);

        log.info("itemId[{}]count[{}]targetId[{}]", packet.getCCode(), player, itemId, count, target.getId());
    }

    /**
     * Takes an offered item back into the bag. The offer must be unlocked. If removeItem returns
     * null, the handler ends silently with no reply.
     */
    @OP(code = 3050)
    public void removeGoods(CqPacket packet, ClientSession session) {

        int itemId = packet.getInt("itemId");
        int count = packet.getInt("count");
        int instanceId = packet.getInt("instId");
        int targetId = packet.getInt("otherId");
        int gridId = packet.getInt("gridId");

        Player player = (Player) session.getClient();
        Player target = ObjectAccessor.getPlayer(targetId);

        CqPacket resp = new CqPacket(packet.getCCode());

        if (player == null || target == null)
        {
            Player.sendErrorFly(session, D._T(D.player_0001));
            return;
        }

        if (!player.isReady())
        {
            throw new IllegalArgumentException("pid=" + player.getInstanceId() + "," + player.getName()
                    + " is not ready");
        }

        if (player.getTrade().isLock())
        {
            player.sendError(packet.getCCode(), D._T(D.trade_0005));
            return;
        }

        // 从交易中删除物品
        GameItem item = null;
        item = player.getTrade().removeItem(itemId, count, gridId, instanceId);

        if (item == null)
            return;

        // 重新放入包裹中
        PlayerTransaction tx = player.newTransaction("trade_removeGoods");
        boolean isCommit = false;
        try
        {
            // A false return from addGameItem is turned into an exception, so a full bag takes the
            // same rollback path as any other failure.
            if (!player.getBag().addGameItem(item, count, tx, true))
                throw new IllegalStateException("bag is full");
            tx.commit();
            isCommit = true;
        }
        catch (Exception e)
        {
            log.error("[TRADE-PUTGOODS]" + e.toString());
            tx.rollback();
        }

        if (!isCommit)
        {
            // On failure the item goes back into the trade, so it is not missing from both the bag
            // and the offer. The owner then gets an error and the partner gets no notice.
            player.getTrade().putItem(item, count);
            player.sendError(packet.getCCode(), D._T(D.trade_0006));
            return;
        }

        // Only the grid id is sent: to the owner on the request opcode and to the partner as 3051.
        resp.put("gridId", gridId);
        player.send(resp);
        resp = new CqPacket((short) 3051);
        resp.put("gridId", gridId);
        target.send(resp);

        log.info("itemId[{}]count[{}]targetId[{}]", packet.getCCode(), player, itemId, count, target.getId());

    }

    /**
     * Offers an amount of one currency. Only GOLD and DIAMOND_UNBIND are accepted, and the amount
     * must lie between 0 and the player's balance and not exceed 999999. For example, with a
     * balance of 2000000 an offer of 1500000 passes the balance test but fails the cap, while 0 is
     * allowed.
     */
    @OP(code = 3052)
    public void putCoin(CqPacket packet, ClientSession session) {

        int type = packet.getInt("type");
        int count = packet.getInt("count");
        int targetId = packet.getInt("otherId");

        Player player = (Player) session.getClient();
        Player target = ObjectAccessor.getPlayer(targetId);

        CqPacket resp = new CqPacket(packet.getCCode());

        if (player == null || target == null)
        {
            Player.sendErrorFly(session, D._T(D.player_0001));
            return;
        }

        if (player.getTrade().isLock())
        {
            player.sendError(packet.getCCode(), D._T(D.trade_0005));
            return;
        }

        if (type != RewardType.GOLD.getValue() && RewardType.DIAMOND_UNBIND.getValue() != type)
        {
            player.sendError(packet.getCCode(), D._T(D.trade_0008));
            return;
        }

        // No currency is deducted in this handler. The balance is only read for the range check,
        // and the amount goes to the Trade through putToken.
        int allCount = player.getTokenCurrency(RewardType.getType(type));
        if (count < 0 || count > allCount)
        {
            player.sendError(packet.getCCode(), D._T(D.trade_0009));
            return;
        }

        if (count > 999999)
        {
            player.sendError(packet.getCCode(), D._T(D.trade_0018));
            return;
        }

        player.getTrade().putToken(type, count);

        resp.put("type", type);
        resp.put("count", count);
        player.send(resp);
        resp = new CqPacket((short) 3053);
        resp.put("type", type);
        resp.put("count", count);
        target.send(resp);

        log.info("token[{}][{}]targetId[{}]", packet.getCCode(), player, type, count, target.getId());

    }

    /**
     * Locks the caller's own offer. Both players must be trading, and a repeated lock returns with
     * no reply. Once locked, putGoods, removeGoods and putCoin refuse changes, and confirmTrade
     * needs both sides locked.
     */
    @OP(code = 3054)
    public void lockTrade(CqPacket packet, ClientSession session) {

        int targetId = packet.getInt("otherId");

        Player player = (Player) session.getClient();
        Player target = ObjectAccessor.getPlayer(targetId);

        CqPacket resp = new CqPacket(packet.getCCode());

        if (player == null || target == null)
        {
            Player.sendErrorFly(session, D._T(D.player_0001));
            return;
        }

        // 判断是否在交易
        if (!player.getTrade().isTrading() || !target.getTrade().isTrading())
        {
            player.sendError(packet.getCCode(), D._T(D.trade_0010));
            return;
        }
        // 已经锁定交易
        if (player.getTrade().isLock())
        {
            return;
        }

        player.getTrade().setLock(true);
        resp.put("isLock", true);
        player.send(resp);
        resp = new CqPacket((short) 3055);
        resp.put("isLock", true);
        target.send(resp);

        log.info("targetId[{}]", packet.getCCode(), player, target.getId());
    }

    /**
     * Confirms a locked trade. Both sides must be trading, paired with each other and locked, and
     * a repeated confirm is refused. The first player to confirm only sets their own flag; the
     * second one settles the exchange.
     */
    @OP(code = 3056)
    public void confirmTrade(CqPacket packet, ClientSession session) {

        int targetId = packet.getInt("otherId");

        Player player = (Player) session.getClient();
        Player target = ObjectAccessor.getPlayer(targetId);

        CqPacket resp = new CqPacket(packet.getCCode());

        if (player == null || target == null)
        {
            Player.sendErrorFly(session, D._T(D.player_0001));
            return;
        }

        // 判断是否在交易
        if (!player.getTrade().isTrading() || !target.getTrade().isTrading()
                || player.getTrade().getTarget() != target || target.getTrade().getTarget() != player)
        {
            player.sendError(packet.getCCode(), D._T(D.trade_0010));
            return;
        }

        // 判断是否锁定交易
        if (!player.getTrade().isLock() || !target.getTrade().isLock())
        {
            player.sendError(packet.getCCode(), D._T(D.trade_0012));
            return;
        }

        // 已经确定交易
        if (player.getTrade().isConfirmed())
        {
            player.sendError(packet.getCCode(), D._T(D.trade_0011));
            return;
        }

        player.getTrade().setConfirmed(true);
        // 完成交易
        if (target.getTrade().isConfirmed())
        {
            // One id from the ID_TRADE sequence is narrowed to int and passed to both gainBenefit
            // calls, so both sides of the exchange record the same trade id.
            IDServiceEx idService = ServiceContainer.getDefault().get(IDServiceEx.class);
            int tradeId = (int) idService.getIDSequence("ID_TRADE").getNextID();

            player.getTrade().gainBenefit(tradeId);
            target.getTrade().gainBenefit(tradeId);

            // Both trades are ended before the 3057 packet is sent, and the same packet object
            // goes to both players.
            player.getTrade().endTrading(player);
            target.getTrade().endTrading(target);

            resp = new CqPacket((short) 3057);
            player.send(resp);
            target.send(resp);
        }

    }

    /**
     * Cancels the caller's trade. With no Trade or no partner it returns silently. The cancel is
     * refused once both sides have confirmed. Otherwise both Trades are cancelled, the caller gets
     * an empty reply and the partner gets 3059.
     */
    @OP(code = 3058)
    public void cancelTrade(CqPacket packet, ClientSession session) {

        Player player = (Player) session.getClient();
        CqPacket resp = new CqPacket(packet.getCCode());

        if (player == null)
        {
            Player.sendErrorFly(session, D._T(D.player_0001));
            return;
        }

        Player target = player.getTrade() == null ? null : player.getTrade().getTarget();

        if (target == null)
            return;

        if (player.getTrade().isConfirmed() && target.getTrade().isConfirmed())
        {
            player.sendFlyMsg(packet.getCCode(), D._T(D.trade_0019));
            return;
        }

        player.getTrade().cancelTrading(player);
        target.getTrade().cancelTrading(target);

        player.send(resp);
        resp = new CqPacket((short) 3059);
        target.send(resp);

        log.info("targetId[{}]", packet.getCCode(), player, target.getId());

    }

    @Override
    public void shutdown() throws Exception {

    }

    @Override
    public int[] getEventTypes() {
        return new int[] { 604, 903 };
    }

    @Override
    public void handleEvent(Event event) {
        // For event 604 the player is the event source. For 903 the unit comes from param1, and
        // only units of type PLAYER are cancelled; other units are ignored.
        switch (event.type)
        {
        case 604:
            Player player = (Player) event.source;
            forceCancelTrade(player);
            break;
        case 903:
            MapUnit unit = (MapUnit) event.param1;
            if (unit != null && unit.getType() == GameObjectType.PLAYER)
            {
                forceCancelTrade((Player) unit);
            }
            break;
        default:
            break;
        }

    }

    /**
     * Cancels a trade from the server side, and does nothing unless the player's Trade exists and
     * is trading. The partner is read before the player's trade is cancelled, then cancelled in
     * turn and sent 3059. The player itself gets no packet.
     */
    public void forceCancelTrade(Player player)
    {
        Trade trade = player.getTrade();
        if (trade != null && trade.isTrading())
        {
            Player target = trade.getTarget();
            trade.cancelTrading(player);
            if (target != null && target.getTrade() != null)
            {
                target.getTrade().cancelTrading(target);
                CqPacket resp = new CqPacket((short) 3059);
                target.send(resp);
            }
        }
    }
}
