package jif.net;

/**
 * 功能描述:<br /> Client 接口
 * 
 */
public interface Client
{
	/**
	 * 设置session
	 * 
	 * @param session
	 */
	public void setSession(ClientSession session);

	/**
	 * 获取session
	 * @return
	 */
	public ClientSession getSession();
}
