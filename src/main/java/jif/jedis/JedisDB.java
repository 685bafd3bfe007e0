/*
 * Wraps one Jedis connection and maps each category and id pair onto a namespaced Redis key. It
 * runs string, counter, sorted-set, list, hash and set commands against that key. Every key goes
 * through getStandardKey, so keyRoot partitions the keyspace, and category-wide operations find
 * their keys with a KEYS prefix pattern. When built with a pool, release hands the connection back
 * and release(Exception) marks it broken; afterwards the jedis field still refers to that
 * connection. Most Redis failures are wrapped in JedisServiceException, while the list, hash and
 * set calls let client exceptions through unwrapped.
 */
package jif.jedis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.BinaryClient;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.Tuple;

public class JedisDB implements IJedisDB
{
	/**
	 * Prefix of every key; it stays empty when the constructor gets null, and keys then start with
	 * a colon, for example ":user:42".
	 */
	protected String keyRoot = "";
	
	protected Jedis jedis;
	/**
	 * Null when the two-argument constructor is used, which makes both release methods do nothing
	 * and leaves the connection with the caller.
	 */
	private JedisPool sourcePool;
	
	public JedisDB(Jedis jedis, String keyRoot)
	{
		this.jedis = jedis;
		if (keyRoot !=null)
			this.keyRoot = keyRoot;
	}
	public JedisDB(Jedis jedis, JedisPool sourcePool, String keyRoot)
	{
		this.jedis = jedis;
		this.sourcePool = sourcePool;
		if (keyRoot !=null)
			this.keyRoot = keyRoot;
	}
	
	public void release()
	{
		if (this.sourcePool != null)
			this.sourcePool.returnResource(this.jedis);
	}
	
	/**
	 * The exception is not inspected; any call hands the connection back as broken, so the pool
	 * discards it instead of reusing it.
	 */
	public void release(Exception t)
	{
		if (this.sourcePool != null)
			this.sourcePool.returnBrokenResource(this.jedis);
	}
	
	private boolean setStringData(String key, String value,
			boolean onlyNotExist, int seconds) throws JedisServiceException
	{
		boolean success = false;
		
		if (jedis == null)
		{
			throw new JedisServiceException("no connection");
		}
		
		try
		{
			// The expiry is set only when setnx stored the value, so an existing key keeps its TTL.
			if (onlyNotExist)
			{
				// setnx returns 1 only when it created the key, so if another writer stored the
				// key first this reports false and sets no expiry.
				success = jedis.setnx(key, value) == 1L;
				if (success && seconds > 0)
					jedis.expire(key, seconds);
			}
			else
			{
				// setex stores the value and its expiry in one command, so the key never exists
				// without its time to live.
				if (seconds > 0)
					jedis.setex(key, seconds, value);
				else
					jedis.set(key, value);
				success = true;
			}
		}
		catch (Exception e)
		{
			throw new JedisServiceException(e);
		}
		
		// With onlyNotExist, true means the value was actually stored.
		return success;
	}

	@Override
	public String getStringData(String categoryName, String id)
			throws JedisServiceException
	{
		String key = this.getStandardKey(categoryName, id);
		
		String value = null;
		if (jedis == null)
		{
			throw new JedisServiceException("no connection");
		}
		
		try
		{
			// A missing key makes get return null, and that null is passed back unchanged.
			value = jedis.get(key);
		}
		catch (Exception e)
		{
			throw new JedisServiceException(e);
		}
		
		return value;
	}

	@Override
	public List<String> getStringData(String categoryName, String[] id)
	{
		if (jedis == null)
		{
			throw new JedisServiceException("no connection");
		}

		String[] keys = new String[id.length];
		for (int i = 0; i < id.length; i++)
		{
			keys[i] = this.getStandardKey(categoryName, id[i]);
		}
		
		try
		{
			// mget returns one entry per key in the same order, with null for each missing key, so
			// position i matches id[i].
			return jedis.mget(keys);
		}
		catch (Exception e)
		{
			throw new JedisServiceException(e);
		}
	}

