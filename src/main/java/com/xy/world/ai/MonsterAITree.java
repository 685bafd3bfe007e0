/*
 * Gives a monster a behaviour tree instead of the AIState machine. init wires the nodes into a
 * fixed tree, and each update ticks that tree once. The tree's blackboard holds the target. Death,
 * clearState and any setAIState call reset the tree, and the state hooks do nothing. The root
 * first makes sure there is a target, patrolling when there is none. It then attacks when the
 * target is in range and chases otherwise.
 */
package com.xy.world.ai;

import com.xy.map.VMap;
import com.xy.net.tcp.Cmd;
import com.xy.world.ai.impl.action.ActionAdjustGrid;
import com.xy.world.ai.impl.action.ActionAttack;
import com.xy.world.ai.impl.action.ActionChase;
import com.xy.world.ai.impl.action.ActionPatrol;
import com.xy.world.ai.impl.composite.SelectorImpl;
import com.xy.world.ai.impl.composite.SequenceImpl;
import com.xy.world.ai.impl.condition.ConFoundTarget;
import com.xy.world.ai.impl.condition.ConIsDis;
import com.xy.world.ai.impl.condition.ConIsNotAdjusting;
import com.xy.world.ai.tree.BhvBlackboard;
import com.xy.world.ai.tree.BhvTree;
import com.xy.world.ai.tree.BhvTreeBuilder;
import com.xy.world.obj.CombatUnit;
import com.xy.world.obj.Monster;

public class MonsterAITree implements AI {

	public Monster owner;
	public BhvTree bhvTree;
	public BhvBlackboard board;

	public MonsterAITree(Monster owner) {
		this.owner = owner;
	}

	@Override
	public void init() {
		// The builder gets the owner and a fresh blackboard. The board field is only filled at the
		// end of init, so init must run before setTarget, getTarget or getBoard, or board is still
		// null.
		BhvTreeBuilder builder = new BhvTreeBuilder(owner, new BhvBlackboard());
		// As a selector, this branch passes once a target is found and otherwise falls back to
		// patrolling with the two 5f settings.
		SelectorImpl foundTarget = new SelectorImpl();
		foundTarget.addChild(new ConFoundTarget());
		foundTarget.addChild(new ActionPatrol(5f, 5f));
		
		SequenceImpl atk = new SequenceImpl();
		// Subtracting 0.1f keeps the check just inside the configured range; for example, an
		// attack distance of 2 gives 1.9.
		atk.addChild(new ConIsDis(owner.getAttDistance() - 0.1f, false)); 
		atk.addChild(new ActionAdjustGrid()); 
		// The template's chase value becomes ActionAttack's atkDis. The attack fails once the
		// target is beyond that reach.
		atk.addChild(new ActionAttack(owner.getSkill(),owner.getTemplate().getChase())); 
		
		SequenceImpl chase = new SequenceImpl();
		chase.addChild(new ConIsNotAdjusting()); 
		chase.addChild(new ConIsDis(owner.getChaseDistance() - 0.1f, true));
		chase.addChild(new ActionChase(owner.getChaseDistance() - 0.1f,owner.getTemplate().getChase()));
		
		// Attack is tried first, and chase runs only when the attack branch does not pass.
		SelectorImpl atkOrChase = new SelectorImpl();
		atkOrChase.addChild(atk);
		atkOrChase.addChild(chase);

		// Because the root is a sequence, the combat branch is reached only after the target
		// branch passes.
		SequenceImpl root = new SequenceImpl();
		root.addChild(foundTarget);
		root.addChild(atkOrChase);
		
		bhvTree = builder.addBhv(root).end();
		board = bhvTree.getRoot().getBlackBoard();
	}

	@Override
	public boolean update() {
		bhvTree.tick();
		return true;
	}

	@Override
	public void died(CombatUnit unit) {
		bhvTree.reset();
	}

	@Override
	public void relive() {

	}

	@Override
	public void setTarget(CombatUnit target) {
		board.setTarget(target);
	}

	@Override
	public AIState getState() {
		// The tree does not track an AIState, so this always returns null.
		return null;
	}

	@Override
	public void clearState() {
		bhvTree.reset();
	}

	@Override
	public void setAIState(AIState state) {
		// The requested state is ignored and the tree is simply reset.
		clearState();
	}

	@Override
	public void addedToMap(VMap map, int instId, int templateId) {

	}

	@Override
	public CombatUnit getTarget() {
		return board.getTarget();
	}

	@Override
	public BhvBlackboard getBoard() {
		return board;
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
