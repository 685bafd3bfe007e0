/*
 * Describes one refining attribute entry: the sub-item and property it refines, what it costs, the
 * top-grade attribute level it needs, how many levels a success adds and the success chance. Each
 * value comes from a labelled column and is read back only through getters.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

/**
 * 精炼属性数值表
 */
public class RefiningPropTemplate extends JsonTemplate {
    @Override
    public int getId() {
        return id;
    }
    @JsonElement(name = "id", tType = "")
    private int id;

    @JsonElement(name="精炼子项",tType="")
    private String childType;
    @JsonElement(name = "精炼属性",tType = "")
    private int refiningProp;
    /**
     * Per the column label, cost uses currency codes 1 to 9, the same code list that the reset
     * table's cost column carries.
     */
    @JsonElement(name="精炼花费货币类型1积分2元宝3绑定元宝4金币5银币6金刚石7声望值8神域值9经验", tType = "")
    private int [] cost;
    @JsonElement(name="需要极品属性等级", tType = "")
    private int  needLevel;
    @JsonElement(name="提升等级", tType = "")
    private int  upgrading;
    @JsonElement(name="成功几率",tType="")
    private int probability;


    public String getChildType() {
        return childType;
    }

    public int getRefiningProp() {
        return refiningProp;
    }

    public int[] getCost() {
        return cost;
    }

    public int getNeedLevel() {
        return needLevel;
    }

    public int getUpgrading() {
        return upgrading;
    }

    public int getProbability() {
        return probability;
    }
}
