/*
 * Generates Java template classes from spreadsheet definitions. genJavaCodeByJsonFile loads
 * config.xml and reads the data directory from it. It then parses a JSON list of spreadsheet names
 * from excel.json and calls genJavaCodeOne once per name. genJavaCodeOne reads field names, types
 * and descriptions from three rows of one workbook, builds the class source in a StringBuilder and
 * writes it into the template source folder.
 */
package com.xy.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import jif.conf.ConfigData;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.log4j.Logger;

public class DataUtils {
	public static final Logger log = Logger.getLogger(DataUtils.class);
	
    /**
     * 根据data直属目录的json配置文件生成java代码
     * */
	static boolean genJavaCodeByJsonFile() throws ConfigurationException {
		   XMLConfiguration conf = new XMLConfiguration("config.xml");
		   // Config must be loaded into ConfigData before getConfiguration is queried on the next
		   // line.
		   ConfigData.loadConfig(conf);
		   String dataPath = ConfigData.getConfiguration().getString("dataDirectory");

		   String jsonPath = dataPath+"/excelFile/json/excel.json";
		   if (jsonPath == null) {
			log.error("[jsonPathError]" + jsonPath);
			return false;
		   }
		   File configJsonFile = new File(jsonPath);
		   String fileNameList = FileUtils.loadText(configJsonFile, "UTF-8");
		   JSONObject jsonObj = JSONObject.fromObject(fileNameList);
		   // The JSON must be an object holding a "files" array of names without extension, e.g.
		   // {"files":["cq_info_item"]}.
		   JSONArray jsonArr = jsonObj.getJSONArray("files");
		   
		   //由此判定此次将要生成的java放在哪里
		   String  jpath = "../src/main/java/com/xy/template/";	
		   if(jpath == null || jpath.length() == 0){
			   log.error("[jpathError]java code path is null!");
			   return false;
		   }
		   //excel文件源目录
		   String excelFilePath = dataPath+"/excelFile/";
		   if(excelFilePath == null || excelFilePath.length() == 0){
			   log.error("[excelFilePathError]excel file source path is null!");
			   return false;
		   }
		   
		   for(int i = 0; i<jsonArr.size(); i++){
			   // For dataPath "data" and entry "cq_info_item" this gives
			   // data/excelFile/cq_info_item.xlsx.
			   String epath = excelFilePath + jsonArr.getString(i) + ".xlsx";  // excel路径
			   log.info("[genJavaCodeStart]" +epath);
			   // Write errors for one file are logged inside genJavaCodeOne and do not stop this
			   // loop.
			   genJavaCodeOne(jpath, epath);
			   log.info("[genJavaCodeEnd]" +epath);
		   }
		   return true;
	}
	
	/**
	 * 根据excel文件生成java代码
	 * */
	static void genJavaCodeOne(String javaPath, String excelFile) {	   
         // Index i of each of these three rows describes the same field; the loop below walks
         // nameList and reads the other two lists at the same index.
         List<Object> nameList = ExcelUtil.readOneRow(excelFile, 7);  //字段名称   
         List<Object> typeList = ExcelUtil.readOneRow(excelFile, 8);  //字段类型
         List<Object> nameDescList = ExcelUtil.readOneRow(excelFile, 9);  //字段名称中文描述
         
         String javaName = ExcelUtil.getFileNameWithoutExtension(excelFile);
         // E.g. "cq_info_item" becomes "Item", so the generated class is ItemTemplate.
         javaName = FileUtils.stringToTemplateName(javaName);
         StringBuilder sb = new StringBuilder();
         sb.append("/**").append("\n")
		   .append(" *Templete")
		   .append("\n").append(" */")
		   .append("\n").append("package com.xy.template;").append("\n\n")
		   .append("import com.xy.JsonElement;").append("\n")
		   .append("import com.xy.JsonTemplate;").append("\n\n")
		   .append("public class "+javaName+"Template extends JsonTemplate {");

         for(int i=0;i<nameList.size(); i++){
        	 String name = (String) nameList.get(i);
        	 // The description row becomes the annotation name, and tType is always left empty.
        	 sb.append("\n").append("    @JsonElement(name = \""+nameDescList.get(i)+"\", tType=\"\")");
        	 // The spreadsheet type "string" maps to Java String; any other type text is copied as
        	 // the Java type, e.g. "int" stays int.
        	 if("string".equals(typeList.get(i))){
        		 // A field "hp" gets the getter getHp; the name must be non-empty for substring(0,
        		 // 1).
        		 sb.append("\n").append("    private String "+name + ";").append("\n")
				   .append("    public String get"+name.substring(0, 1).toUpperCase()+name.substring(1)
						   +"() {").append("\n").append("      return "+name +";")
						   .append("\n").append("}").append("\n");
        	 }else{
        		 sb.append("\n").append("    private "+typeList.get(i)+" "+name + ";")
    			   .append("\n").append("    public "+typeList.get(i)+" get"+name.substring(0, 1).toUpperCase()+name.substring(1)
    					   +"() {").append("\n").append("      return "+name +";")
    					   .append("\n").append("}").append("\n");
        	 }
         }
		 
		 sb.append("}\n");
		 javaName = javaName + "Template.java";
		 // The output path is javaPath plus e.g. "ItemTemplate.java"; FileWriter replaces any
		 // existing file there.
		 File javaFile = new File(javaPath+javaName);
	     FileWriter writer = null;
	     try {
            writer = new FileWriter(javaFile);
            writer.write(sb.toString());
            log.info("[excelClassTempleteName]" +javaName);
		} catch (IOException e) {
			log.error(e);
		}finally{
			// writer stays null if opening failed, so close is only attempted on a writer that was
			// opened.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					log.error(e);
				}
			}
		}
	}

	/**
	 * Relative paths such as config.xml and ../src/... resolve against the working directory.
	 */
	public static void main(String[] args) throws ConfigurationException {
		genJavaCodeByJsonFile();
	}

}
