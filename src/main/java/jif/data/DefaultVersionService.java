/*
 * Loads client versions from the XML configuration into a map keyed by trimmed version text and
 * answers lookups from that map. load builds a new map and swaps it into the volatile field in one
 * assignment, so getVersion never sees a half-filled table. reload rereads the file at the
 * configuration's URL when it has one, and otherwise reuses the current configuration object.
 */
package jif.data;

import java.util.HashMap;
import java.util.Map;

import jif.conf.ConfigData;

import org.apache.commons.configuration.XMLConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client versions from config.xml: &lt;versions&gt;&lt;version&gt;1.0.1&lt;/version&gt;&lt;refused&gt;1.0.0&lt;/refused&gt;&lt;/versions&gt;.
 * One version per element, elements repeat; "version" entries may log in, "refused" entries
 * are known but refused, any other version is unknown.
 */
public class DefaultVersionService implements VersionService, Reloadable {
	private static final Logger log = LoggerFactory.getLogger(DefaultVersionService.class);

	private volatile Map<String, Version> versions = new HashMap<String, Version>();

	@Override
	public void startup() throws Exception {
		load(ConfigData.getConfiguration());
	}

	@Override
	public void shutdown() throws Exception {
	}

	/**
	 * 重新读取 config.xml 中的版本表
	 */
	@Override
	public void reload() throws Exception {
		XMLConfiguration conf = ConfigData.getConfiguration();
		if (conf != null && conf.getURL() != null) {
			conf = new XMLConfiguration(conf.getURL());
		}
		load(conf);
	}

	@Override
	public Version getVersion(String key) {
		// The lookup key is trimmed in the same way as the stored keys.
		return key == null ? null : versions.get(key.trim());
	}

	private void load(XMLConfiguration conf) {
		Map<String, Version> map = new HashMap<String, Version>();
		if (conf != null) {
			for (String v : conf.getStringArray("versions.version")) {
				map.put(v.trim(), new Version(v.trim(), Version.STATUS_OK));
			}
			// Refused entries are put after the OK ones, so a version listed under both is
			// refused.
			for (String v : conf.getStringArray("versions.refused")) {
				map.put(v.trim(), new Version(v.trim(), Version.STATUS_REFUSED));
			}
		}
		versions = map;
		log.info("client versions " + map.keySet());
	}
}
