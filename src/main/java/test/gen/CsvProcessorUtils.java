/*
 * Turns spreadsheet tables into CSV files, and from those CSV files it generates Java template
 * classes and MySQL scripts; it can also load CSV rows back into objects by reflection. Each batch
 * entry point loads config.xml to find the data directory, reads the array "files" of base names
 * from csvFile/json/excel.json, and handles each name in turn. The Java and SQL steps read
 * dataPath/csvFile/<name>.csv, the same path the Excel step writes, so conversion has to run
 * before them. Every sheet uses a fixed layout, counted from zero: row 6 is an index row, row 7
 * holds field names, row 8 type names, row 9 descriptions, and data starts at row 10.
 */
package test.gen;

import com.opencsv.CSVReader;
import com.opencsv.CSVWriter;
import com.xy.JsonTemplate;
import com.xy.log.SLog;
import com.xy.util.ExcelUtil;
import com.xy.util.FileUtils;
import com.xy.util.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jif.conf.ConfigData;
import jif.util.StringUtil;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.log4j.Logger;

/**
 * 由表格数据生成csv、java、sql文件
 */
public class CsvProcessorUtils {
	public static final Logger log = Logger
			.getLogger(CsvProcessorUtils.class);

	/**
	 * excel(xlsx)文件转换为csv文件 csv可读取
	 * 
	 * @return
	 * @throws ConfigurationException
	 */
	static boolean genCsvFileByJsonFile() throws ConfigurationException {
		// Each batch method reloads config.xml into the shared ConfigData, so the dataDirectory
		// value read on the next line comes from this load.
		XMLConfiguration conf = new XMLConfiguration("config.xml");
		ConfigData.loadConfig(conf);
		String dataPath = ConfigData.getConfiguration().getString(
				"dataDirectory");
		String jsonPath = dataPath + "/csvFile/json/excel.json";
		File configJsonFile = new File(jsonPath);
		// A missing list file stops the batch before any spreadsheet is touched.
		if (!configJsonFile.exists()) {
			log.error("[jsonPathError]" + jsonPath);
			return false;
		}
		String fileNameList = FileUtils.loadText(configJsonFile, "UTF-8");
		JSONObject jsonObj = JSONObject.fromObject(fileNameList);
		JSONArray jsonArr = jsonObj.getJSONArray("files");
		String cpath = dataPath + "/csvFile/";
		if (cpath == null || cpath.length() == 0) {
			log.error("[jpathError]java code path is null!");
			return false;
		}
		String excelFilePath = dataPath + "/excelFile/";
		if (excelFilePath == null || excelFilePath.length() == 0) {
			log.error("[excelFilePathError]excel file source path is null!");
			return false;
		}
		// Each listed name maps to a pair of paths; for example "item" reads excelFile/item.xlsx
		// and writes csvFile/item.csv. Failures inside excelToCsvFile are only logged, so this
		// still returns true.
		for (int i = 0; i < jsonArr.size(); i++) {
			String epath = excelFilePath + jsonArr.getString(i) + ".xlsx";
			String csvFile = cpath + jsonArr.getString(i) + ".csv";
			log.info("[genJavaCodeStart]" + csvFile);
			excelToCsvFile(epath, csvFile);
			log.info("[genJavaCodeEnd]" + epath);
		}
		return true;
	}

	
	
	/**
	 * excel中的内容转化为csvFile文件
	 * 
	 * @param eFilePath
	 * @param csvFilePath
	 */
	public static void excelToCsvFile(String eFilePath, String csvFilePath) {
		// Sheet rows come back as string arrays and are written out unchanged, so the CSV keeps
		// the sheet's row and column positions that the readers below rely on.
		List<String[]> content = ExcelUtil.readExcelToString("", eFilePath);
		File csvFile = new File(csvFilePath);
		 try {
		 // The BOM bytes go out before any CSV text, so they are the first three bytes of the
		 // file; the CSV itself is written in UTF-8.
		 Writer writer = new OutputStreamWriter(new FileOutputStream(csvFile), "UTF-8");
		 CSVWriter csvWriter = null;
		 // UTF-8 BOM
		 writer.write(new String(new byte[] { (byte) 0xEF, (byte) 0xBB,(byte)0xBF }, "UTF-8"));
		 csvWriter = new CSVWriter(writer);
		 csvWriter.writeAll(content);
		 // Closing the opencsv writer flushes its buffer into the same underlying writer, which is
		 // then closed as well.
		 csvWriter.close();
		 writer.close();
		 log.info("[csvFileName]" + csvFile);
		 } catch (IOException e) {
		 // An IOException is only logged, so the caller gets no signal that the CSV was not
		 // written.
		 log.error(e);
		 }
	}

