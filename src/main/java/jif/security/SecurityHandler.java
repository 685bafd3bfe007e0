/*
 * Answers two client opcodes. For 30018 it reassembles the client's RSA public modulus from chunks
 * encrypted under the server key, then generates a session data key. It returns that key encrypted
 * for the client, registers it with SecurityService, and sends the encryption length limit. For
 * 30016 it reads a reconnect id, decrypting it first when flagged, and hands it to the session.
 */
package jif.security;

import java.io.ByteArrayOutputStream;
import java.security.interfaces.RSAKey;

import jif.conf.ConfigData;
import jif.net.ClientSession;
import jif.net.Packet;
import jif.net.PacketHandler;
import jif.net.iimpl.IPacket;
import jif.service.ServiceContainer;

import org.apache.log4j.Logger;

public class SecurityHandler implements PacketHandler {
	private final static Logger log = Logger.getLogger(SecurityHandler.class);
	// 30018: sync security info, 30016: reconnect
	protected final int[] OPCODES = new int[]{
			30018,
			30016
	};
	
	public SecurityHandler() {
		
	}

	public int[] getOPCODES() {
		return OPCODES;
	}

	public void handle(IPacket packet, ClientSession session) throws Exception {	
		short opCode = packet.getOpCode();	
		try {
			switch (opCode) {
			case 30018:
				syncSecurityInfo(packet, session);
				break;
			case 30016:
				reconnect(packet, session);
				break;
			}
		} catch (Exception e) {
			// Errors are logged with the session id and a hex dump of the packet and are not
			// rethrown.
			log.error(e);
			log.error("[" + session.getId() + "]"
					+ RSAUtil.byte2hex(packet.getDataIntoBytes(), ' '));
		}
	}

	public void syncSecurityInfo(IPacket packet, ClientSession session) throws Exception {
		SecurityService service = ServiceContainer.getDefault().get(SecurityService.class);
		RSAKey key = null;
		// The chunk count is a signed byte, so at most 127 chunks are read. A count of zero or
		// below leaves key null and sends an empty key back.
		byte fieldSize = packet.get();
		if (fieldSize > 0) {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			for (int i = 0; i < fieldSize; i++) {
				byte[] cPubKey = packet.getBytes();

				// Each chunk is decrypted with the server private key on its own. The decrypted
				// pieces are joined in order to form the modulus.
				byte[] cDecryptPubKey = service.decryptDataKey(cPubKey, false);				
				bao.write(cDecryptPubKey);
			}
			byte[] cDecryptPubKey = bao.toByteArray();
			key = RSAUtil.genPublicKeyFromBytes(cDecryptPubKey);
		}

		
		byte[] retDataKey = new byte[0];

		if (key != null) {
			byte[] dataKey = null;
			byte[] dataKeyArr = service.genDataKey();						
			dataKey = dataKeyArr;
			byte[] tmpEncryptDataKey = service.encryptDataByRSAKey(key, dataKey);
			// The data key is stored for the session only when encryption produced bytes, so the
			// server never keeps a key the client did not receive.
			if (tmpEncryptDataKey != null) {
				retDataKey = tmpEncryptDataKey;
				service.addClientDataKey(session, dataKey);
			}
		}
		
		// 30019: reply to sync security info
		Packet pt = new Packet((short) 30019);
		// The reply stays unencrypted because the client cannot read traffic under the data key
		// until it has decoded this packet.
		pt.needEncrypt = false;
		pt.put(retDataKey);
		pt.putInt(ConfigData.ENC_MAX_LENGTH);		
		session.send(pt);
	}
	
	public void reconnect(IPacket packet, ClientSession session) {
		SecurityService service = ServiceContainer.getDefault().get(SecurityService.class);
		// A flag byte of 1 means the id was RSA-encrypted for the server, and an empty id is never
		// decrypted.
		boolean isEncrypt = packet.get() == 1;
		byte[] tid = packet.getBytes();
		if (tid.length > 0 && isEncrypt) {
			tid = service.decryptDataKey(tid, false);
		}
		if (tid != null) {
			session.reconnectClient(tid);
		}
	}
}
