/*
 * Holds one row of the recycling table, keyed by the id that getId returns. It carries the
 * equipment type, the recycle category, a type name, client display text, the item ids the row
 * covers and the reward rows, each exposed unchanged by a getter.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

/**
 * 回收
 */
public class RecoverTemplate extends JsonTemplate {

    @Override
    public int getId() {
        return id;
    }

    @JsonElement(name="id",tType="")
    private int id;
    @JsonElement(name="装备类型",tType="")
    private int itemType;
    @JsonElement(name="回收分类",tType="")
    private int recoverType;
    @JsonElement(name="类型名称",tType="")
    private String typeName;
    @JsonElement(name="装备id",tType="")
    private int [] itemId;
    /**
     * The reward grid is an int[][], and getPrice returns this same array, so a caller writing
     * into it changes the shared template.
     */
    @JsonElement(name="回收奖励",tType="")
    private int [][] price;
    @JsonElement(name="客户端显示文本",tType="")
    private String text;


    public int getItemType() {
        return itemType;
    }

    public int getRecoverType() {
        return recoverType;
    }

    public String getTypeName() {
        return typeName;
    }

    public int[] getItemId() {
        return itemId;
    }

    public int[][] getPrice() {
        return price;
    }

    public String getText() {
        return text;
    }
}
