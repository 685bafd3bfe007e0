/*
 * Applies NPC template changes to NPCs already placed on maps. When flagged, execute runs
 * reloadNpcs. For each NPC template, reloadNpcs visits the NPCs on that template's map and updates
 * the one whose id equals the template id: it sets the name, and when coordinates are given, the
 * facing and original position.
 */
package com.xy.data.handlers;

import com.xy.data.DataService;
import com.xy.def.GameObjectType;
import com.xy.log.LogDecorator;
import com.xy.map.VMap;
import com.xy.service.MapService;
import com.xy.template.NpcTemplate;
import com.xy.world.obj.MapUnit;
import com.xy.world.obj.Npc;

import gnu.trove.map.hash.TIntObjectHashMap;

import jif.service.ServiceContainer;

/**
 * NPC模板更新处理器
 */
public class NpcTemplateChangeHandler implements TemplateChangeHandler {

	private LogDecorator log = new LogDecorator(NpcTemplateChangeHandler.class);

	private boolean isActive = false;

	@Override
	public boolean execute() {
		if (isActive) {
			reloadNpcs();
			isActive = false;
			return true;
		}
		return false;
	}

	public void reloadNpcs() {
		log.info("[reloadNpcs]start");
		final MapService mapService = ServiceContainer.getDefault().get(MapService.class);
		final TIntObjectHashMap<NpcTemplate> nts = (TIntObjectHashMap<NpcTemplate>) DataService.instance.getTemplateAll(NpcTemplate.class);
		for (NpcTemplate nt : nts.valueCollection()) {
			final VMap map = mapService.getMap(nt.getMapId());
			if (map == null) {
				continue;
			}
			map.visitMapObjByType(GameObjectType.NPC, unit -> {
				final Npc npc = (Npc) unit;
				if (npc.getId() == nt.getId()) {
					final float[] p = nt.getPoison();
					// At least two values are needed, and the first two are passed to
					// setOriginalPos; with fewer, angle and position stay as they were but the
					// name is still updated.
					if (p != null && p.length > 1) {
						// The template angle is shifted by 90 before storing, so a template angle
						// of 180 becomes 90 on the NPC.
						npc.setAngle(nt.getAngle() - 90);
						npc.setOriginalPos(p[0], p[1]);
					}
					npc.setName(nt.getName());
				}
				return true;
			});

		}
		log.info("[reloadNpcs]end");
	}

	@Override
	public boolean isActive() {
		return this.isActive;
	}

	@Override
	public void setActive(boolean active) {
		this.isActive = active;
	}

}
