/*
 * Encrypts and decrypts with DESede (3DES) using a Cipher cached per thread, and wraps raw key
 * bytes as a SecretKey. Failures surface as SecurityException, which SecurityService catches and
 * logs.
 */
package jif.security;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 对称加密算法 对称加密使用同一个密钥
 */
public class ThreeDESUtil {
	private static final String Algorithm = "DESede";
	private static ThreadLocal<Cipher> ciphers = new ThreadLocal<Cipher>() {
        protected Cipher initialValue() {
            return null;
        }
    };

			
	public static byte[] encryptMode(SecretKey deskey, byte[] src) {
		
		try {
			Cipher c1 = getCipher();
			// The Cipher is initialised again on every call, so reusing it across calls on the
			// same thread carries no key or state over.
			c1.init(Cipher.ENCRYPT_MODE, deskey);
			return c1.doFinal(src);
		} catch (Exception e) {
			throw new SecurityException(e);
		}
	}

	public static byte[] decryptMode(SecretKey deskey, byte[] src) {

		try {
			Cipher c1 = getCipher();
			c1.init(Cipher.DECRYPT_MODE, deskey);
			return c1.doFinal(src);
		} catch (Exception e) {
			throw new SecurityException(e);
		}
	}

	private static Cipher getCipher() throws NoSuchAlgorithmException,
			NoSuchPaddingException {
		// 每个线程使用各自的Cipher实例
		Cipher cipher = ciphers.get();
		if (cipher == null) {
			cipher = Cipher.getInstance(Algorithm);
			ciphers.set(cipher);
		}
		return cipher;
	}

	public static SecretKey genSecretKey(byte[] keybyte) {
		// The bytes are used as given; SecurityService passes only its 24-byte data keys.
		return new SecretKeySpec(keybyte,Algorithm);
	}
}
