/*
 * Generates the Java class D from a language CSV. main reads dataDirectory from config.xml and
 * builds the CSV path. genJavaCodeOne reads that file through readCsvContent and writes D.java,
 * with one string constant per language key plus a _T lookup into DataService.instance.langs.
 */
package test.gen;

import com.opencsv.CSVReader;
import com.xy.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

import jif.conf.ConfigData;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.log4j.Logger;

public class LangUtils{
	
	public static final Logger log = Logger.getLogger(LangUtils.class);
	
	/**
	 * 读取csv文件内容
	 * 
	 * @param fileName
	 *            含路径的文件名
	 * @return List<String[]>
	 */
	public static List<String[]> readCsvContent(String fileName) {
		Reader reader = null;
		CSVReader csvReader = null;
		List<String[]> content = null;
		try {
			// The charset is detected from the file first. Any exception, including one from that
			// detection, is printed and the method returns null.
			String encode = Utils.getFileEncode(new File(fileName));
			reader = new InputStreamReader(new FileInputStream(fileName), encode);
			csvReader = new CSVReader(reader);
			content = csvReader.readAll();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing the CSVReader also closes the underlying reader, so reader is closed
				// directly only when the CSVReader was never created.
				if (csvReader != null) {
					csvReader.close();
				} else if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return content;
	}
	
	/**
	 * 根据多语言配置文件生成D.java
	 */
	public static void genJavaCodeOne(String csvFile) {
		List<String[]> list = readCsvContent(csvFile);
		
		// The rows at indexes 7 to 9 are read as header rows and never written out; data rows
		// start at index 10.
		String[] nameArr = list.get(7);
		String[] typeArr = list.get(8);
		String[] nameDescArr = list.get(9);
		int num = 0;
		for (String n : nameArr) {
			n = n.trim();
			if (n != null && n.length() > 0) {
				num++;
			}
		}
		StringBuilder sb = new StringBuilder();
		
		sb.append("//I18N-IGNORE\n")
		.append("package com.xy;").append("\n\n")
		.append("import com.xy.data.DataService;\n\n")
		.append("/************  自动生成的代码，不要手动修改   *************/\n")
		.append("public class D  {\n");
		
		sb.append("\r\n"
				+ "    public static String _T(String key) {\r\n"
				+ "    \treturn DataService.instance.langs.get(key);\r\n"
				+ "    }\n");
		
		// Each data row needs at least two columns: column 0 is the key and column 1 the text put
		// in the field's Javadoc. Example: the key ui.title yields the field ui_title holding the
		// string "ui.title". The regex escape makes only literal dots become underscores.
		for(int i = 10; i < list.size(); i++) {
			String[] strs = list.get(i);
			String key = strs[0];
			String val = strs[1];
			sb.append("\n")
			  .append("    /** ").append(val).append(" */\n")
			  .append("    public static String ")
			  .append(key.replaceAll("\\.", "_"))
			  .append(" = ")
			  .append("\"").append(key).append("\";\n");
		}
		sb.append("}\n");
		
		// The path is relative to the working directory (the server directory), and an existing
		// D.java is overwritten.
		String javaPath = new File(".").getAbsolutePath() + "/../src/main/java/com/xy/D.java";
		
		File javaFile = new File(javaPath);
		FileWriter writer = null;
		// Write failures are logged, not thrown, so a failed run leaves no sign but the log.
		try {
			writer = new FileWriter(javaFile);
			writer.write(sb.toString());
			log.info("[DName]" + javaPath);
		} catch (IOException e) {
			log.error(e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					log.error(e);
				}
			}
		}
	}
	
	public static void main(String[] args) throws ConfigurationException {
		XMLConfiguration conf = new XMLConfiguration("config.xml");
		ConfigData.loadConfig(conf);
		String dataPath = ConfigData.getConfiguration().getString("dataDirectory");
		dataPath = dataPath + "/csvFile/cq_info_lang.csv";
		genJavaCodeOne(dataPath);
	}
}
