/*
 * Lists special-ring exchanges. Each row says whether it yields a ring scroll (type 1) or a ring
 * (type 2), which item it gives along with display words for both, and what it consumes.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

/**
 * 特戒兑换表
 */
public class SpecialringTemplate extends JsonTemplate {


    @Override
    public int getId() {
        return id;
    }
    @JsonElement(name = "id", tType = "")
    private int id;

    /**
     * 兑换类型1兑换特戒卷轴2兑换特戒
     */
    @JsonElement(name="兑换类型1兑换特戒卷轴2兑换特戒", tType = "")
    private int type;
    @JsonElement(name="兑换类型文字", tType = "")
    private String typeWord;
    @JsonElement(name="兑换道具", tType = "")
    private int itemId;
    @JsonElement(name="兑换道具文字", tType = "")
    private String itemWord;
    /**
     * Per the label, cost is an item id followed by a quantity, so {5001, 3} would mean three of
     * item 5001.
     */
    @JsonElement(name="消耗道具道具id#道具数量", tType = "")
    private int [] cost;

    public int getType() {
        return type;
    }

    public String getTypeWord() {
        return typeWord;
    }

    public int getItemId() {
        return itemId;
    }

    public String getItemWord() {
        return itemWord;
    }

    public int[] getCost() {
        return cost;
    }
}
