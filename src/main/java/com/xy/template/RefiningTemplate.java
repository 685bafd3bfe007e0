/*
 * Each row ties a named equipment position id to an array of refining type ids, and getId returns
 * id as the row key.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

/**
 * 精炼类型表
 */
public class RefiningTemplate  extends JsonTemplate {
    @Override
    public int getId() {
        return id;
    }
    @JsonElement(name="id", tType = "")
    private int id;

    @JsonElement(name="名称",tType="")
    private String name;
    @JsonElement(name="装备位置id",tType="")
    private int equipPlace;
    @JsonElement(name="对应精炼类型",tType="")
    private int [] refiningType;

    public String getName() {
        return name;
    }

    public int getEquipPlace() {
        return equipPlace;
    }

    public int[] getRefiningType() {
        return refiningType;
    }
}
