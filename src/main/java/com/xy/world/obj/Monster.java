/*
 * A monster built from a template. The constructor copies level, hp and speed, derives a
 * size-scaled radius, and takes a fresh instance id from the shared counter. Each update runs the
 * behaviour-tree AI, every frame while a player can see the monster and throttled otherwise, then
 * removes the corpse once its corpse time has passed. onDie rewards a killing player or summon
 * owner with exp, drops and a notice, starts the corpse timer and turns off collision. serialize
 * and write export its state for clients and for binary streams.
 */
package com.xy.world.obj;

import com.xy.ObjectAccessor;
import com.xy.def.AnnouType;
import com.xy.def.GameObjectType;
import com.xy.def.MonsterType;
import com.xy.def.SkillTargetType;
import com.xy.item.PlayerTransaction;
import com.xy.log.SLog;
import com.xy.math.Vector2f;
import com.xy.math.Vector3f;
import com.xy.net.SubData;
import com.xy.notice.NoticeManager;
import com.xy.template.MonsterattTemplate;
import com.xy.world.ai.AI;
import com.xy.world.ai.MonsterAITree;
import com.xy.world.ai.tree.ifs.IBehaviour;
import com.xy.world.buff.PropertyCalculator;
import com.xy.world.combat.CombatContext;
import com.xy.world.dropgroup.DropUtil;
import com.xy.world.player.Player;
import com.xy.world.skill.Skill;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jif.io.ByteStream;
import jif.util.RandomUtil;

/**
 * 怪物
 */
public class Monster extends Creature
{
	private static Random rnd = new Random();

	private MonsterType monsterType;
	
	private MonsterattTemplate template;
	protected MonsterAITree ai;
	/**
	 * Set when an attack in progress is broken passively. update clears it every frame, so it
	 * lasts at most one frame.
	 */
	protected boolean breaked;
	Skill skill;
	// 怪物出生的原始坐标位置
	public float bornX, bornZ;
	private int mbtId;
	public long dieStartTime = 0;
	
	public Monster(MonsterattTemplate template,int[][] pos)
	{
		super(GameObjectType.MONSTER);
	
		this.id = template.getId();
		this.instanceId = ids.incrementAndGet();
		this.template = template;
		this.level = template.getLevels();
		this.hp = template.getHp();
		this.maxHp = hp;
		this.moveSpeed = template.getMoveSpeed();
		// Scales model radius by model size as a percentage. Example: model radius 60 at size 150
		// gives 90.
		this.radius =  (template.getModelradius() * template.getModelsize()) / 100f;
		this.refreshProperties(false);
		// Starting tick at instanceId mod 30 staggers the throttled AI, so unseen monsters do not
		// all think on the same frame.
		tick = (byte)(getInstanceId()  % TICK_COUNT);
		if(pos != null){
			this.pos = pos;
		}
		
	}

	public MonsterType getMonsterType() {
		return monsterType;
	}


	public void setSkill(Skill skill)
	{
		this.skill = skill;
	}
	
	public Skill getSkill() {
		return skill;
	}
	
	public int getMbtId() {
		return mbtId;
	}

	public void setMbtId(int mbtId) {
		this.mbtId = mbtId;
	}
	
	@Override
	public int getViewRange() {
		return 0;
	}
	
	@Override
	public boolean setDirection(Vector2f direction) {
		boolean ret = super.setDirection(direction);
		// A real turn while standing still records a stop move, not sent to the monster itself, so
		// viewers see it turn in place. A turn while moving is not recorded here.
		if (ret && !isMoving()) {
			collectMoveInfo(!isMoving(), false);
		}
		return ret;
	}
	
	@Override
	public float getAttDistance(){
		// Without a skill this logs and reports 0 rather than failing.
		if( null == skill){
			SLog.info("skill == null,id=" + this.id);
			return 0f;
		}
		return skill.getAttDistance();
	}
	
	@Override
	public float getChaseDistance() {
		if( null == skill){
			SLog.info("skill == null,id=" + this.id);
			return 0f;
		}
		return skill.getChaseDistance();
	}
	
	
	public void clearAI()
	{
		ai = null;
	}
	