	@Override
	public long incrBy(String categoryName, String id, long incr)
			throws JedisServiceException
	{
		String key = this.getStandardKey(categoryName, id);
		if (jedis == null)
		{
			throw new JedisServiceException("no connection");
		}
		
		try
		{
			// A missing key counts from 0, so incrBy(cat, id, 5) on a new key returns 5; a stored
			// value that is not an integer makes Redis reply with an error, which is wrapped here.
			return jedis.incrBy(key, incr);
		}
		catch (Exception e)
		{
			throw new JedisServiceException(e);
		}
	}

	@Override
	public void delete(String categoryName, String id)
	{
		String key = this.getStandardKey(categoryName, id);
		
		// Without a connection the call does nothing instead of throwing, unlike the getters
		// above.
		if (jedis!=null && jedis.exists(key))
			jedis.del(key);
	}

	@Override
	public void expire(String categoryName, String id, int seconds)
	{
		String key = this.getStandardKey(categoryName, id);
		if (jedis!=null)
		{
			// Takes a relative number of seconds; expireAt below takes an absolute Unix time in
			// seconds.
			jedis.expire(key, seconds);
		}
	}

	@Override
	public void expireAt(String categoryName, String id, long timestamp)
	{
		String key = this.getStandardKey(categoryName, id);
		if (jedis!=null)
		{
			jedis.expireAt(key, timestamp);
		}
	}

	@Override
	public boolean setStringData(String categoryName, String id, String value,
			boolean onlyNotExist, int seconds) throws JedisServiceException
	{
		return this.setStringData(this.getStandardKey(categoryName, id), value, onlyNotExist, seconds);
	}

	@Override
	public void setStringData(String categoryName, String[] id, String[] value)
			throws JedisServiceException
	{
		if (jedis == null)
		{
			throw new JedisServiceException("no connection");
		}
		
		// MSET takes keys and values interleaved: ids {a,b} and values {1,2} under category c give
		// [root:c:a, 1, root:c:b, 2]; value needs at least as many entries as id.
		String[] arr = new String[id.length * 2];
		for (int i = 0; i < id.length; i++)
		{
			arr[i * 2] = this.getStandardKey(categoryName, id[i]);
			arr[i * 2 + 1] = value[i];
		}
		
		try
		{
			jedis.mset(arr);
		}
		catch (Exception e)
		{
			throw new JedisServiceException(e);
		}		
	}
	
	/**
	 * Builds keyRoot:category:id, for example root "app", category "user" and id "42" give
	 * "app:user:42"; a null id gives "app:user", and a null category returns the id unchanged with
	 * no root.
	 */
	protected String getStandardKey(String categoryName, String id)
	{
		if (categoryName != null)
		{
			if (id == null)
				return keyRoot + ":" + categoryName;
			return keyRoot + ":" + categoryName + ":" + id;
		}
		return id;
	}
	
	/**
	 * Switches the logical database of this connection, and every later call on the same Jedis
	 * uses it.
	 */
	public void selectDB(int dbIndex)
	{
		if (jedis!= null)
			jedis.select(dbIndex);
	}
	@Override
	public void deleteAllOfCatagory(String categoryName)
	{
		// The keys come from a KEYS pattern scan, so only keys present when the scan ran are
		// deleted.
		List<String> keys = this.getKeys(categoryName);
		if (keys != null && keys.size() > 0)
		  jedis.del(keys.toArray(new String[0]));
	}
	
	@Override
	public boolean exists(String categoryName, String id)
	{
		return jedis.exists(this.getStandardKey(categoryName, id));
	}
	@Override
	public List<String> listStringData(String categoryName)
	{
		List<String> keys = this.getKeys(categoryName);
		
		if (keys != null && keys.size() > 0)
		{
			// Values come back without their keys, in the order KEYS listed them, and hold null
			// for any key that expired between the two calls.
			return jedis.mget(keys.toArray(new String[0]));
		}
		else
		{
			return new ArrayList<String>();
		}
	}

