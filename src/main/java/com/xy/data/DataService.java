/*
 * Loads every CSV-backed template table at startup, indexes the rows by id per template class, and
 * builds derived lookup tables from them: base role attributes by job and level, item effect class
 * names with their parameters, and NPC function class names. The startup order matters: the
 * configuration sets the data directory before ProjectDataEx is first touched, and the derived
 * tables and reload groups read the loaded data. Reloads go through ProjectDataEx, which rereads
 * the files and calls reSetTemplate to update the existing template objects in place. Afterwards,
 * the change handlers registered for the reloaded classes are run.
 */
package com.xy.data;

import com.xy.JsonTemplate;
import com.xy.data.handlers.ActivityTemplateChangeHandler;
import com.xy.data.handlers.HF;
import com.xy.data.handlers.MagicTemplateChangeHandler;
import com.xy.data.handlers.MonsterDropTemplateChangeHandler;
import com.xy.data.handlers.MonsterTemplateChangeHandler;
import com.xy.data.handlers.NpcTemplateChangeHandler;
import com.xy.data.handlers.TemplateChangeHandler;
import com.xy.def.NpcFuncType;
import com.xy.map.VMap;
import com.xy.net.CqServiceContainer;
import com.xy.service.MapService;
import com.xy.template.ActivityGvgTemplate;
import com.xy.template.ActivityPriceTemplate;
import com.xy.template.ActivityTemplate;
import com.xy.template.ActivityWordTemplate;
import com.xy.template.AddValueTemplate;
import com.xy.template.ChatWordTemplate;
import com.xy.template.ForgeTemplate;
import com.xy.template.GreatPropTemplate;
import com.xy.template.GuildBaseTemplate;
import com.xy.template.GuildEventTemplate;
import com.xy.template.GuildPlaceTemplate;
import com.xy.template.MagicLevelfourTemplate;
import com.xy.template.MagicPlaceTemplate;
import com.xy.template.MagicTemplate;
import com.xy.template.MagicattTemplate;
import com.xy.template.MapTemplate;
import com.xy.template.MonsterattTemplate;
import com.xy.template.MonsterbornTemplate;
import com.xy.template.MonsterdropTemplate;
import com.xy.template.NpcTemplate;
import com.xy.template.PkPointTemplate;
import com.xy.template.RefiningPropTemplate;
import com.xy.template.RefiningTemplate;
import com.xy.template.RoleAttributeTemplate;
import com.xy.template.StditemsTemplate;
import com.xy.template.StrengthenBaseTemplate;
import com.xy.template.StrengthenTemplate;
import com.xy.template.TeleportationTemplate;
import com.xy.util.Const;
import com.xy.world.GameSettings;

import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.procedure.TObjectProcedure;


