/*
 * Static RSA helpers. They generate key pairs and rebuild a public key from a bare modulus. Keys
 * are saved and loaded as serialized encoded byte arrays in files, and data is encrypted or
 * decrypted with a Cipher cached per thread. Bytes can also be formatted as hex text. Load,
 * encrypt and decrypt failures surface as unchecked SecurityException, while save failures return
 * false.
 */
package jif.security;

import com.xy.log.SLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class RSAUtil {
	private static String AlgorithmName = "RSA";
	/**
	 * Each thread gets its own Cipher because a Cipher holds state between init and doFinal. The
	 * initial value is null so that getCipher can create it lazily.
	 */
	private static ThreadLocal<Cipher> ciphers = new ThreadLocal<Cipher>() {
		protected Cipher initialValue() {
			return null;
		}
	};
	/**
	 * @param encryptLength
	 *            加密类型长度
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 */
	public static KeyPair genKeyPair(final int encryptLength)
			throws NoSuchAlgorithmException, NoSuchPaddingException {
		KeyPairGenerator kg = KeyPairGenerator.getInstance(AlgorithmName);
		// The length is given in bytes and converted to bits, e.g. 128 gives a 1024-bit key.
		kg.initialize(encryptLength * 8);
		KeyPair keypair = kg.generateKeyPair();
		return keypair;
	}

	public static RSAPublicKey genPublicKeyFromBytes(final byte[] modulus)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		// BigInteger reads the bytes as big-endian two's complement, so a modulus with its top bit
		// set needs a leading zero byte to stay positive. The exponent is fixed, so only the
		// modulus has to be sent.
		BigInteger bgModulus = new BigInteger(modulus);
		BigInteger bgPublicExponent = BigInteger.valueOf(65537L);
		KeyFactory keyfactory = KeyFactory.getInstance(AlgorithmName);
		RSAPublicKeySpec spec = new RSAPublicKeySpec(bgModulus,
				bgPublicExponent);
		return (RSAPublicKey) keyfactory.generatePublic(spec);
	}

	/**
	 * 保存公钥/私钥文件
	 * 
	 * @param key
	 * @param file
	 * @return
	 */
	public static boolean saveRsaKey(final RSAKey key, final File file) {
		// Keys that are neither an RSA private nor an RSA public key are refused with false.
		if (!(key instanceof RSAPrivateKey) && !(key instanceof RSAPublicKey)) {
			return false;
		}
		return saveKey((Key) key, file);
	}

	private static boolean saveKey(final Key key, final File file) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			byte[] encode = key.getEncoded();
			// Only the encoded key bytes are written, wrapped as one serialized byte[]. loadRsaKey
			// reads that same form back with readObject.
			oos.writeObject(encode);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 载入公钥
	 * 
	 * @param file
	 * @return
	 */
	public static RSAPublicKey loadPublicKey(final File file) {
		// Mode 0 selects X.509 decoding for public keys.
		return (RSAPublicKey) loadRsaKey(file, 0);

	}

	/**
	 * 载入私钥
	 * 
	 * @param file
	 * @return
	 */
	public static RSAPrivateKey loadPrivateKey(final File file) {
		// Any mode other than 0 selects PKCS#8 decoding for private keys.
		return (RSAPrivateKey) loadRsaKey(file, 1);
	}

	private static RSAKey loadRsaKey(final File file, final int mode) {

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			ObjectInputStream ois = new ObjectInputStream(fis);
			byte[] keybyte = (byte[]) ois.readObject();
			ois.close();
			KeyFactory keyfactory = KeyFactory.getInstance(AlgorithmName);
			if (mode == 0) {
				X509EncodedKeySpec x509eks = new X509EncodedKeySpec(keybyte);
				return (RSAPublicKey) keyfactory.generatePublic(x509eks);
			} else {
				PKCS8EncodedKeySpec pkcs8eks = new PKCS8EncodedKeySpec(keybyte);
				return (RSAPrivateKey) keyfactory.generatePrivate(pkcs8eks);
			}
		} catch (Exception e) {
			// A missing file, unreadable content or a key of the wrong kind all end up here.
			throw new SecurityException(e);
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 加密
	 * 
	 * @param key
	 * @param origin
	 * @return
	 */
	public static byte[] encrypt(final RSAKey key, final byte[] origin) {
		byte[] enc = null;
		try {
			Cipher cipher = getCipher();
			// The cached Cipher is initialised again on every call, so no key carries over between
			// calls on the same thread.
			if (key instanceof RSAPrivateKey)
				cipher.init(Cipher.ENCRYPT_MODE, (RSAPrivateKey) key);
			else if (key instanceof RSAPublicKey)
				cipher.init(Cipher.ENCRYPT_MODE, (RSAPublicKey) key);
			// All input goes through a single doFinal, so it must fit in one RSA block for the
			// key's size. Longer input fails and is rethrown as SecurityException.
			enc = cipher.doFinal(origin);
			return enc;	
		} catch (Exception e) {
			throw new SecurityException(e);
		}
	}

	/**
	 * 解密
	 * 
	 * @param key
	 * @param enc
	 * @return
	 */
	public static byte[] decrypt(final RSAKey key, final byte[] enc) {

			try {
				Cipher cipher = getCipher();
				if (key instanceof RSAPrivateKey)
					cipher.init(Cipher.DECRYPT_MODE, (RSAPrivateKey) key);
				else if (key instanceof RSAPublicKey)
					cipher.init(Cipher.DECRYPT_MODE, (RSAPublicKey) key);
				return cipher.doFinal(enc);
			} catch (Exception e) {
				throw new SecurityException(e);
			}

	}

	/**
	 * 余加密后进行16进制编码
	 * 
	 * @param b
	 * @param splitChar
	 * @return
	 */
	public static String byte2hex(byte[] b, final char splitChar) {
		String hs = "";
		String stmp = "";
		int len = b.length;
		for (int n = 0; n < len; n++) {
			// Masking turns the signed byte into 0–255, e.g. -1 becomes "ff". A single digit is
			// padded, so 10 becomes "0a".
			stmp = (Integer.toHexString(b[n] & 0xFF));
			if (stmp.length() == 1)
				hs = hs + "0" + stmp;
			else
				hs = hs + stmp;
			// The separator goes only between bytes, and char 0 means no separator, e.g. {1, -1}
			// with ' ' gives "01 FF".
			if (splitChar != 0 && n < len - 1)
				hs += splitChar;
		}
		return hs.toUpperCase();
	}

	public static Cipher getCipher() throws NoSuchAlgorithmException,
			NoSuchPaddingException {
		// 每个线程使用各自的Cipher实例
		Cipher cipher = ciphers.get();
		// The first call on a thread creates the Cipher and stores it; later calls reuse it.
		if (cipher == null) {
			cipher = Cipher.getInstance(AlgorithmName);
			ciphers.set(cipher);
		}
		return cipher;
	}

	public static void main(String[] args) {
		// 生成密钥对
		try {
			// 128 bytes gives a 1024-bit pair, and both files are written relative to the working
			// directory.
			KeyPair pair = RSAUtil.genKeyPair(128);

			// 分别保存公钥和私钥
			RSAUtil.saveKey(pair.getPublic(), new File("newpublic.key"));
			RSAUtil.saveKey(pair.getPrivate(), new File("newprivate.key"));

			SLog.info("公钥modulus的16进制字符串值:"
					+ RSAUtil.byte2hex(((RSAPublicKey) pair.getPublic())
							.getModulus().toByteArray(), '\0'));
		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();
		} catch (NoSuchPaddingException e) {

			e.printStackTrace();
		}
	}
}
