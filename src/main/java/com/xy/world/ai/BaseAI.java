package com.xy.world.ai;

import com.xy.world.obj.CombatUnit;

public abstract class BaseAI implements AI {

	public CombatUnit owner;
	private AIState aiState = AIState.Idle;
	private AIState nextAI = null;

	public BaseAI(CombatUnit owner) {
		this.owner = owner;
	}

	public AIState getState() {
		return aiState;
	}

	public void clearState() {
		clearCmd();
		setAIState(AIState.Idle);
	}

	/**
	 * Records the request and applies it. setNextAIState ends the old state before assigning and
	 * starting the new one.
	 */
	public void setAIState(AIState state) {
		nextAI = state;
		setNextAIState();
	}

	private void setNextAIState() {
		if (aiState != nextAI) {
			end(aiState);
			aiState = nextAI;
			start(nextAI);
			nextAI = null;
		}
	}

}
