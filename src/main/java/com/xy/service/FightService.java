/*
 * Handles combat and world-interaction packets from clients: combat mode, movement, direct skill
 * use, projectile skill start and hit, ground-item pickup, and coordinate teleport. Each handler
 * takes the Player bound to the session, checks readiness and life, then acts on the player or its
 * map. The skill handlers share player.skillList.lastUseSkillTime as a minimum gap between any two
 * skill uses, checked before each skill's own cooldown. Pickups are throttled per player through
 * lastPickTimes. Projectile skills span two packets: 3135 creates a Component under an instance
 * id, and 3136 applies damage only while the player still holds a valid component under that id.
 */
package com.xy.service;

import com.xy.D;
import com.xy.data.DataService;
import com.xy.def.CombatMode;
import com.xy.def.EquipPlace;
import com.xy.def.RewardType;
import com.xy.def.TeleportationLimitType;
import com.xy.def.TeleportationType;
import com.xy.item.GameItem;
import com.xy.item.ItemUtil;
import com.xy.item.NoEnoughGameItemException;
import com.xy.item.PlayerTransaction;
import com.xy.log.LogDecorator;
import com.xy.log.SLog;
import com.xy.math.Vector2f;
import com.xy.net.CqPacket;
import com.xy.team.Team;
import com.xy.template.TeleportationTemplate;
import com.xy.world.combat.CombatContext;
import com.xy.world.obj.CombatUnit;
import com.xy.world.obj.Component;
import com.xy.world.obj.ItemMapObj;
import com.xy.world.obj.MapUnit;
import com.xy.world.player.Player;
import com.xy.world.skill.ActionSkill;
import com.xy.world.skill.Skill;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import jif.net.ClientSession;
import jif.packethandler.OP;
import jif.packethandler.OPHandler;
import jif.service.Service;
import jif.transaction.NoEnoughValueException;
import jif.util.Time;

@OPHandler
public class FightService implements Service {
    private static final LogDecorator log = new LogDecorator(FightService.class);
    /**
     * Weak keys let an entry vanish once its Player is no longer referenced elsewhere, and the
     * synchronized wrapper guards access from concurrent sessions. The value is Time.currTime at
     * the player's last pickup attempt that reached the transaction, whether it succeeded or
     * failed.
     */
    private final Map<Player, Integer> lastPickTimes = Collections.synchronizedMap(new WeakHashMap<Player, Integer>());
    /**
     * Read once from settings when the class loads, and compared against Time.currTime, so it uses
     * that clock's units.
     */
    public static final int INTERVAL_TIME = DataService.settings.getPick_spaceTime();//间隔时间
    /**
     * Added to the drop time and compared with System.currentTimeMillis, so it is in the same
     * units as ItemMapObj.getTime.
     */
    public static final int DROP_PROTECTTIME = DataService.settings.getDrop_protectTime();//掉落物保护时间
    /**
     * Compared with a squared distance, so a limit of 1 also means a distance of 1.
     */
    public static final float DIS = 1;
    @Override
    public void startup() throws Exception {
    }

    @Override
    public void shutdown() throws Exception {
    }

    /**
     * An unknown mode id leaves the player's mode unchanged, but the requested value is still
     * echoed back.
     */
    @OP(code=3141)
    public void combatMode(CqPacket packet, ClientSession session){
        Player player = (Player) session.getClient();
        int mode = packet.getInt("mode");
        CombatMode cm =CombatMode.getType(mode);
        if(cm != null) {
            player.setCombatMode(cm);
        }

        CqPacket resp = new CqPacket(packet.getCCode());
        resp.put("mode",mode);
        player.send(resp);
    }


    /**
     * Requests from a missing, unready, dead or immobile player are dropped without a reply. s ==
     * 1 marks the position as a stop point.
     */
    @OP(code = 3133)
    public void roleMove(CqPacket packet, ClientSession session) {
        Player player = (Player) session.getClient();
        if (player == null) {
            return;
        }

        if (!player.isReady()) {
            SLog.info("Exception: pid=" + player.getInstanceId() + "," + player.getName() + " is not ready");
            return;
        }

        if (!player.isAlive()) {
            return;
        }

        if (!player.canMove()) {
            return;
        }

        float x = packet.getFloat("x");
        float z = packet.getFloat("z");
        float angle = packet.getFloat("a");
        boolean stop = packet.getInt("s") == 1;

        player.setAngle(angle - 90);

        player.setPosition(x, z, stop);

    }


