/*
 * Declares a class that has no fields or methods of its own.
 */
package com.xy.world.player;

public class ActorEquipmentBody
{
}
