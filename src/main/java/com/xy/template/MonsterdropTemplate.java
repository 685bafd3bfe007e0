/*
 * Holds one drop entry: its id, a description, the random item id list, dropped currency and the
 * chance of appearing, each read through a getter.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class MonsterdropTemplate extends JsonTemplate {
    @JsonElement(name = "掉落id",tType = "")
    private int id;
    /**
     * The label says this text is for designers to read only.
     */
    @JsonElement(name = "掉落描述仅供策划阅读使用",tType = "")
    private String desc;
    /**
     * Each inner array is one entry of the random item id list.
     */
    @JsonElement(name = "随机道具ID列表",tType = "")
    private int[][] dropList;
    @JsonElement(name = "掉落货币",tType = "")
    private int[] coin;
    @JsonElement(name = "出现概率",tType = "")
    private int dropProb;

    @Override
    public int getId() {
        return id;
    }

    public String getDesc() {
        return desc;
    }

    public int[][] getDropList() {
        return dropList;
    }

    public int[] getCoin() {
        return coin;
    }

    public int getDropProb() {
        return dropProb;
    }

}
