/*
 * Declares an entry point whose main method does nothing.
 */
package test;

public class ProtoGen {

	
	public static void main(String[] args) {
		
	}
}
