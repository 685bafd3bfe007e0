/*
 * Common state and behaviour for buffs built from a BuffTemplate. The constructor copies the
 * template values, works out the end time and keeps GameObjectRef handles to the source and target
 * units. update fires IntervalEffect once per interval and returns true once the buff has run out.
 * The notify checks, based on the picture and the animation, decide who hears about the buff:
 * broardcast sends to the owner's map, sendBuff sends to one player, and serialize builds SubData
 * for a snapshot.
 */
package com.xy.world.buff;

import com.xy.ObjectAccessor;
import com.xy.cq.CqServer;
import com.xy.def.BuffType;
import com.xy.net.CqPacket;
import com.xy.net.SubData;
import com.xy.template.BuffTemplate;
import com.xy.world.obj.CombatUnit;
import com.xy.world.obj.GameObject;
import com.xy.world.obj.GameObjectRef;
import com.xy.world.obj.MapUnit;
import com.xy.world.player.Player;

import java.util.Random;

import jif.updater.Updatable;
import jif.util.StringUtil;
import jif.util.Time;

public abstract class AbstractBuff implements Buff,Updatable {
	
	protected int instanceId;
	protected int endTime;
	protected int id;
	protected String name;
	protected String animation;
	protected String buffPic;
	protected int lastTime;
	protected int time;
	protected BuffType buffType;
	protected int buffValue;
	protected float propRate;
	protected int propAttr;
	protected int interval;
	protected int targetType;
	protected String desc;
	protected int propTime;
	
	protected GameObjectRef source;
	protected GameObjectRef owner;
	protected boolean needUpdate;
	protected boolean outCombatValid;
	protected int effectRate = 10000;
	protected int beatflyDis;
	protected int keepOnDie;
	protected int keepRelive;
	
	protected static Random rnd = new Random();
	
	public AbstractBuff(BuffTemplate template,CombatUnit src,CombatUnit target) {
		
		this.id = template.getId();
		this.name = template.getName();
		this.time = template.getTime();
		
		this.buffType = BuffType.getType(template.getBuffType());
		this.buffValue = template.getBuffValue();
		this.interval = template.getInterval();
		this.targetType = template.getTargetType();
		this.desc = template.getBufferName();
		this.animation = template.getAnimation();
		this.buffPic = template.getBuffPic();
		this.keepOnDie = template.getDeadremove();
		this.keepRelive = template.getResurgentremove();
		
		// propTime lengthens the duration by target attribute rate[0] times rate[1]; for example,
		// attribute 50 with factor 2 adds 100.
		int rate[] = template.getPropTime();
		if (rate != null && rate.length == 2) {
			propTime = target.getAttr(rate[0]) * rate[1];
		}
		rate = template.getPropRate();
		if (rate != null && rate.length == 2) {
			// rate[1] is in ten-thousandths, so 2500 gives a propRate of 0.25, which is later
			// applied to attribute rate[0].
			this.propRate = rate[1] / 10000f;
			this.propAttr = rate[0];
		}
		
		this.instanceId = BuffUtil.getNextID();
		
		// A time of zero or less leaves endTime at 0, and update then never reports expiry.
		if (this.time > 0) {
			this.endTime = Time.currTime + time + propTime;
		}
		
		if (src != null) {
			this.source = src.ref();
		}
		if (target != null) {
			this.owner = target.ref();
		}
		// A buff with neither a duration nor an interval has nothing to do in update.
		this.needUpdate = time > 0 || interval > 0;
	}
	
	@Override
	public int getRealValue(CombatUnit unit) {
		// Flat value plus the rate share of one unit attribute: buffValue 100, propRate 0.25 and
		// attribute 400 give 100 + 100 = 200, truncated to int.
		return (int)(buffValue + propRate * unit.getAttr(propAttr));
	}
	
	/**
	 * 获取buff属性伤害加深(防护)的百分比
	 */
	public int getAttrDamaGeantiRate() {
		// Scales buffValue by one plus propRate: 20 with a propRate of 0.25 gives 25.
		return (int)(buffValue * (1 + propRate));
	}
	
	@Override
	public boolean needMerge(Buff other) {
		// other must be an AbstractBuff or the cast throws; this buff wins if either its value or
		// its rate is higher, so exact ties return false.
		AbstractBuff otherBuff = (AbstractBuff)other;
		return buffValue > otherBuff.buffValue || propRate > otherBuff.propRate;
	}
	
	@Override
	public int getId() {
		return id;
	}
	
