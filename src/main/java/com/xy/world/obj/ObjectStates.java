/*
 * Keeps the set of state codes active on one unit and answers whether it may move, use skills or
 * is losing HP. addState and removeState send the optional broadcast through the passed CombatUnit
 * before touching the set. The broadcast therefore goes out even when the state was already
 * present or already absent.
 */
package com.xy.world.obj;

import com.xy.def.AttackStateType;
import com.xy.world.skill.Skill;

import gnu.trove.set.hash.TIntHashSet;

public class ObjectStates {
    public static final int STATE_NUMB = 1;// 晕眩 addstate 1

    public static final int STATE_VERTIGO = 16;// 晕眩 addstate 16,跟昏睡是一样的，不能移动，不能攻击

    public static final int STATE_HIDE = 4;// 隐身

    public static final int STATE_BEAT_FLAY = 8;// 魂飞魄散-被打飞状态，无敌 addstate 8 description 自身出现真·无敌标识，不能移动，不能使用技能

    public static final int STATE_DECHP = 16;// 狼狈状态

    /**
     * A set, so each state code is held at most once however often it is added.
     */
    private TIntHashSet states = new TIntHashSet();

    public void addState(int state, CombatUnit object, boolean isSync) {
        if (isSync)
            object.broadcastAddstate(object.getInstanceId(), state);// 广播给别人
        if (!states.contains(state))
            states.add(state);
    }

    public void removeState(int state, CombatUnit object, boolean isSync) {
        if (isSync)
            object.broadcastRemovestate(object.getInstanceId(), state);// 广播给别人
        if (states.contains(state))
            states.remove(state);
    }

    public TIntHashSet getStates() {
        return states;
    }

    public boolean hasState(int state) {
        return states.contains(state);
    }

    public void clear() {
        states.clear();
    }

    /**
     * Movement is blocked by STATE_VERTIGO or by the PARALYSIS attack state value.
     */
    public boolean canMove() {
        if (hasState(STATE_VERTIGO) ||
                hasState(AttackStateType.PARALYSIS.getvalue()))
            return false;
        else
            return true;
    }

    /**
     * The skill argument is not consulted; the same two states as canMove block every skill.
     */
    public boolean canUseSkill(Skill skill) {
        if (hasState(STATE_VERTIGO) ||
                hasState(AttackStateType.PARALYSIS.getvalue()))
            return false;
        else
            return true;
    }

    //减血
    public boolean isDecHP() {
        // Only the POISONING attack state counts as HP loss here.
        if (hasState(AttackStateType.POISONING.getvalue()))
            return true;
        else
            return false;
    }

}
