/*
 * Like ClientTransfer, but the bytes are produced for a given language string.
 */
package jif.net;

public interface ClientTransfer2
{
	byte[] toClientBytes(String language);
}
