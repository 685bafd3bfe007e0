/*
 * Runs a forest activity that sends players of one guild to a map of their own and fills that map
 * with monsters. At startup it reads activity template 2 for an entry level, a teleport id and a
 * reward list, then spawns monsters on that teleport's target map. Players can enter if they have
 * a guild and the level. update() makes one announcement when the remaining time first drops to
 * the configured countdown. shutdown() moves players off the map and then clears its monsters, and
 * end() schedules a job carrying the teleport id.
 */
package com.xy.activity.impl;

import com.xy.activity.AbstractActivityImpl;
import com.xy.data.DataService;
import com.xy.def.ActivityType;
import com.xy.job.Job;
import com.xy.job.TimerTaskConstants;
import com.xy.log.SLog;
import com.xy.map.VMap;
import com.xy.math.Vector2f;
import com.xy.notice.NoticeManager;
import com.xy.service.CreatureService;
import com.xy.service.JobService;
import com.xy.service.MapService;
import com.xy.service.SkillService;
import com.xy.template.ActivityTemplate;
import com.xy.template.MonsterattTemplate;
import com.xy.template.MonsterbornTemplate;
import com.xy.template.TeleportationTemplate;
import com.xy.util.IntList;
import com.xy.util.TimeUtil;
import com.xy.world.obj.Monster;
import com.xy.world.player.Player;
import com.xy.world.skill.Skill;

import gnu.trove.map.hash.TIntObjectHashMap;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import jif.activity.Activity;
import jif.event.Event;
import jif.event.EventListener;
import jif.service.ServiceContainer;
import jif.updater.Updatable;

/**
 * Only loaddata fills openlv, jump and rewards, so startup() must run before chenck,
 * gotoHeroOfDeerMap, overGoMap or addReward are used.
 */
public class HeroOfDeerActivityimpl extends AbstractActivityImpl implements EventListener,Updatable {
	private int    openlv;   //开放等级
	private int    jump;     //完成后跳转地图
	private Activity activity;
	private int[] rewards;
	/**
	 * Read once when the instance is built, so a later settings change has no effect until a new
	 * instance exists. update() compares it against milliseconds and turns it into whole minutes
	 * for the notice.
	 */
	private int hero_anncountdown =DataService.settings.getHero_anncountdown();; //小鹿森林大作战延迟多少毫秒公告呐喊一次

	/**
	 * Nothing in this class sets it back to false, so each instance announces at most once.
	 */
	private boolean issend = false;

	/**
	 * Reads row 0 of template 2's end condition, with column 0 as the entry level and column 3 as
	 * the teleport id. Row 0 of the total rewards becomes the reward id list.
	 */
	public void loaddata(){
		ActivityTemplate activitemplate = (ActivityTemplate) DataService.instance.getTemplate(ActivityTemplate.class, 2);
		int[][] endcondition  = activitemplate.getEndCondition();
	    this.openlv = Integer.valueOf(endcondition[0][0]);
		this.jump =   Integer.valueOf(endcondition[0][3]);
		this.rewards = activitemplate.getTotalreward()[0];
	}

	@Override
	public	Activity  getActivity(){
		return activity;
	}
	public HeroOfDeerActivityimpl(Activity activity) {
		this.activity = activity;
		this.setTaskCondition(-1);
	}

	@Override
	public void end() {
		//设置30分钟后返回
		JobService jobservice = ServiceContainer.getDefault().get(JobService.class);
		// Deletes any pending job with the same name first, so repeated end() calls leave one
		// scheduled job.
		jobservice.delJob("HeroOfDeer");
		// Fires 1800000 ms after now and passes the teleport id as a string plus a null second
		// argument.
		Job job = new Job("HeroOfDeer", TimerTaskConstants.TimerTaskJobConstants.heroofdeer.getServiceName(),
				TimerTaskConstants.TimerTaskJobConstants.heroofdeer.getMethod(), System.currentTimeMillis() + 1800000L, new Object[] { jump + "" , null });
		jobservice.startJob(job);
	}

	@Override
	public void save() {
	}

	@Override
	public void load() {

	}

	@Override
	public void clear() {

	}

	@Override
	public void startup() throws Exception {
		loaddata();
		loadMonster();
	}