import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jif.conf.ConfigData;
import jif.data.Reloadable;
import jif.service.Service;
import jif.util.StringUtil;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataService implements Service {

	private static final Logger					log				= LoggerFactory.getLogger(DataService.class);
	/**
	 * Filled by loadConfig; ProjectDataEx copies it into its static CSV path when that class is
	 * first initialised, so it must be set before then.
	 */
	public static String dataDir;
	/** 可以按照类型刷新的类型对应的名称 **/
	protected Map<String, Class<?>[]>			reloadGroups	= new HashMap<String, Class<?>[]>();

	/**
	 * Maps each template class to the handler that ProjectDataEx.reload activates and runs when
	 * that class is reloaded.
	 */
	protected Map<Class<?>, TemplateChangeHandler>	handlers		= new HashMap<Class<?>, TemplateChangeHandler>();

	/** 实现Reloadable接口的监听者 **/
	protected Map<Class<?>, Reloadable>			reloadables		= new HashMap<Class<?>, Reloadable>();
	/**
	 * Created by initAllTemplate; every reload path and registerReloadTypes use it, so they need
	 * startup to have run first.
	 */
	public ProjectDataEx					dataEx;	
	/**
	 * Indexed as attrs[job][level][slot]; initAttrs fills it and sizes it for six jobs.
	 */
	public int[][][] attrs=new int[6][][];
	
	/**
	 * One id-to-template map per loaded class; getTemplate and getTemplateAll read it, and
	 * reSetTemplate changes the objects inside it in place.
	 */
	private HashMap<Class<? extends JsonTemplate>, TIntObjectHashMap<JsonTemplate>> clazzMap = new HashMap<Class<? extends JsonTemplate>, TIntObjectHashMap<JsonTemplate>>();
	
	/**
	 * Both maps are keyed by item id, and entry i of the class array goes with entry i of the
	 * parameter array.
	 */
	public TIntObjectHashMap<String[]> itemEffectClazzs = new TIntObjectHashMap<String[]>();
	public TIntObjectHashMap<String[][]> itemEffectParams = new TIntObjectHashMap<String[][]>();
	
	public TIntObjectHashMap<String[]> npcFunctionClazzs = new TIntObjectHashMap<String[]>();
	/**
	 * Filled by ProjectDataEx.loadAll from the language CSV, which reaches this map through the
	 * static instance.
	 */
	public HashMap<String, String> langs = new HashMap<String, String>();
	
	
	/**
	 * Created when the class is loaded, so ProjectDataEx.loadAll can already reach langs through
	 * this field during startup.
	 */
	public static volatile DataService instance	= new DataService();
	public static volatile GameSettings settings = new GameSettings();
	
	/**
	 * 获得DataService实例
	 * 
	 * @return
	 */
	public static  DataService getInstance() {
		// The field is set eagerly, so the locked branch only runs if instance has been set back
		// to null.
		if (instance == null) {
			synchronized (DataService.class) {
				if (instance == null) {
					instance = new DataService();
				}
			}
		}
		return instance;
	}

	private DataService() {
	}

	@Override
	public void startup() throws Exception {
		// loadConfig must come first so that dataDir is set before ProjectDataEx is loaded. The
		// three derived tables and the reload groups all read the data that initAllTemplate loads.
		loadConfig();
		initAllTemplate();
		settings.load();
		initAttrs();
		initItemEffect();
		initNpcFunction();
		registerReloadTypes();
		registerDataHandlers();
		
		// Caches the PK point reference row with id 1. It stays null if that id is not in the
		// table.
		pkTemplate = getTemplate(PkPointTemplate.class, 1);
	}

	@Override
	public void shutdown() throws Exception {

	}

	public void loadConfig() {

		// Reads config.xml only when no configuration has been loaded yet. A
		// ConfigurationException is printed and then execution falls through to the getString
		// call.
		if (ConfigData.getConfiguration() == null) {

			try {
				ConfigData.loadConfig(new XMLConfiguration("config.xml"));
			} catch (ConfigurationException e) {
				e.printStackTrace();
			}

		}
		dataDir = ConfigData.getConfiguration().getString("dataDirectory");
	}
	
	public void initItemEffect(){
		TIntObjectHashMap<StditemsTemplate> allItems = getTemplateAll(StditemsTemplate.class);
		allItems.forEachValue(new TObjectProcedure<StditemsTemplate>() {
			@Override
			public boolean execute(StditemsTemplate t) {
				// For example, the value "3#10#20|5#1" gives parameters
				// [["3","10","20"],["5","1"]] and the classes ItemEffect3 and ItemEffect5. The
				// first '#' field of each '|' group picks the effect class.
				String ss = t.getItemValue();
				// Items with a null or empty value get no entry in either map.
				if (ss != null && ss.length() > 0) {
					String[] s = StringUtil.split(ss, '|');
					String[][] params = new String[s.length][];
					String[] clazzs = new String[s.length];
					for (int i = 0; i < s.length; i++) {
						params[i] = StringUtil.split(s[i], '#');
						clazzs[i] = "com.xy.item.itemEffect.ItemEffect"
								+ params[i][0];
					}
					itemEffectParams.put(t.getId(), params);
					itemEffectClazzs.put(t.getId(), clazzs);
				}
				return true;
			}

		});
	}
	
	public void initAttrs(){
		TIntObjectHashMap<RoleAttributeTemplate> allAttrs = (TIntObjectHashMap<RoleAttributeTemplate>) getTemplateAll(RoleAttributeTemplate.class);
		allAttrs.forEachValue(new TObjectProcedure<RoleAttributeTemplate>() {
			public boolean execute(RoleAttributeTemplate rat) {
				// The hundreds part gives the job and the last two digits give the level, both
				// counted from zero. For example, id 205 gives attrs[1][4]. Ids must therefore lie
				// between 100 and 699, and id % 100 must be between 1 and Const.LEVEL_MAX.
				int index = rat.getId() / 100 - 1;
				int[][] jobAttrs = attrs[index];
				if (jobAttrs == null) {
					// The level row for a job is created the first time any template of that job
					// is seen, and all levels share it.
					jobAttrs = new int[Const.LEVEL_MAX][];
					attrs[index] = jobAttrs;
				}
				int id = rat.getId() % 100 - 1;
				
				// Each level row has 40 slots. Slot 0 and slots 27 to 39 stay zero. HP and MP each
				// fill two adjacent slots with the same value.
				jobAttrs[id] = new int[40];
				jobAttrs[id][1]    		= rat.getHp();//hp
				jobAttrs[id][2]		= rat.getHp();//hp
				jobAttrs[id][3]   		= rat.getMp();//mp
				jobAttrs[id][4] 		= rat.getMp();//mp
				jobAttrs[id][5]		= rat.getDcMin();//dc
				jobAttrs[id][6]		= rat.getDcMax();//dc
				jobAttrs[id][7]		= rat.getAcMin();//ac
				jobAttrs[id][8]		= rat.getAcMax();//ac
				jobAttrs[id][9]		= rat.getMcMin();//mc
				jobAttrs[id][10]		= rat.getMcMax();//mc
				jobAttrs[id][11]		= rat.getMacMin();//mac
				jobAttrs[id][12]		= rat.getMacMax();//mac
				jobAttrs[id][13]		= rat.getScMin();//sc
				jobAttrs[id][14]		= rat.getScMax();//sc
				jobAttrs[id][15]			= rat.getHit();
				jobAttrs[id][16]			= rat.getDex();
				jobAttrs[id][17]  		= rat.getLuck();
				jobAttrs[id][18]  = rat.getCurse();
				jobAttrs[id][19]	= rat.getMagicHit();
				jobAttrs[id][20]	= rat.getMagicDex();
				jobAttrs[id][21]	= rat.getPoisonDex();
				jobAttrs[id][22]		= rat.getHpRecover();
				jobAttrs[id][23]		= rat.getMpRecover();
				jobAttrs[id][24]	= rat.getAttSpeed();
				jobAttrs[id][25]	= (int) rat.getMoveSpeed();
				jobAttrs[id][26] = 0;
				return true;
			}
		});
	}
	
	public void initNpcFunction(){
		TIntObjectHashMap<NpcTemplate> npcAllFunc = (TIntObjectHashMap<NpcTemplate>) getTemplateAll(NpcTemplate.class);
		npcAllFunc.forEachValue(new TObjectProcedure<NpcTemplate>() {
			@Override
			public boolean execute(NpcTemplate t) {
				int[] func = t.getSubFunction();
				String[] clazzs = null;
				// A template with no subfunctions gets the conversation function as its only
				// entry.
				if(func == null){
					clazzs = new String[1];
					clazzs[0] = "com.xy.npcFunction.NpcFunc" + NpcFuncType.Conversation.toString();
				}else{
					clazzs = new String[func.length];
					for (int i = 0, len = clazzs.length; i < len; i++) {
						// Each numeric subfunction code is mapped through NpcFuncType to build a
						// class name, one entry per code and in the same order.
						clazzs[i] = "com.xy.npcFunction.NpcFunc" + NpcFuncType.getType(func[i]).toString();
					}
				}
				npcFunctionClazzs.put(t.getId(), clazzs);
				return true;
			}
		});
	}

	/**
	 * 注册数据类型名字到任务的映射。
	 * 
	 * @param key
	 *            注册的名字
	 * @param objClasses
	 *            要刷新的json类名
	 */
	public void registerReloadTypes(String key, Class[] objClasses) {
		// A second call with the same key replaces the earlier group.
		reloadGroups.put(key, objClasses);
	}

	/**
	 * 重新加载类对应的csv文件
	 * 
	 * @param type
	 * @return
	 */
	public boolean reload(String type) throws Exception {
		// An unknown group name leaves types null. Nothing is reloaded, yet the method still logs
		// OK and returns true. It returns false only when the reload throws.
		Class[] types = reloadGroups.get(type);
		try {
			if (types != null && types.length > 0)
				dataEx.reload(types, handlers);
		} catch (Exception e) {
			log.error(e.toString(), e);
			return false;
		}
		log.info("[RELOAD]TYPE[" + type + "]OK");
		return true;
	}

	/**
	 * 重新加载与参数fileName同名的类对应的csv文件
	 * 
	 * @param fileName
	 * @return
	 */
	public boolean reloadWithFileName(String fileName) throws Exception {
		if (fileName == null)
			return false;
		// The match ignores case and surrounding spaces. For example, " MonsterDrop" matches
		// MonsterdropTemplate, because the class name is lowercased and the 8-character "Template"
		// suffix is removed before the comparison.
		fileName = fileName.toLowerCase().trim();
		if (fileName.length() == 0)
			return false;
		Class<?>[] types = dataEx.supportDataClasses;
		for (Class<?> c : types) {
			String clazzName = c.getSimpleName();
			clazzName = clazzName.toLowerCase().trim();
			// Removing the suffix by length relies on every supported class name ending in
			// "Template", which ProjectDataEx.loadAll guarantees because it builds each name that
			// way.
			clazzName = clazzName.substring(0, clazzName.length()
					- "Template".length());
			if (clazzName.equals(fileName)) {
				dataEx.reload(new Class<?>[] { c }, handlers);
				log.info("[RELOADSTARTWITH]FILENAME[" + fileName + "]OK");
				// Only the first class that matches is reloaded.
				return true;
			}
		}
		log.info("[RELOADSTARTWITH]FILENAME[" + fileName + "]FAIL");
		return false;
	}

	/**
	 * 重新加载参数groupName对应分组中的类的csv文件
	 * 
	 * @param groupName
	 * @return
	 */
	public boolean reloadWithGroupName(String groupName) throws Exception {
		if (groupName == null)
			return false;
		groupName = groupName.toLowerCase().trim();
		if (groupName.length() == 0)
			return false;
		// 分组名注册时带大小写，这里忽略大小写匹配
		Class[] types = null;
		// Group keys are registered in mixed case, such as "greatProp", so the lookup walks the
		// entries and compares them ignoring case.
		for (Map.Entry<String, Class<?>[]> entry : reloadGroups.entrySet()) {
			if (entry.getKey().equalsIgnoreCase(groupName)) {
				types = entry.getValue();
				break;
			}
		}
		// If the group is unknown or empty, nothing is reloaded and the method returns false.
		if (types != null && types.length > 0) {
			dataEx.reload(types, handlers);
			log.info("[RELOADSTARTWITH]GROUPNAME[" + groupName + "]OK");
			return true;
		}
		log.info("[RELOADSTARTWITH]GROUPNAME[" + groupName + "]FAIL");
		return false;
	}

	/**
	 * 初始化所有模板数据
	 * 
	 * @throws Exception
	 */
	public void initAllTemplate() throws Exception {
		dataEx = new ProjectDataEx();
		dataEx.loadAll();
		Class[] clazzArray = dataEx.supportDataClasses;
		List[] dataList = dataEx.dataList;
		// dataList and supportDataClasses are parallel arrays, so index i pairs each class with
		// its loaded rows.
		for (int i = 0; i < clazzArray.length; i++) {
			setTemplate(dataList[i], clazzArray[i]);
		}
	}
	
	/**
	 * 按id存储模板数据
	 * 
	 * @param list
	 */
	public void setTemplate(List<JsonTemplate> list, Class<? extends JsonTemplate> pojoClass) {
		// A fresh map replaces any earlier one for the class. If two rows share an id, the one
		// later in the list wins.
		TIntObjectHashMap<JsonTemplate> map = new TIntObjectHashMap<JsonTemplate>();
		for (int j = 0, n = list.size(); j < n; j++) {
			JsonTemplate data = list.get(j);
			map.put(data.getId(), data);
		}
		clazzMap.put(pojoClass, map);
	}

	/**
	 * 重新设置模板
	 */
	public void reSetTemplate(List<JsonTemplate> list, Class<?> pojoClass) {
		// Does nothing for a class that was never loaded or whose table is empty.
		TIntObjectHashMap<JsonTemplate> jtMap = clazzMap.get(pojoClass);
		if (jtMap == null || jtMap.size() == 0) {
			return;
		}
		// Updating in place copies each field declared directly on the template class from the new
		// row onto the old object with the same id. Code that already holds that object then sees
		// the new values. Fields inherited from a superclass are not copied.
		Field[] fields = pojoClass.getDeclaredFields();
		for (JsonTemplate jt : list) {
			JsonTemplate oldJt = jtMap.get(jt.getId());
			// Ids that are new in the file are added. Ids that are gone from the file keep their
			// old objects in the map.
			if (oldJt != null) {
				for (Field f : fields) {
					try {
						f.setAccessible(true);
						f.set(oldJt, f.get(jt));
						f.setAccessible(false);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			} else {
				jtMap.put(jt.getId(), jt);
			}
		}

	}
	
	/**
	 * 注册支持重载的数据，各个项目需要自己重载。
	 */
	public void registerReloadTypes() {
		// The "all" group covers every class listed in excel.json, so it needs initAllTemplate to
		// have run.
		registerReloadTypes("all", dataEx.supportDataClasses);
		registerReloadTypes("activity", new Class<?>[] { ActivityTemplate.class, ActivityGvgTemplate.class, ActivityPriceTemplate.class, ActivityWordTemplate.class });
		registerReloadTypes("greatProp", new Class<?>[] { AddValueTemplate.class, GreatPropTemplate.class });
		registerReloadTypes("chat", new Class<?>[] {ChatWordTemplate.class });
		registerReloadTypes("forge", new Class<?>[] {ForgeTemplate.class, StditemsTemplate.class });
		registerReloadTypes("strengthen", new Class<?>[] {StrengthenTemplate.class, StrengthenBaseTemplate.class });
		registerReloadTypes("guild", new Class<?>[] {GuildBaseTemplate.class, GuildEventTemplate.class, GuildPlaceTemplate.class });
		registerReloadTypes("magic", new Class<?>[] {MagicTemplate.class, MagicLevelfourTemplate.class, MagicattTemplate.class, MagicPlaceTemplate.class });
		registerReloadTypes("map", new Class<?>[] {MapTemplate.class, TeleportationTemplate.class, NpcTemplate.class });
		registerReloadTypes("monster", new Class<?>[] {MonsterattTemplate.class, MonsterbornTemplate.class });
		registerReloadTypes("refining", new Class<?>[] {RefiningTemplate.class, RefiningPropTemplate.class });
	}
	
	public void registerDataHandlers() {
		// Each listed template class is registered with a handler obtained from HF for the given
		// handler class.
		registerDataHandler(new Class<?>[] { ActivityTemplate.class, ActivityGvgTemplate.class, ActivityPriceTemplate.class, ActivityWordTemplate.class }, ActivityTemplateChangeHandler.class);
		registerDataHandler(new Class<?>[] { MagicTemplate.class, MagicLevelfourTemplate.class, MagicattTemplate.class, MagicPlaceTemplate.class }, MagicTemplateChangeHandler.class);
		registerDataHandler(MonsterdropTemplate.class, MonsterDropTemplateChangeHandler.class);
		registerDataHandler(new Class<?>[] { MonsterattTemplate.class, MonsterbornTemplate.class }, MonsterTemplateChangeHandler.class);
		registerDataHandler(NpcTemplate.class, NpcTemplateChangeHandler.class);
	}
	
	public void registerDataHandler(Class<?> type, Class<? extends TemplateChangeHandler> hClazz) {
		// Registers no handler if HF returns null, because the three-argument overload skips null
		// values.
		TemplateChangeHandler handler = HF.get(hClazz);
		registerDataHandler(type, handler, null);
	}

	/** 注册到handlers表中 */
	public void registerDataHandler(Class<?> type, TemplateChangeHandler handler, Reloadable reloadable) {
		// Null arguments are ignored, so either map can be updated alone. A later registration for
		// the same type replaces the earlier one.
		if (handler !=null)
			handlers.put(type, handler);
		if (reloadable != null)
			reloadables.put(type, reloadable);
	}
	
	public void registerDataHandler(Class<?>[] types, Class<? extends TemplateChangeHandler> hClazz) {
		registerDataHandler(types, hClazz, null);
	}

	public void registerDataHandler(Class<?>[] types, Class<? extends TemplateChangeHandler> hClazz, Reloadable reloadable) {
		for (Class<?> type : types) {
			// HF.get is called once for each type. Types for which it returns null are skipped.
			TemplateChangeHandler h = HF.get(hClazz);
			if (h != null)
				registerDataHandler(type, h, reloadable);
		}
	}

	/**
	 * Keeps only the types that have a registered handler, in the order they were given.
	 */
	private List<Class<? extends JsonTemplate>> getHandlerTypes(List<Class<? extends JsonTemplate>> types) {
		List<Class<? extends JsonTemplate>> ret = new ArrayList<Class<? extends JsonTemplate>>();
		for (Class<? extends JsonTemplate> c : types) {
			if (handlers.containsKey(c))
				ret.add(c);
		}
		return ret;
	}
	
	/**
	 * 获取clazz的所有数据
	 * 
	 * @param clazz
	 * @return
	 */
	public <T> T getTemplateAll(Class<? extends JsonTemplate> clazz) {
		// Unchecked cast of the per-class id map. Returns null for a class that was not loaded.
		return (T) clazzMap.get(clazz);
	}

	/**
	 * 获取指定数据
	 * 
	 * @param clazz
	 * @param templateId
	 * @return
	 */
	public <T> T getTemplate(Class<? extends JsonTemplate> clazz, int templateId) {
		// Returns null when the class was not loaded or the id is missing.
		JsonTemplate data = null;
		TIntObjectHashMap<JsonTemplate> map = clazzMap.get(clazz);
		if (map != null) {
			data = map.get(templateId);
		}
		return (T) data;
	}
	
	
	public String allMapInfo(){
		TIntObjectHashMap<MapTemplate> allMaps = getTemplateAll(MapTemplate.class);
		final StringBuffer sb = new StringBuffer();
		final MapService mapService = CqServiceContainer.getDefault().get(MapService.class);
		allMaps.forEachValue(new TObjectProcedure<MapTemplate>() {
			public boolean execute(MapTemplate mt) {
				int mapId = mt.getId();
				String name = mt.getName();
				// Each map template must have a size array with at least two entries, giving width
				// and height.
				int width = mt.getSize()[0];
				int height = mt.getSize()[1];
				VMap map = mapService.getMap(mapId);
				// The status is "no vmap" when MapService has no map for the id and empty when the
				// map has no mapData. Otherwise it is a fixed marker.
				String mapInfo = map==null ?"no vmap":map.mapData==null?"":"--****---";
				// Each map produces one line of the form "id status name WxH".
				sb.append(mapId).append(" ").append(mapInfo).append(" ").append(name).append(" ").append(width).append("x").append(height).append("\n");
				return true;
			}

		});
		return sb.toString();
	}
	
	public static PkPointTemplate pkTemplate;//pk点参照
	
	
	public static void main(String[] args) throws Exception {
		// Runs the full startup, then prints each loaded template class name without its
		// "Template" suffix.
		DataService dse = DataService.getInstance();
		dse.startup();
		Class[] clazz = dse.dataEx.supportDataClasses;
		for(Class c : clazz){
			String clazzName = c.getSimpleName();
			clazzName = clazzName.substring(0, clazzName.length() - "Template".length());
			System.out.println(clazzName);
		}
	}
}
