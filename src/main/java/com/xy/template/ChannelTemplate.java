/*
 * Configures one chat channel: name and colors, the level and length limits on speaking, the
 * number of displayed entries, the speaking interval, and separate cache and local-storage limits.
 * Every getter returns its field unchanged.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class ChannelTemplate extends JsonTemplate{

	@JsonElement(name = "id", tType = "")
	private int id;
	
	@JsonElement(name = "频道名称", tType = "")
	private String name;
	
	@JsonElement(name = "发言等级限制", tType = "")
	private int levelLimit;
	
	@JsonElement(name = "发言字数限制", tType = "")
	private int wordCount;
	
	@JsonElement(name = "聊天文字颜色", tType = "")
	private String wordColor;
	
	@JsonElement(name = "玩家名字显示颜色", tType = "")
	private String nameColor;
	
	/**
	 * Despite the name index, this holds the limit on how many text entries are shown.
	 */
	@JsonElement(name = "显示文字条目限制", tType = "")
	private int index;
	
	/**
	 * Interval between messages, per its column. The getter keeps the capitalized name, getCD.
	 */
	@JsonElement(name = "间隔时间", tType = "")
	private int CD;
	
	/**
	 * Color of the channel name, distinct from wordColor for message text and nameColor for player
	 * names.
	 */
	@JsonElement(name = "频道名颜色", tType = "")
	private String TittleColor;
	
	/**
	 * Cache limit, kept separate from storage, which holds the local-storage limit.
	 */
	@JsonElement(name = "缓存上限", tType = "")
	private int memorylimit;
	
	@JsonElement(name = "本地存储上限", tType = "")
	private int storage;
	
	@JsonElement(name = "频道图片", tType = "")
	private String IconName;
	
	

	@Override
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getLevelLimit() {
		return levelLimit;
	}

	public int getWordCount() {
		return wordCount;
	}

	public String getWordColor() {
		return wordColor;
	}

	public String getNameColor() {
		return nameColor;
	}

	public int getIndex() {
		return index;
	}

	public int getCD() {
		return CD;
	}

	public String getTittleColor() {
		return TittleColor;
	}

	public int getMemorylimit() {
		return memorylimit;
	}

	public int getStorage() {
		return storage;
	}

	public String getIconName() {
		return IconName;
	}

	
	
	
}
