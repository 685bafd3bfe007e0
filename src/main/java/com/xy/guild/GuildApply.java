/*
 * Keeps a guild's pending applications as a map from player id to apply time in milliseconds,
 * drops entries older than seven days, and reads and writes them as a versioned byte blob. The
 * blob holds an int version, the int guild id, an int entry count, then one int id and one long
 * time for each entry.
 */
package com.xy.guild;

import com.xy.net.SubData;
import com.xy.world.sync.ISubData;

import gnu.trove.map.hash.TIntLongHashMap;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import jif.io.ByteStream;

/** 帮派申请信息*/
public class GuildApply implements ISubData{
	public static int version = 1;
	private int guildId;
	private TIntLongHashMap applyMap = new TIntLongHashMap();
	public GuildApply(){
		
	}
	
	public GuildApply(int gId){
		this.guildId = gId;
	}
	
	@Override
	public GuildApply clone() {
		return null;
	}
	/** 长度*/
	public int size(){
		return applyMap.size();
	}
	/** 是否过期*/
	public boolean isExpir(int key){
		if(!applyMap.containsKey(key)){
			return false;
		}
		// 604800000 ms is 7 × 24 × 3600 × 1000, which is seven days. An id that is not in the map
		// counts as not expired.
		return System.currentTimeMillis()-applyMap.get(key)>604800000L;
	}
	/** 清除过期申请*/
	public boolean clearExpirApply(){
		// The loop runs over a separate array of keys, so removing entries from applyMap inside it
		// is allowed. Returns true if at least one entry was removed.
		int[] keys = applyMap.keys();
		if(keys==null||keys.length<1){
			return false;
		}
		boolean isCleared = false;
		for(int key:keys){
			if(isExpir(key)){
				applyMap.remove(key);
				isCleared  = true;
			}
		}
		return isCleared;
	}
	
	public void fromDbBytes(ByteStream stream){
		int ver = stream.readInt();
		// Only version 1 is read; any other version leaves the map and the guild id unchanged.
		if(ver == 1){
				guildId = stream.readInt();
				int size = stream.readInt();
				for(int i=0;i<size;i++){
					int key = stream.readInt();
					long value = stream.readLong();
					applyMap.put(key, value);
				}
	    }
	}
	
	public byte[] toDbBytes() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeInt(version);
			dos.writeInt(guildId);
			int size = applyMap.size();
			int[] keys = applyMap.keys();
			long[] values = applyMap.values();
			dos.writeInt(size);
			for(int i=0;i<size;i++){
				dos.writeInt(keys[i]);
				dos.writeLong(values[i]);
			}
		}catch (Exception e) {
		    e.printStackTrace();
		}
		return baos.toByteArray();
	}
	

	@Override
	public SubData makeSubData() {
		return null;
	}
	
	public int getGuildId() {
		return guildId;
	}

	public GuildApply setGuildId(int guildId) {
		this.guildId = guildId;
		return this;
	}

	public TIntLongHashMap getApplyMap() {
		return applyMap;
	}

	public void setApplyMap(TIntLongHashMap applyMap) {
		this.applyMap = applyMap;
	}

	
}
