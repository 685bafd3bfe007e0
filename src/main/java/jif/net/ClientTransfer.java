/*
 * Supplies an object's bytes through a single no-argument method.
 */
package jif.net;

public interface ClientTransfer
{
	byte[] toClientBytes();
}
