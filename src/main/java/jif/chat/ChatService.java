package jif.chat;

import jif.channel.ChannelFilter;
import jif.net.Packet;
import jif.service.Service;

/**
 * 聊天服务。
 */
public interface ChatService extends Service{
	/**
	 * 发送消息到指定人
	 * @param sourceId 说话人id
	 * @param sourceName 说话人名
	 * @param destName 接受人名
	 * @param content 信息内容
	 * @param channel 频道
	 * @param type 子频道--内容显示面板控制
	 */
	public void chatTo(int sourceId, String sourceName, 
			String destName, String content, int channel, int type, Integer ... listenIds);
	
	/**
	 * 发送消息到指定人
	 * @param sourceId 说话人id
	 * @param sourceName 说话人名
	 * @param destName 接受人名
	 * @param content 信息内容
	 * @param channel 频道
	 * @param type 子频道--内容显示面板控制
	 * @param functionType 聊天功能分类
	 */
	public void chatTo(int sourceId, String sourceName, 
			String destName, Message content, int channel, 
			int type, int functionType, Integer ... listenIds);

	/**
	 * 发送广播消息。
	 * @param sourceId 说话人id
	 * @param sourceName 说话人名
	 * @param content 内容
	 * @param channel 频道
	 * @param type 子频道--内容显示面板控制
	 */
	public void broadcast(int sourceId, String sourceName,String content, 
			int channel, int type, ChannelFilter filter);
	
	/**
	 * This takes a prepared Message instead of plain text, so attachments are kept for formatting.
	 * In AbstractChatService, a null filter sends to every channel member.
	 */
	public void broadcast(int sourceId, String sourceName,Message content, 
			int channel, int type, ChannelFilter filter);

	/**
	 * 添加一个聊天消息。
	 */
	public void addChatMessage(ChatMessage cm);
	
	/**
	 * 发送一个聊天信息。
	 */
	public void sendChatMessage(ChatMessage cm);
	
	
	/**
	 * 生成一个聊天数据包。
	 */
	public Packet generateChatMessagePacket(ChatMessage cm);

}
