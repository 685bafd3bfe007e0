/*
 * Unchecked exception for Redis service failures, built from a message or a cause.
 */
package jif.jedis;

public class JedisServiceException extends RuntimeException {

	public JedisServiceException(Throwable cause) {
		super(cause);
	}

	public JedisServiceException(String msg) {
		super(msg);
	}

}
