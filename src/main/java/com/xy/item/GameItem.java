/*
 * Base inventory item: template, id, instance id, bind flag, remaining use count and a cooldown
 * end time. use builds each effect class configured for the template by reflection and runs them
 * in order. A successful use lowers useCount and starts the cooldown. writeInfo and readInfo store
 * version, template id, useCount and the bind flag.
 */
package com.xy.item;

import com.xy.data.DataService;
import com.xy.def.GameObjectType;
import com.xy.item.itemEffect.ItemEffect;
import com.xy.item.itemEffect.ItemEffectSkill;
import com.xy.template.StditemsTemplate;
import com.xy.world.obj.GameObjectRef;
import com.xy.world.player.Player;

import java.lang.reflect.Constructor;

import jif.io.ByteStream;
import jif.util.Time;

public class GameItem {
	/**
	 * readInfo also accepts version 1 streams, which carry an extra long that it skips.
	 */
	private final int version = 2;
	/**
	 * Instance id given to items that need no unique instance; see ItemUtil.needInstance.
	 */
	public final static int GENERAL_INSTANCEID = -1;
	public final static long GNERAL_ID = -1;

	protected int id;
	public int instanceId = -1;

	public StditemsTemplate template;
	protected long createTimeStamp;
	public boolean isBind = false; // 绑定状态

	public long getCreateTimeStamp() {
		return createTimeStamp;
	}

	public void setCreateTimeStamp(long createTimeStamp) {
		this.createTimeStamp = createTimeStamp;
	}

	/**
	 * -1 means no cooldown. The value is compared against Time.currTime.
	 */
	protected int endTime = -1;
	/**
	 * Starts at the template's number.
	 */
	private int useCount;

	public GameItem(StditemsTemplate template, int id, int instanceId,
			long createTimeStamp) {
		this.template = template;
		this.id = id;
		this.instanceId = instanceId;
		isBind = this.template.getBind() == 1;
		this.createTimeStamp = createTimeStamp;
		useCount = template.getNumber();
	}

	public GameItem(StditemsTemplate template, int id, int instanceId) {
		this(template, id, instanceId, System.currentTimeMillis());
	}

	/**
	 * Returns false while the item is cooling down. Effect i is built through its no-argument
	 * constructor and initialised with parameter row i. The first effect that returns false ends
	 * the call, with no count change and no cooldown. useCount drops by count only when the
	 * template number is positive. The cooldown starts even when no effects are configured, and
	 * reflection failures propagate to the caller.
	 */
	public boolean use(Player player, int count, PlayerTransaction tx)
			throws Exception {
		if (isCDing()) {
			return false;
		}
		boolean sucess = true;
		String[] effectClazzs = DataService.instance.itemEffectClazzs
				.get(template.getId());
		if (effectClazzs != null) {
			String[][] effectParams = DataService.instance.itemEffectParams
					.get(template.getId());
			for (int i = 0; i < effectClazzs.length; i++) {
				Class<?> clazz = Class.forName(effectClazzs[i]);
				Constructor<?> construct = clazz.getConstructor();
				ItemEffect effect = (ItemEffect) construct.newInstance();
				effect.init(effectParams[i]);
				sucess = effect.use(player, this, count, tx);
				if (!sucess) {
					return false;
				}
			}

			if (sucess && (template.getNumber() > 0))
				useCount -= count;

		}
		if (sucess) {
			setCoolTime(template.getCdtime());
		}
		return sucess;
	}

	/**
	 * 如果使用物品技能 则返回 对应的 技能id 否则返回 -1;
	 */
	public int getSkillId() {
		// Keys the effect lookup by getId() and returns the second parameter of the first
		// ItemEffectSkill entry. A parse or lookup exception is printed and the method returns -1.
		try {
			String itemValue = getTemplate().getItemValue();
			if (itemValue != null && itemValue.length() > 0) {
				String[] effectClazzs = DataService.instance.itemEffectClazzs
						.get(getId());
				if (effectClazzs != null) {
					String[][] effectParams = DataService.instance.itemEffectParams
							.get(getId());
					for (int i = 0; i < effectClazzs.length; i++) {
						if (effectClazzs[i].equals(ItemEffectSkill.class
								.getName())) {
							return Integer.parseInt(effectParams[i][1]);
						}
					}
					return -1;
				} else {
					return -1;
				}
			} else {
				return -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int getUseCount() {
		return useCount;
	}

	/**
	 * createTimeStamp is not part of this layout.
	 */
	public void writeInfo(ByteStream dos) throws Exception {
		dos.writeInt(version);
		dos.writeInt(template.getId());
		dos.writeInt(useCount);
		dos.writeBoolean(isBind);
	}

	public void readInfo(ByteStream stream) {
		int version = stream.readInt();
		this.id = stream.readInt();
		this.template = DataService.instance.getTemplate(StditemsTemplate.class,
				id);
		useCount = stream.readInt();
		isBind = stream.readBoolean();
		if (version == 1) {
			// 旧版本数据带有创建时间, 跳过
			stream.readLong();
		}
	}

	// 查询物品是否处于冷却状态中
	public boolean isCDing() {
		// With endTime at -1 this is false for any current time that is not negative.
		if (Time.currTime < endTime) {
			return true;
		}
		return false;
	}

	// 设置物品冷却时间
	public void setCoolTime(int cdTime) {
		// A cdTime of 0 sets endTime to the current time, so isCDing is already false.
		endTime = Time.currTime + cdTime;
	}

	public void resetCoolTime() {
		endTime = -1;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(int insId) {
		instanceId = insId;
	}

	public String getName() {
		return template.getName();
	}

	public GameObjectRef ref() {
		return null;
	}

	public long getCreateTime() {
		return createTimeStamp;
	}

	public String getDesc() {
		return template.getName();
	}

	public StditemsTemplate getTemplate() {
		return template;
	}

	public int getQuality() {
		return template.getQuality();
	}

	public boolean isCanUse() {
		if (template.getIsUse() == 0)
			return false;
		return true;
	}

	@Override
	public boolean equals(Object obj) {
		// Two items are equal only when they have the same instance id and the very same template
		// object, compared by reference.
		GameItem bi = (GameItem) obj;
		if (bi.instanceId == this.instanceId && bi.getTemplate() == this.getTemplate())
			return true;
		return false;
	}
	public GameObjectType getType(){
		return GameObjectType.ITEM;
	}
	
	public GameItem clone(){
		// Takes a new instance id from the shared generator and a new timestamp. useCount restarts
		// at the template number, and the bind flag comes from the template.
		GameItem ret = new GameItem(template,id,ItemUtil.instanceId_gen.next(),System.currentTimeMillis());
		return ret;
		
	}
}
