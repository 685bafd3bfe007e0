/*
 * Ticks children in order and returns the first status that is not Success, such as Running or
 * Failure, then terminates every later child. If all children succeed, or there are none, it
 * returns Success. Each ticked GameBehavior child is added to the tree's tick list.
 */
package com.xy.world.ai.impl.composite;

import com.xy.world.ai.tree.GameBehavior;
import com.xy.world.ai.tree.abs.BaseComposite;
import com.xy.world.ai.tree.common.EStatus;
import com.xy.world.ai.tree.ifs.IBehaviour;
import com.xy.world.ai.tree.ifs.composite.ISequence;

import java.util.List;

public class SequenceImpl extends BaseComposite implements ISequence {
	
	private IBehaviour currChild; 
	@Override
	public EStatus update() {
		List<IBehaviour> list=getChildren();
		int size=list.size();
    	EStatus ret=EStatus.Success;
    	int index=-1;
		for(int i=0;i<size;i++){
    		currChild=list.get(i);
			EStatus s= currChild.tick();
	    		if(currChild instanceof GameBehavior){
	    			getTree().getTickList().add(currChild);
	    			}
    		if(s!=EStatus.Success){
    			ret=s;
    			index=i;
    			break;
	    		}
    		}
		if(index>=0){
			for(int i=index+1;i<size;i++){
	    		IBehaviour c=list.get(i);
				c.terminate();
	    		}
			}
		return ret;
	}
}
