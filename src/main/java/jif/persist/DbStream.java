/*
 * Converts an object to a byte array for the database and fills it back in from a ByteStream.
 */
package jif.persist;

import jif.io.ByteStream;

public interface DbStream {

	void fromDbBytes(ByteStream bs);

	byte[] toDbBytes();

}