    /**
     * Checks run in this order: minimum gap, skill ownership, MP, then the skill's own cooldown.
     * Each failure sends its own error.
     */
    @OP(code = 3134)
    public void attack(CqPacket packet, ClientSession session) {
        Player player = (Player) session.getClient();
        if (!player.isReady()) {
            throw new IllegalArgumentException("pid=" + player.getInstanceId() + "," + player.getName() + " is not ready");
        }

        int skillId = packet.getInt("s");
        float angle = packet.getFloat("a");
        float x = packet.getFloat("x");
        float z = packet.getFloat("z");//z是y.

        int targetInstId = packet.getInt("t");
        log.info("[USESKILL]PID["+player.getInstanceId()+"]SKILLID["+skillId+"]X["+x+"]Z["+z+"]CLIENTANGLE["+angle+"]TARGETID["+targetInstId+"]TRY");

        Vector2f targetPos = null;
        // The facing is applied before the life check, so it is updated even when the skill is
        // then refused.
        player.setAngle(angle - 90);

        // An x of 0 (or any x up to 0.0001) is read as "no ground point", and the skill goes only
        // at the target unit, if there is one.
        if (x > 0.0001f) {
            targetPos = new Vector2f(x, z);//默认(0,0)会是中心点,一般不会有技能对x,y等于0点使用.
        }

        if (!player.isAlive()) {
            return;
        }

        long ctm = System.currentTimeMillis();
        long elapse = ctm - player.skillList.lastUseSkillTime;
        // Example: last use at 1000 ms, now 1150 ms, a setting of 200 gives elapse 150, so the
        // request is refused with fight_0004.
        if (elapse < DataService.settings.getSkill_CdTime()) {
            log.info("useSkill error: pid=" + player.getInstanceId() + ", elapse=" + elapse); //有时频率过快,客户端还没有受到错误信息可能会在这里打印..
            //通知客户端.
            player.sendError(packet.getCCode(),D._T(D.fight_0004));
            return;
        }

        CombatUnit target = null;
        if (targetInstId > 0) {
            target = combatUnitAt(player, targetInstId);
        }

        ActionSkill actionSkill = player.getSkill(skillId);
        if (actionSkill == null) {
            //无此技能.
            player.sendError(packet.getCCode(),D._T(D.fight_0003));
            return;
        }
        Skill skill = actionSkill.getSkill();
        if (player.getMp() < skill.getMpCost()) {
            player.sendError(packet.getCCode(),D._T(D.fight_0001));
            return;
        }

        // Stamped after the MP check but before the cooldown check, so a request refused for
        // cooldown still restarts the gap timer.
        player.skillList.lastUseSkillTime = ctm;

        if (actionSkill.isCDing()) {
            player.sendError(packet.getCCode(),D._T(D.fight_0002));
            return;
        }

        boolean isUse = player.useSkill(actionSkill, target, targetPos);//有坐标则是对地上使用范围技能.
        // On success the weapon loses durability, properties are recalculated only when decDuravle
        // reports true, and then MP is deducted. When useSkill returns false, the attempt is
        // broadcast instead and no MP is spent.
        if(isUse) {
            log.info("[USESKILL]PID["+player.getInstanceId()+"]SKILLID["+skillId+"]TARGETID["+targetInstId+"]OK");
            if(player.equipmentBody.decDuravle(EquipPlace.WEAPON)){
                player.refreshProperties(false);
            }
            player.decMp(skill.getMpCost(), false);
        }else{
            player.broadcastUseSkill(skillId,targetInstId,x,z);
        }
    }

