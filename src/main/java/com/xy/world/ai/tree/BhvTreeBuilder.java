/*
 * Builds a behaviour tree in a fluent, depth-first style. Each addBhv attaches the node to the
 * node on top of a stack and pushes it, and back pops up to the parent. end then builds the tree
 * and walks it recursively, giving every node the builder's blackboard, owner and tree.
 */
package com.xy.world.ai.tree;

import com.xy.world.ai.tree.ifs.IBehaviour;
import com.xy.world.obj.CombatUnit;

import java.util.Stack;

public class BhvTreeBuilder
{
    private Stack<IBehaviour> behaviourStack = new Stack<IBehaviour>();
   private IBehaviour treeRoot = null;

    protected BhvBlackboard board;
    //拥有者
    protected CombatUnit owner;

    public BhvTreeBuilder(CombatUnit owner, BhvBlackboard board)
    {
        this.owner = owner;
        this.board = board;
    }

    /*
     添加节点到树中
    */
    public BhvTreeBuilder addBhv(IBehaviour behaviour)
    {
        if (treeRoot == null){
            treeRoot = behaviour;
        }
        else {
            // Children attach to whichever node is on top of the stack, so a node added without a
            // back call becomes a child of the one before it. A back with an empty stack throws
            // EmptyStackException.
            behaviourStack.peek().addChild(behaviour);
        }
        behaviourStack.push(behaviour);

        return this;
    }

    public BhvTreeBuilder back() {
        behaviourStack.pop();
        return this;
    }

    public BhvTree end() {

        while(!behaviourStack.empty())
            behaviourStack.pop();

        BhvTree tree = new BhvTree(treeRoot);
        fillNode(tree, treeRoot);

        return tree;
    }

    private void fillNode(BhvTree tree, IBehaviour b)
    {
        int size = b.childSize();
        //子节点必须存在数据
        b.setBlackboard(this.board);
        b.setOwner(this.owner);
        b.setTree(tree);

        // The loop sets each child's fields before recursing and the recursion sets them again, so
        // the parent link is the only thing the loop alone adds.
        for (int i = 0; i < size; ++i)
        {
            IBehaviour behaviour = b.getChild(i);
            behaviour.setBlackboard(this.board);
            behaviour.setOwner(this.owner);
            behaviour.setTree(tree);
            behaviour.setParent(b);
            fillNode(tree, behaviour);
        }
    }
}
