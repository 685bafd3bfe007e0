/*
 * Holds the short opcodes that tag packets; for example, TimeSynHandler answers TIME_SYN_CLIENT
 * with a TIME_SYN_SERVER packet.
 */
package jif.opcode;

public class OpCode {

	/** 错误opcode */
	public static final short ERROR = 0;

	/** 管理端错误 */
	public static final short ADMIN_ERROR = 800;

	public static final short MAX_CUSTOM_OPCODE = 13615;

	/** 同步代理服务器IP */
	public static final short PROXY_SYNC_IP = 30000;

	/** 登陆到代理服务器 */
	public static final short PROXY_LOGIN = 30001;

	/** 代理会话连接断开 */
	public static final short PROXY_SESSION_DISCONNECT = 30002;

	/** 服务器之间交换加密秘钥 */
	public static final short SESSION_KEY_SERVER = 30003;

	/** 设置对应玩家使用的语言 */
	public static final short CLIENT_SETUP_LANGUAGE = 30004;

	/** 断线重连 */
	public static final short RECONNECT_CLIENT = 30016;

	public static final short RECONNECT_SERVER = 30017;

	/** 服务器同步玩家安全相关数据 */
	public static final short SYNC_SECURITY_INFO_CLIENT = 30018;

	public static final short SYNC_SECURITY_INFO_SERVER = 30019;

	/** 时间同步命令 */
	public static final short TIME_SYN_CLIENT = (short) 16001;
	/**
	 * TimeSynHandler builds its reply with this code. The reply carries the echoed client time and
	 * then the server time in seconds.
	 */
	public static final short TIME_SYN_SERVER = (short) 16002;
	/**
	 * 用在Channel服务器转发用户ID信息的同步。
	 */
	public static final short TID_SYNC_SERVER = (short) 16003;

}
