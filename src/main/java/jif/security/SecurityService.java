/*
 * Holds the server's RSA pair and the 3DES data key of each client session. The pair is loaded
 * from ConfigData.ENC_KEYS_STORE_PATH at startup. Data keys live in a static map keyed by session
 * id: they are added by the key exchange, removed when a session is disposed, and cleared at
 * shutdown. encryptData and decryptData apply 3DES to a leading prefix bounded by
 * ConfigData.ENC_MAX_LENGTH, or to the whole payload when it is -1, and pass the rest through
 * unchanged.
 */
package jif.security;

import gnu.trove.map.hash.TIntObjectHashMap;

import java.io.File;
import java.security.SecureRandom;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Random;

import javax.crypto.SecretKey;

import jif.conf.ConfigData;
import jif.event.Event;
import jif.event.EventListener;
import jif.net.ClientSession;
import jif.service.Service;

import org.apache.log4j.Logger;

public class SecurityService implements Service, EventListener {
	private final static Logger log = Logger.getLogger(SecurityService.class);
	/**
	 * The map is static, so every instance shares one map keyed by ClientSession id.
	 */
	protected static TIntObjectHashMap<SecretKey> mapDataKey_forClients = new TIntObjectHashMap<SecretKey>();
	/**
	 * 24 bytes gives three 8-byte DES keys, as DESede uses.
	 */
	public final static int DATA_KEY_LEN = 24; // 192 位长
	/**
	 * 公钥
	 */
	private static RSAPublicKey sPublicKey;
	/**
	 * 私钥
	 */
	private static RSAPrivateKey sPrivateKey;	

	public static RSAPublicKey getSPublicKey() {
		return sPublicKey;
	}

	public static RSAPrivateKey getSPrivateKey() {
		return sPrivateKey;
	}

	public SecurityService() {
	}

	public void startup() throws Exception {
		loadKeyPair(ConfigData.ENC_KEYS_STORE_PATH);
	}

	public void shutdown() throws Exception {
		mapDataKey_forClients.clear();
	}

	public void addClientDataKey(ClientSession session, byte[] dataKey) {
		// Keys of any other length are ignored, so existDataKey stays false for that session.
		if (dataKey != null && dataKey.length == DATA_KEY_LEN) {
			mapDataKey_forClients.put(session.getId(), ThreeDESUtil.genSecretKey(dataKey));
		}
	}

	public boolean existDataKey(ClientSession session) {
		return mapDataKey_forClients.contains(session.getId());
	}

	public SecretKey getClientDataKey(ClientSession session) {
		return mapDataKey_forClients.get(session.getId());
	}

	public int[] getEventTypes() {
		// 4: session disposed
		return new int[] { 4 };
	}

	public void handleEvent(Event event){
		
		switch (event.type) {
		case 4:
			// For event type 4, param1 is read as the disposed session.
			final int sessionId = ((ClientSession) event.param1).getId();
			mapDataKey_forClients.remove(sessionId);
			break;
		}


	}

	private void loadKeyPair(final String basePath) {
		// A null path leaves both keys null and startup still completes.
		if (basePath == null) {
			return;
		}
		try {
			String realPath = basePath;
			// A missing separator is appended, e.g. "keys" gives "keys/private.key".
			if (!realPath.endsWith("/") && !realPath.endsWith("\\")) {
				realPath = realPath + "/";
			}
			sPrivateKey = RSAUtil.loadPrivateKey(new File(realPath
					+ "private.key"));
			sPublicKey = RSAUtil.loadPublicKey(new File(realPath
					+ "public.key"));
		} catch (SecurityException e) {
			// A load failure is only logged. If the public key fails after the private key loaded,
			// the private key stays set.
			log.error(e);
		}
	}

	public byte[] encryptDataByRSAKey(final RSAKey key, final byte[] data) {
		return RSAUtil.encrypt(key, data);
	}

	public byte[] decryptDataKey(byte[] key, final boolean usePublicKey) {
		if (usePublicKey) {
			// SecurityHandler passes false, so client data is decrypted with the server private
			// key.
			return RSAUtil.decrypt(sPublicKey, key);
		} else {
			return RSAUtil.decrypt(sPrivateKey, key);
		}
	}
	
	protected static Random RND = new SecureRandom();
		
	public byte[] genDataKey() {			
		byte[] dataKey = new byte[DATA_KEY_LEN];		
		RND.nextBytes(dataKey);
		return dataKey;
	}

