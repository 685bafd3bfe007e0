/*
 * Runs the shared lifecycle of a behaviour-tree node, driven by tick. A node that is not already
 * Running is put back to Init and started, then update gives the new status, and any result other
 * than Running closes the node through end. Owner unit, tree, blackboard and parent are plain
 * references set from outside, and reset needs the blackboard set first. As written the class acts
 * as a leaf: it keeps no children, addChild returns null and getChild always throws.
 */
package com.xy.world.ai.tree.abs;

import com.xy.world.ai.tree.BhvBlackboard;
import com.xy.world.ai.tree.BhvTree;
import com.xy.world.ai.tree.common.EStatus;
import com.xy.world.ai.tree.ifs.IBehaviour;
import com.xy.world.obj.CombatUnit;

public abstract class BaseBehavior implements IBehaviour 
{
	protected EStatus status = EStatus.Init;
	protected CombatUnit owner;
	protected BhvTree tree;
	protected BhvBlackboard board;
	
	
	protected IBehaviour parent;
	
	protected BaseBehavior()
	{
		this.setStatus(EStatus.Init);
	}
	@Override
	public EStatus tick()
	{
		// A node that ended with Success or Failure starts again on its next tick, while a Running
		// node skips start and only calls update again.
		if(status != EStatus.Running)
		{
			status = EStatus.Init;
			/*设置行为状态*/
			this.start();
		}
		try
		{
			/*设置行为状态*/
			status = this.update();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// A failed update leaves the status at Init, so the check below still calls end,
			// passing Init.
			this.internalTerminate();
		}
		if(status != EStatus.Running)
		{
			/*设置行为状态*/
			this.end(status);
		}
		return status;
	}
	@Override
	public void setOwner(CombatUnit owner)
	{
		this.owner = owner;
	}
	@Override
	public CombatUnit getOwner() {
		return owner;
	}

	@Override
	public void start() 
	{
		
	}
	@Override
	public void end(EStatus Status)
	{
		
	}
	
	@Override
	public void terminate() {
		// Only a Running node is stopped; it goes back to Init and end receives Init.
		if(status == EStatus.Running)
		{
			status = EStatus.Init;
			end(status);
		}
	}
	private void internalTerminate() {
		status = EStatus.Init;
	}
	@Override
	public void release()
	{
		
	}
	@Override
	public void reset()
	{
		this.setStatus(EStatus.Init);
		//重置Board
		this.board.reset();
	}
	@Override
	public void setStatus(EStatus status)
	{
		this.status = status;
	}
	@Override
	public EStatus getStatus()
	{
		return this.status;
	}
	
	@Override
	public void setBlackboard(BhvBlackboard board) {
		this.board = board;
	}
	@Override
	public BhvBlackboard getBlackBoard() {
		return this.board;
	}
	@Override
	public void setTree(BhvTree tree) 
	{
		this.tree = tree;
	}
	@Override
	public BhvTree getTree(){
		return this.tree;
	}
	@Override
	public IBehaviour addChild(IBehaviour child) {
		return null;
	}
	@Override
	public int childSize() {
		return 0;
	}
	@Override
	public IBehaviour getParent()
	{
		return this.parent;
	}
	@Override
	public void setParent(IBehaviour Parent)
	{
		this.parent = Parent;
	}
	@Override
	public IBehaviour getChild(int index)
	{
		throw new IllegalArgumentException();
	}

}
