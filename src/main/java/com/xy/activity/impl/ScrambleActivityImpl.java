/*
 * Spawns the monsters listed for the activity's target map when the activity starts. When it ends
 * or shuts down, it moves every player on that map to a re-entry point and clears the map's
 * monsters. loadMonster and clearMonster find the map the same way: row 0, column 3 of the
 * activity template's end condition gives a teleportation template id, and that template's target
 * map is the arena. Startup also sends an activity notice with the value 1. The class subscribes
 * to event type 603, but handleEvent takes no action for any type.
 */
package com.xy.activity.impl;

import com.xy.activity.AbstractActivityImpl;
import com.xy.cq.CqServer;
import com.xy.data.DataService;
import com.xy.def.ActivityType;
import com.xy.log.SLog;
import com.xy.map.VMap;
import com.xy.math.Vector2f;
import com.xy.notice.NoticeManager;
import com.xy.service.CqActivityService;
import com.xy.service.CreatureService;
import com.xy.service.MapService;
import com.xy.service.SkillService;
import com.xy.template.ActivityTemplate;
import com.xy.template.MonsterattTemplate;
import com.xy.template.MonsterbornTemplate;
import com.xy.template.TeleportationTemplate;
import com.xy.util.IntList;
import com.xy.world.obj.Monster;
import com.xy.world.player.Player;
import com.xy.world.skill.Skill;

import gnu.trove.map.hash.TIntIntHashMap;
import gnu.trove.map.hash.TIntObjectHashMap;

import java.util.List;

import jif.activity.Activity;
import jif.event.Event;
import jif.event.EventListener;
import jif.event.EventManager;
import jif.service.ServiceContainer;
import jif.util.DayListener;

public class ScrambleActivityImpl extends AbstractActivityImpl implements EventListener, DayListener {
	private Activity activity;
	public TIntIntHashMap rewardLimit = new TIntIntHashMap();

	public ScrambleActivityImpl(Activity activity) {
		this.activity = activity;
		setTaskCondition(-1);
	}

	@Override
	public Activity getActivity() {
		return activity;
	}

	@Override
	public void end() {
		// Ending the activity empties the arena through the same path shutdown uses.
		clearMonster();
	}

	@Override
	public void save() {

	}

	@Override
	public void load() {

	}

	@Override
	public boolean show(Player player) {
		// Visibility simply follows the activity's enabled flag.
		return activity.isEnabled();
	}

	@Override
	public void clear() {

	}

	@Override
	public void startup() throws Exception {
		// Monsters are placed before the notice goes out, so the map is populated when players are
		// told.
		loadMonster();
		NoticeManager.getDefault().activityNotice(ActivityType.getType(activity.getId()), 1);
	}

