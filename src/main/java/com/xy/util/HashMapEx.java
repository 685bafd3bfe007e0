/*
 * A HashMap that adds nothing of its own except a fixed serialVersionUID.
 */
package com.xy.util;

import java.util.HashMap;

public class HashMapEx<K, V> extends HashMap<K, V> {
	private static final long serialVersionUID = 1L;
}
