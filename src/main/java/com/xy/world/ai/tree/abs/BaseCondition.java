/*
 * Shared base for behaviour-tree condition nodes; it holds only the negation flag and its
 * accessors.
 */
package com.xy.world.ai.tree.abs;

import com.xy.world.ai.tree.ifs.ICondition;

public abstract class BaseCondition extends BaseBehavior implements ICondition
{
	/**
	 * Subclasses apply the negation themselves in update().
	 */
	protected boolean negation;
	
	public BaseCondition()
	{
		
	}

	@Override
	public boolean isNegation()
	{
		return negation;
	}

	@Override
	public void setNegation(boolean negation)
	{
		this.negation = negation;
	}
}
