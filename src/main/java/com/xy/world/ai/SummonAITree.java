/*
 * Gives a summon a behaviour tree that is ticked once per update. The root selector tries
 * teleport-transfer first and combat second. Combat needs a target found within the template's
 * chase value. Without one, the summon follows its owner, teleporting when it is too far away.
 * With a target, it attacks when in range and chases otherwise, using the attack distance minus 1
 * as the range. getTarget and setTarget do not touch the blackboard, and reset the tree on death,
 * clearState and setAIState.
 */
package com.xy.world.ai;

import com.xy.map.VMap;
import com.xy.net.tcp.Cmd;
import com.xy.world.ai.impl.action.ActionFollow;
import com.xy.world.ai.impl.action.ActionSummonAttack;
import com.xy.world.ai.impl.action.ActionSummonChase;
import com.xy.world.ai.impl.action.ActionTransfer;
import com.xy.world.ai.impl.composite.SelectorImpl;
import com.xy.world.ai.impl.composite.SequenceImpl;
import com.xy.world.ai.impl.condition.ConIsDis;
import com.xy.world.ai.impl.condition.ConIsFollowDis;
import com.xy.world.ai.impl.condition.ConIsTransfer;
import com.xy.world.ai.impl.condition.ConSummonFoundTarget;
import com.xy.world.ai.tree.BhvBlackboard;
import com.xy.world.ai.tree.BhvTree;
import com.xy.world.ai.tree.BhvTreeBuilder;
import com.xy.world.obj.CombatUnit;
import com.xy.world.obj.Summon;

public class SummonAITree implements AI {

	public Summon owner;
	BhvTree bhvTree;
	public BhvBlackboard board;

	public SummonAITree(Summon owner) {
		this.owner = owner;
	}

	@Override
	public void init() {
		BhvTreeBuilder builder = new BhvTreeBuilder(owner, new BhvBlackboard());// 召唤物行为树
		SelectorImpl root = new SelectorImpl();
		// A zero or negative template transport value falls back to 25. ActionFollow squares this
		// limit, so 25 means it teleports once the squared distance to the owner passes 625.
		int farDis = owner.getTemplate().getTransport();
		farDis = farDis > 0 ? farDis : 25;

		// As the first child of the root selector, a transfer that applies takes priority over
		// combat on that tick.
		SequenceImpl transfer = new SequenceImpl();
		transfer.addChild(new ConIsTransfer());
		transfer.addChild(new ActionTransfer(owner.getTemplate().getFollow()));

		SequenceImpl combat = new SequenceImpl();
		// This selector passes when ConSummonFoundTarget finds a target within the chase value.
		// Otherwise it runs the follow sequence.
		SelectorImpl foundTarget = new SelectorImpl();
		SequenceImpl follow = new SequenceImpl();
		// The template follow value serves both as the follow-distance check and as ActionFollow's
		// arrival distance.
		follow.addChild(new ConIsFollowDis(owner.getTemplate().getFollow(), true));
		follow.addChild(new ActionFollow(owner.getTemplate().getFollow(), farDis));
		foundTarget.addChild(new ConSummonFoundTarget(owner.getTemplate().getChase()));
		foundTarget.addChild(follow);

		SelectorImpl atkOrChase = new SelectorImpl();
		SequenceImpl atk = new SequenceImpl();
		// Summons trim a whole unit from the attack distance, where monsters trim 0.1f. For
		// example, a distance of 3 gives 2, and the same value goes to ActionSummonChase.
		atk.addChild(new ConIsDis(owner.getAttDistance() - 1, false));
		atk.addChild(new ActionSummonAttack(owner.getSkill(), owner.getTemplate().getChase()));
		SequenceImpl chase = new SequenceImpl();
		chase.addChild(new ConIsDis(owner.getAttDistance() - 1, true));
		chase.addChild(new ActionSummonChase(owner.getAttDistance() - 1, owner.getTemplate().getChase()));

		atkOrChase.addChild(atk);
		atkOrChase.addChild(chase);

		combat.addChild(foundTarget);
		combat.addChild(atkOrChase);

		root.addChild(transfer);
		root.addChild(combat);

		bhvTree = builder.addBhv(root).end();
		// board is only set here, so getBoard returns null until init has run.
		board = bhvTree.getRoot().getBlackBoard();
	}

	@Override
	public boolean update() {
		bhvTree.tick();
		return true;
	}

	@Override
	public AIState getState() {
		// The tree keeps no AIState, so this always returns null.
		return null;
	}

	@Override
	public void clearState() {
		bhvTree.reset();
	}

	@Override
	public BhvBlackboard getBoard() {
		return board;
	}

	@Override
	public void setAIState(AIState state) {
		// The argument is ignored, and the call only resets the tree.
		clearState();
	}

	@Override
	public void addedToMap(VMap map, int instId, int templateId) {

	}

	@Override
	public void died(CombatUnit unit) {
		bhvTree.reset();
	}

	@Override
	public CombatUnit getTarget() {
		// This returns null whatever the blackboard holds, and setTarget below ignores its
		// argument, so any target must be read and written through getBoard.
		return null;
	}

	@Override
	public void setTarget(CombatUnit target) {

	}

	@Override
	public void relive() {

	}

	@Override
	public void clearCmd() {

	}

	@Override
	public void addCmd(Cmd... cmd) {

	}

	@Override
	public void start(AIState aiState) {

	}

	@Override
	public void update(AIState aiState) {

	}

	@Override
	public void end(AIState aiState) {

	}

}