    /**
     * Starts a projectile skill. The checks match attack, but here the gap timer is stamped only
     * after all checks pass.
     */
    @OP(code = 3135)
    public void traAttackStart(CqPacket packet, ClientSession session) {
        Player player = (Player) session.getClient();
        Objects.requireNonNull(player,"player cannot be null");
        if (!player.isReady()) {
            throw new IllegalArgumentException("pid=" + player.getInstanceId() + "," + player.getName() + " is not ready");
        }
        int skillId = packet.getInt("skillId");
        int instanceId = packet.getInt("instId");
        int targetId = packet.getInt("target");

        if (!player.isAlive()) {
            return;
        }

        long ctm = System.currentTimeMillis();
        long elapse = ctm - player.skillList.lastUseSkillTime;
        if (elapse < DataService.settings.getSkill_CdTime()) {
            SLog.info("useSkill error: pid=" + player.getInstanceId() + ", elapse=" + elapse);
            //通知客户端.
            player.sendError(packet.getCCode(),D._T(D.fight_0004));
            return;
        }

        CombatUnit target = null;
        if (targetId > 0) {
            target = combatUnitAt(player, targetId);
        }

        ActionSkill actionSkill = player.getSkill(skillId);

        if (actionSkill == null) {
            player.sendError(packet.getCCode(),D._T(D.fight_0003));
            return;
        }
        // For group 104, a target with a higher level than the player refuses the skill. The error
        // goes out under code 3004, not the request's code.
        if(actionSkill.getGroupId() == 104){
            if(target != null && player.getLevel()<target.getLevel()){
                player.sendError(3004,D._T(D.player_0002));
                return;
            }
        }
        Skill skill = actionSkill.getSkill();
        if (player.getMp() < skill.getMpCost()) {
            player.sendError(packet.getCCode(),D._T(D.fight_0001));
            return;
        }

        if (actionSkill.isCDing()) {
            player.sendError(packet.getCCode(),D._T(D.fight_0002));
            return;
        }

        player.skillList.lastUseSkillTime = ctm;

        // MP is charged only when a projectile Component is returned.
        Component ct = player.useBallisicSkill(actionSkill, target,instanceId);
        if (ct!=null) {
            log.info("[USESKILL]PID["+player.getInstanceId()+"]SKILLID["+skillId+"]TARGETID["+targetId+"]OK");
            player.decMp(skill.getMpCost(), false);
        }
    }

    //导弹等没有cd的点到即会生效的技能
    @OP(code = 3136)
    public void traAttackHit(CqPacket packet, ClientSession session) {
        Player player = (Player) session.getClient();
        Objects.requireNonNull(player,"player cannot be null");
        if (!player.isReady()) {
            throw new IllegalArgumentException("pid=" + player.getInstanceId() + "," + player.getName() + " is not ready");
        }
        int skillId = packet.getInt("skillId");
        int instanceId = packet.getInt("instId");
        int targetInstId = packet.getInt("target");

        // Only a component the player still holds under this instance id can land a hit. This step
        // checks no gap, MP or cooldown, because those were paid at 3135.
        Component cc = player.getComponent(instanceId);
        if(cc == null){
            return;
        }
        CombatUnit target = null;
        if (targetInstId > 0) {
            target = combatUnitAt(player, targetInstId);
        }

        ActionSkill actionSkill = player.getSkill(skillId);
        if (actionSkill == null) {
            player.sendError(packet.getCCode(),D._T(D.fight_0003));
            return;
        }
        Skill skill = actionSkill.getSkill();

        // Damage is worked out by CombatContext only while the component is still valid. An
        // invalid component is ignored silently.
        if(cc.isValid()) {
            CombatContext context = new CombatContext(player, target,skill);
            context.calculateAttack();

            log.info("[SKILLHIT]PID["+player.getInstanceId()+"]SKILLID["+skillId+"]TARGETID["+targetInstId+"]OK_"+Time.currTime);


        }
    }

