/*
 * Loads config/config.txt from the data directory as Java properties and turns it into a
 * JSONObject; loadConfig keeps that result in the static conf field. If the file cannot be opened
 * or read, the error is logged and the result is null, so conf can be null after loadConfig.
 */
package jif.conf;

import com.xy.data.DataService;
import com.xy.log.SLog;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * 读取和获取Config属性
 */
public class Config {

	public static final Logger log = Logger.getLogger(Config.class);

	/**
	 * 配置文件路径 - properties
	 */
	private static final String configPath = "config/config.txt";
	
	protected static JSONObject conf;
	
	/**
	 * The platform file separator, read once from the system properties.
	 */
	public final static String SEP = System.getProperty("file.separator");


	/**
	 * config 文件读取
	 * 
	 */
	public static void loadConfig() {
		conf = getConfiguration();
	}

	/**
	 * config 文件读取
	 * 
	 */
	public static JSONObject getConfiguration() {
		JSONObject configJson = null;

		Properties pro = new Properties();
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(DataService.dataDir + configPath));
			pro.load(in);

			// properties -> json
			configJson = JSONObject.fromObject(pro);

			log.info("[config]" + configJson.toString());
		} catch (FileNotFoundException e) {
			log.error("[getConfiguration]", e);
		} catch (IOException e) {
			log.error("[Properties pro]", e);
		} finally {
			// The stream is closed on every path, and a failed close is only logged.
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				log.error("[in close error]" + e);
			}
		}
		return configJson;
	}

	public static void main(String[] args) {
		String str = "";
		str = getConfiguration().getString("dataDirectory");
		
		SLog.info(str);
	}
	
}
