package jif.chat;

/**
 * 公告消息格式化接口
 * 
 */
public interface ChatAttachment {

	/**
	 * 获取数据
	 * 
	 * @return
	 */
	public String format();
}
