/*
 * Reads the list of data files from excel.json, turns each file name into a template class, and
 * imports and sorts that file's CSV rows. The rows are kept in arrays that share one index with
 * the class and file-name arrays. It also fills DataService.langs from the language CSV. A reload
 * rereads one class's file, asks DataService to update its objects in place, and then runs every
 * active change handler. The binary-search lookups expect each list to be sorted ascending by id.
 */
package com.xy.data;

import com.xy.JsonTemplate;
import com.xy.data.handlers.TemplateChangeHandler;
import com.xy.template.ActivityTemplate;
import com.xy.template.NpcTemplate;
import com.xy.util.FileUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

import test.gen.CsvProcessorUtils;

public class ProjectDataEx {
	public Class[] supportDataClasses;
	public String[] supportDataFile;
	public List[] dataList;
	
	/**
	 * Computed once, when this class is initialised, from DataService.dataDir. It is therefore
	 * fixed for the life of the process and must not be read before DataService.loadConfig has
	 * run.
	 */
	static final String csvDir = DataService.dataDir + "/csvFile/";
	
	private static final Logger  log = Logger.getLogger(ProjectDataEx.class);
	
	/**
	 * 加载excel.json中配置的文件
	 */
	public void loadAll() throws Exception {
		log.info("[LoadExcelFileStart]");
		String jsonDir = csvDir + "/json/";
		File dir = new File(jsonDir);
		if(!dir.exists()){
			throw new Exception("not found json dir:"+dir.getAbsolutePath());
		}
		File configJsonFile = new File(jsonDir,"excel.json");
		if(!configJsonFile.exists()){
			throw new Exception("not found excel.json:"+configJsonFile.getAbsolutePath());
		}
		String jsonConfig = FileUtils.loadText(configJsonFile, "UTF-8");
		JSONObject  jsonObj = JSONObject.fromObject(jsonConfig);
		JSONArray jsonArray = jsonObj.getJSONArray("files");
		int count = jsonArray.size();
		supportDataFile = new String[count];
		for(int i=0; i<count; i++){
			// Each name in the "files" array gets ".csv" appended. For example, "npc" becomes
			// "npc.csv".
			supportDataFile[i] = jsonArray.getString(i)+ ".csv";
		}
		supportDataClasses = new Class[count];
		dataList = new List[count];
		for (int i = 0; i < count; i++) {
			String csvFileName = supportDataFile[i];
			// Removes ".csv" again and converts the name with stringToTemplateName. Class.forName
			// fails the whole load if no com.xy.template class has the resulting name.
			csvFileName = csvFileName.substring(0, csvFileName.length()-4);
			csvFileName = FileUtils.stringToTemplateName(csvFileName);
			String shortClassName = csvFileName + "Template";
			String className = "com.xy.template." + shortClassName;
			Class<?> pojoClass = Class.forName(className);
			log.info("[LoadJsonStart]" + pojoClass.getName());
			List<JsonTemplate> list = CsvProcessorUtils.importCsv(csvDir + supportDataFile[i], pojoClass);
			Collections.sort(list);
			dataList[i] = list;
			supportDataClasses[i] = pojoClass;
			log.info("[LoadJsonEnd]" + pojoClass.getName());
		}
		
		String csvFileName = csvDir + "cq_info_lang.csv";
		List<String[]> list = CsvProcessorUtils.loadCsv(csvFileName);
		HashMap<String, String> langs = DataService.instance.langs;
		// Skips the first ten rows. Each row after that must have at least two columns: column 0
		// is the key and column 1 is the text. A repeated key keeps the later row.
		for(int i=10; i<list.size(); i++){
			String[] s = list.get(i);
			langs.put(s[0], s[1]);
		}
	}
	
	/**
	 * Imports and sorts a file without storing the rows in dataList.
	 */
	public List load(Class<? extends JsonTemplate> clazz, String dir, String  fileName) {
		List list = CsvProcessorUtils.importCsv(dir + fileName, clazz);
		Collections.sort(list);
		return list;
	}
	
	/**
	 * 重新加载类对应的csv文件
	 * 
	 * @param types
	 */
	public void reload(Class<?>[] types, Map<Class<?>, TemplateChangeHandler> handlers) throws Exception {
		log.info("[reloadcsvFileStart]");
		for(Class<?> clazz : types){
			reload(clazz);
			// Handlers are keyed by the class passed in, so a reloaded class with no registered
			// handler triggers nothing of its own.
			TemplateChangeHandler handler = handlers.get(clazz);
			if(handler != null){
				handler.setActive(true);
			}
		}
		// Runs every handler whose active flag is set, once per map value, after all files have
		// been reread.
		for(TemplateChangeHandler tch : handlers.values()){
			if (tch.isActive())
				tch.execute();
		}
	}
	
	private void reload(Class<?> clazz) throws Exception{
		log.info("[reloadcsvFileStart]class[" + clazz.getName() + "]");
		Class<?> pojoClass = null;
		String csvFile = null;
		// Matches on simple name, scanning from the last entry, and stops at the first match. A
		// class that is not listed is silently skipped.
		for (int i = (supportDataClasses).length - 1; i >= 0; i--) {
			pojoClass = supportDataClasses[i];
			String simpleName1 = pojoClass.getSimpleName();
			String simpleName2 = clazz.getSimpleName();
			if (!simpleName1.equals(simpleName2)) {
				continue;
			}
			csvFile = supportDataFile[i];
			List<JsonTemplate> list = CsvProcessorUtils.importCsv(csvDir + csvFile, pojoClass);
			Collections.sort(list);
			// Replaces the list in place so that findTemplate sees the new rows. DataService then
			// updates its id map.
			dataList[i] = list;
			DataService.getInstance().reSetTemplate(list, pojoClass);
			log.info("[reloadcsvFileEnd]class[" + pojoClass.getName() + "]");
			break;
		}
	}
	
	public int getIndexByType(Class cls) {
		for (int i = 0; i < supportDataClasses.length; i++) {
			// Compares by identity. Returns -1 for a class that is not loaded, and
			// getDataListByType would then index dataList with -1.
			if (supportDataClasses[i] == cls)
				return i;
		}
		return -1;
	}

	public List getDataListByType(Class cls) {
		return dataList[getIndexByType(cls)];
	}

	public JsonTemplate findTemplate(Class cls, int id) {
		List list = getDataListByType(cls);
		// Binary search by id. For example, with ids [3,7,9] and target 9, mid 1 holds 7, so start
		// becomes 2, and mid 2 returns the match. Returns null when the id is absent.
		int start = 0, end = list.size() - 1;
		while (start <= end) {
			int mid = (start + end) / 2;
			JsonTemplate obj = (JsonTemplate) list.get(mid);
			if (obj.getId() == id)
				return obj;
			else if (obj.getId() < id)
				start = mid + 1;
			else
				end = mid - 1;
		}
		return null;
	}
	
	public JsonTemplate findTemplate(List list, int id) {
		// The same search over a list the caller supplies. That list must be sorted ascending by
		// id.
		int start = 0, end = list.size() - 1;
		while (start <= end) {
			int mid = (start + end) / 2;
			JsonTemplate obj = (JsonTemplate) list.get(mid);
			if (obj.getId() == id)
				return obj;
			else if (obj.getId() < id)
				start = mid + 1;
			else
				end = mid - 1;
		}
		return null;
	}
	
	public void reloadFile() throws Exception {
		
	}
	
	
	public static void main(String[] args) {
		Class<?>[] clazz = new Class<?>[] {ActivityTemplate.class, NpcTemplate.class };
		for(Class<?> c : clazz){
			System.out.println(c.getName());
		}
	}
}
