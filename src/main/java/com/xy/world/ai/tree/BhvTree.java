package com.xy.world.ai.tree;

import com.xy.util.LinkedListEx;
import com.xy.world.ai.tree.common.EStatus;
import com.xy.world.ai.tree.ifs.IBehaviour;

public class BhvTree {
    private IBehaviour root;
    protected LinkedListEx<IBehaviour> tickList = new LinkedListEx<IBehaviour>();
    public BhvTree(IBehaviour inNode)
    {
        this.root = inNode;
    }

    /**
     * With a non-empty tickList only those nodes run. The first node whose status changes clears
     * the list, reruns the whole tree from the root, and the remaining nodes are skipped. With an
     * empty list the root ticks.
     */
    public void tick()
    {
        if(this.tickList.size() > 0)
        {
            LinkedListEx.Node<IBehaviour> nextNode;
            LinkedListEx.Node<IBehaviour> n = this.tickList.peekFirstNode();
            while (n != null)
            {
                IBehaviour b = n.getItem();
                nextNode = n.next();
                EStatus oldStatus = b.getStatus();
                b.tick();
                if (oldStatus != b.getStatus())
                {
                    this.tickList.clear();
                    root.tick();
                    break;
                }
                n = nextNode;
            }

            return;
        }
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
