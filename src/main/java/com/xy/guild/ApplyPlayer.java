/*
 * Holds one guild applicant's id, name, power, job and level, and sends them to clients as a
 * SubData whose keys are job, level, pId, pName and pPower.
 */
package com.xy.guild;

import com.xy.net.SubData;
import com.xy.world.sync.ISubData;

public class ApplyPlayer implements ISubData {

	public int id;
	public String name;
	public int power;
	public int job;
	public int level;
	
	public ApplyPlayer(){
		
	}
	
	public ApplyPlayer(int id, String name, int power, int job, int level){
		this.id = id;
		this.name = name;
		this.power = power;
		this.job = job;
		this.level = level;
	}
	
	@Override
	public SubData makeSubData() {
		SubData sd = new SubData();
		sd.put("job",job);
		sd.put("level",level);
		sd.put("pId", id);
		sd.put("pName", name);
		sd.put("pPower", power);
		return sd;
	}

}
