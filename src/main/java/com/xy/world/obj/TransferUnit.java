/*
 * A stationary teleport point built from a teleportation template and placed on a map. It reports
 * the template's id and name, gets a fresh instance id, never moves, and its enter, leave, update
 * and stop hooks do nothing. serialize sends its type, ids, position and a fixed dy of 0, and
 * newMapUnit returns null rather than a copy.
 */
package com.xy.world.obj;

import com.xy.def.GameObjectType;
import com.xy.net.SubData;
import com.xy.template.TeleportationTemplate;

public class TransferUnit extends MapUnit {
    protected int id;

    protected int instanceId;

    public TeleportationTemplate template;

    /**
     * Not assigned in this class, so it keeps its default false.
     */
    private boolean isStatic;

    public TransferUnit(TeleportationTemplate template) {
        super(GameObjectType.TRANSFER);
        this.id = template.getId();
        this.template = template;
        // id is the template id, while instanceId takes the next value of the shared ids counter.
        instanceId = ids.incrementAndGet();
    }

    public String getName() {
        return template.getName();
    }

    public boolean canMove() {
        return false;
    }

    public void onEnterVMap() {

    }

    public void onLeaveVMap() {

    }

    public boolean isStatic() {
        return isStatic;
    }

    public SubData serialize() {
        SubData sd = new SubData();
        sd.put("type", getType().getValue());
        sd.put("id", getId());
        sd.put("name", getName());
        sd.put("x", position.x);
        // The position's y component goes out under the key "z".
        sd.put("z", position.y);
        sd.put("dy", 0);
        sd.put("instId", getInstanceId());
        return sd;
    }

    @Override
    public void stopMoving() {

    }

    @Override
    public void update() {

    }

    public int getId() {
        return id;
    }

    public int getInstanceId() {
        return instanceId;
    }

    @Override
    public MapUnit newMapUnit() {
        return null;
    }
}
