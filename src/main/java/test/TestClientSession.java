/*
 * Implements ClientSession with no behavior: every void method has an empty body, and every getter
 * or query returns 0, false or null. Sends and received packets are dropped, attributes and
 * attachments are not stored, and no packet is ever polled. Code that takes a session object can
 * run against it without a network connection.
 */
package test;

import com.xy.assist.IClientMessageCq;
import com.xy.net.tcp.Identity;

import jif.net.AsyncCall;
import jif.net.Client;
import jif.net.ClientSession;
import jif.net.Packet;
import jif.net.PacketHandler;
import jif.net.iimpl.IPacket;

public class TestClientSession implements ClientSession {

	@Override
	public int getId() {
		return 0;
	}

	@Override
	public State getState() {
		return null;
	}

	@Override
	public void setState(State state) {
		
	}

	@Override
	public boolean isConnected() {
		return false;
	}

	@Override
	public void send(IPacket packet) {
		
	}

	@Override
	public void send(IClientMessageCq message) {
		
	}

	@Override
	public void setAttachment(Object attachment) {
		
	}

	@Override
	public Object getAttachment() {
		return null;
	}

	@Override
	public void close() {
		
	}

	@Override
	public PacketHandler getPacketHandler() {
		return null;
	}

	@Override
	public Client getClient() {
		return null;
	}

	@Override
	public void setClient(Client client) {
		
	}

	/**
	 * Accepts any identity without throwing and stores nothing, so getIdentity still returns null
	 * afterward.
	 */
	@Override
	public void authenticate(Identity identity) throws SecurityException {
		
	}

	@Override
	public Identity getIdentity() {
		return null;
	}

	@Override
	public String getClientIP() {
		return null;
	}

	@Override
	public void keepLive() {
		
	}

	@Override
	public Object getAttribute(String name) {
		return null;
	}

	@Override
	public void setAttribute(String name, Object value) {
		
	}

	@Override
	public void removeAttribute(String name) {
		
	}

	@Override
	public String getLanguage() {
		return null;
	}

	@Override
	public Packet pollPacket() {
		// Always null, so a caller draining packets in a loop stops at once.
		return null;
	}

	@Override
	public boolean update() {
		return false;
	}

	@Override
	public void processPacket() {
		
	}

	@Override
	public void reconnectClient(byte[] tid) {
		
	}

	@Override
	public void addAsyncCall(AsyncCall call) {
		
	}

	@Override
	public boolean checkOnlineCount(int currentLoginedAccounts) {
		// Returns false for every count passed in.
		return false;
	}

	@Override
	public void receive(IPacket packet) {
		
	}

	

}
