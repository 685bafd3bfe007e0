/*
 * Stands in for a player who went offline while being attacked. The constructor takes its
 * position, instance id, job, equipment body, direction, name, PK name type and computed battle
 * value from the Player. serialize sends these together with HP, MP, level, the alive flag and any
 * stall registered under the same instance id.
 */
package com.xy.world.obj;

import com.xy.def.GameObjectType;
import com.xy.def.PkNameType;
import com.xy.item.EquipmentBody;
import com.xy.item.ItemUtil;
import com.xy.item.trade.StallV2;
import com.xy.net.SubData;
import com.xy.service.StallService;
import com.xy.world.player.Player;

/**
 *
 * 脱机中玩家，脱机被别人打后退出游戏，换成这个对象继承到玩家。
 *
 */
public class OutlinePlayer extends BaseUnit {

    int job;
    EquipmentBody equips;

    // 在线变离线原因
    String cause;
    PkNameType pkNameType;
    //战斗力
    int power;

    public OutlinePlayer(Player player, String cause ) {
        super(GameObjectType.OUTLINE_PLAYER);
        this.cause = cause;
        setPosition(player.getX(),player.getZ(), true);
        // The player's own instance id is kept, so getId and the stall lookup in serialize use the
        // same key the player had.
        this.instanceId = player.getInstanceId();
        job = player.getJob();
        this.equips = player.getEquipmentBody();
        setDirection(player.getDirection());
        this.name = player.getName();
        this.pkNameType = player.getPkNameType();
        // The battle value is computed once here, so serialize keeps reporting the figure from the
        // moment the player went offline.
        power = ItemUtil.getBattleValue(player);
    }

    public String getCause() {
        return cause;
    }

    public int getId() {
        return instanceId;
    }

    public SubData serialize() {
        SubData sd = new SubData();
        sd.put("type", getType().getValue());
        sd.put("id", getId());
        sd.put("name", getName());
        sd.put("x", position.x);
        // The position's y component is sent to the client under the key "z".
        sd.put("z", position.y);
        sd.put("angle", getClientAngle());
        sd.put("instId", getInstanceId());
        sd.put("maxhp", maxHp);
        sd.put("hp", getHp());
        sd.put("maxmp", maxMp);
        sd.put("mp", getMp());
        sd.put("job", job);
        sd.put("level", level);
        sd.put("pkNameType", pkNameType.getValue());
        sd.put("alive", alive ? 1 : 0);
        // Stalls are keyed by instance id; with no stall, stallName is null and stallState is
        // false.
        StallV2 stall = StallService.stallV2Map.get(instanceId);
        sd.put("stallName", stall != null ? stall.getName() : null);
        sd.put("stallState", stall != null ? stall.isStall() : false);
        sd.put("equips", equips.makeSubData());
        sd.put("battlevalue", power);
        return sd;
    }
}
