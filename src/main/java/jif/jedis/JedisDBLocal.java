/*
 * Keeps string key/value pairs in memory with optional per-key deadlines and persists them to a
 * UTF-8 text file, for callers that use the IJedisDB interface. The constructor loads the file,
 * drops entries whose deadline has passed, and then starts the object as its own background
 * thread. That thread wakes each minute, saves once enough time has passed since the last save,
 * and sweeps out expired entries. Two maps hold all state: keyValues for the values and keyExpires
 * for the deadlines, both keyed by the string getStandardKey builds. Writers, save, read and the
 * sweep lock the instance; most readers do not.
 */
package jif.jedis;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import redis.clients.jedis.Tuple;

public class JedisDBLocal extends Thread implements IJedisDB {
	private static Logger   log     = Logger.getLogger(JedisDBLocal.class);

	/**
	 * Prefix for every category key; it stays empty when the constructor gets null.
	 */
	private String          keyRoot = "";
	private File            dbFile;
	protected long          lastSaveTime;
	protected Map<String, String> keyValues;
	/**
	 * Absolute deadline in epoch milliseconds per key. expire and expireAt add an entry even for a
	 * key with no value, and the sweep later removes it.
	 */
	protected Map<String, Long> keyExpires;

	public JedisDBLocal(File dbFile, String keyRoot) {
		super("LocalMemDatabase");
		this.dbFile = dbFile;
		if (keyRoot != null) {
			this.keyRoot = keyRoot;
		}
		this.lastSaveTime = System.currentTimeMillis();
		this.keyValues = new HashMap<String, String>();
		this.keyExpires = new HashMap<String, Long>();
		// Loading comes before the sweep so that entries that expired while nothing was running
		// are dropped before the thread starts.
		this.read();
		this.checkExpireData();
		this.start();
	}

	/**
	 * Both release variants do nothing, because there is no pooled connection to hand back.
	 */
	@Override
	public void release() {
	}

	@Override
	public void release(Exception t) {
	}

	/**
	 * Returns true or throws, never false. The duplicate-key exception thrown inside the try is
	 * caught below and wrapped in a second JedisServiceException.
	 */
	private synchronized boolean setStringData(String key, String value, boolean onlyNotExist, int seconds) throws JedisServiceException {
		boolean success = false;
		try {
			if (onlyNotExist && keyValues.containsKey(key)) {
				throw new JedisServiceException("The key is duplicated:" + key);
			}
			keyValues.put(key, value);
			// With seconds <= 0 any earlier deadline for the key stays in keyExpires, so
			// overwriting a value does not clear its expiry.
			if (seconds > 0) {
				this._expire(key, seconds);
			}
		} catch (Exception e) {
			throw new JedisServiceException(e);
		}
		success = true;
		return success;
	}

	@Override
	public String getStringData(String categoryName, String id) throws JedisServiceException {
		String key = getStandardKey(categoryName, id);
		return keyValues.get(key);
	}

	@Override
	public List<String> getStringData(String categoryName, String[] id) {
		List<String> ret = new ArrayList<String>();
		for (String singleId : id) {
			String key = getStandardKey(categoryName, singleId);
			ret.add(keyValues.get(key));
		}
		return ret;
	}

	@Override
	public synchronized long incrBy(String categoryName, String id, long incr) {
		String key = getStandardKey(categoryName, id);
		if (keyValues.containsKey(key)) {
			long oldValue = Long.parseLong(keyValues.get(key));
			long newValue = oldValue + incr;
			keyValues.put(key, String.valueOf(newValue));
			return newValue;
		}
		keyValues.put(key, String.valueOf(incr));
		return incr;
	}

	@Override
	public void delete(String categoryName, String id) {
		String key = getStandardKey(categoryName, id);
		// The deadline goes first, then the value, so no deadline is left behind for the removed
		// key.
		keyExpires.remove(key);
		keyValues.remove(key);
	}

	@Override
	public void expire(String categoryName, String id, int seconds) {
		this._expire(getStandardKey(categoryName, id), seconds);
	}

	/**
	 * The timestamp is compared with System.currentTimeMillis(), so it must be in epoch
	 * milliseconds, not seconds.
	 */
	@Override
	public void expireAt(String categoryName, String id, long timestamp) {
		keyExpires.put(getStandardKey(categoryName, id), timestamp);
	}

