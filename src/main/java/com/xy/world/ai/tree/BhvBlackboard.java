/*
 * Holds the state that a tree's nodes share: the current combat target and an adjustingPos flag.
 * reset clears only the target and leaves adjustingPos as it was.
 */
package com.xy.world.ai.tree;

import com.xy.world.obj.CombatUnit;

public class BhvBlackboard {
    private CombatUnit target;
    private boolean adjustingPos;

    public boolean isAdjustingPos() {
        return adjustingPos;
    }

    public void setAdjustingPos(boolean adjustingPos) {
        this.adjustingPos = adjustingPos;
    }

    public void reset() {
        this.setTarget(null);
    }

    public CombatUnit getTarget() {
        return target;
    }

    public void setTarget(CombatUnit target) {
        this.target = target;
    }
};
