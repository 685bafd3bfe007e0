/*
 * Keeps each ready player's view list in step with AOI events on one map and tells the client
 * about changes. Gains send packet 3025 with the serialized unit and losses send packet 3026 with
 * the unit's type and instance id, each only when addUnit returns true or the view list held the
 * unit. Added, entered and left events update both sides of the pair; removal updates only the
 * side that stays.
 */
package com.xy.aoi;

import com.xy.ObjectAccessor;
import com.xy.map.VMap;
import com.xy.net.CqPacket;
import com.xy.world.obj.MapUnit;
import com.xy.world.obj.OutlinePlayer;
import com.xy.world.player.Player;

import org.apache.log4j.Logger;

public class NormalVMapAOICallback implements AOICallback {

	private static final Logger log = org.apache.log4j.Logger.getLogger(NormalVMapAOICallback.class);
	
	private VMap map;
	
	public NormalVMapAOICallback(VMap map) {
		this.map = map;
	}
	
	@Override
	public void onAdded(AOIEntity self, AOIEntity added) {
		// Self pairs arise when a grid notifies about an entity already listed in it, and are
		// ignored here as in every handler.
		if(self == added)
			return;
		MapUnit selfObject = self.getMapUnit();
		MapUnit addedObject = added.getMapUnit();
		
		if(selfObject instanceof Player) {
			Player player = (Player) selfObject;
			// Players that are not ready are skipped, their view lists untouched.
			if(player.isReady()) {
				if(player.viewList.addUnit(addedObject)) {
					CqPacket resp = new CqPacket((short) 3025);
					resp.put("unit", addedObject.serialize());
					player.send(resp);			
				}
			}
		}
		
		if(addedObject instanceof Player) {
			Player player = (Player) addedObject;
			if(player.isReady()) {
				if(player.viewList.addUnit(selfObject)) {
					CqPacket resp = new CqPacket((short) 3025);
					resp.put("unit", selfObject.serialize());
					player.send(resp);		
				}
			}
		}
	}

	@Override
	public void onRemoved(AOIEntity self, AOIEntity removed, boolean isForced) {
		if(self == removed)
			return;
		MapUnit selfObject = self.getMapUnit();
		MapUnit removedObject = removed.getMapUnit();
		// A leaving OutlinePlayer never drops out of view, nor does a Player no longer found
		// through ObjectAccessor whose outlineCanSee is non-null.
		if(selfObject instanceof Player && selfObject.isReady()) {
			if(removedObject instanceof OutlinePlayer) {
				return;
			}else if(removedObject instanceof Player) {
				Player player = (Player)removedObject;
				if(ObjectAccessor.getPlayer(player.getId()) == null) {
					if(player.outlineCanSee() != null) {
						return;
					}
				}
			}
			Player player = (Player)selfObject;
			if(selfObject.isReady() && player.viewList.contains(removedObject)) {
				player.viewList.removeUnit(removedObject);
				CqPacket resp = new CqPacket((short) 3026);
				resp.put("type", removedObject.getType().getValue());
				resp.put("instId", removedObject.getInstanceId());
				player.send(resp);		
			}
			
		}
		if(removedObject instanceof Player) {
		}
	}

	@Override
	public void onEntered(AOIEntity self, AOIEntity entered) {
		if(self == entered)
			return;
		MapUnit selfObject = self.getMapUnit();
		MapUnit addedObject = entered.getMapUnit();
		
		// Same two-sided update as onAdded, with the moving unit's player handled first.
		if(addedObject instanceof Player) {
			Player player = (Player) addedObject;
			if(player.isReady()) {
				if(player.viewList.addUnit(selfObject)) {
					CqPacket resp = new CqPacket((short) 3025);
					resp.put("unit", selfObject.serialize());
					player.send(resp);
				}
			}
		}
		
		if(selfObject instanceof Player) {
			Player player = (Player) selfObject;
			if(player.isReady()) {
				if(player.viewList.addUnit(addedObject)) {
					CqPacket resp = new CqPacket((short) 3025);
					resp.put("unit", addedObject.serialize());
					player.send(resp);		
				}
			}
		}
		
	}

	@Override
	public void onLeft(AOIEntity self, AOIEntity left) {
		if(self == left)
			return;
		MapUnit selfObject = self.getMapUnit();
		MapUnit leftObject = left.getMapUnit();
		
		// Each side's packet names the other unit, so the moving player loses this unit and this
		// player loses the mover.
		if(leftObject instanceof Player) {
			CqPacket resp = new CqPacket((short) 3026);
			resp.put("type", selfObject.getType().getValue());
			resp.put("instId", selfObject.getInstanceId());
			Player player = (Player)leftObject;
			if(leftObject.isReady() && player.viewList.contains(selfObject)) {
				player.viewList.removeUnit(selfObject);
				player.send(resp);
			}
		}
		
		if(selfObject instanceof Player) {
			CqPacket resp = new CqPacket((short) 3026);
			resp.put("type", leftObject.getType().getValue());
			resp.put("instId", leftObject.getInstanceId());
			Player player = (Player)selfObject;
			if(selfObject.isReady() && player.viewList.contains(leftObject)) {
				player.viewList.removeUnit(leftObject);
				((Player) selfObject).send(resp);				
			}
		}
		
	}

	@Override
	public void onMoved(AOIEntity self, AOIEntity moved) {
	}

	@Override
	public void onTestAdded(AOIEntity self, AOIEntity added) {
		onAdded(self, added);
	}

	@Override
	public void onTestRemoved(AOIEntity self, AOIEntity entered) {
		// Test removals are always passed on as forced.
		onRemoved(self, entered, true);
	}
}
