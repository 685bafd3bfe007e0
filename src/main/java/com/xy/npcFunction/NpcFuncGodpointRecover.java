package com.xy.npcFunction;

/**
 * 神位回收: recycles the god-domain equipment of a RecoverTemplate row (packet field recoverId),
 * as NpcService.equipRecover does for GOD_DOMAIN_RECYCLING NPCs.
 */
public class NpcFuncGodpointRecover extends NpcFuncEquipRecover {
}