	@Override
	public int getInstanceID() {
		return instanceId;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public String getDesc() {
		return desc;
	}
	
	@Override
	public void setEffectRate(int effectRate)
	{
		this.effectRate = effectRate;
	}
	
	@Override
	public String getAnimation() {
		return animation;
	}
	
	@Override
	public String getBuffPic() {
		return buffPic;
	}
	
	
	@Override
	public int getTime() {
		return this.time;
	}
	
	public void setTime(int time)
	{
		this.time = time;
	}
	
	public int getEndTime() {
		return this.endTime;
	}
	
	@Override
	public boolean isGood() {
		return false;
	}
	
	@Override
	public boolean dispelable() {
		return false;
	}
	
	@Override 
	public boolean keepOnDie() {
		return keepOnDie > 0;
	}
	
	@Override
	public boolean keepRelive() {
		return keepRelive > 0;
	}

	@Override
	public boolean isBattleRemove() {
		return false;
	}

	@Override
	public GameObjectRef getSource() {
		return null;
	}

	@Override
	public void setOwner(GameObjectRef owner) {
		
	}

	@Override
	public boolean needUpdate() {
		return needUpdate;
	}
	
	@Override
	public BuffType getBuffType()
	{
		return buffType;
	}

	@Override
	public boolean update() {
		// The effect fires only when strictly more than interval has passed since lastTime;
		// lastTime starts at 0, so the first effect comes as soon as the current time exceeds
		// interval.
		if (interval > 0 && Time.currTime - lastTime > interval) {
			lastTime = Time.currTime;
			IntervalEffect();
		}
		// Returning true signals that the buff has run out; a buff without a positive time never
		// returns true here.
		if (time > 0 && endTime <= Time.currTime) 
		{
			return true; 
		}
		return false;
	}
	
	public void IntervalEffect()
	{
		
	}

	@Override
	public boolean outCombatValid() {
		return outCombatValid;
	}

	@Override
	public void setOutCombatValid(boolean outCombatValid) {
		this.outCombatValid = outCombatValid;
	}

	@Override
	public int getBeatflyDis() {
		return beatflyDis;
	}
	@Override
	public boolean isNotifySelf()
	{
		// The owner is told about a buff that has a picture or an animation, while other units
		// need an animation, as checked in isNotifyOther.
		return !StringUtil.isEmpty(getBuffPic()) ||!StringUtil.isEmpty(getAnimation());
	}
	
	@Override
	public boolean isNotifyOther()
	{
		return !StringUtil.isEmpty(getAnimation());
	}
	
	@Override
	public void broardcast(boolean add) 
	{
		// Nothing is sent before the server is marked started, nor when no other unit should see
		// the buff, nor when the owner object can no longer be found.
		if (!CqServer.started)
		{
			return;
		}
		if (!isNotifyOther())
		{
			return;
		}
		GameObject go = ObjectAccessor.getGameObject(owner.getInstanceId());
		if (go == null)
		{
			return;
		}
		CqPacket resp;
		if(add)
		{
			// The add flag chooses between packet types 3142 and 3143, and only the add packet
			// carries endTime.
			resp = new CqPacket((short) 3142);
		}
		else
		{
			resp = new CqPacket((short) 3143);
		}
		resp.put("ownerInstId", owner.getInstanceId());
		resp.put("buffId", getId());
		if(add)
		{
			resp.put("endTime", endTime);
		}
		((MapUnit)go).getMap().broadcast(owner.getInstanceId(), resp, false);
	}
	
	@Override
	public void sendBuff(CombatUnit unit, boolean add) 
	{
		if (!CqServer.started)
		{
			return;
		}
		if (unit == null)
		{
			return;
		}
		// Only Player units can be sent to; the owner needs isNotifySelf to pass and any other
		// player needs isNotifyOther.
		if(!(unit instanceof Player))
		{
			return;
		}
		if (unit.getInstanceId() == owner.instanceId)
		{
			if (!isNotifySelf())
			{
				return;
			}
		}
		else 
		{
			if (!isNotifyOther())
			{
				return;
			}
		}
		CqPacket resp;
		if(add)
		{
			resp = new CqPacket((short) 3142);
		}
		else
		{
			resp = new CqPacket((short) 3143);
		}
		resp.put("ownerInstId", owner.getInstanceId());
		resp.put("buffId", getId());
		if(add)
		{
			resp.put("endTime", endTime);
		}
		((Player)unit).send(resp);
	}

	@Override
	public SubData serialize(CombatUnit unit) {
		// Returns null when the unit is missing or should not see this buff, under the same self
		// and other rules as sendBuff; otherwise the data holds the id and endTime.
		if (unit == null)
		{
			return null;
		}
		if (unit.getInstanceId() == owner.instanceId)
		{
			if (!isNotifySelf())
			{
				return null;
			}
		}
		else 
		{
			if (!isNotifyOther())
			{
				return null;
			}
		}
		SubData sd = new SubData();
		sd.put("buffId", getId());
		sd.put("endTime", endTime);
		return sd;
	}
	
}