    @OP(code = 3042)
    public void pickItem(CqPacket packet, ClientSession session) {
        Player player = (Player) session.getClient();
        CqPacket resp = new CqPacket(packet.getCCode());
        // With no player there is no Player to send through, so the code is set on the response
        // through the session.
        if (player == null) {
            resp.setCode(217,session);
            return;
        }

        if(!player.isAlive()){
            return;
        }

        if (!player.isReady()) {
            throw new IllegalArgumentException("pid=" + player.getInstanceId() + "," + player.getName() + " is not ready");
        }

        int gridid = packet.getInt("gridId");
        MapUnit mapunit = player.getMap().getObject(gridid);
        if (mapunit ==null) {
            player.sendFlyMsg(packet.getCCode(),D._T(D.npc_0033));
            resp.send(session);
            return;
        }

        // Only ground items are handled, and other unit types get no reply.
        if(mapunit instanceof ItemMapObj) {
            Integer lastPick = lastPickTimes.get(player);
            // Example: last pick at 1000, an interval of 500, and now 1400 gives 1000 > 900, so
            // the request is ignored without a reply.
            if (lastPick != null && lastPick > Time.currTime - INTERVAL_TIME) {  //短时间内 的请求  忽略
                return;
            }
            ItemMapObj imo = (ItemMapObj) mapunit;
            if(imo.getMap().getId()!=player.getMap().getId()){//地图不对
                return;
            }
            boolean freeCount = player.getBag().capacityIsEnough(imo.getId(), 1);
            if (!freeCount) {
                player.sendError(packet.getCCode(),D._T(D.buy_0001));
                return;
            }

            // An owner id of -1 marks an unowned drop that anyone may pick up. Any other owner
            // goes through isPick.
            if (imo.getOwnerId() != -1 && !isPick(player,imo))  {
                player.sendError(packet.getCCode(),D._T(D.item_0004));
                return;
            }
            float dis = imo.position.distanceSquared(player.position);//开根号 掉  考虑优化
            if(dis>DIS){
                return;
            }

            // The bag change is committed before the object is removed from the map. On any
            // exception the change is rolled back, but the throttle is still stamped, and a
            // response is sent in both cases.
            PlayerTransaction tx = player.newTransaction("pickup");
            try {
                GameItem item = ItemUtil.createGameItem(imo.getId());
                // An unowned drop that carries its own item instance hands over that instance.
                // Otherwise a fresh item is built from the template id.
                if (imo.getOwnerId() == -1 && imo.getItem() !=null) {
                    item = imo.getItem();
                }
                player.getBag().addGameItem(item, imo.getCount(), tx, true);
                tx.commit();

                imo.getMap().removeObject(imo);
                imo = null;

                lastPickTimes.put(player, Time.currTime);
            } catch (Exception e) {
                tx.rollback();
                lastPickTimes.put(player, Time.currTime);
                e.printStackTrace();
            }
            resp.send(session);
        }

    }

    /**
     * On map 3004 only guild membership of the owner id decides. Elsewhere a drop owned by a
     * team-mate is always allowed. Any other non-owner must wait until the protection window ends:
     * with drop time 10000 and protection 30000, a request at 25000 is refused and one after 40000
     * is allowed.
     */
    public boolean isPick(Player player,ItemMapObj imo){
        if(imo.getMap().getId()==3004){//公会地图
            return player.isGuild(imo.getOwnerId());
        }

        if(TeamService.teamsMap.containsKey(player.getTeamId())){
            Team team = TeamService.teamsMap.get(player.getTeamId());
            if(team.contains(imo.getOwnerId())){
                return true;
            }
        }
        if((player.getInstanceId() != imo.getOwnerId()) && imo.getTime()+ DROP_PROTECTTIME > System.currentTimeMillis()){
            return false;
        }
        return true;
    }

