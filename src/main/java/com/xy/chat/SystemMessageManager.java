/*
 * Process-wide singleton that passes system chat messages into a queue supplied by setMessages.
 * That setter must run first; otherwise addSystemMessage throws NullPointerException.
 */
package com.xy.chat;

import java.util.Objects;
import java.util.concurrent.BlockingQueue;

public class SystemMessageManager {
	protected BlockingQueue<ChatMessage> messages;
	
	private static SystemMessageManager manager = new SystemMessageManager();
	
	private SystemMessageManager() {};
	
	public static SystemMessageManager getDefault() {
		Objects.requireNonNull(manager, "SystemMessageManager uninitialized!" );
		return manager;
	}
	
	public void setMessages(BlockingQueue<ChatMessage> msgs) {
		this.messages = msgs;
	}
	
	public void addSystemMessage(ChatMessage cm) {
		// BlockingQueue.add throws IllegalStateException when a bounded queue is full.
		messages.add(cm);
	}
}
