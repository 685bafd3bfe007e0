package com.xy.world.ai.tree.abs;

import com.xy.world.ai.tree.common.EStatus;
import com.xy.world.ai.tree.ifs.IBehaviour;
import com.xy.world.ai.tree.ifs.IComposite;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseComposite extends BaseBehavior implements IComposite
{
	protected List<IBehaviour> children = new ArrayList<IBehaviour>();
	
	public BaseComposite()
	{
		
	}

	/**
	 * Returns this, like BaseDecorator, so the builder can keep nesting.
	 */
	@Override
	public IBehaviour addChild(IBehaviour child)
	{
		children.add(child);
		return this;
	}

	/**
	 * BhvTreeBuilder reaches the children only through childSize/getChild to hand them board and owner.
	 */
	@Override
	public int childSize()
	{
		return children.size();
	}

	@Override
	public IBehaviour getChild(int index)
	{
		return children.get(index);
	}

	@Override
	public void removeChild(IBehaviour child)
	{
		children.remove(child);
	}

	@Override
	public void clearChild()
	{
		children.clear();
	}

	@Override
	public List<IBehaviour> getChildren()
	{
		return children;
	}

	@Override
	public void setChildren(List<IBehaviour> children)
	{
		this.children = children;
	}

	/**
	 * Stops every child, then this node, like BaseDecorator.
	 */
	@Override
	public void terminate()
	{
		for(IBehaviour c : children)
		{
			c.terminate();
		}
		this.status = EStatus.Init;
		end(status);
	}

	@Override
	public void reset()
	{
		super.reset();
		for(IBehaviour c : children)
		{
			c.reset();
		}
	}

	@Override
	public void release()
	{
		for(IBehaviour c : children)
		{
			c.release();
		}
	}
}
