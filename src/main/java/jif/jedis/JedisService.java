/*
 * Sets up Redis access in one of three modes, chosen by the "jedis" element of the main XML
 * config: a local file-backed JedisDBLocal, a shared JedisPool, or one shared Jedis connection.
 * startup first reads the mode flags, then loadConfig fills the static connection settings, then
 * initDB builds the backend for that mode. Only the single-connection mode starts JedisMonitor,
 * which checks that connection and rebuilds it. getJedisDB wraps the active backend for callers,
 * and shutdown releases whichever backend the mode created. Connection settings, the pool and the
 * single connection are static, so every instance shares them.
 */
package jif.jedis;

import java.io.File;
import java.util.List;

import jif.conf.ConfigData;
import jif.service.Service;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.SubnodeConfiguration;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.configuration.tree.ConfigurationNode;
import org.apache.log4j.Logger;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/*
# Jedis连接有2种方式，其一，创建单独Jedis；其二，从JedisPool获取Jedis
# 规范Jedis连接和获取代码，
 * 	<jedis usingpool="true" dblocal="true">
 *		<ip>127.0.0.1</ip>
 *		<port>6379</port>
 *		<password></password>
 *		<dbID>0</dbID>
 *		<jedis_pool>
 *			<max_active>20</max_active>
 * 			<max_idle>5</max_idle>
 * 			<max_wait>-1</max_wait>
 * 			<max_wait_connect>2000</max_wait_connect>
 *		</jedis_pool> 
 *	</jedis>
 * jedis.usingpool只对usingpool=true与usingpool=false有效，如果使用本地数据库dblocal=true，则usingpool不生效 
 */
public class JedisService implements Service {
	private static final Logger log = Logger.getLogger(JedisService.class);
	
	public static String JEDIS_IP = "127.0.0.1"; 
	public static int JEDIS_PORT = 6379;
	public static String JEDIS_PASSWORD = null; 
	public static int JEDIS_DB_INDEX = 0;
	
	/**
	 * 单个Jedis连接，由JedisDB装饰
	 */
	protected static Jedis jedis;
	/**
	 * The monitor holds this lock while it runs its health-check read on the shared connection.
	 */
	public static Object jedisLock = new Object();
	
	public static boolean usePool = true;
	public static JedisPool jedisPool;
	/**
	 * These defaults stay in effect when there is no jedis element, and in non-pool mode, because
	 * the pool values are only read from config when usePool is true.
	 */
	public static int pool_MaxActive = 100;
	public static int pool_MaxIdle = 5;
	public static int pool_MaxWait = 10000;
	public static int pool_MaxWaitConnect = 2000;
	
	protected JedisMonitor monitorThread;
	protected String partition;
	
	// 使用本地Jedis内存缓存
	protected boolean dbLocal = true;
	protected JedisDBLocal localJedisDB = null;

	@Override
	public void startup() throws Exception {
		try {
			XMLConfiguration mainConf = ConfigData.getConfiguration();
			List<ConfigurationNode> nodes = mainConf.getRootNode().getChildren("jedis");
			if (nodes.size() > 0) {
				SubnodeConfiguration conf = mainConf.configurationAt("jedis");
				// Without a jedis element these lines are skipped and dbLocal keeps its field
				// value of true, so the service runs in local mode.
				usePool = conf.getBoolean("usingpool", true);
				dbLocal = conf.getBoolean("dblocal", false);
			}
			
			loadConfig();
			initDB();
			// The health monitor is started only for the single shared connection; the pool and
			// the local store do not use it.
			if(!dbLocal && !usePool){
				monitorThread = new JedisMonitor();
				monitorThread.start();
			}
		} catch (Exception e) {
			// Failures are only logged, so startup does not throw from this block.
			log.error(e);
		}
	}

	protected void loadConfig() {
		try {
			XMLConfiguration mainConf = ConfigData.getConfiguration();
			Configuration conf = null;
			List<ConfigurationNode> nodes = mainConf.getRootNode().getChildren("jedis");
			if (nodes.size() > 0) {
				conf = mainConf.configurationAt("jedis");
				JEDIS_IP = conf.getString("ip");
				JEDIS_PORT = conf.getInt("port");
				JEDIS_PASSWORD = conf.getString("password");
				// An empty password is turned into null. As a result initDB skips auth, and the
				// pool gets no password.
				JEDIS_PASSWORD = "".equals(JEDIS_PASSWORD) ? null : JEDIS_PASSWORD;
				JEDIS_DB_INDEX = conf.getInt("dbID");

				// getInt without a default throws when a key is missing. The exception is logged
				// below, and the fields not yet assigned keep their previous values.
				if (usePool) {
					Configuration poolConf = conf.subset("jedis_pool");
					pool_MaxActive = poolConf.getInt("max_active");
					pool_MaxIdle = poolConf.getInt("max_idle");
					pool_MaxWait = poolConf.getInt("max_wait");
					pool_MaxWaitConnect = poolConf.getInt("max_wait_connect");
				}
			}
		} catch (Exception e) {
			log.error(e);
		}
		// The partition is set even when reading the config failed.
		this.partition = ConfigData.PARTITION + ConfigData.SERVERID;
	}