	public byte[] encryptData(ClientSession session, final byte[] data) {
		int maxNeedToEncDataLength = ConfigData.ENC_MAX_LENGTH;
		byte[] needEncryptData = null; //需要加密的数组
		int leftDataPos = data.length; //装入需要加密的数据后，其余不加密的数据开始位置
		
		// Everything is encrypted when the limit is -1 or the data is shorter than the limit. With
		// a limit of 96 and 250 bytes of data, only the first 96 bytes are encrypted.
		if ((ConfigData.ENC_MAX_LENGTH == -1)|| (data.length < maxNeedToEncDataLength)){	
			needEncryptData = data;
		}else{
			needEncryptData = new byte[maxNeedToEncDataLength];
			System.arraycopy(data, 0, needEncryptData, 0, maxNeedToEncDataLength);
			leftDataPos = maxNeedToEncDataLength;
		}		
		byte[] encryptData = null;
		try{
			encryptData = ThreeDESUtil.encryptMode(getClientDataKey (session), needEncryptData);			
		}catch (SecurityException e) {
			log.error("SESSID["+session.getId()+"] Failure to encrypt data",e);
		}
		
		// This applies only in the split case and when encryption succeeded. A failed encryption
		// returns null.
		if ((leftDataPos != data.length) && (encryptData != null)){
			// Continuing the example, a 104-byte ciphertext plus 154 plain bytes gives 258 bytes.
			byte[] retData = new byte[encryptData.length + (data.length - maxNeedToEncDataLength)];
			System.arraycopy(encryptData, 0, retData, 0, encryptData.length);
			System.arraycopy(data, leftDataPos, retData, encryptData.length, data.length - maxNeedToEncDataLength);			
			return retData;			
		}
					
		return encryptData;
	}

	public byte[] decryptData(ClientSession session, final byte[] data) {
		// The encrypted prefix is taken to be 8 bytes longer than the limit, e.g. 96 plain bytes
		// become 104 under DESede block padding. For 258 bytes, the first 104 decrypt to 96 and
		// the 154 plain bytes follow, restoring 250.
		int maxEncryptDataLength = ConfigData.ENC_MAX_LENGTH + 8;
        byte[] encryptData = null; //需要解密的数组
        int leftDataPos = data.length; //装入需要解密的数据后，其余未加密的数据开始位置

        if ((ConfigData.ENC_MAX_LENGTH == -1)||(data.length < maxEncryptDataLength)) {
        	encryptData = data;
        }else {
        	encryptData = new byte[maxEncryptDataLength];
   			System.arraycopy(data, 0, encryptData, 0, maxEncryptDataLength);
   			leftDataPos =maxEncryptDataLength;
   		}

		byte[] decryptData = null;
		try{
			decryptData = ThreeDESUtil.decryptMode(getClientDataKey (session), encryptData);
            
		}catch (SecurityException e) {
			log.error("SESSID["+session.getId()+"] Failure to decrypt data",e);
		}	
		
		if ((leftDataPos != data.length) && (decryptData != null)){
			byte[] retData = new byte[decryptData.length + (data.length - maxEncryptDataLength)];
			System.arraycopy(decryptData, 0, retData, 0, decryptData.length);
			System.arraycopy(data, leftDataPos, retData, decryptData.length, data.length - maxEncryptDataLength);			
			return retData;			
		}
	
		return decryptData;	
	}

	/**
	 * 二进制转换成16进制字符串
	 * 
	 * @param b
	 *            二进制数组
	 * @param splitChar
	 *            分隔字符
	 * @return
	 */
	public static String byte2hex(byte[] b, char splitChar) {
		// The same hex text as RSAUtil.byte2hex, with a space where no separator is given.
		return RSAUtil.byte2hex(b, splitChar == 0 ? ' ' : splitChar);
	}

	public static byte[] hex2byte(final String hexStr, final String splitChar) {
		String[] fields = null;
		if (splitChar == null || splitChar.trim().length() == 0) {
			// Without a separator the text is read in character pairs, and an odd trailing
			// character is dropped.
			fields = new String[hexStr.length() / 2];
			for (int i = 0; i < hexStr.length() / 2; i++) {
				fields[i] = String.valueOf(hexStr.charAt(2 * i))
						+ String.valueOf(hexStr.charAt(2 * i + 1));
			}
		} else {
			// The separator is used as a regular expression by String.split.
			fields = hexStr.split(splitChar);
		}
		byte[] data = new byte[fields.length];
		for (int i = 0; i < data.length; i++) {
			// Each field is parsed as hex and its low byte kept, e.g. "FF" gives 255, stored as
			// -1.
			data[i] = (byte) (Integer.decode("0x" + fields[i]) & 0xFF);
		}
		return data;
	}
}
