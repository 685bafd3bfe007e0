/*
 * Holds one chat message as public fields that the chat service reads when it routes and sends the
 * message. The constructors set channel, speaker, target id, content and subType. The public
 * constructors always set faction to -1 and leave destName null, so routing depends on destId
 * alone unless a caller sets destName.
 */
package jif.chat;

import com.xy.chat.ChatUtils;

import jif.net.ClientSession;
import jif.net.Packet;

/**
 * 聊天消息。
 */
public class ChatMessage{

	// 说话人id和名字，用于在发起方的客户端显示
	public int sourceId;
	public String sourceName;
	
	// 目标id和名字，用于在接收方的客户端显示
	public int destId;
	
	// 频道
	public int channel;

	// 阵营，临时属性。
	public int faction;
	
	// 信息内容。
	public Message message;
	
	// 数据包，预留，生成客户端的数据包。
	protected Packet packet;
	
	// 目标名字，可能为昵称
	public String destName;
	
	public ClientSession[] sessions;
	
	// 面板类型
	public int subType;
	// 大功能类型
	public int functionId = ChatUtils.CHAT_FUNCTION_TYPE_NONE;
	/**
	 * 构造。
	 * 
	 * @param channel 频道
	 * @param sourceId 源用户id
	 * @param sourceName 源用户名
	 * @param destId 目标用户id。
	 * @param msg 文字信息
	 */
	public ChatMessage(int channel, int sourceId, String sourceName, int destId,
			String msg) {
		// Plain text becomes a Message with no attachments, and subType is set to -1.
		this(channel,sourceId,sourceName,-1,destId,new Message(msg, null),-1);
	}
	public ChatMessage(int channel, int sourceId, String sourceName, int destId,
			Message msg,int subType) {
		this(channel,sourceId,sourceName,-1,destId,msg,subType);
	}
	protected ChatMessage(int channel, int sourceId, String sourceName, int faction, 
			int destId,Message msg,int subType) {
		this.channel = channel;
		this.sourceId = sourceId;
		this.sourceName = sourceName;
		this.faction = faction;
		
		this.destId = destId;
		this.message = msg;
		this.subType = subType;
	}
	public Message getMessage() {
		return message;
	}
	
}
