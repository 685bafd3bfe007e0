/*
 * Contract for a unit's AI: it is ticked through Updatable, holds a combat target, reacts to map
 * entry, death and revival, and exposes a behaviour-tree blackboard.
 */
package com.xy.world.ai;

import com.xy.map.VMap;
import com.xy.net.tcp.Cmd;
import com.xy.world.ai.tree.BhvBlackboard;
import com.xy.world.obj.CombatUnit;

import jif.updater.Updatable;

public interface AI extends Updatable {

	void init();

	void addedToMap(VMap map, int instId, int templateId);

	void died(CombatUnit killer);

	CombatUnit getTarget();

	void setTarget(CombatUnit target);

	void relive();

	void setAIState(AIState aiState);

	AIState getState();

	void clearState();

	void clearCmd();

	void addCmd(Cmd... cmd);

	/**
	 * These are the hooks around an AIState change; in BaseAI, end runs for the old state before
	 * start runs for the new one.
	 */
	void start(AIState aiState);

	void update(AIState aiState);

	void end(AIState aiState);

	BhvBlackboard getBoard();

}
