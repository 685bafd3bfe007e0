/*
 * Holds one child under a decorator node; addChild replaces any earlier child and returns this
 * decorator.
 */
package com.xy.world.ai.tree.abs;

import com.xy.world.ai.tree.common.EStatus;
import com.xy.world.ai.tree.ifs.IBehaviour;
import com.xy.world.ai.tree.ifs.IDecorator;

public abstract class BaseDecorator extends BaseBehavior implements IDecorator
{
	protected IBehaviour child;
	
	public BaseDecorator()
	{
		
	}

	@Override
	public IBehaviour addChild(IBehaviour child) 
	{
		this.child = child;
		return this;
	}
	 
	@Override
	public void terminate()
	{
		// Unlike the base terminate, this runs even when the node is not Running: the child is
		// stopped first, then end receives Init.
		if(child != null)
		{
			child.terminate();
		}
		this.status = EStatus.Init;
		end(status);
	}
	
}