	@Override
	public Map<String, String> listKeyValue(String categoryName)
	{
		while (true)
		{
			List<String> keys = this.getKeys(categoryName);
			if (keys != null && keys.size() > 0)
			{
				List<String> values = jedis.mget(keys.toArray(new String[0]));
				if (keys.size() != values.size())
				{
					// wait once before using the result; retry only if the wait was interrupted
					try
					{
						Thread.sleep(1000);
					}
					catch (Exception e)
					{
						continue;
					}
				}
				Map<String, String> ret = new HashMap<String, String>();
				for (int i = 0; i < keys.size(); i++)
				{
					ret.put(keys.get(i), values.get(i));
				}
				return ret;
			}
			else
			{
				break;
			}
			
		}
		// Reached when the category has no keys, so callers get an empty map rather than null.
		return new HashMap<String, String>();
	}
	
	@Override
	public List<String> getKeys(String categoryName)
	{
		List<String> ret = new ArrayList<String>();
		// The empty id leaves a trailing colon, so category "user" under root "app" scans
		// "app:user:*" and does not match "app:username:1"; a null category makes the pattern "*",
		// which lists every key in the database.
		String keyStand = getStandardKey(categoryName, "");
		Set<String> keys = jedis.keys(keyStand + "*");
		if (keys != null) ret.addAll(keys);
		return ret;
	}
	
	
	
	@Override
	public void zAdd(String categoryName, String zname, String memberKey, double score)
			throws JedisServiceException
	{
		try
		{
			// ZADD on an existing member replaces its score, while zIncScore adds to it.
			jedis.zadd(getStandardKey(categoryName, zname), score, memberKey);
		}
		catch (Exception e)
		{
			throw new JedisServiceException(e);
		}
	}

	@Override
	public void zGetRange(String categoryName, String zname, int startIndex,
			int count, List<String> outMembers, List<Double> outScores)
			throws JedisServiceException
	{
		try
		{
			// Ranks count down from the highest score, so startIndex 10 with count 5 asks for
			// ranks 10 through 14 inclusive.
			Set<Tuple> values =
					jedis.zrevrangeWithScores(
							getStandardKey(categoryName, zname),
							startIndex, startIndex + count - 1);
			
			Tuple[] arr = new Tuple[values.size()];
			values.toArray(arr);

			// Results are appended in descending score order, keeping any earlier entries, so
			// outMembers and outScores grow in step and match index by index.
			for (int i = 0; i < arr.length; i++)
			{
				outMembers.add(arr[i].getElement());
				outScores.add(arr[i].getScore());
			}			
		}
		catch (Exception e)
		{
			throw new JedisServiceException(e);
		}	
	}

	@Override
	public Set<Tuple> zGetRange(String categoryName, String zname, int startIndex, int count) throws JedisServiceException {
		try
		{
			Set<Tuple> values =
					jedis.zrevrangeWithScores(
							getStandardKey(categoryName, zname),
							startIndex, startIndex + count - 1);
			return values;
		}
		catch (Exception e)
		{
			throw new JedisServiceException(e);
		}
	}
	@Override
	public void zGetRangeByScore(String categoryName, String zname, double min,
			double max, List<String> outMembers, List<Double> outScores)
			throws JedisServiceException
	{
		try
		{
			// zrevrangeByScore takes max before min, hence the swapped arguments; both bounds are
			// inclusive and members come back from the highest score down.
			Set<Tuple> values =
					jedis.zrevrangeByScoreWithScores(
							getStandardKey(categoryName, zname),
							max, min);

			Tuple[] arr = new Tuple[values.size()];
			values.toArray(arr);

			for (int i = 0; i < arr.length; i++)
			{
				outMembers.add(arr[i].getElement());
				outScores.add(arr[i].getScore());
			}
		}
		catch (Exception e)
		{
			throw new JedisServiceException(e);
		}
	}