	/**
	 * update skips all AI work while ai is null, so this must run first. monsterType is also
	 * resolved only here and stays null until this is called.
	 */
	public void setAI()
	{
		this.monsterType=MonsterType.getType(this.template.getMonsterType());
		this.ai = new MonsterAITree(this);
		ai.init();
	}
	
	@Override
	public AI getAI()
	{
		return ai;
	}
	
	public MonsterattTemplate getTemplate()
	{
		return template;
	}
	

	@Override
	public void initProperties(PropertyCalculator calc)
	{
		// Copies the template's combat stats into fixed slots of calc.battleAttr; move speed is
		// truncated to an int.
		calc.battleAttr[1] = template.getHp();
		calc.battleAttr[5] = template.getDcMin() ;
		calc.battleAttr[6] = template.getDcMax();
		calc.battleAttr[7] = template.getAcMin();
		calc.battleAttr[8] = template.getAcMax();
		calc.battleAttr[9] = template.getMcMin();
		calc.battleAttr[10] = template.getMcMax();
		calc.battleAttr[11] = template.getMacMin();
		calc.battleAttr[12] = template.getMacMax();
		calc.battleAttr[13] = template.getScMin();
		calc.battleAttr[14] = template.getScMax();
		calc.battleAttr[15] = template.getHit();
		calc.battleAttr[16] = template.getDex();
		calc.battleAttr[17] = template.getLuck();
		calc.battleAttr[18] = template.getCurse();
		calc.battleAttr[19] = template.getMagicHit();
		calc.battleAttr[20] = template.getMagicDex();
		calc.battleAttr[21] = template.getPoisonDex();
		calc.battleAttr[25] = (int) (template.getMoveSpeed());
		calc.battleAttr[1] = template.getHp();
		calc.battleAttr[24] = template.getAttSpeed();
		

	}

	
	@Override
	public MapUnit newMapUnit() {
		return null;
	}
	
	public void setPatrolPath(List<Vector3f> patrolPath) {

	}


	/////////////////////////////////////////////////////////////////////////////////////////
	// 场景更新
	@Override
	public void update() {
		// In view, the AI runs every frame. Out of view, tick counts up and the AI runs only when
		// tick passes TICK_COUNT and restarts from 0, i.e. once every 31 frames. Example: instance
		// id 100000007 starts at tick 17 and first thinks after 14 unseen frames. Coming back into
		// view resets tick to the staggered start.
		if (isAlive()&&ai!=null) {
			if(map.hasPlayerInView(this)) {
				ai.update();
				if(lastFrameDoAI){
					lastFrameDoAI = false;
					tick = (byte)(getInstanceId()  % TICK_COUNT);
				}
			}else{
				lastFrameDoAI = true;
				tick++;
				if(tick >TICK_COUNT){
					tick = 0;
					ai.update();
				}
			}
		}
		// Clearing breaked here means breakCombatAction's mark is visible only until the next
		// update.
		breaked = false;
		super.update();
		//怪物尸体残留一定时间后消失 
		if(dieStartTime > 0 && System.currentTimeMillis() - dieStartTime > template.getCorpsetime()){
			dieStartTime = 0;
			getMap().objectDie(this);
		}
	}
	private byte tick ;
	private boolean lastFrameDoAI;
	/**
	 * Frames between AI updates while no player sees the monster. The value is shared by all
	 * monsters and can be changed at runtime.
	 */
	public  static int TICK_COUNT = 30;
	
	/////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onDie(DieInfo dieInfo)
	{
		// Only kills by a player or a summon grant rewards. A summon is resolved to its owner,
		// which is cast to Player.
		if(dieInfo!=null && dieInfo.sourceRef!=null && (dieInfo.sourceRef.getType()==GameObjectType.PLAYER
				||dieInfo.sourceRef.getType()== GameObjectType.SUMMON)){
			Player player = null;
			GameObject gameobject = ObjectAccessor.getGameObject(dieInfo.sourceRef);
			if(gameobject != null && gameobject.getType()==GameObjectType.SUMMON){
				Summon summon = (Summon)gameobject;
				player = (Player)summon.owner;
			}else{
				player = (Player)ObjectAccessor.getGameObject(dieInfo.sourceRef);
			}
			
			if (player != null) {
				// Exp is granted inside a transaction that rolls back on exception. Drops and the
				// notice run afterwards whether or not the exp commit succeeded.
				PlayerTransaction tx = player.newTransaction("killMonster"); 
				try {
					player.addExp(this.template.getExp(), tx, true);
					tx.commit();
				} catch (Exception e) {
					e.printStackTrace();
					tx.rollback();
				}
				DropUtil.monsterDrop(player, this);
				
				//需要公告的怪物
				if(NoticeManager.getDefault().isNoticeMonster(this.id)){
					NoticeManager.getDefault().notice(null, AnnouType.MARQUEE_MONSTER_KILLED, player, this);
				}
			}
		}
		
		// The corpse timer uses the recorded death time when available, otherwise the current
		// time.
		dieStartTime = dieInfo != null ? dieInfo.dieMillis : System.currentTimeMillis();
		setRvoPass(true);//死亡后关闭碰撞
		if(ai != null)
		{
			ai.died(this);
		}

	}
	
