/*
 * File helpers. loadText reads a whole file into one string. fileToBuffReader opens a reader in a
 * given charset. stringToTemplateName turns a spreadsheet file name into a class name, and
 * saveFile writes a string as UTF-8. Errors are logged or printed, not thrown, so callers get
 * partial or empty text, a null reader, or an unwritten file.
 */
package com.xy.util;

import com.xy.log.SLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;

public class FileUtils {
    public static final Logger log = Logger.getLogger(FileUtils.class);

    public static String loadText(File configJsonFile, String enCode){
    	BufferedReader br = null;
    	StringBuilder sb = new StringBuilder();
    	InputStreamReader inputStreamReader = null;
    	String str = "";
    	try {
    		inputStreamReader = new InputStreamReader(new FileInputStream(configJsonFile), enCode);
    		br = new BufferedReader(inputStreamReader);
    		sb = new StringBuilder();
    		// Each line is trimmed and appended without a separator, so "  {\"files\":" and "
    		// [\"a\"]}" join into {"files":["a"]}.
    		while((str=br.readLine())!=null){
    			str = str.trim();
    			sb.append(str);
    		}	  
    	} catch (FileNotFoundException e) {
    		log.error("[FileNotFoundException]"+e);
    	} catch (UnsupportedEncodingException e) {
    		log.error("[UnsupportedEncodingException]"+e);
    	} catch (IOException e){
    		log.error("[IOException]"+e);
    	}finally{
    		try {
				// Closing br also closes the wrapped InputStreamReader and its file stream.
				if (br != null) br.close();
			} catch (IOException e) {
				log.error("[IOException]"+e);
			}
    	}
    	log.info("[willLoadExcelFileName]"+sb.toString());
    	// After a read error this returns whatever was read so far, possibly an empty string.
    	return sb.toString();
    }

    /**
     * Returns null if the file is missing or the charset is unknown; on success the caller owns
     * the reader and must close it.
     */
    public static BufferedReader fileToBuffReader(File configJsonFile, String enCode) {
        BufferedReader br = null;
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(new FileInputStream(configJsonFile), enCode);
            br = new BufferedReader(inputStreamReader);
        } catch (FileNotFoundException e) {
            log.error("[FileNotFoundException]" + e);
        } catch (UnsupportedEncodingException e) {
            log.error("[UnsupportedEncodingException]" + e);
        }
        return br;
    }

    /**
     * Upper-cases the character at the start and after each
     * underscore; then underscores and a leading "CqInfo" are removed. E.g.
     * "cq_info_activity_word" gives "CqInfoActivityWord", then "ActivityWord".
     */
    public static String stringToTemplateName(String str) {
        str = str.trim();
        if(str == null || str.length() == 0){
        	log.error("[NullExcelNameString]"+"str="+str);
        	return null;
        }
        char[] ch = str.toCharArray();
        // Only a character directly after an underscore changes; "a__b" becomes "A__B" here and
        // "AB" once underscores are stripped.
        for (int i = 0; i < ch.length; i++) {
            if (i == 0) {
                ch[i] = Character.toUpperCase(ch[i]);
            } else {
                if (ch[i - 1] == '_') {
                    ch[i] = Character.toUpperCase(ch[i]);
                }
            }
        }
        // Underscores are removed only after casing, so word boundaries survive as capital
        // letters.
        str = String.valueOf(ch).replaceAll("_", "");
        if(str.startsWith("CqInfo")){
        	// 6 is the length of "CqInfo".
        	str = str.substring(6);
        }
        return str;
    }
    
    public static void saveFile(File file, String content) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// The file is overwritten, and the content is encoded as UTF-8 whatever the platform
			// charset.
			fos.write(content.getBytes("UTF-8"));
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

    /**
     * Prints "ActivityWord" for the sample name.
     */
    public static void main(String[] args) {
        SLog.info(stringToTemplateName("cq_info_activity_word"));
    }
}