	@Override
	public void shutdown() throws Exception {
	// Players are moved first and monsters cleared after, so the map is emptied of both.
	overGoMap();
	clearMonster();
	}

	@Override
	public int[] getEventTypes() {
		return null;
	}

	@Override
	public void handleEvent(Event event) {
	}

	@Override
	public int getActivityType() {
		return 0;
	}

	@Override
	public byte[] toClient(Player player) {
		return null;
	}

	@Override
	public byte[] syncInfo(Player player) {
		return null;
	}

	@Override
	public byte[] getReward(Player player, String params) {
		return null;
	}

	@Override
	public void clearRedis() {

	}

	@Override
	public void reload() {

	}

	//检测是否满足开启活动的条件
	public boolean chenck(Player player){
		// Both conditions must hold. With openlv 30, a level-30 player in guild 5 passes, and a
		// player with guild id 0 fails at any level.
		if(player.getGuildId() != 0 && player.getLevel() >= openlv) return true;
		return false;
	}

	public void gotoHeroOfDeerMap(Player player){
		// Entry point and coordinates both come from the same teleport template as the end
		// condition's column 3. The coordinate pair is passed to goMap as x then z.
		TeleportationTemplate template = (TeleportationTemplate) DataService.instance.getTemplate(TeleportationTemplate.class, jump);
		int targetmapid = template.getTargetMap();
		int[] pos = new int[]{0,0};
		if(template!=null){
			pos =  template.getBornCoordinate();
		}
		player.goMap(targetmapid , pos[0], pos[1]);
	}

	public boolean chenckMap(Player player){
		MapService mapservice = ServiceContainer.getDefault().get(MapService.class);
		TeleportationTemplate template = (TeleportationTemplate) DataService.instance.getTemplate(TeleportationTemplate.class, jump);
		VMap map = mapservice.getMap(template.getTargetMap());
		// Compares by reference, so the player must be on the exact VMap instance that MapService
		// returns for that id.
		if(player.getMap() != map) return false;
		return chenckguild(map.getMapPlayerAll(), player.getGuildId());
	}

	/**
	 * Returns false for an empty list. A guildid of 0 takes the guild of the next player checked.
	 * For guildid 0 and player guilds [0,7,8], the first player sets 0, the second sets 7 and the
	 * third fails, giving false.
	 */
	public boolean chenckguild(List<Player> playerlist, int  guildid){
		if(playerlist.size() <= 0) return  false;
		//检测地图内的玩家是否同属一个公会
		for (int i = 0; i < playerlist.size();i++) {
			Player player = playerlist.get(i);
			if(guildid == 0) guildid = player.getGuildId();
			if(player.getGuildId() != guildid) return false;
		}
		return true;
	}

	/**
	 * Looks up each configured reward id through the inherited addReward and drops null results,
	 * so the list can be shorter than rewards.
	 */
	public List<int[]> addReward(Player player) {
		List<int[]> rList = new ArrayList<int[]>();
		for (int i = 0; i < rewards.length; i++) {
			int[] reward = addReward(player, rewards[i]);
			if (reward != null) {
				rList.add(reward);
			}
		}
		return rList;
	}

