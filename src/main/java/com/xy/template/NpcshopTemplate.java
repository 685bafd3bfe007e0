/*
 * Pairs a shop entry id with a single goods id; both are read through getters.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class NpcshopTemplate extends JsonTemplate {
    @JsonElement(name = "id",tType = "")
    private int id;

    @JsonElement(name = "商品id",tType = "")
    private int goodsId;

    @Override
    public int getId() {
        return id;
    }

    public int getGoodsId() {
        return goodsId;
    }

}
