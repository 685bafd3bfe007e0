package com.xy.world.ai.tree;

import com.xy.util.LinkedListEx;
import com.xy.world.ai.tree.ifs.IBehaviour;

public class BhvTree {
    private IBehaviour root;
    protected LinkedListEx<IBehaviour> tickList = new LinkedListEx<IBehaviour>();
    public BhvTree(IBehaviour inNode)
    {
        this.root = inNode;
    }

    /**
     * Runs the whole tree from the root, so the conditions in front of a running action (a target
     * found, a distance reached) are looked at every tick: the actions never end on their own (a
     * patrol runs for ever, a chase reports Running even once it has arrived), so ticking only the
     * listed actions until one changed its status left a monster patrolling or chasing for ever.
     * The tick list holds the actions of the last tick.
     */
    public void tick()
    {
        this.tickList.clear();
        root.tick();
    }
    
    public LinkedListEx<IBehaviour> getTickList() {
        return tickList;
    }

    public boolean haveRoot()
    {
        return this.root != null;
    }

    public void setRoot(IBehaviour inNode)
    {
        this.root = inNode;
    }

    public IBehaviour getRoot()
    {
        return this.root;
    }

    public void release()
    {
        this.root.release();
    }

    /**
     * Resets the nodes and clears the blackboard target.
     */
    public void reset() {
        this.root.reset();
        this.root.getBlackBoard().reset();
    }
}
