/*
 * Base chat service that queues chat messages and delivers them on one background thread.
 * addChatMessage puts messages on an unbounded queue, and startup starts a thread running run. run
 * hands each taken message to sendChatMessage, which chooses between a channel broadcast and a
 * direct chatTo. Subclasses supply direct delivery, channel naming and packet building.
 */
package jif.chat;

import com.xy.chat.ChatUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import jif.channel.Channel;
import jif.channel.ChannelFilter;
import jif.channel.ChannelService;
import jif.net.Packet;
import jif.service.ServiceContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractChatService implements ChatService,Runnable{

	private static final Logger log = LoggerFactory.getLogger(AbstractChatService.class);

	/**
	 * 消息队列
	 */
	protected BlockingQueue<ChatMessage> messages;

	/**
	 * Volatile so that shutdown, called from another thread, sees the thread that startup set.
	 */
	private volatile Thread consumer;

	public AbstractChatService() {
		messages = new LinkedBlockingQueue<ChatMessage>();
	}

	@Override
	public void startup() throws Exception {
		Thread t = new Thread(this);
		consumer = t;
		t.start();
	}

	@Override
	public void shutdown() throws Exception {
		// The field is cleared before the interrupt. The consumer returns once take sees the
		// interrupt, and messages still in the queue are not sent.
		Thread t = consumer;
		consumer = null;
		if (t != null) {
			t.interrupt();
		}
	}

	@Override
	public void chatTo(int speakId, String speakName, String listenName, String content,
			int channel, int type, Integer ... listenIds) {
		// Plain text is wrapped as a Message with no attachments and is sent with the NONE
		// function type.
		Message msg = new Message(content, null);
		this.chatTo(speakId, speakName, listenName, msg,channel, type,ChatUtils.CHAT_FUNCTION_TYPE_NONE, listenIds);
	}
	@Override
	public abstract void chatTo(int speakId, String speakName, String listenName, Message msg,
			int channel, int type, int functionType, Integer ... listenIds);

	@Override
	public void broadcast(int speakId, String speakName, String content, int channel,
			int type, ChannelFilter filter) {
		Message msg = new Message(content, null);
		broadcast(speakId, speakName, msg, channel, type, filter);
	}
	
	@Override
	public void broadcast(int speakId, String speakName, Message content, int channel, int type,
			ChannelFilter filter) {
		ChannelService service = ServiceContainer.getDefault().get(ChannelService.class);

		// The subclass turns the channel number and speaker id into a channel name. If no name or
		// no channel is found, the message is dropped without notice.
		String channelName = getChannelName(channel, speakId);
		if (channelName != null) {
			Channel ch = service.getChannel(channelName);
			if (ch != null) {
				ChatMessage msg = new ChatMessage(channel, speakId, speakName,
						-1, content,type);
				Packet pt = generateChatMessagePacket(msg);
				// With a filter, the channel gets the ChatMessage itself along with the filter;
				// without one, it gets the prebuilt packet.
				if (filter != null) {
					ch.broadcast(msg, filter);
				} else {
					ch.broadcast(pt);
				}
			}
		}
	}

	/**
	 * 根据类型和对象id等，获取频道名称。
	 */
	public abstract String getChannelName(int type, int objId);

	/**
	 * 添加一条信息。
	 */
	@Override
	public void addChatMessage(ChatMessage cm) {
		messages.add(cm);
	}

	/**
	 * 发送一条 {@link ChatMessage}：无目标时广播，否则发给指定人。
	 */
	@Override
	public void sendChatMessage(ChatMessage cm) {
		// Only a message with destId -1 and no destName is broadcast; otherwise destId is passed
		// as the single listener id.
		if (cm.destId == -1 && cm.destName == null) {
			// 广播
			broadcast(cm.sourceId, cm.sourceName, cm.message,cm.channel,cm.subType, null);
		} else {
			chatTo(cm.sourceId, cm.sourceName, cm.destName,cm.message,cm.channel,cm.subType, cm.functionId, cm.destId);
		}
	}

	/**
	 * 在这里，实现信息的发送。
	 */
	@Override
	public void run() {
		// The loop ends when the thread is interrupted while waiting; a failure on one message is
		// logged and the next one is taken, so one bad message does not stop delivery.
		while(true){
			try {
				ChatMessage message = messages.take();
				
				sendChatMessage(message);
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				log.error(e.toString(), e);
			}
		}
	}

	@Override
	public abstract Packet generateChatMessagePacket(ChatMessage cm);
	
}
