/*
 * Declares an interface with no methods, usable only as a type marker.
 */
package com.xy.world.player;

public interface EquipmentBodyOwner
{
}
