/*
 * Reports which protocol strings, read from the public fields of CCode, appear in no .cs file
 * under a fixed client directory. getFiles collects the .cs files recursively and codeList reads
 * the strings by reflection. main then scans the files line by line for each code, logging the
 * first hit or, if none is found, the code alone as unhandled. It ends with a summary of the
 * total, the unhandled count and the counts per prefix.
 */
package test;

import com.xy.log.SLog;
import com.xy.net.CCode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 检查CCode中的协议是否在客户端.cs文件中出现
 * 
 * 
 */
public class CheckProto {

	
	public static void main(String[] args) throws Exception{
		String cPath = "D:\\workspace\\MirLogin\\Assets\\";
		ArrayList<File> fileList = new ArrayList<File>();
		getFiles(cPath,fileList);
		
		List<String> codeList = codeList();
		int count = 0;
		int fightCount = 0;
		int teamCount = 0;
		int guildCount = 0;
		int roleCount = 0;
		int serialId = 0;
		for(String code : codeList){
			serialId++;
			boolean contain = false;
			if(code.startsWith("fight.")){
				fightCount++;
			}
			if(code.startsWith("team.")){
				teamCount++;
			}
			if(code.startsWith("guild.")){
				guildCount++;
			}
			if(code.startsWith("role.")){
				roleCount++;
			}
			
			for(File file : fileList){
				String str=null;
				BufferedReader br = new BufferedReader(new FileReader(file.getAbsolutePath()));
				// line counts from zero, so the logged number is one less than the line number an
				// editor shows.
				int line = 0;
				while((str=br.readLine())!=null){
					// contains is a substring test, so a code that is a prefix of a longer code
					// found in a file also counts as present.
					if(str.contains(code)){
						contain = true;
						SLog.info(serialId + ". " + code + ", file=" + file.getAbsolutePath() + ", line" + line);
						break;
					}
					line++;
				}
				br.close();
				if(contain){
					break;
				}
			}
			if(!contain){
				SLog.info(serialId + ". " +code );
				count++;
			}
		}
		
		SLog.info("总计=" + codeList.size() + ",未处理=" + count + ",roleCount=" + roleCount +
				",fightCount=" + fightCount + ",teamCount=" + teamCount + ",guildCount=" + guildCount);
	}
	
	public static void getFiles(String fileDir, ArrayList<File> fileList){
		File file = new File(fileDir);
		File[] files = file.listFiles();
		// listFiles returns null when the path is not a readable directory, so a wrong root leaves
		// the list empty.
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isFile() && f.getName().endsWith(".cs")) {
				fileList.add(f);
			} else if (f.isDirectory()) {
				getFiles(f.getAbsolutePath(), fileList); // 递归
			}
		}
	}
	
	public static List<String> codeList() throws Exception{
		ArrayList<String> list = new ArrayList<String>();
		
		Field[] fieldsEx = CCode.class.getFields();
		for(Field f : fieldsEx){
			// get(null) reads a static value, and the cast requires every public field of CCode to
			// hold a String.
			String code = (String)f.get(null);
			list.add(code);
		}
		
		return list;
	}
	
}
