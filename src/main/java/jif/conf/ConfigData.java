/*
 * Holds server settings as static fields with built-in defaults, and loadConfig overwrites them
 * from an XML configuration, which is also kept for getConfiguration. Some keys replace a field
 * only when present. Others (sleepycat, activationgamecode, chargeCode, opentime, chargecallurl)
 * are copied as read, so a missing key sets them to null. Derived values such as PARTITION use
 * fields read earlier in the same call, so the order of steps matters.
 */
package jif.conf;

import com.xy.log.SLog;

import java.util.List;

import jif.util.NumberUtil;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.configuration.tree.ConfigurationNode;

public class ConfigData {
	public static String SLEEPYCAT_ROOT_PATH = "/sleepycat/root";
	//网关配置
	public static String JETTY_SERVER_IP = "127.0.0.1";
	public static int JETTY_SERVER_PORT = 7070;
	
	public static String JETTYGM_SERVER_IP = "127.0.0.1";
	public static int JETTYGM_SERVER_PORT = 8090;
	public static String ACTIVATION_GAME_CODE = "";
	public static String BILLING_URL = "http://203.0.113.10:8102";
	/** The directory's server list the GM tool loads (loadCountryIds); config key ipd.serverlist. */
	public static String IPD_SERVERLIST_URL = "http://203.0.113.100:8080/cqipd/getServerList";
	/**渠道中心分配gameCode非名称**/
	public static String CHARGE_GAMECODE="12";
	
	public static String GAMECODE="";
	public static int SERVERID=0;
	public static String SERVERNAME = "";
	public static String PARTITION="";
	public static boolean USEPARTITION = false;
	
	public static int encryptionLen = 16;								//加密串长度
	public static String encryptionKey = "changeme";					//加密用的密钥
	public static String ENC_KEYS_STORE_PATH;							//混合加密的密钥仓库目录

	public static boolean OPEN_NOVICE_MAP = false;						//开启新手地图
	
	public static boolean CLIENT_PRINT = false;							//服务器日志
	
	public static boolean TEST_NET_DELAY = false;						//输出网络延时
	
	public static boolean TEST_RVO = false;								//输出rvo
	
	public static int ENC_MAX_LENGTH;									//服务器加密的最大数据长度
	
	/**
	 * Set through setConfiguration and returned as is by getConfiguration; it is null until one of
	 * the two load paths has run.
	 */
	private static XMLConfiguration configuration = null;
	
	public static String[] SUPPORT_LANGS = null;
	
	public static int MAP_VERSION = 1;
	
	public static String OPENTIME=null;
	
	//充值回调地址
	public static String CHARGECALLURL;
	/**
	 * @param config
	 *            the configuration to load
	 */
	public static void loadConfig(XMLConfiguration config) {
		// Stored before any field is read, so it is kept even if a later step throws.
		setConfiguration(config);
		SLEEPYCAT_ROOT_PATH = config.getString("sleepycat");
		try {
			// Any error in the jetty section is printed and loading goes on. Fields read before the error keep their
			// new values, and the ones after keep their defaults.
			Configuration jettyConfig=config.configurationAt("jetty");
			JETTY_SERVER_IP = jettyConfig.getString("ip");
			JETTY_SERVER_PORT = jettyConfig.getInt("port");
			
			JETTYGM_SERVER_IP = jettyConfig.getString("gmip");
			JETTYGM_SERVER_PORT = jettyConfig.getInt("gmport");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ACTIVATION_GAME_CODE=config.getString("activationgamecode");
		String url = config.getString("billingurl");
		if(url != null) {
			BILLING_URL = url;
		}
		// The current value is passed as the default, so a missing key leaves the built-in server
		// list URL in place.
		IPD_SERVERLIST_URL = config.getString("ipd.serverlist", IPD_SERVERLIST_URL);
		// gamecode, serverid, name and mapversion replace their fields only when the key exists.
		if(config.getString("gamecode")!=null)
			GAMECODE=config.getString("gamecode");
		if(config.getString("serverid")!=null)
			SERVERID=NumberUtil.parseInt(config.getString("serverid"));
		USEPARTITION = config.getBoolean("partition", false);
		
		// Only the value 1 turns this on; 0 is the default.
		TEST_RVO = config.getInt("testrvo", 0) == 1 ? true : false;
		
		SLog.priority = config.getInt("SLogLevel", 0);
		if(config.getString("name")!=null)
			SERVERNAME=config.getString("name");
		
		if(config.getString("mapversion")!=null){
			MAP_VERSION=NumberUtil.parseInt(config.getString("mapversion"));
		}
		
		OPEN_NOVICE_MAP = config.getBoolean("novicemap", false);
		
		CLIENT_PRINT = config.getBoolean("clientprint",false);
		
		TEST_NET_DELAY=config.getBoolean("testnetdelay", false);
		
		// Built after gamecode is read, so gamecode 12 gives @12.
		PARTITION="@"+GAMECODE;
		
		CHARGE_GAMECODE=config.getString("chargeCode");
		
		SUPPORT_LANGS = config.getStringArray("supportLangs");
		//混合加密密钥配置
		List<ConfigurationNode> nodes = config.getRootNode().getChildren("mixsecurity");
		// The mixsecurity section is read only when the root has such a child. Otherwise the key
		// store path stays null and ENC_MAX_LENGTH stays 0.
		if(nodes.size() > 0) {
			Configuration mixSecurityConfig = config.configurationAt("mixsecurity");
			if (mixSecurityConfig != null) {
				ENC_KEYS_STORE_PATH = mixSecurityConfig.getString("store_path");
				// After reading, a value of 100 is cut to 96, and -5 becomes -1.
				ENC_MAX_LENGTH = mixSecurityConfig.getInt("encrypt_max_len");
				// 负数表示不限制，否则向下取整为8的倍数
				if(ENC_MAX_LENGTH < 0)
					ENC_MAX_LENGTH = -1;
				else
					ENC_MAX_LENGTH -= ENC_MAX_LENGTH % 8;
			}
		}
		
		OPENTIME=config.getString("opentime");
		
		CHARGECALLURL=config.getString("chargecallurl");
	}

	public static XMLConfiguration getConfiguration() {
		return configuration;
	}

	/**
	 * @param configuration
	 *            the configuration to set
	 */
	public static void setConfiguration(XMLConfiguration configuration) {
		ConfigData.configuration = configuration;
	}

}
