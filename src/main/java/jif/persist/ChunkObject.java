/*
 * A Chunk that also exposes an int id.
 */
package jif.persist;

public interface ChunkObject extends Chunk {

	int getId();

}
