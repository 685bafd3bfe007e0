/*
 * One strengthening base row, keyed by id, holding a named equipment position id, the
 * strengthening type ids that apply to it and a broad strengthening category in type. It follows
 * RefiningTemplate's layout with that extra category field added.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

/**
 * 强化基础信息表
 */
public class StrengthenBaseTemplate extends JsonTemplate {
    @Override
    public int getId() {
        return id;
    }

    @JsonElement(name="id",tType="")
    private int id;
    @JsonElement(name="名称",tType="")
    private String name;
    @JsonElement(name="装备位置id",tType="")
    private int equipPlace;
    @JsonElement(name="对应强化类型",tType="")
    private int [] strengthenId;
    @JsonElement(name="强化大类",tType="")
    private int type;

    public String getName() {
        return name;
    }

    public int getEquipPlace() {
        return equipPlace;
    }

    public int[] getStrengthenId() {
        return strengthenId;
    }

    public int getType() {
        return type;
    }
}
