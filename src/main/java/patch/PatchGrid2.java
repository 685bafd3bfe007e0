/*
 * Looks up map 2013 through the default service container's MapService and logs the id, name and
 * position of each unit that the map's visitor passes to the callback.
 */
package patch;

import com.xy.log.SLog;
import com.xy.map.VMap;
import com.xy.map.VMapVisitor;
import com.xy.service.MapService;
import com.xy.world.obj.MapUnit;

import jif.service.ServiceContainer;

/**
 * 打印2013地图中的所有unit
 *
 */
public class PatchGrid2 implements Runnable {

	@Override
	public void run() {
		MapService service = ServiceContainer.getDefault().get(MapService.class);
		VMap map = service.getMap(2013);
		map.visit(new VMapVisitor() {
			
			@Override
			public boolean visit(MapUnit unit) {
				SLog.info("unit=" + unit.getId() + ",name=" + unit.getName() + ",pos=" + unit.getPosition());
				return true;
			}
		});
	}
}