	private void loadMonster() {
		MapService mapService = ServiceContainer.getDefault().get(MapService.class);
		ActivityTemplate at = DataService.instance.getTemplate(ActivityTemplate.class, activity.getId());
		int[][] endCoundition = at.getEndCondition();
		// Requires the end condition to have at least one row with four or more columns.
		int telepId = endCoundition[0][3];
		TeleportationTemplate tt = DataService.instance.getTemplate(TeleportationTemplate.class, telepId);
		int mapId = tt.getTargetMap();
		// 以下开始生成怪物
		CreatureService creatureservice = ServiceContainer.getDefault().get(CreatureService.class);
		TIntObjectHashMap<MonsterattTemplate> mats = DataService.instance.getTemplateAll(MonsterattTemplate.class);
		TIntObjectHashMap<MonsterbornTemplate> mbts = DataService.instance.getTemplateAll(MonsterbornTemplate.class);
		SkillService skillService = ServiceContainer.getDefault().get(SkillService.class);
		VMap vmp = mapService.getMap(mapId);
		// The creature service's per-map list gives the monster-born template ids to spawn on this
		// map.
		IntList mosterlist = creatureservice.getmap2Monsters().get(mapId);
		for (int i = 0; i < mosterlist.size(); i++) {
			int id = mosterlist.get(i);
			MonsterbornTemplate mbt = mbts.get(id);
			MonsterattTemplate mat = mats.get(mbt.getMonsterInfoId());
			// A born template whose monsterInfoId has no attribute template is logged and skipped,
			// and the loop continues with the next id.
			if (mat == null) {
				SLog.error("Monsterborn monsterInfoId is null " + mbt.getId());
				continue;
			}
			Monster m = new Monster(mat, mbt.getPos());
			m.setMbtId(mbt.getId());
			// The spawn angle is the template angle minus 90.
			m.setAngle(mbt.getAngle() - 90);
			m.setRefreshTime(mbt.getRefreshTime());
			m.setMoveSpeed(mat.getMoveSpeed());
			// randomPos returns {x, z}; the same pair is stored as the born coordinates and used
			// as the placement position.
			int[] ss = m.randomPos();
			m.bornX = ss[0];
			m.bornZ = ss[1];
			vmp.addObject(m, new Vector2f(ss[0], ss[1]));
			Skill skill = skillService.getSkill(mat.getSkill());
			// A missing skill is only logged, and the null is still passed to setSkill.
			if (skill == null) {
				SLog.info("skill2 = null, mat.getSkill()=" + mat.getSkill());
			}
			m.setSkill(skill);
			m.setAI();
			m.setName(mat.getName());
			// Every spawned monster gets buff 73 and has setRvoPass(false) applied.
			m.addBuff(73);
			m.setRvoPass(false);
		}
	}

	public void clearMonster() {
		MapService mapService = ServiceContainer.getDefault().get(MapService.class);
		ActivityTemplate at = DataService.instance.getTemplate(ActivityTemplate.class, activity.getId());
		int[][] endCoundition = at.getEndCondition();
		int telepId = endCoundition[0][3];
		TeleportationTemplate tt = DataService.instance.getTemplate(TeleportationTemplate.class, telepId);
		// 以下开始踢人
		int mapId = tt.getTargetMap();
		VMap vmp = mapService.getMap(mapId);
		List<Player> playerlist = vmp.getMapPlayerAll();
		for (int i = 0; i < playerlist.size(); i++) {
			Player player = playerlist.get(i);
			// {1, 1} is the fallback position when the teleport template lookup returns null;
			// otherwise the template's re-entry position replaces it.
			int[] pos = { 1, 1 };
			TeleportationTemplate template = DataService.instance.getTemplate(TeleportationTemplate.class, telepId);
			if (template != null) {
				pos = template.getReEntryPos();
			}
			// Each player goes to the template's re-entry map at the chosen x and z.
			player.goMap(template.getReEntry(), pos[0], pos[1]);
		}
		// Monsters are cleared only after all players have been moved off the map.
		vmp.clearMonster();
	}

	@Override
	public void shutdown() throws Exception {
		// The unregister, notify and needRemove steps depend on the server having started, but
		// clearMonster below runs in every case.
		if (CqServer.started) {
			EventManager.getDefault().unregisterListener(this);
			CqActivityService.notifyActivityListChanged();
			needRemove = true;
		}
		clearMonster();
	}

	@Override
	public int getActivityType() {
		return 4;
	}

	@Override
	public byte[] toClient(Player player) {
		return null;
	}

	@Override
	public byte[] getReward(Player player, String params) {
		return null;
	}

	@Override
	public int[] getEventTypes() {
		// The only subscribed event type is 603.
		return new int[] { 603 };
	}

	@Override
	public void handleEvent(Event event) {
		switch (event.type) {
		default:
			break;
		}
	}

	@Override
	public byte[] syncInfo(Player player) {
		return toClient(player);
	}

	@Override
	public void clearRedis() {

	}

	@Override
	public void dayChanged() {

	}

	@Override
	public boolean needRemoveDayListener() {
		return needRemove;
	}

	@Override
	public void reload() {
		load();
	}
}
