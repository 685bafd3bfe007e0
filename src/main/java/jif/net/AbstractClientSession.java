/*
 * Base for one client connection. receive undoes the SecurityService layer (when the service
 * enables it) and then the XOR session-key layer, and queues the packet. processPacket or
 * pollPacket later drain the queue for the PacketHandler. update is the periodic tick: it runs
 * finished async calls, marks a session idle for 40 minutes as DISCONNECTING, and marks it
 * DISCONNECTED once the queue is empty. close and setDisconnecting queue a -99 packet so the
 * handler sees the disconnect, and binding a client by tid goes through the owning service.
 */
package jif.net;

import com.xy.assist.IClientMessageCq;
import com.xy.net.tcp.Identity;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import jif.conf.ConfigData;
import jif.event.Event;
import jif.event.EventManager;
import jif.net.iimpl.IIoSession;
import jif.net.iimpl.IPacket;
import jif.security.RSAUtil;
import jif.security.SecurityService;
import jif.service.ServiceContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractClientSession implements ClientSession {
	private static final Logger log = LoggerFactory.getLogger(AbstractClientSession.class);
	
	/**
	 * 40 * 60 * 1000 = 2,400,000 ms without any received packet before update starts disconnecting
	 * the session.
	 */
	protected static final long DISCONNECTING_TIME = 40L * 60 * 1000;
	
	protected IIoSession session;

	protected volatile State state = State.DISCONNECTED;

	protected PacketHandler handler;

	protected Client client;
	
	protected AbstractClientSessionService service;

	protected Identity identity;
	
	protected int id;
	
	protected static final AtomicInteger id_gen = new AtomicInteger(0);
	
	protected long lastReceiveStamp = System.currentTimeMillis();
	
	protected long disconnectedStamp = 0;
	
	/**
	 * Holds at most 512 packets. receive drops packets once the queue is full.
	 */
	protected Queue<IPacket> queue = new ArrayBlockingQueue<IPacket>(512);
	/**
	 * add throws IllegalStateException once 256 calls are pending.
	 */
	protected ArrayBlockingQueue<AsyncCall> calls = new ArrayBlockingQueue<AsyncCall>(256);
	
	private volatile boolean processing = false;
	
	protected static Random RND = new SecureRandom();
	protected byte[] sessionKey;
	/**
	 * Only the first encryptLen bytes of each payload are XORed; the bytes after that travel as
	 * they are.
	 */
	protected int encryptLen;
	
	protected Map<String, Object> attributes = new Hashtable<String, Object>();
	
	protected String language = null;
	protected boolean slowNetEmu = false;
	
	private Object attachment;
	
	public AbstractClientSession(AbstractClientSessionService service, 
			IIoSession session, PacketHandler handler, int id) {
		this.id = id;
		this.service = service;
		this.session = session;
		this.handler = handler;
	}

	public State getState() {
		return state;
	}
	
	public void setState(State state){
		this.state=state;
	}

	/**
	 * Packets sent while the session is not connected are silently dropped.
	 */
	public void send(IPacket packet) {
		if (isConnected()) {
			session.write(packet);
		}
	}

	public PacketHandler getPacketHandler() {
		return handler;
	}

	public IIoSession getIoSession() {
		return session;
	}

	public Client getClient() {
		return client;
	}

	/**
	 * Both branches bind the session to the client. The config flag only decides whether the
	 * service also resets the client's detach time. A null client is stored without touching
	 * anything else.
	 */
	public void setClient(Client client) {
		this.client = client;
		if (client != null) {
			boolean supportCacheClient = ConfigData.getConfiguration().getBoolean("support_cache_client", true);
			if(supportCacheClient) {
				service.resetClientDetachTime(client);
				client.setSession(this);
			}
			else {
				client.setSession(this);
			}
		}
	}
	
	/**
	 * Looks up the client by tid and replies with an unencrypted 0x7541 packet holding 1 on
	 * success or 0 when no client is found. On success it takes over the old session's identity,
	 * which authenticates this session, removes the old session, binds the client and posts event
	 * -4.
	 */
	public void reconnectClient(byte[] tid) {
		Client c = service.queryClientByTid(tid);
		Packet pt = new Packet((short) 0x7541);
		pt.needEncrypt = false;
		if(c!=null){
			ClientSession oldSession = c.getSession();
			if (oldSession != null) {
				if(oldSession.getIdentity()!=null){
					authenticate(oldSession.getIdentity());
				}
				service.removeClientSession(oldSession);
			}
			log.info("Redirect Client  tid=" +new String(tid));
			setClient(c);
			pt.put(1);
			EventManager.getDefault().postEvent(new Event(-4, c));
		}
		else{
			pt.put(0);
		}
		send(pt);
	}

	/**
	 * Reuses the tid cached for the client, or generates a new one, and sends it as bytes in a
	 * 0x3E83 packet. A null client sends nothing.
	 */
	public void updateTID(Client c) {
		if (c != null) {
			String strTid = service.findTIDFromCache(c);
			if (strTid == null) {
				strTid = new String(service.genTID4Client(c));
			}
			Packet pt = new Packet((short) 0x3E83);
			pt.put(strTid.getBytes());
			send(pt);
		}
	}
	
	public void keepLive(){
		lastReceiveStamp = System.currentTimeMillis();
	}
	
	/**
	 * Mix decryption runs first, and only when the service enables it and the opcode qualifies.
	 * Without a handshake key, or when decryption fails, the packet is refused. The XOR layer is
	 * removed next, and the packet is queued under this lock only while connected, which also
	 * refreshes the idle timer.
	 */
	public void receive(IPacket packet){
		if(service.mixEncrypt && needMixEncrypt(packet.getOpCode())){
			if(!handshakeOk()){
				log.error("SESSID["+getId()+"]: hasn't handshake, refuse request " + packet.getOpCode());
				return;
			}
			if(!mixDecrypt(packet)){
				log.error("SESSID["+getId()+"]: failure to decrypt, refuse the request " + packet.getOpCode());
				return;
			}
		}
		
		if (packet.needEncrypt()) {
			decrypt(packet);
		}
		
		synchronized(this) {
			if (isConnected()) {
				if (!queue.offer(packet)) {
					log.error("SESSID["+getId()+"]: packet queue full, drop request " + packet.getOpCode());
				}
				lastReceiveStamp = System.currentTimeMillis();
			}
		}
	}
	
	/**
	 * Returns true once the session is DISCONNECTED, so the caller can drop it.
	 */
	public boolean update() {
		/* Process async calls */
		AsyncCall call = null;
		while ((call = calls.poll()) != null) {
			try {
				call.callFinish();
			} catch (Exception e) {
				log.error(e.toString(), e);
			}
		}
		
		if (state != State.DISCONNECTING && state != State.DISCONNECTED) {
			// Example: with the last packet at time t, a tick at t + 2,400,001 ms moves the
			// session to DISCONNECTING.
			if (System.currentTimeMillis() - lastReceiveStamp > DISCONNECTING_TIME) {
				setDisconnecting();
			}
		}
		
		// The change to DISCONNECTED waits until the queue is drained, including the -99 marker,
		// so the handler still sees every queued packet.
		if (state == State.DISCONNECTING && queue.isEmpty()) {
			setDisconnected();
		}
		
		return state == State.DISCONNECTED;
	}
	
	public void processPacket(){
		IPacket packet = null;
		PacketHandler handler = getPacketHandler();
		// A packet whose handler throws is printed and skipped, and the loop continues with the
		// next one.
		while ((packet = queue.poll()) != null) {	
			try {
				handler.handle(packet, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
	
	public void cleanMessageQueue() {
		queue.clear();
	}
	
	public boolean isProcessing() {
		return processing;
	}
	
	protected void setProcess(boolean processing) {
		this.processing = processing;
	}
	
	public void close(){
		if (isConnected()) {
			cleanMessageQueue();
			setDisconnecting();
		}
	}
	
	/**
	 * The -99 marker packet is queued and the listener is notified so the packet processor wakes
	 * up and handles the disconnect. This shares the session lock with receive.
	 */
	protected void setDisconnecting(){
		synchronized(this){
			state=State.DISCONNECTING;
            Packet packet = new Packet((short)-99);
			queue.add(packet);
			if(service.getPacketRecievedListener()!=null){
				service.getPacketRecievedListener().packetReceived(this);
			}
		}
	}
	
	public void setDisconnected(){
		state=State.DISCONNECTED;
		disconnectedStamp = System.currentTimeMillis();
	}

	/**
	 * Sets the AUTHENTICATED state and posts event 6 carrying this session.
	 */
	public void authenticate(Identity identity) throws SecurityException {
		this.identity = identity;
		state = State.AUTHENTICATED;
		/* fire client authenticated event */
		EventManager.getDefault().postEvent(new Event(6, this));
	}

	public Identity getIdentity() {
		return identity;
	}
	
	public int getId() {
		return id;
	}
	
	/**
	 * Creates an 8-byte random session key and sends it XORed with the ASCII bytes of the
	 * configured key, repeated as needed, together with encryptLen and the mix flag. Example: with
	 * a 3-byte configured key, byte i is XORed with pkey[i % 3]. ekey is a separate array, so
	 * sessionKey itself stays plain for encrypt and decrypt.
	 */
	protected void setupEncryption() throws IOException{
		sessionKey = new byte[8];
		RND.nextBytes(sessionKey);
		encryptLen= ConfigData.encryptionLen;
		Packet packet = new Packet((short)0x7533);

		byte[] ekey = new byte[sessionKey.length];
		System.arraycopy(sessionKey, 0, ekey, 0, sessionKey.length);

		byte[] pkey = ConfigData.encryptionKey.getBytes("ASCII");
		for(int i=0;i<sessionKey.length;i++){
			int keyInd = i % pkey.length;
			ekey[i]^=pkey[keyInd];
		}

		packet.put(ekey);
		packet.putInt(encryptLen);
		packet.put(service.mixEncrypt ? 1 : 0);
		
		// the key exchange packet itself is sent unencrypted
		packet.needEncrypt = false;
		send(packet);
	}
	
	/**
	 * XORs the first min(length, encryptLen) bytes with the key, repeating every 8 bytes. Example:
	 * with encryptLen 4, bytes 0 to 3 are XORed with key bytes 0 to 3 and the rest stay plain. It
	 * returns a new packet whose opcode has bit 0x4000 set, and returns the input unchanged when
	 * there is no key.
	 */
	protected IPacket encrypt(IPacket packet){
		if(sessionKey==null) {
			return packet;
		}
		
		byte[] buf = packet.getDataIntoBytes();
		int dlen = buf.length;
		int keyLen = sessionKey.length;
		for(int i=0;i<dlen && i<encryptLen;i++) {
			buf[i]^=sessionKey[i%keyLen];
		}
		Object ret = packet.genDataFromBytes(buf);
		
		return new Packet((short) (packet.getOpCode()|0x4000) , ret);
	}
	
	/**
	 * Applies the same XOR as encrypt, which undoes it because XOR is its own inverse, and writes
	 * the result back into the packet. Without a session key the packet is left as it is.
	 */
	protected void decrypt(IPacket packet) {
		if (sessionKey == null) {
			return;
		}
		
		byte[] buf = packet.getDataIntoBytes();
		int dlen = buf.length;
		int keyLen = sessionKey.length;
		for (int i = 0; i < dlen && i < encryptLen; i++) {
			buf[i] ^= sessionKey[i % keyLen];
		}
		packet.setDataFromBytes(buf, true);
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}
	
	public void removeAttribute(String name) {
		attributes.remove(name);
	}
	
	public void setLanguage(String lang) {
		language = lang;
	}
	
	public String getLanguage() {
		return language;
	}

	public IPacket pollPacket() {
		IPacket packet;
		synchronized (this) {
			packet = queue.poll();
		}
		return packet;
	}
	
	public int getCachePacketSize() {
		return queue.size();
	}

	/**
	 * Returns false and leaves the packet unchanged when there is no data key or when encryption
	 * yields null.
	 */
	public boolean mixEncrypt(IPacket packet) {
		SecurityService securityService = ServiceContainer.getDefault().get(SecurityService.class);
		if (securityService.existDataKey(this)) {
			byte[] srcData = packet.getDataIntoBytes();
			byte[] encryptData = securityService.encryptData(this, srcData);
			if (encryptData != null) {
				packet.setDataFromBytes(encryptData, false);
				return true;
			}
		}
		return false;
	}
	
	public boolean mixDecrypt(IPacket packet) {
		SecurityService securityService = ServiceContainer.getDefault().get(SecurityService.class);
		if (securityService.existDataKey(this)) {
			byte[] encryptData = packet.getDataIntoBytes();
			byte[] decryptData = securityService.decryptData(this, encryptData);
			if (decryptData != null) {
				packet.setDataFromBytes(decryptData, true);
				return true;
			} else {
				log.error(RSAUtil.byte2hex(encryptData, ' '));
			}
		}
		return false;
	}
	
	public boolean handshakeOk() {
		SecurityService securityService = ServiceContainer.getDefault().get(SecurityService.class);
		return securityService.existDataKey(this);
	}
	
	/**
	 * Masks off the top two bits, such as the 0x4000 marker. Opcodes 13615 to 16000 and 0x3fff are
	 * exempt, and every other opcode needs the mix layer. Example: 0x4000 | 14000 masks to 14000,
	 * which is exempt, while 100 needs the mix layer.
	 */
	public boolean needMixEncrypt(int opCode) {
		int op = opCode & 0x3fff;
		if(op >= 13615) {
			if(op <= 16000 || op >= 0x3fff) return false;
		}
		return true;
	}

	public void addAsyncCall(AsyncCall call) {
		calls.add(call);
	}
	
	/**
	 * The base class accepts any count.
	 */
	public boolean checkOnlineCount(int currentLoginedAccounts) {
		return true;
	}
	
	public void setSlowNetEmu(boolean flag) {
		slowNetEmu = flag;
	}
	
	public boolean isSlowNetEmu() {
		return this.slowNetEmu;
	}
	
	/**
	 * Builds a packet from the message's opcode and payload and writes it directly, with no
	 * encryption step here.
	 */
	public void send(IClientMessageCq message) {
		if (isConnected()) {
			Packet p = new Packet(message.getOpCode());
			message.writeTo(p);
			session.write(p);
		}
	}

	@Override
	public void setAttachment(Object attachment) {
		this.attachment = attachment;
	}

	@Override
	public Object getAttachment() {
		return attachment;
	}
}
