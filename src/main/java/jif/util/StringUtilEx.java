package jif.util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Name and keyword filters. invalidname.txt: UTF-8, one forbidden name part per line (blank lines
 * and lines starting with '#' ignored). keywords.xml: &lt;keywords&gt;&lt;keyword&gt;word&lt;/keyword&gt;...&lt;/keywords&gt;.
 * A missing or empty file gives an empty list. Matching is by substring, ignoring case.
 */
public class StringUtilEx {
	private static final Logger log = LoggerFactory.getLogger(StringUtilEx.class);

	private static volatile List<String> invalidNames = new ArrayList<String>();
	private static volatile List<String> keywords = new ArrayList<String>();

	/**
	 * 加载非法名字表与屏蔽字表，extraKeywords 追加到屏蔽字。
	 */
	public static void init2(File invalidNameFile, File keywordFile, List<String> extraKeywords) {
		List<String> names = new ArrayList<String>();
		List<String> words = new ArrayList<String>();
		try {
			if (invalidNameFile.isFile()) {
				for (String line : Files.readAllLines(invalidNameFile.toPath(), StandardCharsets.UTF_8)) {
					add(names, line.startsWith("#") ? null : line);
				}
			}
		} catch (Exception e) {
			log.error("load name/keyword filters failed: " + e, e);
			names = invalidNames;
		}
		try {
			if (keywordFile.isFile() && keywordFile.length() > 0) {
				Document doc = new SAXReader().read(keywordFile);
				for (Object o : doc.getRootElement().elements("keyword")) {
					add(words, ((Element) o).getText());
				}
			}
		} catch (Exception e) {
			log.error("load name/keyword filters failed: " + e, e);
			words = keywords;
			extraKeywords = null;
		}
		if (extraKeywords != null) {
			for (String w : extraKeywords) {
				add(words, w);
			}
		}
		invalidNames = names;
		keywords = words;
		log.info("invalid names " + names.size() + ", keywords " + words.size());
	}

	private static void add(List<String> list, String s) {
		// A byte-order mark at the start of a file is not part of the first entry.
		s = s == null ? "" : s.replace("\uFEFF", "").trim();
		if (s.length() > 0) {
			list.add(s.toLowerCase());
		}
	}
}
