package jif.data;

import jif.service.Service;

/**
 * 客户端版本表
 */
public interface VersionService extends Service {
	/**
	 * @return the known version, or null when the key is unknown
	 */
	Version getVersion(String key);
}
