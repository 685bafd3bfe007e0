/*
 * Restores keys into a Redis database from a binary dump file. It takes host, port, password,
 * database id and file path as arguments, then authenticates and selects the database. The file
 * holds a record count followed by one record per key: the key, an expiry timestamp, a type tag
 * and a payload. Each record is written back with the Redis command that matches its type. All
 * strings in the file are read by readLongUTF.
 */
package jif.jedis;

import com.xy.log.SLog;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

import redis.clients.jedis.Jedis;

/**
 * Redis数据恢复工具，可以接受dump文件，load数据到Redis.
 *
 */
public class JedisLoad {

	public static void main(String[] args)throws Exception {
		if (args.length != 5) {
			SLog.info("Usage: java jif.jedis.JedisLoad <host> <port> <password> <dbid> <inputfile>");
			return;
		}
		String host = args[0];
		int port = Integer.parseInt(args[1]);
		String password = args[2];
		int dbid = Integer.parseInt(args[3]);
		String inputFile = args[4];
		
		// The single connection is used for every write. Auth and select must come before the
		// first write, so that every key lands in the requested database.
		Jedis jedis = new Jedis(host, port);
		// An empty password means none, as in JedisService.
		if (password.length() > 0) {
			jedis.auth(password);
		}
		jedis.select(dbid);
		
		FileInputStream fis = new FileInputStream(inputFile);
		DataInputStream dis = new DataInputStream(fis);
		try {
			int count = dis.readInt();
			int actualCount = 0;
			for (int i = 0; i < count; i++) {
				String key = readLongUTF(dis);
				long ttl = dis.readLong();
				// A record with an empty key holds only the key and the expiry, so the loop moves
				// on before reading a type tag.
				if (key.length() == 0) {
					continue;
				}
				String type = readLongUTF(dis);
				if ("string".equals(type)) {
					String value = readLongUTF(dis);
					jedis.set(key, value);
					SLog.info(key+" => "+value);
				} else if ("list".equals(type)) {
					int size = dis.readInt();
					for (int j = 0; j < size; j++) {
						jedis.rpush(key, readLongUTF(dis));
					}
					SLog.info(key+" => list["+size+"]");
				} else if ("set".equals(type)) {
					int size = dis.readInt();
					for (int j = 0; j < size; j++) {
						jedis.sadd(key, readLongUTF(dis));
					}
					SLog.info(key+" => set["+size+"]");
				} else if ("zset".equals(type)) {
					int size = dis.readInt();
					for (int j = 0; j < size; j++) {
						String member = readLongUTF(dis);
						double score = dis.readDouble();
						jedis.zadd(key, score, member);
					}
					SLog.info(key+" => zset["+size+"]");
				} else if ("hash".equals(type)) {
					int size = dis.readInt();
					for (int j = 0; j < size; j++) {
						String mkey = readLongUTF(dis);
						String mvalue = readLongUTF(dis);
						jedis.hset(key, mkey, mvalue);
					}
					SLog.info(key+" => hash["+size+"]");
				}
				// The expiry is an absolute time in epoch milliseconds, and -1 means the key never
				// expires. Example: with ttl = now + 90500 the remaining time is 90 seconds. A
				// time already in the past becomes a 1-second expiry.
				if (ttl != -1) {
					long remain = (ttl - System.currentTimeMillis()) / 1000L;
					if (remain <= 0) {
						jedis.expire(key, 1);
					} else {
						jedis.expire(key, (int)remain);
					}
				}
				++actualCount;
			}
			SLog.info(actualCount+" keys are loaded.");
		} finally {
			dis.close();	
		}
	}
	
	/**
	 * Reads a 4-byte big-endian length, then that many bytes, and decodes them as UTF-8. Unlike
	 * the 2-byte length prefix of readUTF, this allows values longer than 65535 bytes. readFully
	 * throws EOFException if the file ends early.
	 */
	protected static String readLongUTF(DataInputStream dis)throws IOException {
		int len = dis.readInt();
		byte[] data = new byte[len];
		dis.readFully(data);
		return new String(data, "UTF-8");
	}
}