	@Override
	public int zGetRank(String categoryName, String zname, String memberKey) throws JedisServiceException {
		try
		{
			Long val =
					jedis.zrevrank(
							getStandardKey(categoryName, zname),
							memberKey);
			// zrevrank gives null for an absent member, reported here as -1; rank 0 is the member
			// with the highest score.
			if (val == null)
			{
				return -1;
			}
			return val.intValue();
		}
		catch (Exception e)
		{
			throw new JedisServiceException(e);
		}
	}

	@Override
	public double zGetScore(String categoryName, String zname, String memberKey) throws JedisServiceException {
		try
		{
			Double val =
					jedis.zscore(
							getStandardKey(categoryName, zname),
							memberKey);
			// An absent member reads as 0.0, the same as a member whose score is zero; zGetRank
			// returns -1 only for the absent one.
			if (val == null)
			{
				return 0.0;
			}
			return val.doubleValue();
		}
		catch (Exception e)
		{
			throw new JedisServiceException(e);
		}
	}

	@Override
	public void zIncScore(String categoryName, String zname, String memberKey, double score) throws JedisServiceException {
		try
		{
			jedis.zincrby(getStandardKey(categoryName, zname), score, memberKey);
		}
		catch (Exception e)
		{
			throw new JedisServiceException(e);
		}
	}

	@Override
	public int zGetCountOfRange(String categoryName, String zname, double min,
			double max) throws JedisServiceException
	{
		try
		{
			// Counts members with min <= score <= max, and the long reply is narrowed to int.
			return jedis.zcount(getStandardKey(categoryName, zname), min, max).intValue();
		}
		catch (Exception e)
		{
			throw new JedisServiceException(e);
		}
	}

	@Override
	public void zRemove(String categoryName, String zname, String... memberKey)
			throws JedisServiceException
	{
		try
		{
			jedis.zrem(getStandardKey(categoryName, zname), memberKey);
		}
		catch (Exception e)
		{
			throw new JedisServiceException(e);
		}
		
	}

	@Override
	public void zRemove(String categoryName, String zname, int start, int end)
			throws JedisServiceException
	{
		try
		{
			// start and end are ranks in ascending score order, lowest first, unlike the
			// descending ranks of zGetRange and zGetRank; -1 means the last member.
			jedis.zremrangeByRank(getStandardKey(categoryName, zname), start, end);
		}
		catch (Exception e)
		{
			throw new JedisServiceException(e);
		}
	}

	@Override
	public void zClear(String categoryName, String zname)
	{
		// Ranks 0 to -1 cover every member, so the sorted set is emptied and Redis removes the
		// now-empty key.
		jedis.zremrangeByRank(getStandardKey(categoryName, zname), 0, -1);
	}	
	
