/*
 * One sign-in reward, keyed by id, with a day label, reward ids, start and end dates kept as text,
 * and recieveOrder, which holds the specific day number according to its label.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

/**
 * 签到
 */
public class SigninTemplate extends JsonTemplate {
    @Override
    public int getId() {
        return id;
    }

    @JsonElement(name = "id", tType = "")
    private int id;
    /**
     * The day label is a String, whereas recieveOrder holds the day as an int that can be compared
     * numerically.
     */
    @JsonElement(name="天数", tType = "")
    private String day;
    @JsonElement(name="奖励id", tType = "")
    private int [] price;
    @JsonElement(name="开始日期", tType = "")
    private String startTime;
    @JsonElement(name="结束日期", tType = "")
    private String endTime;
    @JsonElement(name="具体天数", tType = "")
    private int recieveOrder;


    public String getDay() {
        return day;
    }

    public int[] getPrice() {
        return price;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getRecieveOrder() {
        return recieveOrder;
    }
}
