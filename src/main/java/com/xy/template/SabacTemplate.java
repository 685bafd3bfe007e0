/*
 * Configures the Sabac siege event. It sets how many guilds take part, the sign-up fee, the
 * opening cycle in days, when sign-up opens, and how long sign-up and the preparation after it
 * last. It also holds the reward ids and two teleport ids, one for the scene and one for the
 * instance.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

/**
 * 沙巴克
 */
public class SabacTemplate extends JsonTemplate {

    @Override
    public int getId() {
        return id;
    }

    @JsonElement(name="id",tType="")
    private int id;
    @JsonElement(name="沙巴克参与行会数量",tType="")
    private int guildNum;
    @JsonElement(name="沙巴克报名费用",tType="")
    private int cost;
    @JsonElement(name="沙巴克开放周期周期以日为单位",tType="")
    private int period;
    /**
     * The sign-up start is kept as raw text, while its duration and the wait time are long
     * millisecond counts. A caller therefore has to parse the start before adding them; for
     * example, a one-hour sign-up is stored as 3600000.
     */
    @JsonElement(name="沙巴克报名开始时间",tType="")
    private String signStartTime;
    @JsonElement(name="沙巴克报名持续时间持续时间以毫秒为单位",tType="")
    private long signLastTime;
    @JsonElement(name="报名后准备时间以毫秒为单位",tType="")
    private long waitTime;
    @JsonElement(name="沙巴克奖励id",tType="")
    private int[] price;
    @JsonElement(name="沙巴克场景传送id",tType="")
    private int teleportationId;
    @JsonElement(name="沙巴克副本传送id",tType="")
    private int specialTeleportationId;

    public int getGuildNum() {
        return guildNum;
    }

    public int getCost() {
        return cost;
    }

    public int getPeriod() {
        return period;
    }

    public String getSignStartTime() {
        return signStartTime;
    }

    public long getSignLastTime() {
        return signLastTime;
    }

    public long getWaitTime() {
        return waitTime;
    }

    public int[] getPrice() {
        return price;
    }

    public int getTeleportationId() {
        return teleportationId;
    }

    public int getSpecialTeleportationId() {
        return specialTeleportationId;
    }
}