	/**
	 * 将内容写入到CSV文件 gbk编码
	 * 
	 * @param content
	 * @param csvFilePath
	 */
	public static void writeToCsvFile(List<String[]> content, String csvFilePath) {
		File csvFile = new File(csvFilePath);
		try {
			// Output is GBK-encoded, unlike excelToCsvFile, which writes UTF-8 after
			// a UTF-8 BOM.
			Writer writer = new OutputStreamWriter(new FileOutputStream(
					csvFilePath), "gbk");
			CSVWriter csvWriter = null;

			// Default opencsv settings apply: comma separator and double-quote quoting.
			csvWriter = new CSVWriter(writer);
			csvWriter.writeAll(content);
			csvWriter.close();
			writer.close();
			log.info("[csvFileName]" + csvFile);
		} catch (IOException e) {
			log.error(e);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取csv内容到list中
	 * 
	 * @param fileName
	 * @return
	 */
	public static List<String[]> loadCsv(String fileName) {
		List<String[]> list = new ArrayList<String[]>();
		Reader reader = null;
		CSVReader csvReader = null;
		try {
			// The charset is detected per file rather than fixed, so this can read both the UTF-8
			// files from excelToCsvFile and the GBK files from writeToCsvFile.
			String encoding = Utils.getFileEncode(new File(fileName));
			reader = new InputStreamReader(new FileInputStream(fileName),
					encoding);
			csvReader = new CSVReader(reader);
			list = csvReader.readAll();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (csvReader != null) {
				try {
					csvReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	
	/**
	 * 解析csv文件的内容 返回List
	 * 
	 * @param fileName
	 *            csv文件名 全路径
	 * @param clazz
	 *            Backpack.class 转化成java文件的类
	 * @return
	 */
	public static List<JsonTemplate> importCsv(String fileName,
			Class<?> clazz) {
		List<JsonTemplate> list = new ArrayList<JsonTemplate>();
		Reader reader = null;
		CSVReader csvReader = null;
		// Fixed to false, so the per-field SLog trace below does not run unless this is edited.
		boolean debug = false;
		// These two hold the last field name and cell text handled, so the outer catch can report
		// which cell failed.
		String curName = null;
		String curContent = null;
		try {
			String encoding = Utils.getFileEncode(new File(fileName));
			reader = new InputStreamReader(new FileInputStream(fileName),
					encoding);
			csvReader = new CSVReader(reader);
			List<String[]> content = csvReader.readAll();
			// A file with fewer than ten rows makes these get calls throw, and the outer catch
			// turns that into an IllegalArgumentException.
			String[] index = content.get(6);	//索引行
			int num = 0;
			String[] names = content.get(7);	//各变量名
			String[] type = content.get(8);	//类型
			String[] desc = content.get(9);	//注释
			int size = 0;
			// The number of non-blank cells in the index row sets how many leading columns are
			// read. For example, an index row of "1","2","","3" gives size 3, so columns 0 to 2
			// are read and column 3 is ignored.
			for (String str : index) {	//计算java文件的成员变量个数
				str = str.trim();
				if (str.length() > 0 && str != null) {
					size++;
				}
			}
			if (size > 0) {
				// getDeclaredFields returns only fields declared on clazz itself, so a column
				// named after an inherited field is not found and causes the exception below.
				Field[] fields = clazz.getDeclaredFields();	//class对象的字段（成员变量等）列表
				HashMap<String, Field> map = new HashMap<String, Field>();
				for (Field field : fields) {
					map.put(field.getName(), field);	//java文件中的字段名->字段
				}
				// Every row from 10 on is a data row; a row whose first cell is blank after
				// trimming is skipped.
				for (int i = 10; i < content.size(); i++) {
					String[] oneData = content.get(i);	//一行数据
					String id = oneData[0].trim();
					if (id == null || id.length() == 0) {
						continue;
					}
					// This needs an accessible no-argument constructor; if it fails, the whole
					// import fails through the outer catch.
					Object entity = clazz.newInstance();	
					for (int j = 0; j < size; j++) {	//每个字段逐个赋值
						// A short row leaves its missing trailing fields at their default values
						// instead of failing.
						if (j > oneData.length - 1) {
							continue;
						}
						// The cleaned text is written back into the row array, and empty cells
						// then leave their field untouched.
						oneData[j] = oneData[j].trim().replaceAll("\r|\n", "");
						if (oneData[j] == null ||oneData[j].length() == 0) {			//字段为空不处理
						} else {
							String t = type[j].trim().toLowerCase();
							String name = names[j];
							// Names from row 7 are not trimmed, so a header with stray spaces
							// fails the lookup and aborts the import.
							Field field = map.get(name);
							if (field == null) {
								throw new IllegalArgumentException("field=null, name=" + name);
							}
							try {
								field.setAccessible(true);
							} catch (Exception e2) {
								e2.printStackTrace();
							}
							if (debug) {
								SLog.error(field.getName() + ", t=" + t);
							}
							// Recorded before parsing so the outer catch can name the field and
							// value if the conversion below throws.
							curName = name;
							curContent = oneData[j];
							if ("string".equals(t)) {
								// Encoding to UTF-8 bytes and decoding them again yields an equal
								// string.
								String str = new String(oneData[j]
										.getBytes("UTF-8"), "UTF-8");
								field.set(entity, str);
							} else if ("int".equals(t)) {
								// Non-integer text such as "1.5" makes valueOf throw
								// NumberFormatException, and that aborts the whole import.
								// Field.set unboxes the value when the field is a primitive int.
								Integer temp = oneData[j] != null ? Integer
										.valueOf(oneData[j]) : null;
								field.set(entity, temp);
							} else if ("long".equals(t)) {
								Long temp = oneData[j] != null ? Long
										.valueOf(oneData[j]) : null;
								field.set(entity, temp);
							} else if ("float".equals(t)) {
								Float temp = oneData[j] != null ? Float
										.valueOf(oneData[j]) : null;
								field.set(entity, temp);
							} else if ("short".equals(t)) {
								Short temp = oneData[j] != null ? Short
										.valueOf(oneData[j]) : null;
								field.set(entity, temp);
							} else if ("double".equals(t)) {
								Double temp = oneData[j] != null ? Double
										.valueOf(oneData[j]) : null;
								field.set(entity, temp);
							} else if ("char".equals(t)) {
								Character temp = oneData[j] != null ? oneData[j]
										.charAt(0) : null;
								field.set(entity, temp);
							} else if ("int[]".equals(t)) {
								String c = oneData[j];
								char sp = ',';
								if (c.indexOf("|") != -1) {
									sp = '|';
								} else if (c.indexOf("#") != -1) {
									sp = '#';
								}
								int[] intArr = StringUtil.StringToIntArray(c);
								try {
									field.set(entity, intArr);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							} else if ("int[][]".equals(t)) {
								String c = oneData[j];
								int[][] intArr = StringUtil.StringToIntIntArrays(c);
								field.set(entity, intArr);
							}else if ("float[][]".equals(t)) {
								String c = oneData[j];
								float[][] floatArr = StringUtil.StringToFloatArrays(c);
								field.set(entity, floatArr);
							}else if ("float[]".equals(t)) {
								// The separator is '|' if the text contains one, otherwise '#',
								// otherwise ','; for example "1.5|2#3" is split on '|'.
								String c = oneData[j];
								char sp = ',';
								if(c.indexOf("|") != -1){
									sp = '|';
								}
								else if(c.indexOf("#") != -1){
									sp = '#';
								}
								float[] floatArr = StringUtil.stringToFloatArray(c, sp);
								try {
									field.set(entity, floatArr);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}else if ("string[]".equals(t)) {
								String c = oneData[j];
								// String arrays are split only on commas.
								String[] arr  = StringUtil.splitString(c, ',');
								field.set(entity, arr);
							}else {
								// A type name outside the supported set aborts the whole import,
								// and the message gives the class, type, field and cell.
								throw new IllegalArgumentException(clazz
										.getName()
										+ ", type error:"
										+ t
										+ ", fieldName="
										+ curName
										+ ", data:" + curContent);
							}
						}

					}
					if (entity != null) {
						// The cast throws ClassCastException if clazz does not extend
						// JsonTemplate; the outer catch wraps it like any other failure.
						list.add((JsonTemplate) entity);
					}
				}
			}
		} catch (Exception e) {
			// Any failure throws away the rows built so far and is rethrown as an
			// IllegalArgumentException carrying the cause.
			SLog.error(clazz.getName() + ", fieldName=" + curName + ", data:"
					+ curContent);
			e.printStackTrace();
			throw new IllegalArgumentException(e);
		} finally {
			try {
				if (csvReader != null) {
					csvReader.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return list;
	}
	


	/**
	 * 读取Csv文件的内容
	 */
	public static List<String[]> readCsvContent(String fileName) {
		Reader reader = null;
		CSVReader csvReader = null;
		// Stays null if reading fails, and genJavaCodeOne and genMySqlCodeOne call get on the
		// result directly.
		List<String[]> content = null;
		try {
			String encode = Utils.getFileEncode(new File(fileName));
			reader = new InputStreamReader(new FileInputStream(fileName),
					encode);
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
				if (csvReader != null) {
					csvReader.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return content;
	}

	
	/************************************输出java代码 start*********************************/

	
	/**
	 * 读取excel转换成的csv文件内容，生成java代码
	 * 
	 * @return
	 * @throws ConfigurationException
	 */
	static boolean genJavaCodeByJsonFile() throws ConfigurationException {
		XMLConfiguration conf = new XMLConfiguration("config.xml");
		ConfigData.loadConfig(conf);
		String dataPath = ConfigData.getConfiguration().getString(
				"dataDirectory");
		String jsonPath = dataPath + "/csvFile/json/excel.json";
		File configJsonFile = new File(jsonPath);
		String fileNameList = FileUtils.loadText(configJsonFile, "UTF-8");
		JSONObject jsonObj = JSONObject.fromObject(fileNameList);
		JSONArray jsonArr = jsonObj.getJSONArray("files");
		// The output path is fixed and relative to the process working directory, not to
		// dataDirectory.
		String jpath = "../src/main/java/com/xy/template/";
		if (jpath == null || jpath.length() == 0) {
			log.error("[jpathError]java code path is null!");
			return false;
		}
		String csvFilePath = dataPath + "/csvFile/";
		if (csvFilePath == null || csvFilePath.length() == 0) {
			log.error("[excelFilePathError]csv file source path is null!");
			return false;
		}
		// Each listed name, for example "item", turns csvFile/item.csv into one Java file under
		// jpath.
		for (int i = 0; i < jsonArr.size(); i++) {
			String cpath = csvFilePath + jsonArr.getString(i) + ".csv";
			log.info("[genJavaCodeStart]" + cpath);
			genJavaCodeOne(jpath, cpath);
			log.info("[genJavaCodeEnd]" + cpath);
		}
		return true;
	}

	/**
	 * 生成对应的Java文件
	 * 
	 * @param javaPath
	 *            java文件存放路径
	 * @param csvFile
	 *            excel 转换出来的csv文件
	 */
	static void genJavaCodeOne(String javaPath, String csvFile) {
		List<String[]> list = CsvProcessorUtils.readCsvContent(csvFile);
		// Rows 7, 8 and 9 supply the field names, types and annotation descriptions.
		String[] nameArr = list.get(7);
		String[] typeArr = list.get(8);
		String[] nameDescArr = list.get(9);
		int num = 0;
		// Only non-blank names are counted, but the loop below takes columns 0 to num-1, so names
		// are expected to run from column 0 with no gaps.
		for (String n : nameArr) {
			n = n.trim();
			if (n == null || n.length() <= 0) {
				continue;
			}
			num++;
		}
		// The class name comes from the CSV file's base name passed through
		// FileUtils.stringToTemplateName, with "Template" added after it.
		String javaName = ExcelUtil.getFileNameWithoutExtension(csvFile);
		javaName = FileUtils.stringToTemplateName(javaName);
		StringBuilder sb = new StringBuilder();
		sb.append("//I18N-IGNORE\n");
		sb.append("/**").append("\n").append(" *Templete").append("\n")
				.append(" */").append("\n")
				.append("package com.xy.template;").append("\n\n")
				.append("import com.xy.JsonElement;").append("\n")
				.append("import com.xy.JsonTemplate;").append("\n\n")
				.append("public class " + javaName
						+ "Template extends JsonTemplate {");
		for (int i = 0; i < num; i++) {
			String name = nameArr[i];
			// Line breaks are removed so the description stays a one-line string literal inside
			// the annotation.
			String nameDesc = nameDescArr[i].trim().replace("\r", "");
			nameDesc = nameDesc.replace("\n", "");
			sb.append("\n").append(
					"    @JsonElement(name = \"" + nameDesc + "\", tType=\"\")");
			// Only an exact "string" maps to String, and "string[]" to String[]. Any other type cell is pasted verbatim as the
			// Java type, e.g. "int[]" with name "hp" gives "private int[] hp;" and "getHp()".
			if ("string".equals(typeArr[i])) {
				sb.append("\n").append("    private String " + name + ";")
						.append("\n")
						.append(
								"    public String get"
										+ name.substring(0, 1).toUpperCase()
										+ name.substring(1) + "() {")
						.append("\n").append("      return " + name + ";")
						.append("\n").append("}").append("\n");
			} else {
				String javaType = "string[]".equals(typeArr[i]) ? "String[]" : typeArr[i];
				sb.append("\n").append(
						"    private " + javaType + " " + name + ";").append(
						"\n").append(
						"    public " + javaType + " get"
								+ name.substring(0, 1).toUpperCase()
								+ name.substring(1) + "() {").append("\n")
						.append("      return " + name + ";").append("\n")
						.append("}").append("\n");
			}

		}
		// For Stditems only, an isEquip method is added that reads the generated StdMode field, so
		// that sheet needs a StdMode column for the output to compile.
		if ("Stditems".equals(javaName)) {
			sb.append("\n")
					.append("    public boolean isEquip() {")
					.append("\n")
					.append(
							"    \treturn StdMode > 99;")
					.append("\n").append("    }").append("\n");
		}
		sb.append("}\n");
		// The file is named <javaName>Template.java to match the public class name written above.
		javaName = javaName + "Template.java";
		File javaFile = new File(javaPath + javaName);
		FileWriter writer = null;
		try {
			// FileWriter writes in the platform default charset, unlike the UTF-8 SQL output.
			writer = new FileWriter(javaFile);
			writer.write(sb.toString());
			log.info("[excelClassTempleteName]" + javaName);
		} catch (IOException e) {
			log.error(e);
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				log.error(e);
			}
		}
	}
	
	/************************************输出java代码 end*********************************/

	
	
	/************************************输出sql代码 start*********************************/
	/**
	 * 读取excel转换成的csv文件内容，生成sql代码
	 * 
	 * @return
	 * @throws ConfigurationException
	 */
	static boolean genSqlCodeByJsonFile() throws ConfigurationException {
		XMLConfiguration conf = new XMLConfiguration("config.xml");
		ConfigData.loadConfig(conf);
		String dataPath = ConfigData.getConfiguration().getString(
				"dataDirectory");
		String jsonPath = dataPath + "/csvFile/json/excel.json";
		if (jsonPath == null) {
			System.out.print("[jsonPathError]" + jsonPath);
			return false;
		}
		File configJsonFile = new File(jsonPath);
		String fileNameList = FileUtils.loadText(configJsonFile, "UTF-8");
		JSONObject jsonObj = JSONObject.fromObject(fileNameList);
		JSONArray jsonArr = jsonObj.getJSONArray("files");
		// The per-table scripts and batch.sql are written into dataDirectory/mySql/.
		String sqlPath = dataPath + "/mySql/";
		if (sqlPath == null || sqlPath.length() == 0) {
			SLog.info("[sqlPathError]sql code path is null!");
			return false;
		}
		String csvFilePath = dataPath + "/csvFile/";
		if (csvFilePath == null || csvFilePath.length() == 0) {
			SLog.info("[excelFilePathError]excel file source path is null!");
			return false;
		}
		for (int i = 0; i < jsonArr.size(); i++) {
			String cpath = csvFilePath + jsonArr.getString(i) + ".csv";
			SLog.info("[genJavaCodeStart]" + cpath);
			genMySqlCodeOne(sqlPath, cpath);
			SLog.info("[genJavaCodeEnd]" + cpath);
		}
		// Runs after all tables are written and lists the same names in the same order.
		genSqlBatchCode(jsonArr, sqlPath);
		return true;
	}

	/**
	 * 生成对应的Sql文件
	 * 
	 * @param sqlPath
	 *            sql 文件存放路径
	 * @param csvFile
	 *            excel 转换出来的csv文件
	 */
	static void genMySqlCodeOne(String sqlPath, String csvFile) {
		List<String[]> list = CsvProcessorUtils.readCsvContent(csvFile);
		String[] nameArr = list.get(7);
		String[] typeArr = list.get(8);
		int num = 0;
		for (String n : nameArr) {
			n = n.trim();
			if (n == null || n.length() <= 0) {
				continue;
			}
			num++;
		}
		// The CSV base name serves as both the table name and the script name; for example
		// item.csv gives table `item` and item.sql.
		String tableName = ExcelUtil.getFileNameWithoutExtension(csvFile);
		String sqlName = tableName + ".sql";
		StringBuilder sb = new StringBuilder();
		// The script turns off foreign key checks, then drops and recreates the table, so running
		// it replaces existing data.
		sb.append("SET FOREIGN_KEY_CHECKS=0;\n\n")
				.append("-- ----------------------------\n")
				.append("-- Table structure for " + tableName + "\n")
				.append("-- ----------------------------\n")
				.append("DROP TABLE IF EXISTS `" + tableName + "`;\n")
				.append("CREATE TABLE `" + tableName + "` (\n");
		for (int i = 0; i < num; i++) {
			String name = nameArr[i].trim();
			String type = typeArr[i].trim().toLowerCase();
			// A column named id always becomes int(11) NOT NULL, whatever its type cell says, and
			// the PRIMARY KEY clause below always names `id`.
			if ("id".equals(name)) {
				sb.append("`id` int(11) NOT NULL,\n");
				continue;
			}
			// Text, char and every array type are stored as longtext; the INSERT step quotes their
			// raw cell text.
			if ("string".equals(type) || "int[]".equals(type)
					|| "int[][]".equals(type) || "float[]".equals(type)
					|| "float[][]".equals(type) || "string[]".equals(type)
					|| "char".equals(type)) {
				sb.append("`" + name + "` longtext DEFAULT NULL,\n");
			} else if ("int".equals(type)) {
				if ("id".equals(name)) {
					sb.append("`id` int(11) NOT NULL,\n");
				} else {
					sb.append("`" + name + "` int(11) DEFAULT NULL,\n");
				}
			} else if ("long".equals(type)) {
				sb.append("`" + name + "` bigint(20) DEFAULT NULL,\n");
			} else if ("short".equals(type)) {
				sb.append("`" + name + "` smallint DEFAULT NULL,\n");
			} else {//TODO 此处可能得处理
				// Any other type name, such as float or double, is used as the SQL column type as
				// written.
				sb.append("`" + name + "` " + type + " DEFAULT NULL,\n");
			}
		}
		sb.append("PRIMARY KEY (`id`)\n")
				.append(") ENGINE=InnoDB DEFAULT CHARSET=utf8;\n\n")
				.append("-- ----------------------------\n")
				.append("-- Records of " + tableName + "\n")
				.append("-- ----------------------------\n");
		if (num > 0) {
			// Data rows are picked with the same rules as importCsv: from row 10 on, skipping rows
			// whose first cell is blank.
			for (int i = 10; i < list.size(); i++) {
				String[] oneData = list.get(i);
				String id = oneData[0].trim();
				if (id == null || id.length() == 0) {
					continue;
				}
				// Values are written in column order with no column list, so their count and order
				// must match the CREATE TABLE above.
				sb.append("INSERT INTO `" + tableName + "` VALUES (");
				for (int j = 0; j < num; j++) {
					// Missing trailing cells and empty cells are both written as the empty string
					// ''.
					if (j > oneData.length - 1) {
						sb.append("'',");
						continue;
					}
					oneData[j] = oneData[j].trim().replaceAll("\r|\n", "");
					if (oneData[j] == null || oneData[j].length() == 0) {
						sb.append("'',");
					} else {
						String t = typeArr[j].trim().toLowerCase();
						if ("string".equals(t) || "int[]".equals(t)
								|| "int[][]".equals(t) || "float[]".equals(t)
								|| "float[][]".equals(t) || "string[]".equals(t)
								|| "char".equals(t)) {
							// Backslashes are doubled first, then single quotes; for example a\b's
							// becomes 'a\\b''s'.
							sb.append("'" + oneData[j].replace("\\", "\\\\").replace("'", "''") + "',");

						} else if ("int".equals(t)) {
							Integer temp = oneData[j] != null ? Integer
									.valueOf(oneData[j]) : null;
							// Numeric cells are parsed and then quoted, so "007" is written as
							// '7'; text that does not parse throws out of this method, because
							// only the file write is inside a try.
							sb.append("'" + temp + "',");
						} else if ("long".equals(t)) {
							Long temp = oneData[j] != null ? Long
									.valueOf(oneData[j]) : null;
							sb.append("'" + temp + "',");
						} else if ("float".equals(t)) {
							Float temp = oneData[j] != null ? Float
									.valueOf(oneData[j]) : null;
							sb.append("'" + temp + "',");
						} else if ("double".equals(t)) {
							Double temp = oneData[j] != null ? Double
									.valueOf(oneData[j]) : null;
							sb.append("'" + temp + "',");
						} else if ("short".equals(t)) {
							Short temp = oneData[j] != null ? Short
									.valueOf(oneData[j]) : null;
							sb.append("'" + temp + "',");
						} else {
							// An unknown type is logged, and no value is written for that cell.
							SLog.info("type error:" + t + sqlName);
						}
					}
				}
				// Removes the comma that follows the last value before the row is closed.
				sb.deleteCharAt(sb.lastIndexOf(","));
				sb.append(");\n");
			}
		}
		File sqlFile = new File(sqlPath + sqlName);
		BufferedWriter writer = null;
		try {
			// The script is written in UTF-8, matching the utf8 table charset declared above.
			writer = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(sqlFile), "UTF-8"));
			String str = sb.toString();
			writer.write(str);
			SLog.info("[excelClassTempleteName]" + sqlName);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 生成批量执行的sql操作
	 */
	static void genSqlBatchCode(JSONArray jsonArr, String sqlPath) {
		String batchName = "batch.sql";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < jsonArr.size(); i++) {
			// Each table gets a "source <name>.sql" line for the MySQL client, and the file names
			// are relative.
			sb.append("source " + jsonArr.getString(i) + ".sql" + "\n");
		}
		File sqlFile = new File(sqlPath + batchName);
		FileWriter writer = null;
		try {
			writer = new FileWriter(sqlFile);
			writer.write(sb.toString());
			SLog.info("[excelClassTempleteName]" + batchName);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/************************************输出sql代码 end*********************************/

	
	public static void main(String[] args) throws ConfigurationException {
		// Runs only the Java generation step, so it reads whatever CSV files are already in
		// csvFile.
		genJavaCodeByJsonFile();
	}
}
