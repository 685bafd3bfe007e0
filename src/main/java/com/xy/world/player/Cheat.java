/*
 * Runs in-game GM commands typed as text. The first space-separated word of the input is looked up
 * in a static table of name-to-Method entries, and the matching method is invoked with the player
 * and the whole token array. The table is built once, by reflection, from the methods in this
 * class that carry the Desc annotation. A player must first send the configured unlock word, which
 * sets player.cheatOpen; until then every other command is ignored. The commands change stats,
 * currencies, items, buffs, skills and map objects through the game's services, and getDesc turns
 * the non-hidden Desc texts into the help text sent back when a command fails.
 */
package com.xy.world.player;

import com.xy.ObjectAccessor;
import com.xy.aoi.AOIEntity;
import com.xy.aoi.AOIVisitor;
import com.xy.cq.CqServer;
import com.xy.data.DataService;
import com.xy.def.AnnouType;
import com.xy.def.RewardType;
import com.xy.guild.GuildUtils;
import com.xy.item.GameItem;
import com.xy.item.ItemUtil;
import com.xy.item.PlayerTransaction;
import com.xy.log.SLog;
import com.xy.map.VMap;
import com.xy.map.VMapVisitor;
import com.xy.math.Vector2f;
import com.xy.notice.NoticeManager;
import com.xy.service.CqActivityService;
import com.xy.service.GuildService;
import com.xy.service.MailService;
import com.xy.service.MapService;
import com.xy.service.NpcService;
import com.xy.service.SkillService;
import com.xy.template.MagicattTemplate;
import com.xy.template.MonsterattTemplate;
import com.xy.template.StditemsTemplate;
import com.xy.template.TeleportationTemplate;
import com.xy.world.obj.CombatUnit;
import com.xy.world.obj.ItemMapObj;
import com.xy.world.obj.MapUnit;
import com.xy.world.obj.Monster;
import com.xy.world.obj.Summon;
import com.xy.world.skill.ActionSkill;
import com.xy.world.skill.Skill;
import com.xy.world.sync.IntSync;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.instrument.ClassDefinition;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import jif.event.EventManager;
import jif.service.ServiceContainer;
import jif.util.ai.PosUtil;
import jif.util.hotfix.HotSwap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cheat {

	private static final Logger log = LoggerFactory.getLogger(Cheat.class);

	/**
	 * Shared random source for the spawn offsets and facing angles used by addm, addm2 and addp.
	 */
	static Random rnd = new Random();
	public static boolean showHp;

	/**
	 * Command table keyed by exact, case-sensitive method name, so the command word typed must
	 * equal the method name. It is filled by collect.
	 */
	static HashMap<String, Method> map = new HashMap<>();
	/**
	 * Both cheat and isCheat check this flag, so the table is filled before their first lookup.
	 */
	private static boolean inited = false;

	/**
	 * The unlock word is checked before cheatOpen so that it works while commands are still
	 * closed. An unknown command gives a null Method, and the resulting exception is caught below.
	 * Wrong argument counts that index past the array, and unparsable numbers, also end in the
	 * catch, which sends error 3007 with the full help text.
	 */
	public static void cheat(Player player, String cmdstr) {
		if (cmdstr == null || cmdstr.length() < 1) {
			return;
		}
		if (!inited) {
			collect();
			inited = true;
		}
		// Splitting on a single space keeps empty tokens. "exp  100" becomes ["exp", "", "100"],
		// length 3, so exp returns without doing anything.
		String[] args = cmdstr.split(" ");
		final String cheat = args[0];
		// 输入开启口令则打开GM命令
		if (cheat.equals(CqServer.instance.getCheatString())) {
			player.cheatOpen = true;
			return;
		}
		if (!player.cheatOpen) {
			return;
		}
		// 走方法

		try {
			log.info("[CHEAT]CMD[" + cheat + "]");
			Method func = map.get(cheat);
			// The receiver is null because every registered command is static. args still holds
			// the command word at index 0, so command parameters start at args[1]. invoke is
			// called from inside Cheat, so package-private methods pass the reflective access
			// check.
			func.invoke(null,player, args);
		} catch (Exception e) {
			e.printStackTrace();
			player.sendError(3007, getDesc());
		}
	}
	/**
	 * Reports whether the first word names a registered command, regardless of the player's unlock
	 * state. A null input throws inside the try, is logged, and yields false.
	 */
	public static boolean isCheat(String cheat) {
		try {
			if (!inited) {
				collect();
				inited = true;
			}
			String[] cc = cheat.split(" ");
			return map.containsKey(cc[0]);
		} catch (Exception e) {
			log.error("cheat=" + cheat);
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Hidden from the help text but still registered. It ends the whole server process at once
	 * with status 0.
	 */
	@Desc(hide = true, desc = "内部使用")
	static void shutdown(Player player, String[] args) {

		System.exit(0);
	}

	/**
	 * args[1] must be a fully qualified class name whose class has a public no-argument
	 * constructor and implements Runnable. It runs on the calling thread. Failures are only
	 * printed, and nothing is sent to the player.
	 */
	@Desc(hide = true, desc = "内部使用")
	static void load(Player player, String[] args) {
		Player p = player;
		final String className = args[1];
		try {
			@SuppressWarnings("rawtypes")
			final Class clazz = Class.forName(className);
			Runnable r = (Runnable) clazz.newInstance();
			r.run();
			log.info("[LOADPATCH]CLASS[" + className + "]");

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Takes a fully qualified class name such as com.xy.item.ItemUtil. Class.forName resolves the
	 * loaded class, and the new bytes come from ./hotfix/ItemUtil.class, relative to the working
	 * directory. It needs HotSwap.inst to have been set by an instrumentation agent; without it,
	 * or without the file, it prints to stderr and returns.
	 */
	@Desc(hide = true, desc = "内部使用")
	static void hotfix(Player player, String[] args) {
		Player p = player;
		String name = args[1];
		int index = name.lastIndexOf('.');
		String simpleName = null;
		if (index != -1) {
			simpleName = name.substring(index + 1);
		} else {
			simpleName = name;
		}

		// 从 ./hotfix 目录读取新的字节码并重定义已加载的类
		File file = new File("./hotfix/" + simpleName + ".class");
		if (!file.exists()) {
			System.err.println(name + " not found.");
			return;
		}
		Instrumentation inst = HotSwap.inst;
		if (inst == null) {
			System.err.println("Instrumentation没有初始化");
			return;
		}
		FileInputStream is = null;
		try {
			is = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			is.read(data);
			ClassDefinition def = new ClassDefinition(Class.forName(name), data);
			// redefineClasses swaps the bytecode of the class that is already loaded, so existing
			// instances pick up the new method bodies.
			inst.redefineClasses(def);
			log.info("[HOTFIX]CLASS[" + simpleName + "]");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Teleports to the birth coordinate of the target map's teleportation template, or to (1,1)
	 * when that template is missing.
	 */
	@Desc(hide = false, desc = "gomap：跳地图：m mapid")
	static void gomap(Player player, String[] args) {
		if (args.length != 2) {
			return;
		}
		int mapid = Integer.parseInt(args[1]);

		MapService mapService = ServiceContainer.getDefault().get(MapService.class);
		VMap newMap = mapService.getMap(mapid);

		int telepId = newMap.getTemplate().getTeleportationId();

		int[] pos = { 1, 1 };
		TeleportationTemplate template = DataService.instance.getTemplate(TeleportationTemplate.class, telepId);
		if (template != null) {
			pos = template.getBornCoordinate();
		}
		player.goMap(mapid, pos[0], pos[1]);
	}
	
	/**
	 * Falls back to gomap with the same args when no passable random point is found, so that
	 * method's length check and birth-coordinate logic apply.
	 */
	@Desc(hide = false, desc = "gomapRandPos：机器人批量跳地图随机位置(内部使用)：gomapRandPos mapid")
	static void gomapRandPos(Player player, String[] args) {
		if (args.length != 2) {
			return;
		}
		int mapid = Integer.parseInt(args[1]);
		
		MapService mapService = ServiceContainer.getDefault().get(MapService.class);
		VMap newMap = mapService.getMap(mapid);
		Vector2f pos = new Vector2f();
		// 1000次随机点
		boolean isOk = PosUtil.findRandPos(player, 1000, newMap, pos);

		if (isOk) {
			player.goMap(mapid, pos.x, pos.y);
		} else {
			gomap(player, args);
		}
	}

	/**
	 * Moves the player within the current map to its teleportation birth point. The fallback here
	 * is (0,0), not gomap's (1,1).
	 */
	@Desc(hide = false, desc = "left: 传送玩家到当前地图传送点 left")
	static void left(Player player, String[] args) {
		VMap newMap = player.getMap();
		
		int telepId = newMap.getTemplate().getTeleportationId();
		int[] pos = { 0,0 };
		TeleportationTemplate template = DataService.instance.getTemplate(TeleportationTemplate.class, telepId);
		if (template != null) {
			pos = template.getBornCoordinate();
		}
		player.goMap(player.getMapId(), pos[0], pos[1]);
	}
	
	/**
	 * The experience gain is committed only if addExp completes. Any exception rolls the
	 * transaction back.
	 */
	@Desc(hide = false, desc = "exp：加经验：exp 100")
	static void exp(Player player, String[] args) {
		if (args.length != 2) {
			return;
		}
		int exp = Integer.parseInt(args[1]);
		PlayerTransaction tx = player.newTransaction("cheat");
		try {
			player.addExp(exp, tx, true);
			
			tx.commit();
		} catch (Exception e) {
			tx.rollback();
			e.printStackTrace();
		}
	}

	@Desc(hide = false, desc = "addbuff：加buff：addbuff buffid")
	static void addbuff(Player player, String[] args) {
		if (args.length != 2) {
			return;
		}
		int buffId = Integer.parseInt(args[1]);
		player.addBuff(buffId);
	}
	/**
	 * Adds num to one slot of the player's temporary attribute array, then recomputes properties
	 * so the change takes effect. For example, "addatt 6 100" adds 100 to slot 6. Indexes of 40 or
	 * more are ignored.
	 */
	@Desc(hide = false, desc = "addatt：加属性：addatt attid  num")
	static void addatt(Player player, String[] args) {
		if (args.length != 3) {
			return;
		}
		int attindex = Integer.valueOf(args[1]);
		if(attindex >=40) {
			return;
		}
		int num = Integer.valueOf(args[2]);
		player.getTemporaryattr()[attindex] += num;
		CombatUnit s = player;
		s.refreshProperties(true);
		
	}
	@Desc(hide = false, desc = "delbuff：移除buff：delbuff buffid")
	static void delbuff(Player player, String[] args) {
		if (args.length != 2) {
			return;
		}
		int buffId = Integer.parseInt(args[1]);
		player.removeBuff(buffId);
	}

	@Desc(hide = false, desc = "clearbuff：清除所有buff：clearbuff")
	static void clearbuff(Player player, String[] args) {
		player.clearBuff();
	}

	/**
	 * With no argument the value starts at Integer.MAX_VALUE and is clamped to max HP, which fills
	 * HP. With max HP 500, "hp 9999" sets 500 and "hp 1" sets 1.
	 */
	@Desc(hide = false, desc = "hp：设置血量：hp 1(血量，可选，默认加满)")
	static void hp(Player player, String[] args) {
		int value = Integer.MAX_VALUE;
		if (args.length > 1) {
			value = Integer.parseInt(args[1]);
		}
		if (value > player.getMaxHp()) {
			value = player.getMaxHp();
		}
		player.setHp(value);
	}

	/**
	 * Same clamping as hp, applied to mana: no argument fills MP, and larger values are cut to max
	 * MP.
	 */
	@Desc(hide = false, desc = "mp：设置蓝量：mp 1(魔法，可选，默认加满)")
	static void mp(Player player, String[] args) {
		int value = Integer.MAX_VALUE;
		if (args.length > 1) {
			value = Integer.parseInt(args[1]);
		}
		if (value > player.getMaxMp()) {
			value = player.getMaxMp();
		}
		player.setMp(value);
	}

	/**
	 * Only levels 1 to 99 are accepted. Properties are refreshed after setLevel and the event, so
	 * the stats match the new level before the level is synced to the client.
	 */
	@Desc(hide = false, desc = "lev：设置等級：lev 60")
	static void lev(Player player, String[] args) {
		if (args.length != 2) {
			return;
		}
		int lev = Integer.parseInt(args[1]);

		if(lev > 99 || lev < 1) {
			player.sendError(0, "等级不能大于lv.99，不能小于lv.1");
			return;
		}
		player.setLevel(lev);
		EventManager.getDefault().fireEvent(player, 501);
		player.refreshProperties(true);
		
		player.addSync(new IntSync(16,lev,true, true));
	}
	
	/**
	 * Each currency command below follows one pattern: parse one amount, add it inside a "cheat"
	 * transaction, and commit, or roll back on exception.
	 */
	@Desc(hide = false, desc = "gold：加金币：gold 100")
	static void gold(Player player,String[] args) {
		if(args.length != 2) {return;}
		int value = Integer.parseInt(args[1]);
		PlayerTransaction tx = player.newTransaction("cheat");
		try {
			player.addTokenCurrency(RewardType.GOLD, value, tx, true);
			tx.commit();
		} catch (Exception e) {
			tx.rollback();
			e.printStackTrace();
		}
	}
	@Desc(hide = false, desc = "relive：复活")
	static void relive(Player player,String[] args) {
		player.relive(player.getMaxHp());
	}
	
	@Desc(hide = false, desc = "sliver：加银币：sliver 100")
	static void sliver(Player player,String[] args) {
		if(args.length != 2) {return;}
		int value = Integer.parseInt(args[1]);
		PlayerTransaction tx = player.newTransaction("cheat");
		try {
			player.addTokenCurrency(RewardType.SLIVER, value, tx, true);
			tx.commit();
		} catch (Exception e) {
			tx.rollback();
			e.printStackTrace();
		}
	}
	@Desc(hide = false, desc = "dim：加非绑定元宝：dim 100")
	static void dim(Player player,String[] args) {
		if(args.length != 2) {return;}
		int value = Integer.parseInt(args[1]);
		PlayerTransaction tx = player.newTransaction("cheat");
		try {
			player.addTokenCurrency(RewardType.DIAMOND_UNBIND, value, tx, true);
			tx.commit();
		} catch (Exception e) {
			tx.rollback();
			e.printStackTrace();
		}
	}
	/**
	 * Adds the same amount to three currencies inside one transaction, so an exception on any of
	 * them rolls back all three.
	 */
	@Desc(hide = false, desc = "bdim：加绑定元宝：bdim 100")
	static void bdim(Player player,String[] args) {
		if(args.length != 2) {return;}
		int value = Integer.parseInt(args[1]);
		PlayerTransaction tx = player.newTransaction("cheat");
		try {
			player.addTokenCurrency(RewardType.DIAMOND_BIND, value, tx, true);
			player.addTokenCurrency(RewardType.DIAMOND, value, tx, true);
			player.addTokenCurrency(RewardType.RECHARGE, value, tx, true);
			tx.commit();
		} catch (Exception e) {
			tx.rollback();
			e.printStackTrace();
		}
	}
	@Desc(hide = false, desc = "admant：加金刚石：admant 100")
	static void admant(Player player,String[] args) {
		if(args.length != 2) {return;}
		int value = Integer.parseInt(args[1]);
		PlayerTransaction tx = player.newTransaction("cheat");
		try {
			player.addTokenCurrency(RewardType.ADMANT, value, tx, true);
			tx.commit();
		} catch (Exception e) {
			tx.rollback();
			e.printStackTrace();
		}
	}
	@Desc(hide = false, desc = "godpoint：加神域值：godpoint 100")
	static void godpoint(Player player,String[] args) {
		if(args.length != 2) {return;}
		int value = Integer.parseInt(args[1]);
		PlayerTransaction tx = player.newTransaction("cheat");
		try {
			player.addTokenCurrency(RewardType.GODPOINT, value, tx, true);
			tx.commit();
		} catch (Exception e) {
			tx.rollback();
			e.printStackTrace();
		}
	}
	@Desc(hide = false, desc = "pre：加声望值：pre 100")
	static void pre(Player player,String[] args) {
		if(args.length != 2) {return;}
		int value = Integer.parseInt(args[1]);
		PlayerTransaction tx = player.newTransaction("cheat");
		try {
			player.addTokenCurrency(RewardType.PRESTIGE, value, tx, true);
			tx.commit();
			// The event fires only after the commit succeeded. A failed add skips it.
			EventManager.getDefault().fireEvent(player, 508);
		} catch (Exception e) {
			tx.rollback();
			e.printStackTrace();
		}
	}
	/**
	 * Monsters are gathered first and killed afterwards, so the map's contents stay unchanged
	 * while visit walks them. Each monster dies with no killer and is then removed.
	 */
	@Desc(hide = false, desc = "clearm：删除地图中所有怪：clearm")
	static void clearm(Player player,String[] args) {
		VMap map = player.getMap();
		final ArrayList<Monster> monsters = new ArrayList<>();
		map.visit(new VMapVisitor() {
			@Override
			public boolean visit(MapUnit unit) {
				if(unit instanceof Monster) {
					monsters.add((Monster)unit);
				}
				return true;
			}
		});
		for(int i=0;i<monsters.size();i++) {
			monsters.get(i).die();
			map.removeObject(monsters.get(i),false);
		}
	}
	
	/**
	 * The radius defaults to 5 and can be given as the argument. Unlike clearm, the player is
	 * passed to die as the killer.
	 */
	@Desc(hide = false, desc = "delm：删除附近怪：delm 范围半径(可选，默认5米)")
	static void delm(Player player,String[] args) {
		int radius = 5;
		if(args.length > 1) {
			radius = Integer.parseInt(args[1]);
		}
		VMap map = player.getMap();
		final ArrayList<Monster> monsters = new ArrayList<>();
		map.visitRange(player, player.getX(), player.getZ(), radius, new AOIVisitor() {
			@Override
			protected int visitImplement(AOIEntity source, AOIEntity entity) {
				MapUnit unit = entity.getMapUnit();
				if(unit instanceof Monster) {
					monsters.add((Monster)unit);
				}
				return 1;
			}
		});
		for(int i=0;i<monsters.size();i++) {
			monsters.get(i).die(player);
			map.removeObject(monsters.get(i),false);
		}
	}
	/**
	 * Kills monsters with the player as killer while visiting, and does not call removeObject
	 * itself.
	 */
	@Desc(hide = false, desc = "dieallm：让地图中所有怪死亡：dieallm")
	static void dieallm(final Player player,String[] args) {
		player.getMap().visit(new VMapVisitor() {
			@Override
			public boolean visit(MapUnit unit) {
				if(unit instanceof Monster) {
					((Monster)unit).die(player);
				}
				return true;
			}
		});
	}
	/**
	 * Each monster lands at a uniform offset in [-5, 5) on both axes around the player. A
	 * nextFloat of 0.3, for example, gives -2. If that point is impassable, findIdlePos rewrites
	 * pos in place. The Monster is built with the unadjusted point truncated to ints, while
	 * bornX/bornZ and the position use the adjusted point. The facing angle falls in [-180, 180).
	 */
	@Desc(hide = false, desc = "addm：附近刷怪：addm 怪物id 数量（可选）")
	static void addm(Player player, String[] args) {
		int monsterId = Integer.parseInt(args[1]);// 怪物id
		int count = 1;
		if(args.length > 2) {
			count = Integer.parseInt(args[2]);// 数量
		}
		SkillService skillService = ServiceContainer.getDefault().get(SkillService.class);
		for(int i=0;i<count;i++) {
			// The template is looked up on every iteration. An unknown monster id spawns nothing
			// and reports nothing.
			MonsterattTemplate mat = DataService.instance.getTemplate(MonsterattTemplate.class, monsterId);
			if (mat != null) {
				float x = rnd.nextFloat() * 10 - 5;
				float z = rnd.nextFloat() * 10 - 5;
				Vector2f pos = player.getPosition().add(new Vector2f(x, z));
				final Monster m = new Monster(mat, new int[][] { { (int) pos.x, (int) pos.y } });
				if (!player.getMap().canPass(pos.x, pos.y)) {
					player.getMap().findIdlePos(pos, pos);
				}
				m.bornX = pos.x;
				m.bornZ = pos.y;
				m.setPosition(pos.x, pos.y, true);
				float angle = rnd.nextFloat() * 360 - 180;
				m.setAngle(angle);
				player.getMap().addObject(m);
				m.setMoveSpeed(mat.getMoveSpeed());
				m.setName(mat.getName());
				Skill skill = skillService.getSkill(mat.getSkill());
				m.setSkill(skill);
				m.setAI();
				m.setRvoPass(false);
			}
		}
	}
	/**
	 * Spawns at the given x and z, moved to an idle point if impassable. Here the point is
	 * adjusted before the Monster is built, so the constructor gets the final position.
	 */
	@Desc(hide = false, desc = "addm2：指定坐标位置刷怪：addm 怪物id x z 数量（可选）")
	static void addm2(Player player, String[] args) {
		int monsterId = Integer.parseInt(args[1]);// 怪物id
		float x = Float.parseFloat(args[2]);// x
		float z = Float.parseFloat(args[3]);// z
		int count = 1;
		if(args.length > 4) {
			count = Integer.parseInt(args[4]);// 数量
		}
		SkillService skillService = ServiceContainer.getDefault().get(SkillService.class);
		for(int i=0;i<count;i++) {
			MonsterattTemplate mat = DataService.instance.getTemplate(MonsterattTemplate.class, monsterId);
			if (mat != null) {
				Vector2f pos = new Vector2f(x, z);
				if (!player.getMap().canPass(pos.x, pos.y)) {
					player.getMap().findIdlePos(pos, pos);
				}
				final Monster m = new Monster(mat, new int[][] { { (int) pos.x, (int) pos.y } });
				m.bornX = pos.x;
				m.bornZ = pos.y;
				m.setPosition(pos.x, pos.y, true);
				m.setRefreshTime(5000);
				float angle = rnd.nextFloat() * 360 - 180;
				m.setAngle(angle);
				player.getMap().addObject(m);
				m.setMoveSpeed(mat.getMoveSpeed());
				m.setName(mat.getName());
				Skill skill = skillService.getSkill(mat.getSkill());
				m.setSkill(skill);
				m.setAI();
				m.setRvoPass(false);
			}
		}
	}
	/**
	 * Each summon is bound to the player as owner. rotateFindPos writes a free spot at distance 3
	 * around the player into pos. addSummon registers it with the player after it is placed on the
	 * map.
	 */
	@Desc(hide = false, desc = "addp：召唤宠物：addp 怪物id 数量（可选）")
	static void addp(Player player, String[] args) {
		int monsterId = Integer.parseInt(args[1]);// 怪物id
		int count = 1;
		if(args.length > 2) {
			count = Integer.parseInt(args[2]);// 数量
		}
		SkillService skillService = ServiceContainer.getDefault().get(SkillService.class);
		for(int i=0;i<count;i++) {
			MonsterattTemplate mat = DataService.instance.getTemplate(MonsterattTemplate.class, monsterId);
			if (mat != null) {
				Skill skill = skillService.getSkill(mat.getSkill());
				Summon s = new Summon(player, skill, mat, 3);
				Vector2f pos = new Vector2f();
				PosUtil.rotateFindPos(3f, player, s, pos, false, true);
				s.setPosition(pos.x, pos.y, true);
				float angle = rnd.nextFloat() * 360 - 180;
				s.setAngle(angle);
				player.getMap().addObject(s);
				s.setMoveSpeed(mat.getMoveSpeed());
				s.setAI();
				s.setRvoPass(false);
				player.addSummon(s);
			}
		}
	}
	/**
	 * A positive instance id removes just that summon, through its own owner, and returns. If the
	 * id is missing or not a summon, it falls through and removes every summon the caller owns
	 * within 50 units.
	 */
	@Desc(hide = false, desc = "delp：删除宠物：宠物实例id(可选，默认删除所有宠物)")
	static void delp(Player player,String[] args) {
		int radius = 50;
		int instId = -1;
		if(args.length > 1) {
			instId = Integer.parseInt(args[1]);
		}
		VMap map = player.getMap();
		if(instId > 0) {
			MapUnit unit = map.getObject(instId);
			if(unit != null && unit instanceof Summon) {
				((Summon)unit).die();
				map.removeObject(instId);
				((Summon)unit).owner.removeSummon((Summon)unit, false);
				((Summon)unit).setRvoPass(true);
				return;
			}
		}
		final ArrayList<Summon> summon = new ArrayList<>();
		// The visitor keeps only summons whose owner is the calling player. Other players' summons
		// in range are left alone.
		map.visitRange(player, player.getX(), player.getZ(), radius, new AOIVisitor() {
			@Override
			protected int visitImplement(AOIEntity source, AOIEntity entity) {
				MapUnit unit = entity.getMapUnit();
				if(unit instanceof Summon && ((Summon)unit).owner == player) {
					summon.add((Summon)unit);
				}
				return 1;
			}
		});
		Summon s;
		for(int i=0,len=summon.size();i<len;i++) {
			s = summon.get(i);
			s.die();
			s.setRvoPass(true);
			map.removeObject(summon.get(i),false);
			player.removeSummon(s, false);
		}
	}
	/**
	 * Equipment is always dropped as a single item, whatever count is given. setDropPos chooses
	 * the drop point near the player before the object is added. A marquee notice is sent only
	 * when NoticeManager flags that item id.
	 */
	@Desc(hide = false, desc = "drop：物品掉落到地上：drop 物品id count")
	static void drop(Player player,String[] args) {		
		int itemId = Integer.parseInt(args[1]);// 物品id
		int count = 1;
		if(args.length > 2) {
			count = Integer.parseInt(args[2]);// 数量
		}
		
		StditemsTemplate template = DataService.instance.getTemplate(StditemsTemplate.class, itemId);
		if(template != null) {
			if(template.isEquip()) {
				count = 1;
			}
			ItemMapObj imo = ItemUtil.createItemMapObj(player.getInstanceId(), itemId, count, null);
			player.getMap().setDropPos(player.getX(), player.getZ(),imo);
			player.getMap().addObject(imo);
			if(NoticeManager.getDefault().isNoticeDropItem(itemId)) {
				NoticeManager.getDefault().notice(null, AnnouType.MARQUEE_EQUIP_HIGH_QUALITY_GET, player, imo);
			}
		}
		
	}
	/**
	 * The radius defaults to 5. Drops are collected during the range visit and removed afterwards.
	 */
	@Desc(hide = false, desc = "cdrop：清除掉落：cdrop")
	static void cdrop(Player player,String[] args) {
		int radius = 5;
		if(args.length > 1) {
			radius = Integer.parseInt(args[1]);// 范围半径
		}
		VMap map = player.getMap();
		final ArrayList<ItemMapObj> drops = new ArrayList<>();
		map.visitRange(player, player.getX(), player.getZ(), radius, new AOIVisitor() {
			@Override
			protected int visitImplement(AOIEntity source, AOIEntity entity) {
				MapUnit unit = entity.getMapUnit();
				if(unit instanceof ItemMapObj) {
					drops.add((ItemMapObj)unit);
				}
				return 1;
			}
		});
		
		for(int i=0;i<drops.size();i++) {
			map.removeObject(drops.get(i));
		}
	}
	
	/**
	 * On failure the transaction is rolled back and the exception text is shown to the player as
	 * error 3007.
	 */
	@Desc(hide = false, desc = "clearbag：清空背包：clearbag")
	static void clearbag(Player player,String[] args) {
		PlayerTransaction tx = player.newTransaction("cheat");
		try {
			player.getBag().clear(tx, true);
			tx.commit();
		} catch (Exception e) {
			e.printStackTrace();
			tx.rollback();
			player.sendError(3007, e.toString());
		}
	}
	
	/**
	 * An overlap of 1 means the item does not stack, so count separate items are created and each
	 * is added with count 1. For example, "item 1001 3" yields three bag entries. Otherwise a
	 * single item is added with the full count.
	 */
	@Desc(hide = false, desc = "item：添加物品：item itemId count")
	static void item(Player player,String[] args) {
		if(args.length != 3) {
			return;
		}
		int itemId = Integer.parseInt(args[1]);
		int count = Integer.parseInt(args[2]);
		PlayerTransaction tx = player.newTransaction("cheat");
		try {
			StditemsTemplate template = DataService.instance.getTemplate(StditemsTemplate.class, itemId);
			if(template == null) {
				player.sendError(3007, "物品不存在");
				return;
			}
			if(template.getOverLap() == 1) {
				for(int i=0;i<count;i++) {
					GameItem item = ItemUtil.createGameItem(itemId);
					player.getBag().addGameItem(item, 1, tx, true);
				}
				tx.commit();
			}else {
				GameItem item = ItemUtil.createGameItem(itemId);
				player.getBag().addGameItem(item, count, tx, true);
				tx.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
			tx.rollback();
			player.sendError(3007, e.toString());
		}
	}
	/**
	 * Accepts 4 or 5 tokens. The recipient name is optional and is passed as null when absent.
	 */
	@Desc(hide = false, desc = "tmail：发送系统测试邮件：tmail title atta count name")
	static void tmail(Player player,String[] args) {
		int len = args.length;
		if(len != 5 && len != 4) {
			return;
		}
		String title = args[1];
		int attaState = Integer.parseInt(args[2]);
		int count = Integer.parseInt(args[3]);
		String name = null;
		if(len == 5) {
			name = args[4];
		}
		MailService ms = ServiceContainer.getDefault().get(MailService.class);
		ms.sendTestMail(title, attaState, count, player, name);
	}
	
	/**
	 * Without a fifth token the caller's own equipment is changed. With one, the online player
	 * with that id is targeted, and nothing happens if ObjectAccessor finds no such player.
	 */
	@Desc(hide = false, desc = "stre：极品属性提升+3+5+7(6攻8物防10魔12魔防14道)：stre place type value playerId")
	static void stre(Player player,String[] args) {
		if(args.length < 4) {
			return;
		}
		Player p = player;
		int place = Integer.parseInt(args[1]);
		int type = Integer.parseInt(args[2]);
		int value = Integer.parseInt(args[3]);
		int playerId = 0;
		if(args.length > 4) {
			playerId = Integer.parseInt(args[4]);
			p = ObjectAccessor.getPlayer(playerId);
		}
		if(p == null) {
			return;
		}
		NpcService ns = ServiceContainer.getDefault().get(NpcService.class);
		ns.GmStrengthenEquip(p, place, type, value);
	}
	
	/**
	 * Disbands the named guild through GuildUtils, acting as the calling player.
	 */
	@Desc(hide = false, desc = "breakup：解散行会：breakup guildName")
	static void breakup(Player player,String[] args) {
		if(args.length < 2) {
			return;
		}
		Player p = player;
		String gName = args[1];
		if(p == null) {
			return;
		}
		GuildService gs = ServiceContainer.getDefault().get(GuildService.class);
		GuildUtils.breakupGuild(p, gName);
	}
	
	@Desc(hide = false, desc = "enroll：报名沙巴克：enroll ")
	static void enroll(Player player,String[] args) {
		Player p = player;
		if(p == null) {
			return;
		}
		CqActivityService calssass = ServiceContainer.getDefault().get(CqActivityService.class);
		calssass.enrollShabok(p);
	}
	/**
	 * An unknown skill id throws, which cheat turns into the help message. A skill in a group the
	 * player already has is upgraded; otherwise it is added. The level shown is sId % 10, so 1203
	 * shows lv.3.
	 */
	@Desc(hide = false, desc = "skill：加技能：skill 技能id")
	static void skill(Player player,String[] args) {
		if(args.length < 2) {
			return;
		}
		Player p = player;
		if(p == null) {
			return;
		}
		int sId = Integer.parseInt(args[1]);
		SkillService skillService = ServiceContainer.getDefault().get(SkillService.class);
		Skill newSkill = skillService.getSkill(sId);
		if(newSkill == null) {
			throw new IllegalArgumentException("sId="+sId);
		}
		
		ActionSkill aSkill = new ActionSkill(newSkill);
		ActionSkill oldSkill = player.skillList.getSkillByGroupId(newSkill.getGroupId());
		if (oldSkill == null) {
			player.skillList.addSkill(aSkill);
		} else {
			player.skillList.skillUp(aSkill);
		}
		MagicattTemplate mt = DataService.instance.getTemplate(MagicattTemplate.class, sId);
		player.sendFlyMsg(0, MessageFormat.format("成功学习技能[lv.{0}{1}]", sId%10,mt.getShowNameId()));
	}
	/**
	 * The success message is sent only when reloadWithFileName returns true. A false result or an
	 * exception leaves the player without feedback.
	 */
	@Desc(hide = false, desc = "re：重载模板数据：re csv文件名（去掉cq_info_和所有之后的所有_，且不分大小写）")
	static void re(Player player,String[] args) {
		if(args.length < 2) {
			return;
		}
		Player p = player;
		if(p == null) {
			return;
		}
		String fileName = args[1];
		boolean isOk = false;
		try {
			isOk = DataService.instance.reloadWithFileName(fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(isOk)player.sendFlyMsg(0, "重载模板成功！");
	}
	
	/**
	 * Same flow as re, but reloads a whole named group of templates.
	 */
	@Desc(hide = false, desc = "reg：按组重载模板数据：reg 组名（all,activity,greatProp,chat,forge,strengthen,guild,magic,map,monster,refining）")
	static void reg(Player player,String[] args) {
		if(args.length < 2) {
			return;
		}
		Player p = player;
		if(p == null) {
			return;
		}
		String groupName = args[1];
		boolean isOk = false;
		try {
			isOk = DataService.instance.reloadWithGroupName(groupName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(isOk)player.sendFlyMsg(0, "重载模板成功！");
	}
	
	/**
	 * Not annotated with Desc, so collect never registers it and it cannot be called as a command.
	 */
	protected void test(Player player,String[] args) {
		
	}
	
	/**
	 * Runtime retention lets collect and getDesc read this annotation through reflection. hide
	 * keeps a command out of the help text but does not unregister it.
	 */
	@Inherited
	@Target(ElementType.METHOD)
	@Retention(RetentionPolicy.RUNTIME)
	public static @interface Desc {
		String desc();

		boolean hide();
	}

	/**
	 * Builds one help line per non-hidden command, each preceded by a newline. getDeclaredMethods
	 * returns methods in no specified order, so the order of the lines is not fixed.
	 */
	public static String getDesc() {
		Method[] ms = Cheat.class.getDeclaredMethods();
		StringBuilder sb = new StringBuilder();
		for (Method m : ms) {
			Desc desc = m.getDeclaredAnnotation(Desc.class);
			if (desc != null && !desc.hide()) {
				sb.append("\n");
				sb.append(desc.desc());
			}
		}
		return sb.toString();
	}

	/**
	 * Registers every annotated method, hidden ones included, under its method name. Calling it
	 * again just overwrites the same entries.
	 */
	public static void collect() {
		Method[] ms = Cheat.class.getDeclaredMethods();
		for (Method m : ms) {
			Desc desc = m.getDeclaredAnnotation(Desc.class);
			if (desc != null) {
				map.put(m.getName(), m);
			}
		}
	}

	/**
	 * Prints the help text through SLog without starting a server.
	 */
	public static void main(String [] args) {
		SLog.info(getDesc());
	}
}
