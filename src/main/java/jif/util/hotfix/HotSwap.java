/*
 * Shared static holder for an Instrumentation handle; starts as null.
 */
package jif.util.hotfix;

import java.lang.instrument.Instrumentation;

public class HotSwap {

	public static Instrumentation inst = null;
}
