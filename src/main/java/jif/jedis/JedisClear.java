/*
 * Command-line tool that deletes the Redis keys matching a pattern. It connects, authenticates
 * when a password is given, selects the database and logs every key KEYS returns. After a
 * confirmation on standard input, it deletes them with DEL in batches and logs the count.
 */
package jif.jedis;

import com.xy.log.SLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import redis.clients.jedis.Jedis;

/**
 * <p>Title: JedisClear</p>
 * <p>Description: 清理满足匹配模式的key以及它对应的值</p>
 */
public class JedisClear {
    public static void main(String[] args) throws Exception {
        // All five arguments are required; pass "" to connect without a password.
        if (args.length < 5) {
            SLog.info("Usage: java jif.jedis.JedisClear <host> <port> <password> <dbid> <pattern>");
            return;
        }


        String host = args[0];
        int port = Integer.parseInt(args[1]);
        String password = args[2];
        int dbid = Integer.parseInt(args[3]);
        String pattern = args[4];
        Jedis jedis = new Jedis(host, port);
        // An empty password means none, as in JedisService.
        if (password.length() > 0) {
            jedis.auth(password);
        }
        jedis.select(dbid);

        Set<String> keys = jedis.keys(pattern);
        for (String key : keys) {
            SLog.info(key);
        }

        SLog.info(keys.size() + " keys is found. Are you sure to delete them(y/n)?");
        // Only the first byte is read, so any input that begins with 'y' confirms and everything
        // else aborts.
        int ch = System.in.read();
        if (ch != 'y') {
            return;
        }

        // delete in batches
        List<String> keyList = new ArrayList<String>();
        int delCount = 0;
        for (String key : keys) {
            keyList.add(key);

            // A batch is sent once the list grows past 100, so each full batch holds 101 keys. For
            // example, 250 keys go out as 101, 101 and a final 48.
            if (keyList.size() > 100) {
                String[] arr = new String[keyList.size()];
                keyList.toArray(arr);
                jedis.del(arr);
                delCount += arr.length;
                keyList.clear();
            }
        }

        // Sends the keys left over after the last full batch.
        if (keyList.size() > 0) {
            String[] arr = new String[keyList.size()];
            keyList.toArray(arr);
            jedis.del(arr);
            delCount += arr.length;
            keyList.clear();
        }

        SLog.info(delCount + " keys are deleted.");
    }
}
