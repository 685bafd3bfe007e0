/*
 * Command-line tool that connects to a Redis server, selects a database, lists the keys that match
 * a pattern and writes each key's deadline and contents to a binary file. The file starts with the
 * number of keys listed. For each key it then holds the length-prefixed key name, a deadline in
 * epoch milliseconds or -1, the length-prefixed type name, and a body whose layout depends on the
 * type. A sixth argument limits the dump to keys starting with "serverID:". A seventh replaces
 * that prefix in the written names.
 */
package jif.jedis;

import com.xy.log.SLog;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Tuple;

public class JedisDump {

	public static void main(String[] args) throws Exception {
		// Only five arguments are required; the server id and the new server id are optional.
		if (args.length < 5) {
			SLog.info("Usage: java jif.jedis.JedisDump <host> <port> <password> <dbid> <outputfile> <serverid> <newserverid>");
			return;
		}
		String host = args[0];
		int port = Integer.parseInt(args[1]);
		String password = args[2];
		int dbid = Integer.parseInt(args[3]);
		String outputFile = args[4];
		String filter = "*";
		String serverID=null;
		if(args.length>=6){
			serverID = args[5];
			filter = serverID + ":*";
		}
		String newServerID=null;
		if(args.length>=7){
			newServerID = args[6];
		}

		Jedis jedis = new Jedis(host, port);
		// An empty password means none, as in JedisService.
		if (password.length() > 0) {
			jedis.auth(password);
		}
		jedis.select(dbid);
		FileOutputStream fos = new FileOutputStream(outputFile);
		DataOutputStream dos = new DataOutputStream(fos);
		try {
			Set<String> keys = jedis.keys(filter);
			int actualCount = 0;
			// The count is written before any key is read, so it covers every listed key,
			// including ones that turn out to be gone.
			dos.writeInt(keys.size());
			for (String key : keys) {
				String type = jedis.type(key);
				// A key that disappeared after listing is written as an empty name with deadline
				// 0, and no type or body follows.
				if ("none".equals(type)) {
					System.err.println("Missing key <" + key + ">");
					writeLongUTF(dos, "");
					dos.writeLong(0);
					continue;
				}
				long ttl = jedis.ttl(key);
				if(newServerID!=null){
					// the renamed key is only written out; values are still read under the original key
					int pos = key.indexOf(':');
					// The substring keeps the first colon. Key "s1:user:7" with new id "s2" is
					// written as "s2:user:7".
					String newKey = newServerID + key.substring(pos);
					writeLongUTF(dos, newKey);
				}
				else{
					writeLongUTF(dos, key);
				}
				// A TTL of -1 means no expiry and stays -1. Otherwise seconds become an absolute
				// time: a TTL of 30 writes now + 30000 ms.
				if (ttl == -1) {
					dos.writeLong(-1);
				} else {
					dos.writeLong(System.currentTimeMillis() + ttl * 1000);
				}
				if ("string".equals(type)) {
					String value = jedis.get(key);
					if (value == null) {
						value = "";
					}
					writeLongUTF(dos, "string");
					writeLongUTF(dos, value);
					SLog.info(key + " => " + value);
				} else if ("list".equals(type)) {
					int listSize = jedis.llen(key).intValue();
					// Reads the whole list through an explicit end index taken from LLEN.
					List<String> values = jedis.lrange(key, 0, listSize - 1);
					writeLongUTF(dos, "list");
					dos.writeInt(values.size());
					for (int i = 0; i < values.size(); i++) {
						writeLongUTF(dos, values.get(i));
					}
					SLog.info(key + " => list[" + values.size() + "]");
				} else if ("set".equals(type)) {
					Set<String> values = jedis.smembers(key);
					writeLongUTF(dos, "set");
					dos.writeInt(values.size());
					for (String value : values) {
						writeLongUTF(dos, value);
					}
					SLog.info(key + " => set[" + values.size() + "]");
				} else if ("zset".equals(type)) {
					int setSize = jedis.zcard(key).intValue();
					// Members are read in ascending score order, each written as name then double
					// score.
					Set<Tuple> values = jedis.zrangeWithScores(key, 0, setSize - 1);
					writeLongUTF(dos, "zset");
					dos.writeInt(values.size());
					for (Tuple t : values) {
						writeLongUTF(dos, t.getElement());
						dos.writeDouble(t.getScore());
					}
					SLog.info(key + " => zset[" + values.size() + "]");
				} else if ("hash".equals(type)) {
					Map<String, String> values = jedis.hgetAll(key);
					writeLongUTF(dos, "hash");
					dos.writeInt(values.size());
					// Each hash field is written as a name/value pair of length-prefixed strings.
					for (String skey : values.keySet()) {
						writeLongUTF(dos, skey);
						writeLongUTF(dos, values.get(skey));
					}
					SLog.info(key + " => hash[" + values.size() + "]");
				}
				actualCount++;
			}
			SLog.info(actualCount + " keys are saved.");
		} finally {
			dos.close();
		}
	}

	/**
	 * Writes an int byte count and then standard UTF-8 bytes. Unlike DataOutputStream.writeUTF,
	 * this has no 65535-byte limit and does not use modified UTF-8. For example, "é" is written as
	 * length 2 followed by its two bytes.
	 */
	protected static void writeLongUTF(DataOutputStream dos, String value) throws IOException {
		byte[] data = value.getBytes("UTF-8");
		dos.writeInt(data.length);
		dos.write(data);
	}

}
