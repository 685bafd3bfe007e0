/*
 * Keeps world objects in static lookup tables: objects is keyed by instance ID and id2objects by
 * getId, and the add and remove methods update both so either lookup finds the same object.
 * Players sit in a separate concurrent map keyed by instance ID; addPlayer does not touch the
 * object tables, and removePlayer also takes the player out of its current map.
 */
package com.xy;

import com.xy.map.VMap;
import com.xy.map.instance.Instance;
import com.xy.world.obj.GameObject;
import com.xy.world.obj.GameObjectRef;
import com.xy.world.player.Player;

import gnu.trove.map.hash.TIntObjectHashMap;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 针对世界的对象存储
 * 用于根据对象的唯一ID快速查询对象
 * 
 */
public class ObjectAccessor 
{

	
	/**
	 * 以唯一ID为键的对象<br/>
	 * 非线程安全,操作的时候要注意线程安全问题
	 */
	public static final TIntObjectHashMap<GameObject> objects = new TIntObjectHashMap<GameObject>();
	
	
	/**
	 * 以原子ID为键的对象<br/>
	 * 非线程安全,操作的时候要注意线程安全问题
	 */
	public static final TIntObjectHashMap<GameObject> id2objects = new TIntObjectHashMap<GameObject>();
	
	
	
 	/**
	 * 通过一个对像引用来获取对像 
	 */
	public static GameObject getGameObject(GameObjectRef ref) 
	{
		return objects.get(ref.getInstanceId());
	}
	
	/**
	 * 向管理器内添加一个对象
	 */
	public static void addGameObject(GameObject object) 
	{
		objects.put(object.getInstanceId(), object);
		// If two objects share getId, id2objects keeps only the later one, and removing either of
		// them drops that entry.
		id2objects.put(object.getId(), object);
	}
	
	/**
	 * 从管理器中删除一个对象
	 */
	public static void removeGameObject(GameObject object) 
	{
		objects.remove(object.getInstanceId());
		id2objects.remove(object.getId());
	}
	
	/**
	 * 通过对象的唯一ID来删除管理器中的对象
	 */
	public static void removeGameObject(int id) 
	{
		// The id key is found through the removed object, so an unknown instance ID changes
		// neither table.
		GameObject object = objects.remove(id);
		if (object != null) {
			id2objects.remove(object.getId());
		}
	}
	
	/**
	 * 通过对像引用来删除管理器中的对像
	 */
	public static void removeGameObject(GameObjectRef ref)
	{
		GameObject object = objects.remove(ref.getInstanceId());
		if (object != null) {
			id2objects.remove(object.getId());
		}
	}
	
	/**
	 * 通过instanceId来获取对像 
	 */
	public static GameObject getGameObject(int instanceId) 
	{
		return objects.get(instanceId);
	}
	
	/**
	 * 使用id来获取对像(原子id) 
	 */
	public static GameObject getGameObjectById(int id) 
	{
		return id2objects.get(id);
	}
	

	/**
	 * 以唯一ID为键的玩家
	 */
	public static final ConcurrentHashMap<Integer, Player> players = new ConcurrentHashMap<Integer, Player>();
	
	public static void addPlayer(Player player) {
		players.put(player.getInstanceId(), player);
	}
	
	public static Player getPlayer(int id) {
		return players.get(id);
	}
	
	/**
	 * 通过用名称获取玩家信息<br/>
	 * 利用了<code>ConcurrentHashMap</code>的弱一致性特征遍历,
	 * 遍历途中的修改可能导致结果有误差
	 */
	public static Player getPlayer(String name) {
		final Collection<Player> allPlayers = players.values();
		// A linear scan that returns the first player with an equal name, or null if none matches.
		for (Player player : allPlayers) {
			if (player.getName().equals(name)) {
				return player;
			}
		}
		return null;
	}
	
	public static void removePlayer(Player player) {
		removePlayer(player.getInstanceId());
	}
	
	public static void removePlayer(int playerId) {
		Player player = players.remove(Integer.valueOf(playerId));
		if (player != null) {
			VMap map = player.getMap();
			if (map != null) {
				// Single-battle and normal instance maps let the player leave through their
				// VMapManager; a map with no instance or another type drops the player directly
				// with removeObject.
				if (map.getInstance() != null && map.getInstance().getInstanceType() == Instance.InstanceType.SINGLEBATTLE) {
					map.getVMapManager().playerOutMap(map, player);
				} else if (map.getInstance() !=null && map.getInstance().getInstanceType()== Instance.InstanceType.NORMAL){
					map.getVMapManager().playerOutMap(map, player);
				} else {
					map.removeObject(player);
				}
			}
		}		
	}	
}
