/*
 * Keeps each player's pk value on the online Player object, or through JedisDAO under the
 * "pkvalue" group keyed by player id when the player is offline.
 */
package com.xy.world.player;

import com.xy.ObjectAccessor;
import com.xy.data.DataService;

import jif.jedis.JedisDAO;

public class PlayerUtil
{
	static JedisDAO jedisDao = new JedisDAO();

	public static void savePkValue(int playerId, int pkValue)
	{
		jedisDao.setStringData("pkvalue", String.valueOf(playerId), String.valueOf(pkValue));
	}

	public static int getPkValue(int playerId)
	{
		Player player = ObjectAccessor.getPlayer(playerId);
		int pkValue = 0;
		// Online players are read from their object, and an offline player with no stored value
		// counts as 0.
		if (player != null)
		{
			return player.getPkValue();
		}
		else
		{
			String pkStr = jedisDao.getStringData("pkvalue", String.valueOf(playerId));
			if (pkStr != null)
			{
				pkValue = Integer.parseInt(pkStr);
			}
			return pkValue;
		}
	}

	public static void addPkValue(int playerId, int addVal)
	{
		int maxPkVal = DataService.pkTemplate.getMaxPkPoint();
		int pkValue = getPkValue(playerId);
		// The value is clamped to the template maximum: with a maximum of 100, 95 plus 10 stores
		// 100, and a value already at 100 is left untouched.
		if (pkValue >= maxPkVal)
		{
			return;
		}
		int newPkVal = pkValue + addVal;
		if (newPkVal > maxPkVal)
		{
			newPkVal = maxPkVal;
		}
		Player player = ObjectAccessor.getPlayer(playerId);
		if (player == null)
		{
			savePkValue(playerId, newPkVal);
		}
		else
		{
			player.setPkValue(newPkVal);
		}
	}

	public static void decPkValue(int playerId, int decVal)
	{
		int pkValue = getPkValue(playerId);
		// A value already at 0 returns early; otherwise the result is floored at 0, so 3 minus 5
		// stores 0.
		if (pkValue <= 0)
		{
			return;
		}
		int newPkVal = pkValue - decVal;
		if (newPkVal < 0)
		{
			newPkVal = 0;
		}
		Player player = ObjectAccessor.getPlayer(playerId);
		if (player == null)
		{
			savePkValue(playerId, newPkVal);
		}
		else
		{
			player.setPkValue(newPkVal);
		}
	}
}