	/**
	 * Finds the map the same way loaddata finds jump, but through the template for
	 * activity.getId(). It then builds a monster for each born-template id that CreatureService
	 * lists for that map.
	 */
	private void loadMonster() {

		MapService mapService = ServiceContainer.getDefault().get(MapService.class);
		ActivityTemplate at = (ActivityTemplate) DataService.instance.getTemplate(ActivityTemplate.class, activity.getId());
		int[][] endCoundition = at.getEndCondition();
		int telepId = endCoundition[0][3];
		TeleportationTemplate tt = (TeleportationTemplate) DataService.instance.getTemplate(TeleportationTemplate.class, telepId);
		int mapId = tt.getTargetMap();
		CreatureService creatureservice = ServiceContainer.getDefault().get(CreatureService.class);
		TIntObjectHashMap<MonsterattTemplate> mats = (TIntObjectHashMap<MonsterattTemplate>) DataService.instance.getTemplateAll(MonsterattTemplate.class);
		TIntObjectHashMap<MonsterbornTemplate> mbts = (TIntObjectHashMap<MonsterbornTemplate>) DataService.instance.getTemplateAll(MonsterbornTemplate.class);
		SkillService skillService = ServiceContainer.getDefault().get(SkillService.class);

		VMap vmp = mapService.getMap(mapId);
		IntList mosterlist =  creatureservice.getmap2Monsters().get(mapId);
		for (int i = 0; i < mosterlist.size(); i++) {
			int id = mosterlist.get(i);
			MonsterbornTemplate mbt = mbts.get(id);
			MonsterattTemplate mat = mats.get(mbt.getMonsterInfoId());
			// When a born template points at a missing attribute template, only an error is logged
			// and that monster is skipped.
			if (mat == null) {
				SLog.error("Monsterborn monsterInfoId is null " + mbt.getId());
			} else {
				Monster monster = new Monster(mat, mbt.getPos());
				monster.setMbtId(mbt.getId());
				monster.setAngle(mbt.getAngle() - 90);
				monster.setRefreshTime(mbt.getRefreshTime());
				monster.setMoveSpeed(mat.getMoveSpeed());
				// Spawns at a random position from randomPos instead of the template position, and
				// stores it as bornX/bornZ.
				int[] bornPos = monster.randomPos();
				monster.bornX = bornPos[0];
				monster.bornZ = bornPos[1];
				vmp.addObject(monster, new Vector2f(bornPos[0], bornPos[1]));
				Skill skill = skillService.getSkill(mat.getSkill());
				// A missing skill is only logged, and the monster is still set up with a null
				// skill.
				if (skill == null) {
					SLog.info("skill2 = null, mat.getSkill()=" + mat.getSkill());
				}
				monster.setSkill(skill);
				// 添加ai
				monster.setAI();
				monster.setName(mat.getName());
				monster.addBuff(73);
				monster.setRvoPass(false);
			}
		}
	}


	/**
	 * Resolves the target map the same way as loadMonster, so it clears the monsters that method
	 * added.
	 */
	public void clearMonster(){
		MapService mapService = ServiceContainer.getDefault().get(MapService.class);
		ActivityTemplate at = (ActivityTemplate) DataService.instance.getTemplate(ActivityTemplate.class, activity.getId());
		int[][] endCoundition = at.getEndCondition();
		int telepId = endCoundition[0][3];
		TeleportationTemplate tt = (TeleportationTemplate) DataService.instance.getTemplate(TeleportationTemplate.class, telepId);
		int mapId = tt.getTargetMap();
		VMap vmp = mapService.getMap(mapId);
		vmp.clearMonster();
	}

	//结束后将地图内的玩家传送到跳转地图
	public void overGoMap(){
		// The map whose players are moved comes from teleport template 500032. Their destination
		// comes from the jump template.
		TeleportationTemplate teleportationtemplate = (TeleportationTemplate) DataService.instance.getTemplate(TeleportationTemplate.class,500032);
		int targemapid = teleportationtemplate.getTargetMap();
		MapService  mapservice =  ServiceContainer.getDefault().get(MapService.class);
		VMap map = mapservice.getMap(targemapid);
		TeleportationTemplate template = (TeleportationTemplate) DataService.instance.getTemplate(TeleportationTemplate.class, jump);
		List<Player> allplayer = map.getMapPlayerAll();
		for (int i = 0; i < allplayer.size(); i++){
			Player player = allplayer.get(i);
		    int[] pos = new int[]{0,0};
			if(template!=null){
				pos =  template.getBornCoordinate();
			}
			player.goMap(template.getTargetMap() , pos[0], pos[1]);
		}
	}

	@Override
	public boolean update() {
		// leftTime is multiplied by 1000 so it can be compared with the millisecond countdown.
		// With a countdown of 300000 and leftTime 299, 299000 ≤ 300000, so the notice is sent with
		// endtime 5.
		long time = activity.getSchedule().leftTime *1000L;
		if(time <= hero_anncountdown && !issend){
			int endtime = (hero_anncountdown/1000/60);
			NoticeManager.getDefault().activityNotice(ActivityType.getType(activity.getId()),2, endtime);
			issend = true;
		}
		// Returns false on every call.
		return false;
	}

	/**
	 * Standalone entry point that formats a fixed millisecond timestamp and prints it to stderr.
	 */
	public static void main(String []args){
		Date date = new Date(1561015800081L);
		System.err.println(TimeUtil.getDateString(date, "yyyy/MM/dd HH:mm"));
	}
}
