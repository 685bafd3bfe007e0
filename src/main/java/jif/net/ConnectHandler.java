package jif.net;

/**
 * 连接事件处理器
 */
public interface ConnectHandler
{
	/**
	 * 连接断开时调用
	 */
	public void disconnected(ClientSession session);
}
