/*
 * Iteration over primitive ints without boxing to Integer.
 */
package jif.util;

public interface IntIterator {
	boolean hasNext();
	int next();
}
