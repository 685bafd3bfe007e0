/*
 * Command-line tool that writes the Redis keys matching a given pattern, with their deadlines and
 * contents, to a binary file in the same layout as JedisDump. The header holds the number of
 * matching keys. Each entry holds the length-prefixed key name, a deadline in epoch milliseconds
 * or -1, the length-prefixed type name, and a type-specific body. Here the pattern is a required
 * argument and key names are written unchanged.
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

public class JedisDump2 {

	public static void main(String[] args) throws Exception {
		if (args.length < 6) {
			SLog.info("Usage: java jif.jedis.JedisDump <host> <port> <password> <dbid> <outputfile> <pattern>");
			return;
		}
		String host = args[0];
		int port = Integer.parseInt(args[1]);
		String password = args[2];
		int dbid = Integer.parseInt(args[3]);
		String outputFile = args[4];
		// The sixth argument is passed straight to KEYS as a glob pattern, such as "user:*".
		String filter = args[5];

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
			// The count covers every matching key, including ones later found to be gone.
			dos.writeInt(keys.size());
			for (String key : keys) {
				String type = jedis.type(key);
				if ("none".equals(type)) {
					System.err.println("Missing key <" + key + ">");
					// A vanished key gets an empty name and deadline 0, with no type or body after
					// them.
					writeLongUTF(dos, "");
					dos.writeLong(0);
					continue;
				}
				long ttl = jedis.ttl(key);
				writeLongUTF(dos, key);
				// -1 marks no expiry. Any other TTL in seconds becomes now plus TTL × 1000 ms.
				if (ttl == -1) {
					dos.writeLong(-1);
				} else {
					dos.writeLong(System.currentTimeMillis() + ttl * 1000);
				}
				if ("string".equals(type)) {
					String value = jedis.get(key);
					// A key that expired after the type check is stored as empty; its deadline has passed.
					if (value == null) {
						value = "";
					}
					writeLongUTF(dos, "string");
					writeLongUTF(dos, value);
					SLog.info(key + " => " + value);
				} else if ("list".equals(type)) {
					int listSize = jedis.llen(key).intValue();
					// LLEN supplies the end index, so the whole list is read with one LRANGE call.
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
					// Sorted-set members are written in ascending score order, each followed by
					// its score as a double.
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
					// Hash fields and values alternate, each written as a length-prefixed string.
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
	 * The int byte-length prefix lets readers size the buffer before reading the UTF-8 bytes.
	 */
	protected static void writeLongUTF(DataOutputStream dos, String value) throws IOException {
		byte[] data = value.getBytes("UTF-8");
		dos.writeInt(data.length);
		dos.write(data);
	}

}
