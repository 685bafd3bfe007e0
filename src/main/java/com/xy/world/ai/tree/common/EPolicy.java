/*
 * Two policy constants, RequireOne and RequireAll, with no behaviour of their own.
 */
package com.xy.world.ai.tree.common;

public enum EPolicy 
{
	RequireOne,
	RequireAll,
	;
}
