/*
 * Base for leaf action nodes: it takes the tick lifecycle from BaseBehavior and gives each action
 * its own Random.
 */
package com.xy.world.ai.tree.abs;

import com.xy.world.ai.tree.GameBehavior;
import com.xy.world.ai.tree.ifs.IAction;

import java.util.Random;

public abstract class BaseAction extends BaseBehavior implements IAction,GameBehavior
{
	protected Random rnd = new Random();
	
	public BaseAction()
	{
		
	}

	
}
