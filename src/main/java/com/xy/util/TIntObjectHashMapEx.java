/*
 * Adds scans over Trove's int-keyed map slots: visitValue returns the value a visitor answers 2
 * for, visitCount sums the visitor's answers.
 */
package com.xy.util;

import com.xy.Visitor;
import com.xy.VisitorCounter;

import gnu.trove.map.hash.TIntObjectHashMap;

public class TIntObjectHashMapEx<V> extends TIntObjectHashMap<V> {
	public TIntObjectHashMapEx(){
		super();
	}
	
	public TIntObjectHashMapEx(int capacity){
		super(capacity);
	}
	
	public V visitValue(Visitor<V> visitor){
		V ret =null;
		byte [] states = _states;
		V [] values=_values;
		int i=values.length;
		// Scans from the last slot down, so a match means the highest slot, not insertion order.
		for(;i-->0;){
            // Only FULL slots hold entries; free and removed slots are skipped.
            if(states[i]!=FULL){
       	 	   continue;
            }
            int s=visitor.visit(values[i]);
            
            // 2: 选中并停止遍历
            if(s==2){
            	ret = values[i];
            	break;
            }
		}
		
		return ret;
	}
	
	public int visitCount(VisitorCounter<V> visitor){
		int count =0;
		byte [] states = _states;
		V [] values=_values;
		int i=values.length;
		for(;i-->0;){
            if(states[i]==FULL){
            	count+=visitor.visit(values[i]);
            }
		}
		
		return count;
	}
}
