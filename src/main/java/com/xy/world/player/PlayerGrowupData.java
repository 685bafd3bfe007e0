/*
 * Adds the positive entries of the attribute row for a given job and level into a
 * PropertyCalculator's battleAttr array.
 */
package com.xy.world.player;

import com.xy.data.DataService;
import com.xy.world.buff.PropertyCalculator;

public class PlayerGrowupData
{
	public static void enhance(PropertyCalculator pc,  int level, int job)
	{
		// Both indexes are one-based: job 2 at level 10 reads attrs[1][9].
		int[] attrs = DataService.instance.attrs[job-1][level-1];
		
    	for(int i=0;i< attrs.length;i++){
    		if(attrs[i]>0){
    			pc.battleAttr[i]+= attrs[i];
    		}
    	}
	}
}