	@Override
	public boolean setStringData(String categoryName, String id, String value, boolean onlyNotExist, int seconds) throws JedisServiceException {
		return this.setStringData(getStandardKey(categoryName, id), value, onlyNotExist, seconds);
	}

	@Override
	public synchronized void setStringData(String categoryName, String[] id, String[] value) throws JedisServiceException {
		for (int i = 0; i < id.length; i++) {
			keyValues.put(getStandardKey(categoryName, id[i]), value[i]);
		}
	}

	/**
	 * With keyRoot "app", category "user" and id "7" the key is "app:user:7". With a null category
	 * the id is used as the key without the root.
	 */
	protected String getStandardKey(String categoryName, String id) {
		if (categoryName != null) {
			return keyRoot + ":" + categoryName + ":" + id;
		} else {
			return id;
		}
	}

	public void selectDB(int dbIndex) {
	}

	@Override
	public void deleteAllOfCatagory(String categoryName) {
		// An empty id gives a prefix such as "app:user:". With a null category the prefix is "",
		// which matches and removes every key.
		String keyStand = this.getStandardKey(categoryName, "");
		String[] keys = keyValues.keySet().toArray(new String[0]);
		for (String key : keys) {
			if (key.startsWith(keyStand)) {
				keyValues.remove(key);
				keyExpires.remove(key);
			}
		}
	}

	@Override
	public boolean exists(String categoryName, String id) {
		return keyValues.containsKey(this.getStandardKey(categoryName, id));
	}

