/*
 * Holds a player's on/off flag for each shield type, at the type's value minus one. It saves the
 * flags as a versioned blob and sends them to the client as a list of type/value pairs. New
 * settings start with every flag on, and set and on read and write that same array.
 */
package com.xy.item.hotbar;

import com.xy.def.ShieldType;
import com.xy.log.LogDecorator;
import com.xy.net.SubData;
import com.xy.world.player.Player;
import com.xy.world.sync.ISubData;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

import jif.io.ByteStream;
import jif.persist.DbStream;

/**
 * @description 游戏设置
 */
public class GameSetting implements DbStream, ISubData {
	/** 日志 */
	private static final LogDecorator log = new LogDecorator(GameSetting.class);

	/**
	 * Written first in each blob; fromDbBytes parses only version 1 and leaves the flags untouched
	 * for any other.
	 */
	private final int version = 1;

	/** 屏蔽类型数目 */
	public static final int NUM = 4;
	/** 是否开启屏蔽 */
	private int[] onOff;

	protected Player owner;

	public GameSetting(Player player, int len) {
		init(len);
		owner = player;
	}

	public GameSetting(Player player) {
		init(NUM);
		owner = player;
	}

	/**
	 * 设置开关
	 * 
	 * @param shieldType
	 * @param type
	 *            1开启 0关闭
	 * @return
	 */
	public boolean set(ShieldType shieldType, int type) {
		// NONE has no slot and is refused; a type whose value exceeds the array length throws.
		if (shieldType == ShieldType.NONE)
			return false;
		if (onOff == null)
			init(NUM);
		onOff[shieldType.getValue() - 1] = type;
		return true;
	}

	/**
	 * 是否开启改屏蔽
	 */
	public boolean on(ShieldType type) {
		// Any non-zero value counts as on; throws if onOff has been set to null.
		return onOff[type.getValue() - 1] != 0;
	}

	public void init(int len) {
		onOff = new int[len];
		// Every flag starts at 1, so every shield defaults to on.
		for (int i = 0; i < len; i++)
			onOff[i] = 1;
	}

	public Player getOwner() {
		return owner;
	}

	public int[] getOnOff() {
		return onOff;
	}

	public void setOnOff(int[] onOff) {
		this.onOff = onOff;
	}

	public void setOwner(Player owner) {
		this.owner = owner;
	}

	@Override
	public GameSetting clone() {
		// Values are copied into the clone's own array, so changing one object's flags leaves the
		// other's unchanged.
		if (onOff == null)
			return new GameSetting(owner, NUM);
		GameSetting clone = new GameSetting(owner, onOff.length);
		for (int i = 0; i < onOff.length; i++) {
			clone.onOff[i] = onOff[i];
		}
		return clone;
	}

	@Override
	public void fromDbBytes(ByteStream stream) {
		int version = stream.readInt();
		if (version == 1) {
			// Layout is an int version, a short count, then one int per flag, matching toDbBytes.
			int len = stream.readShort();
			onOff = new int[len];
			for (int i = 0; i < len; i++) {
				onOff[i] = stream.readInt();
			}
		}
	}

	@Override
	public byte[] toDbBytes() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeInt(version);
			dos.writeShort(onOff.length);
			for (int oo : onOff) {
				dos.writeInt(oo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return baos.toByteArray();
	}

	@Override
	public SubData makeSubData() {
		List<SubData> sdList = new ArrayList<SubData>();
		SubData barList = new SubData();
		if (onOff != null) {
			int len = onOff.length;
			SubData sd;
			for (int i = 0; i < len; i++) {
				sd = new SubData();
				// type is the index plus one, the ShieldType value for that slot.
				sd.put("type", i + 1);
				sd.put("val", onOff[i]);
				sdList.add(sd);
			}
		}
		barList.put("gameSetting", sdList);
		return barList;
	}

}
