/*
 * Declares the chat operations a service offers: one send method per channel kind, a generic
 * chatTo, and broadcast, addChatMessage and sendChatMessage.
 */
package com.xy.chat;

import jif.service.Service;

public interface ChatService extends Service {

	public void chatTo(ChatMessage chatMessage);
	
	public void chatToPrivate(ChatMessage chatMessage);

	public void chatToWorld(ChatMessage chatMessage);

	public void chatToSystem(ChatMessage chatMessage);

	public void chatToGuild(ChatMessage chatMessage);

	public void chatToTeam(ChatMessage chatMessage);

	public void chatToRecruit(ChatMessage chatMessage);
	
	public void broadcast();
	
	public void addChatMessage(ChatMessage chatMessage);
	
	public void sendChatMessage(ChatMessage chatMessage);
}
