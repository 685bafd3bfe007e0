/*
 * Represents a fixed, template-built unit that players talk to through handle. handle first runs
 * isAvailable, which checks for a valid id, the same map instance and the dialogue distance from
 * originalPos. It then takes a function class name from DataService by the Npc's template id and
 * funcId, instantiates it by reflection and runs it. The stop-moving, update and map enter/leave
 * hooks do nothing, canMove is always false, and serialize builds the client data for the unit.
 */
package com.xy.world.obj;

import com.xy.D;
import com.xy.data.DataService;
import com.xy.def.GameObjectType;
import com.xy.math.Vector2f;
import com.xy.net.CqPacket;
import com.xy.net.SubData;
import com.xy.npcFunction.NpcFunc;
import com.xy.template.NpcTemplate;
import com.xy.world.player.Player;

import java.lang.reflect.Constructor;

public class Npc extends MapUnit {
    int id;

    int instanceId;

    private Vector2f originalPos;

    private NpcTemplate template;

    public Npc(NpcTemplate template) {
        super(GameObjectType.NPC);
        this.id = template.getId();
        // id stays the template id, while instanceId draws the next value from the shared ids
        // counter, so every Npc built from the same template still gets its own instance number.
        this.instanceId = ids.incrementAndGet();
        this.template = template;
        float[] pos = template.getPoison();
        // originalPos stays null when the template gives fewer than two values;
        // setOriginalPos(float, float) and isAvailable both read it.
        if (pos != null && pos.length > 1) {
            originalPos = new Vector2f(template.getPoison()[0], template.getPoison()[1]);
        }
    }

    public String getName() {
        return template.getName();
    }

    public Vector2f getOriginalPos() {
        return originalPos;
    }

    public void setOriginalPos(float x, float y) {
        originalPos.x = x;
        originalPos.y = y;
    }

    public void setOriginalPos(Vector2f originalPos) {
        this.originalPos = originalPos;
    }

    /**
     * Builds a fresh Npc from the same template, which therefore gets a new instanceId and its
     * template position.
     */
    public MapUnit newMapUnit() {
        return new Npc(template);
    }

    public NpcTemplate getTemplate() {
        return template;
    }

    public boolean handle(Player player, CqPacket packet, Object obj) throws Exception {
        boolean success = true;
        // notify is false here, so a distance failure sends no message, but the invalid-id and
        // wrong-instance checks still send their errors.
        success = isAvailable(player, false);
        int funcId = packet.getInt("funcId");
        funcId = (funcId == -1 ? 1 : funcId);// -1时默认执行第一个功能
        if (!success) return false;
        // 根据funcId取得对应脚本，超出范围则失败
        String[] funcClazzs = DataService.instance.npcFunctionClazzs.get(id);
        // Only the last two digits pick the function, counted from 1. For example, with three
        // classes, funcId 203 gives 3 and runs funcClazzs[2], while funcId 100 gives 0 and fails.
        if (funcId % 100 >= 1 && funcId % 100 <= funcClazzs.length) {
            funcId %= 100;
            // A new NpcFunc is created on every call through its public no-argument constructor;
            // any reflection failure propagates through the method's throws clause.
            Class<?> clazz = Class.forName(funcClazzs[funcId - 1]);
            Constructor<?> construct = clazz.getConstructor();
            NpcFunc function = (NpcFunc) construct.newInstance();
            success = function.handle(player, packet, obj);
        } else {
            return false;
        }
        return success;
    }

    public boolean isAvailable(Player player, boolean notify) {
        if (id == -1) {
            player.sendError(0, D._T(D.npc_0037));
            return false;
        }
        if (player.getMap().getInstanceId() != map.getInstanceId()) {
            player.sendError(0, D._T(D.npc_0038));
            return false;
        }
        int disLimit = DataService.settings.getDialoguedistance();
        // The limit is squared to match distanceSquared, which avoids a square root; a dialogue
        // distance of 5 compares against 25.
        disLimit *= disLimit;
        if (player.getPosition().distanceSquared(originalPos) > disLimit) {
            if (notify)
                player.sendError(0, D._T(D.npc_0039));
            return false;
        }
        return true;
    }

    public void stopMoving() {
    }

    public boolean canMove() {
        return false;
    }

    public void update() {

    }

    public void onEnterVMap() {

    }

    public void onLeaveVMap() {

    }

    public SubData serialize() {
        SubData sd = new SubData();
        sd.put("type", getType().getValue());
        sd.put("id", getId());
        sd.put("name", getName());
        sd.put("x", position.x);
        sd.put("z", position.y);
        sd.put("angle", getClientAngle());
        sd.put("instId", getInstanceId());
        return sd;
    }

    public int getId() {
        return id;
    }

    public int getInstanceId() {
        return instanceId;
    }
}
