/*
 * Assigns each chat channel a fixed integer code and a label, and resolves codes back to channels
 * through a lookup table filled once when the enum class loads.
 */
package com.xy.chat;

import gnu.trove.map.hash.TIntObjectHashMap;

public enum ChatChannel {
    CHANNEL_GM(0, "GM"),
    CHANNEL_WORLD(1, "WORLD"),
    CHANNEL_SYSTEM(2, "SYSTEM"),
    CHANNEL_GUILD(3, "GUILD"),
    CHANNEL_PRIVATE(4, "PRIVATE"),
    CHANNEL_TEAM(5, "TEAM"),
	CHANNEL_RECRUIT(6, "RECRUIT"),
	MARQUEE(7, "MARQUEE"),
    ;
    static TIntObjectHashMap<ChatChannel> valuesMap = new TIntObjectHashMap<ChatChannel>();
    private int value;
    private String name;

    private ChatChannel(int value, String name) {
            this.value = value;
            this.name = name;
    }
    public int getValue() {
            return value;
    }

    public String getName() {
            return name;
    }

    /**
     * Reads the table built in the static block; an unknown code such as 8 throws
     * IllegalArgumentException rather than returning null.
     */
    public static ChatChannel getType(int type) {
        ChatChannel ret = valuesMap.get(type);
        if(ret != null)
            return ret;
        throw new IllegalArgumentException();
    }

    static {
        for (ChatChannel channel : ChatChannel.values()) {
            // Two constants sharing a code make class initialization fail, so each code in the
            // table maps to exactly one channel.
            if (valuesMap.containsKey(channel.getValue())) {
                throw new IllegalArgumentException(
                        "duplicate channel.getValue()=" + channel.getValue());
            }
            valuesMap.put(channel.getValue(), channel);
        }
    }
}
