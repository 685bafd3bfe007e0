/*
 * Contract for objects that build their own SubData through makeSubData.
 */
package com.xy.world.sync;

import com.xy.net.SubData;

public interface ISubData {
	SubData makeSubData();
}