	@Override
	public String getName() {
		return this.template.getName();
	}

	@Override
	public SubData serialize() {
		SubData sd = new SubData();
		sd.put("type", this.getType().getValue());
		sd.put("id", this.getId());
		sd.put("name", this.getName());
		sd.put("x", position.x);
		sd.put("z", position.y);
		sd.put("angle", this.getClientAngle());
		sd.put("instId", this.getInstanceId());
		sd.put("maxhp", maxHp);
		sd.put("hp", this.getHp());
		sd.put("speed", moveSpeed);
		sd.put("alive", this.alive ? (byte) 1 : (byte) 0);
		// The buffs key is omitted when getSerialize returns null.
		ArrayList<SubData> list = buffs.getSerialize(this);
		if (list != null) {
			sd.put("buffs", list);
		}
		// States are joined with commas. Example: states 3 and 7 become "3,7", and no states give
		// an empty string.
		StringBuffer sb = new StringBuffer();
		int[] states = objectStates.getStates().toArray();
		int length = states.length;
		for (int i = 0; i < length; i++) {
			sb.append(states[i]);
			if (i != length - 1) {
				sb.append(",");
			}
		}
		sd.put("states", sb.toString());

		return sd;
	}

	/**
	 * Fixed binary layout: id, mbtId, hp, x, z, then direction x and y. Readers must consume the
	 * fields in this order.
	 */
	public void write(ByteStream stream) {
		stream.writeInt(id);
		stream.writeInt(mbtId);
		stream.writeInt(hp);
		stream.writeFloat(position.x);
		stream.writeFloat(position.y);
		stream.writeFloat(getDirection().x);
		stream.writeFloat(getDirection().y);
	}
	
	public void breakCombatAction(boolean active) {
		// Only a passive break of an attack in progress sets breaked; the attack is stopped in
		// every case.
		if (attack != null && !active) {
			this.breaked = true;
		}
		this.stopAttack();
	}
	
	
	
	@Override
	public boolean canBeAttack(CombatUnit target, SkillTargetType targetType) {
		if (!super.canBeAttack(target, targetType)) {
			return false;
		}
		
		return true;
	}

	@Override
	public CombatUnit attacked(CombatContext cc, Skill skill,
			String beatedEffect) 
	{
		CombatUnit source = super.attacked(cc, skill, beatedEffect);
		// The attacker becomes the AI target only when the blackboard has none, so later hits do
		// not replace an existing target.
		if (ai != null &&ai.bhvTree!=null) {
			IBehaviour root = ai.bhvTree.getRoot();
			if (root.getBlackBoard().getTarget() == null) {
				root.getBlackBoard().setTarget(source);
			}
		}
		return source;
	}
	
	@Override
	public boolean canAttackByCombatMode(CombatUnit target)  {
		// Monsters never attack other monsters; every other target is allowed here.
		if (target instanceof Monster) {
			return false;
		}
		return true;
	}
	
	private int[][] pos;
	
	
	/**
	 * 随机返回一个坐标
	 * @return
	 */
	public int[] randomPos(){
		// Picks one of the coordinate pairs given at construction, using the shared Random. pos
		// must have been supplied and must not be empty.
		int index = RandomUtil.getCount(rnd, 0, pos.length-1);
		return pos[index];
	}
	
	public boolean isBreaked() {
		return breaked;
	}

	public void setBreaked(boolean breaked) {
		this.breaked = breaked;
	}
	
	
	
}
