/*
 * Ends the HeroOfDeer activity. It cancels the activity's job, then moves every non-null player on
 * the target map of teleport template 500056 to the target map and born coordinate of template
 * 500058. Last, it clears that map's monsters.
 */
package com.xy.job.TimerTaskService;

import com.xy.data.DataService;
import com.xy.map.VMap;
import com.xy.service.JobService;
import com.xy.service.MapService;
import com.xy.template.TeleportationTemplate;
import com.xy.world.player.Player;

import java.util.List;

import jif.service.ServiceContainer;

public class HeroOfDeerActivityEnd {
	public static void overGoMap(String jump) {
		JobService jobservice = ServiceContainer.getDefault().get(JobService.class);
		jobservice.delJob("HeroOfDeer");
		//获取下一个流程的传送阵事件
		TeleportationTemplate teleportationtemplate=(TeleportationTemplate) DataService.instance.getTemplate(TeleportationTemplate.class, 500056);
		int targemapid=teleportationtemplate.getTargetMap();
		MapService mapservice = ServiceContainer.getDefault().get(MapService.class);
		VMap map = mapservice.getMap(targemapid);
		TeleportationTemplate  template=(TeleportationTemplate) DataService.instance.getTemplate(TeleportationTemplate.class, 500058);
		List<Player> allplayer=map.getMapPlayerAll();
		for(int i=0;i<allplayer.size();i++){
			Player player = allplayer.get(i);
			// Null list entries are skipped.
			if(player != null){
				int[] pos = {0,0};
				if(template!=null)
					pos = template.getBornCoordinate();
				//踢掉地图的所有人
				player.goMap(template.getTargetMap(), pos[0], pos[1]);
			}
		}
		// Monsters are cleared only after the players have been sent away.
		map.clearMonster();
	}
}
