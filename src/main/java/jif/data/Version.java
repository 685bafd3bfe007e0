/*
 * A client version key paired with a status code such as STATUS_OK or STATUS_REFUSED.
 */
package jif.data;

/**
 * 一个已知的客户端版本
 */
public class Version {
	public static final int STATUS_OK = 0;
	/** 已停用，拒绝登录 */
	public static final int STATUS_REFUSED = 1;

	public String key;
	public int status;

	public Version(String key, int status) {
		this.key = key;
		this.status = status;
	}
}
