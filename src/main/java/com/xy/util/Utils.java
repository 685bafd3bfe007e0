package com.xy.util;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.mozilla.universalchardet.UniversalDetector;

public class Utils {
	private static final Logger log = Logger.getLogger(Utils.class);

	private Utils() {
	}

	/**
	 * Writes content as UTF-8, see FileUtils.saveFile.
	 */
	public static void saveFileContent(File file, String content) {
		FileUtils.saveFile(file, content);
	}

	/**
	 * Charset name of a text file for an InputStreamReader (e.g. UTF-8, GB18030); UTF-8 when the
	 * content gives no clue or the file cannot be read.
	 */
	public static String getFileEncode(File file) {
		String charset = null;
		try {
			charset = UniversalDetector.detectCharset(file);
		} catch (IOException e) {
			log.error("[getFileEncode]" + file + " " + e);
		}
		return charset == null ? "UTF-8" : charset;
	}
}
