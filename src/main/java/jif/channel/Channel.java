/*
 * A named set of client sessions that sends packets to its connected members. Membership is a
 * copy-on-write list, so join and leave can run while a broadcast iterates a snapshot.
 */
package jif.channel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jif.chat.ChatMessage;
import jif.chat.ChatService;
import jif.net.ClientSession;
import jif.net.Packet;
import jif.service.ServiceContainer;

/**
 * 频道：一组会话，消息发给其中每个会话。
 */
public class Channel {
	protected final String name;
	protected final List<ClientSession> sessions = new CopyOnWriteArrayList<ClientSession>();

	public Channel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void join(ClientSession session) {
		// A session already present is not added again, so it gets each broadcast once.
		if (!sessions.contains(session)) {
			sessions.add(session);
		}
	}

	public void leave(ClientSession session) {
		sessions.remove(session);
	}

	public void broadcast(Packet packet) {
		for (ClientSession session : sessions) {
			if (session.isConnected()) {
				session.send(packet);
			}
		}
	}

	/**
	 * Sends the chat message to each session the filter accepts; the packet is built once by the
	 * registered ChatService.
	 */
	public void broadcast(ChatMessage message, ChannelFilter filter) {
		// Built lazily: if no session passes the filter, ChatService is never looked up and no
		// packet is built.
		Packet packet = null;
		for (ClientSession session : sessions) {
			if (session.isConnected() && filter.filter(session, message, this)) {
				if (packet == null) {
					packet = ServiceContainer.getDefault().get(ChatService.class).generateChatMessagePacket(message);
				}
				session.send(packet);
			}
		}
	}
}