    @OP(code = 3144)
    public void teleporMap(CqPacket packet, ClientSession session){
        Player player = (Player) session.getClient();

        Objects.requireNonNull(player,"Player cannot be null !!");
        if (!player.isReady()) {
            throw new IllegalArgumentException("pid=" + player.getInstanceId() + "," + player.getName() + " is not ready");
        }

        if(!player.isAlive()){
            return;
        }

        int teleId = packet.getInt("teleporId");
        TeleportationTemplate tt = (TeleportationTemplate)
                DataService.instance.getTemplate(TeleportationTemplate.class,teleId);
        if(tt == null){
            log.error("[TELEPORMAP]CASE[TeleportationTemplate is null]");
            return;
        }
        // Only coordinate-type teleports go through here, and only from the template's own
        // location map.
        if(tt.getTeleportationType() != TeleportationType.COORDINATE_TELE.getValue()){
            log.error("[TELEPORMAP]CASE[Teleportation type is not coordinate_tele !]");
            return;
        }

        int pLoc = tt.getLocationMap();
        if(player.getMapId() != pLoc){
            log.error("[TELEEPORMAP]CASE[The map player in cannot transfer to target map]");
            return;
        }

        int[] locPos = tt.getLocationCoordinate();
        int radius = tt.getRadii();
        radius *= radius;
        // The radius is squared to match distanceSquared, with one extra unit allowed. For radius
        // 3, a squared distance of 10 passes (10 - 9 = 1) and 10.5 fails.
        if(player.getPosition().distanceSquared(locPos[0],locPos[1]) - radius > 1){
            log.error("[TELEPORMAP]CASE[Player's position is not within radius]");
            return;
        }

        // Each row is [limit type, key, value]. Rows are checked in order, and their costs build
        // up in one transaction that is committed only after every row passes. A VIP, activity or
        // guild row ends the request with no message and no teleport.
        int[][] limit = tt.getTeleportationLimit();
        int mapId = tt.getTargetMap();
        int[] telePos = tt.getBornCoordinate();

        if(limit != null && limit.length > 0){
            PlayerTransaction tx = player.newTransaction("teleportation");
            try{
                int len = limit.length;
                for(int i = 0; i < len; i++){
                    int limitType = limit[i][0];
                    int key = limit[i][1];
                    int value = limit[i][2];
                    switch(TeleportationLimitType.getType(limitType)){
                        case LEVEL_LIMIT:
                        {
                            if(player.getLevel() < value){
                                player.sendFlyMsg(packet.getCCode(),D._T(D.npc_0006));
                                return;
                            }
                            break;
                        }
                        case TOKEN_CONSUME:
                        {
                            int count = player.getTokenCurrency(RewardType.getType(key));
                            if(count < value) {
                                player.sendFlyMsg(packet.getCCode(),D._T(D.npc_0004));
                                return;
                            }
                            player.decTokenCurrency(RewardType.getType(key),value,tx,true);
                            log.infoPlayer("accId[{}]mapId[{}]redToken[{}][{}]","transfer",player
                                ,player.getAccountId(),mapId,key,value);
                            break;
                        }
                        case ITEM_CONSUME:
                        {
                            int count = player.getBag().getGameItemCount(key);
                            if (count < value) {
                                player.sendFlyMsg(packet.getCCode(),D._T(D.npc_0007));
                                return;
                            }
                            player.getBag().removeGameItemIngoreInstanceId(key,value, tx, true);
                            break;
                        }
                        case VIP_LIMIT:
                        {
                            return;
                        }
                        case ACTIVITY_LIMIT:
                        {
                            return;
                        }
                        case GUILD_LIMIT:
                        {
                            return;
                        }
                    }
                }
                tx.commit();
            }catch (NoEnoughValueException| NoEnoughGameItemException e){
                e.printStackTrace();
                tx.rollback();
                return;
            }
        }

        // Without limit rows no transaction is opened and the player moves straight to the
        // template's born point on the target map.
        player.goMap(mapId, telePos[0], telePos[1]);
        log.infoPlayer("mapId[{}]pos[{},{}]","transfer",player,mapId,player.getX(),player.getY());
    }

    /** The map object with that instance id when it can fight, else null. */
    private static CombatUnit combatUnitAt(Player player, int instId) {
        // Looks only on the player's current map, so an id of a unit on another map resolves to
        // null.
        MapUnit obj = player.getMap().getObject(instId);
        return obj instanceof CombatUnit ? (CombatUnit) obj : null;
    }
}