	/**
	 * Each entry is two lines: "[deadline]escapedKey", then the escaped value. A missing second
	 * line ends the load.
	 */
	protected synchronized void read() {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(this.dbFile), "UTF-8"));
			String keyLine, valueLine;
			String key, value;
			while (true) {
				keyLine = br.readLine();
				if (keyLine == null) {
					break;
				}
				valueLine = br.readLine();
				if (valueLine == null) {
					break;
				}
				// The first ']' closes the deadline, because the number before it contains none,
				// so keys may still hold ']'.
				int pos = keyLine.indexOf(']');
				long expireTime = Long.parseLong(keyLine.substring(1, pos));
				key = parseEscapedString(keyLine.substring(pos + 1));
				value = parseEscapedString(valueLine);
				keyValues.put(key, value);
				// A deadline of 0 means no expiry, which matches the "[0]" that save writes.
				if (expireTime != 0) {
					keyExpires.put(key, expireTime);
				}
			}
		} catch (Exception e) {
			// A missing or malformed file is only logged. Entries read before the error are kept.
			log.error(e, e);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Rewrites the whole file on every save, through a temporary file that replaces it only once
	 * fully written. Line breaks go only between entries, so the last value has no trailing
	 * newline, and read() accepts this.
	 */
	protected synchronized void save() {
		PrintWriter pw = null;
		File tmpFile = new File(this.dbFile.getPath() + ".tmp");
		try {
			pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(tmpFile), "UTF-8"));
			boolean firstKey = true;
			for (String key : keyValues.keySet()) {
				String value = keyValues.get(key);
				Long expireTime = keyExpires.get(key);
				// A key without a deadline gets "[0]", the marker read treats as no expiry.
				String keyLine = (expireTime == null ? "[0]" + escapeString(key) : ("[" + expireTime + "]" + escapeString(key)));
				String valueLine = escapeString(value);
				if (!firstKey) {
					pw.println();
				}
				pw.println(keyLine);
				pw.print(valueLine);
				firstKey = false;
			}
			pw.flush();
			// PrintWriter keeps write errors to itself, so they are asked for before the swap.
			if (pw.checkError()) {
				throw new IOException("cannot write " + tmpFile);
			}
			pw.close();
			Files.move(tmpFile.toPath(), this.dbFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (pw != null) {
				try {
					pw.close();
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Reverses escapeString. "\n" and "\r" become control characters, a backslash before any other
	 * character yields that character, and a lone trailing backslash is kept.
	 */
	protected static String parseEscapedString(String escaped) {
		StringBuilder buf = new StringBuilder();
		char[] data = escaped.toCharArray();
		for (int i = 0; i < data.length; i++) {
			char ch = data[i];
			if (ch == '\\' && i < (data.length - 1)) {
				switch (data[i + 1]) {
					case 'n':
						buf.append("\n");
						break;
					case 'r':
						buf.append("\r");
						break;
					default:
						buf.append(data[i + 1]);
				}
				i++;
			} else {
				buf.append(ch);
			}
		}
		return buf.toString();
	}

	/**
	 * Escapes line breaks and backslashes, so every key and value fits on one line of the file.
	 * For example, "a\b" plus a newline becomes "a\\b\n".
	 */
	public static String escapeString(String text) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			switch (text.charAt(i)) {
				case '\n':
					buf.append("\\n");
					break;
				case '\r':
					buf.append("\\r");
					break;
				case '\\':
					buf.append("\\\\");
					break;
				default:
					buf.append(text.charAt(i));
			}
		}
		return buf.toString();
	}

	protected synchronized void _expire(String key, int seconds) {
		// The 1000L keeps the product in long, so large second counts such as 3,000,000 do not
		// overflow int.
		keyExpires.put(key, System.currentTimeMillis() + seconds * 1000L);
	}

	@Override
	public void run() {
		while (true) {
			try {
				// An interrupt during the sleep ends the thread, with no final save.
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				return;
			}
			synchronized (this) {
				// The save interval grows by one minute for each full 10,000 entries. For 25,000
				// entries it is 60000 + 60000 * 2 = 180000 ms.
				long interval = 60000;
				if (keyValues.size() > 10000) {
					interval += 60000L * (keyValues.size() / 10000);
				}
				if (System.currentTimeMillis() - this.lastSaveTime > interval) {
					this.save();
					this.lastSaveTime = System.currentTimeMillis();
				}
			}
			// The sweep runs on every wake-up, whether or not a save took place.
			this.checkExpireData();
		}
	}

	public synchronized void checkExpireData() {
		long now = System.currentTimeMillis();
		Iterator<String> itor = keyExpires.keySet().iterator();
		String key;
		while (itor.hasNext()) {
			key = itor.next();
			// The comparison is strict, so a key with a deadline exactly equal to now survives
			// until the next sweep.
			if (keyExpires.get(key) < now) {
				keyValues.remove(key);
				itor.remove();
			}
		}
	}

	@Override
	public List<String> listStringData(String categoryName) {
		String keyStand = this.getStandardKey(categoryName, "");
		String[] keys = keyValues.keySet().toArray(new String[0]);
		List<String> ret = new ArrayList<String>();
		for (String key : keys) {
			if (key.startsWith(keyStand)) {
				ret.add(keyValues.get(key));
			}
		}
		return ret;
	}

	@Override
	public Map<String, String> listKeyValue(String categoryName) {
		// The returned map is keyed by full stored keys, such as "app:user:7", not by bare ids;
		// getKeys returns the same full keys.
		String keyStand = this.getStandardKey(categoryName, "");
		String[] keys = keyValues.keySet().toArray(new String[0]);
		Map<String, String> ret = new HashMap<String, String>();
		for (String key : keys) {
			if (key.startsWith(keyStand)) {
				ret.put(key, keyValues.get(key));
			}
		}
		return ret;
	}

	@Override
	public List<String> getKeys(String categoryName) {
		String keyStand = this.getStandardKey(categoryName, "");
		String[] keys = keyValues.keySet().toArray(new String[0]);
		List<String> ret = new ArrayList<String>();
		for (String key : keys) {
			if (key.startsWith(keyStand)) {
				ret.add(key);
			}
		}
		return ret;
	}

	@Override
	public void zAdd(String categoryName, String zname, String memberKey, double score) {
		throw new IllegalArgumentException("not support");
	}

	@Override
	public void zGetRange(String categoryName, String zname, int startIndex, int count, List<String> outMembers, List<Double> outScores) {
		throw new IllegalArgumentException("not support");
	}

	@Override
	public Set<Tuple> zGetRange(String categoryName, String zname, int startIndex, int count) {
		throw new IllegalArgumentException("not support");
	}

	@Override
	public void zGetRangeByScore(String categoryName, String zname, double min, double max, List<String> outMembers, List<Double> outScores) {
		throw new IllegalArgumentException("not support");
	}

	@Override
	public int zGetRank(String categoryName, String zname, String memberKey) {
		throw new IllegalArgumentException("not support");
	}

	@Override
	public double zGetScore(String categoryName, String zname, String memberKey) {
		throw new IllegalArgumentException("not support");
	}

	@Override
	public void zIncScore(String categoryName, String zname, String memberKey, double score) {
		throw new IllegalArgumentException("not support");
	}

	@Override
	public int zGetCountOfRange(String categoryName, String zname, double min, double max) {
		throw new IllegalArgumentException("not support");
	}

	@Override
	public void zRemove(String categoryName, String zname, String... memberKey) {
		throw new IllegalArgumentException("not support");
	}

	@Override
	public void zRemove(String categoryName, String zname, int start, int end) throws JedisServiceException {
		throw new IllegalArgumentException("not support");
	}

	@Override
	public void zClear(String categoryName, String zname) {
		throw new IllegalArgumentException("not support");
	}

	@Override
	public void lAddToHead(String categoryName, String lname, String... value) {
		throw new IllegalArgumentException("not support");
	}

	@Override
	public void lAddToTail(String categoryName, String lname, String... value) {
		throw new IllegalArgumentException("not support");
	}

	@Override
	public int lLength(String categoryName, String lname) {
		throw new IllegalArgumentException("not support");
	}

	@Override
	public String lPopFromHead(String categoryName, String lname) {
		throw new IllegalArgumentException("not support");
	}

	@Override
	public String lPopFromTail(String categoryName, String lname) {
		throw new IllegalArgumentException("not support");
	}

	@Override
	public String lGet(String categoryName, String lname, int index) {
		throw new IllegalArgumentException("not support");
	}

	@Override
	public List<String> lGetRange(String categoryName, String lname, int index, int count) {
		throw new IllegalArgumentException("not support");
	}

	@Override
	public void lInsertBefore(String categoryName, String lname, String pivot, String newValue) {
		throw new IllegalArgumentException("not support");
	}

	@Override
	public void lInsertAfter(String categoryName, String lname, String pivot, String newValue) {
		throw new IllegalArgumentException("not support");
	}

	@Override
	public void lSet(String categoryName, String lname, int index, String newValue) {
		throw new IllegalArgumentException("not support");
	}

	@Override
	public void lRemove(String categoryName, String lname, String value) {
		throw new IllegalArgumentException("not support");
	}

	@Override
	public void hSet(String categoryName, String name, String key, String value) {
		throw new IllegalArgumentException("not support");
	}

	@Override
	public void hSet(String categoryName, String name, Map<String, String> keyValuePairs) {
		throw new IllegalArgumentException("not support");
	}

	@Override
	public String hGet(String categoryName, String name, String key) {
		throw new IllegalArgumentException("not support");
	}

	@Override
	public void hDel(String categoryName, String name, String... keys) {
		throw new IllegalArgumentException("not support");
	}

	@Override
	public int hIncr(String categoryName, String name, String key, int delta) {
		throw new IllegalArgumentException("not support");
	}

	@Override
	public int hLength(String categoryName, String name) {
		throw new IllegalArgumentException("not support");
	}

	@Override
	public Set<String> hKeys(String categoryName, String name) {
		throw new IllegalArgumentException("not support");
	}

	@Override
	public Map<String, String> hGetAll(String categoryName, String name) {
		throw new IllegalArgumentException("not support");
	}

	@Override
	public boolean hExists(String categoryName, String name, String key) {
		throw new IllegalArgumentException("not support");
	}

	@Override
	public void sAdd(String categoryName, String name, String... member) {
		throw new IllegalArgumentException("not support");
	}

	@Override
	public int sCount(String categoryName, String name) {
		throw new IllegalArgumentException("not support");
	}

	@Override
	public boolean sExists(String categoryName, String name, String member) {
		throw new IllegalArgumentException("not support");
	}

	@Override
	public void sRemove(String categoryName, String name, String... member) {
		throw new IllegalArgumentException("not support");
	}

	@Override
	public Set<String> sMembers(String categoryName, String name) {
		throw new IllegalArgumentException("not support");
	}

	@Override
	public int zCount(String categoryName, String zName) {
		throw new IllegalArgumentException("not support");
	}

}
