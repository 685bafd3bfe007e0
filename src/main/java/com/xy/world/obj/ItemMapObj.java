/*
 * A dropped item lying on a map: owner, item config id, stack count, drop time and an optional
 * item instance. It sends itself to clients as SubData and removes itself after a configured time.
 * write and read persist it in a versioned binary layout.
 */
package com.xy.world.obj;

import com.xy.data.DataService;
import com.xy.def.GameObjectType;
import com.xy.item.GameItem;
import com.xy.item.ItemUtil;
import com.xy.net.SubData;

import jif.io.ByteStream;

/**
 * 物品地图实例
 *
 * @ClassName ItemMapObj
 */
public class ItemMapObj extends MapUnit {
	
	/**
	 * Written first by write; read accepts only this value.
	 */
	private static final int version = 0;

    /** 物品的配置Id */
    protected int itemId;
    
    protected int instanceId = -1;
    
    protected GameItem equip;
    
    protected int ownerId;

    protected int count;
    
    protected long time;

    /**
     * 构造函数
     * @param ownerId
     * @param itemId
     * @param count
     * @param equip
     */
    public ItemMapObj(int ownerId, int itemId, int count,GameItem equip){
        super(GameObjectType.ITEM);
        this.ownerId = ownerId;
        this.itemId = itemId;
        this.count = count;
        // Draws a fresh id from the shared ids counter, separate from the item config id returned
        // by getId.
        this.instanceId = ids.incrementAndGet();
        this.time = System.currentTimeMillis();
        this.equip = equip;
    }


 

    @Override
    public int getId(){
        return itemId;
    }

    public int getOwnerId(){
        return ownerId;
    }

    /**
     * 获取实例ID
     *
     * @return
     */
    @Override
    public int getInstanceId(){
        return instanceId;
    }

    /**
     * 获取物品堆叠数量
     *
     * @return
     */
    public int getCount(){
        return count;
    }

    public void setEquipItem(GameItem equip) {
        this.equip = equip;
    }
    
    @Override 
    public void update() {
          // The drop time and the clear time are added as milliseconds. For time 10000 and a clear
          // time of 60000, the item is removed at the first update after 70000.
          if (time + DataService.settings.getDrop_clearTime() < System.currentTimeMillis()) {
              getMap().removeObject(this);
          }
    }


    @Override
    public void onEnterVMap() {
        
    }


    @Override
    public void onLeaveVMap() {
        
    }
   
    @Override
    public MapUnit newMapUnit() {
        return null;
    }


    @Override
    public SubData serialize() {
        SubData sd = new SubData();
        sd.put("type", getType().getValue());
        sd.put("id", getId());
        sd.put("name", getName());
        sd.put("x", position.x);
        // The vector's y component is sent as the map's z coordinate.
        sd.put("z", position.y);
        sd.put("instId", getInstanceId());
        sd.put("count", count);
        sd.put("pId", this.ownerId);
        return sd;
    }
    
    @Override
    public void stopMoving() {
        
    }
    
    @Override
    public boolean canMove() {
        return false;
    }


    public long getTime() {
        return time;
    }


    public void setTime(long time) {
        this.time = time;
    }

    public GameItem getItem() {
        return equip;
    }

    /**
     * Layout: version, item id, owner id, count, x, y, drop time, then a flag: 0, or 1 followed by
     * the item's own data. read must consume fields in this same order.
     */
    public void write(ByteStream stream) throws Exception {
      stream.writeInt(version);
      stream.writeInt(this.itemId);
      stream.writeInt(this.ownerId);
      stream.writeInt(this.count);
      stream.writeFloat(this.position.x);
      stream.writeFloat(this.position.y);
      stream.writeLong(this.time);
      if (equip==null) {
          stream.writeInt(0);
      } else {
          stream.writeInt(1);
          equip.writeInfo(stream);
      }
    }
    
    public static ItemMapObj read(ByteStream stream) {
       int v = stream.readInt();
       // Any other version returns null without reading further.
       if (v==0) {
           int itemId = stream.readInt();
           int ownerId = stream.readInt();
           int count = stream.readInt();
           float x = stream.readFloat();
           float y = stream.readFloat();
           long time = stream.readLong();
           int flag = stream.readInt();
           ItemMapObj imo = null;
           // A positive flag means item data follows; it is read into a fresh item made from the
           // config id.
           if (flag>0) {
               GameItem equip = ItemUtil.createGameItem(itemId);
               equip.readInfo(stream);
               imo = ItemUtil.createItemMapObj(ownerId, itemId, count, equip);
           } else {
               imo = ItemUtil.createItemMapObj(ownerId, itemId, count);
           }
           imo.setPosition(x, y, true);
           // The saved drop time replaces the time the new object was given, so expiry still
           // counts from the original drop.
           imo.time = time;
           
           return imo;
       }
       return null;
    }
}