	@Override
	public void lAddToHead(String categoryName, String lname, String... value)
	{
		jedis.lpush(getStandardKey(categoryName, lname), value);
	}
	@Override
	public void lAddToTail(String categoryName, String lname, String... value)
	{
		jedis.rpush(getStandardKey(categoryName, lname), value);
	}
	@Override
	public int lLength(String categoryName, String lname)
	{
		return jedis.llen(getStandardKey(categoryName, lname)).intValue();
	}
	@Override
	public String lPopFromHead(String categoryName, String lname)
	{
		return jedis.lpop(getStandardKey(categoryName, lname));
	}
	@Override
	public String lPopFromTail(String categoryName, String lname)
	{
		return jedis.rpop(getStandardKey(categoryName, lname));
	}
	@Override
	public String lGet(String categoryName, String lname, int index)
	{
		return jedis.lindex(getStandardKey(categoryName, lname), index);
	}
	@Override
	public List<String> lGetRange(String categoryName, String lname, int index,
			int count)
	{
		// index 2 with count 3 reads positions 2 through 4 inclusive, and a negative index counts
		// from the tail.
		return jedis.lrange(getStandardKey(categoryName, lname), index, index + count - 1);
	}
	@Override
	public void lInsertBefore(String categoryName, String lname, String pivot,
			String newValue)
	{
		// Inserts before the first element equal to pivot; if pivot is absent nothing is inserted.
		jedis.linsert(getStandardKey(categoryName, lname), BinaryClient.LIST_POSITION.BEFORE, pivot, newValue);
	}
	@Override
	public void lInsertAfter(String categoryName, String lname, String pivot,
			String newValue)
	{
		jedis.linsert(getStandardKey(categoryName, lname), BinaryClient.LIST_POSITION.AFTER, pivot, newValue);
	}
	@Override
	public void lSet(String categoryName, String lname, int index,
			String newValue)
	{
		jedis.lset(getStandardKey(categoryName, lname), index, newValue);		
	}
	@Override
	public void lRemove(String categoryName, String lname, String value)
	{
		// A count of 0 makes LREM remove every element equal to value, not just the first one.
		jedis.lrem(getStandardKey(categoryName, lname), 0, value);		
	}
	
	@Override
	public void hSet(String categoryName, String name, String key, String value)
	{
		jedis.hset(getStandardKey(categoryName, name), key, value);
	}

	@Override
	public void hSet(String categoryName, String name, Map<String, String> keyValuePairs)
	{
		// HMSET overwrites the given fields and leaves the hash's other fields as they are.
		jedis.hmset(getStandardKey(categoryName, name), keyValuePairs);
	}

	@Override
	public String hGet(String categoryName, String name, String key)
	{
		return jedis.hget(getStandardKey(categoryName, name), key);
	}

	@Override
	public Map<String, String> hGetAll(String categoryName, String name)
	{
		return jedis.hgetAll(getStandardKey(categoryName, name));
	}

	@Override
	public void hDel(String categoryName, String name, String... keys)
	{
		jedis.hdel(getStandardKey(categoryName, name), keys);
	}

	@Override
	public int hIncr(String categoryName, String name, String key, int delta)
	{
		// HINCRBY starts a missing field at 0 and keeps a 64-bit value, but intValue returns only
		// its low 32 bits.
		return jedis.hincrBy(getStandardKey(categoryName, name), key, delta).intValue();
	}

	@Override
	public int hLength(String categoryName, String name)
	{
		return jedis.hlen(getStandardKey(categoryName, name)).intValue();
	}

	@Override
	public Set<String> hKeys(String categoryName, String name)
	{
		return jedis.hkeys(getStandardKey(categoryName, name));
	}

	@Override
	public boolean hExists(String categoryName, String name, String key)
	{
		return jedis.hexists(getStandardKey(categoryName, name), key);
	}
	
	@Override
	public void sAdd(String categoryName, String name, String... member)
	{
		// Members already in the set are ignored, so repeated adds do not create duplicates.
		jedis.sadd(getStandardKey(categoryName, name), member);		
	}
	@Override
	public int sCount(String categoryName, String name)
	{
		return jedis.scard(getStandardKey(categoryName, name)).intValue();
	}
	@Override
	public boolean sExists(String categoryName, String name, String member)
	{
		return jedis.sismember(getStandardKey(categoryName, name), member);
	}
	@Override
	public void sRemove(String categoryName, String name, String... member)
	{
		jedis.srem(getStandardKey(categoryName, name), member);
	}
	@Override
	public Set<String> sMembers(String categoryName, String name)
	{
		return jedis.smembers(getStandardKey(categoryName, name));
	}
	@Override
	public int zCount(String categoryName, String zName)
	{
		// ZCARD counts every member, whereas zGetCountOfRange counts only a score window.
		return jedis.zcard(getStandardKey(categoryName, zName)).intValue();
	}
}

// EOF