	protected void initDB() {
		try {
			if (dbLocal) {
				// The file path is relative to the working directory. An empty file is created if
				// it does not exist before the local store opens it.
				File dbFile = new File("memdb.dat");
				if (!dbFile.exists()) {
					dbFile.createNewFile();
				}
				localJedisDB = new JedisDBLocal(dbFile, ConfigData.PARTITION);
			} else if (usePool) {
				JedisPoolConfig config = new JedisPoolConfig();
				config.setMaxActive(pool_MaxActive);
				config.setMaxIdle(pool_MaxIdle);
				config.setMaxWait(pool_MaxWait);
				// Each connection is validated before it is handed out of the pool.
				config.setTestOnBorrow(true);
				jedisPool = new JedisPool(config, JEDIS_IP, JEDIS_PORT, pool_MaxWaitConnect, JEDIS_PASSWORD);
			} else {
				jedis = new Jedis(JEDIS_IP, JEDIS_PORT);
				if (JEDIS_PASSWORD != null) {
					jedis.auth(JEDIS_PASSWORD);
				}
			}
		} catch (Exception e) {
			// On failure both remote handles are cleared. getJedisDB then yields null in pool
			// mode, and in single mode the monitor sees a null connection and tries again.
			jedisPool = null;
			jedis = null;
			log.error(e);
		}
	}

	@Override
	public void shutdown() throws Exception {
		if (dbLocal) {
			if (localJedisDB != null) {
				localJedisDB.save();
				localJedisDB.interrupt();
			}
		} else if (usePool) {
			jedisPool.destroy();
			jedisPool = null;
		} else {
			if (monitorThread != null) {
				monitorThread.interrupt();
			}
			if (jedis != null) {
				jedis.disconnect();
				jedis = null;
			}
		}
	}
	
	/**
	 * 获取一个JedisDB<br/>
	 * 不关心DBID的JedisDB，即在xml配置中的DBID<br/>
	 * Remote: Jedis | JedisPool<br/>
	 * Local: JedisDBLocal
	 */
	synchronized protected IJedisDB getJedisDB() {
		// Local mode ignores the database index and returns the same shared local store every
		// time.
		if (dbLocal) {
			return localJedisDB;
		}
		return getJedisDB(JEDIS_DB_INDEX);
	}
	
	/**
	 * In single mode this wraps the shared connection and switches database only when the current
	 * one differs. In pool mode it borrows a connection and always selects, because a pooled
	 * connection may have been left on another database. It returns null when the pool is null, or
	 * when single mode fails, for example because the monitor has cleared the connection.
	 */
	protected JedisDB getJedisDB(int dbIndex) {
		JedisDB simpleJedis = null;
		try {
			if (!usePool) {
				simpleJedis = new JedisDB(jedis, partition);
				if (jedis.getDB().longValue() != dbIndex) {
					simpleJedis.selectDB(dbIndex);
				}
			} else {
				if(jedisPool!=null){
					Jedis dis = jedisPool.getResource();
					simpleJedis =  new JedisDB(dis, jedisPool, partition);
					simpleJedis.selectDB(dbIndex);
				}
			}
		} catch (Exception e) {
			log.error(this, e);
			if (!usePool) {
				simpleJedis = null;
			}
		}
		return simpleJedis;
	}
	
	/**
	 * Every 3 seconds it reads "testkey" on the shared connection. If the read fails, it
	 * disconnects and clears the connection, and whenever the connection is null it reloads the
	 * config and rebuilds it. An interrupt during the sleep ends the loop, which is how shutdown
	 * stops it.
	 */
	protected class JedisMonitor extends Thread {
		@Override
		public void run() {
			while (true) {
				try {
					sleep(3000);
				} catch (InterruptedException e) {
					break;
				}

				try {
					if (jedis != null) {
						synchronized (jedisLock) {
							jedis.get("testkey");
						}
					}
				} catch (Exception e) {
					log.error(e);
					// The field is cleared before disconnecting, so other threads see null at once
					// while the broken connection is still closed.
					Jedis broken = jedis;
					jedis = null;
					if (broken != null) {
						try {
							broken.disconnect();
						} catch (Exception ex) {
							log.error(ex);
						}
					}
				}

				// This also retries when an earlier initDB left the connection null.
				if (jedis == null) {
					try {
						loadConfig();
						initDB();
					} catch (Exception e) {
						log.error(e,e);
					}
				}
			}
		}
	}
}
